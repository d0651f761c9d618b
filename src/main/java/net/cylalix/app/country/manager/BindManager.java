/*
 * Binds a phone number to the current login by form POST. The identity sent depends on how the
 * user logged in, and the reply is mapped onto BaseResponse with Gson.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.entity.BaseResponse;
import net.cylalix.app.country.utils.HttpActions;

/**
 * 绑定手机号
 */
public class BindManager extends AbstractWebLoadManager<BaseResponse> {

    public void bind(String phone, String code) {
        Map<String, String> params = new HashMap<String, String>();
        String pwd = EyuPreference.I().getPwd();
        // A stored password means an account login, so username and password are sent. Otherwise
        // the third-party login type and uid are sent, each defaulting to "" when not stored.
        if (!TextUtils.isEmpty(pwd)) {
            params.put("username", EyuPreference.I().getAccount());
            params.put("password", pwd);
        } else {
            params.put("opertype", EyuPreference.I().getString("third_login_type", ""));
            params.put("thirdaccount", EyuPreference.I().getString("third_login_uid", ""));
        }
        params.put("phone", phone);
        params.put("actCode", code);
        // The preference key is the account plus a suffix, e.g. account "abc" reads
        // "abc_loginPlatformCode". A missing value sends "".
        params.put("loginPlatformCode", EyuPreference.I().getString(EyuPreference.I().getAccount() + "_loginPlatformCode", ""));
        startLoad(HttpActions.BINDPHONE, params);
    }

    @Override
    protected BaseResponse paserJSON(String string) {
        // An empty body leaves the response null, and the listener gets OnEnd(null).
        BaseResponse response = null;
        if (!TextUtils.isEmpty(string)) {
            response = new Gson().fromJson(string, BaseResponse.class);
        }
        return response;
    }
}
