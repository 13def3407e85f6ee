/*
 * Queries one SNMP agent from run and leaves the results in fields that the getters expose once
 * isTerminated returns true. run opens a session, builds a target for the version and reads
 * sysName first. Only a host that answers it goes on to the CDP device id, then the interface,
 * bridge forwarding, CDP cache and ARP tables. Interfaces must be read before the bridge table,
 * because client MACs are written into interface models already in the map. The session is closed
 * and the terminated flag set on every exit path, failures included.
 */
package fr.fenvavio.com.snmp;

import fr.fenvavio.com.snmp.models.SnmpCDPModel;
import fr.fenvavio.com.snmp.models.SnmpInterfaceModel;
import fr.fenvavio.com.snmp.workers.MyDefaultPDUFactory;
import fr.fenvavio.com.snmp.workers.SnmpSMIBridge;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.AbstractTarget;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * Reads one host over SNMP: its name, its own CDP device id, its CDP neighbours, its interfaces
 * with the client MAC seen behind each, and its ARP data. Version 1 and 2 use the community; 3
 * uses USM with the community as the user name.
 */
public class SnmpHost implements Runnable {

    /**
     * Scalars end in .0, the instance suffix, and are read with GET. The other constants are table
     * columns walked by TableUtils, whose row index is the part of each OID after the column.
     */
    private static final OID SYS_NAME = new OID("1.3.6.1.2.1.1.5.0");
    private static final OID CDP_GLOBAL_DEVICE_ID = new OID("1.3.6.1.4.1.9.9.23.1.3.4.0");
    private static final OID CDP_CACHE_ADDRESS = new OID("1.3.6.1.4.1.9.9.23.1.2.1.1.4");
    private static final OID CDP_CACHE_DEVICE_ID = new OID("1.3.6.1.4.1.9.9.23.1.2.1.1.6");
    private static final OID CDP_CACHE_DEVICE_PORT = new OID("1.3.6.1.4.1.9.9.23.1.2.1.1.7");
    private static final OID CDP_CACHE_PLATFORM = new OID("1.3.6.1.4.1.9.9.23.1.2.1.1.8");
    private static final OID IF_DESCR = new OID("1.3.6.1.2.1.2.2.1.2");
    private static final OID IF_NAME = new OID("1.3.6.1.2.1.31.1.1.1.1");
    private static final OID DOT1D_BASE_PORT_IF_INDEX = new OID("1.3.6.1.2.1.17.1.4.1.2");
    private static final OID DOT1D_TP_FDB_PORT = new OID("1.3.6.1.2.1.17.4.3.1.2");

    /**
     * Each request waits 1000 ms and is sent once more on timeout, so an unanswered request costs
     * about two seconds before getString gives null.
     */
    private static final int TIMEOUT_MS = 1000;
    private static final int RETRIES = 1;

    private final String _ip;
    private final int _port;
    private final String _community;
    private final int _version;
    /**
     * Only read when _version is 3. A name that getAuthProtocol or getPrivProtocol does not
     * recognise maps to null and lowers the security level rather than failing.
     */
    private String _authProtocol;
    private String _authPassphrase;
    private String _privProtocol;
    private String _privPassphrase;

    /**
     * volatile, so a thread that reads true here also sees the hostname, id and maps written
     * before it in run.
     */
    private volatile boolean terminated = false;
    private String hostname = "";
    private String cdpDeviceId = "";

    /**
     * Null until the host answered: a host that does not answer keeps no data.
     */
    private Map<String, SnmpCDPModel> cdpModel = null;
    /**
     * Same rule as cdpModel. run assigns the maps one after another, so a failure midway leaves
     * the earlier maps set and the later ones null.
     */
    private Map<Integer, SnmpInterfaceModel> interfacesModel = null;
    private HashMap<String, SnmpSMIBridge.ScanResult> ipMacAssociation = null;

    /**
     * createTarget treats any version other than 1 and 3 as 2c. A version 3 host built with this
     * constructor has no auth and no priv protocol, so it is queried at NOAUTH_NOPRIV.
     */
    public SnmpHost(String ip, int port, String community, int version) {
        this._ip = ip;
        this._port = port;
        this._community = community;
        this._version = version;
    }

    public SnmpHost(String ip, int port, String community, int version, String authProtocol,
                    String authPassphrase, String privProtocol, String privPassphrase) {
        this(ip, port, community, version);
        this._authProtocol = authProtocol;
        this._authPassphrase = authPassphrase;
        this._privProtocol = privProtocol;
        this._privPassphrase = privPassphrase;
    }

    @Override
    public void run() {
        // Declared outside the try so the finally block can close a session that was opened before
        // a later step failed.
        Snmp snmp = null;
        try {
            snmp = createSession();
            AbstractTarget<UdpAddress> target = createTarget();
            MyDefaultPDUFactory getFactory = createFactory(PDU.GET);

            // sysName serves as the liveness probe. Null means a timeout, an error status or a
            // missing object, and run returns with every map still null; finally still sets
            // terminated.
            String sysName = getString(snmp, target, getFactory, SYS_NAME);
            if (sysName == null) {
                System.out.println("No SNMP answer from " + _ip);
                return;
            }
            this.hostname = sysName;
            String deviceId = getString(snmp, target, getFactory, CDP_GLOBAL_DEVICE_ID);
            // An empty or missing device id keeps the previous value, which is "" unless
            // setCdpDeviceId changed it.
            if (deviceId != null && !deviceId.isEmpty()) {
                this.cdpDeviceId = deviceId;
            }

            // Version 1 has no GETBULK: tables are walked with GETNEXT.
            TableUtils tableUtils = new TableUtils(snmp, createFactory(_version == 1 ? PDU.GETNEXT : PDU.GETBULK));
            this.interfacesModel = readInterfaces(tableUtils, target);
            // Must follow readInterfaces: it only fills models already in the map and creates
            // none.
            readClientMacs(tableUtils, target, this.interfacesModel);
            this.cdpModel = readCdpCache(tableUtils, target);
            this.ipMacAssociation = SnmpSMIBridge.getIpMacAssociation(tableUtils, target);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (snmp != null) {
                try {
                    snmp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Set last, in finally, so a caller waiting on isTerminated also stops waiting after a
            // failure or a silent host.
            this.terminated = true;
        }
    }

    /**
     * The version 1 and 2c models are always registered. The USM user and MPv3 are added only for
     * version 3, with the community as security name. listen() starts the UDP transport; without
     * it no response would be received.
     */
    private Snmp createSession() throws IOException {
        MessageDispatcher dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        if (_version == 3) {
            SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
            // SHA, MD5 and DES are not among SNMP4J's defaults.
            protocols.addAuthenticationProtocol(new AuthSHA());
            protocols.addAuthenticationProtocol(new AuthMD5());
            protocols.addPrivacyProtocol(new PrivDES());
            // Each session gets a fresh local engine id, with engine boots starting at 0.
            USM usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
            // toOctetString passes null passphrases through, matching the null protocol OID used
            // for a level without auth or priv.
            usm.addUser(new OctetString(_community), new UsmUser(new OctetString(_community), getAuthProtocol(),
                    toOctetString(_authPassphrase), getPrivProtocol(), toOctetString(_privPassphrase)));
            dispatcher.addMessageProcessingModel(new MPv3(usm));
        }
        Snmp snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
        snmp.listen();
        return snmp;
    }

    private AbstractTarget<UdpAddress> createTarget() {
        AbstractTarget<UdpAddress> target;
        if (_version == 3) {
            UserTarget<UdpAddress> userTarget = new UserTarget<>();
            userTarget.setSecurityName(new OctetString(_community));
            // The level follows the protocols that were recognised. No auth gives NOAUTH_NOPRIV
            // whatever the priv setting. For example, auth "sha" with priv null gives AUTH_NOPRIV,
            // and auth "MD5" with priv "aes" gives AUTH_PRIV.
            if (getAuthProtocol() == null) {
                userTarget.setSecurityLevel(SecurityLevel.NOAUTH_NOPRIV);
            } else {
                userTarget.setSecurityLevel(getPrivProtocol() == null ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.AUTH_PRIV);
            }
            userTarget.setVersion(SnmpConstants.version3);
            target = userTarget;
        } else {
            CommunityTarget<UdpAddress> communityTarget = new CommunityTarget<>();
            communityTarget.setCommunity(new OctetString(_community));
            // Any version other than 1 and 3 falls here as 2c.
            communityTarget.setVersion(_version == 1 ? SnmpConstants.version1 : SnmpConstants.version2c);
            target = communityTarget;
        }
        target.setAddress(new UdpAddress(_ip + "/" + _port));
        target.setTimeout(TIMEOUT_MS);
        target.setRetries(RETRIES);
        return target;
    }

    /**
     * One factory per PDU type: GET for the scalars, GETNEXT or GETBULK for the table walks.
     */
    private MyDefaultPDUFactory createFactory(int pduType) {
        MyDefaultPDUFactory factory = new MyDefaultPDUFactory();
        factory.setPduType(pduType);
        if (_version == 3) {
            // Empty context name: the default context of the agent.
            factory.setContextName(new OctetString());
        }
        return factory;
    }

    /**
     * Matched case-insensitively. Null or any other name gives null, which createTarget reads as
     * no authentication.
     */
    private OID getAuthProtocol() {
        if ("SHA".equalsIgnoreCase(_authProtocol)) {
            return AuthSHA.ID;
        } else if ("MD5".equalsIgnoreCase(_authProtocol)) {
            return AuthMD5.ID;
        }
        return null;
    }

    /**
     * "AES" and "AES128" both select 128-bit AES. Null or any other name means no privacy.
     */
    private OID getPrivProtocol() {
        if ("AES".equalsIgnoreCase(_privProtocol) || "AES128".equalsIgnoreCase(_privProtocol)) {
            return PrivAES128.ID;
        } else if ("DES".equalsIgnoreCase(_privProtocol)) {
            return PrivDES.ID;
        }
        return null;
    }

    private static OctetString toOctetString(String value) {
        return value == null ? null : new OctetString(value);
    }

    /**
     * The value of one scalar, or null when the host does not answer or does not hold it.
     */
    private static String getString(Snmp snmp, AbstractTarget<UdpAddress> target, MyDefaultPDUFactory factory, OID oid) throws IOException {
        PDU pdu = factory.createPDU(target);
        pdu.add(new VariableBinding(oid));
        ResponseEvent<UdpAddress> response = snmp.get(pdu, target);
        if (response == null || response.getResponse() == null || response.getResponse().getErrorStatus() != PDU.noError) {
            return null;
        }
        VariableBinding vb = response.getResponse().get(0);
        return vb == null || vb.isException() ? null : vb.getVariable().toString();
    }

    /**
     * Columns arrive in the order passed to getRows, so columns[0] is ifName and columns[1] is
     * ifDescr. The key is the first index sub-id, the ifIndex. For example, row 5 with no ifName
     * and ifDescr "Gi0/1" stores 5 → "Gi0/1"; a row with neither column is dropped.
     */
    private static Map<Integer, SnmpInterfaceModel> readInterfaces(TableUtils tableUtils, AbstractTarget<UdpAddress> target) {
        Map<Integer, SnmpInterfaceModel> interfaces = new HashMap<>();
        for (TableEvent row : getRows(tableUtils, target, IF_NAME, IF_DESCR)) {
            VariableBinding[] columns = row.getColumns();
            VariableBinding name = columns[0] != null ? columns[0] : columns[1];
            if (name != null) {
                interfaces.put(row.getIndex().get(0), new SnmpInterfaceModel(name.getVariable().toString()));
            }
        }
        return interfaces;
    }

    /**
     * BRIDGE-MIB: each forwarding entry (indexed by the six octets of a MAC) names a bridge port,
     * which dot1dBasePortIfIndex maps to an interface.
     */
    private static void readClientMacs(TableUtils tableUtils, AbstractTarget<UdpAddress> target, Map<Integer, SnmpInterfaceModel> interfaces) {
        Map<Integer, Integer> portToIfIndex = new HashMap<>();
        for (TableEvent row : getRows(tableUtils, target, DOT1D_BASE_PORT_IF_INDEX)) {
            if (row.getColumns()[0] != null) {
                portToIfIndex.put(row.getIndex().get(0), row.getColumns()[0].getVariable().toInt());
            }
        }
        for (TableEvent row : getRows(tableUtils, target, DOT1D_TP_FDB_PORT)) {
            OID index = row.getIndex();
            // An entry whose index is not exactly six sub-ids cannot be a MAC and is skipped.
            if (row.getColumns()[0] == null || index.size() != 6) {
                continue;
            }
            // Each sub-id becomes one octet: index 0.26.43.60.77.94 yields 00:1a:2b:3c:4d:5e.
            byte[] mac = new byte[6];
            for (int i = 0; i < 6; i++) {
                mac[i] = (byte) index.get(i);
            }
            Integer ifIndex = portToIfIndex.get(row.getColumns()[0].getVariable().toInt());
            // A port with no ifIndex mapping, or an ifIndex that readInterfaces did not store, is
            // ignored.
            SnmpInterfaceModel sim = ifIndex == null ? null : interfaces.get(ifIndex);
            // One client per interface: when several MACs are learned on the same port, each later
            // row replaces the earlier one.
            if (sim != null) {
                sim.setClientMac(SnmpSMIBridge.formatMac(mac));
            }
        }
    }

    /**
     * cdpCacheTable rows are indexed by local ifIndex then device index.
     */
    private static Map<String, SnmpCDPModel> readCdpCache(TableUtils tableUtils, AbstractTarget<UdpAddress> target) {
        Map<String, SnmpCDPModel> neighbours = new HashMap<>();
        for (TableEvent row : getRows(tableUtils, target, CDP_CACHE_ADDRESS, CDP_CACHE_DEVICE_ID, CDP_CACHE_DEVICE_PORT, CDP_CACHE_PLATFORM)) {
            VariableBinding[] columns = row.getColumns();
            Variable address = columns[0] == null ? null : columns[0].getVariable();
            neighbours.put(row.getIndex().toString(), new SnmpCDPModel(row.getIndex().get(0),
                    address instanceof OctetString ? (OctetString) address : null,
                    toText(columns[1]), toText(columns[2]), toText(columns[3])));
        }
        return neighbours;
    }

    private static String toText(VariableBinding vb) {
        return vb == null ? "" : vb.getVariable().toString();
    }

    /**
     * Rows of the given columns, the rows in error and those without index left out.
     */
    private static List<TableEvent> getRows(TableUtils tableUtils, AbstractTarget<UdpAddress> target, OID... columns) {
        List<TableEvent> rows = tableUtils.getTable(target, columns, null, null);
        rows.removeIf(row -> row.isError() || row.getColumns() == null || row.getIndex() == null);
        return rows;
    }

    /**
     * True once run has ended by any path; only then has run written everything it will write.
     */
    public boolean isTerminated() {
        return terminated;
    }

    public String get_ip() {
        return _ip;
    }

    public String get_community() {
        return _community;
    }

    public int get_version() {
        return _version;
    }

    public String getCdpDeviceId() {
        return cdpDeviceId;
    }

    public void setCdpDeviceId(String cdpDeviceId) {
        this.cdpDeviceId = cdpDeviceId;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    /**
     * Null when the host never answered sysName, or when run failed before this table was read.
     */
    public Map<String, SnmpCDPModel> getCdpModel() {
        return cdpModel;
    }

    public Map<Integer, SnmpInterfaceModel> getInterfacesModel() {
        return interfacesModel;
    }

    public HashMap<String, SnmpSMIBridge.ScanResult> getIpMacAssociation() {
        return ipMacAssociation;
    }
}
