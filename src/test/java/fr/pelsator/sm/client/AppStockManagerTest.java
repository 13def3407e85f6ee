/*
 * Runs the client's main in another JVM whose working directory is a fresh temp folder, then reads
 * the exit code, the output and the configuration file left there. A first start with no file
 * writes an empty configuration and ends with 0, a configuration without a port is left as it was,
 * and the nested ExitScan starts the client, types a code into its frame and expects 255.
 */
package fr.pelsator.sm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.pelsator.sm.client.common.AppDispatch;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client started as a program, in its own working directory.
 */
class AppStockManagerTest
{
	@TempDir
	Path dir;

	/**
	 * Same java and classpath as the test; the temp directory is the working directory, so
	 * configuration.xml is read and written there.
	 */
	private Process start(final Class<?> mainClass) throws Exception
	{
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), mainClass.getName())
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.log").toFile()).start();
	}

	private int exitCode(final Process process) throws Exception
	{
		final boolean ended = process.waitFor(60, TimeUnit.SECONDS);
		// Killed in every case so a client stuck in its frame ends with the test; the waitFor
		// result is checked next.
		process.destroyForcibly();
		assertTrue(ended, "the client did not end by itself");
		return process.exitValue();
	}

	@Test
	void firstStartWritesEmptyConfigurationAndEnds() throws Exception
	{
		assertEquals(0, exitCode(start(AppStockManager.class)));
		final String conf = Files.readString(dir.resolve("configuration.xml"));
		assertTrue(conf.contains("<configuration wsdl_ip=\"\" wsdl_port=\"\" location=\"\" is_debug=\"0\" />"), conf);
		assertTrue(Files.readString(dir.resolve("out.log")).contains("configuration.xml"));
		// No Session folder proves no data task ran on an empty configuration.
		assertFalse(new File(dir.toFile(), "Session").exists(), "no data task may start");
	}

	@Test
	void configurationWithoutPortEndsAndIsKept() throws Exception
	{
		final String conf = "<configurations><configuration wsdl_ip=\"127.0.0.1\" wsdl_port=\"\" location=\"Paris\" is_debug=\"1\" /></configurations>";
		Files.writeString(dir.resolve("configuration.xml"), conf);
		assertEquals(0, exitCode(start(AppStockManager.class)));
		assertEquals(conf, Files.readString(dir.resolve("configuration.xml")));
	}

	@Test
	void exitCodeScanEndsTheProgramWithMinusOne() throws Exception
	{
		// Port 9 (discard) on this machine: nothing answers, the client runs on its caches.
		Files.writeString(dir.resolve("configuration.xml"), "<configurations><configuration wsdl_ip=\"127.0.0.1\" wsdl_port=\"9\" location=\"\" is_debug=\"1\" /></configurations>");
		// Exit status is taken modulo 256 on this platform, so System.exit(-1) reads as 255.
		assertEquals(255, exitCode(start(ExitScan.class)));
	}

	/**
	 * Starts the client as its main does, waits for its frame, then scans the exit code.
	 */
	static class ExitScan
	{
		public static void main(final String[] args) throws Exception
		{
			AppStockManager.main(args);
			// Main may return before the frame exists, so this polls until the dispatcher holds
			// the controller.
			while (AppDispatch.getStockManagerController() == null)
				Thread.sleep(100);
			// Key events are sent on the event thread, each character as a key press and then
			// Enter, as a scanner would.
			SwingUtilities.invokeAndWait(() -> {
				for (final char c : "exit_code_placeholder".toCharArray())
					AppDispatch.getStockManagerController().dispatchEvent(new KeyEvent(AppDispatch.getStockManagerController(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
				AppDispatch.getStockManagerController().dispatchEvent(new KeyEvent(AppDispatch.getStockManagerController(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			});
			// Keeps this thread alive while the client handles the scanned code; the 60 second
			// wait in exitCode outlasts it.
			Thread.sleep(30000);
		}
	}
}
