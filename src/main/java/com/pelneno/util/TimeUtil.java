/*
 * Formats dates for display: today's date as text, and a stored timestamp as relative Chinese text
 * counting minutes, hours or days ago.
 */
package com.pelneno.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

    /** 当天日期，yyyy-MM-dd */
    public static String getNow10bit() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** 把 yyyy-MM-dd HH:mm:ss 的时间说成离现在多久 */
    public static String getSomeTime_client(String time) {
        if (time == null || time.length() == 0) {
            return "";
        }
        Date date;
        try {
            // Text longer than 10 characters is parsed with a time of day, shorter text as a date
            // only; text that cannot be parsed is returned unchanged.
            date = new SimpleDateFormat(time.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd",
                    Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return time;
        }
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        // Times in the future give negative minutes and also fall into the just-now branch.
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            // Integer division rounds down: 150 minutes gives 2 hours.
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        // From 30 days on, only the date part of the original text is shown.
        return time.substring(0, Math.min(10, time.length()));
    }
}
