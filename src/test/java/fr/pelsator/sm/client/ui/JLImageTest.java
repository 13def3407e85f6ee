/*
 * Checks that a JLImage sized 300 by 100 gets a 100-pixel-wide icon as soon as a 100 by 50 image
 * is set.
 */
package fr.pelsator.sm.client.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The image label of the background view's footer.
 */
class JLImageTest
{
	@Test
	void imageSetOnALaidOutLabelShowsAtOnce() throws Exception
	{
		// An assertion failure on the event thread comes back from invokeAndWait wrapped in an
		// exception, so the test still fails.
		SwingUtilities.invokeAndWait(() -> {
			final JLImage label = new JLImage();
			label.setSize(300, 100);
			label.setImageRessource(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB));
			assertEquals(100, label.getIcon().getIconWidth());
		});
	}
}
