package com.ralsabex.cybblemail;

import com.ralsabex.AppHarness;
import com.ralsabex.core.Util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.input.KeyCode;
import javafx.scene.robot.Robot;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.robot;
import static com.ralsabex.AppHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** C15: on the letters of a list: preview one, select two and download them as one PDF (CONCAT), print (greyed without a printer), delete one. */
class ActionsTest {

    @Test
    void actsOnDocuments() throws Exception {
        Mail.openPanels("carol@bati.example", "carol", null);
        int offer = Mail.send(Mail.agent("ADM", "carol@bati.example", "carol", ""), "Offre C15", "Bati Ouest - offre C15", "Destinataire : Acme Conseil SIRET 55210055400013");
        Mail.menu("Boîte d'envoi");
        Mail.menu("Courrier envoyé");
        Mail.row("Devis toiture");
        action(offer, "Agrandir");
        robot.clickOn(waitFor("previewPane", 30).lookup(".image-view"));
        Mail.clickInRow("Devis toiture", null);
        Mail.clickInRow("Offre C15", null);
        Node print = Mail.find(n -> n instanceof Button && "Imprimer (2)".equals(((Button) n).getText()), "print");
        if (Util.getInstance().getDefaultPrintService() == null) {
            assertEquals(0.5, print.getOpacity());
        }
        Mail.press("Télécharger (2)");
        File concat = null;
        for (int i = 0; i < 300 && concat == null; i++) {
            Thread.sleep(200);
            if (AppHarness.fx(() -> new Robot().getPixelColor(5, 50).getBrightness()) > 0.8) {
                Thread.sleep(500);
                robot.clickOn(700, 26);
                robot.type(KeyCode.ENTER);
                Thread.sleep(1000);
            }
            try (Stream<Path> files = Files.list(AppHarness.home)) {
                concat = files.map(Path::toFile).filter(f -> f.getName().startsWith("download") && f.length() > 0).findFirst().orElse(null);
            }
        }
        try (PDDocument pdf = PDDocument.load(concat)) {
            assertEquals(2, pdf.getNumberOfPages());
        }
        action(offer, "Supprimer");
        Mail.gone("Offre C15", 30);
    }

    /** Hovers the thumbnail of the document and clicks its action with this tooltip. */
    private static void action(int document, String tooltip) throws Exception {
        robot.moveTo(Mail.find(n -> String.valueOf(document).equals(n.getId()), "thumbnail " + document));
        Mail.clickOn(() -> Mail.find(n -> n instanceof Control && ((Control) n).getTooltip() != null && tooltip.equals(((Control) n).getTooltip().getText()), tooltip));
    }
}
