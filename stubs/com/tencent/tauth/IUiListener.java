/*
 * Stands in for the Tencent QQ open SDK (open_sdk: com.tencent.tauth / com.tencent.connect; not served
 * by any registry). Sign-in answers with the QQ identity named by the system property
 * "stub.qq.openid" (the openid; access token "token-<openid>"), or with a cancel when it is not set.
 */
package com.tencent.tauth;

/** Answer of a QQ call, on the main thread. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
