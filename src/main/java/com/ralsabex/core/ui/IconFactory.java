package com.ralsabex.core.ui;

import com.ralsabex.Main;

import java.io.InputStream;

import javafx.scene.control.OverrunStyle;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;
import org.controlsfx.glyphfont.GlyphFont;
import org.controlsfx.glyphfont.GlyphFontRegistry;

/**
 * Factory pour les icônes de l'application
 */
public class IconFactory {
    static {
        // Runs once, on first use of IconFactory, so every font is available before any icon or
        // styled text needs it. The size 16 applies only to the returned Font; the family can then
        // be used at any size.
        Font.loadFont(Main.getResource("graphics/fontawesome.ttf").toExternalForm(), 16);
        Font.loadFont(Main.getResource("graphics/segoeui.ttf").toExternalForm(), 16);
        Font.loadFont(Main.getResource("graphics/segoeuib.ttf").toExternalForm(), 16);
        Font.loadFont(Main.getResource("graphics/OpenSans-Regular.ttf").toExternalForm(), 16);
        Font.loadFont(Main.getResource("graphics/OpenSans-Bold.ttf").toExternalForm(), 16);
        Font.loadFont(Main.getResource("graphics/OpenSans-Italic.ttf").toExternalForm(), 16);
        Font.loadFont(Main.getResource("graphics/OpenSans-BoldItalic.ttf").toExternalForm(), 16);
        Font.loadFont(Main.getResource("graphics/OpenSans-Semibold.ttf").toExternalForm(), 16);
        Font.loadFont(Main.getResource("graphics/HelveticaNeue.ttf").toExternalForm(), 16);
        Font.loadFont(Main.getResource("graphics/helvetica-neue-bold.ttf").toExternalForm(), 16);
        // Registering the bundled file as a glyph font lets "FontAwesome|" lookups in Glyph.create
        // resolve to it.
        InputStream is = Main.getResourceAsStream("graphics/fontawesome.ttf");
        GlyphFont fa = new FontAwesome(is);
        GlyphFontRegistry.register(fa);
    }

    /**
     * Return an icon with available parameters
     *
     * @param icon  The icon to use
     * @param size  Size of the icon to scale
     * @param color The hexadecimal color of icon to use
     * @return Glyph object
     * @see #geticon(FontAwesome.Glyph, Double, String, FontAwesome.Glyph, Double, String)
     */
    public static Glyph geticon(FontAwesome.Glyph icon, Double size, String color)
    {
        // The glyph is named "font|glyph", with the enum constant's name. Color.web takes
        // "#FFFFFF" or "4e5658" and throws IllegalArgumentException on an unparsable color.
        Glyph glyph = Glyph
                .create("FontAwesome|" + icon)
                .color(Color.web(color))
                .size(size);
        // NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the glyph never shrinks below its size.
        // When it is narrower, CLIP cuts it instead of showing an ellipsis.
        glyph.setMinSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        glyph.setTextOverrun(OverrunStyle.CLIP);
        return glyph;
    }

    /**
     * Return an icon with available parameters
     *
     * @param primaryIcon  The primary icon to use
     * @param primarySize  Size of the primary icon to scale
     * @param primaryColor The hexadecimal color of primary icon to use
     * @param secondIcon   The second icon to use
     * @param secondSize   Size of the second icon to scale
     * @param secondColor  The hexadecimal color of second icon to use
     * @return Glyph object
     * @see #geticon(FontAwesome.Glyph, Double, String)
     */
    public static Glyph geticon(FontAwesome.Glyph primaryIcon, Double primarySize, String primaryColor, FontAwesome.Glyph secondIcon, Double secondSize, String secondColor)
    {
        Glyph secondary = geticon(secondIcon, secondSize, secondColor);
        Glyph primary = geticon(primaryIcon, primarySize, primaryColor);
        // With center content display, the secondary glyph is placed on the same center as the
        // primary one.
        primary.setStyle("-fx-content-display: center");
        primary.setGraphic(secondary);
        return primary;
    }
}
