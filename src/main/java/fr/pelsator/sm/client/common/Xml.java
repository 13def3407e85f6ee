/*
 * Parses XML with JDOM from a string or a file, and writes documents back as text or to disk. Both
 * parsers come from createBuilder, which turns off external general entities, external parameter
 * entities and loading of external DTDs. saveFile writes pretty-printed output to a sibling ".tmp"
 * file, syncs it to the device and then moves it over the target, preferring an atomic move. A
 * failure while writing therefore leaves the previous file untouched. Errors are logged: the
 * string parser returns null and the file parser throws.
 */
package fr.pelsator.sm.client.common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Xml
 *
 */
public final class Xml {

    private Xml() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Get document from string.
     * @param xml string
     * @return Document
     */
    public static Document getDocument(final String xml) {

        Document document;
        // A null string, an empty string and a parse error all return null, so callers cannot tell
        // them apart from the result.
        if (xml != null && !xml.isEmpty()) {

            final SAXBuilder builder = createBuilder();

            try {
                final Reader in = new StringReader(xml);
                document = builder.build(in);
                return document;

            } catch (final JDOMException | IOException e) {
                GlobalVarApp.getLogger().error(GlobalVarApp.LOGGER_MSG, e);
            }
        }
        return null;
    }

    /**
     * Get document from file.
     * @param file
     * @return Document
     * @throws org.jdom2.JDOMException
     * @throws java.io.IOException
     */
    public static Document getDocument(final File file) throws JDOMException, IOException {
        // Unlike the string variant, parse and I/O errors propagate to the caller.
        final SAXBuilder builder = createBuilder();
        return builder.build(file);
    }

    /**
     * Builder that does not resolve external entities or DTDs.
     * @return SAXBuilder
     */
    private static SAXBuilder createBuilder() {
        final SAXBuilder builder = new SAXBuilder();
        // With these off, a DOCTYPE that points at external entities or an external DTD does not
        // trigger fetching them while parsing.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return builder;
    }

    /**
     * Get display string from document.
     * @param root
     * @return string
     */
    public static String toString(final Document root) {
        // The raw format leaves whitespace as it is in the document, unlike the pretty format used
        // when saving.
        final XMLOutputter sortie = new XMLOutputter(Format.getRawFormat());
        return sortie.outputString(root);
    }

    /**
     * Save document to file.
     * @param sFile
     * @param document
     */
    public static void saveFile(final String sFile, final Document document) {

        // A null document or an empty file name returns without writing or logging.
        if (document != null && !sFile.isEmpty()) {
            Path target = Paths.get(sFile);
            // Example: "config.xml" is written first as "config.xml.tmp" in the same directory, so
            // the final move normally stays on one file system.
            Path tmp = Paths.get(sFile + ".tmp");

            try (FileOutputStream fileOutputStream = new FileOutputStream(tmp.toFile());
                 BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream)) {
                final XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
                sortie.output(document, bufferedOutputStream);
                // The buffered bytes must reach the file before sync, or the sync would persist an
                // incomplete file.
                bufferedOutputStream.flush();
                fileOutputStream.getFD().sync();
            } catch (IOException e) {
                GlobalVarApp.getLogger().error(GlobalVarApp.LOGGER_MSG, e);
                // Returning here keeps a partly written temporary file from replacing the target.
                deleteQuietly(tmp);
                return;
            }

            try {
                try {
                    // An atomic move lets readers see either the old file or the new one. The
                    // fallback handles file systems that reject atomic moves.
                    Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException e) {
                    Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                GlobalVarApp.getLogger().error(GlobalVarApp.LOGGER_MSG, e);
                deleteQuietly(tmp);
            }
        }
    }

    /**
     * Logs instead of throwing, so the cleanup never replaces the error that caused it.
     */
    private static void deleteQuietly(Path path) {
        try {
            Files.deleteIfExists(path);
        } catch (IOException e) {
            GlobalVarApp.getLogger().error(GlobalVarApp.LOGGER_MSG, e);
        }
    }

}
