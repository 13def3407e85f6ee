/*
 * Keeps the client's server URL, port, location and debug flag as static strings, loaded from an
 * XML file in the application's user directory. loadConf drives the work: when the file exists,
 * getConf, readFile and parseConf copy matching attributes into the fields, and createFile then
 * writes a default file only when none exists yet. hasConfiguration only reflects the file once
 * loadConf has run. Read and write errors are logged rather than thrown, so callers see either the
 * loaded values or the previous ones.
 */
package fr.pelsator.sm.client.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public final class AppConfiguration
{
	/**
	 * The fields start empty, with debug set to "0", so until a file is parsed hasConfiguration is
	 * false and createFile writes empty attributes.
	 */
	private static String	WSDL_URL				= "";
	private static String	WSDL_PORT				= "";
	private static String	LOCATION				= "";
	private static String	IS_DEBUG				= "0";

	private static final String	VAR_WS_URL				= "wsdl_ip";
	private static final String	VAR_WS_PORT				= "wsdl_port";
	private static final String	VAR_LOCATION			= "location";
	private static final String	VAR_DEBUG				= "is_debug";

	/**
	 * The path is fixed when this class initializes and uses whatever GlobalVarApp.USER_HOME holds
	 * then, which is the working directory or, on macOS, the Library folder set in GlobalVarApp.
	 */
	private static final String	SERVEUR_FILE			= GlobalVarApp.USER_HOME + File.separator + "configuration.xml";

	private AppConfiguration()
	{
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Only the URL and the port are checked; an empty location or debug flag still counts as
	 * configured.
	 */
	public static boolean hasConfiguration()
	{
		return ( !( AppConfiguration.getWsdlPort().isEmpty() ) && ( !AppConfiguration.getWsdlUrl().isEmpty() ) );
	}

	/**
	 * The result says whether the file existed before the call, not whether it was parsed, because
	 * getConf logs parse errors and this method still returns true.
	 */
	public static boolean loadConf()
	{
		final File file = new File( AppConfiguration.SERVEUR_FILE );
		if ( file.exists() )
		{
			AppConfiguration.getConf(AppConfiguration.SERVEUR_FILE);
			// The file exists on this branch, so createFile only prints its "already exist"
			// message and returns; an existing file is never overwritten here.
			AppConfiguration.createFile(AppConfiguration.SERVEUR_FILE);
			return true;
		}
		else
		{
			// With no file, a default one holding the current (initially empty) values is written,
			// and false tells the caller nothing was loaded.
			AppConfiguration.createFile(AppConfiguration.SERVEUR_FILE);
			return false;
		}
	}

	/**
	 * Parse and IO failures are logged and swallowed, so the fields keep the values they had
	 * before the call.
	 */
	private static void getConf(final String file)
	{
		try
		{
			AppConfiguration.readFile(file);
		}
		catch ( JDOMException | IOException e )
		{
			GlobalVarApp.getLogger().error(e.getMessage());
		}
	}

	private static void readFile(final String file) throws JDOMException, IOException
	{
		final SAXBuilder sxb = new SAXBuilder();
		// Refuse les DOCTYPE pour eviter la resolution d'entites externes
		sxb.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		// With the feature above set, a file that contains a DOCTYPE makes build throw, and
		// getConf logs that exception.
		final Document document = sxb.build(new File(file));
		final Element racine = document.getRootElement();
		AppConfiguration.parseConf(racine);
	}

	/**
	 * Each child of the root is checked for all four attribute names, and any attribute present
	 * overwrites its field, so with several children the last one carrying an attribute wins:
	 * wsdl_port 80 on the first and 8080 on the second leaves the port at 8080.
	 */
	private static void parseConf(final Element racine)
	{
		final List<?> listServer = racine.getChildren();
		final Iterator<?> i = listServer.iterator();

		Element element;
		while ( i.hasNext() )
		{
			element = (Element) i.next();

			if ( element.getAttributeValue(AppConfiguration.VAR_WS_URL) != null )
				AppConfiguration.setWsdlUrl(element.getAttributeValue(AppConfiguration.VAR_WS_URL));
			if ( element.getAttributeValue(AppConfiguration.VAR_WS_PORT) != null )
				AppConfiguration.setWsdlPort(element.getAttributeValue(AppConfiguration.VAR_WS_PORT));
			if ( element.getAttributeValue(AppConfiguration.VAR_LOCATION) != null )
				AppConfiguration.setLocation(element.getAttributeValue(AppConfiguration.VAR_LOCATION));
			if ( element.getAttributeValue(AppConfiguration.VAR_DEBUG) != null )
				AppConfiguration.setISDebug(element.getAttributeValue(AppConfiguration.VAR_DEBUG));
		}

	}

	/**
	 * Builds configurations/configuration with the four attributes taken from the current fields
	 * and saves it, but only when the file is absent.
	 */
	private static void createFile(final String sFile)
	{
		final File file = new File( sFile );
		if ( file.exists() )
		{
			System.err.println("Configuration file already exist " + sFile); //$NON-NLS-1$
			return;
		}

		// Permet de cree la structure en arbre des donnes XML
		Element elementRoot = new Element("configurations"); //$NON-NLS-1$
		Document domDocument = new Document(elementRoot);

		// Enregistrement de la balise configuration
		Element element = new Element("configuration"); //$NON-NLS-1$
		AppConfiguration.setAttribute(element, AppConfiguration.VAR_WS_URL, AppConfiguration.getWsdlUrl());
		AppConfiguration.setAttribute(element, AppConfiguration.VAR_WS_PORT, AppConfiguration.getWsdlPort());
		AppConfiguration.setAttribute(element, AppConfiguration.VAR_LOCATION, AppConfiguration.getLocation());
		AppConfiguration.setAttribute(element, AppConfiguration.VAR_DEBUG, AppConfiguration.isDebug());
		elementRoot.addContent(element);

		System.err.println("Save new configuration file " + sFile); //$NON-NLS-1$
		AppConfiguration.saveFile(sFile, AppConfiguration.toString(domDocument));
	}

	/**
	 * Permet de créer un attribut a partir d'un element
	 * 
	 * @param domElement
	 * @param skey
	 * @param sValue
	 */
	private static void setAttribute(final Element domElement, final String skey, final String sValue)
	{
		// A null value is written as an empty attribute, so the element always carries all four
		// keys.
		if ( null != sValue )
			domElement.setAttribute(skey, sValue);
		else
			domElement.setAttribute(skey, "");
	}

	private static String toString(final Document root)
	{
		// Raw format writes the document without indentation or added line breaks.
		final XMLOutputter sortie = new XMLOutputter(Format.getRawFormat());
		return sortie.outputString(root);
	}

	/**
	 * Permet de sauvegarder un fichier sur le disque securite try/catch
	 * 
	 * @param filename adresse du fichier
	 */
	private static void saveFile(final String filename, final String string)
	{
		FileWriter fw = null;
		try
		{
			// FileWriter replaces any existing content and writes with the platform's default
			// encoding.
			fw = new FileWriter(filename); // ouverture du flux
			fw.write(string);
		}
		catch ( IOException e )
		{
			final StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("Probleme la sauvegarde du fichier: "); //$NON-NLS-1$
			stringBuilder.append(e.getMessage());
			GlobalVarApp.getLogger().error(stringBuilder.toString());
		}
		finally
		{
			// fermer le flux de sortie si nécessaire
			try
			{
				// Runs whether or not the write failed; a failure to close is logged with its own
				// message.
				if ( null != fw )
					fw.close();
			}
			catch ( IOException e )
			{
				final StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("Probleme lors de la cloture du fichier: "); //$NON-NLS-1$
				stringBuilder.append(e.getMessage());
				GlobalVarApp.getLogger().error(stringBuilder.toString());
			}
		}
	}

	public static String getWsdlUrl()
	{
		return WSDL_URL;
	}

	/**
	 * The setters are private, so only parseConf changes these values.
	 */
	private static void setWsdlUrl(final String wsdlUrl)
	{
		AppConfiguration.WSDL_URL = wsdlUrl;
	}

	public static String getWsdlPort()
	{
		return WSDL_PORT;
	}

	private static void setWsdlPort(final String wsdlPort)
	{
		AppConfiguration.WSDL_PORT = wsdlPort;
	}

	public static String getLocation()
	{
		return LOCATION;
	}

	private static void setLocation(final String location)
	{
		AppConfiguration.LOCATION = location;
	}

	/**
	 * Returns the raw string read from the file ("0" by default), not a boolean.
	 */
	public static String isDebug()
	{
		return IS_DEBUG;
	}

	private static void setISDebug(final String isDebug)
	{
		AppConfiguration.IS_DEBUG = isDebug;
	}

}
