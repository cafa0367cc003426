/*
 * Gathers machine facts: disk sizes, CPU id, board serial, screen size, LAN address and MAC,
 * language and OS version. CPU id and board serial come from the wmic command on Windows and from
 * files under /proc, /sys and /etc elsewhere. Both paths read text through readLines, and an
 * unreadable file reaches callers as an empty list. getMacAddress builds on
 * getLocalHostLANAddress, so both use the same interface. The address, MAC, CPU id and serial
 * lookups report I/O failure as "" or null instead of throwing.
 */
package com.hd123.dpos.nbs.util;

import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Machine facts for HardwareServiceImpl: Java APIs where they exist; CPU id and board serial from
 * wmic on Windows, else from /proc and /sys.
 */
public class HardwareUtils {

    private static boolean isWindows() {
        // Matches the lowercased os.name prefix, e.g. "Windows 10" becomes "windows 10", which
        // gives true.
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    /** Total size in bytes of each file system root. */
    public static List<String> getDiskSizes() {
        List<String> sizes = new ArrayList<String>();
        for (File root : File.listRoots()) {
            // getTotalSpace gives 0 when a root's size is unknown, so such a root is listed as "0"
            // rather than left out.
            sizes.add(String.valueOf(root.getTotalSpace()));
        }
        return sizes;
    }

    public static String getCpuId() {
        if (isWindows()) {
            return wmic("cpu", "ProcessorId");
        }
        // Serial (ARM boards), else the model name (x86), else the core part number (arm64)
        String[] keys = { "Serial", "model name", "CPU part" };
        String[] values = new String[keys.length];
        for (String line : readLines(new File("/proc/cpuinfo"))) {
            // A line without a colon, or one starting with it, gives i <= 0 and fails the loop
            // guard; for "model name\t: Intel X" the trimmed key "model name" matches and "Intel
            // X" is kept.
            int i = line.indexOf(':');
            for (int k = 0; i > 0 && k < keys.length; k++) {
                // Only the first occurrence of each key is kept, so on a multi-core machine the
                // first processor's entry wins.
                if (values[k] == null && line.substring(0, i).trim().equals(keys[k])) {
                    values[k] = line.substring(i + 1).trim();
                }
            }
        }
        // Values are tried in key order, not file order, so a Serial line beats a model name even
        // when it comes later; an empty value falls through to the next key.
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    public static String getMotherboardSN() {
        if (isWindows()) {
            return wmic("baseboard", "SerialNumber");
        }
        // Only the first line of each file is used; a missing or unreadable file, or one with a
        // blank first line, falls through to the next name and finally to "".
        for (String name : new String[] { "/sys/class/dmi/id/board_serial", "/etc/machine-id" }) {
            List<String> lines = readLines(new File(name));
            if (!lines.isEmpty() && !lines.get(0).trim().isEmpty()) {
                return lines.get(0).trim();
            }
        }
        return "";
    }

    public static int getScreenWidth() {
        return Toolkit.getDefaultToolkit().getScreenSize().width;
    }

    public static int getScreenHeight() {
        return Toolkit.getDefaultToolkit().getScreenSize().height;
    }

    /**
     * First site-local, non-loopback address of an interface that is up, else the first
     * non-loopback, non-link-local IPv4 address of one, else the local host address; null on
     * failure.
     */
    public static InetAddress getLocalHostLANAddress() {
        try {
            InetAddress other = null;
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    // A site-local match returns at once, so interface order decides between
                    // several LAN addresses; other keeps only the first qualifying IPv4 fallback.
                    if (!addr.isLoopbackAddress() && addr.isSiteLocalAddress()) {
                        return addr;
                    }
                    if (other == null && addr instanceof Inet4Address && !addr.isLoopbackAddress()
                            && !addr.isLinkLocalAddress()) {
                        other = addr;
                    }
                }
            }
            // getLocalHost can throw UnknownHostException, an IOException, which also ends in
            // null.
            return other != null ? other : InetAddress.getLocalHost();
        } catch (IOException e) {
            return null;
        }
    }

    /** MAC of the LAN address's interface as "XX-XX-..."; "" when unknown. */
    public static String getMacAddress() {
        try {
            InetAddress addr = getLocalHostLANAddress();
            // A null address, or one that no interface owns, leaves ni null and so gives "".
            NetworkInterface ni = addr == null ? null : NetworkInterface.getByInetAddress(addr);
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                // %02X writes each byte as two upper-case hex digits, negative bytes included,
                // e.g. 0x0A and 0xFF give "0A-FF"; the dash goes before every byte but the first.
                sb.append(i == 0 ? "" : "-").append(String.format("%02X", mac[i]));
            }
            return sb.toString();
        } catch (IOException e) {
            return "";
        }
    }

    public static String getLocalLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getOsVersion() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version");
    }

    /** First value line of `wmic <what> get <field>` (the line after the header). */
    private static String wmic(String what, String field) {
        try {
            // The words are passed as an array, so no shell is involved; standard input is closed
            // at once because nothing is sent to the command.
            Process p = Runtime.getRuntime().exec(new String[] { "wmic", what, "get", field });
            p.getOutputStream().close();
            List<String> lines = readLines(p.getInputStream());
            // Index 0 is the column header, e.g. "ProcessorId"; blank lines are skipped, so the
            // first non-blank later line is the value.
            for (int i = 1; i < lines.size(); i++) {
                if (!lines.get(i).trim().isEmpty()) {
                    return lines.get(i).trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static List<String> readLines(File file) {
        try {
            // FileInputStream reports a missing or unreadable file as an IOException, which
            // becomes an empty list, so callers fall through.
            return readLines(new FileInputStream(file));
        } catch (IOException e) {
            return new ArrayList<String>();
        }
    }

    private static List<String> readLines(InputStream in) throws IOException {
        List<String> lines = new ArrayList<String>();
        // Closing the reader also closes the given stream, including the wmic process output.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }
}
