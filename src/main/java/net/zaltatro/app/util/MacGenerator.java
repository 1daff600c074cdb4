package net.zaltatro.app.util;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Makes up a MAC address for phones that don't reveal their own (Android 6+ reports
 * 02:00:00:00:00:00). The result is random, so a caller that needs a stable id stores the first one.
 */
public class MacGenerator {

    private final SecureRandom random = new SecureRandom();

    /**
     * 生成随机MAC地址
     *
     * @return six uppercase hex pairs joined by ':', e.g. "4A:1F:00:C3:9B:27", in the same form
     * as NetworkUtils.readMacAddress(); the first byte is a locally administered unicast one
     * (bit 1 set, bit 0 clear), so it can't clash with a vendor-assigned address
     */
    public String generateMac() {
        byte[] bytes = new byte[6];
        random.nextBytes(bytes);
        bytes[0] = (byte) ((bytes[0] & 0xFC) | 0x02);
        StringBuilder mac = new StringBuilder(17);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                mac.append(':');
            }
            mac.append(String.format(Locale.US, "%02X", bytes[i] & 0xFF));
        }
        return mac.toString();
    }
}
