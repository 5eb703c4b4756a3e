package com.ralsabex.geddocs;

import com.ralsabex.AppHarness;
import com.ralsabex.controllers.components.tableView.DocumentTableView;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.click;
import static com.ralsabex.AppHarness.fx;
import static com.ralsabex.AppHarness.waitFor;
import static com.ralsabex.AppHarness.waitForText;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The login zone opens the session; a folder's documents are listed by pages, with thumbnails, preview and local filter. */
class DocumentListTest {

    @Test
    void listsPagedDocuments() throws Exception {
        Ged.registerAgent();
        Ged.openDocumentWindow();
        Ged.openSession();
        int contrats = Ged.folder("Contrats").getId();
        // The folder already holds one document, so six uploads make the 7 awaited below.
        for (int i = 1; i <= 6; i++) {
            Ged.upload("avenant-" + i + ".txt", "Avenant " + i, contrats);
        }
        Ged.until("7 documents in Contrats", 30, () -> total(contrats) == 7);
        Ged.select("Contrats");
        Node pane = waitFor("documentsPane", 30);
        DocumentTableView table = fx(() -> (DocumentTableView) pane.lookup(".table-view"));
        Ged.until("7 rows", 30, () -> rows(table) == 7);
        // At least two thumbnails must be written to .GED/thumbs before the list is checked.
        Ged.until("thumbnails cached", 30, () -> new File(AppHarness.home.toFile(), ".GED/thumbs").list().length >= 2);

        TextField filter = fx(() -> (TextField) pane.lookup(".custom-text-field"));
        // a late refresh of the list (createPage, initView) empties the filter, as it does for a user: typed again then
        Ged.until("filter keeps one row", 10, () -> {
            // Among the 7 rows, only "Contrat de maintenance" matches.
            setText(filter, "maintenance");
            return rows(table) == 1;
        });
        setText(filter, "");

        ChoiceBox<Integer> perPage = fx(() -> (ChoiceBox<Integer>) pane.lookup(".pagination .choice-box"));
        // a refresh sent before the choice with the former size and answered after it leaves every row on page 1, as it
        // does for a user: another size is chosen then, and 5 again
        Ged.until("5 rows on page 1", 40, () -> {
            // 7 rows at 5 per page show 5 on page 1 and 2 on page 2.
            if (choose(perPage, 5, table, 5)) {
                return true;
            }
            // At 10 per page, all 7 rows show.
            choose(perPage, 10, table, 7);
            return false;
        });
        AppHarness.robot.clickOn(fx(() -> pane.lookupAll(".pagination .number-button").stream()
                .filter(b -> "2".equals(((javafx.scene.control.ToggleButton) b).getText())).findFirst().orElseThrow()));
        Ged.until("2 rows on page 2", 30, () -> rows(table) == 2);

        AppHarness.robot.moveTo(waitForText("Contrat de maintenance", 10));
        // The "Agrandir" tooltip button opens the preview.
        Ged.clickTooltip("Agrandir");
        Node preview = waitFor("previewPane", 30);
        assertTrue(fx(() -> !preview.lookupAll(".image-view").isEmpty()));

        // closed ("Retour") and opened again: the folder seen before shows its rows and page buttons again
        click("viewClose");
        Ged.clickText("Retour");
        click("widged");
        Ged.select("Contrats");
        Ged.until("5 rows shown again", 30, () -> Ged.namedRows() == 5);
        Node shown = waitFor("documentsPane", 5);
        assertTrue(fx(() -> !shown.lookupAll(".pagination .number-button").isEmpty()));
    }

    private static void setText(TextField field, String text) throws Exception {
        fx(() -> {
            field.setText(text);
            return null;
        });
    }

    /** Chooses the page size, then waits a few seconds for this many rows on the page shown. */
    private static boolean choose(ChoiceBox<Integer> perPage, int size, DocumentTableView table, int rows) throws Exception {
        // Set on the FX thread, as the control requires.
        fx(() -> {
            perPage.setValue(size);
            return null;
        });
        return Ged.within(5, () -> rows(table) == rows);
    }

    private static int total(int folderId) {
        try {
            return Ged.get("document/listInFolder?folderId=" + folderId).getInt("total");
        } catch (Exception e) {
            // -1 never equals an expected count, so the wait just polls again.
            return -1;
        }
    }

    private static int rows(DocumentTableView table) {
        try {
            return fx(() -> table.getItems().size());
        } catch (Exception e) {
            // -1 never equals an expected count, so the wait just polls again.
            return -1;
        }
    }
}
