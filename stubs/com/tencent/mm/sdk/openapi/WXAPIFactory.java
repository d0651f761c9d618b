/*
 * Stands in for the WeChat open SDK (libammsdk: com.tencent.mm.sdk; not served by any registry).
 * WeChat counts as installed. A sign-in (SendAuth.Req) answers with the WeChat identity named by
 * the system property "stub.wechat.openid" (access token "token-<openid>"), or with a cancel when it
 * is not set; a share (SendMessageToWX.Req) is done when the property is set, else cancelled.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import de.greenrobot.event.EventBus;

public class WXAPIFactory {

    /** The system property holding the openid of the signed-in WeChat user. */
    public static final String IDENTITY_PROPERTY = "stub.wechat.openid";

    /** The API level of the WeChat "installed" here; it supports the moments (0x21020001). */
    static final int SUPPORT_API = 0x21020001;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return SUPPORT_API;
            }

            /**
             * A sign-in is answered the way the app's WeChat entry screen hands it on: an EventBus
             * Bundle {isWXAuth, OpenId, AccessToken} posted on the main thread, isWXAuth false on a
             * cancel. A share returns true when done, false when cancelled. Nothing is sent
             * before registerApp.
             */
            @Override
            public boolean sendReq(BaseReq req) {
                if (registered == null) {
                    return false;
                }
                final String openId = System.getProperty(IDENTITY_PROPERTY);
                final boolean signedIn = openId != null && openId.length() > 0;
                if (req instanceof SendAuth.Req) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isWXAuth", signedIn);
                            if (signedIn) {
                                bundle.putString("OpenId", openId);
                                bundle.putString("AccessToken", "token-" + openId);
                            }
                            EventBus.getDefault().post(bundle);
                        }
                    });
                    return true;
                }
                return signedIn;
            }
        };
    }
}
