/*
 * Static helpers for dates held as text: splitting a "yyyy-MM-dd" string (optionally followed by a
 * space and a time) into year, month or day, counting whole days between two dates, testing
 * whether a string falls on the current day, formatting epoch milliseconds with a pattern, and
 * turning a month number into a display label.
 */
package net.cylalix.app.country.ui.work;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class WorkDateUtil {

    public static String format = "yyyy-MM-dd";
    public static String format1 = "yyyy-MM-dd HH:mm:ss";
    public static String format2 = "yyyy-MM";
    public static final int YEAR = 0;
    public static final int MONTH = 1;
    public static final int DAY_OF_MONTH = 2;

    /**
     * Splits on spaces, then splits the first piece on "-", so the date part needs three
     * dash-separated fields; type YEAR, MONTH or DAY_OF_MONTH picks field 0, 1 or 2, and any other
     * type returns "".
     */
    public static String getYearOrMonth(int type, String timeLong) {
        String word = "";
        String[] time = timeLong.split(" ");
        String[] monthOrDay = time[0].split("-");
        if (YEAR == type) {
            word = monthOrDay[0];
        } else if (MONTH == type) {
            word = monthOrDay[1];
        } else if (DAY_OF_MONTH == type) {
            word = monthOrDay[2];
        }
        return word;
    }

    /**
     * 比较两个日期间隔天数
     */
    public static long getTwoDay(String sj1, String sj2) {
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        long day = 0;
        try {
            Date date = myFormatter.parse(sj1);
            Date mydate = myFormatter.parse(sj2);
            // The millisecond difference is divided by one day and truncated toward zero: sj1
            // three days after sj2 gives 3, and swapping them gives -3. A parse failure also
            // returns 0, the same as equal dates.
            day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
        } catch (Exception e) {
            return 0;
        }
        return day;
    }

    public static boolean isToday(String time) {
        if (TextUtils.isEmpty(time))
            return false;
        String currentTime = formatDate(System.currentTimeMillis(), format);
        // Compares the date part (before any space) with today's date in the format pattern.
        return time.split(" ")[0].equals(currentTime);
    }

    public static String formatDate(long timeLong, String format) {
        Date date = new Date(timeLong);
        SimpleDateFormat myFormatter = new SimpleDateFormat(format);
        String dateString = myFormatter.format(date);
        return dateString;
    }

    /**
     * Strips one leading zero and appends the month suffix: "03" becomes "3月", "10" becomes "10月"
     * because its zero is not at index 0, and a single "0" becomes "0月". Empty or null input is
     * returned as is.
     */
    public static String getMonth(String date) {
        String month = date;
        if (TextUtils.isEmpty(date)) {
            return month;
        }
        if (month.length() > 1) {
            int index = month.indexOf("0");
            if (index == 0) {
                month = month.substring(1, month.length());
            }
        }
        month = month + "月";
        return month;
    }
}
