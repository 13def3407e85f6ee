/*
 * Fills a container with one row per equipment in the current session. Each row shows the
 * equipment name with an icon chosen by type, an add-comment button and, when a delete listener is
 * given, a delete button. loadPanel walks AppSession.getEquipements, looks up each UUID in
 * AppDataStockManager, and stacks the rows built by getJPanelEquipement using GridBagConstraints,
 * so the container is expected to use a GridBagLayout. Both buttons carry the equipment UUID as
 * their action command, which is how the listeners know which row was clicked.
 */
package fr.pelsator.sm.client.ui;

import fr.fenvavio.com.stockmanager.EquipmentModel;
import fr.pelsator.sm.client.common.AppDataStockManager;
import fr.pelsator.sm.client.common.AppSession;
import fr.pelsator.sm.client.common.GlobalVarRessources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class EquipementListForm
{
	private EquipementListForm()
	{
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Clears the container first, so calling it again rebuilds the whole list.
	 */
	public static void loadPanel(final Container jPanel, final ActionListener actionListenerDelete, final ActionListener actionListenerMessage)
	{
		jPanel.removeAll();

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		// Each row gets 5px below and 10px on the right, stretches horizontally and takes all
		// extra width.
		gbc.insets = new Insets(0, 0, 5, 10);
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		// Rows follow the map's iteration order over its date keys.
		ConcurrentMap<ZonedDateTime, UUID> equipements = AppSession.getEquipements();
		JPanel jpanel = null;

		for (Map.Entry<ZonedDateTime, UUID> equipement : equipements.entrySet())
		{
			EquipmentModel equiModel = AppDataStockManager.getEquipement(equipement.getValue());
			UUID uuid = equipement.getValue();

			// Recorders and cameras get their own icon path; any other type gets "", which
			// getJPanelEquipement reads as no icon.
			if (equiModel.getType() == EquipmentModel.EquipmentType.recorder)
			{
				jpanel = getJPanelEquipement(equiModel.getName(), "", "", "/images/Action/recorder.png", uuid, actionListenerDelete, actionListenerMessage);
			}
			else if (equiModel.getType() == EquipmentModel.EquipmentType.camera)
			{
				jpanel = getJPanelEquipement(equiModel.getName(), "", "", "/images/Action/cam.png", uuid, actionListenerDelete, actionListenerMessage);
			}
			else
			{
				jpanel = getJPanelEquipement(equiModel.getName(), "", "", "", uuid, actionListenerDelete, actionListenerMessage);
			}

			jPanel.add(jpanel, gbc);
			gbc.gridy++;
		}

		// re-add the last row with the remaining height to push the elements to the top
		gbc.gridy++;
		// Swing removes a component from its parent before adding it again, so the last row moves
		// further down with weighty 1 and a top anchor. It then absorbs the spare height and keeps
		// the rows packed at the top. Nothing is added for an empty map.
		if (jpanel != null)
		{
			gbc.weighty = 1;
			gbc.anchor = GridBagConstraints.PAGE_START;
			jPanel.add(jpanel, gbc);
		}
	}

	/**
	 * An empty title2 skips the second text line, an empty sMessage skips the warning label and an
	 * empty sPath skips the icon; loadPanel always passes "" for the first two. The delete button
	 * goes WEST, the texts CENTER and the comment button EAST.
	 */
	private static JPanel getJPanelEquipement(String title1, String title2, String sMessage, String sPath, UUID uuid, ActionListener actionListenerDelete, ActionListener actionListenerMessage)
	{
		JPanel jpanel = new JPanel(new BorderLayout(10, 0));

		JButton jButtonAddComment = new JButton(GlobalVarRessources.IMAGE_ADD_COMMENT);
		jButtonAddComment.setOpaque(false);
		jButtonAddComment.setBorder(null);
		jButtonAddComment.setActionCommand(uuid.toString());
		jButtonAddComment.addActionListener(actionListenerMessage);

		StringBuilder sb = new StringBuilder();
		// Two non-breaking spaces indent each text line; the name is lower-cased and escaped,
		// while the second title is escaped but keeps its case.
		sb.append("<html>&nbsp;&nbsp;");
		sb.append(ComponentFrom.escapeHtml(title1.toLowerCase()));

		if (!title2.isEmpty())
		{
			sb.append(" <br>&nbsp;&nbsp;");
			sb.append(ComponentFrom.escapeHtml(title2));
		}
		sb.append("</html>");

		JLabel jlabelMaterial = new JLabel(sb.toString());

		JPanel jpanelText = new JPanel(new BorderLayout(5, 0));
		jpanelText.setOpaque(false);

		if (!sPath.isEmpty())
		{
			// Icons are loaded at 20 by 20 through GlobalVarRessources.getImage.
			jlabelMaterial.setIcon(GlobalVarRessources.getImage(sPath, 20, 20));
		}

		jlabelMaterial.setHorizontalTextPosition(SwingConstants.RIGHT);
		jlabelMaterial.setVerticalAlignment(SwingConstants.CENTER);
		jlabelMaterial.setVerticalTextPosition(SwingConstants.CENTER);

		jlabelMaterial.setForeground(GlobalVarRessources.COLOR_FG_WHITE);
		jlabelMaterial.setFont(GlobalVarRessources.FONT_BNB_20);
		jlabelMaterial.setForeground(GlobalVarRessources.COLOR_FG_WHITE);
		jlabelMaterial.setOpaque(false);

		JLabel jlabelComment = new JLabel();

		// A message is shown in yellow next to the warning icon under the name.
		if (!sMessage.isEmpty())
		{
			jlabelComment.setText(sMessage);
			jlabelComment.setForeground(GlobalVarRessources.COLOR_BG_YELLOW);
			jlabelComment.setOpaque(false);
			jlabelComment.setHorizontalTextPosition(SwingConstants.RIGHT);

			jlabelComment.setVerticalAlignment(SwingConstants.CENTER);
			jlabelComment.setVerticalTextPosition(SwingConstants.CENTER);
			jlabelComment.setIcon(GlobalVarRessources.IMAGE_WARNING);
		}

		jpanelText.add(jlabelMaterial, BorderLayout.CENTER);
		jpanelText.add(jlabelComment, BorderLayout.SOUTH);
		// Add Button
		if (null != actionListenerDelete)
		{
			JButton jButtonDelete = new JButton(GlobalVarRessources.IMAGE_DELETE);
			jButtonDelete.setOpaque(false);
			jButtonDelete.setBorder(null);
			jButtonDelete.setVerticalAlignment(SwingConstants.CENTER);
			jButtonDelete.setVerticalTextPosition(SwingConstants.CENTER);
			jButtonDelete.setActionCommand(uuid.toString());
			jButtonDelete.addActionListener(actionListenerDelete);
			jpanel.add(jButtonDelete, BorderLayout.WEST);
		}
		jpanel.add(jpanelText, BorderLayout.CENTER);
		jpanel.add(jButtonAddComment, BorderLayout.EAST);

		jpanel.setOpaque(false);
		return jpanel;
	}

}
