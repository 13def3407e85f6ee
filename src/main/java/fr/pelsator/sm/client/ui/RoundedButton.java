package fr.pelsator.sm.client.ui;

import java.awt.Graphics;

import javax.swing.JButton;

/**
 * Button whose background is painted within its rounded ComponentBorder.
 */
public class RoundedButton extends JButton
{
	private static final long serialVersionUID = 1L;

	public RoundedButton(final String text)
	{
		super(text);
		// The look and feel paints no square background; paintComponent fills the rounded one.
		setContentAreaFilled(false);
		setFocusPainted(false);
		setOpaque(false);
	}

	@Override
	protected void paintComponent(final Graphics g)
	{
		ComponentBorder.paintBackground(this, g);
		super.paintComponent(g);
	}
}
