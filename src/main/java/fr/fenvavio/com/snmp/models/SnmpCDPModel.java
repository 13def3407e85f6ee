package fr.fenvavio.com.snmp.models;

import org.snmp4j.smi.OctetString;

/**
 * One row of a host's CISCO-CDP-MIB cdpCacheTable: a neighbour seen on a local interface.
 */
public class SnmpCDPModel {

    private final int cdpCacheIfIndex;
    private final OctetString cdpCacheAddress;
    private final String cdpCacheDeviceId;
    private final String cdpCacheDevicePort;
    private final String cdpCachePlatform;

    /**
     * @param cdpCacheIfIndex the local ifIndex, first part of the row index
     * @param cdpCacheAddress the neighbour's address as sent, four octets for IPv4, or null
     */
    public SnmpCDPModel(int cdpCacheIfIndex, OctetString cdpCacheAddress, String cdpCacheDeviceId,
                        String cdpCacheDevicePort, String cdpCachePlatform) {
        this.cdpCacheIfIndex = cdpCacheIfIndex;
        this.cdpCacheAddress = cdpCacheAddress;
        this.cdpCacheDeviceId = cdpCacheDeviceId;
        this.cdpCacheDevicePort = cdpCacheDevicePort;
        this.cdpCachePlatform = cdpCachePlatform;
    }

    /**
     * The neighbour's IPv4 address as a.b.c.d, "" when it sent none.
     */
    public String getCdpCacheAddressFormated() {
        if (cdpCacheAddress == null || cdpCacheAddress.length() != 4) {
            return "";
        }
        byte[] b = cdpCacheAddress.getValue();
        return (b[0] & 0xff) + "." + (b[1] & 0xff) + "." + (b[2] & 0xff) + "." + (b[3] & 0xff);
    }

    public int getCdpCacheIfIndex() {
        return cdpCacheIfIndex;
    }

    public String getCdpCacheDeviceId() {
        return cdpCacheDeviceId;
    }

    public String getCdpCacheDevicePort() {
        return cdpCacheDevicePort;
    }

    public String getCdpCachePlatform() {
        return cdpCachePlatform;
    }
}
