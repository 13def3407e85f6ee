package fr.pelsator.sm.client.ui;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Panel whose background is painted within its rounded ComponentBorder. It has no layout manager:
 * the views place its children by hand.
 */
public class RoundedPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	public RoundedPanel()
	{
		super(null);
		setOpaque(false);
	}

	@Override
	protected void paintComponent(final Graphics g)
	{
		ComponentBorder.paintBackground(this, g);
		super.paintComponent(g);
	}
}
