package net.cylalix.app.country.ui.work;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ExamOptionBean;
import net.cylalix.app.country.entity.ExamQuestionBean;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Helpers of the work screens: dates of the work list, the default due time, the uploaded resource
 * id, avatar image options and the shaping of check questions.
 */
@SuppressLint("SimpleDateFormat")
public class WorkUtil {

    public static String format = "yyyy-MM-dd";
    public static String format1 = "yyyy-MM-dd HH:mm:ss";
    public static String format3 = "yyyy-MM-dd HH:mm";
    public static final int YEAR = 0;
    public static final int MONTH = 1;
    public static final int DAY_OF_MONTH = 2;

    /** 判断题 */
    public static final int QUESTION_TYPE_TFNG = 2;

    public static String formatDate(long timeLong, String format) {
        return new SimpleDateFormat(format).format(new Date(timeLong));
    }

    /** Part 0 (year), 1 (month) or 2 (day) of "yyyy-MM-dd[ HH:mm:ss]"; "" for another type. */
    public static String getYearOrMonth(int type, String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        String[] parts = time.split(" ")[0].split("-");
        if (type < 0 || type >= parts.length) {
            return "";
        }
        return parts[type];
    }

    /** Days from the day of sj2 to the day of sj1 (0: the same day). */
    public static long getTwoDay(String sj1, String sj2) {
        try {
            long d1 = dayStart(new SimpleDateFormat(format).parse(sj1));
            long d2 = dayStart(new SimpleDateFormat(format).parse(sj2));
            return (d1 - d2) / (24 * 60 * 60 * 1000L);
        } catch (Exception e) {
            return 0;
        }
    }

    /** True when the date of time ("yyyy-MM-dd...") is today. */
    public static boolean isToday(String time) {
        return daysBeforeToday(time) == 0;
    }

    /** True when the date of time ("yyyy-MM-dd...") is yesterday. */
    public static boolean isPreDay(String time) {
        return daysBeforeToday(time) == 1;
    }

    private static long daysBeforeToday(String time) {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        try {
            long day = dayStart(new SimpleDateFormat(format).parse(time));
            return (dayStart(new Date()) - day) / (24 * 60 * 60 * 1000L);
        } catch (Exception e) {
            return -1;
        }
    }

    private static long dayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** "05" → "5月". */
    public static String getMonth(String month) {
        if (TextUtils.isEmpty(month)) {
            return month;
        }
        if (month.length() > 1 && month.startsWith("0")) {
            month = month.substring(1);
        }
        return month + "月";
    }

    /** The default due time of new homework: tomorrow at 20:00, as "yyyy-MM-dd HH:mm". */
    public static String setDefPlanFinishTime() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 20);
        c.set(Calendar.MINUTE, 0);
        return formatDate(c.getTimeInMillis(), format3);
    }

    /** The "resourceId" of an upload answer (at the top or in "data"); "" when none. */
    public static String getResourceId(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject data = obj.optJSONObject("data");
            if (data != null && data.has("resourceId")) {
                return data.optString("resourceId");
            }
            if (obj.has("resourceId")) {
                return obj.optString("resourceId");
            }
            return data != null ? "" : obj.optString("data");
        } catch (Exception e) {
            return "";
        }
    }

    /** Image options of the avatars in the work lists. */
    public static DisplayImageOptions defaultOptions() {
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ico_user_default_small)
                .showImageForEmptyUri(R.drawable.ico_user_default_small).showImageOnFail(R.drawable.ico_user_default_small)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /** "A" → 0, "B" → 1, ...; -1 when it is not a letter. */
    public static int letterToNum(String letter) {
        if (TextUtils.isEmpty(letter)) {
            return -1;
        }
        char c = Character.toUpperCase(letter.trim().charAt(0));
        if (c < 'A' || c > 'Z') {
            return -1;
        }
        return c - 'A';
    }

    /** 0.075 with "0%" → "8%". */
    public static String decimalToPercent(double value, String pattern) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            value = 0;
        }
        return new DecimalFormat(pattern).format(value);
    }

    /**
     * The question as the pages show it: a true/false question without options gets the two
     * options 对 (A) and 错 (B), marked right by its answer letter; other questions are returned as
     * they are.
     */
    public static ExamQuestionBean formatExamQuestionBean(ExamQuestionBean bean) {
        if (bean == null || bean.getType() != QUESTION_TYPE_TFNG
                || (bean.getOptionList() != null && !bean.getOptionList().isEmpty())) {
            return bean;
        }
        int right = letterToNum(bean.getAnswer());
        List<ExamOptionBean> options = new ArrayList<ExamOptionBean>();
        for (int i = 0; i < 2; i++) {
            ExamOptionBean option = new ExamOptionBean();
            option.setOrderABC(i == 0 ? "A" : "B");
            option.setContent(i == 0 ? "对" : "错");
            option.setOrderNum(i);
            option.setIsRight(i == right ? ExamOptionBean.RIGHT : ExamOptionBean.WRONG);
            options.add(option);
        }
        bean.setOptionList(options);
        return bean;
    }
}
