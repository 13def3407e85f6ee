/*
 * Chooses the interface language when the class loads, from the JVM's user.language and
 * user.country. It loads the ApplicationResources bundle for that locale and makes the locale
 * Swing's default, and getString reads keys from that bundle.
 */
package fr.pelsator.sm.client.common;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JComponent;

public final class AppDictionnary
{
	private static ResourceBundle	m_Bundle;
	private static Locale			m_Locale;

	static
	{
		load(System.getProperty("user.language"), System.getProperty("user.country"));
	}

	private AppDictionnary()
	{
		throw new IllegalAccessError("Utility class");
	}

	private static void load(final String sLanguage, final String sCountry)
	{
		String sLanguageBuffer = sLanguage;
		String sCountryBuffer = sCountry;
		// Only French with a non-null country keeps French, with the country forced to the French
		// constant; any other language, or a null language or country, falls back to the US
		// constants.
		if ( null != sLanguage && null != sCountry && sLanguage.equals(GlobalVarRessources.LANG_FR) )
		{
			if ( sLanguage.equals(GlobalVarRessources.LANG_FR) )
			{
				sLanguageBuffer = GlobalVarRessources.LANG_FR;
				sCountryBuffer = GlobalVarRessources.LANG_COUNTRY_FR;
			}
		}
		else
		{
			sLanguageBuffer = GlobalVarRessources.LANG_US;
			sCountryBuffer = GlobalVarRessources.LANG_COUNTRY_US;
		}

		AppDictionnary.setLanguage(sLanguageBuffer);
		AppDictionnary.setLocale(new Locale(sLanguageBuffer, sCountryBuffer));
		AppDictionnary.setBundle( ResourceBundle.getBundle( "ApplicationResources",new Locale(sLanguageBuffer, sCountryBuffer) ) ); //$NON-NLS-1$
		// Swing components created after this point take this locale by default.
		JComponent.setDefaultLocale(AppDictionnary.m_Locale);
	}

	private static void setBundle(final ResourceBundle resourceBundle)
	{
		AppDictionnary.m_Bundle = resourceBundle;
	}

	/**
	 * @see ResourceBundle.getString
	 */
	public static String getString(final String skey)
	{
		// Checking the key first avoids the MissingResourceException getString would throw; a
		// missing key yields the text "undefined".
		if ( AppDictionnary.m_Bundle.containsKey(skey) )
			return AppDictionnary.m_Bundle.getString(skey);
		else
			return "undefined";
	}

	private static void setLanguage(final String sLanguage)
	{
	}

	private static void setLocale(final Locale locale)
	{
		AppDictionnary.m_Locale = locale;
	}

}
