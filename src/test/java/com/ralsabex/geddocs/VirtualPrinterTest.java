package com.ralsabex.geddocs;

import com.ralsabex.AppHarness;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;


/** The single agent is the virtual printer by default; a file printed into the config folder's virtual_print is moved to the main folder and uploaded. */
class VirtualPrinterTest {

    @Test
    void uploadsPrintedFiles() throws Exception {
        Ged.registerAgent("virtual_print");

        // The printed file goes into .GED/virtual_print under the test home directory.
        File printed = new File(AppHarness.home.toFile(), ".GED/virtual_print/impression-42.pdf");
        try (PDDocument pdf = new PDDocument()) {
            pdf.addPage(new PDPage());
            pdf.save(printed);
        }
        // folderId=0 is the GED root. A failed listing counts as false, so polling goes on until
        // the 90 s limit.
        Ged.until("printed file uploaded", 90, () -> {
            try {
                return Ged.get("document/listInFolder?folderId=0").getJSONArray("data").toString().contains("\"impression-42\"");
            } catch (Exception e) {
                return false;
            }
        });
        // This is checked only after the upload, so it proves the file left the printer folder as
        // part of that upload.
        Ged.until("printed file taken from the printer folder", 10, () -> !printed.exists());
    }
}
