// Stand-in for com.install4j.api.Util of the install4j installer runtime (not available here).
package com.install4j.api;

public class Util {
    /** true when running as root. */
    public static boolean isAdminGroup() {
        return "root".equals(System.getProperty("user.name"));
    }

    public static boolean isAtLeastWindows7() {
        String os = System.getProperty("os.name", "");
        if (!os.startsWith("Windows")) {
            return false;
        }
        try {
            return Double.parseDouble(System.getProperty("os.version", "0")) >= 6.1;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
