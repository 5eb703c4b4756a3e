package com.ralsabex.geddocs;

import com.ralsabex.AppHarness;

import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.click;
import static com.ralsabex.AppHarness.type;
import static com.ralsabex.AppHarness.waitForText;

/** The search field finds folders by name (FOLDER_SEARCH, highlighted in the tree) and documents by their text (search-result folder). */
class SearchTest {

    @Test
    void findsFoldersAndDocuments() throws Exception {
        Ged.registerAgent();
        Ged.openDocumentWindow();
        Ged.openSession();
        search("recrut");
        // "recrut" is a lower-case part of "Recrutement"; a found folder's cell gets the
        // "enhanced" style class.
        Ged.until("folder found and highlighted", 30, () -> Ged.cell("Recrutement").getStyleClass().contains("enhanced"));

        search("Durand");
        // A text search puts its hits in a "Résultats de recherche" folder.
        waitForText("Résultats de recherche", 30);
        waitForText("Facture 2024-001", 30);
    }

    private static void search(String text) throws Exception {
        // Focuses the field before typing; ENTER starts the search.
        click("search");
        type("search", text);
        AppHarness.robot.type(KeyCode.ENTER);
    }
}
