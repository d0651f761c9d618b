/*
 * Wraps Toast.makeText so callers pass only a context and either a text or a string resource id.
 * showToast uses the short duration and showLongToast the long one.
 */
package net.cylalix.app.country.utils;

import android.content.Context;
import android.widget.Toast;

/** Short and long toasts from a text or a string resource. */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * This overload treats the int as a resource id, so a plain number passed here is looked up as
     * a resource rather than shown.
     */
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
