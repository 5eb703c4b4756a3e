/*
 * Wraps a JavaFX FileChooser so that each constructor opens its dialog at once, with no owner
 * window, and stores the user's choice. The three save constructors fill targetFile, starting in a
 * given or default save directory and filtered to one extension. The no-argument constructor opens
 * a multi-selection dialog and fills targetFiles.
 */
package com.ralsabex.core;

import com.ralsabex.models.tree.common.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.stage.FileChooser;

import org.apache.commons.io.FilenameUtils;

public class FileSelector {

    private File targetFile;
    /**
     * The no-argument constructor replaces this empty list with the dialog result, which
     * FileChooser returns as null when the dialog is cancelled.
     */
    private List<File> targetFiles = new ArrayList<>();

    public FileSelector(final Document document) {

        final FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(I18n.getInstance().getString("Sélectionner"));
        final File parent = Util.getInstance().getSaveDirectory();

        fileChooser.setInitialFileName(document.getName());
        fileChooser.setInitialDirectory(parent);
        // Filter built from the document's extension, e.g. "pdf" gives *.pdf.
        final FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("fichier (*." + document.getExtension() + ")", new String[]{"*.".concat(document.getExtension())});

        fileChooser.getExtensionFilters().add(extFilter);

        targetFile = fileChooser.showSaveDialog(null);
    }

    public FileSelector(final File file) {
        this(Util.getInstance().getSaveDirectory(), file);
    }

    public FileSelector(final File parent, final File file) {
        final FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(I18n.getInstance().getString("Enregistrer"));
        fileChooser.setInitialFileName(file.getName());
        fileChooser.setInitialDirectory(parent);

        // Lower-cased, e.g. Report.PDF filters on *.pdf; a name without an extension gives the
        // filter "*.".
        final String extension = FilenameUtils.getExtension(file.getName()).toLowerCase();
        final FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("fichier (*." + extension + ")", new String[]{"*.".concat(extension)});

        fileChooser.getExtensionFilters().add(extFilter);

        targetFile = fileChooser.showSaveDialog(null);
    }

    public FileSelector() {
        final FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(I18n.getInstance().getString("Sélectionner"));
        final File parent = Util.getInstance().getSaveDirectory();

        fileChooser.setInitialDirectory(parent);

        targetFiles = fileChooser.showOpenMultipleDialog(null);
    }

    /**
     * Null when the save dialog was cancelled or when the no-argument constructor was used.
     */
    public File getFile() {
        return targetFile;
    }

    public List<File> getFiles() {
        return targetFiles;
    }

}
