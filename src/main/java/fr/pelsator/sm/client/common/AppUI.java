/*
 * Prepares Swing at startup. It registers fonts bundled on the classpath so they can be used by
 * name, then installs the look and feel chosen by Settings and overrides a few UIManager defaults
 * with the application's colors and fonts.
 */
package fr.pelsator.sm.client.common;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

public final class AppUI
{
	private AppUI()
	{
		throw new IllegalStateException("Utility class");
	}
	
	public static void appInitializerFontRessources()
	{
		try
		{
			final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			// All nine registrations share one try, so an IOException or FontFormatException on
			// one font skips every font after it.
			ge.registerFont(Font.createFont (Font.TRUETYPE_FONT, AppUI.class.getResource( "/ressources/LCD2U___.TTF" ).openStream()));
			ge.registerFont(Font.createFont (Font.TRUETYPE_FONT, AppUI.class.getResource( "/ressources/TRANA___.TTF" ).openStream()));
			ge.registerFont(Font.createFont (Font.TRUETYPE_FONT, AppUI.class.getResource( "/ressources/TRANGA__.TTF" ).openStream()));
			ge.registerFont(Font.createFont (Font.TRUETYPE_FONT, AppUI.class.getResource( "/ressources/ALPNSCND.TTF" ).openStream()));
			ge.registerFont(Font.createFont (Font.TRUETYPE_FONT, AppUI.class.getResource( "/ressources/ELEKTRA_.ttf" ).openStream()));
			ge.registerFont(Font.createFont (Font.TRUETYPE_FONT, AppUI.class.getResource( "/ressources/ZEROTHRE.TTF" ).openStream()));
			ge.registerFont(Font.createFont (Font.TRUETYPE_FONT, AppUI.class.getResource( "/ressources/BaronNeueBold.otf" ).openStream()));
			ge.registerFont(Font.createFont (Font.TRUETYPE_FONT, AppUI.class.getResource( "/ressources/BaronNeueItalic.otf" ).openStream()));
			ge.registerFont(Font.createFont (Font.TRUETYPE_FONT, AppUI.class.getResource( "/ressources/BaronNeue.otf" ).openStream()));
		}
		catch (final IOException |FontFormatException e )
		{
			GlobalVarApp.getLogger().error(GlobalVarApp.LOGGER_MSG, e);
		}
	}

	public static void appInitializerUI()
	{
		
		final Settings settings = Settings.createDefault();
		final LookAndFeel selectedLaf = settings.getSelectedLookAndFeel();
		

		// Plastic gets its tab style and focus colors from the settings; only exactly
		// MetalLookAndFeel, not a subclass, gets the default Metal theme.
		if (selectedLaf instanceof PlasticLookAndFeel)
		{
			PlasticLookAndFeel.setTabStyle(settings.getPlasticTabStyle());
			PlasticLookAndFeel.setHighContrastFocusColorsEnabled(settings.isPlasticHighContrastFocusEnabled());
		}
		else if (selectedLaf.getClass().equals(MetalLookAndFeel.class))
			MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());

		try
		{
			// On failure the error is logged and the look and feel in place before stays active.
			UIManager.setLookAndFeel(selectedLaf);
		}
		catch ( final UnsupportedLookAndFeelException e )
		{
			GlobalVarApp.getLogger().error(GlobalVarApp.LOGGER_MSG, e);
		}
		
		// Switches object sorting in Arrays and Collections to the legacy merge sort, which does
		// not throw when a comparator breaks its contract as the default sort can.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		
		// These entries override the look and feel's defaults for option panes, panels and text
		// fields created afterwards.
		UIManager.put("OptionPane.background", GlobalVarRessources.COLOR_BG_BLUE);
		UIManager.put("Panel.background", GlobalVarRessources.COLOR_BG_BLUE);
		UIManager.put("OptionPane.messageForeground", GlobalVarRessources.COLOR_FG_WHITE);
		UIManager.put("OptionPane.messageFont", GlobalVarRessources.FONT_BNB_14);
		UIManager.put("TextField.font", GlobalVarRessources.FONT_BNB_14);
	}

}
