package com.ralsabex.models.tree.common;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.TreeComparator;
import com.ralsabex.core.exception.ApplicationException;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.Agent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.control.TreeItem;

/**
 * Construit l'ensemble des dossiers y compris les documents étant dans les
 * dossier de type dossier
 *
 */
public class FolderFactoryLocale implements IGarbageAllowable {

    /**
     * agent
     */
    private final Agent agent;
    /**
     * gère la destruction de l'objet
     */
    private boolean isGarbaged;

    /**
     * annuaire des dossiers
     */
    private final ConcurrentHashMap<Integer, FolderLocale> folders;

    /**
     * annuaire des documents
     */
    private final DocumentFactoryLocale documentFactoryLocale;

    /**
     * dossier racine
     */
    private FolderLocale rootFolder;

    /**
     * Constructor
     *
     * @param agent
     * @param factorylocale
     */
    public FolderFactoryLocale(Agent agent, DocumentFactoryLocale factorylocale) {

        this.folders = new ConcurrentHashMap<>();
        this.agent = agent;
        this.rootFolder = null;
        this.isGarbaged = false;
        this.documentFactoryLocale = factorylocale;
    }

    /**
     * Only the id registry is emptied; rootFolder and the document factory are kept.
     */
    public void clear() {
        this.folders.clear();
    }

    @Override
    public void setGarbaged() {
        this.isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return this.isGarbaged;
    }

    /**
     * getter rootFolder
     *
     * @return
     */
    private FolderLocale getRootFolder() {
        return this.rootFolder;
    }

    /**
     * setter root folder
     *
     * @param dir
     */
    public void setRootFolder(String dir) {
        // The registry is cleared before the directory is checked, so an invalid path leaves it
        // empty while the previous rootFolder stays in place.
        this.folders.clear();
        File file = new File(dir);
        if (!file.isDirectory()) {
            AppLogger.getInstance().log(this, "ERREUR " + dir + " n'existe pas.");
            return;
        }
        this.rootFolder = new FolderLocale(this, Paths.get(dir), agent);
        this.buildChildren(rootFolder);
    }

    /**
     * getter dossier via chemin absolue
     *
     * @param path
     * @return
     */
    public FolderLocale getFromAbsolutePath(Path path) {
        // Removes the root's local path by plain text replacement and resolves the remainder from
        // the root. setRootFolder must have succeeded beforehand.
        return this.getFromPath(Paths.get(path.toString().replace(this.getRootFolder().getLocalPath(), "")), this.rootFolder);
    }

    /**
     * getter dossier via chemin relatif
     *
     * @param path
     * @return
     */
    public FolderLocale getFromPath(Path path) {
        return this.getFromPath(path, this.rootFolder);
    }

    /**
     * getter par chemin relatif d'un dossier
     *
     * @param path
     * @param locale
     * @return
     */
    private FolderLocale getFromPath(Path path, FolderLocale locale) {
        // An empty path, or one whose first element is empty, denotes the folder itself.
        if (path.getNameCount() == 0 || path.getName(0).toString().equals("")) {
            return locale;
        }
        // Children are matched by exact name, one segment per recursion level, and any missing
        // segment gives null.
        for (TreeItem<FolderLocale> temp : locale.getChildren()) {
            if (((FolderLocale) temp).getName().equals(path.getName(0).toString())) {
                if (path.getNameCount() > 1) {
                    return getFromPath(path.subpath(1, path.getNameCount()), (FolderLocale) temp);
                }
                return (FolderLocale) temp;
            }
        }
        return null;
    }

    /**
     * indique si tous les sous-dossiers ont été trouvés
     *
     * @return
     */
    public boolean getAllFolderFound() {
        return this.rootFolder.getAllSubFolderChildsFound();
    }

    /**
     * getter par un identifiant du dossier'
     *
     * @param id
     * @return
     */
    public FolderLocale getFolderById(int id) {
        return this.folders.get(id);
    }

    /**
     * setter les identifiant des dossier
     *
     * @param folder
     * @param id
     */
    public void setId(FolderLocale folder, int id) {
        // The first folder registered under an id is kept, and later ones with the same id are
        // ignored.
        if (!this.folders.containsKey(id)) {
            this.folders.put(id, folder);
        }
    }

    /**
     * construit les sous-dossiers et documents d'un dossier
     *
     * @param folder
     */
    private synchronized void buildChildren(FolderLocale folder) {
        // i counts subdirectories, and a folder with none, including an unreadable one, is marked
        // as a leaf.
        int i = 0;

        File file = new File(folder.getLocalPath());
        String[] names = file.list();
        // File.list returns null when the path cannot be read as a directory, so it is handled as
        // empty.
        if (names == null) {
            // dossier illisible
            names = new String[0];
        }

        for (String name : names) {

            String path = file.getAbsolutePath() + File.separator + name;

            if (new File(path).isDirectory()) {
                i++;

                FolderLocale newFolder = new FolderLocale(this, Paths.get(path), agent);

                folder.getChildren().add(newFolder);
                newFolder.setParent(folder);

                // The recursion depth follows the directory depth. The synchronized lock is
                // reentrant, so recursive calls do not block.
                buildChildren(newFolder);
            } else {
                try {
                    // Refused file types are logged and skipped. Empty files are not attached,
                    // because newDoc returns null for them.
                    this.documentFactoryLocale.newDoc(Paths.get(path), folder);
                } catch (ApplicationException e) {
                    AppLogger.getInstance().logException(this, e);
                }
            }
        }
        if (i == 0) {
            folder.setLeaf(true);
        }
    }
    
    /**
     * renvoie le chemin local du document
     *
     * @param doc
     * @param parent
     * @return
     */
    public String getPathDocument(Document doc, Folder parent) {
        String chemin;
        chemin = TreeComparator.relativisePath(parent.getVirtualPath(), (com.ralsabex.models.tree.synchro.FolderFactory) parent.getFolderFactory());
        // Removes only leading backslashes, e.g. "\\A\\B" becomes "A\\B". An empty result puts the
        // document directly under the root.
        chemin = chemin.replaceAll("^\\\\+", "");
        if (!chemin.equals("")) {
            chemin = File.separator + chemin;
        }
        String path = this.rootFolder.getLocalPath() + chemin + File.separator + doc.getName();
        // The comparison is made on normalized absolute paths, element by element. With root /r,
        // "/r/../x" is rejected, and "/r2" does not count as inside "/r".
        if (!this.isInsideRoot(Paths.get(path))) {
            throw new IllegalArgumentException(path + " est hors du dossier racine.");
        }
        return path;
    }

    /**
     * indique si le chemin reste dans le dossier racine
     *
     * @param path
     * @return
     */
    private boolean isInsideRoot(Path path) {
        Path root = Paths.get(this.rootFolder.getLocalPath()).toAbsolutePath().normalize();
        return path.toAbsolutePath().normalize().startsWith(root);
    }

    /**
     * crée le dossier si manquant
     *
     * @param folder
     */
    public void create(Folder folder) {
        String chemin = TreeComparator.relativisePath(folder.getVirtualPath(), (com.ralsabex.models.tree.synchro.FolderFactory) folder.getFolderFactory());
        chemin = chemin.replaceAll("^\\\\+", "");
        String path = this.rootFolder.getLocalPath() + File.separator + chemin;

        // Unlike getPathDocument, a path outside the root is logged and skipped rather than
        // thrown.
        if (!this.isInsideRoot(Paths.get(path))) {
            AppLogger.getInstance().log(this, "ERREUR " + path + " est hors du dossier racine.");
            return;
        }

        try {
            // Missing parent directories are created, and an existing directory is not treated as
            // an error.
            Files.createDirectories(Paths.get(path));
            FolderLocale newFolder = new FolderLocale(this, Paths.get(path), agent);
            // The new local folder is only registered under the remote folder's id. It is not
            // added to any parent's children, so getFromPath cannot reach it.
            this.setId(newFolder, folder.getId());
        } catch (IOException e) {
            AppLogger.getInstance().logException(this, e);
        }

    }
}
