/*
 * Holds the shared StockManagerController and the current view name so any code can navigate or
 * toggle the controller's listeners. setStockManagerController must be called before redirect,
 * stopAwt or startAwt, which otherwise throw NullPointerException.
 */
package fr.pelsator.sm.client.common;

import fr.pelsator.sm.client.controller.StockManagerController;

public class AppDispatch
{
	private static StockManagerController	m_controller;
	private static String					m_sViewName;

	private AppDispatch()
	{
		throw new IllegalStateException("Utility class");
	}

	public static StockManagerController getStockManagerController()
	{
		return AppDispatch.m_controller;
	}

	public static void setStockManagerController(final StockManagerController controller)
	{
		AppDispatch.m_controller = controller;
	}

	public static String getsViewName()
	{
		return AppDispatch.m_sViewName;
	}

	public static void setsViewName(final String sViewName)
	{
		AppDispatch.m_sViewName = sViewName;
	}

	/**
	 * Passes the stored view name along, so setsViewName must name the current view for the
	 * controller to route from the right place.
	 */
	public static void redirect(final String actions, final String params)
	{
		AppDispatch.m_controller.redirect(AppDispatch.m_sViewName, actions, params);
	}

	public static void stopAwt()
	{
		AppDispatch.m_controller.removeListener();
	}

	public static void startAwt()
	{
		AppDispatch.m_controller.addListener();
	}


}
