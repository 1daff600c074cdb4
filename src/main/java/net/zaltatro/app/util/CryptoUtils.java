package net.zaltatro.app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex characters. encrypt is the one password hash of the app: log in,
 * set password, alter password and the SMS-code log in all send its result, so the server sees the
 * same value for the same password everywhere.
 */
public class CryptoUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * 密码加密（MD5）
     *
     * @param plain the password as typed; null is treated as ""
     * @return the MD5 of its UTF-8 bytes, e.g. "123456" gives "e10adc3949ba59abbe56e057f20f883e"
     */
    public static String encrypt(String plain) {
        MessageDigest digest = newMd5();
        digest.update((plain == null ? "" : plain).getBytes(StandardCharsets.UTF_8));
        return toHex(digest.digest());
    }

    /**
     * 获取文件的MD5值
     *
     * @return the MD5 of the file's content, or null when the file is missing or can't be read
     */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest = newMd5();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static MessageDigest newMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime is required to provide MD5.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
