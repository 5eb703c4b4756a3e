/*
 * Models one server-side document in the desktop client's tree. The constructor and update fill it
 * from a JSON payload, it keeps local cache files and thumbnails under per-type temp directories,
 * and it hands network work (downloads, thumbnails, move, delete, associated documents) to its
 * DocumentFactory. Almost every setter compares before assigning and then bumps changedProperty,
 * an integer counter that observers watch and that also invalidates the cached full-text search
 * string; update suppresses these bumps until it finishes. Cache file names derive from id and
 * MD5, so an MD5 change purges the old files before the new hash is stored. Download calls record
 * a target file, and onDownloadSuccess copies the fetched cache file there.
 */
package com.ralsabex.models.tree.common;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Behavior;
import com.ralsabex.core.Facade;
import com.ralsabex.core.FileSelector;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.TreeComparator;
import com.ralsabex.core.Util;
import com.ralsabex.core.WorkFlowPostSignStatus;
import com.ralsabex.core.exception.ApiJsonException;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.interfaces.IDraggable;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.models.Agent;
import com.ralsabex.models.FileUploadBundle;
import com.ralsabex.models.UserCybble;
import com.ralsabex.models.UserCybbleSharedOut;
import com.ralsabex.models.UserCybbleSignatory;
import com.ralsabex.models.tree.abstracts.DocumentFactory;
import com.ralsabex.models.tree.cybble.CutPdf;
import com.ralsabex.peer.MappingFileLocalToServerPeer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ObservableValue;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Document implements IFilterable, IDraggable, IGarbageAllowable {
    /**
     * File-variant codes passed to downloadFile, hasCacheFile, getCacheFile, open and print: the
     * plain document, its signed copy and the copy signed by the current user, each cached under a
     * different file name.
     */
    public static final int REGULAR_FILE = 1;
    public static final int SIGNED_FILE = 2;
    public static final int SIGNED_BY_ME = 3;
    /**
     * Document kinds; update switches between the first three from the payload, and getType
     * selects the temp directories used for cache and thumbnail files.
     */
    public static final int TYPE_DOCUMENT = 10;
    public static final int TYPE_RECEIVED_DOCUMENT = 11;
    public static final int TYPE_SEND_DOCUMENT = 12;
    public static final int TYPE_POSTSIGN = 20;
    /**
     * Current session's account; queried for module flags (versioning, auto-update, file
     * association) and for the user id and profile name when shared-out entries are rebuilt.
     */
    final Agent agent;
    private final DocumentFactory documentFactory;
    LinkedHashSet<UserCybbleSignatory> signatoriesList = new LinkedHashSet<>();
    /**
     * Server-side content hash, empty until the first update; part of every cache file name and,
     * when not empty, of the thumbnail cache name.
     */
    private String md5 = "";
    private String name = "";
    private String extension = "";
    private int folderId;
    private int page;
    private int id;
    private int workflowId;
    private WorkFlowPostSignStatus workFlowPostSignStatus;
    private boolean signedByMe = false;
    /**
     * Hash of the content last synchronized with the server; isLastVersion compares the local file
     * against it to detect local edits. It is reset to md5 on every update and to the local hash
     * after a replacement upload.
     */
    private String fickleFileMd5 = "";
    private String folderName = "";
    private String thumbSmallResource = "";
    private String thumbLargeResource = "";
    private LinkedHashSet<UserCybbleSharedOut> sharedOutsList = new LinkedHashSet<>();
    private int size;
    private int pagesCount = 0;
    /**
     * Null means not loaded yet: getAssociatedDocumentList then asks the factory and falls back to
     * an empty list, and update resets it to null. Entries are weak references, so the associated
     * documents can be reclaimed once nothing else holds them.
     */
    private List<WeakReference<Document>> associatedDocumentList = null;
    /**
     * Lazily built cache paths for the three file variants; they are set back to null whenever
     * their name parts (id, md5, extension) may have changed, so the next getter rebuilds them.
     */
    private File regularFile;
    private File signedFile;
    private File signedByMeFile;
    private String sendDate = "";
    private String readDate = "";
    private String processedDateMaileva = "";
    private String readDateEmail = "";
    private String processedDatePrint = "";
    private String readDateCybble = "";
    private CutPdf cutPdf;
    private Behavior behavior;
    private boolean excluded = false;
    /**
     * Guards that stop a second thumbnail or file request while one is running; the factory
     * toggles them through the public setters.
     */
    private boolean downloadThumbSmallInProgress = false;
    private boolean downloadThumbLargeInProgress = false;
    private boolean downloadInProgress = false;
    private boolean moveInProgress = false;
    private boolean renameInProgress = false;
    private boolean deleteInProgress = false;
    private boolean unDeleteInProgress = false;
    private boolean selected = false;
// Send
    private boolean sendByEmail = false;
    private boolean sendByPrint = false;
    private boolean sendByCybble = false;
    private boolean sendByPostal = false;
    private boolean lre = false;

    /**
     * Destination that onDownloadSuccess copies the fetched file to; executeDownload sets it
     * before every download.
     */
    private File onDesktopFileTarget = null;
    private String partnerRecipient = "";

    private UserCybble owner = null;
    private boolean trashed = false;
    private boolean restorable = false;
    private String virtualPath = "";

    private boolean isGarbaged = false;
    /**
     * Change counter observed by the UI; its value means nothing beyond rising by one on each
     * notified change.
     */
    private ObjectProperty<Integer> changedProperty = new SimpleIntegerProperty(0).asObject();

    /**
     * Cached search text built by getFullText; setChangedProperty empties it so the next call
     * rebuilds it.
     */
    private String fullText = "";
    private boolean justReaded = false;
    private int type = TYPE_DOCUMENT;

    /**
     * Builds a document from a server payload: the id and the name (base name, a dot, then the
     * extension) are set here, then update fills the rest for the given page. With no file
     * extension in the payload the extension stays empty and the name ends with a bare dot, e.g.
     * 'report.'.
     */
    public Document(DocumentFactory documentFactory, Agent agent, JsonParser jsonParser, int page) throws ApiJsonException {
        this.documentFactory = documentFactory;
        this.agent = agent;
        setId(jsonParser.getInt("id"));
        if (jsonParser.getString("file", "extension") != null) {
            this.setExtension(jsonParser.getString("file", "extension"));
        }
        this.setName(jsonParser.getString("name").concat(".").concat(this.getExtension()));
        this.update(jsonParser, page);
    }

    /**
     * Bare constructor for subclasses that fill their own fields instead of parsing a payload.
     */
    protected Document(DocumentFactory documentFactory, Agent agent) {
        this.documentFactory = documentFactory;
        this.agent = agent;
    }

    public boolean isJustReaded() {
        return this.justReaded;
    }

    public void setJustReaded(boolean justReaded) {
        this.justReaded = justReaded;
    }

    private String getFickleFileMd5() {
        return this.fickleFileMd5;
    }

    /**
     * Package-private; only a real change fires a notification.
     */
    void setFickleFileMd5(String _fickleFileMd5) {
        if (!this.fickleFileMd5.equals(_fickleFileMd5)) {
            this.fickleFileMd5 = _fickleFileMd5;
            this.setChangedProperty();
        }
    }

    /**
     * Every call notifies, even when the target is unchanged.
     */
    private void setOnDesktopFileTarget(File _onDesktopFileTarget) {
        this.onDesktopFileTarget = _onDesktopFileTarget;
        this.setChangedProperty();
    }

    @Override
    public void setGarbaged() {
        this.isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return this.isGarbaged || (documentFactory != null && documentFactory.isGarbaged()); // a purged factory's document is not reused
    }

    public void setGarbaged(boolean garbaged) {
        this.isGarbaged = garbaged;
    }

    public String getVirtualPath() {
        return this.virtualPath;
    }

    /**
     * Converts the server's comma-separated path to a local one, e.g. 'A,B,C' becomes 'A\B\C' on
     * Windows and 'A/B/C' elsewhere. Windows needs Matcher.quoteReplacement because a lone
     * backslash is an escape character in a replaceAll replacement string. The conversion runs
     * before the equality check, so a path that converts to the current value fires no
     * notification.
     */
    public void setVirtualPath(String _virtualPath) {

        if (Util.getInstance().getOs().isWindows()) {
            _virtualPath = _virtualPath.replaceAll(",", Matcher.quoteReplacement(File.separator));
        } else {
            _virtualPath = _virtualPath.replaceAll(",", File.separator);
        }

        if (!this.virtualPath.equals(_virtualPath)) {
            this.virtualPath = _virtualPath;
            this.setChangedProperty();
        }
    }

    public boolean isTrashed() {
        return this.trashed;
    }

    private void setTrashed(boolean _trashed) {
        if (trashed != _trashed) {
            trashed = _trashed;
            this.setChangedProperty();
        }
    }

    public boolean isRestorable() {
        return this.restorable;
    }

    /**
     * Only reached from update, which already forces restorable to false when the document is not
     * trashed.
     */
    private void setRestorable(boolean _restorable) {
        if (this.restorable != _restorable) {
            this.restorable = _restorable;
            this.setChangedProperty();
        }
    }

    /**
     * Returns the live set, not a copy; callers that modify it change this document without any
     * notification.
     */
    public LinkedHashSet<UserCybbleSignatory> getSignatoriesList() {
        return this.signatoriesList;
    }

    public LinkedHashSet<UserCybbleSharedOut> getSharedOutsList() {
        return this.sharedOutsList;
    }

    public int getPage() {
        return page;
    }

    void setPage(int _page) {
        if (this.page != _page) {
            page = _page;
            this.setChangedProperty();
        }
    }

    public String getFolderName() {
        return folderName;
    }

    void setFolderName(String _folderName) {
        if (!this.folderName.equals(_folderName)) {
            folderName = _folderName;
            this.setChangedProperty();
        }
    }

    public String getMd5() {
        return md5;
    }

    /**
     * Updates the server hash. A change away from a non-empty value first purges every cached file
     * and thumbnail. This must run before md5 is reassigned, because the cache names are computed
     * from the current md5, so the old hash is what locates the stale files. The first assignment,
     * from the empty initial value, purges nothing. Example: md5 'a1' changing to 'b2' for id 7
     * deletes '7_a1.pdf' and the 'a1' thumbnails, then stores 'b2'.
     */
    void setMd5(String _md5) {
        if (md5 != null) {
            if (!md5.equals(_md5)) {
                boolean md5Changed = (md5.length() > 0);
                if (md5Changed) {
                    this.onMd5Changed();
                }
                md5 = _md5;
                this.setChangedProperty();
            }
        }
    }

    /**
     * Clears every cache of this document: both thumbnails and all three file variants, each
     * through its own remove method.
     */
    private void onMd5Changed() {

        this.removeCacheLargeThumb();
        this.removeCacheSmallThumb();
        this.removeCacheRegularFile();
        this.removeCacheSignedFile();
        this.removeCacheSignedByMeFile();
    }

    /**
     * Cache name prefix for the file variants: id, underscore, md5. For example, id 42 with md5
     * 'abc' gives '42_abc', and with an empty md5 it is '42_'.
     */
    private String getFileCacheUID() {
        return String.valueOf(this.getId()).concat("_").concat(this.getMd5());
    }

    /**
     * Thumbnail name prefix: the md5 when known, otherwise the id, passed through
     * sanitizeFilename. Documents with equal content therefore share one thumbnail file.
     */
    private String getThumbCacheUID() {
        return Util.getInstance().sanitizeFilename((this.getMd5().length() > 0) ? this.getMd5() : String.valueOf(this.getId()));
    }

    /**
     * Clears the stored large thumbnail URI so getThumbLargeResource checks the disk again, and
     * deletes '<uid>large.jpg' from the thumbnail directory of this document's type.
     */
    void removeCacheLargeThumb() {
        String name = this.getThumbCacheUID();
        this.thumbLargeResource = "";
        File largeThumb = new File(DocumentFactory.getTempDirThumbs(getType()), name.concat("large.jpg"));
        if (largeThumb.exists()) {
            FileUtils.deleteQuietly(largeThumb);
        }
    }

    void removeCacheSmallThumb() {
        String name = this.getThumbCacheUID();
        this.thumbSmallResource = "";
        File smallThumb = new File(DocumentFactory.getTempDirThumbs(getType()), name.concat("small.jpg"));
        if (smallThumb.exists()) {
            FileUtils.deleteQuietly(smallThumb);
        }
    }

    /**
     * Resets the path first so getRegularFile rebuilds it from the current id, md5 and extension.
     * The file is deleted only when hasCacheFile accepts it, so without the auto-update module and
     * outside the trash, a regular copy whose content hash differs from md5 stays on disk.
     */
    void removeCacheRegularFile() {
        this.regularFile = null;
        if (this.hasCacheFile(REGULAR_FILE)) {
            FileUtils.deleteQuietly(this.getRegularFile());
        }
    }

    /**
     * Same as removeCacheRegularFile for the signed copy, which is deleted whenever it exists.
     */
    void removeCacheSignedFile() {
        this.signedFile = null;
        if (this.hasCacheFile(SIGNED_FILE)) {
            FileUtils.deleteQuietly(this.getSignedFile());
        }
    }

    void removeCacheSignedByMeFile() {
        this.signedByMeFile = null;
        if (this.hasCacheFile(SIGNED_BY_ME)) {
            FileUtils.deleteQuietly(this.getSignedByMeFile());
        }
    }

    /**
     * Lazily builds the cache path '<id>_<md5>.<extension>' in the files directory of this
     * document's type, e.g. '42_abc.pdf'. The path may point at a file that does not exist yet,
     * and building it fires a change notification.
     */
    public File getRegularFile() {
        if (this.regularFile == null) {
            String name = this.getFileCacheUID();
            this.setRegularFile(new File(DocumentFactory.getTempDirFiles(getType()), Util.getInstance().sanitizeFilename(name.concat(".").concat(this.getExtension()))));
        }
        return this.regularFile;
    }

    private void setRegularFile(File _regularFile) {
        this.regularFile = _regularFile;
        this.setChangedProperty();
    }

    /**
     * Adopts a local file as this document's content. The lowercased extension and the name are
     * taken from the file, e.g. 'Report.PDF' gives extension 'pdf' and name 'Report.pdf'. An
     * IOException is only printed; the name and extension stay updated even when the copy fails.
     */
    public void replaceRegularFile(File file) {
        try {
            this.setExtension(FilenameUtils.getExtension(file.getName()).toLowerCase());
            this.setName(FilenameUtils.getBaseName(file.getName()).concat(".").concat(this.getExtension()));
            // Forces getRegularFile to rebuild the path with the new extension, so the copy lands
            // under it.
            this.regularFile = null;

            Files.copy(file.toPath(), this.getRegularFile().toPath(), StandardCopyOption.REPLACE_EXISTING);

        } catch (IOException e) {
            e.printStackTrace();

        }

    }

    /**
     * Signed variant cache path: '<id>_<md5>_signed.<extension>'.
     */
    private File getSignedFile() {
        if (this.signedFile == null) {
            String name = this.getFileCacheUID();
            this.setSignedFile(new File(DocumentFactory.getTempDirFiles(getType()), Util.getInstance().sanitizeFilename(name.concat("_signed").concat(".").concat(this.getExtension()))));
        }
        return this.signedFile;
    }

    private void setSignedFile(File _signedFile) {
        this.signedFile = _signedFile;
        this.setChangedProperty();
    }

    /**
     * Signed-by-me variant cache path: '<id>_<md5>_signedByMe.<extension>'.
     */
    private File getSignedByMeFile() {
        if (this.signedByMeFile == null) {
            String name = this.getFileCacheUID();
            this.setSignedByMeFile(new File(DocumentFactory.getTempDirFiles(getType()), Util.getInstance().sanitizeFilename(name.concat("_signedByMe").concat(".").concat(this.getExtension()))));
        }
        return this.signedByMeFile;
    }

    private void setSignedByMeFile(File _signedByMeFile) {
        this.signedByMeFile = _signedByMeFile;
        this.setChangedProperty();
    }

    public String getPartnerRecipient() {
        return this.partnerRecipient;
    }

    private void setPartnerRecipient(String _partnerRecipient) {
        if (!this.partnerRecipient.equals(_partnerRecipient)) {
            this.partnerRecipient = _partnerRecipient;
            this.setChangedProperty();
        }
    }

    public UserCybble getOwner() {
        return this.owner;
    }

    /**
     * Replaces the owner when none is set or when the new one differs by equals; while the current
     * owner is null, every call notifies, even one that passes null.
     */
    private void setOwner(UserCybble owner) {
        if ((this.owner == null) || (!this.owner.equals(owner))) {
            this.owner = owner;
            this.setChangedProperty();
        }
    }

    public boolean isSendByEmail() {
        return this.sendByEmail;
    }

    /**
     * The channel setters are called only from setDatesAndTypes and only with true, so once turned
     * on, a channel flag stays on.
     */
    private void setSendByEmail(Boolean _sendByEmail) {
        if (this.sendByEmail != _sendByEmail) {
            this.sendByEmail = _sendByEmail;
            this.setChangedProperty();
        }
    }

    public boolean isSendByPrint() {
        return this.sendByPrint;
    }

    private void setSendByPrint(boolean _sendByPrint) {
        if (this.sendByPrint != _sendByPrint) {
            this.sendByPrint = _sendByPrint;
            this.setChangedProperty();
        }
    }

    public boolean isSendByCybble() {
        return this.sendByCybble;
    }

    private void setSendByCybble(boolean _sendByCybble) {
        if (this.sendByCybble != _sendByCybble) {
            this.sendByCybble = _sendByCybble;
            this.setChangedProperty();
        }
    }

    public boolean isSendByPostal() {
        return this.sendByPostal;
    }

    private void setSendByPostal(boolean _sendByPostal) {
        if (this.sendByPostal != _sendByPostal) {
            this.sendByPostal = _sendByPostal;
            this.setChangedProperty();
        }
    }

    public boolean isLRE() {
        return this.lre;
    }

    private void setLRE(boolean _lre) {
        if (this.lre != _lre) {
            this.lre = _lre;
            this.setChangedProperty();
        }
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    /**
     * A real change notifies this document's observers and schedules a document-selected
     * notification on the JavaFX thread with no delay, under the fixed key
     * 'DOCUMENT_SELECTED_PROPERTY_CHANGE', which is the same for every document.
     */
    @Override
    public void setSelected(boolean _selected) {
        if (this.selected != _selected) {
            this.selected = _selected;
            this.setChangedProperty();
            Facade.getInstance().scheduleDelayableOnFXThread(1, "DOCUMENT_SELECTED_PROPERTY_CHANGE", () -> {
                Facade.getInstance().sendNotification(new Notification(Notify.DOCUMENT_SELECTED_PROPERTY_CHANGE));
            }, 0L);
        }
    }

    /**
     * Builds and caches the text used for filtering. It joins name, dates, partner, folder, path,
     * owner, read state, send channels and a page-count phrase, with no separators. With depth
     * true and the file-association module, each associated document's shallow text (depth false)
     * is appended, so the recursion stops after one level. The cache lasts until the next
     * setChangedProperty; an associated document added later through addAssociatedDocument
     * triggers one, so the text is rebuilt.
     */
    @Override
    public String getFullText(boolean depth) {
        if (this.fullText.length() == 0) {

            String _fullText = this.getName()
                    .concat(this.getSendDate())
                    .concat(this.getReadDate())
                    .concat(this.getPartnerRecipient())
                    .concat(this.getFolderName())
                    .concat(this.getVirtualPath())
                    .concat((this.getOwner() != null) ? this.getOwner().toString() : "")
                    .concat(this.isRead() ? I18n.getInstance().getString("Lu le") : I18n.getInstance().getString("Non lu"))
                    .concat(this.isSendByPrint() ? I18n.getInstance().getString("Imprimé") : "")
                    .concat(this.isSendByEmail() ? "email, e-mail" : "")
                    .concat(this.isSendByPostal() ? I18n.getInstance().getString("postal").concat("post").concat(I18n.getInstance().getString("courrier")) : "")
                    .concat(String.valueOf(this.getPagesCount()).concat(" ").concat(this.getPagesCount() == 1 ? I18n.getInstance().getString("page") : I18n.getInstance().getString("pages")));
            // Associated documents are requested in 'ASYNC' mode, so on the first call the list
            // may still be empty.
            if ((depth) && (agent.hasModuleFileAssociation())) {
                List<WeakReference<Document>> associatedList = this.getAssociatedDocumentList("ASYNC");
                if (associatedList.size() > 0) {
                    Iterator<WeakReference<Document>> it = associatedList.iterator();
                    while (it.hasNext()) {
                        WeakReference<Document> weakReference = it.next();
                        if (weakReference.get() != null) {
                            Document associatedDocument = weakReference.get();
                            if (associatedDocument != null) {
                                _fullText = _fullText.concat(associatedDocument.getFullText(false));
                            }
                        }
                    }
                }
            }
            this.fullText = _fullText;
        }
        return this.fullText;
    }

    /**
     * Invalidates the cached search text and raises the change counter, e.g. from 3 to 4. Nothing
     * happens while update is running; update fires one notification at its end instead.
     */
    @Override
    public void setChangedProperty() {
        if (!isInitializing) {
            this.fullText = "";
            this.changedProperty.setValue(this.changedProperty.getValue() + 1);
        }
    }

    @Override
    public ObservableValue<Integer> getChangedProperty() {
        return this.changedProperty;
    }

    /**
     * Once a postal processed date is set, this reports one page fewer than stored but never less
     * than one: 5 gives 4, 1 gives 1 and 0 gives 1. Without that date the stored count is returned
     * as is, including 0.
     */
    public int getPagesCount() {
        if (this.isProcessedByMaileva()) {
            return Math.max(1, (pagesCount - 1));
        }
        return pagesCount;
    }

    private void setPagesCount(int _pagesCount) {
        if (pagesCount != _pagesCount) {
            this.pagesCount = _pagesCount;
            this.setChangedProperty();
        }
    }

    /**
     * Reads the dates of one received or sent entry, converting each with
     * convertDateStringToMysqlFormat, and derives the send channels. Each channel date that is
     * present turns its flag on, and a remote recipient company id turns on sendByCybble. The
     * behavior bits add print and postal, with the LRE bit counted only under postal, and the
     * 'type' string adds print, email or both. Flags are only ever turned on, so a later update
     * keeps earlier channels.
     */
    private void setDatesAndTypes(JsonParser item) {

        if (item.getString("sentDate") != null) {
            this.setSendDate(Util.getInstance().convertDateStringToMysqlFormat(item.getString("sentDate")));
        }
        if (item.getString("readDate") != null) {
            this.setReadDate(Util.getInstance().convertDateStringToMysqlFormat(item.getString("readDate")));
        }
        if (item.getString("emailReadDate") != null) {
            this.setSendByEmail(true);
            this.setReadDateEmail(Util.getInstance().convertDateStringToMysqlFormat(item.getString("emailReadDate")));
        }
        if (item.getString("printedDate") != null) {
            this.setSendByPrint(true);
            this.setProcessedDatePrint(Util.getInstance().convertDateStringToMysqlFormat(item.getString("printedDate")));
        }
        if (item.getString("cybbleReadDate") != null) {
            this.setSendByCybble(true);
            this.setReadDateCybble(Util.getInstance().convertDateStringToMysqlFormat(item.getString("cybbleReadDate")));
        }
        if (item.getString("mailevaProcessedDate") != null) {
            this.setSendByPostal(true);
            this.setProcessedDateMaileva(Util.getInstance().convertDateStringToMysqlFormat(item.getString("mailevaProcessedDate")));
        }
        if (item.getInt("cybbleRemoteRecipientCompanyId") != null) {
            this.setSendByCybble(true);
        }

        // Behavior bits are applied after the date fields, so they can add print or postal even
        // when no channel date arrived.
        if (this.getBehavior().hasBehavior(Behavior.BehaviorValue.PRINT)) {
            this.setSendByPrint(true);
        }
        if (this.getBehavior().hasBehavior(Behavior.BehaviorValue.POSTAL)) {
            this.setSendByPostal(true);
            if (this.getBehavior().hasBehavior(Behavior.BehaviorValue.POSTAL_LRE)) {
                this.setLRE(true);
            }
        }
        // Unrecognized type strings change nothing.
        if (item.getString("type") != null) {
            switch (item.getString("type")) {
                case "printed":
                    this.setSendByPrint(true);
                    break;
                case "sent-by-email":
                    this.setSendByEmail(true);
                    break;
                case "sent-by-email-and-printed":
                    this.setSendByPrint(true);
                    this.setSendByEmail(true);
                    break;
                default:

                    break;
            }
        }
    }

    /**
     * True only inside update; setChangedProperty does nothing while it is set.
     */
    private boolean isInitializing = false;

    /**
     * Refreshes every field from a server payload for the given page. Notifications are suppressed
     * until the end and then fired once, so observers see a single change. Associated documents
     * are dropped for a lazy reload, and shared-out entries are rebuilt from scratch. Received
     * documents take precedence over sent ones, and in either case only the first array entry is
     * read.
     */
    public void update(JsonParser jsonParser, int page) throws ApiJsonException {
        this.isInitializing = true;

        this.associatedDocumentList = null;

        this.sharedOutsList.clear();

        // Missing booleans count as false; restorable can only be true for a trashed document.
        this.setTrashed(jsonParser.getBoolean("trashed") != null && jsonParser.getBoolean("trashed"));
        this.setRestorable(trashed && jsonParser.getBoolean("restorable") != null && jsonParser.getBoolean("restorable"));
        this.setFolderId(jsonParser.getInt("folderId"));

        if (jsonParser.getString("file", "extension") != null) {
            this.setExtension(jsonParser.getString("file", "extension"));
        }
        this.setName(jsonParser.getString("name").concat(".").concat(this.getExtension()));
        this.setPage(page);
        this.setSendDate(Util.getInstance().convertDateStringToMysqlFormat(jsonParser.getString("creationDate")));
        // A missing hash becomes empty; setMd5 may purge the caches here, and the next line resets
        // the synchronized hash to the server value.
        this.setMd5((jsonParser.getString("hashMD5") != null) ? jsonParser.getString("hashMD5") : "");
        // After this, the local file counts as the last version only if its content matches the
        // server hash.
        this.setFickleFileMd5(md5);

        // Path source priority: 'path', then 'virtualPath', then the folder's virtual path joined
        // with the folder name, then the virtual path of the folder that DocumentFactory knows by
        // folderId. If none exists, the previous path is kept and only a log line is written.
        if (jsonParser.getString("path") != null) {
            this.setVirtualPath(jsonParser.getString("path"));
        } else if (jsonParser.getString("virtualPath") != null) {
            this.setVirtualPath(jsonParser.getString("virtualPath"));
        } else if (jsonParser.getString("folder", "virtualPath") != null) {
            if (jsonParser.getString("folder", "name") != null) {
                // Joined with File.separator, e.g. folder path 'Clients' and folder name 'Archive'
                // give 'Clients/Archive' on Unix; setVirtualPath then converts any commas left.
                this.setVirtualPath(jsonParser.getString("folder", "virtualPath").concat(File.separator).concat(jsonParser.getString("folder", "name")));
            } else {
                this.setVirtualPath(jsonParser.getString("folder", "virtualPath"));
            }
        } else if ((DocumentFactory.getFolderById(this.getFolderId())) != null && (DocumentFactory.getFolderById(this.getFolderId()).getVirtualPath()) != null) {
            this.setVirtualPath(DocumentFactory.getFolderById(this.getFolderId()).getVirtualPath());
        } else {
            AppLogger.getInstance().highlight(this, "NO VIRTUAL PATH " + this.getName());
        }

        // When both 'pagesCount' and 'pages' are present, 'pages' wins because it is applied
        // second.
        if (jsonParser.getInt("pagesCount") != null) {
            this.setPagesCount(jsonParser.getInt("pagesCount"));
        }
        if (jsonParser.getInt("pages") != null) {
            this.setPagesCount(jsonParser.getInt("pages"));
        }

        if (jsonParser.getInt("file", "size") != null) {
            this.setSize(jsonParser.getInt("file", "size"));
        }
        if (jsonParser.getString("folder", "name") != null) {
            this.setFolderName(jsonParser.getString("folder", "name"));
        }

        // A shared-out entry without a 'user' object is completed only when it belongs to the
        // current user and carries a creation date. In that case a user object is built from the
        // agent's profile name, an empty last name, the id and the date. Entries that still lack a
        // user are skipped.
        if (jsonParser.getJsonParserArray("documentSharedOutOriginals") != null) {
            LinkedHashSet<JsonParser> _sharedOutsList = (LinkedHashSet<JsonParser>) jsonParser.getJsonParserArray("documentSharedOutOriginals");
            Iterator<JsonParser> it = _sharedOutsList.iterator();

            while (it.hasNext()) {

                JsonParser item = it.next();

                if ((item.getJsonObject("user") == null)) {

                    if ((item.getInt("userId") != null) && (item.getInt("userId").equals(agent.getUserId()))) {
                        if ((item.getString("createdAt") != null)) {
                            try {
                                // Built with org.json; a JSONException is only logged, and the
                                // entry is then skipped by the user check below.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("firstName", agent.getProfile().getName());
                                jsonObject.put("lastName", "");
                                jsonObject.put("id", item.getInt("userId"));
                                jsonObject.put("createdAt", item.getString("createdAt"));
                                item.accumulate("user", new JsonParser(jsonObject));
                            } catch (JSONException e) {
                                AppLogger.getInstance().logException(this, e);
                            }
                        }
                    }

                }
                if (item.getJsonObject("user") != null) {
                    UserCybbleSharedOut userCybbleSharedOut = new UserCybbleSharedOut();

                    userCybbleSharedOut.update(item);
                    this.sharedOutsList.add(userCybbleSharedOut);
                    this.setChangedProperty();
                }
            }
        }

        // An owner is set only when the payload's user has a first or last name; otherwise the
        // previous owner stays.
        if (jsonParser.getJsonObject("user") != null) {
            if ((jsonParser.getString("user", "lastName") != null) || (jsonParser.getString("user", "firstName") != null)) {
                //DOCUMENT PRINCIPAL
                UserCybble owner = new UserCybble();

                owner.update(jsonParser.getJsonObject("user"));
                this.setOwner(owner);
            }
        }

        // Marks the document as received and reads behavior, dates and channels from the first
        // entry.
        if (jsonParser.getJsonParserArray("receivedDocuments") != null) {
            this.setType(TYPE_RECEIVED_DOCUMENT);
            JsonParser item = jsonParser.getJsonParserArray("receivedDocuments").iterator().next();
            if (item.getInt("behavior") != null) {
                this.setBehavior(new Behavior(item.getInt("behavior")));
            }
            this.setDatesAndTypes(item);
        }

        else if (jsonParser.getJsonParserArray("sentDocuments") != null) {
            // Sent documents also carry the partner name and an error status. A remote error
            // status is preferred over an internal one and becomes a CutPdf; with neither, the
            // existing CutPdf is kept.
            this.setType(TYPE_SEND_DOCUMENT);
            JsonParser item = jsonParser.getJsonParserArray("sentDocuments").iterator().next();
            if (item.getInt("behavior") != null) {
                this.setBehavior(new Behavior(item.getInt("behavior")));
            }
            this.setDatesAndTypes(item);

            String _partnerRecipient = item.getString("details", "partner", "name");
            if (_partnerRecipient != null) {
                this.setPartnerRecipient(_partnerRecipient);
            }

            Integer _remoteErrorStatus = item.getInt("remoteErrorStatus");
            if (_remoteErrorStatus != null) {
                this.setCutPdf(new CutPdf(agent, this, _remoteErrorStatus));
            } else {
                Integer _internalErrorStatus = item.getInt("internalErrorStatus");
                if (_internalErrorStatus != null) {
                    this.setCutPdf(new CutPdf(agent, this, _internalErrorStatus));
                }
            }

        }

        // Notifications must be turned back on before the final call, or setChangedProperty would
        // skip it.
        this.isInitializing = false;
        this.setChangedProperty();
    }

    /**
     * Tells whether the local regular copy still matches what was last synchronized. It is true
     * when no local file exists; otherwise it is true only if the file's hash equals the
     * synchronized hash and Util reports the file closed. A local edit, or a file still open
     * elsewhere, gives false. The hash is computed a second time just for the log line.
     */
    public boolean isLastVersion() {
        if (this.getRegularFile().exists()) {
            boolean result = this.getFickleFileMd5().equals(Util.getInstance().getMd5(this.getRegularFile())) && Util.getInstance().fileIsClosed(this.getRegularFile());
            AppLogger.getInstance().log(this, "Result is last version : " + String.valueOf(result) + "this.fickleFileMd5 " + this.fickleFileMd5 + " Util.getInstance().getMd5(this.getRegularFile()) " + Util.getInstance().getMd5(this.getRegularFile()));
            return result;
        } else {
            AppLogger.getInstance().log(this, "Result is last version CAUSE NO EXISTING: true");
            return true;
        }

    }

    /**
     * Pushes the local regular copy to the server. With the versioning module, the copy goes to a
     * temp file named after the document and is sent as a new version of this id; if that copy
     * throws, the method falls through to the replacement path. Without versioning, the
     * synchronized hash is set to the local hash, and the copy is queued through the upload bundle
     * with the folder id and this id under the on-success delete key. Both paths mark the document
     * busy through deleteInProgress and clear the thumbnail URIs so the next getter reloads them.
     */
    public void saveLastVersion() {
        boolean useVersioning = agent.hasModuleVersionning();

        if (useVersioning) {

            try {
                // deleteInProgress serves as the busy marker here; both isExclude and isProcessing
                // read it.
                this.setDeleteInProgress(true);
                AppLogger.getInstance().log(this, "saveLastVersion by Versioning" + this.getName());
                File tmpFile = new File(DocumentFactory.getTempDirFiles(getType()), Util.getInstance().sanitizeFilename(this.name));
                Files.copy(this.getRegularFile().toPath(), tmpFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                this.uploadNewVersion(tmpFile.getAbsolutePath(), false);

                this.thumbSmallResource = "";
                this.thumbLargeResource = "";
                // deleteOnExit: the temp copy stays on disk until the JVM exits.
                tmpFile.deleteOnExit();

            } catch (IOException e) {
                e.printStackTrace();
                useVersioning = false;

            } finally {
                // The busy flag is released on a new thread after a delay of 5, and
                // setDeleteInProgress(false) defers the actual reset again.
                Facade.getInstance().scheduleOnNewThread(() -> {

                    this.setDeleteInProgress(false);
                }, 5L);
            }
        }

        if (!useVersioning) {
            this.setDeleteInProgress(true);
            AppLogger.getInstance().log(this, "saveLastVersion by replacement" + this.getName());
            this.setFickleFileMd5(Util.getInstance().getMd5(this.getRegularFile()));

            try {
                File fileModifiedCopy = new File(DocumentFactory.getTempDirFiles(getType()).toString() , Util.getInstance().sanitizeFilename(this.getName()));
                FileUtils.copyFile(this.getRegularFile(), fileModifiedCopy);
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("folderId", this.getFolderId());
                hashMap.put("ON_UPLOAD_SUCCESS_DOCUMENT_ID_DELETE", this.getId());
                FileUploadBundle fileUploadBundle = FileUploadBundle.createFileUploadBundle(fileModifiedCopy, this.getAgent());
                fileUploadBundle.copyToMainDir(hashMap);

                this.thumbSmallResource = "";
                this.thumbLargeResource = "";

            } catch (IOException e) {
                AppLogger.getInstance().logException(this, e);
            } finally {
                Facade.getInstance().scheduleOnNewThread(() -> {

                    this.setDeleteInProgress(false);
                }, 5L);
            }

        }

        // A final change notification after a delay of 18, which is longer than the 5 plus 2 of
        // the busy-flag release.
        Facade.getInstance().scheduleOnNewThread(this::setChangedProperty, 18L);
    }

    /**
     * Acts only with the versioning module. It builds the upload parameters (folder, id,
     * newVersion, route override, local path). copyToMainDir true queues the file through
     * copyToMainDir; false or null uploads it directly and also sets copyAfterUpload to false.
     */
    public void uploadNewVersion(String path, Boolean copyToMainDir) {
        if (this.agent.hasModuleVersionning()) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("folderId", this.getFolderId());
            hashMap.put("id", this.getId());
            hashMap.put("newVersion", true);
            if ((copyToMainDir == null) || (!copyToMainDir)) {
                hashMap.put("copyAfterUpload", false);
            }
            hashMap.put("overridedRoute", "DOCUMENT_SEND_VERSION");
            hashMap.put("pathOfLocalFile", path);
            File file = new File(path);
            FileUploadBundle fileUploadBundle = FileUploadBundle.createFileUploadBundle(file, this.getAgent());
            if ((copyToMainDir != null) && (copyToMainDir)) {
                fileUploadBundle.copyToMainDir(hashMap);
            } else {
                fileUploadBundle.uploadDirect(hashMap);
            }
        }
    }

    /**
     * Builds a file name prefixed with the local copy's modification time in parentheses. If the
     * text between the first '(' and the first ')' parses as a date, everything up to and
     * including that ')' is dropped first, so repeated calls do not stack prefixes. For example,
     * '(<old date>)report.pdf' becomes '(<new date>)report.pdf', while '(draft)report.pdf' becomes
     * '(<new date>)(draft)report.pdf'.
     */
    public String getIncrementalDateName() {
        String formattedDate = Util.getInstance().sanitizeFilename(Util.getInstance().dateToString(new Date(this.getRegularFile().lastModified())));
        String incrementalTimeName = Util.getInstance().sanitizeFilename(this.getName());
        if (incrementalTimeName.contains("(") && incrementalTimeName.contains(")")) {
            String potentialDate = incrementalTimeName.substring(incrementalTimeName.indexOf("(") + 1, incrementalTimeName.indexOf(")"));
            try {
                Util.getInstance().stringToDate(potentialDate);
                incrementalTimeName = incrementalTimeName.substring(incrementalTimeName.indexOf(")") + 1);
                AppLogger.getInstance().log(this, "incrementalTimeName " + incrementalTimeName);
            } catch (ParseException e) {
                AppLogger.getInstance().log(this, "Not a date in ( ... ) : " + incrementalTimeName);
            }
        }
        return "(" + formattedDate + ")".concat(incrementalTimeName);
    }

    /**
     * Discards the local copy, edits included, and fetches the server version again in 'ASYNC'
     * mode; a failed delete is only printed, and the download still starts.
     */
    public void restaureLastVersion() {
        try {
            Files.deleteIfExists(this.getRegularFile().toPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.downloadFile(REGULAR_FILE, "ASYNC");
    }

    public void save(TreeComparator.TYPE_ACTION type) {
        MappingFileLocalToServerPeer.getInstance().save(type.getValue(), this);
    }

    /**
     * Redirects the regular cache path to the given path, so later cache checks and opens use that
     * file, then downloads into it.
     */
    public void downloadFile(String path) {
        this.setRegularFile(new File(path));
        this.executeDownload(this.getRegularFile(), REGULAR_FILE, "ASYNC");
    }

    public void downloadFile(int type, String sync) {
        downloadFile(type, sync, () -> {
        });
    }

    /**
     * With 'SYNC', the download runs on an executor thread and onFinish runs after it. Any other
     * value calls executeDownload on the caller's thread and never runs onFinish. Unknown type
     * codes do nothing.
     */
    public void downloadFile(int type, String sync, Runnable onFinish) {
        switch (type) {
            case REGULAR_FILE:
                if (sync.equals("SYNC")) {
                    Facade.getInstance().execute(() -> {
                        this.executeDownload(this.getRegularFile(), REGULAR_FILE, sync);
                        onFinish.run();
                    }, Observable.THREAD_TYPE.MULTIPLE_EXECUTOR_SERVICE_THREAD);
                } else {
                    this.executeDownload(this.getRegularFile(), REGULAR_FILE, sync);
                }
                break;
            case SIGNED_FILE:
                if (sync.equals("SYNC")) {
                    Facade.getInstance().execute(() -> {
                        this.executeDownload(this.getSignedFile(), SIGNED_FILE, sync);
                        onFinish.run();
                    }, Observable.THREAD_TYPE.MULTIPLE_EXECUTOR_SERVICE_THREAD);
                } else {
                    this.executeDownload(this.getSignedFile(), SIGNED_FILE, sync);
                }
                break;
            case SIGNED_BY_ME:
                if (sync.equals("SYNC")) {
                    Facade.getInstance().execute(() -> {
                        this.executeDownload(this.getSignedByMeFile(), SIGNED_BY_ME, sync);
                        onFinish.run();
                    }, Observable.THREAD_TYPE.MULTIPLE_EXECUTOR_SERVICE_THREAD);
                } else {
                    this.executeDownload(this.getSignedByMeFile(), SIGNED_BY_ME, sync);
                }
                break;
        }
    }

    /**
     * Asks the user for a destination through FileSelector; a null result does nothing. The chosen
     * folder is remembered as the save directory before the download copies the file there.
     */
    public void saveFile(int type) {
        File targetFile = new FileSelector(this).getFile();
        if (targetFile != null) {
            Util.getInstance().setSaveDirectory(targetFile.getParent());
            this.executeDownload(targetFile, type, "ASYNC");
        }
    }

    /**
     * Records the destination, then takes one of two paths. If the cache is not valid, it fetches
     * the variant through the factory, unless a download is already running. If the cache is
     * valid, it calls onDownloadSuccess at once, so the cached file is copied to the destination.
     */
    private void executeDownload(File localFile, int type, String sync) {
        this.setOnDesktopFileTarget(localFile);
        // While a download runs, a second request only changes the destination.
        if (!this.hasCacheFile(type)) {
            if (!downloadInProgress) {
                documentFactory.downloadFile(this, type, sync);
            }
        } else {
            switch (type) {
                case REGULAR_FILE:
                    this.onDownloadSuccess(this.getRegularFile());
                    break;
                case SIGNED_FILE:
                    this.onDownloadSuccess(this.getSignedFile());
                    break;
                case SIGNED_BY_ME:
                    this.onDownloadSuccess(this.getSignedByMeFile());
                    break;
            }
        }
    }

    /**
     * Requests one thumbnail size unless its in-progress flag is set; 'small' checks the small
     * flag, and any other suffix checks the large one.
     */
    private void downloadThumbs(File file, String sizeSuffix) {
        if (sizeSuffix.equals("small")) {
            if (!downloadThumbSmallInProgress) {
                documentFactory.downloadThumbs(this, file, sizeSuffix);
            }
        } else if (!downloadThumbLargeInProgress) {
            documentFactory.downloadThumbs(this, file, sizeSuffix);
        }
    }

    /**
     * An overload rather than an override of Object.equals: two documents match by identity or
     * equal id, and null never matches.
     */
    public boolean equals(Document f) {
        return (f != null) && ((this == f) || this.getId().equals(f.getId()));
    }

    public Agent getAgent() {
        return this.agent;
    }

    /**
     * Returns the cache path of a variant and can start an 'ASYNC' download when the file is
     * missing, so the returned file may not exist yet. An unknown type gives an empty-path File.
     */
    public File getCacheFile(int type, boolean downloadIsNotExist) {
        switch (type) {
            case REGULAR_FILE:
                if (downloadIsNotExist) {
                    if (!getRegularFile().exists()) {
                        this.downloadFile(type, "ASYNC");
                    }
                }
                return this.getRegularFile();
            case SIGNED_FILE:
                if (downloadIsNotExist) {
                    if (!getSignedFile().exists()) {
                        this.downloadFile(type, "ASYNC");
                    }
                }
                return this.getSignedFile();
            case SIGNED_BY_ME:
                if (downloadIsNotExist) {
                    if (!getSignedByMeFile().exists()) {
                        this.downloadFile(type, "ASYNC");
                    }
                }
                return this.getSignedByMeFile();
            default:
                return new File("");
        }
    }
    public int getType() {
        return type;
    }

    /**
     * Later cache and thumbnail paths go to the new type's temp directories; paths already built
     * are kept, and no notification fires.
     */
    public void setType(int type) {
        this.type = type;
    }
    /**
     * Returns a copy of the regular file named after the document's display name rather than the
     * cache name. A missing cache triggers a download with 'SYNC' first; if the copy fails, the
     * cache file itself is returned.
     */
    public File getFile() {
        if (!this.getRegularFile().exists()) {
            this.executeDownload(this.getRegularFile(), REGULAR_FILE, "SYNC");
        }

        File file = new File(DocumentFactory.getTempDirFiles(getType()), Util.getInstance().sanitizeFilename(this.getName()));

        try {
            Files.copy(this.getRegularFile().toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return this.getRegularFile();
        }

    }
    /**
     * Loads associations lazily. While the list is null the factory is asked in the given mode,
     * and if it is still null afterwards an empty list is installed, so later calls stop asking
     * until update resets it. The live list is returned.
     */
    public List<WeakReference<Document>> getAssociatedDocumentList(String async) {

        if ((this.associatedDocumentList == null) && (documentFactory != null)) {
            documentFactory.getDocumentAssociated(this, async);
        }
        if (this.associatedDocumentList == null) {
            this.associatedDocumentList = new ArrayList<>();
        }

        return this.associatedDocumentList;
    }

    /**
     * Adds a weak reference unless it is already cleared or a live entry with the same id exists;
     * only an actual addition notifies. The list must already exist through
     * getAssociatedDocumentList, because this method iterates it without a null check.
     */
    public void addAssociatedDocument(WeakReference<Document> documentAssociated) {
        if (documentAssociated.get() != null) {
            boolean has = false;
            Integer documentAssociatedId = documentAssociated.get().getId();

            for (WeakReference<Document> document : this.associatedDocumentList) {

                if ((document.get() != null) && (document.get().getId().equals(documentAssociatedId))) {
                    has = true;
                    break;

                }
            }
            if (!has) {
                this.associatedDocumentList.add(documentAssociated);
                this.setChangedProperty();
            }
        }
    }

    public String getSendDate() {
        return sendDate;
    }

    void setSendDate(String _sendDate) {
        if (!this.sendDate.equals(_sendDate)) {
            sendDate = _sendDate;
            this.setChangedProperty();
        }
    }

    public String getExtension() {
        return extension;
    }

    void setExtension(String _extension) {
        if (!this.extension.equals(_extension)) {
            extension = _extension;
            this.setChangedProperty();
        }
    }

    public Integer getFolderId() {
        return this.folderId;
    }

    void setFolderId(Integer _folderId) {
        if (this.folderId != _folderId) {
            this.folderId = _folderId;
            this.setChangedProperty();
        }
    }

    public Integer getId() {
        return this.id;
    }

    void setId(Integer _id) {
        if (this.id != _id) {
            this.id = _id;
            this.setChangedProperty();
        }
    }

    public String getName() {
        return this.name;
    }

    /**
     * The stored name includes the extension, as update and replaceRegularFile build it.
     */
    public void setName(String _name) {
        if (!this.name.equals(_name)) {
            this.name = _name;
            this.setChangedProperty();
        }
    }

    /**
     * Read means a read date string is set; any non-empty value counts.
     */
    public boolean isRead() {
        return this.getReadDate().length() > 0;
    }

    public String getReadDate() {
        return this.readDate;
    }

    private void setReadDate(String _readDate) {
        if (!this.readDate.equals(_readDate)) {
            this.readDate = _readDate;
            this.setChangedProperty();
        }
    }

    /**
     * True when the postal processed date is set; getPagesCount then discounts one page.
     */
    public boolean isProcessedByMaileva() {
        return this.getProcessedDateMaileva().length() > 0;
    }

    public String getProcessedDateMaileva() {
        return this.processedDateMaileva;
    }

    private void setProcessedDateMaileva(String _processedDate) {
        if (!this.processedDateMaileva.equals(_processedDate)) {
            this.processedDateMaileva = _processedDate;
            this.setChangedProperty();
        }
    }

    public boolean isProcessedByPrint() {
        return this.getProcessedDatePrint().length() > 0;
    }

    public String getProcessedDatePrint() {
        return this.processedDatePrint;
    }

    private void setProcessedDatePrint(String _processedDatePrint) {
        if (!this.processedDatePrint.equals(_processedDatePrint)) {
            this.processedDatePrint = _processedDatePrint;
            this.setChangedProperty();
        }
    }

    public boolean isReadByEmail() {
        return this.getReadDateEmail().length() > 0;
    }

    public String getReadDateEmail() {
        return this.readDateEmail;
    }

    private void setReadDateEmail(String _readDateEmail) {
        if (!this.readDateEmail.equals(_readDateEmail)) {
            this.readDateEmail = _readDateEmail;
            this.setChangedProperty();
        }
    }

    public boolean isReadByCybble() {
        return this.getReadDateCybble().length() > 0;
    }

    public String getReadDateCybble() {
        return this.readDateCybble;
    }

    private void setReadDateCybble(String _readDateCybble) {
        if (!this.readDateCybble.equals(_readDateCybble)) {
            this.readDateCybble = _readDateCybble;
            this.setChangedProperty();
        }
    }

    /**
     * Never null: without an error status from the payload, a CutPdf built with -1 is created and
     * kept.
     */
    public CutPdf getCutPdf() {
        if (this.cutPdf == null) {
            this.setCutPdf(new CutPdf(agent, this, -1));
        }
        return this.cutPdf;
    }

    private void setCutPdf(CutPdf cutPdf) {
        this.cutPdf = cutPdf;
        this.setChangedProperty();
    }

    /**
     * Never null: a missing behavior becomes one built from 0, which is stored and fires a
     * notification.
     */
    public Behavior getBehavior() {
        if (this.behavior == null) {
            this.setBehavior(new Behavior(0));
        }
        return this.behavior;
    }

    private void setBehavior(Behavior behavior) {
        this.behavior = behavior;
        this.setChangedProperty();
    }

    public Integer getSize() {
        return this.size;
    }

    private void setSize(Integer _size) {
        if (this.size != _size) {
            this.size = _size;
            this.setChangedProperty();
        }
    }

    /**
     * Returns the stored file URI once known. Otherwise it checks '<uid>large.jpg' in the
     * thumbnail directory. If Util rejects the file as an image, a download is requested and the
     * placeholder 'graphics/default.jpg' is returned without storing anything, so the next call
     * checks again. If the file is valid, its URI is stored and returned.
     */
    public String getThumbLargeResource() {

        if (!this.hasThumbLargeCache()) {
            String name = this.getThumbCacheUID();
            File tempFile = new File(DocumentFactory.getTempDirThumbs(getType()), name.concat("large.jpg"));
            if (!Util.getInstance().isImgValid(tempFile)) {
                this.downloadThumbs(tempFile, "large");
                return "graphics/default.jpg";
            }
            this.setThumbLargeResource(tempFile.toURI().toString());
        }
        return this.thumbLargeResource;

    }

    public void setThumbLargeResource(String _thumbLargeResource) {
        if (!this.thumbLargeResource.equals(_thumbLargeResource)) {
            this.thumbLargeResource = _thumbLargeResource;
            this.setChangedProperty();
        }
    }

    /**
     * Same as the large thumbnail, using '<uid>small.jpg' and the small download flag.
     */
    public String getThumbSmallResource() {

        if (!this.hasThumbSmallCache()) {
            String name = this.getThumbCacheUID();
            File tempFile = new File(DocumentFactory.getTempDirThumbs(getType()), name.concat("small.jpg"));
            if (!Util.getInstance().isImgValid(tempFile)) {
                this.downloadThumbs(tempFile, "small");
                return "graphics/default.jpg";
            }
            this.setThumbSmallResource(tempFile.toURI().toString());
        }
        return this.thumbSmallResource;
    }

    public void setThumbSmallResource(String _thumbSmallResource) {
        if (this.thumbSmallResource != null) {
            if (!this.thumbSmallResource.equals(_thumbSmallResource)) {
                this.thumbSmallResource = _thumbSmallResource;
                this.setChangedProperty();
            }
        }
    }

    /**
     * Says whether a usable cached copy exists. For the regular file, existence is enough with the
     * auto-update module or in the trash; otherwise its content hash must also equal the server
     * md5, so a locally edited copy counts as missing and is downloaded again. Signed variants
     * only need to exist, and unknown types give false.
     */
    public boolean hasCacheFile(int type) {
        switch (type) {
            case REGULAR_FILE:
                if ((agent.hasModuleAutoUpdateDocument()) || (this.isTrashed())) {
                    return this.getRegularFile().exists();
                } else {
                    return this.getRegularFile().exists() && Util.getInstance().getMd5(this.getRegularFile()).equals(this.getMd5());
                }

            case SIGNED_FILE:
                return this.getSignedFile().exists();
            case SIGNED_BY_ME:
                return this.getSignedByMeFile().exists();
            default:
                return false;
        }
    }

    /**
     * The thumbnail flags do not count; only file download, move, delete, undelete and rename do.
     */
    public boolean isProcessing() {
        return (downloadInProgress || moveInProgress || deleteInProgress || unDeleteInProgress || renameInProgress);
    }

    public void setDownloadInProgress(Boolean _downloadInProgress) {
        if (this.downloadInProgress != _downloadInProgress) {
            this.downloadInProgress = _downloadInProgress;
            this.setChangedProperty();
        }
    }

    public void setRenameInProgress(Boolean _renameInProgress) {
        if (this.renameInProgress != _renameInProgress) {
            this.renameInProgress = _renameInProgress;
            this.setChangedProperty();
        }
    }

    public void setMoveInProgress(Boolean _moveInProgress) {
        if (this.moveInProgress != _moveInProgress) {
            this.moveInProgress = _moveInProgress;
            this.setChangedProperty();
        }
    }

    /**
     * Setting is immediate. Clearing is deferred to a task scheduled on a new thread after a delay
     * of 2, under a key made of this object's hash code and 'DECAY_PROCESSING_DELETE'. The task
     * rechecks the flag, so a clear that finds it already false notifies nothing.
     */
    public void setDeleteInProgress(Boolean _deleteInProgress) {
        if (!_deleteInProgress) {
            Facade.getInstance().scheduleDelayableOnNewThread(this.hashCode(), "DECAY_PROCESSING_DELETE", () -> {
                if (this.deleteInProgress) {
                    this.deleteInProgress = false;
                    this.setChangedProperty();
                }
            }, 2L);
        } else {
            if (!this.deleteInProgress) {
                this.deleteInProgress = true;
                this.setChangedProperty();
            }
        }
    }

    /**
     * Same deferred-clear pattern as setDeleteInProgress, with its own key.
     */
    public void setUnDeleteInProgress(boolean _unDeleteInProgress) {
        if (!_unDeleteInProgress) {
            Facade.getInstance().scheduleDelayableOnNewThread(this.hashCode(), "DECAY_PROCESSING_UNDELETE", () -> {
                if (this.unDeleteInProgress) {
                    this.unDeleteInProgress = false;
                    this.setChangedProperty();
                }
            }, 2L);
        } else {
            if (!this.unDeleteInProgress) {
                this.unDeleteInProgress = true;
                this.setChangedProperty();
            }
        }
    }

    /**
     * Refuses a move into the current folder with an error tray notification; otherwise it shows
     * an in-progress notice and lets the factory perform the move.
     */
    public void moveTo(Folder folder) {
        if (folder.getId().equals(this.getFolderId())) {
            Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.ERROR, I18n.getInstance().getString("Déplacement impossible"), I18n.getInstance().getString("Ce document est déjà dans ce dossier"))));
        } else {
            Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.INFO, I18n.getInstance().getString("Déplacement en cours"), I18n.getInstance().getString("Merci de patienter"))));
            documentFactory.move(folder, this);
        }
    }

    public void delete() {
        documentFactory.delete(this);
    }

    public void undelete() {
        documentFactory.undelete(this);
    }

    public void sendToPrint() {
        documentFactory.sendToPrint(this);
    }

    /**
     * Clears the download flag, tells listeners the download failed, and shows a tray error whose
     * text is the exception message passed through I18n.
     */
    public void onDownloadError(Exception e) {
        AppLogger.getInstance().log(this, "onDownloadError");
        this.setDownloadInProgress(false);
        Facade.getInstance().sendNotification(new Notification(Notify.DOWNLOAD_DOCUMENT_ERROR, this));
        Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.ERROR, I18n.getInstance().getString("Une erreur est survenue pendant le téléchargement"), I18n.getInstance().getString(e.getMessage()))));
    }

    /**
     * Copies the fetched file to the destination recorded by executeDownload. The copy is skipped
     * when both paths name the same file, as when the destination is the cache file itself.
     * Success clears the download flag and sends a completion notification; an IOException goes
     * through onDownloadError instead.
     */
    public void onDownloadSuccess(File resultFile) {
        try {
            if (onDesktopFileTarget.exists()) {
                if (!Files.isSameFile(resultFile.toPath(), onDesktopFileTarget.toPath())) {
                    FileUtils.copyFile(resultFile, onDesktopFileTarget);
                }
            } else {
                FileUtils.copyFile(resultFile, onDesktopFileTarget);
            }
            this.setDownloadInProgress(false);
            Facade.getInstance().sendNotification(new Notification(Notify.DOWNLOAD_DOCUMENT_COMPLETE, this));

        } catch (IOException e) {
            onDownloadError(e);
            AppLogger.getInstance().logException(this, e);
            e.printStackTrace();
        }
    }

    /**
     * Opens a variant with the system handler. A missing cache is downloaded in 'SYNC' mode first
     * and opened from onFinish if it is valid by then. When Util cannot open the file, the user
     * gets a save dialog instead.
     */
    public void open(int type) {
        if (!this.hasCacheFile(type)) {
            this.downloadFile(type, "SYNC", () -> {
                if (this.hasCacheFile(type)) {
                    if (!Util.getInstance().openFile(this.getCacheFile(type, false))) {
                        this.saveFile(type);
                    }
                }
            });
        } else if (!Util.getInstance().openFile(this.getCacheFile(type, false))) {
            this.saveFile(type);
        }
    }

    /**
     * getCacheFile with true also starts a download when the file is missing; any Throwable from
     * printing is logged, not thrown.
     */
    private void sendToPrinter(int type) {
        File file = this.getCacheFile(type, true);
        try {
            Util.getInstance().sendToPrinter(file);
            HashSet<Document> documents = new HashSet<>();
            documents.add(this);
        } catch (Throwable e) {
            AppLogger.getInstance().logThrowable(this, e);
        }
    }

    /**
     * Prints once a valid cache exists, downloading in 'SYNC' mode first when needed; if the cache
     * is still invalid after that download, nothing is printed.
     */
    public void print(int type) {
        AppLogger.getInstance().log(this, "PRINT REQUEST " + this.getName());
        if (!this.hasCacheFile(type)) {
            this.downloadFile(type, "SYNC", () -> {
                if (this.hasCacheFile(type)) {
                    this.sendToPrinter(type);
                }
            });
        } else {
            this.sendToPrinter(type);
        }
    }

    public void setDownloadThumbLargeInProgress(Boolean _downloadThumbLargeInProgress) {
        if (this.downloadThumbLargeInProgress != _downloadThumbLargeInProgress) {
            this.downloadThumbLargeInProgress = _downloadThumbLargeInProgress;
            this.setChangedProperty();
        }
    }

    public void setDownloadThumbSmallInProgress(Boolean _downloadThumbSmallInProgress) {
        if (this.downloadThumbSmallInProgress != _downloadThumbSmallInProgress) {
            this.downloadThumbSmallInProgress = _downloadThumbSmallInProgress;
            this.setChangedProperty();
        }
    }

    /**
     * True only after a thumbnail getter has stored a URI; a file on disk alone does not count.
     */
    public boolean hasThumbLargeCache() {
        return thumbLargeResource.length() > 0;
    }

    public boolean hasThumbSmallCache() {
        return thumbSmallResource.length() > 0;
    }

    /**
     * A document being deleted is hidden from filtering just like one excluded explicitly.
     */
    @Override
    public boolean isExclude() {
        return (deleteInProgress || excluded);
    }

    @Override
    public void setExclude(boolean _excluded) {
        if (excluded != _excluded) {
            excluded = _excluded;
            this.setChangedProperty();
        }
    }

    public boolean isSignedByMe() {
        return signedByMe;
    }

    void setSignedByMe(Boolean _signedByMe) {
        if (signedByMe != _signedByMe) {
            signedByMe = _signedByMe;
            this.setChangedProperty();
        }

    }

    public Integer getWorkflowId() {
        return workflowId;
    }

    void setWorkflowId(Integer _workflowId) {
        if (workflowId != _workflowId) {
            workflowId = _workflowId;
            this.setChangedProperty();
        }
    }

    public WorkFlowPostSignStatus getWorkFlowPostSignStatus() {
        return workFlowPostSignStatus;
    }

    void setWorkFlowPostSignStatus(WorkFlowPostSignStatus workFlowPostSignStatus) {
        this.workFlowPostSignStatus = workFlowPostSignStatus;
        this.setChangedProperty();
    }

}
