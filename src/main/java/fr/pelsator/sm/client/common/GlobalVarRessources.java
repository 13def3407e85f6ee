/*
 * Holds the client's shared interface constants: icons loaded and scaled once through
 * ServiceImages, full-size buffered images, colours, sound resource paths, fonts, borders and
 * language codes. Every image field is computed when the class is first initialised, so the image
 * resources must be on the classpath by then. A missing or unreadable image gives an empty
 * ImageIcon or a null BufferedImage, not an exception. Icons that share a path but differ in size,
 * such as the delete icon at 20x15 and 40x40, are cached under separate keys.
 */
package fr.pelsator.sm.client.common;

import fr.pelsator.sm.client.ui.ComponentBorder;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.border.AbstractBorder;

public final class GlobalVarRessources {

    // Images
    private static final String PATH_ADD_COMMENT       = "/images/Action/add_comment.png";
    private static final String PATH_CANCEL            = "/images/Action/cancel.png";
    private static final String PATH_IMAGE_UP          = "/images/Action/upload.png";
    private static final String PATH_IMAGE_DOWN        = "/images/Action/download.png";
    private static final String PATH_DELETE            = "/images/Action/delete.png";
    private static final String PATH_VALIDATE          = "/images/Action/validate.png";
    private static final String PATH_WARNING           = "/images/Action/warning.png";
    private static final String PATH_PELSATOR             = "/images/Action/pelsator.png";
    private static final String PATH_PELSATOR_ICON        = "/images/Action/pelsator-noir.png";
    private static final String PATH_GTAMCO_ICON       = "/images/Action/GTAMCO3.png";

    // Hauteur des boutons
    public static final int HEIGHT_BUTTON               = 60;

    // Icones
    public static final int WIDTH_ICON                  = 100;
    public static final int HEIGHT_ICON                 = 45;
    public static final int X_ICON                      = 10;
    public static final int Y_ICON                      = 50;

    /**
     * The requested sizes are a bounding box applied only when the source image exceeds it in both
     * width and height. Otherwise the image keeps its natural size, which can still exceed the box
     * in one dimension.
     */
    public static final ImageIcon   IMAGE_UP            = getImage(PATH_IMAGE_UP       , 50, 50);
    public static final ImageIcon   IMAGE_DOWN          = getImage(PATH_IMAGE_DOWN     , 50, 50);
    public static final ImageIcon   IMAGE_ADD_COMMENT_LEGEND     = getImage(PATH_ADD_COMMENT    , 20, 20);
    public static final ImageIcon   IMAGE_DELETE_LEGEND     = getImage(PATH_DELETE         , 20, 15);
    public static final ImageIcon   IMAGE_VALIDATE      = getImage(PATH_VALIDATE       , 20, 15);
    public static final ImageIcon   IMAGE_CANCEL        = getImage(PATH_CANCEL         , 15, 15);

    /**
     * This resource is also loaded at 20x15 above, and the two sizes are scaled and cached
     * independently.
     */
    public static final ImageIcon   IMAGE_DELETE        = getImage(PATH_DELETE         , 40, 40);
    public static final ImageIcon   IMAGE_ADD_COMMENT   = getImage(PATH_ADD_COMMENT    , 40, 40);
    public static final ImageIcon   IMAGE_WARNING       = getImage(PATH_WARNING        , 15, 15);

    public static final ImageIcon   IMAGE_PELSATOR         = getImage(PATH_PELSATOR          , WIDTH_ICON, HEIGHT_ICON);

    /**
     * These two are loaded at their original size and cached under the bare path. That cache entry
     * is separate from the scaled entries, which are keyed by path and size.
     */
    public static final BufferedImage   IMAGE_GTAMCO_BUFFER = ServiceImages.getBufferedImageResource(PATH_GTAMCO_ICON);
    public static final BufferedImage   IMAGE_PELSATOR_BUFFER  = ServiceImages.getBufferedImageResource(PATH_PELSATOR_ICON);

    // Color
    public static final Color       COLOR_BG_APP_BLUE   = Color.decode("#517fbb");
    public static final Color       COLOR_BG_BLUE       = Color.decode("#6493D2");
    public static final Color       COLOR_BG_GREEN      = Color.decode("#00b050");
    public static final Color       COLOR_BG_YELLOW     = Color.decode("#ffc000");
    public static final Color       COLOR_FG_WHITE      = Color.decode("#ffffff");

    // sound
    public static final String      PATH_SOUND_SUCCES   = "/sound/valide.wav";
    public static final String      PATH_SOUND_RECOVERY = "/sound/error2.wav";

    // Fonts
    public static final Font        FONT_BNB_30         = new Font("BaronNeueBold", Font.PLAIN, 30);
    public static final Font        FONT_BNB_20         = new Font("BaronNeueBold", Font.PLAIN, 20);
    public static final Font        FONT_BNB_15         = new Font("BaronNeueBold", Font.PLAIN, 15);
    public static final Font        FONT_BNB_8          = new Font("BaronNeue", Font.PLAIN, 8);
    public static final Font        FONT_BNB_14         = new Font("BaronNeue", Font.PLAIN, 14);
    /**
     * fontOrFallback runs during static initialisation and returns either the installed family's
     * own spelling or the logical SansSerif family.
     */
    public static final Font        FONT_CB_14          = new Font(fontOrFallback("Calibri", Font.SANS_SERIF), Font.PLAIN, 18);

    // Border
    public static final AbstractBorder BORDER_WHITE     = new ComponentBorder(Color.decode("#ffffff"), 2, 16, 0);
    public static final AbstractBorder BORDER_YELLOW    = new ComponentBorder(COLOR_BG_YELLOW, 2, 16, 0);

    // Autre
    public static final int         COEF_FOOTER_GRID     = 10;

    // Langues
    static final String             LANG_FR             = "fr";
    static final String             LANG_COUNTRY_FR     = "FR";
    static final String             LANG_US             = "en";
    static final String             LANG_COUNTRY_US     = "US";

    /**
     * Throwing here keeps the holder from being instantiated, even through reflection.
     */
    private GlobalVarRessources() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Compares case-insensitively against every installed family and returns the installed
     * spelling. For example, asking for "calibri" when "Calibri" is installed returns "Calibri".
     * When nothing matches, the fallback name is returned unchanged.
     */
    private static String fontOrFallback(String family, String fallback) {
        for (String available : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
            if (available.equalsIgnoreCase(family)) {
                return available;
            }
        }
        return fallback;
    }

    /**
     * Each call wraps a new ImageIcon around the image cached for this path and size, so repeated
     * calls share the same pixels.
     */
    public static ImageIcon getImage(String sPath, int iWidth, int iHeight) {
        return ServiceImages.getImageIconResource(sPath, iWidth, iHeight);
    }
}
