/*
 * Refuses, as a JVM security manager, every socket connection whose host is not this machine,
 * while every other permission check passes. The machine's own name is read once per instance and
 * accepted alongside loopback names and addresses.
 */
package com.cyralia.onepulse;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;

/**
 * JVM-wide guard for tests and the start (installed by surefire's argLine): every host but this
 * machine is refused, so no library (Facebook, Ably, Firebase) reaches the network.
 */
public class NetGuard extends SecurityManager {
    private final String hostname = readHostname();

    /**
     * Falls back to localhost when the kernel file can't be read, as on a system without /proc.
     */
    private static String readHostname() {
        try {
            return new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/hostname"))).trim();
        } catch (Exception e) {
            return "localhost";
        }
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }

    /**
     * Name lookups also arrive here, with port -1, so an outside host is refused before it is
     * resolved.
     */
    @Override
    public void checkConnect(String host, int port) {
        if (!isLocal(host)) {
            throw new SecurityException("NetGuard: no network but loopback: " + host + ":" + port);
        }
    }

    @Override
    public void checkConnect(String host, int port, Object context) {
        checkConnect(host, port);
    }

    private boolean isLocal(String host) {
        if (host == null) return false;
        // Brackets around an IPv6 literal are stripped, so "[::1]" compares as "::1".
        String h = host.startsWith("[") ? host.substring(1, host.length() - 1) : host;
        if (h.equalsIgnoreCase("localhost") || h.equalsIgnoreCase(hostname)) return true;
        if (h.startsWith("127.") || h.equals("::1") || h.equals("0:0:0:0:0:0:0:1") || h.equals("0.0.0.0")) {
            return true;
        }
        return false;
    }
}
