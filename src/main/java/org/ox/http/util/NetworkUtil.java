package org.ox.http.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtil {

    /**
     * The device's first IPv4 address that is not a loopback one, or "" when it has none.
     */
    public static String getClientIp() {
        try {
            // Order follows the platform's listing, so with several networks any of their
            // addresses may come first. A null interface list or a socket error ends in the catch.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }
}
