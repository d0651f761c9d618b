/*
 * Stands in for ShareSDK (cn.sharesdk; not served by any registry). A share or an authorisation is
 * done when the system property "stub.sharesdk.user" (the signed-in share account) is set, and
 * cancelled when it is not; the listener hears it on the main thread.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public static class ShareParams extends Platform.ShareParams {
    }

    @Override
    public String getName() {
        return NAME;
    }
}
