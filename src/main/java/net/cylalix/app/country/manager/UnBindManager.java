/*
 * Asks the server to unbind the phone from the current account and uses Gson to turn the reply
 * into a BaseResponse. When a password is stored it sends the account and password; otherwise it
 * sends the saved third-party login type and uid.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.entity.BaseResponse;

/**
 * 解绑手机
 *
 */
public class UnBindManager extends AbstractWebLoadManager<BaseResponse> {

    public void unBind() {
        Map<String, String> params = new HashMap<String, String>();
        String oldPsw = EyuPreference.I().getPwd();
        if (!TextUtils.isEmpty(oldPsw)) {
            params.put("username", EyuPreference.I().getAccount());
            params.put("password", EyuPreference.I().getPwd());
        } else {
            String opertype = EyuPreference.I().getString("third_login_type", "");
            String uid =  EyuPreference.I().getString("third_login_uid", "");
            params.put("opertype", opertype);
            params.put("thirdaccount", uid);
        }
        // The login platform code is stored under a key that begins with the account, so account
        // abc reads abc_loginPlatformCode; when it is absent, an empty string is sent.
        params.put("loginPlatformCode", EyuPreference.I().getString(EyuPreference.I().getAccount() + "_loginPlatformCode", ""));
        startLoad("http://open.schoolcloud.example/edu_messenger/UserData/unbindPhone", params);
    }

    @Override
    protected BaseResponse paserJSON(String string) {
        BaseResponse bind = null;
        if (!TextUtils.isEmpty(string)) {
            Gson gson = new Gson();
            bind = gson.fromJson(string, BaseResponse.class);
        }
        return bind;
    }

}
