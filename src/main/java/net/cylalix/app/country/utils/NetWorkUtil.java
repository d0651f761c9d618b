/*
 * Reports the connection type from the active network. networkType maps it to NONE, MOBILE or
 * WIFI, and isAvailable is true for any result except NONE.
 */
package net.cylalix.app.country.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
    public static final int NONE = -1;
    public static final int MOBILE = 0;
    public static final int WIFI = 1;

    /** -1 without a connection, 0 on mobile data, 1 on Wi-Fi or another network. */
    public static int networkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        // Any connected type other than mobile, such as Ethernet, is reported as WIFI.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? MOBILE : WIFI;
    }

    public static boolean isAvailable(Context context) {
        return networkType(context) != NONE;
    }
}
