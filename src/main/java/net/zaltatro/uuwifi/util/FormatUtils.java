/*
 * Static helpers for display text and app-private storage: blank checks, currency and traffic
 * strings, a version comparison, names built from the last eight characters of an id, UTF-8 file
 * save and load, and a duration string with enlarged unit characters. The methods share no state;
 * those touching files or resources go through AppUtil.getAppContext().
 */
package net.zaltatro.uuwifi.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.StringUtil;
import net.zaltatro.nuorui.R;

//CHECKSTYLE:OFF
public class FormatUtils {
    /**
     * Treats null, whitespace-only text and the word null in any letter case, with or without
     * surrounding spaces, as empty, so "  NULL " returns true.
     */
    public static boolean isEmptyOrNull(String data) {
        return (data == null || "".equalsIgnoreCase(data.trim()) || "null".equalsIgnoreCase(data.trim().toString()));
    }


    /**
     * From 1000 up, the value is divided by 1000 with integer division and the remainder dropped,
     * so 2500 yields ￥2; below 1000 the exact quotient goes to StringUtil.formatDecimal with
     * pattern 0.00, and negative values also take that branch.
     */
    public static String formatYuanFromFen(int fen) {
        return fen >= 1000 ? "￥" + fen / 1000 : "￥" + StringUtil.formatDecimal("0.00", (fen + 0.0) / 1000);
    }

    /**
     * Computes the same string as formatYuanFromFen for every input.
     */
    public static String formatYuanFromFenAlt(int fen) {
        return fen >= 1000 ? "￥" + fen / 1000 : "￥" + StringUtil.formatDecimal("0.00", (fen + 0.0) / 1000);
    }

    /**
     * A new DecimalFormat is built on each call and rounds HALF_UP to two places, so 3.14159 gives
     * 3.14; the decimal separator follows the default locale.
     */
    public static String formatTwoDecimals(float data) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(data);
    }

    /**
     * Units step by a factor of 1000 with integer division, checked from the largest down: 1500
     * gives 1G, 2500000 gives 2T and 999 gives 999M.
     */
    public static String formatTrafficMb(long trafficInMb) {
        return trafficInMb >= 1000 * 1000 ? trafficInMb / 1000 / 1000 + "T" :
                trafficInMb >= 1000 ? trafficInMb / 1000 + "G" :
                        trafficInMb + "M";
    }

    /**
     * Same ladder one unit lower: 2500000 gives 2G and 1000000000 gives 1T; the products stay
     * within int range.
     */
    public static String formatTrafficKb(long trafficInKb) {
        return trafficInKb >= 1000 * 1000 * 1000 ? trafficInKb / 1000 / 1000 / 1000 + "T" :
                trafficInKb >= 1000 * 1000 ? trafficInKb / 1000 / 1000 + "G" :
                        trafficInKb >= 1000 ? trafficInKb / 1000 + "M" :
                                trafficInKb + "K";
    }


    /**
     * Compares the dot-separated parts from the left. It does so only when both versions have the
     * same number of parts and the parts are numeric; otherwise it returns false.
     */
    public static boolean isVersionOlder(String currentVersion, String otherVersion) {
        // A null or empty string on either side counts as not older.
        if (TextUtils.isEmpty(currentVersion) || TextUtils.isEmpty(otherVersion)) {
            return false;
        }

        String[] cv = currentVersion.split("\\.");
        String[] ov = otherVersion.split("\\.");

        if (cv.length != ov.length) {
            return false;
        }

        for (int i = 0; i < cv.length; i++) {
            String s1 = cv[i];
            String s2 = ov[i];
            if (!StringUtil.isNumeric(s1) || !StringUtil.isNumeric(s2)) {
                return false;
            }
            // At the first differing part the result is true only when the current part is
            // smaller, so 1.2.9 against 1.10.0 is true because 2 < 10; equal versions fall through
            // to false.
            if (Integer.parseInt(s1) != Integer.parseInt(s2)) {
                return (Integer.parseInt(s1) < Integer.parseInt(s2));
            }
        }
        return false;
    }

    /**
     * Keeps only the last eight characters of base behind prefix, and only when base is longer
     * than eight: "ABCDEFGHIJ" with prefix P gives "PCDEFGHIJ", while an eight-character base
     * gives an empty string.
     */
    public static String buildTailedName(String prefix, String base) {
        String tailedName = "";
        if (TextUtils.isEmpty(base)) {
            return tailedName;
        }

        int nameLength = 8;
        if (base.length() > nameLength) {
            int start = base.length() - nameLength;
            tailedName = prefix + base.substring(start, base.length());
        }

        return tailedName;
    }

    /**
     * Uses >= 8 and takes the prefix from the oemname string resource, so an eight-character id is
     * appended whole; shorter or empty ids give an empty string.
     */
    public static String buildOemName(String deviceId) {
        String tailedName = "";
        if (TextUtils.isEmpty(deviceId)) {
            return tailedName;
        }

        int nameLength = 8;
        if (deviceId.length() >= nameLength) {
            int start = deviceId.length() - nameLength;
            tailedName = AppUtil.getAppContext().getString(R.string.oemname) + deviceId.substring(start);
        }

        return tailedName;
    }

    /**
     * Writes data as UTF-8 into the app-private file, replacing its content because MODE_PRIVATE
     * does not append. An IOException is printed and swallowed, so the caller gets no signal of
     * failure; a null data throws NullPointerException out of the method.
     */
    public static void saveStringToFile(String fileName, String data) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = AppUtil.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            fileOutputStream.write(data.getBytes("UTF-8"));
            LogWriter.getInstance().debug("saveStringToFile:   -> ");
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the whole app-private file as UTF-8 in 1024-char chunks; on an IOException it prints
     * the error and returns what was read so far, which is an empty string when the file does not
     * exist.
     */
    public static String readStringFromFile(String fileName) {
        FileInputStream fileInputStream;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            fileInputStream = AppUtil.getAppContext().openFileInput(fileName);
            new BufferedInputStream(fileInputStream);
            int len = 0;
            InputStreamReader reader = new InputStreamReader(fileInputStream, "UTF-8");
            char[] buf = new char[1024];
            while ((len = reader.read(buf)) > 0) {
                stringBuilder.append(buf, 0, len);
            }
            LogWriter.getInstance().debug("getStringFromFile:   -> \n" + stringBuilder.toString());
            fileInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Picks the two largest units by strict thresholds and enlarges only the unit characters with
     * a 36 px AbsoluteSizeSpan; for 90000 seconds v is 1天 and t is 1小时, with spans on 天 and on the
     * final two characters 小时.
     */
    public static SpannableStringBuilder formatDurationSpan(int duration) {
        SpannableStringBuilder ssb;
        if (duration > 24 * 3600) {
            String v = duration / 24 / 3600 + "天";
            String t = duration % (24 * 3600) / 3600 + "小时";
            ssb = new SpannableStringBuilder(v);
            ssb.setSpan(new AbsoluteSizeSpan(36), v.length() - 1, v.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(t);
            ssb.setSpan(new AbsoluteSizeSpan(36), v.length() + t.length() - 2, v.length() + t.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (duration > 3600) {
            // Exactly 86400 seconds lands here as 24小时0分; the span offsets assume two characters
            // for 小时 and one for 分.
            String v = duration / 60 / 60 + "小时";
            String t = duration % 3600 / 60 + "分";
            ssb = new SpannableStringBuilder(v);
            ssb.setSpan(new AbsoluteSizeSpan(36), v.length() - 2, v.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(t);
            ssb.setSpan(new AbsoluteSizeSpan(36), v.length() + t.length() - 1, v.length() + t.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (duration > 60) {
            // Exactly 3600 seconds lands here as 60分0秒.
            String v = duration / 60 + "分";
            String t = duration % 60 + "秒";
            ssb = new SpannableStringBuilder(v);
            ssb.setSpan(new AbsoluteSizeSpan(36), v.length() - 1, v.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(t);
            ssb.setSpan(new AbsoluteSizeSpan(36), v.length() + t.length() - 1, v.length() + t.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Zero and negative durations also end here, for example 0秒.
            String v = duration + "秒";
            ssb = new SpannableStringBuilder(v);
            ssb.setSpan(new AbsoluteSizeSpan(36), v.length() - 1, v.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }
}
