/*
 * Builds a JavaFX node that shows an image in a white box with a reflection below it, then tilts
 * the whole node with a perspective transform driven by the angle property. The constructor fixes
 * the height, half-width and depth. Each change of angle recomputes all four corners of the
 * transform.
 */
package com.ralsabex.core.ui.displayShelf;

import com.ralsabex.core.ImageViewCached;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Parent;
import javafx.scene.effect.PerspectiveTransform;
import javafx.scene.effect.Reflection;
import javafx.scene.image.Image;
import javafx.scene.layout.VBox;

class PerspectiveImage extends Parent {

  public static final double REFLECTION_SIZE = 0.12;

  private PerspectiveTransform transform = new PerspectiveTransform();

  private double height;
  private double radius_h;
  private double back;
  /**
   * invalidated runs only when the value changes, so the transform keeps its default corners until
   * angle is set to something other than 45. Example: width 200 and height 100 give radius_h 100,
   * back 20 and height 112. At angle 30 (sin 0.5, cos about 0.866), lx=49, rx=151, uly=-17.32 and
   * ury=17.32, giving corners UL(49,-17.32), UR(151,17.32), LR(151,94.68) and LL(49,129.32).
   */
  final DoubleProperty angle = new SimpleDoubleProperty(45) {
    @Override
    protected void invalidated() {
      final double lx = radius_h - Math.sin(Math.toRadians(angle.get())) * radius_h - 1;
      final double rx = radius_h + Math.sin(Math.toRadians(angle.get())) * radius_h + 1;
      final double uly = -Math.cos(Math.toRadians(angle.get())) * back;
      final double ury = -uly;

      transform.setUlx(lx);
      transform.setUly(uly);
      transform.setUrx(rx);
      transform.setUry(ury);
      transform.setLrx(rx);
      transform.setLry(height + uly);
      transform.setLlx(lx);
      transform.setLly(height + ury);
    }
  };

  PerspectiveImage(Image image, double width, double height) {
    // Height includes the reflection strip: 100 becomes 112 with REFLECTION_SIZE 0.12. Width only
    // sets radius_h and back; the image itself is not resized.
    this.height = height + height * REFLECTION_SIZE;
    radius_h = width / 2.0;
    back = width / 10;

    VBox vBox = new VBox();
    vBox.getStyleClass().addAll("screenshotVirtualPrint");
    vBox.setStyle("-fx-background-color:#FFFFFF;");
    ImageViewCached imageView = new ImageViewCached(image);
    imageView.setSmooth(true);

    Reflection reflection = new Reflection();
    reflection.setFraction(REFLECTION_SIZE);
    vBox.setEffect(reflection);

    setEffect(transform);
    vBox.getChildren().setAll(imageView);

    getChildren().addAll(vBox);
  }
}
