/*
 * Stands in for the WeChat open SDK (libammsdk: com.tencent.mm.sdk; not served by any registry).
 * WeChat counts as installed. A sign-in (SendAuth.Req) answers with the WeChat identity named by
 * the system property "stub.wechat.openid" (access token "token-<openid>"), or with a cancel when it
 * is not set; a share (SendMessageToWX.Req) is done when the property is set, else cancelled.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** WeChat sign-in. */
public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }
}
