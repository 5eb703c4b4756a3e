/*
 * Builds a non-modal developer dialog for switching server hosts, forcing an update, toggling
 * debug logging, relaunching through Windows UAC and, in the CYBBLE application type only,
 * producing sample PDFs. The constructor assembles the whole window once and shows it, while
 * configDisplay fills the shared configVbox and is called again by both changeServers overloads
 * after they write new host values to Settings. Host values live in Settings, not in this object:
 * the text fields read from Settings when built and write back on each edit, so a rebuild always
 * shows the stored values. Most actions end by sending a Notification through the Facade rather
 * than acting directly.
 */
package com.ralsabex.controllers.views.common;

import com.ralsabex.Main;
import com.ralsabex.controllers.views.cybble.PanelsController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.CheckUpdaterApplication;
import com.ralsabex.core.Facade;
import com.ralsabex.core.FileSelector;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Settings;
import com.ralsabex.core.Util;
import com.ralsabex.core.WindowsUac;
import com.ralsabex.core.exception.ApiHostException;
import com.ralsabex.core.ui.AlertPromptDialog;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.core.webservice.ged.HostApiResolver;
import com.ralsabex.models.Agent;
import com.ralsabex.peer.AgentPeer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.controlsfx.glyphfont.FontAwesome;
import org.json.JSONException;

/**
 * Form to change servers name / Launch update / see logs
 */
public class EasterEgg {

    /**
     * Settings keys that configDisplay shows as editable rows and that both changeServers
     * overloads overwrite. Being a HashSet, the rows appear in hash order, not necessarily in the
     * order listed here.
     */
    private final HashSet<String> configs = new HashSet<String>(
            Arrays.asList(
                    "NODEJS_HOST",
                    "WS_HOST",
                    "CYBBLE_HOST",
                    "CYBBLE_AUTH_APPLICATION_HOST"
            )
    );

    /**
     * Preset names matched by equals in changeServers(String); the buttons in configDisplay pass
     * these constants, so renaming a value only needs to stay consistent between the two.
     */
    private final String PROD_CYBBLE = "PROD_CYBBLE";
    private final String PROD_GED = "PROD_GED";
    private final String DEV_GED = "DEV_GED";
    private final String RECETTE = "RECETTE";

    /**
     * Container for the host rows, the developer and environment choice boxes and the preset
     * buttons; configDisplay clears and refills it, so the constructor adds it to the layout once
     * and later rebuilds reuse the same node.
     */
    private VBox configVbox = new VBox(5);

    /**
     * Builds every control, wires its handler, stacks them in one vertical layout and shows the
     * stage immediately, so creating an instance is enough to open the dialog.
     */
    public EasterEgg(Window owner) {
        final Stage dialog;

        dialog = new Stage();
        dialog.setTitle("Version :" + Settings.getInstance().getVersion());
        dialog.initOwner(owner);

        dialog.initStyle(StageStyle.DECORATED);
        dialog.initModality(Modality.NONE);
        // Places the dialog flush against the right edge of the owner window, top-aligned with it.
        dialog.setX(owner.getX() + owner.getWidth());
        dialog.setY(owner.getY());
        dialog.setWidth(750);

        final TextField textField = new TextField();
        Button submitButton = new Button("Modifier");
        submitButton.setDefaultButton(true);
        // Does not change the host itself; it asks the Facade to open the host selection view and
        // closes this dialog.
        submitButton.setOnAction(event -> {
            Facade.getInstance().sendNotification(
                    new Notification(Notify.SHOW_HOST_API_SELECTION)
            );
            dialog.close();
        });

        textField.setMinHeight(Double.NEGATIVE_INFINITY);
        // Shows the resolved host with its scheme; if the resolver throws ApiHostException, a
        // masked placeholder is shown instead, so the dialog still opens without a configured
        // host.
        try {
            textField.setText(HostApiResolver.getInstance().getHostWithScheme());
        } catch (ApiHostException e) {
            textField.setText("https://xxx.xxx.xxx.xxx");
        }
        // Disabled so the field only displays the host; changing it goes through the Modifier
        // button.
        textField.setDisable(true);


        Button maj;
        maj = new Button("Forcer une mise à jour");
        // Any Throwable from the update call is logged with its message and swallowed, so a failed
        // update leaves the dialog open and usable.
        maj.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                try {
                    CheckUpdaterApplication.getInstance().updateNow();
                } catch (Throwable e) {
                    AppLogger.getInstance().log(this, "Forcer une mise à jour " + e.getMessage());
                }
            }
        });
        maj.getStyleClass().addAll("hover");
        maj.setMinWidth(230);

        // The button text shows the absolute path of the current log file.
        ToggleButton logToggleButton = new ToggleButton("Logs :  " + AppLogger.getInstance().getFile().getAbsolutePath());
        logToggleButton.setSelected(Settings.getInstance().getBoolean("LOG_DEBUG_ENABLE", false));

        // Flips the stored flag through enableDisableLog and then re-reads LOG_DEBUG_ENABLE to
        // choose the icon, so the icon follows the stored setting rather than the toggle's
        // newValue.
        logToggleButton.selectedProperty().addListener((observable, oldValue, newValue) -> {
            Settings.getInstance().enableDisableLog();
            if (Settings.getInstance().getBoolean("LOG_DEBUG_ENABLE", false)) {
                logToggleButton.setGraphic(IconFactory.geticon(FontAwesome.Glyph.TOGGLE_ON, 28.0, "#000000"));
            } else {
                logToggleButton.setGraphic(IconFactory.geticon(FontAwesome.Glyph.TOGGLE_OFF, 28.0, "#000000"));
            }

        });

        // Sets the initial icon here because the listener above only fires on later changes, not
        // for the initial selected state.
        if (Settings.getInstance().getBoolean("LOG_DEBUG_ENABLE", false)) {
            logToggleButton.setGraphic(IconFactory.geticon(FontAwesome.Glyph.TOGGLE_ON, 28.0, "#000000"));
        } else {
            logToggleButton.setGraphic(IconFactory.geticon(FontAwesome.Glyph.TOGGLE_OFF, 28.0, "#000000"));
        }

        logToggleButton.getStyleClass().addAll("hover");
        logToggleButton.setContentDisplay(ContentDisplay.RIGHT);
        logToggleButton.setPadding(new Insets(0.0));
        logToggleButton.setGraphicTextGap(40.0);

        configVbox.setPadding(new Insets(0.0, 0.0, 12.0, 0.0));
        configVbox.setAlignment(Pos.CENTER);
        // Must run before the layout is assembled so configVbox already holds its rows when it is
        // added.
        configDisplay();

        Button submitConfigButton = new Button("Appliquer");
        // Closes the dialog first, then runs the restart prompt on the FX application thread
        // through the Facade.
        submitConfigButton.setOnAction(event -> {
            dialog.close();

            Facade.getInstance().execute(() -> {
                int errorContinue = AlertPromptDialog.confirm(
                        I18n.getInstance().getString("Redémarrage"),
                        I18n.getInstance().getString("Vous devez redémarrer l'agent")
                );
                // A non-zero answer from the confirm dialog requests an application restart; zero
                // keeps running and returns to the main view, so the new hosts only take effect
                // after a restart.
                if (errorContinue != 0) {
                    Facade.getInstance().sendNotification(
                            new Notification(Notify.RESTART_APPLICATION)
                    );
                } else {
                    Facade.getInstance().sendNotification(
                            new Notification(Notify.CHANGE_VIEW_GOTO_MAIN)
                    );
                }
            }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
        });

        submitConfigButton.setDefaultButton(true);
        submitConfigButton.setMinWidth(500);

        VBox vBoxsubmitConfigButton = new VBox();
        vBoxsubmitConfigButton.setAlignment(Pos.CENTER);
        vBoxsubmitConfigButton.getChildren().add(submitConfigButton);
        vBoxsubmitConfigButton.setPadding(new Insets(0.0, 0.0, 12.0, 0.0));

        Button uacButton;
        uacButton = new Button("Mode administrateur Windows");
        // Registers the shutdown hook before requesting exit, so the UAC relaunch runs while the
        // JVM shuts down; reversing the order could let the exit finish before the hook exists.
        uacButton.setOnMouseClicked(event -> {
            // Errors inside the hook are only logged, since the application is already exiting
            // when it runs.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    WindowsUac.getInstance().run();
                } catch (Throwable e) {
                    AppLogger.getInstance().logThrowable(this, e);
                }
            }));
            Facade.getInstance().sendNotification(
                    new Notification(Notify.EXIT_APPLICATION_REQUEST)
            );
        });
        uacButton.setMinWidth(230);

        HBox hboxmajUac = new HBox(10);
        hboxmajUac.setAlignment(Pos.CENTER);
        hboxmajUac.getChildren().addAll(maj, uacButton);


        VBox layout = new VBox(5);
        layout.setAlignment(Pos.TOP_CENTER);
        layout.setStyle("-fx-background-color: gray; -fx-padding: 10;");
        // setAll fixes the top-to-bottom order of the sections; displayEditorPdf is called here,
        // so its agent list is read when the dialog opens.
        layout.getChildren().setAll(
                textField,
                submitButton,
                new Separator(Orientation.HORIZONTAL),
                hboxmajUac,
                new Separator(Orientation.HORIZONTAL),
                logToggleButton,
                new Separator(Orientation.HORIZONTAL),
                configVbox,
                vBoxsubmitConfigButton,
                new Separator(Orientation.HORIZONTAL),
                displayEditorPdf()
        );
        dialog.setScene(new Scene(layout));

        Main.setCssForApplication(dialog.getScene());
        dialog.show();
    }

    /**
     * Returns an empty HBox for any application type other than CYBBLE, so the layout always
     * receives a node; otherwise it holds the PDF buttons beside an editable JSON template.
     */
    private HBox displayEditorPdf() {
        HBox hBox = new HBox(6);
        hBox.setAlignment(Pos.CENTER);
        if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            TextArea pdfTextAreaConfig = new TextArea();
            // Default template: a file name base under "name" and a "pages" array whose inner
            // arrays each become one page, one string per text line.
            String _defaultTpl = "{\n" +
                    "  \"name\": \"pdf_result\",\n" +
                    "  \"pages\": \n" +
                    "     [\n" +
                    "          [\"PAGE 1\", \"Cabinet Exemple à Sampleville 12345678901234\"],\n" +
                    "          [\"PAGE 2\", \"Société Démo 98765432109876\"]\n" +
                    "    ]\n" +
                    "}";
            // Starts from the last template that produced a saved PDF, falling back to the default
            // when none is stored.
            pdfTextAreaConfig.setText(Settings.getInstance().getString("PDF_EXAMPLE_TPL", _defaultTpl));

            Button reset = new Button("Reset");
            // Only resets the text area; the stored template changes again only after the next
            // successful save.
            reset.setOnAction(event -> pdfTextAreaConfig.setText(_defaultTpl));
            reset.setMinWidth(230);

            Button pdfGeneratorWithText = new Button("Générer le pdf\navec une couche texte");
            pdfGeneratorWithText.setOnAction(event -> {
                generatePdf(pdfTextAreaConfig, true);
            });
            pdfGeneratorWithText.setMinWidth(230);

            Button pdfGeneratorWithoutText = new Button("Générer le pdf\nsans couche texte");
            pdfGeneratorWithoutText.setOnAction(event -> {
                generatePdf(pdfTextAreaConfig, false);
            });
            pdfGeneratorWithoutText.setMinWidth(230);


            // The agent set is read once when the dialog is built, so the partners button uses
            // that snapshot, not agents added later.
            Set<Agent> agents = AgentPeer.getInstance().getList();

            Button getPartner = new Button("Mes partenaires");
            // Sends one CHANGE_VIEW notification per active agent, each with its own
            // PanelsController on the PANEL_PARTNERS bundle; with two active agents the view is
            // switched twice and the last one sent ends up shown.
            getPartner.setOnAction(event -> {
                for (Agent agent : agents) {
                    if (AgentPeer.getInstance().isCybbleAgentActive(agent)) {
                        PanelsController panelsController = new PanelsController(agent);
                        panelsController.setBundle("PANEL_PARTNERS");
                        Facade.getInstance().sendNotification(
                                new Notification(Notify.CHANGE_VIEW, panelsController)
                        );
                    }
                }
            });
            getPartner.setMinWidth(230);
            // Hidden, not removed, so the button still occupies its place in the VBox.
            if (agents.size() == 0){
                getPartner.setVisible(false);
            }


            VBox vBox = new VBox(6);
            vBox.getChildren().addAll(reset, pdfGeneratorWithText, pdfGeneratorWithoutText, getPartner);
            hBox.getChildren().addAll(vBox, pdfTextAreaConfig);

        }

        return hBox;
    }

    /**
     * Parses the template, writes one A4 page per entry of "pages", asks for a target file and
     * saves it either as is or, when textLayer is false, as pages rendered to images by
     * replaceText. IOException and JSONException both end in a systray notification carrying the
     * exception message.
     */
    private void generatePdf(TextArea pdfTextAreaConfig, boolean textLayer) {
        try {
            PDDocument doc = new PDDocument();
            JsonParser jsonParser = new JsonParser(pdfTextAreaConfig.getText());
            PDType1Font font = PDType1Font.COURIER;
            // One A4 page per entry of "pages"
            for (ArrayList<String> pages : jsonParser.getArrayListArrayListString("pages")) {
                // Each page is A4 in Courier 12; text positions below are in PDF points from the
                // bottom-left corner.
                PDPage page = new PDPage(PDRectangle.A4);

                // Start a new content stream which will "hold" the to be created content.
                PDPageContentStream contentStream = new PDPageContentStream(doc, page);
                // Write a generation date header, then each line of the page below it.
                contentStream.setFont(font, 12);
                contentStream.beginText();
                // Text starts 50 points from the left and 700 up; newLineAtOffset moves relative
                // to the current line, so the later offsets accumulate.
                contentStream.newLineAtOffset(50, 700);
                String text = "Generated at " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());

                // To add text to the file we use the showText() method of the PDPageContentStream class.
                contentStream.showText(text);
                // This extra step leaves one empty line below the header: header at 700, then the
                // first page line at 660, the second at 640, and so on in steps of 20.
                contentStream.newLineAtOffset(0, -20);
                for (String line : pages) {
                    // No wrapping or page break is done, so long strings run off the right edge
                    // and many lines run past the bottom.
                    contentStream.newLineAtOffset(0, -20);
                    contentStream.showText(line);
                }
                contentStream.endText();
                // Make sure that the content stream is closed:
                contentStream.close();

                // Add a new page to the document.
                doc.addPage(page);
            }

            File targetFile;
            File parentDirectory = null;

            // Uses the main directory of the first active agent found as the starting folder for
            // the file selector; with no active agent the selector is opened without a parent
            // directory.
            for (Agent agent : AgentPeer.getInstance().getList()) {
                if (AgentPeer.getInstance().isCybbleAgentActive(agent)) {
                    parentDirectory = new File(agent.getMainDir());
                    break;
                }
            }
            // The file name is the template's "name" followed by an underscore, a
            // dd-MM-yyyy_HH-mm-ss timestamp and .pdf, so the default template suggests pdf_result_
            // plus the current time.
            if (parentDirectory != null) {
                targetFile = new FileSelector(parentDirectory,
                        new File(jsonParser.getString("name")
                                .concat("_")
                                .concat(new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(new Date()))
                                .concat(".pdf"))
                ).getFile();
            } else {
                targetFile = new FileSelector((
                        new File(jsonParser.getString("name")
                                .concat("_")
                                .concat(new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(new Date()))
                                .concat(".pdf"))
                )).getFile();
            }

            // When the selector yields no file, nothing is saved and the template is not stored.
            if (targetFile != null) {
                // With a text layer the generated document is saved directly; otherwise each page
                // is first rasterised by replaceText through a temporary file.
                if (textLayer) {
                    doc.save(targetFile);
                } else {
                    File tmpFile = File.createTempFile("temp", Long.toString(System.nanoTime()));
                    PDDocument newDoc = replaceText(tmpFile, doc);
                    FileUtils.moveFile(tmpFile, targetFile);
                    newDoc.save(targetFile);
                    newDoc.close();
                }

                // Stores the template only after a file was chosen, so it reappears next time the
                // dialog opens.
                Settings.getInstance().setString("PDF_EXAMPLE_TPL", pdfTextAreaConfig.getText());
            }
            // Ensure that the document is properly closed:
            doc.close();

        } catch (IOException | JSONException e) {
            // Both invalid JSON and file errors end here, reported as an INFO systray notification
            // with the exception message appended.
            Facade.getInstance().sendNotification(
                    new Notification(Notify.SYSTRAY_NOTIFICATION,
                            new UINotification(
                                    UINotificationLevel.INFO,
                                    I18n.getInstance().getString("Lol .... "),
                                    I18n.getInstance().getString("Pourri ton Json .... " + e.getMessage())
                            )
                    )
            );
        }
    }

    /**
     * Builds a new document holding one A4 page per page of the given document, each carrying only
     * an image of that page, so the result has no selectable text.
     */
    private PDDocument replaceText(File file, PDDocument document) throws IOException {
        PDDocument newDoc = new PDDocument();
        // The returned map is read by zero-based page index below, so it must contain an entry for
        // every page from 0 to the page count minus one.
        TreeMap<Integer, File> asImg = Util.getInstance().pdfToImg(file, document, document.getNumberOfPages());
        for (int page = 0; page < document.getNumberOfPages(); page++) {
            PDPage pageNewDoc = new PDPage(PDRectangle.A4);
            newDoc.addPage(pageNewDoc);

            // Start a new content stream which will "hold" the to be created content
            PDPageContentStream contentStream = new PDPageContentStream(newDoc, pageNewDoc);
            // drawImage with only a position draws the image at its own width and height in
            // points, anchored at the bottom-left corner of the page.
            PDImageXObject dxObject = PDImageXObject.createFromFile(asImg.get(page).getAbsolutePath(), newDoc);
            contentStream.drawImage(dxObject, 0, 0);
            contentStream.close();
        }
        return newDoc;
    }


    /**
     * Rebuilds configVbox from scratch: one text field per key in configs, the developer and
     * environment choice boxes, and two preset buttons that depend on the application type.
     */
    private void configDisplay() {
        // Clearing first prevents duplicated rows when changeServers calls this again after
        // writing new hosts.
        configVbox.getChildren().clear();
        // CONFIGS
        for (String conf : configs) {
            HBox hBoxConf = new HBox(40);
            hBoxConf.setAlignment(Pos.CENTER);
            Label label;
            final TextField textFieldconf;
            label = new Label(conf);
            label.setMinWidth(230);
            hBoxConf.getChildren().add(label);
            // Created with the stored value before the listener is attached, so filling the field
            // does not write back to Settings.
            textFieldconf = new TextField(Settings.getInstance().getString(conf, ""));
            textFieldconf.setMinWidth(230);
            // Each keystroke saves the trimmed text under the same key immediately, without
            // waiting for Appliquer.
            textFieldconf.textProperty().addListener((observable, oldValue, newValue) -> Settings.getInstance().setString(conf, newValue.trim()));
            hBoxConf.getChildren().add(textFieldconf);
            configVbox.getChildren().add(hBoxConf);
        }

        final ChoiceBox<String> choiceBoxEnvironnements;
        final ChoiceBox<String> choiceBoxDeveloppers;

        choiceBoxEnvironnements = new ChoiceBox<>();
        choiceBoxDeveloppers = new ChoiceBox<>();
        ObservableList<String> environnements;
        ObservableList<String> developpers;


        developpers = FXCollections.observableArrayList();
        developpers.addAll("alice", "bob", "carol", "dave");
        choiceBoxDeveloppers.setMinWidth(230);
        choiceBoxDeveloppers.setItems(developpers);

        // Both choice box listeners call changeServers only when both boxes hold non-empty values,
        // so the first pick does nothing and the second applies both; the rebuild then creates
        // fresh, empty choice boxes.
        choiceBoxDeveloppers.getSelectionModel().selectedItemProperty().addListener((__, oldValue, newValue) -> {
            if (choiceBoxEnvironnements.getValue() != null
                    && choiceBoxDeveloppers.getValue() != null
                    && !choiceBoxEnvironnements.getValue().equals("")
                    && !choiceBoxDeveloppers.getValue().equals("")) {
                changeServers(choiceBoxEnvironnements.getValue(), choiceBoxDeveloppers.getValue());
            }
        });

        Label choiceBoxDeveloppersLabel;
        choiceBoxDeveloppersLabel = new Label(I18n.getInstance().getString("Développeur :"));
        choiceBoxDeveloppersLabel.setMinWidth(230);
        HBox choiceBoxDeveloppersHBox = new HBox(40);
        choiceBoxDeveloppersHBox.setAlignment(Pos.CENTER);
        choiceBoxDeveloppersHBox.setPadding(new Insets(12.0, 0.0, 0.0, 0.0));
        choiceBoxDeveloppersHBox.getChildren().addAll(choiceBoxDeveloppersLabel, choiceBoxDeveloppers);
        configVbox.getChildren().add(choiceBoxDeveloppersHBox);

        environnements = FXCollections.observableArrayList();
        environnements.addAll("dvl", "test");
        choiceBoxEnvironnements.setMinWidth(230);
        choiceBoxEnvironnements.setItems(environnements);

        // Same condition as the developer listener, so the order in which the two boxes are picked
        // does not matter.
        choiceBoxEnvironnements.getSelectionModel().selectedItemProperty().addListener((__, oldValue, newValue) -> {
            if (choiceBoxEnvironnements.getValue() != null
                    && choiceBoxDeveloppers.getValue() != null
                    && !choiceBoxEnvironnements.getValue().equals("")
                    && !choiceBoxDeveloppers.getValue().equals("")) {
                changeServers(choiceBoxEnvironnements.getValue(), choiceBoxDeveloppers.getValue());
            }
        });
        Label choiceBoxEnvironnementsLabel;
        choiceBoxEnvironnementsLabel = new Label(I18n.getInstance().getString("Environnement :"));
        choiceBoxEnvironnementsLabel.setMinWidth(230);
        HBox choiceBoxEnvironnementsHBox = new HBox(40);
        choiceBoxEnvironnementsHBox.setAlignment(Pos.CENTER);
        choiceBoxEnvironnementsHBox.setPadding(new Insets(0.0, 0.0, 12.0, 0.0));
        choiceBoxEnvironnementsHBox.getChildren().addAll(choiceBoxEnvironnementsLabel, choiceBoxEnvironnements);
        configVbox.getChildren().add(choiceBoxEnvironnementsHBox);


        // CYBBLE approved env config
        if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            //RECETTE
            Button submitConfigCybbleDevDefault = new Button("EXEMPLO recette");
            // CYBBLE application presets: recette and production hosts, applied through
            // changeServers(String).
            submitConfigCybbleDevDefault.setOnMouseClicked(event -> changeServers(RECETTE));
            submitConfigCybbleDevDefault.setMinWidth(230);

            //PROD_CYBBLE
            Button submitConfigCybbleProdDefault = new Button("EXEMPLO prod");
            submitConfigCybbleProdDefault.setOnMouseClicked(event -> changeServers(PROD_CYBBLE));
            submitConfigCybbleProdDefault.setMinWidth(230);
            HBox choiceCybble = new HBox(40);
            choiceCybble.setAlignment(Pos.CENTER);
            choiceCybble.getChildren().addAll(submitConfigCybbleDevDefault, submitConfigCybbleProdDefault);
            configVbox.getChildren().add(choiceCybble);
        } else {

            // GED approved env config
            Button submitConfigGedDevDefault = new Button("docdemo dev");
            // Any other application type gets the GED presets, which set only WS_HOST and empty
            // the other three keys.
            submitConfigGedDevDefault.setOnMouseClicked(event -> changeServers(DEV_GED));
            submitConfigGedDevDefault.setMinWidth(230);

            Button submitConfigGedProdDefault = new Button("docdemo prod");
            submitConfigGedProdDefault.setOnMouseClicked(event -> changeServers(PROD_GED));
            submitConfigGedProdDefault.setMinWidth(230);

            HBox choiceGed = new HBox(40);
            choiceGed.setAlignment(Pos.CENTER);
            choiceGed.getChildren().addAll(submitConfigGedDevDefault, submitConfigGedProdDefault);
            configVbox.getChildren().add(choiceGed);
        }
    }

    /**
     * Writes the four host keys for a named preset and rebuilds the rows to show them. The checks
     * are independent ifs on distinct constants, so at most one branch runs; an unknown name
     * changes nothing and skips the rebuild.
     */
    private void changeServers(String env) {
        if (env.equals(PROD_CYBBLE)) {
            Settings.getInstance().setString("NODEJS_HOST", "http://nodejs.exemplo.example");
            Settings.getInstance().setString("WS_HOST", "https://ged.exemplo.example/api");
            Settings.getInstance().setString("CYBBLE_HOST", "https://api.exemplo.example/");
            Settings.getInstance().setString("CYBBLE_AUTH_APPLICATION_HOST", "https://auth.exemplo.example/");
            configDisplay();
        }
        if (env.equals(PROD_GED)) {
            Settings.getInstance().setString("NODEJS_HOST", "");
            Settings.getInstance().setString("WS_HOST", "https://www.docdemo.example/api");
            Settings.getInstance().setString("CYBBLE_HOST", "");
            Settings.getInstance().setString("CYBBLE_AUTH_APPLICATION_HOST", "");
            configDisplay();
        }
        if (env.equals(DEV_GED)) {
            Settings.getInstance().setString("NODEJS_HOST", "");
            Settings.getInstance().setString("WS_HOST", "http://192.168.1.138/api");
            Settings.getInstance().setString("CYBBLE_HOST", "");
            Settings.getInstance().setString("CYBBLE_AUTH_APPLICATION_HOST", "");
            configDisplay();
        }
        if (env.equals(RECETTE)) {
            Settings.getInstance().setString("NODEJS_HOST", "http://nodejs.exemplo.recette.example");
            Settings.getInstance().setString("WS_HOST", "http://recette.ged.exemplo.recette.example/api");
            Settings.getInstance().setString("CYBBLE_HOST", "http://recette.api.exemplo.recette.example/");
            Settings.getInstance().setString("CYBBLE_AUTH_APPLICATION_HOST", "http://recette.auth.exemplo.recette.example/");
            configDisplay();
        }
    }

    /**
     * Builds the developer hosts by inserting dev and env as host labels in front of a fixed
     * domain suffix; for example dev chosen in the list and env test give each of the three hosts
     * the form dev, then service, then test before the suffix.
     */
    private void changeServers(String env, String dev) {

        // NODEJS_HOST is fixed to the dvl host whichever environment is chosen.
        Settings.getInstance().setString("NODEJS_HOST", "http://nodejs.exemplo.dvl.example");
        Settings.getInstance().setString("WS_HOST", "http://" + dev + ".ged.exemplo." + env + ".example/api");
        Settings.getInstance().setString("CYBBLE_HOST", "http://" + dev + ".api.exemplo." + env + ".example/");
        Settings.getInstance().setString("CYBBLE_AUTH_APPLICATION_HOST", "http://" + dev + ".auth.exemplo." + env + ".example/");

        // Rebuilding shows the new values in the text fields and resets both choice boxes to
        // empty.
        configDisplay();
    }

}
