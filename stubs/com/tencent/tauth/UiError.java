/*
 * Stands in for the Tencent QQ open SDK (open_sdk: com.tencent.tauth / com.tencent.connect; not served
 * by any registry). Sign-in answers with the QQ identity named by the system property
 * "stub.qq.openid" (the openid; access token "token-<openid>"), or with a cancel when it is not set.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
