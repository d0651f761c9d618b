/*
 * Stands in for the WeChat open SDK (libammsdk: com.tencent.mm.sdk; not served by any registry).
 * WeChat counts as installed. A sign-in (SendAuth.Req) answers with the WeChat identity named by
 * the system property "stub.wechat.openid" (access token "token-<openid>"), or with a cancel when it
 * is not set; a share (SendMessageToWX.Req) is done when the property is set, else cancelled.
 */
package com.tencent.mm.sdk.modelbase;

/** A request to WeChat. */
public abstract class BaseReq {
    public String transaction;

    /** The type of the request, one of the ConstantsAPI.COMMAND_* values. */
    public abstract int getType();
}
