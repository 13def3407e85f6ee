package fr.fenvavio.com.snmp.models;

/**
 * One interface of a host (IF-MIB), with the client seen behind it in the bridge forwarding data.
 */
public class SnmpInterfaceModel {

    /**
     * ifName, or ifDescr when the host has no ifName.
     */
    public String name = "";
    private String clientMac = "";
    private String clientIp = "";
    private String clientMacVendor = "";

    public SnmpInterfaceModel(String name) {
        this.name = name;
    }

    public String getIfName() {
        return name;
    }

    /**
     * The MAC address as aa:bb:cc:dd:ee:ff, "" when none was seen.
     */
    public String getClientMac() {
        return clientMac;
    }

    public void setClientMac(String clientMac) {
        this.clientMac = clientMac;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getClientMacVendor() {
        return clientMacVendor;
    }

    public void setClientMacVendor(String clientMacVendor) {
        this.clientMacVendor = clientMacVendor;
    }
}
