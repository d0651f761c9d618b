/*
 * Stands in for ShareSDK (cn.sharesdk; not served by any registry). A share or an authorisation is
 * done when the system property "stub.sharesdk.user" (the signed-in share account) is set, and
 * cancelled when it is not; the listener hears it on the main thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
