package com.ralsabex.geddocs;

import com.ralsabex.AppHarness;
import com.ralsabex.models.Agent;
import com.ralsabex.models.Favorite;
import com.ralsabex.peer.FavoritePeer;

import java.io.File;
import java.nio.file.Files;

import javafx.scene.Node;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.click;
import static com.ralsabex.AppHarness.waitFor;
import static com.ralsabex.AppHarness.waitForText;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A folder switched to favourite is stored (H2) and shown around the widget when files are dragged over it.
 * (The drop on the favourite bubble itself cannot be played here: GTK does not deliver drags to JavaFX popup windows.)
 */
class FavouriteTest {

    @Test
    void showsAFavouriteOnTheWidget() throws Exception {
        Agent agent = Ged.registerAgent();
        Ged.openDocumentWindow();
        Ged.openSession();
        Ged.select("Contrats");
        Ged.clickTooltip("Ajouter le dossier sélectionné aux favoris");
        // Polled because the click returns before the favourite is stored; a failed read of the
        // list counts as "not yet".
        Ged.until("favourite stored", 10, () -> FavoritePeer.getInstance().getList(agent).stream().map(Favorite::getName).anyMatch("Contrats"::equals));
        int contrats = Ged.folder("Contrats").getId();

        click("viewClose");
        Ged.clickText("Retour");
        Node widget = waitFor("deposeWidget", 30);
        File file = new File(Files.createTempDirectory("bureau").toFile(), "avenant-2.txt");
        Files.writeString(file.toPath(), "Avenant n° 2");
        Node source = Ged.fileSource(file);
        // Hovering without dropping is enough: the favourites are shown around the widget while
        // files are dragged over it.
        AppHarness.robot.drag(source).moveTo(widget);
        waitForText("Contrats", 10);
        // Only one folder was switched to favourite, so the first favourite of the list must be
        // the tree's Contrats folder.
        assertEquals(contrats, ((Favorite) FavoritePeer.getInstance().getList(agent).iterator().next()).getId());
        // Ends the drag back on its own source window, so no file is dropped on the widget.
        AppHarness.robot.moveTo(source).drop();
    }
}
