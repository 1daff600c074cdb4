/*
 * Converts between dates and strings with SimpleDateFormat using Locale.CHINA. Each method builds
 * its own formatter for every call. Format and parse failures are caught and printed, so callers
 * get null rather than an exception. getTimeDiff turns those nulls into IllegalArgumentException
 * and measures whole units between two parsed times, while getDateAfterDays shifts the current
 * time by days and formats it through formatMillis.
 */
package net.zaltatro.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("unused")
public class DateUtil {

    /**
     * 格式化时间
     * @param date              Date对象
     * @param parsePattern  时间格式化模式：e.g yyyy-MM-dd HH:mm:ss
     * @return e.g:2013-01-22 17:55:05
     */
    public static String formatDate(Date date, String parsePattern) {
        // No formatter is kept between calls, so no instance is ever shared between threads. An
        // invalid pattern throws from this constructor, which sits outside the try.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(parsePattern, Locale.CHINA);
        String formatDate = null;
        synchronized (simpleDateFormat) {
            try {
                // Any exception from format is printed, and null is returned.
                formatDate = simpleDateFormat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return formatDate;
    }

    /**
     * 格式化时间
     * @param millis       毫秒
     * @param parsePattern 时间格式化模式：e.g yyyy-MM-dd HH:mm:ss
     * @return e.g:2013-01-22 17:55:05
     */
    public static String formatMillis(long millis, String parsePattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(parsePattern, Locale.CHINA);
        String formatDate = null;
        synchronized (simpleDateFormat) {
            try {
                formatDate = simpleDateFormat.format(new Date(millis));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return formatDate;
    }

    /**
     * 解析时间
     * @param strDate       字符串时间
     * @param parsePattern  解析模式：e.g yyyy-MM-dd HH:mm:ss
     * @return Date对象
     */
    public static Date parseDate(String strDate, String parsePattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(parsePattern, Locale.CHINA);
        Date date = null;
        synchronized (simpleDateFormat) {
            try {
                // Text that does not fit the pattern raises ParseException, which is printed, and
                // the result stays null.
                date = simpleDateFormat.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /***
     * 返回两个时间之间的差值
     * @param firstTime 起始时间
     * @param endTime   结束时间
     * @param formatStr 时间格式化参数，e.g yyyy-MM-dd HH:mm:ss
     * @param timeUnit  要转换的时间间隔参数:e.g 60 * 1000 为转换成分钟数
     * @return  timeUnit  为 60 * 1000 返回分钟数，其他如上类推
     */
    public static int getTimeDiff(String firstTime, String endTime, String formatStr, long timeUnit) {
        // A positive unit is required because it is the divisor on the last line.
        if (timeUnit <= 0)
            throw new IllegalArgumentException("time can not <= 0");
        Date first = parseDate(firstTime, formatStr);
        Date second = parseDate(endTime, formatStr);
        // A null here means parseDate already rejected one of the strings, so the caller gets an
        // exception instead of a null result.
        if (first == null || second == null)
            throw new IllegalArgumentException("time does not match " + formatStr);
        Calendar fc = Calendar.getInstance(Locale.getDefault());
        fc.setTime(first);
        Calendar sc = Calendar.getInstance(Locale.getDefault());
        sc.setTime(second);
        long fmiles = fc.getTimeInMillis();
        long smiles = sc.getTimeInMillis();
        // An end time earlier than the start returns -1, and otherwise the result is truncated to
        // whole units. Example: "2013-01-22 17:00:00" to "2013-01-22 17:55:05" with unit 60000 is
        // 3305000 ms, which gives 55.
        return smiles < fmiles ? -1 : (int) ((smiles - fmiles) / timeUnit);
    }


    public static String getDateAfterDays(int day, String formatStr) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // A negative day moves the date back. The time of day is kept, so day 1 formats this same
        // moment tomorrow.
        calendar.add(Calendar.DATE, day);
        return formatMillis(calendar.getTimeInMillis(), formatStr);
    }
}
