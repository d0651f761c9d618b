/*
 * Stands in for the WeChat open SDK (libammsdk: com.tencent.mm.sdk; not served by any registry).
 * WeChat counts as installed. A sign-in (SendAuth.Req) answers with the WeChat identity named by
 * the system property "stub.wechat.openid" (access token "token-<openid>"), or with a cancel when it
 * is not set; a share (SendMessageToWX.Req) is done when the property is set, else cancelled.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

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
}
