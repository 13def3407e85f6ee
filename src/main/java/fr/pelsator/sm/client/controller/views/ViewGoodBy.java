/*
 * Shows a closing thank-you message with the session person's name, then redirects the application
 * after a fixed pause. The constructor runs the pause on a worker thread, so the event thread is
 * not blocked. change() places the title at three fifths of the height whenever the view is
 * resized.
 */
package fr.pelsator.sm.client.controller.views;

import fr.pelsator.sm.client.common.AppDataStockManager;
import fr.pelsator.sm.client.common.AppDictionnary;
import fr.pelsator.sm.client.common.AppDispatch;
import fr.pelsator.sm.client.common.AppSession;
import fr.pelsator.sm.client.common.GlobalVarApp;
import fr.pelsator.sm.client.common.GlobalVarRessources;
import fr.pelsator.sm.client.ui.ComponentFrom;

import java.awt.Dimension;
import java.awt.Point;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

public class ViewGoodBy extends ViewApp {

	private static final long serialVersionUID = 1L;

	public ViewGoodBy() {
		super();

		AppDispatch.setsViewName(GlobalVarApp.CONTROLLER_GOOD_BY);
		String firstName = AppDataStockManager.getPerson(AppSession.getSessionModel().getPerson()).getName()
				.toLowerCase();

		StringBuilder msg = new StringBuilder();
		msg.append("<html><center><b>");
		msg.append(AppDictionnary.getString("THANK_YOU"));
		// Escaped because the name is inserted into HTML title text.
		msg.append(ComponentFrom.escapeHtml(firstName));
		msg.append("</b><br><br>");
		msg.append(AppSession.getStringGoodByTitle());
		msg.append("</center></html>");

		// title
		m_jLTitle = ComponentFrom.createTitle(msg.toString(), GlobalVarRessources.FONT_BNB_30);

		super.add(m_jLTitle);

		// redirection après 3 secondes
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(ViewGoodBy::redirectAfterDelay);
		// shutdown lets the submitted task finish and then ends the worker thread, so no executor
		// outlives the delay.
		executor.shutdown();
	}

	private static void redirectAfterDelay() {
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the redirect below still runs, only sooner than 3000
			// ms.
			Thread.currentThread().interrupt();
		}
		// Posted to the event dispatch thread, because Swing components must be changed only
		// there.
		SwingUtilities.invokeLater(() -> AppDispatch.redirect(GlobalVarApp.ACTION_REDIRECT, "null"));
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
			m_jLTitle.setLocation(new Point(0, (m_dHeightViewPanel / 5) * 3));
			m_jLTitle.setSize(m_dWidthViewPanel, 125);
			this.repaint();
		}
	}
}
