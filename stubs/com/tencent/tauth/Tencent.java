/*
 * Stands in for the Tencent QQ open SDK (open_sdk: com.tencent.tauth / com.tencent.connect; not served
 * by any registry). Sign-in answers with the QQ identity named by the system property
 * "stub.qq.openid" (the openid; access token "token-<openid>"), or with a cancel when it is not set.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/** QQ sign-in; no QQ app is started, the answer is posted to the main thread. */
public class Tencent {

    /** The system property holding the openid of the signed-in QQ user. */
    public static final String IDENTITY_PROPERTY = "stub.qq.openid";

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    /**
     * Signs in as the user of {@link #IDENTITY_PROPERTY}: onComplete gets
     * {"ret":0,"openid":..,"access_token":..,"expires_in":"7776000"}; without it, onCancel.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openId = System.getProperty(IDENTITY_PROPERTY);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (openId == null || openId.length() == 0) {
                    listener.onCancel();
                    return;
                }
                JSONObject answer = new JSONObject();
                try {
                    answer.put("ret", 0);
                    answer.put("openid", openId);
                    answer.put("access_token", "token-" + openId);
                    answer.put("expires_in", "7776000");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(answer);
            }
        });
        return 0;
    }

    public void logout(Context context) {
        token.setOpenId(null);
    }

    /**
     * Hands a result of the QQ sign-in activity to the listener. This stand-in starts no
     * activity (login answers directly), so there is never such a result: returns false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
