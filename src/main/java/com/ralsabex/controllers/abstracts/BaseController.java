/*
 * Abstract base for view controllers that observe notifications and own a container node tree.
 * Subclasses call onCreate to register as an observer and setContent to install their view;
 * onDestroy removes listeners, unregisters and empties everything. Sizing helpers keep a region's
 * preferred and maximum size equal to its parent's or the scene's size minus managed siblings,
 * using property listeners that are added once per region. Lookups by id search a lazily built,
 * flattened list of the container's nodes, which setContent resets and a failed lookup rebuilds
 * once. Clear-button setup for ControlsFX text fields reaches a private TextFields method by
 * reflection.
 */
package com.ralsabex.controllers.abstracts;

import com.ralsabex.Main;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.IEventListener;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Accordion;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.controlsfx.control.textfield.CustomPasswordField;
import org.controlsfx.control.textfield.CustomTextField;
import org.controlsfx.control.textfield.TextFields;
import org.controlsfx.glyphfont.FontAwesome;
import org.reactfx.Subscription;

public abstract class BaseController implements IObserver, IGarbageAllowable, IEventListener {

  /**
   * Names this controller handles; returned by getListNotificationInterests and cleared in
   * onDestroy.
   */
  protected final HashSet<Notify> listNotification = new HashSet<>();

  /**
   * Root of the controller's view. setContent and the id lookups need it to be non-null, and
   * onDestroy sets it to null.
   */
  protected Parent container;

  /**
   * Maps each content region to the region last bound to fill its width, so repeated calls for the
   * same pair do not add another listener.
   */
  private HashMap<Region, Region> fillNodeWidthRegionRegion = new HashMap<>();

  private HashMap<Region, Region> fillNodeHeightRegionRegion = new HashMap<>();

  /**
   * Regions already bound to the scene height; guards against a second listener for the same
   * region.
   */
  private HashSet<Region> fillNodeHeight = new HashSet<>();

  private HashSet<Region> fillNodeWidth = new HashSet<>();

  private HashSet<Region> maxNodeWidth = new HashSet<>();

  /**
   * Shown in fields prepared by setupClearProgressField; nulled in onDestroy.
   */
  private ProgressIndicator progressIndicator = new ProgressIndicator();
  /**
   * bouchon for passing model beteen 2 controllers views
   */
  private Object bundle = null;

  private Subscription subscription;

  /**
   * Flattened cache of the container tree, built on the first id lookup. Null means it must be
   * rebuilt.
   */
  private ObservableList<Node> nodes;

  @Override
  public Subscription getSubscriptions() {
    return this.subscription;
  }

  @Override
  public void setSubscription(final Subscription subscription) {
    this.subscription = subscription;
  }

  @Override
  public void setSubscriptionsEmpty() {
    this.subscription = null;
  }

  /**
   * Fill the node's width within the content, minus the width of its managed
   * siblings (ignored for a VBox).
   * 
   * @param content
   * @param filled
   */
  public void fillNodeWidth(final Region content, final Region filled) {

    // Null arguments are ignored silently. Any error in the sizing is logged rather than thrown.
    if ((content == null) || (filled == null)) {
      return;
    }
    try {
      // A listener is added only for a new content or a different filled region. An earlier
      // listener for the same content stays in place.
      if ((!this.fillNodeWidthRegionRegion.containsKey(content))
          || (this.fillNodeWidthRegionRegion.get(content) != filled)) {
        this.fillNodeWidthRegionRegion.put(content, filled);
        this.addPropertyEventListener((ObservableValue) content.layoutBoundsProperty(),
            change -> {
              Double widthSibling = 0.;
              // VBox children stack vertically, so their widths are not subtracted.
              if (!(content instanceof VBox)) {
                for (final Node sibling : content.getChildrenUnmodifiable()) {
                  if ((sibling != filled) && (sibling.isManaged())) {
                    widthSibling += sibling.getBoundsInParent().getWidth();
                  }
                }
              }
              // Example: content 500 wide with managed siblings 120 and 80 gives the filled region
              // 300 as both preferred and maximum width.
              filled.setPrefWidth(content.getBoundsInParent().getWidth() - widthSibling);
              filled.setMaxWidth(content.getBoundsInParent().getWidth() - widthSibling);
            });
      }
      // Applies the size at once, because the listener fires only on a later change of the layout
      // bounds.
      Double widthSibling = 0.;
      if (!(content instanceof VBox)) {
        for (final Node sibling : content.getChildrenUnmodifiable()) {
          if ((sibling != filled) && (sibling.isManaged())) {
            widthSibling += sibling.getBoundsInParent().getWidth();
          }
        }
      }
      filled.setPrefWidth(content.getBoundsInParent().getWidth() - widthSibling);
      filled.setMaxWidth(content.getBoundsInParent().getWidth() - widthSibling);
    } catch (final Throwable e) {
      AppLogger.getInstance().logThrowable(BaseController.class, e);
    }
  }

  @Override
  public HashSet<Notify> getListNotificationInterests() {
    return this.listNotification;
  }

  /**
   * Pane loses its children, while ScrollPane and TitledPane lose their single content. Errors are
   * swallowed.
   */
  protected void clearContent() {
    try {
      if (this.getContainer() instanceof Pane) {
        ((Pane) this.getContainer()).getChildren().clear();
      }
      if (this.getContainer() instanceof ScrollPane) {
        ((ScrollPane) this.getContainer()).setContent(null);
      } else if (this.getContainer() instanceof TitledPane) {
        ((TitledPane) this.getContainer()).setContent(null);
      }
    } catch (final Throwable e) {
      // NOT LOGGABLE
    }
  }

  /**
   * Fill the node's height within the content, minus the height of its managed
   * siblings (Maximize).
   * 
   * @param content
   * @param filled
   */
  protected void fillNodeHeight(final Region content, final Region filled) {

    // Works like the width variant, except that siblings are always subtracted, whatever the
    // container type.
    if ((content == null) || (filled == null)) {
      return;
    }
    try {
      if ((!this.fillNodeHeightRegionRegion.containsKey(content))
          || (this.fillNodeHeightRegionRegion.get(content) != filled)) {
        this.fillNodeHeightRegionRegion.put(content, filled);
        this.addPropertyEventListener((ObservableValue) content.layoutBoundsProperty(),
            change -> {
              Double heightSibling = 0.;
              for (final Node sibling : content.getChildrenUnmodifiable()) {
                if ((sibling != filled) && (sibling.isManaged())) {
                  heightSibling += sibling.getBoundsInParent().getHeight();
                }
              }
              // Example: content 600 high with managed siblings 50 and 40 gives 510.
              filled.setPrefHeight(content.getBoundsInParent().getHeight() - heightSibling);
              filled.setMaxHeight(content.getBoundsInParent().getHeight() - heightSibling);
            });
      }
      Double heightSibling = 0.;
      for (final Node sibling : content.getChildrenUnmodifiable()) {
        if ((sibling != filled) && (sibling.isManaged())) {
          heightSibling += sibling.getBoundsInParent().getHeight();
        }
      }
      filled.setPrefHeight(content.getBoundsInParent().getHeight() - heightSibling);
      filled.setMaxHeight(content.getBoundsInParent().getHeight() - heightSibling);
    } catch (final Throwable e) {
      AppLogger.getInstance().logThrowable(this, e);
    }
  }

  /**
   * Fill the node's height within the scene (Maximize); does nothing while
   * {@link Main#getScene()} is null.
   * 
   * @param filled
   */
  protected void fillNodeHeight(final Region filled) {

    // Siblings are taken from the scene root's children, not from the filled region's parent.
    // Errors raised here reach the caller.
    if (filled == null) {
      return;
    }
    if ((Main.getScene() != null) && (this.fillNodeHeight != null)) {
      if (!this.fillNodeHeight.contains(filled)) {
        this.fillNodeHeight.add(filled);

        // Recomputes whenever the scene height changes; the scene is read again inside the
        // listener on each change.
        this.addPropertyEventListener((ObservableValue) Main.getScene().heightProperty(),
            change -> {
              Double heightSibling = 0.;
              for (final Node sibling : this.getRoot().getChildrenUnmodifiable()) {
                if ((sibling != filled) && (sibling.isManaged())) {
                  heightSibling += sibling.getBoundsInParent().getHeight();
                }
              }
              filled.setPrefHeight(Main.getScene().heightProperty().doubleValue() - heightSibling);
              filled.setMaxHeight(Main.getScene().heightProperty().doubleValue() - heightSibling);
            });
      }
      // Example: scene 800 high and a managed toolbar of 60 among the root's children gives 740.
      Double heightSibling = 0.;
      for (final Node sibling : this.getRoot().getChildrenUnmodifiable()) {
        if ((sibling != filled) && (sibling.isManaged())) {
          heightSibling += sibling.getBoundsInParent().getHeight();
        }
      }
      filled.setPrefHeight(Main.getScene().heightProperty().doubleValue() - heightSibling);
      filled.setMaxHeight(Main.getScene().heightProperty().doubleValue() - heightSibling);
    }
  }

  /**
   * Throws NullPointerException while Main has no scene.
   */
  public Parent getRoot() {
    return Main.getScene().getRoot();
  }

  /**
   * Fill the node's width within the scene (Maximize).
   * 
   * @param filled
   */
  protected void fillNodeWidth(final Region filled) {

    // Does nothing until a scene exists. Later calls for the same region only reapply the size.
    if (filled == null) {
      return;
    }
    try {
      if (Main.getScene() != null) {
        if (!this.fillNodeWidth.contains(filled)) {
          this.fillNodeWidth.add(filled);
          this.addPropertyEventListener((ObservableValue) Main.getScene().widthProperty(),
              change -> {
                Double widthSibling = 0.;
                for (final Node sibling : this.getRoot().getChildrenUnmodifiable()) {
                  if ((sibling != filled) && (sibling.isManaged())) {
                    widthSibling += sibling.getBoundsInParent().getWidth();
                  }
                }
                filled.setPrefWidth(Main.getScene().widthProperty().doubleValue() - widthSibling);
                filled.setMaxWidth(Main.getScene().widthProperty().doubleValue() - widthSibling);
              });
        }
        // Example: scene 1024 wide and root siblings totalling 200 give 824.
        Double widthSibling = 0.;
        for (final Node sibling : this.getRoot().getChildrenUnmodifiable()) {
          if ((sibling != filled) && (sibling.isManaged())) {
            widthSibling += sibling.getBoundsInParent().getWidth();
          }
        }
        filled.setPrefWidth(Main.getScene().widthProperty().doubleValue() - widthSibling);
        filled.setMaxWidth(Main.getScene().widthProperty().doubleValue() - widthSibling);
      }
    } catch (final Throwable e) {
      AppLogger.getInstance().logThrowable(this, e);
    }
  }

  /**
   * Binds the region to the full scene width with no sibling subtraction; the same listener-once
   * rule applies.
   */
  protected void setMaxWidth(final Region filled) {

    if (filled == null) {
      return;
    }
    try {
      if (Main.getScene() != null) {
        if (!this.maxNodeWidth.contains(filled)) {
          this.maxNodeWidth.add(filled);
          this.addPropertyEventListener((ObservableValue) Main.getScene().widthProperty(),
              change -> {
                filled.setPrefWidth(Main.getScene().widthProperty().doubleValue());
                filled.setMaxWidth(Main.getScene().widthProperty().doubleValue());
              });
        }
        filled.setPrefWidth(Main.getScene().widthProperty().doubleValue());
        filled.setMaxWidth(Main.getScene().widthProperty().doubleValue());
      }
    } catch (final Throwable e) {
      AppLogger.getInstance().logThrowable(this, e);
    }
  }

  /**
   * @return the bundle
   */
  protected Object getBundle() {
    return this.bundle;
  }

  /**
   * @param bundle the bundle to set
   */
  public void setBundle(final Object bundle) {
    this.bundle = bundle;
  }

  /**
   * @param id
   * @return the node with the given id
   */
  @SuppressWarnings("unchecked")
  public final <T extends Node> T getChildByID(final String id) {
    // The first lookup may build the cache. On a miss, the cache is discarded and rebuilt from the
    // current tree, which picks up nodes added after it was built.
    Node node = this.getChildByID(this.getContainer(), id);
    if (node == null) {
      // clear cache and retry
      this.nodes.clear(); // filled by the lookup above
      this.nodes = null;
      node = this.getChildByID(this.getContainer(), id);
      // still null then throw exception
      if (node == null) {
        AppLogger.getInstance().log(this, "on cache clear getChildById returned null for component id=" + id);
        // The method therefore never returns null. A wrong type parameter shows up as a
        // ClassCastException at the caller.
        throw new NullPointerException("getChildById returned null for component id=" + id);
      } else {
        AppLogger.getInstance().log(this, "!! on cache clear getChildById returned id=" + id);
      }
    }
    return (T) node;
  }

  /**
   * @param id
   * @return the node with the given id
   * @throws NullPointerException
   */
  protected final Node getChild(final String id) throws NullPointerException {
    // getChildByID already throws when nothing is found.
    final Node node = this.getChildByID(id);
    if (node == null) {
      throw new NullPointerException("getChildById returned null for component id=" + id);
    }
    return node;
  }

  /**
   * @param container
   * @param id
   * @return the cached node with the given id, or null
   */
  private Node getChildByID(final Parent container, final String id) {
    // Returns the first match in list order. Each level lists its direct children before their
    // descendants, so an id on a shallower node wins over the same id deeper down.
    if (this.nodes == null) {
      this.nodes = this.getNodes(container);
    }
    for (final Node node : this.nodes) {
      if ((node != null) && (node.idProperty() != null) && (node.idProperty().get() != null)
          && (node.idProperty().get().equals(id))) {
        return node;
      }
    }
    return null;
  }

  /**
   * @param container
   * @return the container and all its descendant nodes
   */
  private ObservableList<Node> getNodes(final Parent container) {

    // A null container gives an empty list.
    final ObservableList<Node> nodes = FXCollections.observableArrayList();

    if (container != null) {
      nodes.add(container);
    }
    // The content of a TitledPane or ScrollPane, the items of a SplitPane and the panes of an
    // Accordion are followed explicitly instead of through getChildrenUnmodifiable.
    if (container instanceof TitledPane) {
      final Node node = ((TitledPane) container).getContent();
      if (node != null) {
        nodes.add(node);
      }
      if (node instanceof Parent) {
        nodes.addAll(this.getNodes((Parent) node));
      }
    } else if (container instanceof ScrollPane) {
      final Node node = ((ScrollPane) container).getContent();
      if (node != null) {
        nodes.add(node);
      }
      if (node instanceof Parent) {
        nodes.addAll(this.getNodes((Parent) node));
      }
    } else if (container instanceof SplitPane) {
      final ObservableList<Node> _nodes = ((SplitPane) container).getItems();
      for (final Node _node : _nodes) {
        if (_node != null) {
          nodes.add(_node);
        }
      }
      _nodes.stream()
          .filter(node -> node instanceof Parent)
          .forEach(node -> {
            nodes.addAll(this.getNodes((Parent) node));
          });
    } else if (container instanceof Accordion) {
      final ObservableList<TitledPane> _nodes = ((Accordion) container).getPanes();
      for (final Node _node : _nodes) {
        if (_node != null) {
          nodes.add(_node);
        }
      }
      _nodes.stream()
          .filter(Objects::nonNull)
          .forEach(node -> {
            nodes.addAll(this.getNodes(node));
          });
    } else if (container != null) {
      // Any other Parent is walked through its unmodifiable children, recursing into each child
      // that is itself a Parent.
      final ObservableList<Node> _nodes = container.getChildrenUnmodifiable();
      for (final Node _node : _nodes) {
        if (_node != null) {
          nodes.add(_node);
        }
      }
      _nodes.stream()
          .filter(node -> node instanceof Parent)
          .forEach(node -> {
            nodes.addAll(this.getNodes((Parent) node));
          });
    }

    return nodes;
  }

  /**
   * @return the container
   */
  public Parent getContainer() {
    return this.container;
  }

  @Override
  public abstract void handleNotification(INotification note);

  protected void onCreate() {
    this.register(); // add observer into queue and enable its handle notification
  }

  public void onDestroy() {

    // Listeners and the observer registration are removed first, so no resize or notification
    // callback runs against the state cleared below.
    this.removeAllEventListener();
    this.unregister();
    this.clearContent();
    AppLogger.getInstance().log(this, "onDestroy : " + getClass().getSimpleName());
    if (this.fillNodeWidthRegionRegion != null) {
      this.fillNodeWidthRegionRegion.clear();
    }
    if (this.fillNodeHeightRegionRegion != null) {
      this.fillNodeHeightRegionRegion.clear();
    }
    if (this.fillNodeHeight != null) {
      this.fillNodeHeight.clear();
    }
    if (this.fillNodeWidth != null) {
      this.fillNodeWidth.clear();
    }
    if (this.maxNodeWidth != null) {
      this.maxNodeWidth.clear();
    }
    this.bundle = null;
    this.progressIndicator = null;
    this.listNotification.clear();
    if (this.nodes != null) {
      // Empties every cached Pane, not only the container.
      for (final Node node : this.nodes) {
        if (node instanceof Pane) {
          ((Pane) node).getChildren().clear();
        }
      }
      this.nodes.clear();
      this.nodes = null;
    }
    this.purge();
    // After this, getContainer returns null, and any further setContent or lookup fails.
    this.container = null;
  }

  protected void setContent(final Node content) {
    // The tree is about to change, so the id cache is dropped and rebuilt on the next lookup.
    this.nodes = null;
    if (this.getContainer() instanceof ScrollPane) {
      ((ScrollPane) this.getContainer()).setContent(content);
      // For ScrollPane and TitledPane the method returns here, so the visibility and mouse handler
      // below apply only to other containers.
      return;
    }
    if (this.getContainer() instanceof TitledPane) {
      ((TitledPane) this.getContainer()).setContent(content);
      return;
    }
    if (this.getContainer() instanceof Pane) {
      ((Pane) this.getContainer()).getChildren().setAll(content);
    }
    this.getContainer().setVisible(true);
    // Each call adds another mouse handler to the container.
    this.enableEasterEgg(this.getContainer());
  }

  protected void setGraphicLeft(final CustomTextField customTextField, final Node glyph) {
    try {
      // Calls the private static TextFields.setupClearButtonField by reflection to put a clear
      // button in the field's right slot. If that fails, the error is logged and the left graphic
      // is not set.
      final Method m = TextFields.class.getDeclaredMethod(
          "setupClearButtonField", TextField.class,
          ObjectProperty.class);
      m.setAccessible(true);
      m.invoke(null, customTextField,
          customTextField.rightProperty());
      customTextField.setLeft(glyph);
    } catch (final Throwable e) {
      AppLogger.getInstance().logThrowable(this, e);
    }
  }

  protected void setupClearLoginField(final CustomTextField customTextField) {
    // An 18-pixel icon coloured with the SECONDARY_COLOR_PICTO setting, falling back to the given
    // default.
    this.setGraphicLeft(customTextField, IconFactory.geticon(FontAwesome.Glyph.USER, Double.valueOf(18),
        Settings.getInstance().getString("SECONDARY_COLOR_PICTO", "#A9A9A9")));
  }

  protected void setupClearNewFolderField(final CustomTextField customTextField) {
    this.setGraphicLeft(customTextField, IconFactory.geticon(FontAwesome.Glyph.FOLDER, Double.valueOf(18),
        Settings.getInstance().getString("SECONDARY_COLOR_PICTO", "#A9A9A9")));
  }

  protected void setupClearDocumentNameField(final CustomTextField customTextField) {
    this.setGraphicLeft(customTextField, IconFactory.geticon(FontAwesome.Glyph.FILE_PDF_ALT, Double.valueOf(18),
        Settings.getInstance().getString("SECONDARY_COLOR_PICTO", "#A9A9A9")));
  }

  protected void setupClearPasswordField(final CustomPasswordField customTextField) {
    // Repeats setGraphicLeft inline, because CustomPasswordField is a PasswordField and not a
    // CustomTextField.
    try {
      final Method m = TextFields.class.getDeclaredMethod(
          "setupClearButtonField", TextField.class, ObjectProperty.class);
      m.setAccessible(true);
      m.invoke(null, customTextField, customTextField.rightProperty());
      customTextField.setLeft(IconFactory.geticon(FontAwesome.Glyph.LOCK, Double.valueOf(18),
          Settings.getInstance().getString("SECONDARY_COLOR_PICTO", "#A9A9A9")));
    } catch (final Throwable e) {
      AppLogger.getInstance().logThrowable(this, e);
    }
  }

  protected void setupClearSearchField(final CustomTextField customTextField) {
    this.setGraphicLeft(customTextField, IconFactory.geticon(FontAwesome.Glyph.SEARCH, Double.valueOf(18),
        Settings.getInstance().getString("SECONDARY_COLOR_PICTO", "#A9A9A9")));
  }

  protected void setupClearProgressField(final CustomTextField customTextField) {
    // Caps the shared indicator at 18×18 so it fits beside the text, the same size as the icons.
    this.progressIndicator.setMaxSize(18, 18);
    this.setGraphicLeft(customTextField, this.progressIndicator);
  }

  // not locked by default
  public boolean isLocked(final INotification note) {
    // Subclasses may override this to report a lock for a given notification.
    return false;
  }

  private void enableEasterEgg(final Node node) {
    // Ctrl+Alt with any mouse press on the node calls Main.showEasterEgg.
    this.addMouseEventListener(node, MouseEvent.MOUSE_PRESSED, event -> {
      // ALT + CTRL + pressed = easter.egg
      if (event.isAltDown() && event.isControlDown()) {
        Main.showEasterEgg();
      }
    });
  }
}
