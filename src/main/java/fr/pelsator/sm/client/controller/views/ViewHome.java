/*
 * Start screen offering two choices, removal or deposit of material. Each is a button whose
 * command redirects with the matching parameter. A yellow-bordered label for a management message
 * is built but kept hidden. change() places the message across the upper area and the two buttons
 * side by side around the centre whenever the view size changes.
 */
package fr.pelsator.sm.client.controller.views;

import fr.pelsator.sm.client.common.AppDictionnary;
import fr.pelsator.sm.client.common.AppDispatch;
import fr.pelsator.sm.client.common.GlobalVarApp;
import fr.pelsator.sm.client.common.GlobalVarRessources;
import fr.pelsator.sm.client.ui.ComponentBorder;
import fr.pelsator.sm.client.ui.ComponentFrom;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ViewHome extends ViewApp {

	private static final long serialVersionUID = 1L;
	// BUTTON
	private final JButton m_jBRemovalMaterial;
	private final JButton m_jBDepositMaterial;

	public ViewHome() {
		super();

		AppDispatch.setsViewName(GlobalVarApp.CONTROLLER_HOME);

		// MESSAGE DE LA DIRECTION
		m_jLTitle = new JLabel() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				ComponentBorder.paintBackground(this, g);
				super.paintComponent(g);
			}
		};
		m_jLTitle.setBorder(GlobalVarRessources.BORDER_YELLOW);
		m_jLTitle.setText("Message important de la direction");
		m_jLTitle.setHorizontalTextPosition(SwingConstants.CENTER);
		m_jLTitle.setHorizontalAlignment(SwingConstants.CENTER);
		m_jLTitle.setFont(GlobalVarRessources.FONT_BNB_20);
		m_jLTitle.setBackground(GlobalVarRessources.COLOR_BG_YELLOW);
		m_jLTitle.setForeground(GlobalVarRessources.COLOR_FG_WHITE);
		m_jLTitle.setOpaque(false);
		// Built but hidden; change() still sizes and places it.
		m_jLTitle.setVisible(false);

		// DEPOSE materiel - Button
		m_jBDepositMaterial = ComponentFrom.createButton(AppDictionnary.getString("SESSION_TYPE_DEPOSIT"),
				GlobalVarRessources.IMAGE_UP, GlobalVarRessources.COLOR_BG_BLUE, "action:REDIRECT#param:deposit", this);

		// REPRISE materiel - Button
		m_jBRemovalMaterial = ComponentFrom.createButton(AppDictionnary.getString("SESSION_TYPE_REMOVAL"),
				GlobalVarRessources.IMAGE_DOWN, GlobalVarRessources.COLOR_BG_BLUE, "action:REDIRECT#param:removal",
				this);

		super.add(m_jLTitle);
		super.add(m_jBRemovalMaterial);
		super.add(m_jBDepositMaterial);
	}

	@Override
	public void change() {
		Dimension dimension = this.getSize();
		int iWidth = dimension.width;
		int iHeight = dimension.height;
		if (m_dWidthViewPanel != iWidth || m_dHeightViewPanel != iHeight) {
			m_dWidthViewPanel = iWidth;
			m_dHeightViewPanel = iHeight;
			// MESSAGE DE DIRECTION
			m_jLTitle.setLocation(new Point(25, m_dHeightViewPanel / 6));
			// The hidden message box starts 25 px in and is the width minus 50 px wide; it sits at
			// a sixth of the height and is a sixth of the height tall.
			m_jLTitle.setSize(m_dWidthViewPanel - 50, m_dHeightViewPanel / 6);
			// REMOVAL Button
			m_jBRemovalMaterial.setLocation(
					new Point(m_dWidthViewPanel / 2 - (10 + m_dWidthViewPanel / 5), (m_dHeightViewPanel / 5) * 3));
			// Each button is a fifth of the width, placed 10 px either side of the centre. For a
			// width of 1000, removal spans 290..490 and deposit spans 510..710, both at y =
			// (height/5)*3.
			m_jBRemovalMaterial.setSize(m_dWidthViewPanel / 5, 125);
			// DEPOSIT Button
			m_jBDepositMaterial.setLocation(new Point(m_dWidthViewPanel / 2 + 10, (m_dHeightViewPanel / 5) * 3));
			m_jBDepositMaterial.setSize(m_dWidthViewPanel / 5, 125);
			this.repaint();
		}
	}
}
