/*
 * Maps a network by following CDP neighbour tables over SNMP, starting from one seed address and
 * widening level by level up to _deep. run queues the seed as an SnmpHost and then calls scan once
 * for pass 0 and once for each later pass. Each scan runs every host not yet terminated in a
 * thread pool, queues newly reachable neighbours in _resultsTemp, and copies learned IP/MAC pairs
 * onto interface models. _runnables is the result map that printResults, getResults and
 * getPassProgress read. Every host reuses the seed's port, community and version, plus the version
 * 3 credentials.
 */
package fr.fenvavio.com.snmp;

import fr.fenvavio.com.snmp.models.SnmpCDPModel;
import fr.fenvavio.com.snmp.models.SnmpInterfaceModel;
import fr.fenvavio.com.snmp.workers.SnmpSMIBridge;
import fr.fenvavio.common.OperatingSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SnmpCDPScan implements Runnable {

    private String _ip = null;
    private int _port = 0;
    private String _community = null;
    private int _version = 0;
    private String _authProtocol;
    private String _authPassphrase;
    private String _privProtocol;
    private String _privPassphrase;
    private int _deep = 1; // 0 = no deep ; 1 = Follow CDP Conx; 2+ = 1 + deep
    // in CDP connections

    private boolean terminated = false;
    private boolean running = false;

    /**
     * Holds every host queued so far, keyed by its address. A host is executed only while it is
     * not terminated, so later passes run just the newcomers.
     */
    private final ConcurrentHashMap<String, SnmpHost> _runnables = new ConcurrentHashMap<String, SnmpHost>();
    /**
     * Holds neighbours found during a pass; they are merged into _runnables at the end of each
     * scan. It is never cleared, so it keeps every discovered host.
     */
    private final ConcurrentHashMap<String, SnmpHost> _resultsTemp = new ConcurrentHashMap<String, SnmpHost>();
    /**
     * Holds CDP device ids already queued, so a device seen under a second address is not queued
     * again.
     */
    private final List<String> _cdpNames = new ArrayList<>();

    private int current_pass = 0;

    /**
     * Static, so every instance and the static executeRunnables share one log; getLog returns the
     * text of all scans in this JVM.
     */
    private static StringBuffer _log = new StringBuffer("");

    public SnmpCDPScan(String ip, int port, String community, int version, int deep) {
        this._ip = ip;
        this._port = port;
        this._community = community;
        this._version = version;
        this._deep = deep;
    }

    public SnmpCDPScan(String ip, int port, String community, int version, String authProtocol,
                       String authPassphrase, String privProtocol, String privPassphrase, int deep) {
        this._ip = ip;
        this._port = port;
        this._community = community;
        this._version = version;
        this._authProtocol = authProtocol;
        this._authPassphrase = authPassphrase;
        this._privProtocol = privProtocol;
        this._privPassphrase = privPassphrase;
        this._deep = deep;
    }

    /**
     * Arguments: address, port, community, version, deep; each one left out keeps its default.
     */
    public static void main(String[] args) {
        SnmpCDPScan cdpScan = new SnmpCDPScan(args.length > 0 ? args[0] : "10.49.0.10",
                args.length > 1 ? Integer.parseInt(args[1]) : 161,
                args.length > 2 ? args[2] : "<snmp-community>",
                args.length > 3 ? Integer.parseInt(args[3]) : 2,
                args.length > 4 ? Integer.parseInt(args[4]) : 2);
        cdpScan.run();
        cdpScan.printResults();
    }

    public static void executeRunnables(ConcurrentHashMap<String, SnmpHost> runnables) throws InterruptedException {
        // The pool has at most 50 threads, and fewer for a smaller map. The map must be non-empty,
        // because a pool size of zero makes newFixedThreadPool throw IllegalArgumentException.
        ExecutorService service = Executors.newFixedThreadPool(Math.min(50, runnables.size()));
        for (SnmpHost r : runnables.values()) {
            if (!r.isTerminated()) {
                System.out.println("Scan : "+r.get_ip() + " : "+r.get_community() + " : " + r.get_version() + " => terminated = " + r.isTerminated());
                _log.append("Discover : " + r.get_ip() + '\n');
                service.execute(r);
            }
        }

        service.shutdown();

        // The result of awaitTermination is ignored, so the caller moves on after 20 minutes
        // whether or not every host has finished.
        service.awaitTermination(20, TimeUnit.MINUTES);

        System.out.println("End execute runnable");

    }

    private void scan() throws InterruptedException {
        executeRunnables(this._runnables);

        // This always holds inside run. With a negative _deep, pass 0 queries the seed but no
        // neighbour is ever queued.
        if (current_pass <= _deep) {
            System.out.println("Inject for new pass");
            for (SnmpHost sh : _runnables.values()) {

                // Pairs from all hosts merge into one map, so an interface is matched only against
                // pairs learned from hosts visited so far; later passes revisit every host.
                if (sh.getIpMacAssociation() != null)
                    ipMacAssociation.putAll(sh.getIpMacAssociation());

                if (sh.getCdpModel() != null) {
                    for (SnmpCDPModel scm : sh.getCdpModel().values()) {

                        // Contrôle si IP ou Id CDP Déjà interrogé
                        if (!_runnables.containsKey(scm.getCdpCacheAddressFormated()) && !_resultsTemp.containsKey(scm.getCdpCacheAddressFormated()) && !scm.getCdpCacheAddressFormated().isEmpty() && (!scm.getCdpCacheDeviceId().toLowerCase().contains("sep")) && !_cdpNames.contains(scm.getCdpCacheDeviceId()) && OperatingSystem.isReachableByPing(scm.getCdpCacheAddressFormated())) {

                            System.out.println("Add " + scm.getCdpCacheAddressFormated() + " ID CDP : " + scm.getCdpCacheDeviceId());
                            _cdpNames.add(scm.getCdpCacheDeviceId());
                            // Version 3 hosts get the auth and privacy settings; other versions
                            // use the community alone.
                            if (_version == 3) {
                                _resultsTemp.put(scm.getCdpCacheAddressFormated(), new SnmpHost(scm.getCdpCacheAddressFormated(), _port, _community,
                                        _version, _authProtocol, _authPassphrase, _privProtocol, _privPassphrase));
                            } else {
                                _resultsTemp.put(scm.getCdpCacheAddressFormated(),
                                        new SnmpHost(scm.getCdpCacheAddressFormated(), _port, _community, _version));
                            }
                            _resultsTemp.get(scm.getCdpCacheAddressFormated()).setCdpDeviceId(scm.getCdpCacheDeviceId());
                            _resultsTemp.get(scm.getCdpCacheAddressFormated()).setHostname(scm.getCdpCacheDeviceId());

                            System.out.println("- done");
                        }

                    }

                    //ip mac association
                    System.out.println("Start Mac IP Association :");
                    // Runs only for hosts that have CDP data, because it sits inside that check.
                    // Interfaces whose client MAC has no known pair are skipped.
                    if (sh.getInterfacesModel() != null) {
                        for (SnmpInterfaceModel sim : sh.getInterfacesModel().values()) {

                            System.out.print('.');

                            // Ajout de Ip Mac Association dans interface model
                            if (ipMacAssociation.containsKey(sim.getClientMac())) {
                                SnmpSMIBridge.ScanResult sr = ipMacAssociation.get(sim.getClientMac());
                                if (sr != null) {
                                    sim.setClientMacVendor(sr.getMacVendor());
                                    sim.setClientIp(sr.getIp());
                                    System.out.println("Set " + sim.getIfName() + " mac/ip " + sim.getClientMac() + " (" + sr.getIp() + " / " + sr.getMacVendor() + ")");
                                }
                            } else {
                                continue;
                            }
                        }
                    }
                    System.out.println("End of Mac IP Association");
                }

            }
            System.out.println("Put New ID in list");
            // Putting back hosts that are already present changes nothing, and the next
            // executeRunnables call skips the ones already terminated.
            _runnables.putAll(_resultsTemp);
        }
    }

    protected HashMap<String, SnmpSMIBridge.ScanResult> ipMacAssociation = new HashMap<>();

    @Override
    public void run() {
        // Passe en true du ok start
        this.running = true;

        try {
            this._log.append("Level : " + this.current_pass + '\n');

            // The CIDR suffix is dropped and the field itself is replaced, so get_ip and getID
            // return the bare address from then on.
            if (_ip.contains("/")) {
                String[] subnet = _ip.split("/");
                _ip = subnet[0];

            }

            if (this._version == 3) {
                this._runnables.put(_ip, new SnmpHost(this._ip, this._port, this._community, this._version,
                        this._authProtocol, this._authPassphrase, this._privProtocol, this._privPassphrase));
            } else {
                this._runnables.put(_ip, new SnmpHost(this._ip, this._port, this._community, this._version));
            }

            scan();

            System.out.println("End of scan");

            // Recording the seed's own CDP id stops a neighbour that lists the seed under another
            // address from being queued again.
            if (!"".equals(_runnables.get(_ip).getCdpDeviceId())) {
                _cdpNames.add(_runnables.get(_ip).getCdpDeviceId());
                System.out.println("Add ID : " + _runnables.get(_ip).getCdpDeviceId());
            }

            System.out.println("End of pass " + current_pass + " of " + _deep);
            this._log.append("End of pass " + current_pass + " of " + _deep);

            // With _deep = 2, pass 0 queried the seed, and passes 1 and 2 query what the previous
            // pass queued. Neighbours queued in pass 2 land in _runnables but are never executed.
            // current_pass ends at _deep + 1.
            for (current_pass = 1; current_pass <= _deep; current_pass++) {
                System.out.println("Pass " + current_pass + " of " + _deep);
                this._log.append("Level : " + current_pass + '\n');

                scan();

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // These flags are set whether the scan finished or threw.
            this.terminated = true;
            this.running = false;
        }
    }

    /**
     * For each CDP entry it names the local interface when the interface map has that ifIndex, and
     * prints the raw index otherwise.
     */
    public void printResults() {
        for (SnmpHost sh : this._runnables.values()) {
            System.out.println("------------------------");
            System.out.println("Host " + sh.get_ip());

            if (sh.getCdpModel() != null) {
                for (SnmpCDPModel scm : sh.getCdpModel().values()) {
                    System.out.print(" Interface ");
                    if (sh.getInterfacesModel() != null
                            && sh.getInterfacesModel().get(scm.getCdpCacheIfIndex()) != null) {
                        System.out.print(sh.getInterfacesModel().get(scm.getCdpCacheIfIndex()).name);
                    } else {
                        System.out.print(scm.getCdpCacheIfIndex());
                    }
                    System.out.println("\t => Connecté à " + scm.getCdpCacheDeviceId() + ":"
                            + scm.getCdpCacheDevicePort() + " (" + scm.getCdpCachePlatform() + " - "
                            + scm.getCdpCacheAddressFormated() + ")");
                }
            }
        }
    }

    // Calcul le progression par passe
    private int percent = 0;

    public synchronized int getPassProgress() {
        int terminated = 0;

        for (SnmpHost sh : this._runnables.values()) {
            if (sh.isTerminated()) {
                terminated++;
            }
        }
        // Gives the integer percentage of finished hosts; Math.max avoids dividing by zero on an
        // empty map. For example, 1 of 3 gives 33 and 3 of 4 gives 75. The total grows as passes
        // queue neighbours, so the value can fall between passes.
        this.percent = terminated * 100 / Math.max(1, this._runnables.size());
        return this.percent;
    }

    public String getID() {
        // Removes every dot, so a dotted address becomes its digits run together.
        return this._ip.replace(".", "");
    }

    public String get_ip() {
        return this._ip;
    }

    public void set_ip(String _ip) {
        this._ip = _ip;
    }

    public boolean isTerminated() {
        return this.terminated;
    }

    public void setTerminated(boolean terminated) {
        this.terminated = terminated;
    }

    public int get_port() {
        return this._port;
    }

    public String get_community() {
        return this._community;
    }

    public int get_version() {
        return this._version;
    }

    public HashMap<String, SnmpHost> getResults() {
        // Returns a new map over the same SnmpHost instances: changes to a host show in both, but
        // adding or removing keys does not.
        HashMap<String, SnmpHost> res = new HashMap<>();
        res.putAll(this._runnables);
        return res;
    }

    public int getCurrent_pass() {
        return current_pass;
    }

    public void setCurrent_pass(int current_pass) {
        this.current_pass = current_pass;
    }

    public String getLog() {
        return this._log.toString();
    }

    public boolean isRunning() {
        return running;
    }
}
