/*
 * Shows the session's equipment list on the left of a rounded panel and an editable comment area
 * on the right, with validate and cancel buttons below. The constructor registers the view name,
 * fills the text area from the session model's comment and builds every component once. After
 * that, each key release in the area writes the whole text back to that model, so the session
 * holds the latest comment. change() places each component by absolute coordinates derived from
 * the view size, because the rounded panel uses a null layout.
 */
package fr.pelsator.sm.client.controller.views;

import fr.pelsator.sm.client.common.AppDictionnary;
import fr.pelsator.sm.client.common.AppDispatch;
import fr.pelsator.sm.client.common.AppSession;
import fr.pelsator.sm.client.common.GlobalVarApp;
import fr.pelsator.sm.client.common.GlobalVarRessources;
import fr.pelsator.sm.client.ui.ComponentBorder;
import fr.pelsator.sm.client.ui.ComponentFrom;
import fr.pelsator.sm.client.ui.EquipementListForm;
import fr.pelsator.sm.client.ui.JScroll;
import fr.pelsator.sm.client.ui.RoundedPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ViewComment extends ViewApp {

	private static final long serialVersionUID = 1L;

	// LEGENDS
	private final JLabel m_jLlegendAddComment;
	private final JLabel m_jLTitleComment;
	// PANELS
	private final JPanel m_jPanel = new RoundedPanel();
	private final JPanel m_jPanelList = new JPanel(new GridBagLayout());
	/**
	 * The area is left non-opaque, so Swing does not fill its background; paintComponent has
	 * ComponentBorder draw the background first and then draws the text over it.
	 */
	private final JTextArea m_jTextArea = new JTextArea() {

		private static final long serialVersionUID = 1L;

		@Override
		protected void paintComponent(Graphics g) {
			ComponentBorder.paintBackground(this, g);
			super.paintComponent(g);
		}
	};
	private final JScrollPane m_jScrollPaneAll;
	private final ViewApp.Message m_ActionListenerMessage = new ViewApp.Message();

	public ViewComment() {
		super();

		AppDispatch.setsViewName(GlobalVarApp.CONTROLLER_COMMENT);

		m_jLTitleComment = ComponentFrom.createLegend(AppDictionnary.getString("TITLE_ZONE_COMMENT"), null,
				GlobalVarRessources.FONT_BNB_15);

		m_jTextArea.setBorder(GlobalVarRessources.BORDER_WHITE);
		m_jTextArea.setOpaque(false);
		m_jTextArea.addKeyListener(new TextFieldKeyEvent());
		// Starts from the comment already held by the session model, which is the same value
		// keyReleased keeps updating.
		m_jTextArea.setText(AppSession.getSessionModel().getComment());

		m_jScrollPaneAll = new JScroll(m_jPanelList);
		m_jPanelList.setOpaque(false);

		m_jPanel.setBorder(GlobalVarRessources.BORDER_WHITE);
		m_jPanel.setBackground(GlobalVarRessources.COLOR_BG_BLUE);
		m_jPanel.setLayout(null);
		m_jPanel.add(m_jScrollPaneAll);
		m_jPanel.add(m_jTextArea);
		m_jPanel.add(m_jLTitleComment);

		// Title
		m_jLTitle = ComponentFrom.createTitle(AppSession.getStringCommentTitle(), GlobalVarRessources.FONT_BNB_15);

		// LEGENDS
		m_jLlegendAddComment = ComponentFrom.createLegend(AppDictionnary.getString("LEGEND_COMMENT"),
				GlobalVarRessources.IMAGE_ADD_COMMENT_LEGEND, null);

		// CANCEL button
		m_jBCancel = ComponentFrom.createButton(AppDictionnary.getString("ACTION_CANCEL"),
				GlobalVarRessources.IMAGE_CANCEL, GlobalVarRessources.COLOR_BG_BLUE, "action:RETURN#param:null", this);
		// VALIDATE button
		m_jBValidate = ComponentFrom.createButton(AppDictionnary.getString("ACTION_VALIDATE"),
				GlobalVarRessources.IMAGE_VALIDATE, GlobalVarRessources.COLOR_BG_GREEN, "action:REDIRECT#param:null",
				this);

		// Runs only after the scroll pane exists, because initPanel revalidates m_jScrollPaneAll.
		initPanel();

		super.add(m_jLTitle);
		super.add(m_jPanel);
		super.add(m_jLlegendAddComment);
		super.add(m_jBValidate);
		super.add(m_jBCancel);

	}

	private void initPanel() {
		// Passes null for the delete listener where ViewEquipement passes its Delete handler, so
		// only the message listener is wired here. The revalidation calls then lay out the list,
		// the scroll pane and the outer panel again.
		EquipementListForm.loadPanel(m_jPanelList, null, m_ActionListenerMessage);
		m_jPanelList.repaint();
		m_jPanelList.revalidate();
		m_jScrollPaneAll.revalidate();
		m_jPanel.revalidate();
	}

	private class TextFieldKeyEvent implements KeyListener {

		@Override
		public void keyTyped(KeyEvent event) {
		}

		@Override
		public void keyPressed(KeyEvent event) {
		}

		@Override
		public void keyReleased(KeyEvent event) {
			// Stores the area's entire text on each key release, so the model matches what is
			// shown after every keystroke.
			AppSession.getSessionModel().setComment(m_jTextArea.getText());
		}
	}

	@Override
	public void change() {
		Dimension dimension = this.getSize();
		int iWidth = dimension.width;
		int iHeight = dimension.height;
		// Skips all layout work when the size equals the one cached by the previous call.
		if (m_dWidthViewPanel != iWidth || m_dHeightViewPanel != iHeight) {
			m_dWidthViewPanel = iWidth;
			m_dHeightViewPanel = iHeight;

			// Title
			m_jLTitle.setLocation(new Point(0, 0));
			m_jLTitle.setSize(m_dWidthViewPanel, 50);

			// LIST EQUIPEMENT
			m_jPanel.setLocation(new Point(10, 50));
			// Integer division truncates before multiplying: for a 1000x700 view the panel is 980
			// wide and 70*8 = 560 high, placed at (10,50).
			m_jPanel.setSize(m_dWidthViewPanel - 20, (m_dHeightViewPanel / 10) * 8);

			// Half the panel width splits it into a list column and a comment column. With 980
			// this is 490, so the scroll pane gets 480x540 at (10,10) and the comment label and
			// area start at x=500.
			int jPanelWidth = m_jPanel.getWidth() / 2;
			int jPanelHeight = m_jPanel.getHeight();
			m_jScrollPaneAll.setLocation(new Point(10, 10));
			m_jScrollPaneAll.setSize(jPanelWidth - 10, jPanelHeight - 20);

			// ZONE COMMENT
			m_jLTitleComment.setLocation(new Point(jPanelWidth + 10, 10));
			m_jLTitleComment.setSize(jPanelWidth - 20, 30);

			m_jTextArea.setLocation(new Point(jPanelWidth + 10, 40));
			// The area starts 40 px down, below the 30 px label at y=10, and leaves 20 px at the
			// bottom: 560 - 60 = 500 high in the example.
			m_jTextArea.setSize(jPanelWidth - 20, jPanelHeight - 60);

			// LEGENDS
			m_jLlegendAddComment.setLocation(new Point(m_dWidthViewPanel / 4, (m_dHeightViewPanel / 10) * 9));
			m_jLlegendAddComment.setSize(m_dWidthViewPanel / 2, 20);

			// VALIDATE button
			m_jBValidate.setLocation(
					new Point(m_dWidthViewPanel - (m_dWidthViewPanel / 4), ((m_dHeightViewPanel / 10) * 9) - 5));
			// Validate sits at three quarters of the width and cancel at width - width/8 - 5, each
			// width/8 - 5 wide. For a width of 1000, validate spans 750..870 and cancel 870..990,
			// both at y=625.
			m_jBValidate.setSize(m_dWidthViewPanel / 8 - 5, GlobalVarRessources.HEIGHT_BUTTON);

			// CANCEL button
			m_jBCancel.setLocation(
					new Point(m_dWidthViewPanel - (m_dWidthViewPanel / 8) - 5, ((m_dHeightViewPanel / 10) * 9) - 5));
			m_jBCancel.setSize(m_dWidthViewPanel / 8 - 5, GlobalVarRessources.HEIGHT_BUTTON);
			m_jPanelList.revalidate();
			this.repaint();
		}
	}

}
