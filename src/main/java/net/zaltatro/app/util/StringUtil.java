/*
 * String helpers. They turn T9 keypad digits into a regex of letter classes and check text for
 * digits, ASCII letters or Chinese characters. They print an integer IP low byte first and format
 * numbers through DecimalFormat. They also spell durations with hour, minute and second units from
 * resources, scale kbps to K, M or G, and take the tail of a string. formatSpeed builds on
 * formatDecimal, and formatDuration reads its unit strings through AppUtil's context.
 */
package net.zaltatro.app.util;

import android.text.TextUtils;

import java.text.DecimalFormat;

import net.zaltatro.nuorui.R;

public class StringUtil {

    /***
     * [2-9] 转换成可匹配的字符串，例如输入2,转换成[ABC],模拟T9拨号键盘
     */
    public static String getKeypadPattern(String keypadNumber) {
        String pattern = "";
        // Any character outside 2-9, such as 0, 1 or a letter, or an empty input, yields "" for
        // the whole string. Example: "27" becomes "[ABC][PQRS]". The classes hold upper-case
        // letters only.
        if (!keypadNumber.matches("[2-9]+")) {
            return pattern;
        }
        for (int i = 0; i < keypadNumber.length(); i++) {
            switch (keypadNumber.charAt(i)) {
                case '2':
                    pattern += "[ABC]";
                    break;
                case '3':
                    pattern += "[DEF]";
                    break;
                case '4':
                    pattern += "[GHI]";
                    break;
                case '5':
                    pattern += "[JKL]";
                    break;
                case '6':
                    pattern += "[MNO]";
                    break;
                case '7':
                    pattern += "[PQRS]";
                    break;
                case '8':
                    pattern += "[TUV]";
                    break;
                case '9':
                    pattern += "[WXYZ]";
                    break;
            }
        }
        return pattern;
    }


    /**
     * 判断是否是数字
     */
    public static boolean isNumeric(String str) {
        // The whole string must be ASCII digits, and "" is false because + needs at least one
        // character.
        return str.matches("[0-9]+");
    }

    /**
     * 判断是否是字母
     */
    public static boolean isLetters(String str) {
        return str.matches("[a-zA-Z]+");
    }

    /**
     * 判断字符串中是否包含汉字
     */
    public static boolean containsChinese(String str) {
        boolean isContain = false;
        for (int i = 0; i < str.length(); i++) {
            // Characters are tested one at a time against the range in the pattern, and the loop
            // stops at the first hit. Characters outside that range do not count.
            if (String.valueOf(str.charAt(i)).matches("[\u4e00-\u9fa5]")) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }


    /**
     * 将整型IP地址（低字节在前）转换成字符串显示
     */
    public static String formatIp(long serverIp) {
        int[] ip = new int[4];
        // The four low bytes are taken, and bits above 32 are ignored.
        ip[0] = (int) (serverIp >> 24 & 0xff);
        ip[1] = (int) (serverIp >> 16 & 0xff);
        ip[2] = (int) (serverIp >> 8 & 0xff);
        ip[3] = (int) (serverIp & 0xff);
        return Integer.toString(ip[3]) + "." + Integer.toString(ip[2]) + "." + Integer.toString(ip[1]) + "." + Integer.toString(ip[0]);
    }


    /**
     * 格式化整型数字
     * @param patternFormat 输出样式
     */
    public static String formatNumber(String patternFormat, long number) {
        DecimalFormat decimalFormat = new DecimalFormat(patternFormat);
        return decimalFormat.format(number);
    }


    /**
     * 格式化浮点型数字
     * @param patternFormat   格式，e.g: 0.00
     * @param doubleNumber    浮点数
     * @return e.g:3.12
     */
    public static String formatDecimal(String patternFormat, double doubleNumber){
        DecimalFormat decimalFormat = new DecimalFormat(patternFormat);
        return decimalFormat.format(doubleNumber);
    }

    /**
     * 将时间转换成时分秒的样式展示
     */
    public static String formatDuration(int durationSecond) {
        if (durationSecond < 0)
            throw new RuntimeException("formatMinute second < 0");
        // Zero minute or second parts are left out at their own level. Examples: 3725 gives 1
        // hour, 2 minutes and 5 seconds; 3600 gives only "1" plus the hour unit; 0 gives "0" plus
        // the second unit.
        return durationSecond >= 3600 ? durationSecond / 3600 + AppUtil.getAppContext().getString(R.string.base_unit_hour) + ((durationSecond % 3600 / 60 != 0) ? (durationSecond % 3600 / 60) + AppUtil.getAppContext().getString(R.string.base_unit_minute) : "") + (durationSecond % 3600 % 60 != 0 ? (durationSecond % 3600 % 60) + AppUtil.getAppContext().getString(R.string.base_unit_second) : "") : durationSecond >= 60 ? durationSecond / 60 + AppUtil.getAppContext().getString(R.string.base_unit_minute) + ((durationSecond % 60 != 0) ? durationSecond % 60 + AppUtil.getAppContext().getString(R.string.base_unit_second) : "") : durationSecond + AppUtil.getAppContext().getString(R.string.base_unit_second);
    }

    /**
     * Kbps值大于等于 1000 转成 M，大于等于 1000 * 1000 转成 G
     * @param kbps 网络频宽
     */
    public static String formatSpeed(int kbps) {
        if(kbps < 0)
            throw new RuntimeException("formateKbs value < 0");
        // The steps are 1000, not 1024, with two decimals. Examples: 999 gives "999 K", 1500 gives
        // "1.50 M", and 2500000 gives "2.50 G".
        return kbps >= 1000 * 1000 ? formatDecimal("0.00", kbps / 1000.0 / 1000.0) + " G" :
                kbps >= 1000 ? formatDecimal("0.00", kbps / 1000.0) + " M" : kbps + " K";
    }

    /**
     * 返回字符串的最后几位字符
     * @param source    原字符串
     * @param lastCount 返回最后几位字符
     */
    public static String getLastChars(String source, int lastCount) {
        // Null or empty input gives "", and a count beyond the length returns the whole string.
        // Example: ("abcdef", 2) gives "ef". A negative count makes substring start past the end
        // and throw.
        return TextUtils.isEmpty(source) ? "" : source.length() >= lastCount ? source.substring(source.length() - lastCount) : source;
    }
}
