/*
 * Gates android.util.Log behind one static flag shared by the whole process. Every method checks
 * enabled at call time and, if it is set, forwards to the platform call of the same level, so
 * setEnabled(false) silences all later calls from anywhere in the app.
 */
package net.cylalix.app.country.log;

/**
 * The app's switchable log: passes messages on to android.util.Log while enabled. Calls without a
 * tag use TAG.
 */
public class Log {
    private static final String TAG = "eyu";
    /**
     * Starts true, so messages are written until some caller turns logging off.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null msg into the text "null" before it reaches the platform
            // logger.
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void v(String msg) {
        if (enabled) {
            android.util.Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Throwable tr) {
        if (enabled) {
            // The throwable's toString becomes the message, and the throwable itself is passed so
            // its stack trace is logged as well.
            android.util.Log.e(tag, String.valueOf(tr), tr);
        }
    }

    public static void d(String tag, Throwable tr) {
        if (enabled) {
            android.util.Log.d(tag, String.valueOf(tr), tr);
        }
    }
}
