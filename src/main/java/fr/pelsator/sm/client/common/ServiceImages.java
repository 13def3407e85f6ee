/*
 * Loads image resources from the classpath with ImageIO and keeps them in one static map, so each
 * key is decoded once. Icon requests load the image, shrink it with getImage, cache it under
 * "path(width*height)" and then wrap it in an icon. The single-argument getBufferedImageResource
 * instead caches the unscaled image under the bare path. Every method is synchronized on the
 * class, which also serialises use of the shared map and the shared StringBuilder. Failures are
 * logged or silent and become null, or an empty ImageIcon for icon requests.
 */
package fr.pelsator.sm.client.common;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Helper class used to retrieve buffered image resources bundled with the application.
 *
 */
final class ServiceImages {
    /** Liste des images. */
    private static final HashMap<String, BufferedImage> imagesRessource = new HashMap<>();

    /** StringBuilder image. */
    private static final StringBuilder sBImage = new StringBuilder();


    private ServiceImages() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Get Icon.
     *
     * @param sPath path
     * @param iWidth width
     * @param iHeight height
     * @return image icon
     */
    static synchronized ImageIcon getImageIconResource(String sPath, int iWidth, int iHeight) {
        // A null image becomes an empty ImageIcon, so icon callers never receive null.
        final BufferedImage image = getBufferedImageResource(sPath, iWidth, iHeight);
        if (image != null) {
            return new ImageIcon(image);
        }
        return new ImageIcon();
    }

    /**
     * Gets an image resource from cache.
     *
     * @param sPath path.
     * @param iWidth width.
     * @param iHeight height.
     *
     * @return buffered image
     */
    private static synchronized BufferedImage getBufferedImageResource(String sPath, int iWidth, int iHeight) {

        BufferedImage bufferedImage;
        // The builder is shared between calls. The class-wide lock keeps two calls from
        // interleaving their keys in it.
        sBImage.setLength(0);
        // Example: the delete legend icon produces the key "/images/Action/delete.png(20*15)".
        sBImage.append(sPath).append("(").append(iWidth).append("*").append(iHeight).append(")");
        String sPathHM = sBImage.toString();

        // The key is built before the path is checked. A null path therefore yields the key
        // "null(w*h)", falls to the else branch and returns whatever that key maps to, normally
        // null.
        if (!imagesRessource.containsKey(sPathHM) && null != sPath && !sPath.isEmpty()) {
            try {
                // Chargement de l'image
                URL urlPath = ServiceImages.class.getResource(sPath);

                // A missing resource or an undecodable file returns null without caching anything,
                // so every later call repeats the lookup.
                if (null == urlPath) { return null; }
                bufferedImage = ImageIO.read(urlPath);

                if (bufferedImage == null) {
                    return null;
                }

                // Scale down to the requested size
                bufferedImage = getImage(bufferedImage, iWidth, iHeight);

                // Store in memory
                imagesRessource.put(sPathHM, bufferedImage);

                return bufferedImage;

            } catch (final IOException e) {
                GlobalVarApp.getLogger().error(GlobalVarApp.LOGGER_MSG, e);
                return null;
            }
        } else {
            return imagesRessource.get(sPathHM);
        }
    }

    /**
     * Get image from cache.
     *
     * @param sPath path.
     *
     * @return buffered image
     */
    public static synchronized BufferedImage getBufferedImageResource(String sPath) {

        BufferedImage bufferedImage;

        // A null or empty path returns null before the cache is consulted.
        if (sPath == null || sPath.isEmpty()) {
            return null;
        } else if (!imagesRessource.containsKey(sPath)) {
            try {
                // Chargement de l'image
                URL urlPath = ServiceImages.class.getResource(sPath);

                if (null == urlPath) { return null; }
                bufferedImage = ImageIO.read(urlPath);

                // Only successfully decoded images are cached; a file that ImageIO cannot decode
                // is read again on each call.
                if (bufferedImage != null) {
                    imagesRessource.put(sPath, bufferedImage);
                }

                return bufferedImage;

            } catch (IOException e) {
                GlobalVarApp.getLogger().error(GlobalVarApp.LOGGER_MSG, e);
                return null;
            }
        } else {
            return imagesRessource.get(sPath);
        }
    }

    /**
     * Get image scaled to size.
     *
     * @param image
     * @param iWidth
     * @param iHeight
     * @return buffered image
     */
    private static synchronized BufferedImage getImage(BufferedImage image, int iWidth, int iHeight) {

        // Scales only when both source dimensions exceed the target, and preserves the aspect
        // ratio. Example: a 400x200 image into 100x45 gives ratioOrigin 2.0, which is below
        // ratioTarget 2.22. The scale is therefore 45/200 = 0.225, and the result is 90x45.
        double dWidthImage = 0.0;
        double dHeightImage = 0.0;
        double dScale;
        double ratioOrigin;
        double ratioTarget;

        if (image != null) {
            dWidthImage = image.getWidth();
            dHeightImage = image.getHeight();

            if (dWidthImage > iWidth && dHeightImage > iHeight) {
                ratioOrigin = dWidthImage / dHeightImage;
                ratioTarget = (double) iWidth / iHeight;

                // An image that is relatively wider than the box is fitted to the width, and
                // otherwise to the height, so the result lies inside the box in both dimensions.
                if (ratioOrigin >= Math.abs(ratioTarget)) {
                    dScale = iWidth / dWidthImage;
                } else {
                    dScale = iHeight / dHeightImage;
                }
                // A target width or height of zero gives a scale of zero here, and the image is
                // then returned unscaled.
                if (dScale > 0) {
                    final AffineTransform scaleTransform = AffineTransform.getScaleInstance(dScale, dScale);
                    // The interpolation comes from the application's shared rendering hints.
                    // Passing a null destination makes filter create a new image and leaves the
                    // source unchanged.
                    final AffineTransformOp bilinearScaleOp = new AffineTransformOp(scaleTransform, GlobalVarApp.getmRenderinghints());
                    image = bilinearScaleOp.filter(image, null);
                }


            }
        }
        return image;
    }

}
