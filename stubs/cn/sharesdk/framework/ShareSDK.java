/*
 * Stands in for ShareSDK (cn.sharesdk; not served by any registry). A share or an authorisation is
 * done when the system property "stub.sharesdk.user" (the signed-in share account) is set, and
 * cancelled when it is not; the listener hears it on the main thread.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

public class ShareSDK {

    private static final HashMap<String, Platform> PLATFORMS = new HashMap<String, Platform>();

    /** Starts afresh: no platform is authorised. */
    public static void initSDK(Context c) {
        PLATFORMS.clear();
    }

    /** The one instance of the named platform (QQ.NAME, QZone.NAME, SinaWeibo.NAME), or null. */
    public static synchronized Platform getPlatform(String name) {
        Platform p = PLATFORMS.get(name);
        if (p == null) {
            if (QQ.NAME.equals(name)) {
                p = new QQ();
            } else if (QZone.NAME.equals(name)) {
                p = new QZone();
            } else if (SinaWeibo.NAME.equals(name)) {
                p = new SinaWeibo();
            } else {
                return null;
            }
            PLATFORMS.put(name, p);
        }
        return p;
    }
}
