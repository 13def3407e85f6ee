package fr.pelsator.sm.client.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.fenvavio.com.stockmanager.SessionModel;
import fr.pelsator.sm.client.common.AppConfiguration;
import fr.pelsator.sm.client.common.AppDataStockManager;
import fr.pelsator.sm.client.common.AppSession;
import fr.pelsator.sm.client.common.GlobalVarApp;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.time.ZonedDateTime;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stockmanager.session.StockManagerWebServiceProxy;

/**
 * Reload, send and proxy against the stand-in server (stubs/StockManagerServer.java), started on
 * a free port of this machine with a copy of its sample data.
 */
class WsDataTest
{
	/**
	 * Camera entry of the sample equipment data.
	 */
	private static final String	CAMERA	= "0a1b2c3d-0000-4000-8000-000000000001";
	private static final String	EVENT	= "e0000000-0000-4000-8000-000000000001";
	/** In a map with the camera it comes first. */
	private static final String	BROKEN	= "0a1b2c3d-0000-4000-8000-000000000099";

	private static Path		home;
	private static Path		data;
	private static Path		serverLog;
	private static Process	server;
	private static int		port;

	@BeforeAll
	static void startServer() throws Exception
	{
		// home is the client's user home, holding its caches and pending files; data is the
		// server's folder.
		home = Files.createTempDirectory("kiosk");
		data = Files.createTempDirectory("server");
		// Set before any client code reads the user home, so caches and pending files land in the
		// temp folder.
		GlobalVarApp.USER_HOME = home.toString();
		for (final String file : new String[] { "persons.xml", "equipments.xml" })
			Files.copy(Path.of("stubs/data", file), data.resolve(file));
		// The event date is one day after run time.
		Files.writeString(data.resolve("events.xml"), "<concurrent-hash-map><entry><uuid>" + EVENT + "</uuid><fr.fenvavio.com.stockmanager.EventModel><uuid>" + EVENT
				+ "</uuid><date>" + ZonedDateTime.now().plusDays(1) + "</date><location>Lyon</location><epreuve>Finale</epreuve><specialite>Judo</specialite></fr.fenvavio.com.stockmanager.EventModel></entry></concurrent-hash-map>");
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		serverLog = data.resolve("server.log");
		// Passing a .java file to java runs it in source-file mode, with the port and data folder
		// as its arguments.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StockManagerServer.java", String.valueOf(port), data.toString())
				.redirectErrorStream(true).redirectOutput(serverLog.toFile()).start();
		// The server is ready once a TCP connection to its port succeeds.
		waitFor(() -> {
			try (Socket s = new Socket("127.0.0.1", port))
			{
				return true;
			}
			catch (final Exception e)
			{
				return false;
			}
		});
		configure(port);
	}

	@AfterAll
	static void stopServer()
	{
		server.destroyForcibly();
	}

	private static void configure(final int serverPort) throws Exception
	{
		// Rewrites the client configuration and reloads it; loadConf must return true or the test
		// stops here.
		Files.writeString(home.resolve("configuration.xml"), "<configurations><configuration wsdl_ip=\"127.0.0.1\" wsdl_port=\"" + serverPort + "\" location=\"Paris\" is_debug=\"1\" /></configurations>");
		assertTrue(AppConfiguration.loadConf());
	}

	private static void waitFor(final BooleanSupplier condition) throws Exception
	{
		final long end = System.currentTimeMillis() + 30000;
		// Checks every 100 ms and fails after 30 seconds.
		while (!condition.getAsBoolean())
		{
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	private static long answers(final String operation)
	{
		try
		{
			// Reads the whole log each time and counts the exact lines, so a rise shows a new call
			// was answered.
			return Files.readAllLines(serverLog).stream().filter(l -> l.equals(operation + " answered")).count();
		}
		catch (final IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Builds a removal with one camera and a comment on it, then writes the session and its
	 * comments as pending files under Session and Comment.
	 */
	private static SessionModel pendingSession(final String comment)
	{
		AppSession.initSession();
		AppSession.setSessionType("removal");
		AppSession.getSessionModel().setComment(comment);
		AppSession.setEquipement(UUID.fromString(CAMERA));
		AppSession.setMessageModel(CAMERA, "scratched");
		WsData.postSession(AppSession.getSessionModel());
		WsData.postMessage(AppSession.getSessionModel().getUuid(), AppSession.getCommentModel());
		return AppSession.getSessionModel();
	}

	private static Path sessionFile(final SessionModel session)
	{
		// Pending session files are named by a dot, the session uuid and ".xml".
		return home.resolve("Session/." + session.getUuid() + ".xml");
	}

	@Test
	void reloadReplacesTheDataAndWritesTheCaches() throws Exception
	{
		WsData.generateTaskLoadData();
		// The reload runs as a task, so the test waits for both the persons cache file and the
		// loaded person.
		waitFor(() -> Files.exists(home.resolve(".persons.xml")) && AppDataStockManager.getPersonUUID("10001") != null);
		assertNotNull(AppDataStockManager.getEquipement(CAMERA));
		assertNotNull(AppDataStockManager.getEvent(EVENT));
		assertTrue(Files.readString(home.resolve(".equipment.xml")).contains(CAMERA));
		assertTrue(Files.readString(home.resolve(".events.xml")).contains(EVENT));

		// an unreadable persons reply and an empty events reply keep the last data and caches
		final String persons = Files.readString(home.resolve(".persons.xml"));
		final String events = Files.readString(home.resolve(".events.xml"));
		// A cut-off persons reply and an empty events reply.
		Files.writeString(data.resolve("persons.xml"), "<concurrent-hash-map><entry>");
		Files.writeString(data.resolve("events.xml"), "");
		// The count before the reload tells the wait below when the new getPersons call was
		// answered.
		final long before = answers("getPersons");
		WsData.generateTaskLoadData();
		waitFor(() -> answers("getPersons") > before);
		// The server answers before the client has finished with the reply, so the test waits a
		// little longer.
		Thread.sleep(500);
		assertNotNull(AppDataStockManager.getPersonUUID("10001"));
		assertNotNull(AppDataStockManager.getEvent(EVENT));
		assertEquals(persons, Files.readString(home.resolve(".persons.xml")));
		assertEquals(events, Files.readString(home.resolve(".events.xml")));
		// Puts the sample persons back for the other tests.
		Files.copy(Path.of("stubs/data/persons.xml"), data.resolve("persons.xml"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	@Test
	void sendDeletesPendingFilesOnceTheServerTookThemAndKeepsUnreadableOnes() throws Exception
	{
		final Path broken = home.resolve("Session/.broken.xml");
		// A file that does not read as a session; it must still be there after the send.
		Files.writeString(broken, "<not-a-session>");
		final SessionModel session = pendingSession("first");
		final Path comment = home.resolve("Comment/." + session.getUuid() + ".xml");
		assertTrue(Files.exists(comment));
		WsData.generateTaskSendData();
		waitFor(() -> !Files.exists(sessionFile(session)) && !Files.exists(comment));
		assertTrue(Files.exists(broken));
		Files.delete(broken);

		// a comment file stays while one of its comments failed, even when the last was taken
		final String equipments = Files.readString(data.resolve("equipments.xml"));
		// Adds an entry holding only a uuid at the start of the server's equipment map.
		Files.writeString(data.resolve("equipments.xml"), equipments.replace("<concurrent-hash-map>", "<concurrent-hash-map><entry><uuid>" + BROKEN + "</uuid></entry>"));
		AppSession.initSession();
		AppSession.setMessageModel(BROKEN, "failed");
		AppSession.setMessageModel(CAMERA, "taken");
		WsData.postMessage(AppSession.getSessionModel().getUuid(), AppSession.getCommentModel());
		final Path failed = home.resolve("Comment/." + AppSession.getSessionModel().getUuid() + ".xml");
		final long sent = answers("addCommentToEquipment");
		WsData.generateTaskSendData();
		waitFor(() -> answers("addCommentToEquipment") > sent);
		Thread.sleep(500);
		// The server's equipment file is put back before the checks, so a failed check does not
		// leave it changed.
		Files.writeString(data.resolve("equipments.xml"), equipments);
		assertTrue(Files.exists(failed));
		Files.delete(failed);

		final Path stored = data.resolve("sessions/" + session.getUuid() + ".xml");
		assertTrue(Files.readString(stored).contains("<comment>first</comment>"));
		assertTrue(Files.readString(data.resolve("equipments.xml")).contains("<comment>scratched</comment>"));

		// the same session sent again replaces the stored one
		session.setComment("second");
		WsData.postSession(session);
		WsData.generateTaskSendData();
		waitFor(() -> !Files.exists(sessionFile(session)));
		assertTrue(Files.readString(stored).contains("<comment>second</comment>"));
		try (var files = Files.list(data.resolve("sessions")))
		{
			// Exactly one stored file starts with the session uuid, so the second send replaced
			// the first.
			assertEquals(1, files.filter(f -> f.getFileName().toString().startsWith(session.getUuid().toString())).count());
		}
	}

	@Test
	void withoutServerPendingFilesStay() throws Exception
	{
		// The port is bound then released, so nothing listens on it.
		final int deadPort;
		try (ServerSocket socket = new ServerSocket(0))
		{
			deadPort = socket.getLocalPort();
		}
		configure(deadPort);
		try
		{
			final SessionModel session = pendingSession("offline");
			WsData.generateTaskSendData();
			Thread.sleep(3000);
			assertTrue(Files.exists(sessionFile(session)));
			assertTrue(Files.exists(home.resolve("Comment/." + session.getUuid() + ".xml")));
		}
		finally
		{
			// In finally, so the other tests reach the server even if this one fails.
			configure(port);
		}
	}

	@Test
	void proxyDelegatesEachOperation() throws Exception
	{
		final StockManagerWebServiceProxy local = new StockManagerWebServiceProxy();
		// A proxy built with no address uses the locator's default endpoint.
		assertEquals("http://localhost:8080/stockmanager", local.getEndpoint());
		local.setEndpoint("http://127.0.0.1:" + port + "/stockmanager");
		assertTrue(local.ping());

		final StockManagerWebServiceProxy proxy = new StockManagerWebServiceProxy("http://127.0.0.1:" + port + "/stockmanager");
		assertTrue(proxy.ping());
		assertTrue(proxy.getPersons().contains("10001"));
		assertTrue(proxy.getEquipments().contains(CAMERA));
		assertTrue(proxy.getEvents().contains("concurrent-hash-map"));
		final String session = "<fr.fenvavio.com.stockmanager.SessionModel><uuid>" + UUID.randomUUID() + "</uuid></fr.fenvavio.com.stockmanager.SessionModel>";
		// The server answers 1 when it takes a session or comment and 0 for an equipment uuid it
		// does not know.
		assertEquals(1, proxy.addOrUpdateSession(session));
		final String comment = "<fr.fenvavio.com.stockmanager.CommentModel><datetime>" + ZonedDateTime.now() + "</datetime><comment>ok</comment></fr.fenvavio.com.stockmanager.CommentModel>";
		assertEquals(1, proxy.addCommentToEquipment(CAMERA, comment));
		assertEquals(0, proxy.addCommentToEquipment(UUID.randomUUID().toString(), comment));

		// Port 1 on this machine has no listener, so ping raises a RemoteException.
		assertThrows(RemoteException.class, () -> new StockManagerWebServiceProxy("http://127.0.0.1:1/stockmanager").ping());
	}
}
