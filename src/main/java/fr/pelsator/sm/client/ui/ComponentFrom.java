/*
 * Static factories for the client's styled Swing components: rounded buttons with a white border
 * and text, title and legend labels, and an HTML escaper for data placed into button or label
 * HTML. Each button factory wires the given listener and action command, so the caller tells
 * clicks apart by that command string.
 */
package fr.pelsator.sm.client.ui;

import fr.pelsator.sm.client.common.GlobalVarRessources;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public final class ComponentFrom
{
	private ComponentFrom()
	{
		throw new IllegalStateException("Utility class");
	}

	/**
	 * The title is wrapped in centred HTML without escaping. An optional icon goes above the text,
	 * with both aligned to the bottom.
	 */
	public static JButton createButton(String sTitle, ImageIcon icon, Color colorBg, String sCommand, ActionListener l)
	{
		JButton button = new RoundedButton("<html><center>" + sTitle + "</center></html>");

		button.setBorder(GlobalVarRessources.BORDER_WHITE);
		button.setFont(GlobalVarRessources.FONT_BNB_15);
		button.setBackground(colorBg);
		button.setForeground(GlobalVarRessources.COLOR_FG_WHITE);
		if (icon != null)
		{
			button.setIcon(icon);
			button.setHorizontalTextPosition(SwingConstants.CENTER);
			button.setHorizontalAlignment(SwingConstants.CENTER);
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
			button.setVerticalAlignment(SwingConstants.BOTTOM);
		}
		button.addActionListener(l);
		button.setActionCommand(sCommand);

		return button;
	}

	/**
	 * sHtmlBody is inserted as is, so callers escape their own data (as ViewReason does); content
	 * is left-aligned and vertically centred.
	 */
	public static JButton createButtonEvent(String sHtmlBody, Color colorBg, String sCommand, ActionListener l)
	{
		JButton button = new RoundedButton("<html>" + sHtmlBody + "</html>");

		button.setBorder(GlobalVarRessources.BORDER_WHITE);
		button.setFont(GlobalVarRessources.FONT_BNB_14);
		button.setBackground(colorBg);
		button.setForeground(GlobalVarRessources.COLOR_FG_WHITE);

		button.setHorizontalTextPosition(SwingConstants.LEFT);
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setVerticalTextPosition(SwingConstants.CENTER);
		button.setVerticalAlignment(SwingConstants.CENTER);


		button.addActionListener(l);
		button.setActionCommand(sCommand);

		return button;
	}


	/**
	 * Icon and font are optional; the text sits to the right of the icon.
	 */
	public static JLabel createLegend(String sTitle, ImageIcon icon, Font font)
	{
		JLabel label = new JLabel(sTitle);
		label.setForeground(GlobalVarRessources.COLOR_FG_WHITE);
		if (icon != null)
		{
			label.setIcon(icon);
		}
		label.setHorizontalTextPosition(SwingConstants.RIGHT);

		if (font != null)
		{
			label.setFont(font);
		}
		label.setOpaque(false);
		return label;
	}

	public static JLabel createTitle(String sTitle, Font font)
	{
		JLabel label = new JLabel(sTitle);
		label.setForeground(GlobalVarRessources.COLOR_FG_WHITE);
		label.setHorizontalTextPosition(SwingConstants.CENTER);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(font);
		label.setOpaque(false);
		return label;
	}

	/**
	 * Returns "" for null. "&" is replaced first so the entities made by the later replacements
	 * are not escaped twice, e.g. "a<b&c" becomes "a&lt;b&amp;c".
	 */
	public static String escapeHtml(String text)
	{
		if (text == null)
		{
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
