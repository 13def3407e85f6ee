package fr.pelsator.sm.client.ui;

import fr.pelsator.sm.client.common.GlobalVarRessources;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Background view, under the current view: the application colour, the logo in the top left
 * corner and the footer image along the bottom.
 */
public class MainView extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JLabel	m_jLIcon	= new JLabel(GlobalVarRessources.IMAGE_PELSATOR);
	private final JLImage	m_jLFooter	= new JLImage();

	public MainView()
	{
		super(null);
		setOpaque(true);
		setBackground(GlobalVarRessources.COLOR_BG_APP_BLUE);

		m_jLIcon.setBounds(GlobalVarRessources.X_ICON, GlobalVarRessources.Y_ICON, GlobalVarRessources.WIDTH_ICON, GlobalVarRessources.HEIGHT_ICON);

		m_jLFooter.setHorizontalAlignment(SwingConstants.CENTER);
		m_jLFooter.setImageRessource(GlobalVarRessources.IMAGE_GTAMCO_BUFFER);

		add(m_jLIcon);
		add(m_jLFooter);

		// The footer takes the bottom 1/COEF_FOOTER_GRID of the height, whole width.
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(final ComponentEvent e)
			{
				final int footerHeight = getHeight() / GlobalVarRessources.COEF_FOOTER_GRID;
				m_jLFooter.setBounds(0, getHeight() - footerHeight, getWidth(), footerHeight);
			}
		});
	}

	public void setIconVisible(final boolean visible)
	{
		m_jLIcon.setVisible(visible);
	}
}
