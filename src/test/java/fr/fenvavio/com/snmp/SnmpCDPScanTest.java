/*
 * Starts a bash script that plays SNMP devices on a free UDP port, waits until they answer, then
 * runs one shared v2c scan whose results most tests read. The static fields set in the setup
 * (script process, port, shared scan) hold for the whole class, and the script is stopped once all
 * tests have run. Other tests run their own v1, v3 or command-line scans against the same devices,
 * or build a PDU through the factory with no device at all.
 */
package fr.fenvavio.com.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.fenvavio.com.snmp.models.SnmpInterfaceModel;
import fr.fenvavio.com.snmp.workers.MyDefaultPDUFactory;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

/**
 * Discovery against the stand-in switches (stubs/snmp-devices.sh): sw-core on 127.0.0.1 sees
 * sw-access-1 (127.0.0.2), sw-access-2 (127.0.0.3), an IP phone (127.0.0.10) and a neighbour where
 * nothing answers SNMP (127.0.0.4).
 */
class SnmpCDPScanTest
{
	private static Process	devices;
	private static int		port;
	private static SnmpCDPScan	v2cScan;

	@BeforeAll
	static void startDevices() throws Exception
	{
		// Binding to port 0 lets the system pick a free UDP port; the socket closes at the end of
		// the try so the script can bind that port itself.
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1")))
		{
			port = socket.getLocalPort();
		}
		// inheritIO sends the script's output to the test output.
		devices = new ProcessBuilder("bash", "stubs/snmp-devices.sh", String.valueOf(port)).inheritIO().start();
		// the three devices answer once sw-access-2 does
		final long end = System.currentTimeMillis() + 60000;
		SnmpHost probe;
		do
		{
			// The check sits inside the loop, so startup fails once 60 seconds have passed without
			// an answer.
			assertTrue(System.currentTimeMillis() < end, "the stand-in devices did not start");
			// A new probe is built each round, and run() works in this thread; a null interfaces
			// model means that host gave no answer yet.
			probe = new SnmpHost("127.0.0.3", port, "public", 2);
			probe.run();
		}
		while (probe.getInterfacesModel() == null);

		// Version 2 with a last argument of 2; the v1 test, named deep zero, passes 0 there and
		// scans only the seed.
		v2cScan = new SnmpCDPScan("127.0.0.1", port, "public", 2, 2);
		v2cScan.run();
	}

	@AfterAll
	static void stopDevices()
	{
		// Process.destroy does not reach child processes, so the script's descendants are stopped
		// first and the script itself after them.
		devices.descendants().forEach(ProcessHandle::destroy);
		devices.destroy();
	}

	@Test
	void v2cDiscoveryFollowsCdpNeighboursPassByPass()
	{
		assertEquals(Set.of("127.0.0.1", "127.0.0.2", "127.0.0.3", "127.0.0.4"), v2cScan.getResults().keySet());
		assertTrue(v2cScan.isTerminated());
		assertFalse(v2cScan.isRunning());
		assertEquals(100, v2cScan.getPassProgress());
		assertEquals(3, v2cScan.getCurrent_pass());
		assertTrue(v2cScan.getLog().contains("Discover : 127.0.0.2"));

		final SnmpHost core = v2cScan.getResults().get("127.0.0.1");
		assertEquals("SW-CORE", core.getCdpDeviceId());
		// Four cache entries: the two access switches, the phone and the silent neighbour.
		assertEquals(4, core.getCdpModel().size());
		final SnmpHost access = v2cScan.getResults().get("127.0.0.2");
		assertEquals("SW-ACCESS-1", access.getCdpDeviceId());
		assertEquals("sw-access-1", access.getHostname());
		// The neighbour entry's local ifIndex must lead to the access switch's own Gi0/1, matching
		// the remote port the core reports.
		assertTrue(access.getCdpModel().values().stream().anyMatch(m -> m.getCdpCacheDeviceId().equals("SW-CORE")
				&& m.getCdpCacheAddressFormated().equals("127.0.0.1") && m.getCdpCacheDevicePort().equals("Gi0/1")
				&& access.getInterfacesModel().get(m.getCdpCacheIfIndex()).getIfName().equals("Gi0/1")));
	}

	@Test
	void v1AndDeepZeroScanOnlyTheSeedAndQueueItsNeighbours()
	{
		final SnmpCDPScan scan = new SnmpCDPScan("127.0.0.1", port, "public", 1, 0);
		scan.run();
		final HashMap<String, SnmpHost> results = scan.getResults();
		assertEquals(Set.of("127.0.0.1", "127.0.0.2", "127.0.0.3", "127.0.0.4"), results.keySet());
		assertEquals(4, results.get("127.0.0.1").getInterfacesModel().size());
		assertFalse(results.get("127.0.0.2").isTerminated());
		assertEquals("SW-ACCESS-1", results.get("127.0.0.2").getCdpDeviceId());
	}

	@Test
	void v3DiscoveryReachesTheSameHosts()
	{
		// SNMPv3 arguments: user, auth protocol and passphrase, privacy protocol and passphrase,
		// then a depth of 1.
		final SnmpCDPScan scan = new SnmpCDPScan("127.0.0.1", port, "scanner", 3, "SHA", "authpass123", "AES", "privpass123", 1);
		scan.run();
		assertEquals(Set.of("127.0.0.1", "127.0.0.2", "127.0.0.3", "127.0.0.4"), scan.getResults().keySet());
		assertEquals("SW-ACCESS-2", scan.getResults().get("127.0.0.3").getCdpDeviceId());
		assertEquals(2, scan.getResults().get("127.0.0.3").getCdpModel().size());
	}

	@Test
	void pduFactoryAppliesTheContextToScopedPdus()
	{
		final MyDefaultPDUFactory factory = new MyDefaultPDUFactory();
		factory.setContextEngineID(new OctetString("engine"));
		factory.setContextName(new OctetString("vlan-10"));
		final UserTarget<UdpAddress> target = new UserTarget<>();
		target.setVersion(SnmpConstants.version3);
		// A target of version 3 makes the factory build a ScopedPDU, so the casts below hold.
		final PDU pdu = factory.createPDU(target);
		assertEquals(new OctetString("engine"), ((ScopedPDU) pdu).getContextEngineID());
		assertEquals(new OctetString("vlan-10"), ((ScopedPDU) pdu).getContextName());
	}

	@Test
	void interfaceGetsTheIpAndVendorOfItsClientMacFromTheArpData()
	{
		// The interfaces model is keyed by ifIndex, as in the CDP check above; 3 is Gi0/3 of
		// sw-access-1.
		final SnmpInterfaceModel gi03 = v2cScan.getResults().get("127.0.0.2").getInterfacesModel().get(3);
		assertEquals("b8:27:eb:12:34:56", gi03.getClientMac());
		assertEquals("127.0.0.50", gi03.getClientIp());
		assertEquals("Raspberry Pi Foundation", gi03.getClientMacVendor());
	}

	@Test
	void silentHostEndsTerminatedWithNoData()
	{
		// A host that never answers keeps the CDP device id its neighbour reported while its own
		// models stay null.
		final SnmpHost silent = v2cScan.getResults().get("127.0.0.4");
		assertTrue(silent.isTerminated());
		assertNull(silent.getCdpModel());
		assertNull(silent.getInterfacesModel());
		assertEquals("SW-SILENT", silent.getCdpDeviceId());
	}

	@Test
	void mainPrintsTheLinksByInterfaceAndEnds() throws Exception
	{
		final Path out = Files.createTempFile("scan", ".log");
		// Runs main in another JVM with the same java and classpath, stderr merged into a temp
		// file so its printout can be read.
		final Process main = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				SnmpCDPScan.class.getName(), "127.0.0.1", String.valueOf(port), "public", "2", "2").redirectErrorStream(true).redirectOutput(out.toFile()).start();
		final boolean ended = main.waitFor(120, TimeUnit.SECONDS);
		// Killed whether or not it ended, so a hung scanner never outlives the test; the result of
		// waitFor is checked after.
		main.destroyForcibly();
		assertTrue(ended, "the scanner did not end by itself");
		final String output = Files.readString(out);
		assertTrue(output.contains("Host 127.0.0.3"));
		assertTrue(output.contains(" Interface Gi0/4\t => Connecté à SW-SILENT:Gi0/24 (cisco WS-C3750 - 127.0.0.4)"), output);
		// The phone is never scanned, so it gets no Host block of its own.
		assertFalse(output.contains("Host 127.0.0.10"));
	}
}
