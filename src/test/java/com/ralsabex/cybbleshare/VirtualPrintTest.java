package com.ralsabex.cybbleshare;

import com.ralsabex.AppHarness;

import java.io.File;
import java.nio.file.Files;

import com.ralsabex.core.ui.displayShelf.DisplayShelf;

import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.ralsabex.AppHarness.robot;
import static com.ralsabex.cybbleshare.Share.awaitRequest;
import static com.ralsabex.cybbleshare.Share.find;
import static com.ralsabex.cybbleshare.Share.label;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** C21: a PDF printed into the virtual printer's folder opens the choice of the company's templates and is sent with the one
 * chosen; for a company with fewer than two templates it is sent at once. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VirtualPrintTest {

    @Test
    @Order(1)
    void sendsWithChosenTemplate() throws Exception {
        Share.start();
        File printer = new File(AppHarness.home.toFile(), ".RESOPOST/virtual_print");
        printer.mkdirs();
        Share.signIn("alice@acme.example", "alice", null);
        File printed = Share.pdf("facture.pdf", "Facture 42");
        Files.move(printed.toPath(), new File(printer, printed.getName()).toPath());
        label("Choisir votre modèle", 60);
        find(RadioButton.class, r -> "Courrier simple".equals(r.getText()), 20);
        Thread.sleep(1000);
        robot.clickOn(find(RadioButton.class, r -> "Courrier à imprimer".equals(r.getText()), 5));
        // the letter's page, then the page the template adds after it
        find(DisplayShelf.class, d -> ((javafx.scene.Parent) d.getChildrenUnmodifiable().get(0)).getChildrenUnmodifiable().size() == 2, 10);
        Share.click(find(Button.class, b -> "Resoposter".equals(b.getText()), 5));
        awaitRequest(60, "/document/send?virtualPrintWorflow=3");
        awaitRequest(20, "uploaded");
    }

    @Test
    @Order(2)
    void sendsDirectlyWithoutTemplates() throws Exception {
        Share.click(label("Se déconnecter", 30));
        Share.signIn("carol@bati.example", "carol", null);
        Share.requests.clear();
        File printed = Share.pdf("devis.pdf", "Devis 7");
        Files.move(printed.toPath(), new File(AppHarness.home.toFile(), ".RESOPOST/virtual_print/devis.pdf").toPath());
        awaitRequest(60, "/virtualPrint/model/list");
        awaitRequest(60, "/document/send", "from=emptyVirtualPrint");
        assertThrows(AssertionError.class, () -> label("Choisir votre modèle", 1));
    }
}
