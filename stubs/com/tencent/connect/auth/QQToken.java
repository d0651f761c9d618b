/*
 * Stands in for the Tencent QQ open SDK (open_sdk: com.tencent.tauth / com.tencent.connect; not served
 * by any registry). Sign-in answers with the QQ identity named by the system property
 * "stub.qq.openid" (the openid; access token "token-<openid>"), or with a cancel when it is not set.
 */
package com.tencent.connect.auth;

/** The QQ session: app id, openid, access token and its expiry time. */
public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;
    private long expireTime;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** @param expiresIn seconds from now, as a decimal string */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expireTime;
    }
}
