package com.hd123.dpos.nbs.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Resolves host names for the page.
 */
public class DnsService {

    private static DnsService instance = null;

    public static final DnsService getInstance() {
        if (instance == null) {
            instance = new DnsService();
        }
        return instance;
    }

    /** The host's IP address; "" when it can't be resolved. */
    public String getIpByHost(String host) {
        try {
            // A literal IP is returned as given without a lookup. A null or empty host yields the
            // loopback address, not "".
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            return "";
        }
    }
}
