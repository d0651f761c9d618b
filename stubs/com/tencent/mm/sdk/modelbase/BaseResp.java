/*
 * Stands in for the WeChat open SDK (libammsdk: com.tencent.mm.sdk; not served by any registry).
 * WeChat counts as installed. A request is answered the way WeChat answers: it starts the app's
 * <package>.wxapi.WXEntryActivity, whose IWXAPI.handleIntent hands the response to onResp. A sign-in
 * (SendAuth.Req) succeeds with code = the WeChat openid named by the system property
 * "stub.wechat.openid", and is cancelled (ERR_USER_CANCEL) when it is not set; a share
 * (SendMessageToWX.Req) is done or cancelled the same way.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/** A response of WeChat, given to IWXAPIEventHandler.onResp. */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    /** The type of the request answered (1 sign-in, 2 share). */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putInt("_wxapi_baseresp_errcode", errCode);
        bundle.putString("_wxapi_baseresp_errstr", errStr);
        bundle.putString("_wxapi_baseresp_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
        errStr = bundle.getString("_wxapi_baseresp_errstr");
        transaction = bundle.getString("_wxapi_baseresp_transaction");
    }
}
