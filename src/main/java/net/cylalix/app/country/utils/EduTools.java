package net.cylalix.app.country.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/** App version, voice lengths, and the open screens of the phone bind/unbind flows. */
public class EduTools {

    /** Screens of the bind-phone flow, finished together when it ends. */
    public static List<Activity> bindActivitys = new ArrayList<Activity>();
    /** Screens of the unbind-phone flow, finished together when it ends. */
    public static List<Activity> unBindActivitys = new ArrayList<Activity>();

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** A voice length in ms as seconds with a double quote: at least 1", at most 60". */
    public static String getVoicetimeDesc(long timespan) {
        if (timespan < 1000) {
            return "1\"";
        } else if (timespan < 60 * 1000) {
            int sec = (int) (timespan / 1000);
            if (timespan % 1000 > 500) {
                sec++;
            }
            return sec + "\"";
        }
        return "60\"";
    }
}
