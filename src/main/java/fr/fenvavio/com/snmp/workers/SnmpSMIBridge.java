package fr.fenvavio.com.snmp.workers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.snmp4j.Target;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * Turns a host's ARP data (IP-MIB ipNetToMediaPhysAddress) into MAC to IP associations, each with
 * the vendor of the MAC's OUI taken from the oui.txt data file.
 */
public final class SnmpSMIBridge {

    /**
     * Indexed by ifIndex.a.b.c.d, the value is the MAC address.
     */
    private static final OID IP_NET_TO_MEDIA_PHYS_ADDRESS = new OID("1.3.6.1.2.1.4.22.1.2");

    /**
     * OUI (six upper-case hex digits) to vendor name.
     */
    private static final HashMap<String, String> VENDORS = loadVendors();

    private SnmpSMIBridge() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * One ARP entry: the IP address bound to a MAC, and that MAC's vendor ("" when unknown).
     */
    public static class ScanResult {
        private final String ip;
        private final String macVendor;

        public ScanResult(String ip, String mac) {
            this.ip = ip;
            this.macVendor = vendorOf(mac);
        }

        public String getIp() {
            return ip;
        }

        public String getMacVendor() {
            return macVendor;
        }
    }

    /**
     * Reads the ARP data of the target. Keyed by MAC as aa:bb:cc:dd:ee:ff; rows in error or of an
     * unexpected form are skipped.
     */
    public static HashMap<String, ScanResult> getIpMacAssociation(TableUtils tableUtils, Target<?> target) {
        HashMap<String, ScanResult> associations = new HashMap<>();
        List<TableEvent> rows = tableUtils.getTable(target, new OID[]{IP_NET_TO_MEDIA_PHYS_ADDRESS}, null, null);
        for (TableEvent row : rows) {
            if (row.isError() || row.getColumns() == null || row.getColumns()[0] == null || row.getIndex().size() != 5) {
                continue;
            }
            Variable mac = row.getColumns()[0].getVariable();
            if (mac instanceof OctetString && ((OctetString) mac).length() == 6) {
                OID index = row.getIndex();
                String ip = index.get(1) + "." + index.get(2) + "." + index.get(3) + "." + index.get(4);
                String sMac = formatMac(((OctetString) mac).getValue());
                associations.put(sMac, new ScanResult(ip, sMac));
            }
        }
        return associations;
    }

    /**
     * Six octets as aa:bb:cc:dd:ee:ff.
     */
    public static String formatMac(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static String vendorOf(String mac) {
        String oui = mac.replace(":", "").toUpperCase(Locale.ROOT);
        return oui.length() < 6 ? "" : VENDORS.getOrDefault(oui.substring(0, 6), "");
    }

    /**
     * Each line of oui.txt holds an OUI, a space, then the vendor name.
     */
    private static HashMap<String, String> loadVendors() {
        HashMap<String, String> vendors = new HashMap<>();
        try (InputStream in = SnmpSMIBridge.class.getResourceAsStream("/oui.txt")) {
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.trim().split(" ", 2);
                    if (parts.length == 2) {
                        vendors.put(parts[0].toUpperCase(Locale.ROOT), parts[1].trim());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return vendors;
    }
}
