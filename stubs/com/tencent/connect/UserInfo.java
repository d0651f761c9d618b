/*
 * Stands in for the Tencent QQ open SDK (open_sdk: com.tencent.tauth / com.tencent.connect; not served
 * by any registry). Sign-in answers with the QQ identity named by the system property
 * "stub.qq.openid" (the openid; access token "token-<openid>"), or with a cancel when it is not set.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/** The signed-in QQ user's profile. */
public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * onComplete gets {"ret":0,"nickname":<openid>,"figureurl_qq_1":..,"figureurl_qq_2":..}
     * (head image URLs built from the openid); onError when the session is not valid.
     */
    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!token.isSessionValid()) {
                    listener.onError(new UiError(100030, "session invalid", null));
                    return;
                }
                String openId = token.getOpenId();
                JSONObject answer = new JSONObject();
                try {
                    answer.put("ret", 0);
                    answer.put("nickname", openId);
                    answer.put("figureurl_qq_1", "http://thirdqq.qlogo.cn/qqapp/" + token.getAppId() + "/" + openId + "/40");
                    answer.put("figureurl_qq_2", "http://thirdqq.qlogo.cn/qqapp/" + token.getAppId() + "/" + openId + "/100");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(answer);
            }
        });
    }
}
