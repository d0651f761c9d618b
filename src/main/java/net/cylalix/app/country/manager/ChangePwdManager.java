/*
 * Changes the password by form POST and maps the reply onto BaseResponse with Gson. changePwd
 * looks up the two platform codes in preferences, keyed by the current account, and delegates to
 * changePwdWithPlatformCode. That method sends whatever codes it is given.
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
 * 修改密码
 */
public class ChangePwdManager extends AbstractWebLoadManager<BaseResponse> {

    public void changePwd(String personId, String oldPwd, String newPwd) {
        String acc = EyuPreference.I().getAccount();
        // For account "abc" the keys read are "abc_platformCode" and "abc_loginPlatformCode". Each
        // falls back to "" when unset.
        changePwdWithPlatformCode(personId, oldPwd, newPwd,
                EyuPreference.I().getString(acc + "_platformCode", ""),
                EyuPreference.I().getString(acc + "_loginPlatformCode", ""));
    }

    /**
     * Use this directly when the platform codes are not, or not yet, stored under the account.
     */
    public void changePwdWithPlatformCode(String personId, String oldPwd, String newPwd,
            String platformCode, String loginPlatformCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("personId", personId);
        params.put("oldPassword", oldPwd);
        params.put("newPassword", newPwd);
        params.put("platformCode", platformCode);
        params.put("loginPlatformCode", loginPlatformCode);
        // personId comes from the caller, not from preferences.
        startLoad(HttpActions.CHANEGPWD, params);
    }

    @Override
    protected BaseResponse paserJSON(String string) {
        // An empty reply gives null rather than an error.
        BaseResponse response = null;
        if (!TextUtils.isEmpty(string)) {
            response = new Gson().fromJson(string, BaseResponse.class);
        }
        return response;
    }
}
