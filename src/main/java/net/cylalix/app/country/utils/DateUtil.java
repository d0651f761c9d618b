package net.cylalix.app.country.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates as the lists show them. */
public class DateUtil {

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** Whole days from the given time's day to today: 0 today, 1 yesterday, negative for later days. */
    private static int daysAgo(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return today.get(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR);
        }
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long diff = today.getTimeInMillis() - time;
        return diff <= 0 ? 0 : (int) (diff / (24L * 60 * 60 * 1000)) + 1;
    }

    private static boolean sameYear(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        return day.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * A message time (ms): "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year,
     * "yyyy-MM-dd HH:mm" before.
     */
    public static String getDateStr(Context context, long time) {
        int days = daysAgo(time);
        if (days == 0) {
            return format(time, "HH:mm");
        } else if (days == 1) {
            return "昨天 " + format(time, "HH:mm");
        } else if (sameYear(time)) {
            return format(time, "MM-dd HH:mm");
        }
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /** A class-show date (ms): "今天", "昨天", "M月d日" this year, "yyyy年M月d日" before. */
    public static String getArchivesDateStr(Context context, long time) {
        int days = daysAgo(time);
        if (days == 0) {
            return "今天";
        } else if (days == 1) {
            return "昨天";
        } else if (sameYear(time)) {
            return format(time, "M月d日");
        }
        return format(time, "yyyy年M月d日");
    }

    /**
     * A work time "yyyy-MM-dd HH:mm:ss" (or milliseconds as digits) shown as "yyyy-MM-dd HH:mm";
     * other text is returned as it is, null as "".
     */
    public static String parserWorkDate(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        if (TextUtils.isDigitsOnly(time)) {
            return format(Long.parseLong(time), "yyyy-MM-dd HH:mm");
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    /** The current time for file names, e.g. "20240105_142530". */
    public static String getCurDateString2() {
        return format(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
    }

    /** Whether the date falls in the current week (weeks start on Monday). */
    public static boolean isSameWeekWithToday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar day = Calendar.getInstance(Locale.CHINA);
        day.setFirstDayOfWeek(Calendar.MONDAY);
        day.setTime(date);
        Calendar today = Calendar.getInstance(Locale.CHINA);
        today.setFirstDayOfWeek(Calendar.MONDAY);
        return day.getWeekYear() == today.getWeekYear()
                && day.get(Calendar.WEEK_OF_YEAR) == today.get(Calendar.WEEK_OF_YEAR);
    }
}
