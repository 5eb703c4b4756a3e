package com.ralsabex.cybbleshare;

import com.ralsabex.AppHarness;

import java.io.File;
import java.nio.file.Files;

import com.ralsabex.core.ui.displayShelf.DisplayShelf;

import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.ralsabex.AppHarness.robot;
import static com.ralsabex.cybbleshare.Share.awaitRequest;
import static com.ralsabex.cybbleshare.Share.find;
import static com.ralsabex.cybbleshare.Share.label;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** A PDF printed into the virtual printer's folder opens the choice of the company's templates and is sent with the one
 * chosen; for a company with fewer than two templates it is sent at once. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VirtualPrintTest {

    @Test
    @Order(1)
    void sendsWithChosenTemplate() throws Exception {
        Share.start();
        // Files.move needs the target folder to exist, so it is created before the PDF is moved
        // in.
        File printer = new File(AppHarness.home.toFile(), ".RESOPOST/virtual_print");
        printer.mkdirs();
        Share.signIn("alice@acme.example", "alice", null);
        File printed = Share.pdf("facture.pdf", "Facture 42");
        // Share.pdf writes the file elsewhere, and the move puts the finished file into the
        // printer folder.
        Files.move(printed.toPath(), new File(printer, printed.getName()).toPath());
        label("Choisir votre modèle", 60);
        find(RadioButton.class, r -> "Courrier simple".equals(r.getText()), 20);
        Thread.sleep(1000);
        // the letter's preview and page, then the letterhead template's page under the placeholder laid over it, show their text
        find(ImageView.class, v -> "screenshot".equals(v.getId()) && inked(v.getImage()), 20);
        find(DisplayShelf.class, d -> pages(d).size() == 1 && inked(pages(d).get(0)), 20);
        robot.clickOn(find(RadioButton.class, r -> "Courrier sur papier à en-tête".equals(r.getText()), 5));
        // The "_combined_" URL shows that the shelf now holds the letterhead image and not the
        // earlier page, which was also inked.
        find(DisplayShelf.class, d -> pages(d).size() == 1 && pages(d).get(0).getUrl().contains("_combined_") && inked(pages(d).get(0)), 10);
        robot.clickOn(find(RadioButton.class, r -> "Courrier à imprimer".equals(r.getText()), 5));
        // the letter's page, then the page the template adds after it
        find(DisplayShelf.class, d -> ((javafx.scene.Parent) d.getChildrenUnmodifiable().get(0)).getChildrenUnmodifiable().size() == 2, 10);
        Share.click(find(Button.class, b -> "Resoposter".equals(b.getText()), 5));
        awaitRequest(60, "/document/send?virtualPrintWorflow=3");
        awaitRequest(20, "uploaded");
    }

    /** the page images the shelf shows */
    private static java.util.List<Image> pages(DisplayShelf shelf) {
        return shelf.lookupAll(".image-view").stream().map(v -> ((ImageView) v).getImage()).toList();
    }

    /** whether the loaded image shows a drawing (text), not a blank or plain page */
    private static boolean inked(Image image) {
        // An image still loading in the background (progress below 1), or one with no pixel
        // reader, counts as not inked, so find keeps polling.
        if (image == null || image.getProgress() < 1 || image.getPixelReader() == null) {
            return false;
        }
        javafx.scene.image.PixelReader reader = image.getPixelReader();
        // Brightness runs from 0 to 1, so the first pixel moves both bounds. Black text on white
        // gives 1 - 0 = 1, and a page of uniform grey gives 0.
        double darkest = 1, lightest = 0;
        for (int y = 0; y < (int) image.getHeight(); y++) {
            for (int x = 0; x < (int) image.getWidth(); x++) {
                double brightness = reader.getColor(x, y).getBrightness();
                darkest = Math.min(darkest, brightness);
                lightest = Math.max(lightest, brightness);
            }
        }
        // A spread above 0.3 counts as text. Faint shading on a plain page stays below it.
        return lightest - darkest > 0.3;
    }

    @Test
    @Order(2)
    void sendsDirectlyWithoutTemplates() throws Exception {
        // This relies on order 1 having started Share, created the printer folder and left alice
        // signed in.
        Share.click(label("Se déconnecter", 30));
        Share.signIn("carol@bati.example", "carol", null);
        // Requests are cleared after carol signs in, so the awaits below only match requests made
        // by this print.
        Share.requests.clear();
        File printed = Share.pdf("devis.pdf", "Devis 7");
        Files.move(printed.toPath(), new File(AppHarness.home.toFile(), ".RESOPOST/virtual_print/devis.pdf").toPath());
        awaitRequest(60, "/virtualPrint/model/list");
        awaitRequest(60, "/document/send", "from=emptyVirtualPrint");
        // Given only one second, label fails with an AssertionError, which proves the choice
        // dialog never opened.
        assertThrows(AssertionError.class, () -> label("Choisir votre modèle", 1));
    }
}
