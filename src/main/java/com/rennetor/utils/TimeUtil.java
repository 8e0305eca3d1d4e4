/*
 * Converts between server time strings, Date objects, epoch milliseconds and display text. This
 * includes countdown labels for sales and coupons and relative day names. Parsing goes through
 * getServerDate or parseDay, which both return null on failure; most display methods then fall
 * back to returning the input unchanged. A new SimpleDateFormat is made on each call, so no
 * formatter state is shared between calls. Parsing and formatting use the default time zone and
 * locale.
 */
package com.rennetor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    /** 服务端时间格式 */
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Declared long so multiples such as 50 * DAY stay in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * 解析服务端时间，失败返回 null
     */
    public static Date getServerDate(String str) {
        try {
            return new SimpleDateFormat(SERVER_FORMAT).parse(str);
        } catch (Exception e) {
            return null;
        }
    }

    public static long getStringTolongTime(String str) {
        Date d = getServerDate(str);
        // Unparsable or null input maps to 0.
        return d == null ? 0 : d.getTime();
    }

    /**
     * date 为 null 时返回 ""
     */
    public static String dateFormatToString(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 服务端时间字符串转为 pattern 格式；无法解析时原样返回，null 返回 ""
     */
    public static String dateFormatToString(String dateStr, String pattern) {
        Date d = getServerDate(dateStr);
        return d != null ? dateFormatToString(d, pattern) : (dateStr == null ? "" : dateStr);
    }

    /**
     * style 1 为 yyyy/MM/dd，其它保留时间 yyyy/MM/dd HH:mm:ss；无法解析时原样返回
     */
    public static String changeToFormat(String dt, int style) {
        Date d = getServerDate(dt);
        return d == null ? dt : dateFormatToString(d, style == 1 ? "yyyy/MM/dd" : "yyyy/MM/dd HH:mm:ss");
    }

    /**
     * 抢购倒计时文字，给 AdViewManager.refreshDate：未开始为 "距开始&HH:mm:ss"，进行中为
     * "距结束&HH:mm:ss"，超过一天为 "开始时间@MM/dd HH:mm"（或结束时间），结束后为 "已结束"
     */
    public static String getAdRemainTime(long start, long end, long now) {
        if (now >= end) {
            return "已结束";
        }
        boolean before = now < start;
        long t = before ? start - now : end - now;
        // Example at the border: exactly 86,400,000 ms before the start already shows the start
        // date and time instead of a countdown.
        if (t >= DAY) {
            return (before ? "开始时间@" : "结束时间@") + dateFormatToString(new Date(before ? start : end), "MM/dd HH:mm");
        }
        // Example: 3,725,000 ms before the end becomes 3725 s: 1 hour, 2 minutes and 5 seconds,
        // shown as 距结束&01:02:05. Because t is under one day here, the hours stay below 24.
        t /= 1000;
        return (before ? "距开始&" : "距结束&") + String.format("%02d:%02d:%02d", t / 3600, t / 60 % 60, t % 60);
    }

    /**
     * 优惠剩余时间；diff 为本地时间减服务端时间
     */
    public static String getCouponRemainTime(long start, long end, long diff) {
        // Subtracting diff turns the local clock into server time; e.g. a phone 5,000 ms ahead of
        // the server passes 5000.
        long now = System.currentTimeMillis() - diff;
        if (now >= end) {
            return "已结束";
        }
        boolean before = now < start;
        long t = before ? start - now : end - now;
        String pre = before ? "距开始" : "剩余";
        // Only the largest unit is shown, and each is floored: 90,000,000 ms gives 1天 and
        // 5,400,000 ms gives 1小时. Anything under a minute still shows 1分钟 through Math.max.
        if (t >= DAY) {
            return pre + (t / DAY) + "天";
        }
        if (t >= 3600000L) {
            return pre + (t / 3600000L) + "小时";
        }
        return pre + Math.max(1, t / 60000L) + "分钟";
    }

    /**
     * yyyy-MM-dd 开头的日期显示为 今天/明天/周几；无法解析时原样返回
     */
    public static String getSimpleDayFormat(String date) {
        Date d = parseDay(date);
        if (d == null) {
            return date;
        }
        // Both dates are midnights, so the difference is close to a whole number of days; rounding
        // absorbs a 23- or 25-hour day. Example: tomorrow gives 1 and 明天. A day two or more away,
        // or in the past, falls through to the weekday name.
        long days = Math.round((d.getTime() - parseDay(dateFormatToString(new Date(), "yyyy-MM-dd")).getTime())
                / (double) DAY);
        if (days == 0) {
            return "今天";
        } else if (days == 1) {
            return "明天";
        }
        return dateToWeek(d, new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" });
    }

    /**
     * yyyy-MM-dd 开头的日期显示为 MM/dd；无法解析时原样返回
     */
    public static String getSimpleDate(String date) {
        Date d = parseDay(date);
        return d == null ? date : dateFormatToString(d, "MM/dd");
    }

    private static Date parseDay(String date) {
        try {
            // parse reads only the leading date, so full server timestamps with a time part also
            // work here.
            return new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    public static String dateToWeek(Date date, String[] names) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so names must start at Sunday and hold
        // seven entries.
        return names[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 解析 yyyy/MM/dd（月和日可以不补 0）
     */
    public static Date parseStringToDate(String str) throws ParseException {
        return new SimpleDateFormat("yyyy/MM/dd").parse(str);
    }

    /**
     * 两个毫秒时间字符串相差 50 天及以上
     */
    public static boolean isFiftyDay(String lastMs, String nowMs) {
        try {
            // Subtracts lastMs from nowMs. Any unparsable string counts as 50 days having passed
            // and returns true.
            return Long.parseLong(nowMs) - Long.parseLong(lastMs) >= 50 * DAY;
        } catch (Exception e) {
            return true;
        }
    }
}
