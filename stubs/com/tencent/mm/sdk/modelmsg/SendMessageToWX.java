/*
 * Stands in for the WeChat open SDK (libammsdk: com.tencent.mm.sdk; not served by any registry).
 * WeChat counts as installed. A request is answered the way WeChat answers: it starts the app's
 * <package>.wxapi.WXEntryActivity, whose IWXAPI.handleIntent hands the response to onResp. A sign-in
 * (SendAuth.Req) succeeds with code = the WeChat openid named by the system property
 * "stub.wechat.openid", and is cancelled (ERR_USER_CANCEL) when it is not set; a share
 * (SendMessageToWX.Req) is done or cancelled the same way.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Share a message to a WeChat chat or to the moments. */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return 2;
        }
    }

    /** The answer to a share. */
    public static class Resp extends BaseResp {
        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return 2;
        }
    }
}
