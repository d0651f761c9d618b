/*
 * Receives the results the WeChat SDK routes to this activity; for a successful authorization it
 * exchanges the returned code for a token over HTTP before closing. Each response ends in
 * finish(), and the outcome reaches other screens only through the posted event.
 */
package net.cylalix.app.country.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.FinalHttp;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 微信回调页面。微信授权登录（state jiaxiaobang_login）返回 code 后换取 access_token 和 openid，
 * 再通过 EventBus 发出 Bundle{isWXAuth, OpenId, AccessToken}，由 LoginActivity / AccountSafetyActivity 接收。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads the SDK's extras and calls back onReq or onResp on this handler.
        EyuApplication.I.getWXApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest launch before handling it the same way as in
        // onCreate.
        setIntent(intent);
        EyuApplication.I.getWXApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only an authorization response with ERR_OK carries a usable code; a cancel, a denial or
        // any other response type closes the screen with nothing posted.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            getAccessToken(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    private void getAccessToken(String code) {
        // Exchanges the code at the public OAuth access_token endpoint; a successful JSON reply
        // carries openid and access_token.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WX_APP_ID
                + "&secret=" + WX_APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
        new FinalHttp().get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject json = new JSONObject(t);
                    String openId = json.optString("openid");
                    String accessToken = json.optString("access_token");
                    // An error reply still parses as JSON but lacks openid, so an empty openid
                    // counts as failure; the access token is posted even if empty.
                    if (!TextUtils.isEmpty(openId)) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isWXAuth", true);
                        bundle.putString("OpenId", openId);
                        bundle.putString("AccessToken", accessToken);
                        // EventBus delivers by event type, so subscribers receive this as a
                        // Bundle.
                        EventBus.getDefault().post(bundle);
                    } else {
                        Toast.makeText(WXEntryActivity.this, "微信授权失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(WXEntryActivity.this, "微信授权失败", Toast.LENGTH_SHORT).show();
                }
                // Reached after success, an empty openid and malformed JSON alike.
                finish();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On a network or HTTP failure the same message shows and nothing is posted.
                Toast.makeText(WXEntryActivity.this, "微信授权失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
