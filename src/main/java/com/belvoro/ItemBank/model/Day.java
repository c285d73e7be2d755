/*
 * Turns the clock into yyyyMMdd day keys and reads the year, month and week back out of such keys;
 * getToday caches today's key and recomputes it when the java.sql.Date text changes.
 */
package com.belvoro.ItemBank.model;

import java.sql.Date;
import java.util.Calendar;

public class Day {

    private static Date today;
    private static String TodayString;

    public static void init() {
        today = new Date(System.currentTimeMillis());
        // java.sql.Date prints yyyy-mm-dd, so removing the dashes leaves an eight-digit key.
        TodayString = today.toString().replaceAll("-", "");
    }

    public static String getToday() {
        Date d = new Date(System.currentTimeMillis());
        if (!d.toString().equals(today.toString())) {
            init();
        }
        return TodayString;
    }

    /**
     * Reads only the first four characters, so it expects an eight-digit key.
     */
    public static int getYear(String s) {
        s = s.substring(0, 4);
        return Integer.parseInt(s);
    }

    public static int getMonth(String s) {
        // The month is zero-based, as in Calendar; BuyData only compares two results, so the
        // offset cancels out.
        return getCalendar(s).get(Calendar.MONTH);
    }

    public static int getWeek(String s) {
        return getCalendar(s).get(Calendar.WEEK_OF_YEAR);
    }

    public static String getDayBefore(int n) {
        // The 24L makes the product a long, so a large n does not overflow int.
        return formatDay(System.currentTimeMillis()-n * 24L * 60 * 60 * 1000);
    }

    public static String formatDay(long millis) {
        Date date = new Date(millis);
        return date.toString().replaceAll("-", "");
    }

    /**
     * The returned Calendar keeps the current time of day; only the year, month and day are
     * replaced.
     */
    public static Calendar getCalendar(String s) {
        int day = Integer.parseInt(s);
        int year = day / 10000; //取出年份
        int mon = day % 10000 / 100; //取出月份
        int d = day % 100; //取出日期
        Calendar cal = Calendar.getInstance(); //创建一个日历实例
        cal.setFirstDayOfWeek(Calendar.MONDAY); //设置一个星期的开始日期
        cal.set(year, mon - 1, d); //设置时间,月份减一是因为它是从0开始算的
        return cal;
    }

    public static Calendar getCalendar() {
        Calendar cal = Calendar.getInstance(); //创建一个日历实例
        cal.setFirstDayOfWeek(Calendar.MONDAY); //设置一个星期的开始日期
        return cal;
    }
}
