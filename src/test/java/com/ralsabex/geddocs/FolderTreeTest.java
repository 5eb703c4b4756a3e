/*
 * Opens a session, expands one folder and selects its child, then checks the tree root's children
 * and the breadcrumb. Children whose names start with Courrier are left out, and the expected list
 * is compared in order.
 */
package com.ralsabex.geddocs;

import com.ralsabex.AppHarness;
import com.ralsabex.controllers.components.treeView.FolderTreeView;

import java.util.List;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.fx;
import static com.ralsabex.AppHarness.waitForText;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** The document window shows the GED root and its children; a folder expands on demand; selecting one moves the breadcrumb. */
class FolderTreeTest {

    @Test
    void browsesTheTree() throws Exception {
        Ged.registerAgent();
        Ged.openDocumentWindow();
        Ged.openSession();
        Ged.expand("Ressources humaines");
        Ged.select("Recrutement");
        FolderTreeView tree = Ged.tree();
        assertEquals(List.of("Contrats", "Factures", "Ressources humaines"), fx(() -> tree.getRoot().getChildren().stream()
                .map(i -> i.getValue().getName()).filter(n -> !n.startsWith("Courrier")).toList()));
        waitForText("Ressources humaines", 5);
        // Only the end of the path is compared, so the root's name does not matter.
        Ged.until("breadcrumb on Recrutement", 20, () -> crumbs().endsWith("Ressources humaines/Recrutement"));
    }

    private static String crumbs() {
        try {
            // Takes the first breadcrumb bar in any showing window and returns the selected
            // crumb's path. It returns an empty string when there is none or the lookup fails,
            // which keeps the polling going.
            return fx(() -> javafx.stage.Window.getWindows().stream().filter(javafx.stage.Window::isShowing)
                    .flatMap(w -> w.getScene().getRoot().lookupAll(".bread-crumb-bar").stream()).findFirst()
                    .map(b -> ((org.controlsfx.control.BreadCrumbBar<?>) b).getSelectedCrumb()).map(FolderTreeTest::path).orElse(""));
        } catch (Exception e) {
            return "";
        }
    }

    private static String path(javafx.scene.control.TreeItem<?> item) {
        // Recurses up through the parents, so a root R with a child A gives /R/A.
        return item == null ? "" : path(item.getParent()) + "/" + item.getValue();
    }
}
