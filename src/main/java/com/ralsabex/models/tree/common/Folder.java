package com.ralsabex.models.tree.common;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Util;
import com.ralsabex.interfaces.IDataSerializer;
import com.ralsabex.interfaces.IDraggable;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.Agent;
import com.ralsabex.models.EukConf;
import com.ralsabex.models.Favorite;
import com.ralsabex.peer.DataPeer;
import com.ralsabex.peer.FavoritePeer;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TreeItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Folder est un élément de l'arbre générique Représente un dossier Implement
 * IDraggable : capacité de glisser - déplacer un dossier Implement
 * IDataSerializer : capacité de cacher les données d'un dossier Implement
 * IGarbageAllowable : capacité de libérer la mémoire d'un objet Implement
 * IFilterable : capacité de filter les dossier
 */
public class Folder extends TreeItem<Folder> implements IDraggable, IDataSerializer, IGarbageAllowable, IFilterable {

    private final Integer id;
    private final Path path;
    private final Agent agent;
    private final FolderFactory folderFactory;

    protected String name;
    private String usualName;

    private boolean enhanced;  // permet de mettre en évidence le dossier sélectionné dans la synchro

    private Folder folderParent;
    private boolean animated;
    private boolean leaf;
    private boolean isFolderRetreived;  // indique si les dossier on été récupéré 
    private boolean isDocumentsRetreived; // indique si les documents on été récupéré
    private boolean selected; // drag & drop

    private String firstParentWithNonNumeric;

    private boolean isGarbaged;

    //pour filter
    private boolean excluded;
    private String virtualPath;
    private int nbDocs;
    private boolean isAMonth;

    /**
     *
     * @param folderFactory
     * @param path
     * @param pathAsString
     * @param name
     * @param agent
     */
    public Folder(FolderFactory folderFactory, Path path, String pathAsString, String name, Agent agent) {

        this.enhanced = false; // permet de mettre en évidence le dossier sélectionné dans la synchro
        this.folderParent = null;
        this.animated = false;
        this.leaf = false;
        this.isFolderRetreived = false;
        this.isDocumentsRetreived = false;
        this.selected = false;
        this.isGarbaged = false;
        this.excluded = false;
        this.nbDocs= 0;
        this.isAMonth = false;
        
        this.folderFactory = folderFactory;
        this.id = Integer.parseInt(path.getFileName().toString());
        this.name = name;
        this.path = path;
        this.agent = agent;
        
        this.setVirtualPath(pathAsString);
        
        this.setValue(this);
    }

    @Override
    public void setGarbaged() {
        this.isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return this.isGarbaged;
    }

    public boolean isFakeFolder() {
        return this.id < 0;
    }
    
    public boolean isAMonth(){
        return this.isAMonth;
    }
    
    private boolean firstsFolderIsAnUsersDirectory(){
        
        if (this.folderFactory == null || this.folderFactory.getRootFolder() == null) {
            return false;
        }
        
        // La racine de l'arbre est le dossier d'envoi de l'agent
        if(this.folderFactory.getRootFolder().getId().equals(this.agent.getRootToSend())) {
            return true;
        }
        
        // La racine de l'arbre et le parent direct sont le dossier partagé de l'agent
        if (this.getFolderParent() != null && this.getFolderParent().getId().equals(this.agent.getRootShared()) && 
                this.folderFactory.getRootFolder().getId().equals(this.agent.getRootShared())) {
           return true;  
        }
        
        return false;
    }    
    
    public boolean isAnUsersDirectory() {
        return this.firstsFolderIsAnUsersDirectory() || this.getFolderParent() != null && this.getFolderParent().getFolderParent() != null && this.getFolderParent().getFolderParent().isAMonth();
    }

    public boolean isACieDirectory() {
        return this.getFolderParent()!= null && this.getFolderParent().isAMonth();
    }
    
    public boolean isAYearDirectory() {
        return this.getName() != null && this.getName().matches("\\d{4}");
    }
    
    public int getNbDocs(){
        return this.nbDocs;
    }
    
    public void setNbDocs(int value){
        this.nbDocs = value;
    }
    
    @Override
    public boolean isExclude() {
        return this.excluded;
    }

    @Override
    public void setExclude(boolean _excluded) {
        if(this.excluded != _excluded) {
            this.excluded = _excluded;
            this.setChangedProperty();
        }
    }

    
    @Override
    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String getFullText(boolean depth) {
        return null;
    }
    
    @Override
    public void setChangedProperty(){
        
    }
    
    @Override
    public ObservableValue<Integer> getChangedProperty(){
        return null;
    }
  
        
    /**
     * delete Config du dossier
     */
    public void delete() {
        EukConf eukConf = EukConf.get(this.agent, this.path, "TYPE_FOLDER");
        eukConf.delete();
        
        if (this.isFavorite()) {
            new Favorite(this.agent, this.path).delete();
        }

    }

    /**
     * comparer un dossier avec l'objet courant
     *
     * @param folder
     * @return
     */
    public boolean equals(Folder folder) {
        return this.id.equals(folder.getId());
    }

    /**
     * getter Agent
     *
     * @return
     */
    public Agent getAgent() {
        return this.agent;
    }

    /**
     * json
     *
     * @return
     * @throws JSONException
     */
    public JSONArray getData() throws JSONException {
        
        AppLogger.getInstance().log(this, "GET DATA FOR " + this.getName());
        JSONObject jsonObject = DataPeer.getInstance().get(this);

        if (jsonObject != null){
            return jsonObject.getJSONArray("data");
        }

        throw new JSONException("no data for " + this.getDataUID());
    }

    /**
     *
     * @param childs
     */
    public void setData(JSONArray childs) {
        
        AppLogger.getInstance().log(this, "SET DATA FOR " + this.getName());
        final String data = "{\"data\":".concat(childs.toString()).concat("}");
        
        DataPeer.getInstance().save(this, data);
    }

    /**
     * getter FolderFactory
     *
     * @return
     */
    public FolderFactory getFolderFactory() {
        return this.folderFactory;
    }

    /**
     * getter folderParent
     *
     * @return
     */
    public Folder getFolderParent() {
        
        if (this.folderParent == null) {
            
            Folder parent = null;
            Path parentPath = this.getPath().getParent();
            int loop = 0;
                    
            while (parentPath != null) {
                loop++;
                parent = this.folderFactory.getFolderByPath(parentPath);
                if (parent != null){
                    break;
                }

                if (parentPath.getParent()== null || parentPath.getParent().getParent()== null) {
                    parentPath = parentPath.getParent();
                    continue;
                }
                
                // Création d'un dossier virtuel
                String[] dir = this.virtualPath.split(Pattern.quote(File.separator));
                ArrayList<String> _virtualPath = new ArrayList<>();
                 _virtualPath.addAll(Arrays.asList(dir).subList(0, dir.length - loop));

                final String pathParent = String.join("/", _virtualPath);

                parent = this.getFolderFactory().getFolder(parentPath, 
                                pathParent,
                                dir[dir.length - 1 - loop]);
                
                FolderFactory folderFactory  = this.getFolderFactory();
                
                folderFactory.buildByFolderId(parent.getId()); // On génére les dossiers virtuels pour ce dossier
                
                folderFactory.doUpdate(parent.getFolderParent(), "SYNC");         
                this.setFolderParent(parent);          
                return parent;
            }
            
            this.setFolderParent(parent);
        }
        return this.folderParent;
    }

    /**
     * setter folderParent
     *
     * @param parent
     */
    void setFolderParent(Folder parent) {
        this.folderParent = parent;
    }

    /**
     * getter id
     *
     * @return
     */
    public Integer getId() {
        return this.id;
    }

    /**
     * getter nom
     *
     * @return
     */
    public String getName() {
        return this.name;
    }

    /**
     * getter usualName
     *
     * @return
     */
    public String getUsualName() {

        if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            if (this.usualName == null) {
                this.usualName = Util.getInstance().intToMonth(this.name);
                if (!this.usualName.equals(this.name)){
                    this.isAMonth = true;
                }
            }
            return this.usualName;
        }
        return this.name;
    }

    /**
     * getter chemin
     *
     * @return
     */
    public Path getPath() {
        return this.path;
    }

    /**
     * getter chemin virtuel
     *
     * @return
     */
    public String getVirtualPath() {
        return this.virtualPath;
    }

    /**
     * setter chemin virtuel
     *
     * @param virtualPath
     */
    private void setVirtualPath(String virtualPath) {
        if(virtualPath.isEmpty()){
            this.virtualPath = name;
        } else {
            if (Util.getInstance().getOs().isWindows()){
                this.virtualPath = virtualPath.replaceAll(",", Matcher.quoteReplacement(File.separator)).concat(File.separator).concat(name);
                this.virtualPath = this.virtualPath.replaceAll("/", Matcher.quoteReplacement(File.separator));
                
            } else {
                this.virtualPath = virtualPath.replaceAll(",", File.separator).concat(File.separator).concat(name);
            }
        }
    }

    /**
     * getter du dernier dossier du chemin virtuel dont le nom contient au
     * moins un caractère non numérique, chaîne vide si aucun
     *
     * @return
     */
    public String getFirstParentWithNameNotNumeric() {

        if (this.firstParentWithNonNumeric == null) {
            this.firstParentWithNonNumeric = "";
            String[] virtualPath = this.getVirtualPath().split(Pattern.quote(File.separator));
            Pattern pattern = Pattern.compile("\\D");

            for (String folderName : virtualPath) {
                Matcher matcher = pattern.matcher(folderName);

                if (matcher.find()) {
                    this.firstParentWithNonNumeric = folderName;
                }
            }
        }
        return this.firstParentWithNonNumeric;
    }

    /**
     * invalide cache of folder using identifier Folder
     */
    void invalideCache() {
        AppLogger.getInstance().log(this, "invalide cache " + this.getName());
        DataPeer.getInstance().delete(this);      
    }

    public boolean isAnimated() {

        return this.animated;
    }

    /**
     * setter animated Graphics effects
     *
     * @param animated
     */
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /**
     * getter enhanced
     *
     * @return
     */
    public boolean isEnhanced() {

        return this.enhanced;
    }

    /**
     * setter enhanced Graphics effects
     *
     * @param status
     */
    void setEnhanced(boolean status) {
        this.enhanced = status;
    }

    /**
     * getter isFavorite
     *
     * @return
     */
    public boolean isFavorite() {
        return FavoritePeer.getInstance().isFavorite(this);
    }

    /**
     * getter leaf
     *
     * @return
     */
    @Override
    public boolean isLeaf() {
        return this.leaf;
    }

    /**
     * Le rôle de leaf est de masquer où d'afficher une petit triangle dans
     * treeview
     *
     * @param value
     */
    public void setLeaf(boolean value) {
        if (value != this.leaf) {
            this.leaf = value;
            if (this.folderFactory != null && this.folderFactory.getIFoldersManager() != null) {
                Facade.getInstance().sendNotification(new Notification(Notify.FOLDER_TREEVIEW_MUST_BE_REFRESHED), this.folderFactory.getIFoldersManager());
            }
        }
    }

    /**
     * getter Folders sont traités
     *
     * @return
     */
    boolean getIsTreated() {
        return this.isFolderRetreived && this.isDocumentsRetreived;
    }

    /**
     *
     * setter Folders
     *
     */
    public void setIsFolderRetreived() {
        this.isFolderRetreived = true;
    }

    /**
     *
     * setter Documents
     *
     */
    public void setIsDocumentsRetreived() {
        this.isDocumentsRetreived = true;
    }
    /**
     * getter Folders
     *
     * @return
     */
    public boolean getIsFolderRetreived() {
        return this.isFolderRetreived;
    }

    /**
     * getter Documents
     *
     * @return
     */
    public boolean getIsDocumentsRetreived() {
        return this.isDocumentsRetreived;
    }

    /**
     * Indique si est un lien d'importation Linkage : Interconnection de deux
     * SIs
     *
     * @return
     */
    public boolean isLinkage() {
        return this.folderFactory.isLinkage();
    }

    /**
     * getter MustBeUpdated
     * @return
     */
    boolean mustBeUpdated() {
        return !DataPeer.getInstance().exist(this);
    }
    
    /**
     * switch favorites
     */
    public void switchFavorite() {
        Favorite favorite = new Favorite(this.agent, this.path);
        if (!this.isFavorite()) {
            favorite.save(this.name);
        } else {
            favorite.delete();

        }
    }

    /**
     * affiche Nom dossier
     *
     * @return
     */
    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Modifie le nom du dossier
     *
     * @param name
     */
    public synchronized void updateName(String name) {
        this.usualName = null;
        this.name = name;
        if (isFavorite()) {
            Favorite favorite = new Favorite(this.agent, this.path);
            favorite.refreshName();
        }
    }

    /**
     * getter libellé préfixe pour les données
     *
     * @return
     */
    @Override
    public String getDataUID() {
        return Folder.class.getSimpleName().concat(this.agent.serialize()).concat(String.valueOf(this.getId()));
    }

    /**
     * getter type de données
     *
     * @return
     */
    @Override
    public String getDataType() {
        return Folder.class.getSimpleName();
    }

    /**
     * getter durée expiration
     *
     * @return
     */
    @Override
    public long expiredTime() {
        return 120 * 1000L;
    }
}
