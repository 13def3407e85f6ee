package fr.pelsator.sm.client.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * Rounded border of the buttons, panels and labels. Its shape also bounds the background that
 * paintBackground fills for non-opaque components.
 */
public class ComponentBorder extends AbstractBorder
{
	private static final long serialVersionUID = 1L;

	private final Color	color;
	private final int	thickness;
	private final int	radii;
	private final int	pointerSize;

	/**
	 * @param color line colour
	 * @param thickness line width in pixels
	 * @param radii corner diameter in pixels
	 * @param pointerSize space kept free under the rounded shape
	 */
	public ComponentBorder(final Color color, final int thickness, final int radii, final int pointerSize)
	{
		this.color = color;
		this.thickness = thickness;
		this.radii = radii;
		this.pointerSize = pointerSize;
	}

	@Override
	public Insets getBorderInsets(final Component c, final Insets insets)
	{
		// The content keeps clear of the line and of the rounded corners.
		final int pad = thickness + radii / 4;
		insets.set(pad, pad, pad + pointerSize, pad);
		return insets;
	}

	@Override
	public boolean isBorderOpaque()
	{
		return false;
	}

	/**
	 * The line is drawn inside the bounds, half its width in from the edge.
	 */
	private Shape getShape(final int x, final int y, final int width, final int height)
	{
		final double half = thickness / 2.0;
		return new RoundRectangle2D.Double(x + half, y + half, width - thickness, height - thickness - pointerSize, radii, radii);
	}

	@Override
	public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height)
	{
		final Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color);
		g2.setStroke(new BasicStroke(thickness));
		g2.draw(getShape(x, y, width, height));
		g2.dispose();
	}

	/**
	 * Fills the component's background colour inside its ComponentBorder, or over its whole
	 * bounds when it has another border. Called from paintComponent of non-opaque components,
	 * before their content is painted.
	 */
	public static void paintBackground(final JComponent component, final Graphics g)
	{
		final Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(component.getBackground());
		final Border border = component.getBorder();
		if (border instanceof ComponentBorder)
			g2.fill(((ComponentBorder) border).getShape(0, 0, component.getWidth(), component.getHeight()));
		else
			g2.fillRect(0, 0, component.getWidth(), component.getHeight());
		g2.dispose();
	}
}
