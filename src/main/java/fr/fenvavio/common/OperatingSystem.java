package fr.fenvavio.common;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Checks that depend on the machine the program runs on.
 */
public final class OperatingSystem {

    private static final int PING_TIMEOUT_MS = 1000;

    private OperatingSystem() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * ICMP echo when the process may send it (root), otherwise a TCP connection to the echo port,
     * which also counts a refused connection as an answer. An unknown name is unreachable.
     */
    public static boolean isReachableByPing(String ip) {
        try {
            return InetAddress.getByName(ip).isReachable(PING_TIMEOUT_MS);
        } catch (IOException e) {
            return false;
        }
    }
}
