package fr.fenvavio.com.snmp.workers;

import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.util.DefaultPDUFactory;

/**
 * MyDefaultPDUFactory permet de créer des nouvelles requêtes PDU avec les
 * versions de SNMP de la librairie SNMP4J
 *
 */
public class MyDefaultPDUFactory extends DefaultPDUFactory {

    /**
     * Only scoped (SNMPv3) PDUs are touched. A null context engine ID or name leaves the PDU's own
     * value unchanged.
     */
    @Override
    protected void applyContextInfoToScopedPDU(PDU pdu) {
        if ((pdu instanceof ScopedPDU)) {
            ScopedPDU scopedPDU = (ScopedPDU) pdu;
            if (super.getContextEngineID() != null) {
                scopedPDU.setContextEngineID(super.getContextEngineID());
            }
            if (super.getContextName() != null) {
                scopedPDU.setContextName(super.getContextName());
            }
        }
    }
}
