/*
 * Transparent, borderless scroll pane that shows scrollbars only when needed and moves 50 pixels
 * per unit step, so the parent's colour shows around the given view.
 */
package fr.pelsator.sm.client.ui;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class JScroll extends JScrollPane
{

	private static final long serialVersionUID = 1L;

	public JScroll(JComponent jComponent)
	{
		super();
		this.setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
		this.setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.setViewportView(jComponent);
		this.setOpaque(false);
		this.getViewport().setOpaque(false);
		this.setViewportBorder(null);
		this.getVerticalScrollBar().setUnitIncrement(50);
		this.getHorizontalScrollBar().setUnitIncrement(50);
	}
}
