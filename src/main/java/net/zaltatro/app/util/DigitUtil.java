package net.zaltatro.app.util;

import java.util.regex.Pattern;

/**
 * Pattern checks on digit strings, MAC and IP addresses.
 */
public class DigitUtil {

    private static final String MAC_REGEX = "([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}";

    private static final String IP_REGEX =
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

    /**
     * True when the whole input matches the regex; a null input never matches.
     */
    public static boolean matches(String regex, String input) {
        return input != null && Pattern.matches(regex, input);
    }

    public static boolean isMacAddress(String mac) {
        return matches(MAC_REGEX, mac);
    }

    public static boolean isValidIp(String ip) {
        return matches(IP_REGEX, ip);
    }

    /**
     * True for the private IPv4 ranges 10/8, 172.16/12 and 192.168/16.
     */
    public static boolean isIntranetIp(String ip) {
        if (!isValidIp(ip)) {
            return false;
        }
        String[] parts = ip.split("\\.");
        int first = Integer.parseInt(parts[0]);
        int second = Integer.parseInt(parts[1]);
        return first == 10
                || (first == 172 && second >= 16 && second <= 31)
                || (first == 192 && second == 168);
    }
}
