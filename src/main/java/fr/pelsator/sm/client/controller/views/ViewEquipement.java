/*
 * Lets the user build the session's equipment list by scanning codes. The title greets the
 * session's person by name, and the list is shown in a scroll pane inside a rounded panel. setScan
 * resolves each scanned string to an equipment identifier, adds it to the session and rebuilds the
 * list; the Delete listener removes an entry and rebuilds the list the same way. initPanel is the
 * single rebuild point, and it shows the validate button only while the session holds at least one
 * equipment. change() lays out every component by absolute coordinates when the view size changes.
 */
package fr.pelsator.sm.client.controller.views;

import fr.fenvavio.com.stockmanager.EquipmentModel;
import fr.pelsator.sm.client.common.AppDataStockManager;
import fr.pelsator.sm.client.common.AppDictionnary;
import fr.pelsator.sm.client.common.AppDispatch;
import fr.pelsator.sm.client.common.AppSession;
import fr.pelsator.sm.client.common.GlobalVarApp;
import fr.pelsator.sm.client.common.GlobalVarRessources;
import fr.pelsator.sm.client.common.SimpleAudioPlayer;
import fr.pelsator.sm.client.common.Tools;
import fr.pelsator.sm.client.ui.ComponentFrom;
import fr.pelsator.sm.client.ui.EquipementListForm;
import fr.pelsator.sm.client.ui.JScroll;
import fr.pelsator.sm.client.ui.RoundedPanel;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.UUID;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ViewEquipement extends ViewApp {

	private static final long serialVersionUID = 1L;

	// LEGENDS
	private final JLabel m_jLlegendDelete;
	private final JLabel m_jLlegendAddComment;
	// PANELS
	private final JPanel m_jPanel = new RoundedPanel();
	private final JPanel m_jPanelList = new JPanel(new GridBagLayout());
	private final JScrollPane m_jScrollPaneAll;

	private final Delete m_ActionListenerDelete = new Delete();
	private final ViewApp.Message m_ActionListenerMessage = new ViewApp.Message();

	public ViewEquipement() {
		super();

		// The person's name is lower-cased here and HTML-escaped where it is placed in the title,
		// because the title text is HTML markup.
		String firstName = AppDataStockManager.getPerson(AppSession.getSessionModel().getPerson()).getName()
				.toLowerCase();

		AppDispatch.setsViewName(GlobalVarApp.CONTROLLER_EQUIPEMENT);

		m_jScrollPaneAll = new JScroll(m_jPanelList);
		m_jPanelList.setOpaque(false);

		m_jPanel.setBorder(GlobalVarRessources.BORDER_WHITE);
		m_jPanel.setBackground(GlobalVarRessources.COLOR_BG_BLUE);
		m_jPanel.setLayout(null);
		m_jPanel.add(m_jScrollPaneAll);

		StringBuilder msg = new StringBuilder();
		msg.append("<html><center><b>");
		msg.append(AppDictionnary.getString("HELLO"));
		msg.append(ComponentFrom.escapeHtml(firstName));
		msg.append("</b>");
		msg.append("<br>");
		msg.append(AppDictionnary.getString("YOU_CAN_SCAN"));
		msg.append(" ");
		msg.append("(");
		msg.append(AppSession.getStringEquipementTitle());
		msg.append(")");
		msg.append("</center></html>");

		// Title
		m_jLTitle = ComponentFrom.createTitle(msg.toString(), GlobalVarRessources.FONT_BNB_15);

		// LEGENDS
		m_jLlegendDelete = ComponentFrom.createLegend(AppDictionnary.getString("LEGEND_DELETE"),
				GlobalVarRessources.IMAGE_DELETE_LEGEND, null);
		m_jLlegendAddComment = ComponentFrom.createLegend(AppDictionnary.getString("LEGEND_COMMENT"),
				GlobalVarRessources.IMAGE_ADD_COMMENT_LEGEND, null);

		// CANCEL button
		m_jBCancel = ComponentFrom.createButton(AppDictionnary.getString("ACTION_CANCEL"),
				GlobalVarRessources.IMAGE_CANCEL, GlobalVarRessources.COLOR_BG_BLUE, "action:RETURN#param:null", this);
		// VALIDATE button
		m_jBValidate = ComponentFrom.createButton(AppDictionnary.getString("ACTION_VALIDATE"),
				GlobalVarRessources.IMAGE_VALIDATE, GlobalVarRessources.COLOR_BG_GREEN, "action:REDIRECT#param:null",
				this);
		// Hidden at first; initPanel, called just below, recomputes the visibility from the
		// session's list.
		m_jBValidate.setVisible(false);

		initPanel();

		super.add(m_jLTitle);
		super.add(m_jPanel);
		super.add(m_jLlegendDelete);
		super.add(m_jLlegendAddComment);
		super.add(m_jBValidate);
		super.add(m_jBCancel);
	}

	private void initPanel() {
		EquipementListForm.loadPanel(m_jPanelList, m_ActionListenerDelete, m_ActionListenerMessage);
		// Recomputed on every rebuild, so deleting the last equipment hides the validate button
		// again and the first accepted scan shows it.
		m_jBValidate.setVisible(!AppSession.getEquipements().isEmpty());
		m_jPanelList.revalidate();
		m_jPanelList.repaint();
		m_jScrollPaneAll.revalidate();
		m_jPanel.revalidate();

	}

	private class Delete implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent event) {
			// The event's action command is passed as the key of the entry to remove. The list is
			// then rebuilt from session state rather than patched in place.
			AppSession.deleteEquipement(event.getActionCommand());
			initPanel();
		}
	}

	@Override
	public void change() {
		Dimension dimension = this.getSize();
		int iWidth = dimension.width;
		int iHeight = dimension.height;
		if (m_dWidthViewPanel != iWidth || m_dHeightViewPanel != iHeight) {
			m_dWidthViewPanel = iWidth;
			m_dHeightViewPanel = iHeight;

			// Title
			m_jLTitle.setLocation(new Point(0, 0));
			m_jLTitle.setSize(m_dWidthViewPanel, 50);

			// LIST EQUIPEMENT
			m_jPanel.setLocation(new Point(10, 50));
			m_jPanel.setSize(m_dWidthViewPanel - 20, (m_dHeightViewPanel / 10) * 8);

			m_jScrollPaneAll.setLocation(new Point(10, 10));
			// The scroll pane fills only the left half of the panel: for a 1000x700 view the panel
			// is 980x560 and the pane is 480x540 at (10,10).
			m_jScrollPaneAll.setSize(m_jPanel.getWidth() / 2 - 10, m_jPanel.getHeight() - 20);

			// LEGENDS
			m_jLlegendDelete.setLocation(new Point(m_dWidthViewPanel / 4, (m_dHeightViewPanel / 10) * 9));
			m_jLlegendDelete.setSize(m_dWidthViewPanel / 2, 20);

			// The legends are stacked: delete at 9/10 of the height and comment 20 px below it,
			// both starting at a quarter of the width and half the width wide. At a height of 700
			// they sit at y=630 and y=650.
			m_jLlegendAddComment.setLocation(new Point(m_dWidthViewPanel / 4, (m_dHeightViewPanel / 10) * 9 + 20));
			m_jLlegendAddComment.setSize(m_dWidthViewPanel / 2, 20);

			// VALIDATE button
			m_jBValidate.setLocation(
					new Point(m_dWidthViewPanel - (m_dWidthViewPanel / 4), ((m_dHeightViewPanel / 10) * 9) - 5));
			m_jBValidate.setSize(m_dWidthViewPanel / 8 - 5, GlobalVarRessources.HEIGHT_BUTTON);

			// CANCEL button
			m_jBCancel.setLocation(
					new Point(m_dWidthViewPanel - (m_dWidthViewPanel / 8) - 5, ((m_dHeightViewPanel / 10) * 9) - 5));
			m_jBCancel.setSize(m_dWidthViewPanel / 8 - 5, GlobalVarRessources.HEIGHT_BUTTON);
			m_jPanelList.revalidate();
			this.repaint();
		}
	}

	@Override
	public void setScan(String scanned) {
		// Tries the scanned text as is, then through each of the two Tools conversions in turn,
		// stopping at the first one that yields an identifier.
		UUID uuid = AppDataStockManager.getEquipement(scanned);
		if (uuid == null) {
			uuid = AppDataStockManager.getEquipement(Tools.azertyToQwerty(scanned));
		}
		if (uuid == null) {
			uuid = AppDataStockManager.getEquipement(Tools.qwertyToAzerty(scanned));
		}

		// None of the three forms matched an equipment, so the recovery sound plays between
		// stopAwt and startAwt.
		if (uuid == null) {
			AppDispatch.stopAwt();
			SimpleAudioPlayer.start(GlobalVarRessources.PATH_SOUND_RECOVERY);
			AppDispatch.startAwt();
		} else {
			// A false result from the session is handled like an unknown code, and the recovery
			// sound plays instead.
			if (AppSession.setEquipement(uuid)) {
				SimpleAudioPlayer.start(GlobalVarRessources.PATH_SOUND_SUCCES);
				// The rebuild runs before the vehicle prompt, so the new entry and the validate
				// button are already shown when the dialog opens.
				initPanel();
				// This overload takes the UUID and returns the full model; the model's type
				// decides whether a kilometre value is requested.
				EquipmentModel equiModel = AppDataStockManager.getEquipement(uuid);
				if (equiModel.getType() == EquipmentModel.EquipmentType.vehicle) {
					// Ask Value for km
					ViewApp.getDialogueBoxKm(uuid.toString());
				}
			} else {
				AppDispatch.stopAwt();
				SimpleAudioPlayer.start(GlobalVarRessources.PATH_SOUND_RECOVERY);
				AppDispatch.startAwt();
			}
		}
	}

}
