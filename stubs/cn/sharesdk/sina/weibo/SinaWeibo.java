/*
 * Stands in for ShareSDK (cn.sharesdk; not served by any registry). A share or an authorisation is
 * done when the system property "stub.sharesdk.user" (the signed-in share account) is set, and
 * cancelled when it is not; the listener hears it on the main thread.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    @Override
    public String getName() {
        return NAME;
    }
}
