/*
 * Tracks one local file on its way to upload for an agent, keeping a single shared instance per
 * absolute path in a static registry so repeated lookups reuse it. Upload options are written to,
 * and read back from, an EukConf record tied to the file's path. Most private getters cache a
 * value after the first non-empty read, and getUploadParams gathers them into the upload parameter
 * map. The file can be copied or moved into the agent's main directory, with movePath re-keying
 * the registry to follow it. When the upload reports back, onUploadSuccess or onUploadFail
 * relocates or deletes the file and posts notifications through the Facade, and onDestroy then
 * drops the EukConf record and the registry entry.
 */
package com.ralsabex.models;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.Uploader;
import com.ralsabex.core.Util;
import com.ralsabex.core.analytics.AnalyticsTracker;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.models.tree.abstracts.DocumentFactory;
import com.ralsabex.models.tree.common.Document;
import com.ralsabex.peer.AgentPeer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class FileUploadBundle {

  /**
   * Most of these keys name both a property stored in the EukConf record and the matching entry in
   * the map built by getUploadParams.
   */
  public static final String FOLDER_ID = "folderId";
  public static final String DOCUMENT_NAME = "name";
  public static final String ON_UPLOAD_SUCCESS_DOCUMENT_ID_DELETE = "ON_UPLOAD_SUCCESS_DOCUMENT_ID_DELETE";
  public static final String COMPANY_ID = "recipientCybbleCompanyId";
  public static final String VIRTUAL_PRINT_WORFLOW_ID = "virtualPrintWorFlowId";
  public static final String COMFROM = "from";
  public static final String USER_ID = "recipientCybbleUserId";
  public static final String OVERRIDED_ROUTE = "overridedRoute";
  public static final String COPY_AFTER_UPLOAD = "copyAfterUpload";
  public static final String PATH_OF_LOCAL_FILE = "pathOfLocalFile";
  public static final String DOCUMENT_ID = "id";
  public static final String NEW_VERSION = "newVersion";
  public static final String ASSOCIATION = "association";
  public static final String MAILEVA_POST_FILE = "mailevaPostFile";

  private static final String SIGNED_PAGES = "signedPages";
  private static final String EUK_EXT = "euk";
  /**
   * Resolved once when the class loads; setHidden uses it to touch the DOS hidden attribute only
   * on Windows.
   */
  private static final Util.EnumOS os = Util.getInstance().getOs();

  /**
   * Static registry keyed by absolute path and shared by all agents: createFileUploadBundle adds
   * entries, movePath re-keys them and onDestroy removes them.
   */
  private final static HashMap<Path, FileUploadBundle> fileUploadBundleList = new HashMap<>();
  private final long time;
  private final Agent agent;
  private final String extension;
  private Path path;
  private File file;
  /**
   * Stays null until an upload or move method, getUploadParams, isLinked or
   * onUploadSuccessDocumentDelete loads it; the getters treat null as "no value".
   */
  private EukConf eukConf = null;
  /**
   * For these int caches, zero means "not loaded yet", so a stored zero is read from the EukConf
   * again on every call.
   */
  private int virtualPrintWorflowId = 0;
  private int folderId = 0;
  private int companyId = 0;
  private int documentId = 0;
  private int userId = 0;
  private String signedPages;
  private String overridedRoute;
  private PrintUploadBundle printUploadBundle;
  private String documentName;

  /**
   * Reuses the registered instance only when the path is registered and its agent is the same
   * object; otherwise it builds a new bundle and puts it under that path. For example, if agent A
   * and then agent B pass the same file, B's new bundle replaces A's entry.
   */
  public static FileUploadBundle createFileUploadBundle(File file, Agent agent) {

    final Path keyPath = Paths.get(file.getAbsolutePath());
    if (fileUploadBundleList.containsKey(keyPath) && fileUploadBundleList.get(keyPath).getAgent() == agent) {
      AppLogger.getInstance().log(FileUploadBundle.class, "Return instance of for " + keyPath);

      return fileUploadBundleList.get(keyPath);
    }

    AppLogger.getInstance().log(FileUploadBundle.class, "Return new instance of for " + keyPath);
    final FileUploadBundle fileUploadBundle = new FileUploadBundle(file, agent);
    fileUploadBundleList.put(keyPath, fileUploadBundle);

    return fileUploadBundle;
  }

  private FileUploadBundle(File file, Agent agent) {
    this.time = new Date().getTime();
    this.file = file;
    this.agent = agent;
    this.path = Paths.get(file.getAbsolutePath());
    // Lowercased so isEukFile and isExtensionAllowed ignore case; "Scan.PDF" gives "pdf", and a
    // name with no dot gives an empty extension.
    this.extension = FilenameUtils.getExtension(file.getName()).toLowerCase();
  }

  /**
   * Writes the extras into the EukConf for the file's current location, then hands this bundle to
   * the Uploader through a DOCUMENT_SEND notification. The file is not moved and the registry is
   * not re-keyed.
   */
  public void uploadDirect(HashMap<String, Object> extrasParameters) {
    this.eukConf = EukConf.get(agent, this.getFile().toPath(), "TYPE_FILEUPLOAD_BUNDLE");
    this.eukConf.write(extrasParameters);
    this.file = this.getFile();
    Facade.getInstance().sendNotification(new Notification(Notify.DOCUMENT_SEND, this), Uploader.getInstance());
  }

  /**
   * The EukConf for the destination path is fetched and written before the copy, so the options
   * are tied to the copy's path. The original file stays in place, and afterwards the bundle and
   * its registry key refer to the copy. An IOException is only logged.
   */
  public void copyToMainDir(HashMap<String, Object> extrasParameters) {

    File mainFile = new File(this.agent.getMainDir(), this.getName());

    try {
      eukConf = EukConf.get(agent, mainFile.toPath(), "TYPE_FILEUPLOAD_BUNDLE");
      eukConf.write(extrasParameters);
      Files.copy(this.getFile().toPath(), mainFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      this.file = mainFile;
      movePath();
    } catch (IOException e) {
      AppLogger.getInstance().logException(this, e);
    }
  }

  /**
   * Same copy as above, but no EukConf is loaded or written.
   */
  public void copyToMainDir() {

    File mainFile = new File(this.agent.getMainDir(), this.getName());

    try {
      Files.copy(this.getFile().toPath(), mainFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      this.file = mainFile;
      movePath();
    } catch (IOException e) {
      AppLogger.getInstance().logException(this, e);
    }

  }

  /**
   * Like the copying variant, but the file is moved. REPLACE_EXISTING overwrites a file of the
   * same name in the main directory. Returns true only when the move and re-keying ran without an
   * IOException.
   */
  public boolean moveToMainDir(HashMap<String, Object> extrasParameters) {
    File mainFile = new File(this.agent.getMainDir(), this.getName());

    try {
      eukConf = EukConf.get(agent, mainFile.toPath(), "TYPE_FILEUPLOAD_BUNDLE");

      eukConf.write(extrasParameters);
      Files.move(this.getFile().toPath(), mainFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      this.file = mainFile;
      movePath();

      return true;
    } catch (IOException e) {
      AppLogger.getInstance().logException(this, e);
    }

    return false;
  }

  /**
   * Move without writing any EukConf; the return value has the same meaning as the variant that
   * takes extras.
   */
  public boolean moveToMainDir() {

    File mainFile = new File(this.agent.getMainDir(), this.getName());

    try {
      Files.move(this.getFile().toPath(), mainFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      this.file = mainFile;
      movePath();

      return true;
    } catch (IOException e) {
      AppLogger.getInstance().logException(this, e);
    }

    return false;
  }

  /**
   * True for the same object, or for bundles whose stored paths are equal.
   */
  public boolean equals(FileUploadBundle o) {
    return this == o || this.getPath().equals(o.getPath());
  }

  public boolean exists() {
    return this.file.exists();
  }

  public Agent getAgent() {
    return agent;
  }

  /**
   * Taken from the current file name; getUploadParams falls back to it when no document name is
   * stored.
   */
  public String getBaseName() {
    return FilenameUtils.getBaseName(this.file.getName());
  }

  public String getExtension() {
    return extension;
  }

  public File getFile() {
    return this.file;
  }

  /**
   * Returns the cached non-zero value, or else reads the value from a loaded, existing EukConf.
   * The (int) cast on the stored Object needs an Integer there, or it throws ClassCastException;
   * the other int getters follow the same rule.
   */
  private int getFolderId() {

    if (this.folderId != 0) {
      return this.folderId;
    }

    if (this.eukConf != null && eukConf.exists() && eukConf.getProperty(FOLDER_ID) != null) {
      this.folderId = (int) eukConf.getProperty(FOLDER_ID);
    }

    return this.folderId;
  }

  private String getDocumentName() {

    if (this.documentName != null) {
      return this.documentName;
    }

    if (eukConf != null && eukConf.exists() && eukConf.getProperty(DOCUMENT_NAME) != null) {
      this.documentName = (String) eukConf.getProperty(DOCUMENT_NAME);
    }

    return this.documentName;
  }

  private int getCompanyId() {

    if (this.companyId != 0) {
      return this.companyId;
    }

    if (eukConf != null && eukConf.exists() && eukConf.getProperty(COMPANY_ID) != null) {
      this.companyId = (int) eukConf.getProperty(COMPANY_ID);
    }

    return this.companyId;
  }

  private int getVirtualPrintWorflowId() {

    if (this.virtualPrintWorflowId != 0) {
      return this.virtualPrintWorflowId;
    }

    if (eukConf != null && eukConf.exists() && eukConf.getProperty(VIRTUAL_PRINT_WORFLOW_ID) != null) {
      this.virtualPrintWorflowId = (int) eukConf.getProperty(VIRTUAL_PRINT_WORFLOW_ID);
    }

    return this.virtualPrintWorflowId;
  }

  /**
   * Null means "not loaded"; after the first read it becomes "" when absent, so the EukConf is
   * consulted only once.
   */
  private String comfrom = null;

  private String getComfrom() {

    if (comfrom != null) {
      return comfrom;
    }

    comfrom = "";
    if (eukConf != null && eukConf.exists() && eukConf.getProperty(COMFROM) != null) {
      comfrom = (String) eukConf.getProperty(COMFROM);
    }

    return comfrom;
  }

  private int getDocumentId() {

    if (this.documentId != 0) {
      return this.documentId;
    }

    if (eukConf != null && eukConf.exists() && eukConf.getProperty(DOCUMENT_ID) != null) {
      this.documentId = (int) eukConf.getProperty(DOCUMENT_ID);
    }

    return this.documentId;
  }

  private String getSignedPages() {

    if (this.signedPages != null) {
      return this.signedPages;
    }

    if (eukConf != null && eukConf.exists() && eukConf.getProperty(SIGNED_PAGES) != null) {
      this.signedPages = (String) eukConf.getProperty(SIGNED_PAGES);
    }

    return this.signedPages;
  }

  private int getUserId() {

    if (this.userId != 0) {
      return this.userId;
    }

    if (eukConf != null && eukConf.exists() && eukConf.getProperty(USER_ID) != null) {
      this.userId = (int) eukConf.getProperty(USER_ID);
    }

    return this.userId;
  }

  /**
   * Not cached, so it is read on every call; toString accepts whatever type was stored.
   */
  private String getCopyAfterUpload() {

    if (eukConf != null && eukConf.exists() && eukConf.getProperty(COPY_AFTER_UPLOAD) != null) {
      return eukConf.getProperty(COPY_AFTER_UPLOAD).toString();
    }

    return null;
  }

  private String getOverridedRoute() {

    if (this.overridedRoute != null) {
      return this.overridedRoute;
    }

    if (eukConf != null && eukConf.exists() && eukConf.getProperty(OVERRIDED_ROUTE) != null) {
      this.overridedRoute = (String) eukConf.getProperty(OVERRIDED_ROUTE);
    }

    return this.overridedRoute;
  }

  /**
   * When set, this value takes precedence; otherwise only the presence of the key in the EukConf
   * matters, not its value.
   */
  Boolean mailevaPostFile;

  public boolean isMailevaPostFile() {

    if (mailevaPostFile != null) {
      return mailevaPostFile;
    }

    if (eukConf != null && eukConf.exists() && eukConf.getProperty(MAILEVA_POST_FILE) != null) {
      return true;
    }

    return false;
  }

  public String getMd5() {
    return Util.getInstance().getMd5(this.file);
  }

  public String getName() {
    return this.file.getName();
  }

  public Path getPath() {
    return this.path;
  }

  private String getReadableSize() {
    return FileUtils.byteCountToDisplaySize(this.length());
  }

  public long getTime() {
    return this.time;
  }

  /**
   * Every call recomputes the MD5 and always puts hashMD5, file, folderId and name. Other keys are
   * added only when set: int ids when non-zero, strings when non-null, and comfrom when non-empty.
   * If no EukConf is loaded yet, it is fetched for the current path.
   */
  public HashMap<String, Object> getUploadParams() {

    HashMap<String, Object> params = new HashMap<>();

    params.put("hashMD5", this.getMd5());
    params.put("file", this.getFile());

    AppLogger.getInstance().log(this, "getUploadParams path " + this.path);
    AppLogger.getInstance().log(this, "getUploadParams null ? " + (this.eukConf == null));

    if (this.eukConf == null) {
      eukConf = EukConf.get(this.getAgent(), path, "TYPE_FILEUPLOAD_BUNDLE");
    }

    if (this.getCompanyId() != 0) {
      // Because of the non-zero check, Math.max only turns a negative id into 0; a stored -3 is
      // sent as 0. The same applies to the ids below.
      params.put(COMPANY_ID, Math.max(this.getCompanyId(), 0));
    }

    if (this.getVirtualPrintWorflowId() != 0) {
      params.put(VIRTUAL_PRINT_WORFLOW_ID, Math.max(this.getVirtualPrintWorflowId(), 0));
    }

    if (!this.getComfrom().equals("")) {
      params.put(COMFROM, this.getComfrom());
    }

    if (this.getDocumentId() != 0) {
      params.put(DOCUMENT_ID, Math.max(this.getDocumentId(), 0));
    }

    if (this.getUserId() != 0) {
      params.put(USER_ID, Math.max(this.getUserId(), 0));
    }

    if (this.getSignedPages() != null) {
      params.put(SIGNED_PAGES, this.getSignedPages());
    }

    if (this.getOverridedRoute() != null) {
      params.put(OVERRIDED_ROUTE, this.getOverridedRoute());
    }

    if (this.getCopyAfterUpload() != null) {
      params.put(COPY_AFTER_UPLOAD, this.getCopyAfterUpload());
    }

    if (this.isMailevaPostFile()) {
      params.put(MAILEVA_POST_FILE, this.isMailevaPostFile());
    }

    // Read straight from the EukConf without caching and passed on unchanged.
    if (eukConf.exists() && eukConf.getProperty(NEW_VERSION) != null) {
      params.put(NEW_VERSION, eukConf.getProperty(NEW_VERSION));
    }

    AppLogger.getInstance().log(this, "getUploadParams exist ? " + eukConf.exists());

    // Always present; it is 0 when no folder is stored.
    params.put(FOLDER_ID, Math.max(this.getFolderId(), 0));
    // For example, "report.pdf" with no stored name is sent as "report".
    params.put(DOCUMENT_NAME, this.getDocumentName() != null ? this.getDocumentName() : this.getBaseName());

    return params;
  }

  public boolean isEukFile() {
    return this.extension.equals(EUK_EXT);
  }

  public boolean isExtensionAllowed() {
    return Util.getInstance().isExtensionAllowed(this.extension);
  }

  private boolean isFree() {
    return Util.getInstance().fileIsClosed(this.file);
  }

  private boolean isHidden() {
    return this.file.isHidden();
  }

  /**
   * Does nothing on other operating systems; an IOException is logged and not rethrown.
   */
  public void setHidden(boolean status) {
    if (os.isWindows()) {
      try {
        Files.setAttribute(this.file.toPath(), "dos:hidden", status);
      } catch (IOException e) {
        AppLogger.getInstance().logException(this, e);
      }
    }
  }

  /**
   * Loads the EukConf lazily from the current path; it is linked when an association property is
   * present.
   */
  private boolean isLinked() {

    if (eukConf == null) {
      eukConf = EukConf.get(this.getAgent(), this.path, "TYPE_FILEUPLOAD_BUNDLE");
    }

    return eukConf.getProperty(ASSOCIATION) != null;
  }

  /**
   * Looks up the document whose id is stored under ON_UPLOAD_SUCCESS_DOCUMENT_ID_DELETE and
   * returns null when there is none. The cast requires an Integer.
   */
  private Document onUploadSuccessDocumentDelete() {

    if (eukConf == null) {
      eukConf = EukConf.get(this.getAgent(), this.path, "TYPE_FILEUPLOAD_BUNDLE");
    }

    if (eukConf.getProperty(ON_UPLOAD_SUCCESS_DOCUMENT_ID_DELETE) != null) {

      AppLogger.getInstance().log(this, "FileUploadBundle.ON_UPLOAD_SUCCESS_DOCUMENT_ID_DELETE " + eukConf.getProperty(ON_UPLOAD_SUCCESS_DOCUMENT_ID_DELETE));
      return DocumentFactory.getDocumentById((Integer) eukConf.getProperty(ON_UPLOAD_SUCCESS_DOCUMENT_ID_DELETE));
    }

    return null;
  }

  public void setPrintUploadBundle(PrintUploadBundle printUploadBundle) {
    this.printUploadBundle = printUploadBundle;
  }

  /**
   * Every condition must hold. With the virtual print module, a bundle whose print bundle is a
   * configuration request is excluded. Hidden files and open files are excluded unless their
   * settings, which default to false, allow them.
   */
  public boolean isProcessable() {

    boolean result = this.file.exists()
            && agent.isActive()
            && !this.file.isDirectory()
            && this.file.length() > 0
            && this.isExtensionAllowed()
            && agent.isValid();

    if (agent.hasModuleVirtualPrint()) {
      result = result && (printUploadBundle == null || !printUploadBundle.isConfigurationRequest());
    }

    if (!Settings.getInstance().getBoolean("UPLOAD_HIDDEN_FILE", false)) {
      result = result && !this.isHidden();
    }

    if (!Settings.getInstance().getBoolean("UPLOAD_OPEN_FILE", false)) {
      result = result && this.isFree();
    }

    return result;
  }

  /**
   * Adds the Uploader's own check on top of isProcessable.
   */
  public boolean isUploadable() {
    return this.isProcessable() && Uploader.getInstance().isUploadable(this);
  }

  private long length() {
    return this.file.length();
  }

  /**
   * The registry is re-keyed only when the previous path was registered, but this.path is always
   * updated to the file's current absolute path.
   */
  private void movePath() {

    final Path oldPath = this.path;
    final Path newPath = Paths.get(file.getAbsolutePath());

    if (fileUploadBundleList.containsKey(oldPath)) {

      fileUploadBundleList.put(newPath, this);
      fileUploadBundleList.remove(oldPath);
    }

    this.path = newPath;
  }

  /**
   * Does nothing when copy-on-success is disabled. The file is hidden while it moves, and the
   * finally block unhides it and sends the success notice even when the move failed.
   */
  private void moveToCopyDir() {

    if (!this.agent.getConfiguration().isCopyOnUploadSuccessEnable()) {
      return;
    }

    this.setHidden(true);

    File copyFile = new File(this.agent.getCopyDir(), getName());

    try {

      // The counter is incremented before use, so the first prefixed name is "(2)": if "a.pdf" is
      // taken, it tries "(2)a.pdf", then "(3)a.pdf".
      int i = 1;

      // Prefix the name with "(n)" until it no longer clashes with an existing file
      while (copyFile.exists()) {
        i++;
        copyFile = new File(this.agent.getCopyDir(), "(" + String.valueOf(i) + ")" + this.getName());
      }

      FileUtils.moveFile(this.file, copyFile);

      // Removes any source file still left after the move.
      if (this.file.exists()) {
        FileUtils.deleteQuietly(this.file);
      }

      // Only the file reference follows the move; path keeps the registry key, so onDestroy still
      // finds the entry.
      this.file = copyFile;
    } catch (IOException e) {
      AppLogger.getInstance().logException(this, e);
    } finally {
      this.setHidden(false);
      this.notifySuccess();
    }
  }

  /**
   * Unlike the copy directory, this runs without any configuration check, and the finally block
   * always calls onDestroy, so the bundle is unregistered and its EukConf deleted whether or not
   * the move succeeded.
   */
  public void moveToErrorDir() {

    AppLogger.getInstance().log(this, "moveToErrorDir");

    this.setHidden(true);

    File errorFile = new File(this.agent.getErrorDir(), this.file.getName());

    try {

      int i = 1;

      // Prefix the name with "(n)" until it no longer clashes with an existing file
      while (errorFile.exists()) {
        i++;
        errorFile = new File(this.agent.getErrorDir(), "(" + String.valueOf(i) + ")" + this.file.getName());
      }

      FileUtils.moveFile(this.file, errorFile);

      if (this.file.exists()) {
        FileUtils.deleteQuietly(this.file);
      }

      this.file = errorFile;
    } catch (IOException e) {
      AppLogger.getInstance().logException(this, e);
    } finally {
      this.setHidden(false);
      this.onDestroy();
    }
  }

  /**
   * Only for verbose agents. When the peer reports more than one agent, the agent's profile is
   * appended to the title.
   */
  public void notifyFail(String reason) {

    if (!agent.isVerbose()) {
      return;
    }

    String title = I18n.getInstance().getString("Echec envoi");

    if (AgentPeer.getInstance().count() > 1) {
      title = title.concat(" (" + agent.getProfile().toString() + ")");
    }

    Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.ERROR, title, reason)));
  }

  /**
   * Only for verbose agents. One application type, and any bundle flagged as mailevaPostFile, gets
   * a "being processed" message; all others get a "sent" message.
   */
  public void notifySuccess() {

    if (!agent.isVerbose()) {
      return;
    }

    String title;

    if (!ApplicationInstanceManager
            .getApplicationType()
            .equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {

      title = I18n.getInstance().getString("Envoi réussi");
    } else {
      title = I18n.getInstance().getString("Traitement en cours");
    }

    if (AgentPeer.getInstance().count() > 1) {
      title = title.concat(" (" + agent.getProfile().toString() + ")");
    }

    if (!ApplicationInstanceManager
            .getApplicationType()
            .equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION) && !isMailevaPostFile()) {

      Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.INFO, title, I18n.getInstance().getString("Le document a bien été envoyé").concat(" : ").concat(FileUploadBundle.this.getName()))));
    } else {
      Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.INFO, title, I18n.getInstance().getString("Le document %s est en cours de traitement", FileUploadBundle.this.getName()))));
    }
  }

  /**
   * Works on the instance registered under this.path, not necessarily this object. It deletes that
   * instance's EukConf and print bundle, then unregisters it. If the path is not registered, it
   * only logs, and no EukConf is deleted.
   */
  public void onDestroy() {

    if (fileUploadBundleList.containsKey(this.path)) {

      AppLogger.getInstance().log(this, "remove fileUploadBundleList " + this.getName());

      if (fileUploadBundleList.get(this.path).eukConf != null && fileUploadBundleList.get(this.path).eukConf.exists()) {
        fileUploadBundleList.get(this.path).eukConf.delete();
        fileUploadBundleList.get(this.path).eukConf = null;
      } else {
        AppLogger.getInstance().log(this, "DB !!! Not removed cause not config" + this.path);
      }

      if (fileUploadBundleList.get(this.path).printUploadBundle != null) {
        PrintUploadBundle.delete(fileUploadBundleList.get(this.path).printUploadBundle);
      }

      fileUploadBundleList.remove(this.path);

    } else {
      AppLogger.getInstance().log(this, "!!! Not removed " + this.path);
    }
  }

  /**
   * Permission failures move the file to the error directory, which also destroys the bundle. Any
   * other failure sends UPLOAD_FILES_FAILED with the path and leaves the file and the registry
   * entry in place.
   */
  public void onUploadFail(WebServiceException webServiceException) {

    this.setHidden(false);

    Facade.getInstance().sendNotification(new Notification(Notify.LINKAGE_FAIL, this));

    String reason = webServiceException.getMessage();

    if (webServiceException.getException() == WebServiceException.Exception.NOT_ALLOWED_TO_CREATE_DOCUMENT || webServiceException.getException() == WebServiceException.Exception.FORBIDDEN) {

      reason = I18n.getInstance().getString("not_allowed_to_create_document");
      this.moveToErrorDir();
    } else if (webServiceException.getException() == WebServiceException.Exception.SENT_NOT_ALLOWED) {

      Facade.getInstance().sendNotification(new Notification(Notify.ANALYTICS_TRACKING, new AnalyticsTracker("SENT_NOT_ALLOWED", this.getName())));

      reason = I18n.getInstance().getString("Vous n'avez pas le droit d'envoyer de document avec ce compte");
      this.moveToErrorDir();
    } else {
      Facade.getInstance().sendNotification(new Notification(Notify.UPLOAD_FILES_FAILED, this.getPath().toAbsolutePath()));
    }

    if (agent.isVerbose()) {

      this.notifyFail(I18n.getInstance().getString("L'envoi du fichier a échoué").concat(" : ").concat(this.getName()).concat("\n" + reason));
    }
  }

  public void onUploadSuccess(JsonParser jsonParser) {
    
    AppLogger.getInstance().log(this, "this.isLinked() " + this.isLinked());

    this.setHidden(false);

    Integer id = null;

    if (jsonParser.getJsonObject("data") != null) {
      // Adds the local path to the response data before the whole parser is forwarded in the final
      // notification.
      jsonParser.getJsonObject("data").accumulate(PATH_OF_LOCAL_FILE, this.getPath().toString());

      if (jsonParser.getJsonObject("data").getInt("id") != null) {
        id = jsonParser.getJsonObject("data").getInt("id");
      }
    }

    if (id != null) {
      // For a linked file, the returned id is stored in this EukConf, and the path-to-id pair is
      // written into the association EukConf found at the stored association path. LINKAGE_TRY is
      // then scheduled after a delay of 5 time units, keyed by this bundle's hash code.
      if (this.isLinked()) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(DOCUMENT_ID, id);
        this.eukConf.write(hashMap);

        EukConf associationEukConf = EukConf.get(this.getAgent(), Paths.get((String) this.eukConf.getProperty(ASSOCIATION)), "TYPE_DOCUMENT_ASSOCIATION");
        hashMap = new HashMap<>();
        hashMap.put(this.path.toString(), id);
        associationEukConf.write(hashMap);

        Facade.getInstance().scheduleDelayableOnNewThread(this.hashCode(), "LINKAGE_TRY", () -> {

          Facade.getInstance().sendNotification(new Notification(Notify.LINKAGE_TRY, this));
        }, 5L);
      }

      // The document named by ON_UPLOAD_SUCCESS_DOCUMENT_ID_DELETE gets a LINKAGE_CLONE notice
      // with the new id and is then deleted.
      if (agent.hasModuleAutoUpdateDocument()) {
        final Document document = this.onUploadSuccessDocumentDelete();

        if (document != null) {
          Facade.getInstance().sendNotification(new Notification(Notify.LINKAGE_CLONE, new Object[]{document, id}));
          document.delete();
        } else {
          AppLogger.getInstance().log(this, "document null ! ");
        }
      }

    } else {
      AppLogger.getInstance().log(this, "id NULL");
    }

    // COPY_SENT_FILES (default true) decides, unless copyAfterUpload was requested, in which case
    // COPY_SENT_FILES_SYNCHRO (default false) decides. If no copy is made, a file under the main
    // directory is deleted; for example, a sent file in the main directory with copying off is
    // deleted and reported as sent. A file elsewhere is left untouched.
    boolean move = Settings.getInstance().getBoolean("COPY_SENT_FILES", true);

    if (this.getUploadParams().containsKey(COPY_AFTER_UPLOAD)) {
      move = Settings.getInstance().getBoolean("COPY_SENT_FILES_SYNCHRO", false);
    }

    if (move && agent.getConfiguration().isCopyOnUploadSuccessEnable()) {
      this.moveToCopyDir();
    } else if (Paths.get(this.file.getAbsolutePath()).startsWith(this.agent.getMainDir())) {

      this.delete();
      this.notifySuccess();
    }

    // New-version uploads take precedence, then mailevaPostFile, then the generic success notice.
    if (this.getUploadParams().containsKey(NEW_VERSION)) {
      Facade.getInstance().sendNotification(new Notification(Notify.UPLOAD_VERSION_FILES_SUCCESS, jsonParser));
    } else if (this.getUploadParams().containsKey(MAILEVA_POST_FILE)) {
      Facade.getInstance().sendNotification(new Notification(Notify.UPLOAD_FILES_MAILEVA_SUCCESS, jsonParser));
    } else {
      Facade.getInstance().sendNotification(new Notification(Notify.UPLOAD_FILES_SUCCESS, jsonParser));
    }

    // Runs last because the getUploadParams calls above still read the EukConf that onDestroy
    // deletes.
    this.onDestroy();
  }

  private void delete() {
    FileUtils.deleteQuietly(this.getFile());
  }

  /**
   * Shows a progress notice for verbose agents unless the application type is the one excluded
   * here. Files over 2,000,000 bytes get a size suffix; 3,500,000 bytes shows "name ~= 3 MB",
   * because the display size rounds down to whole units.
   */
  public void upload() {

    if (!ApplicationInstanceManager
            .getApplicationType()
            .equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {

      if (agent.isVerbose()) {

        String message = this.getName();

        if (this.length() > 2000000L) {
          message = this.getName() + " ~= " + this.getReadableSize();
        }

        String title = I18n.getInstance().getString("Envoi en cours");

        if (AgentPeer.getInstance().count() > 1) {
          title = title.concat(" (" + agent.getProfile().toString() + ")");
        }

        Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.INFO, title, message)));
      }
    }

    Uploader.getInstance().upload(this);
  }

}
