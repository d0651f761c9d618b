/*
 * Stands in for the WeChat open SDK (libammsdk: com.tencent.mm.sdk; not served by any registry).
 * WeChat counts as installed. A request is answered the way WeChat answers: it starts the app's
 * <package>.wxapi.WXEntryActivity, whose IWXAPI.handleIntent hands the response to onResp. A sign-in
 * (SendAuth.Req) succeeds with code = the WeChat openid named by the system property
 * "stub.wechat.openid", and is cancelled (ERR_USER_CANCEL) when it is not set; a share
 * (SendMessageToWX.Req) is done or cancelled the same way.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** The WeChat API of one app id. */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    /** Hands the response carried by an intent from WeChat to the handler; false when it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
