/*
 * Central constants for the client: timer periods in milliseconds, controller and action names, a
 * log prefix, the user data directory, two shared RenderingHints sets and a logger created on
 * first use. The static block detects macOS and moves USER_HOME to a Library subfolder, creating
 * it, before other classes read the path.
 */
package fr.pelsator.sm.client.common;

import java.awt.RenderingHints;
import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GlobalVarApp
{
	private static Logger	   m_logger;

	public static final boolean IS_DEBUG	         = false;
	/**
	 * 120000 ms is two minutes and 60000 ms is one minute.
	 */
	public static final int PERIODE_TWO_MINUTES      = 120000;
	public static final int PERIODE_ON_MINUTES       = 60000;
	public static final int DELAYS_0s  		         = 0;
	public static final String LOGGER_MSG			 = "Stock Manager Client : ";
	public static final String CONTROLLER_HOME		 = "HOME";
	public static final String CONTROLLER_AUTH	     = "AUTH";
	public static final String CONTROLLER_REASON     = "REASON";
	public static final String CONTROLLER_EQUIPEMENT = "EQUIPEMENT";
	public static final String CONTROLLER_COMMENT    = "COMMENT";
	public static final String CONTROLLER_GOOD_BY    = "GOOD_BY";
	public static final String ACTION_REDIRECT       = "REDIRECT";
	public static final String ACTION_RETURN         = "RETURN";
	public static final String PARAM_OTHER 		     = "other";
	
	private static final RenderingHints m_renderingHintsImage;
	private static final RenderingHints m_renderingHintsFast;
	
	public static final boolean IS_MAC;
	/**
	 * Not final: the static block below may replace it, and AppConfiguration builds its file path
	 * from this value when that class initializes.
	 */
	public static String USER_HOME = System.getProperty("user.dir");
	
    static 
    {
		// Only an os.name of exactly "Mac OS X" counts; mkdirs creates any missing parent folders
		// and does nothing if the folder already exists.
		IS_MAC = System.getProperty("os.name").equals("Mac OS X");
		if (IS_MAC)
		{
			USER_HOME = System.getProperty("user.home");
			USER_HOME = USER_HOME + "/Library/stockmanager/";
			new File(USER_HOME).mkdirs();
		}
    	
    	// Quality set: antialiasing, dithering, quality rendering and bilinear interpolation; 100
    	// is the lowest value allowed for text LCD contrast.
    	m_renderingHintsImage = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    	m_renderingHintsImage.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
    	m_renderingHintsImage.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    	m_renderingHintsImage.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);   
    	m_renderingHintsImage.put(RenderingHints.KEY_TEXT_LCD_CONTRAST, 100);
    	m_renderingHintsImage.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    	m_renderingHintsImage.put(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    	m_renderingHintsImage.put(RenderingHints.KEY_COLOR_RENDERING,RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    	m_renderingHintsImage.put(RenderingHints.KEY_STROKE_CONTROL,RenderingHints.VALUE_STROKE_PURE);
    	m_renderingHintsImage.put(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    	
    	// Fast set: keeps antialiasing but favors rendering speed and normalizes strokes.
    	m_renderingHintsFast = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    	m_renderingHintsFast.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
    	m_renderingHintsFast.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);

		
    }
	
	private GlobalVarApp()
	{
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Both getters return the single shared instance, so a change made through one caller is seen
	 * by every other.
	 */
	public static RenderingHints getmRenderinghints()
	{
		return m_renderingHintsImage;
	}

	public static RenderingHints getmRenderinghintsFast()
	{
		return m_renderingHintsFast;
	}

	/**
	 * The logger, named after LOGGER_MSG, is created on the first call and reused afterwards.
	 */
	public static Logger getLogger()
	{
		if ( m_logger == null )
			setLogger( LoggerFactory.getLogger(LOGGER_MSG) );
		return m_logger;
	}

	private static void setLogger(final Logger logger)
	{
		GlobalVarApp.m_logger = logger;
	}
}
