/*
 * Shows a BufferedImage in a label, scaled to fit the label while keeping its aspect ratio.
 * loadImage stores the image and resets the cached scale, and refresh runs scaleIcon on the event
 * dispatch thread. componentResized calls refresh again, so the icon follows each resize. m_dScale
 * caches the last scale applied, with -1 meaning the unscaled image, so a scale that has not
 * changed is not applied again.
 */
package fr.pelsator.sm.client.ui;

import fr.pelsator.sm.client.common.GlobalVarApp;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

class JLImage extends JLabel implements ComponentListener
{
	private static final long serialVersionUID = -457346205182984797L;
	private transient BufferedImage m_image;
	private boolean m_bAdapteIcon = true;
	private double m_iWidthImage;
	private double m_iHeightImage;
	private double m_dRatioOrigin;
	private double m_dScale;
	private ImageIcon m_imageIcon;

	public JLImage()
	{
		this.addComponentListener(this);
	}

	/**
	 * Turns off always-fit mode: from then on the image is shrunk only when it is larger than the
	 * label, and shown at its own size otherwise.
	 */
	public void setImageRessource(BufferedImage bufferedImage)
	{
		m_bAdapteIcon = false;

		loadImage(bufferedImage);
	}

	private void loadImage(BufferedImage bufferedImage)
	{
		m_image = bufferedImage;

		if (null != m_image)
		{
			m_iWidthImage = m_image.getWidth(null);
			m_iHeightImage = m_image.getHeight(null);
			// Width over height, e.g. 200 by 100 gives 2.
			m_dRatioOrigin = m_iWidthImage / m_iHeightImage;

			m_imageIcon = new ImageIcon();
			this.setIcon(m_imageIcon);
		}
		else
		{
			m_iWidthImage = 0;
			m_iHeightImage = 0;
			m_dRatioOrigin = 0;
			this.setIcon(null);
		}

		// Zero forces the next scaleIcon to apply a scale, since |0 - s| / s is 1.
		m_dScale = 0;
		refresh();
	}

	/**
	 * Adapts the image size to the label size
	 */

	private final void scaleIcon()
	{
		int dWidth = getWidth();
		int dHeight = getHeight();
		// Scales in fit mode, or when the image is larger than the label in either direction.
		if (m_bAdapteIcon || (m_iWidthImage > dWidth) || (m_iHeightImage > dHeight))
		{
			int lengthText = this.getText().length();

			// Room for the text is taken off: one line height when the text is above or below the
			// icon, and characters times font size plus the gap when it is beside it, capped at
			// half the width. For example, 5 characters at size 12 with gap 4 take 64px, so a
			// 200px label keeps 136px.
			if (lengthText != 0)
			{
				int iFontSize = this.getFont().getSize();
				int iTextGap = this.getIconTextGap();
				if (this.getVerticalTextPosition() != SwingConstants.CENTER)
				{
					dHeight -= (iFontSize + iTextGap);
				}
				if (this.getHorizontalTextPosition() != SwingConstants.CENTER)
				{
					lengthText = lengthText * iFontSize + iTextGap;
					if (lengthText < (dWidth / 2))
					{
						dWidth -= lengthText;
					}
					else
					{
						dWidth /= 2;
					}
				}
			}

			double dScale;
			// An image whose ratio is wider than the area's is bounded by width: 200x100 in
			// 100x100 gives 0.5, i.e. 100x50.
			if (m_dRatioOrigin >= (double) dWidth / dHeight)
			{
				dScale = dWidth / m_iWidthImage;
			}
			else
			{
				dScale = dHeight / m_iHeightImage;
			}

			// Skips the costly filter when the scale changed by less than a relative 0.00001.
			if ((Math.abs(m_dScale - dScale) / Math.max(m_dScale, dScale)) > 0.00001)
			{
				if (dScale > 0)
				{
					AffineTransformOp bilinearScaleOp = new AffineTransformOp(AffineTransform.getScaleInstance(dScale, dScale), GlobalVarApp.getmRenderinghints());
					m_imageIcon.setImage(bilinearScaleOp.filter(m_image, null));
				}

				m_dScale = dScale;
			}
		}
		else
		{
			// -1 marks the original, unscaled image
			if ((Math.abs(m_dScale - -1.0) / Math.max(m_dScale, -1.0)) > 0.00001)
			{
				// Once m_dScale is -1 the test above yields 0 and the image is not set again; from
				// the 0 left by loadImage it yields infinity, so it is.
				m_imageIcon.setImage(m_image);
				m_dScale = -1.0;
			}
		}
	}

	private void refresh()
	{
		if (null != m_image)
		{
			// Swing components must be changed on the event dispatch thread, so calls from other
			// threads are posted with invokeLater; nothing happens until an image is set.
			if (SwingUtilities.isEventDispatchThread())
			{
				scaleIcon();
				this.repaint();
			}
			else
			{
				SwingUtilities.invokeLater(() ->
				{
					scaleIcon();
					this.repaint();
				});
			}

		}
	}

	@Override
	public void componentHidden(ComponentEvent arg0)
	{

	}

	@Override
	public void componentMoved(ComponentEvent arg0)
	{

	}

	@Override
	public void componentResized(ComponentEvent arg0)
	{
		refresh();
	}

	@Override
	public void componentShown(ComponentEvent arg0)
	{

	}
}
