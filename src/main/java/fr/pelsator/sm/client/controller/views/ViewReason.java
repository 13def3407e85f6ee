/*
 * Builds the screen where the user picks the reason for a stock session from a list of event
 * buttons, plus an "other" button and a cancel button. The constructor styles the panels and picks
 * the title by session type. It then fills the list through initPanel and lays everything out
 * through change. initPanel filters the events from AppDataStockManager.getSortEvents into a date
 * window and keeps at most MAX_EVENTS of them in m_buttons. layoutButtons then places those
 * buttons in two columns inside the scroll pane, and every button reports to this view with an
 * "action:...#param:..." command string.
 */
package fr.pelsator.sm.client.controller.views;

import fr.fenvavio.com.stockmanager.EventModel;
import fr.fenvavio.com.stockmanager.SessionModel;
import fr.pelsator.sm.client.common.AppDataStockManager;
import fr.pelsator.sm.client.common.AppDictionnary;
import fr.pelsator.sm.client.common.AppDispatch;
import fr.pelsator.sm.client.common.AppSession;
import fr.pelsator.sm.client.common.GlobalVarApp;
import fr.pelsator.sm.client.common.GlobalVarRessources;
import fr.pelsator.sm.client.ui.ComponentFrom;
import fr.pelsator.sm.client.ui.JScroll;
import fr.pelsator.sm.client.ui.RoundedPanel;

import java.awt.Dimension;
import java.awt.Point;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

public class ViewReason extends ViewApp
{
	private static final long serialVersionUID = 1L;

	/**
	 * Number of button rows the scroll viewport is sized for; also the minimum row count of the
	 * two-column grid.
	 */
	private static final int ROWS_VISIBLE = 10;
	private static final int MAX_EVENTS = 60;
	private static final int GAP = 5;
	private static final int SCROLLBAR_WIDTH = 40;
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	private final JButton m_jBOther;
	private final List<JButton> m_buttons = new ArrayList<>();

	private final JPanel m_jPanel = new RoundedPanel();
	private final JPanel m_jPanelList = new JPanel(null);
	private final JScroll m_jScroll = new JScroll(m_jPanelList);

	/**
	 * Registers the view name first, then builds the components; initPanel must run before change
	 * so that layoutButtons has buttons to place.
	 */
	public ViewReason()
	{
		AppDispatch.setsViewName(GlobalVarApp.CONTROLLER_REASON);

		m_jPanel.setBorder(GlobalVarRessources.BORDER_WHITE);
		m_jPanel.setBackground(GlobalVarRessources.COLOR_BG_BLUE);

		m_jPanelList.setOpaque(false);
		m_jScroll.setBorder(null);
		m_jScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		m_jScroll.getVerticalScrollBar().setPreferredSize(new Dimension(SCROLLBAR_WIDTH, 0));

		m_jPanel.add(m_jScroll);

		if (AppSession.getType().equals(SessionModel.SessionType.deposit))
		{
			m_jLTitle = ComponentFrom.createTitle(AppDictionnary.getString("REASON_TITLE_DEPOSIT"), GlobalVarRessources.FONT_BNB_30);
		}
		else
		{
			m_jLTitle = ComponentFrom.createTitle(AppDictionnary.getString("REASON_TITLE_REMOVAL"), GlobalVarRessources.FONT_BNB_30);
		}

		m_jBOther = ComponentFrom.createButton(AppDictionnary.getString("SESSION_REASON_OTHER"), null, GlobalVarRessources.COLOR_BG_YELLOW, "action:REDIRECT#param:other", this);
		m_jBCancel = ComponentFrom.createButton(AppDictionnary.getString("ACTION_CANCEL"), GlobalVarRessources.IMAGE_CANCEL, GlobalVarRessources.COLOR_BG_BLUE, "action:RETURN#param:null", this);

		initPanel();

		super.add(m_jLTitle);
		super.add(m_jPanel);
		super.add(m_jBCancel);
		super.add(m_jBOther);

		change();
	}

	private void initPanel()
	{
		m_jPanelList.removeAll();
		m_buttons.clear();

		Map<ZonedDateTime, TreeMap<UUID, EventModel>> datas = AppDataStockManager.getSortEvents();

		// Removal sessions start from today with hour and minute set to 0 (seconds and nanoseconds
		// are kept) and look 15 days ahead.
		ZonedDateTime now = ZonedDateTime.now().withHour(0).withMinute(0);
		ZonedDateTime end = null;

		boolean isDeposit = AppSession.getType().equals(SessionModel.SessionType.deposit);
		if (isDeposit)
		{
			// Deposit sessions look back 10 days from the current instant and up to one day ahead,
			// so end is set in both branches.
			now = ZonedDateTime.now().minusDays(10);
			end = ZonedDateTime.now().plusDays(1);
		}
		else
		{
			end = now.plusDays(15);
		}

		List<EventModel> events = new ArrayList<>();

		for (Map.Entry<ZonedDateTime, TreeMap<UUID, EventModel>> eventsOfDate : datas.entrySet())
		{
			// Both bounds are strict: an event dated exactly at now or at end is left out.
			if (now.isBefore(eventsOfDate.getKey()) && (end == null || end.isAfter(eventsOfDate.getKey())))
			{
				events.addAll(eventsOfDate.getValue().values());
			}
		}

		if (isDeposit)
		{
			// Reverses the collected order so that, when the map iterates dates in ascending
			// order, the latest deposit events come first and survive the MAX_EVENTS cut.
			Collections.reverse(events);
		}

		// Keeps at most the first 60 events; each button's command carries the event UUID.
		for (EventModel value : events.subList(0, Math.min(events.size(), MAX_EVENTS)))
		{
			JButton jbutton = ComponentFrom.createButtonEvent(getEventHtml(value), GlobalVarRessources.COLOR_BG_BLUE, "action:REDIRECT#param:" + value.getUuid(), this);
			m_jPanelList.add(jbutton);
			m_buttons.add(jbutton);
		}
	}

	/**
	 * HTML for one event button as a fixed 400px table with two rows. The first row shows the
	 * location, lower-cased and bold, beside the trial; the second shows the day/month/year date
	 * beside the specialty. Text fields go through escapeHtml; the formatted date needs no
	 * escaping.
	 */
	private static String getEventHtml(EventModel value)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("<table width=400px>");
		sb.append("<tr><td width=70%><font size=5><b>");
		sb.append(ComponentFrom.escapeHtml(value.getLocation().toLowerCase()));
		sb.append("</b></font></td><td width=30%><font color='#ffc000'>");
		sb.append(ComponentFrom.escapeHtml(value.getEpreuve()));
		sb.append("</font></td></tr>");

		sb.append("<tr><td width=70%>");
		sb.append(DATE_FORMAT.format(value.getDate()));
		sb.append("</td><td width=30%>");
		sb.append(ComponentFrom.escapeHtml(value.getSpecialite()));
		sb.append("</td></tr>");
		sb.append("</table>");
		return sb.toString();
	}

	/**
	 * Lays out again only when the size differs from the cached m_dWidthViewPanel and
	 * m_dHeightViewPanel, so repeated calls with an unchanged size do nothing.
	 */
	@Override
	public void change()
	{
		Dimension dimension;

		/** Calcul de la position des composants **/
		dimension = this.getSize();

		int iWidth = dimension.width;
		int iHeight = dimension.height;
		if ((m_dWidthViewPanel != iWidth) || (m_dHeightViewPanel != iHeight))
		{
			m_dWidthViewPanel = iWidth;
			m_dHeightViewPanel = iHeight;

			m_jLTitle.setLocation(new Point(0, 0));
			m_jLTitle.setSize(m_dWidthViewPanel, 50);

			// visu events
			m_jPanel.setLocation(new Point(10, 50));
			// Integer division: a height of 768 gives 76 * 8 = 608 for the event panel.
			m_jPanel.setSize(m_dWidthViewPanel - 20, m_dHeightViewPanel / 10 * 8);
			m_jScroll.setLocation(new Point(10, 10));
			m_jScroll.setSize(m_jPanel.getWidth() - 20, m_jPanel.getHeight() - 20);

			layoutButtons();

			// Both bottom buttons sit at nine tenths of the height minus GAP; "other" is centred
			// and half as wide as the view, cancel takes the last eighth on the right.
			m_jBOther.setLocation(new Point(m_dWidthViewPanel / 4, m_dHeightViewPanel / 10 * 9 - GAP));
			m_jBOther.setSize(m_dWidthViewPanel / 2, GlobalVarRessources.HEIGHT_BUTTON);

			m_jBCancel.setLocation(new Point(m_dWidthViewPanel - m_dWidthViewPanel / 8 - GAP, m_dHeightViewPanel / 10 * 9 - GAP));
			m_jBCancel.setSize(m_dWidthViewPanel / 8 - GAP, GlobalVarRessources.HEIGHT_BUTTON);
			this.repaint();
		}
	}

	/**
	 * m_jPanelList has a null layout, so setBounds alone places each button; the preferred size
	 * set at the end is what the scroll pane scrolls over.
	 */
	private void layoutButtons()
	{
		int scrollWidth = m_jScroll.getWidth();
		int scrollHeight = m_jScroll.getHeight();

		// Row height fits ten rows in the viewport, clamped to 30..60; a 500px viewport gives (500
		// - 45) / 10 = 45.
		int heightButton = Math.max(30, Math.min(60, (scrollHeight - 9 * GAP) / ROWS_VISIBLE));

		// At least ten rows, otherwise half the buttons rounded up: 25 buttons give 13 rows, and a
		// list height of 13 * 45 + 12 * 5 = 645.
		int rows = Math.max(10, (m_buttons.size() + 1) / 2);
		int listHeight = rows * heightButton + (rows - 1) * GAP;
		boolean needScroll = listHeight > scrollHeight;
		// When the list is taller than the viewport (645 > 500 above), SCROLLBAR_WIDTH is taken
		// off so the second column does not slide under the vertical scrollbar.
		int listWidth = scrollWidth - (needScroll ? SCROLLBAR_WIDTH : 0);
		int columnWidth = listWidth / 2;

		for (int i = 0; i < m_buttons.size(); i++)
		{
			// Column-major order: index i fills column 0 down to row rows - 1 before moving to
			// column 1, so 25 buttons put 13 in column 0 and 12 in column 1; with 20 or fewer,
			// only ten rows are used.
			int column = i / rows;
			int row = i % rows;
			m_buttons.get(i).setBounds(column * columnWidth, row * (heightButton + GAP), columnWidth - 2 * GAP, heightButton);
		}

		// validate makes the scroll pane pick up the new preferred size and show or hide its
		// scrollbar.
		m_jPanelList.setPreferredSize(new Dimension(listWidth, listHeight));
		m_jScroll.validate();
	}
}
