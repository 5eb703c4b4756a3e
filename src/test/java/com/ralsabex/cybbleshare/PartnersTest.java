/*
 * Two ordered UI tests share one partners view opened by the first, as a Bâti Ouest administrator.
 * The first rejects an invalid SIRET, imports partners from the clipboard, then edits and deletes
 * the new partner. The second adds an Acme agency and resolves the TVA collision. Helpers find
 * fields by prompt, buttons by text and nodes inside a partner's table row, and read the table
 * size on the FX thread. Requests are read from Share.requests.
 */
package com.ralsabex.cybbleshare;

import com.ralsabex.models.Pt;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.ralsabex.AppHarness.fx;
import static com.ralsabex.AppHarness.robot;
import static com.ralsabex.cybbleshare.Share.awaitRequest;
import static com.ralsabex.cybbleshare.Share.find;
import static com.ralsabex.cybbleshare.Share.label;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** In the partners view of an administrator of Bâti Ouest (one registered partner: Acme Conseil). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartnersTest {

    private static TextField field(String prompt) throws Exception {
        return find(TextField.class, f -> prompt.equals(f.getPromptText()), 10);
    }

    /** a shown node of this type in the table row of the partner with this identifier */
    private static <T extends Node> T inRow(Class<T> type, String identifier, java.util.function.Predicate<T> test) throws Exception {
        // Walks up from each candidate to its enclosing TableRow and keeps it only if that row's
        // item is a Pt with this identifier value; nodes outside any row fail.
        return find(type, n -> {
            Node p = n;
            while (p != null && !(p instanceof TableRow)) {
                p = p.getParent();
            }
            return p != null && ((TableRow<?>) p).getItem() instanceof Pt
                    && identifier.equals(((Pt) ((TableRow<?>) p).getItem()).getIdentifier().getValue()) && test.test(n);
        }, 20);
    }

    /** clicks into the field and gives it the text as if typed */
    private static void fill(String prompt, String text) throws Exception {
        TextField field = field(prompt);
        robot.clickOn(field);
        // The text is set on the FX thread once the click has focused the field, instead of
        // pressing each key.
        fx(() -> {
            field.setText(text);
            return null;
        });
    }

    private static javafx.scene.control.Button button(String text) throws Exception {
        return find(javafx.scene.control.Button.class, b -> text.equals(b.getText()), 30);
    }

    private static int rows() throws Exception {
        TableView<?> table = find(TableView.class, t -> true, 10);
        return fx(() -> table.getItems().size());
    }

    @Test
    @Order(1)
    void managesPartners() throws Exception {
        Share.openPanels("carol@bati.example", "carol", null);
        Share.openPartners();
        label("Acme Conseil", 30);

        // Clicking back into the SIRET field is followed by the errorField check; Ajouter must
        // then send no partners request.
        fill("N° SIRET / TVA", "123 456 789 01234");
        fill("Email", "devis@imprimerie-martin.example");
        robot.clickOn(field("N° SIRET / TVA"));
        assertTrue(field("N° SIRET / TVA").getStyleClass().contains("errorField"));
        robot.clickOn(button("Ajouter"));
        // The fixed wait gives a wrongly sent request time to appear before its absence is
        // asserted.
        Thread.sleep(2000);
        assertFalse(Share.requests.stream().anyMatch(r -> r.contains("partners")), "an invalid SIRET is not sent");

        fx(() -> {
            ClipboardContent content = new ClipboardContent();
            // A header line, a valid SIRET with spaces and ';', a digit string that fails as an
            // identifier, and the same SIRET again with ','; the report assertions below expect
            // each outcome in that order.
            content.putString("Siret;Email\n412 345 670 00019;devis@imprimerie-martin.example\n12345678901234;x@y.example\n"
                    + "41234567000019,devis@imprimerie-martin.example\n");
            return Clipboard.getSystemClipboard().setContent(content);
        });
        robot.clickOn(find(TableView.class, t -> true, 5)).press(KeyCode.CONTROL, KeyCode.V).release(KeyCode.V, KeyCode.CONTROL);
        label("\n2 importation(s) réussie(s)\n2 importation(s) échouée(s)", 40); // the repeated line counts with the saved one
        // Only a report*.txt in the temp folder modified at most a second before "Oui" counts, so
        // older reports are skipped. The newest match is read, polling up to 50 times 200 ms.
        long before = System.currentTimeMillis();
        robot.clickOn(button("Oui"));
        File report = null;
        for (int i = 0; i < 50 && report == null; i++) {
            Thread.sleep(200);
            report = Arrays.stream(new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("report") && n.endsWith(".txt")))
                    .filter(f -> f.lastModified() >= before - 1000).max(Comparator.comparingLong(File::lastModified)).orElse(null);
        }
        String text = Files.readString(report.toPath());
        assertTrue(text.contains("1,Siret;Email,L'email du partenaire est invalide,Echec enregistrement"), text);
        assertTrue(text.contains("2,412 345 670 00019;devis@imprimerie-martin.example,Enregistrement réussi 41234567000019"), text);
        assertTrue(text.contains("3,12345678901234;x@y.example,L'identifiant du partenaire est invalide,Echec enregistrement"), text);
        assertTrue(text.contains("4,41234567000019,devis@imprimerie-martin.example,Doublon détecté"), text);

        // dispatch mode, then e-mail, of the new (not registered) partner
        robot.clickOn(inRow(RadioButton.class, "41234567000019", r -> r.getParent().getChildrenUnmodifiable().stream()
                .anyMatch(n -> n instanceof Label && "Imprimer / courrier".equals(((Label) n).getText()))));
        // The dispatch-mode change is confirmed by a request carrying print true for this SIRET.
        awaitRequest(20, "\"print\":true", "\"precision\":\"41234567000019\"");
        Thread.sleep(1500);
        for (int attempt = 1; ; attempt++) { // an edit swept away by the list's reload (after the dispatch mode) is made again
            // Only a fully opaque label is double-clicked. The focused TextArea that opens is the
            // editor, and clicking the Email field afterwards moves focus away before the request
            // is awaited.
            robot.doubleClickOn(inRow(Label.class, "41234567000019", l -> "devis@imprimerie-martin.example".equals(l.getText()) && l.getOpacity() == 1), MouseButton.PRIMARY);
            javafx.scene.control.TextArea edit = find(javafx.scene.control.TextArea.class, javafx.scene.control.TextArea::isFocused, 10);
            fx(() -> {
                edit.setText("compta@imprimerie-martin.example");
                return null;
            });
            robot.clickOn(field("Email"));
            try {
                awaitRequest(10, "\"emailsList\":\"compta@imprimerie-martin.example\"", "\"precision\":\"41234567000019\"");
                break;
            } catch (AssertionError lost) {
                // The third lost edit rethrows the AssertionError; earlier ones retry.
                if (attempt == 3) {
                    throw lost;
                }
            }
        }
        inRow(Label.class, "41234567000019", l -> "compta@imprimerie-martin.example".equals(l.getText()));

        // After the delete request, the table is polled up to ten seconds until one row, Acme
        // Conseil's, is left.
        robot.clickOn(inRow(Label.class, "41234567000019", l -> "Supprimer".equals(l.getText())));
        awaitRequest(20, "/myPartner/");
        for (int i = 0; i < 50 && rows() != 1; i++) {
            Thread.sleep(200);
        }
        assertTrue(rows() == 1);
    }

    @Test
    @Order(2)
    void resolvesAgenciesSharingTva() throws Exception {
        // Clearing drops the first test's /myPartner/ request, so the wait below only matches this
        // delete.
        Share.requests.clear();
        fill("N° SIRET / TVA", "552 100 554 00021");
        fill("Email", "lyon@acme.example");
        robot.clickOn(button("Ajouter"));
        robot.clickOn(button("Agence(s) détectée(s)"));
        label("Votre partenaire dont le numéro de TVA est FR96552100554 dispose de plusieurs agences", 20);
        // Deleting the new agency's row settles the collision; after "Terminer", a one-second find
        // is expected to fail because the agencies button is gone.
        robot.clickOn(inRow(Label.class, "55210055400021", l -> "Supprimer".equals(l.getText())));
        awaitRequest(20, "/myPartner/");
        robot.clickOn(button("Terminer"));
        find(Node.class, n -> "partnersMain".equals(n.getId()), 20);
        for (int i = 0; i < 50 && rows() != 1; i++) {
            Thread.sleep(200);
        }
        assertTrue(rows() == 1);
        Share.label("Acme Conseil", 10);
        assertThrows(AssertionError.class, () -> find(javafx.scene.control.Button.class, b -> "Agence(s) détectée(s)".equals(b.getText()), 1));
    }
}
