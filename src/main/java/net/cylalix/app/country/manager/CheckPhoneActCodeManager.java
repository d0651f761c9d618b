/*
 * Checks a phone number before binding by form POST and maps the JSON reply onto PhoneActCode with
 * Gson.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.entity.PhoneActCode;
import net.cylalix.app.country.utils.HttpActions;

/**
 * 绑定前检查手机号：result 为 301002 时该号码已是账号，不能再绑定
 */
public class CheckPhoneActCodeManager extends AbstractWebLoadManager<PhoneActCode> {

    public void getPhoneActCode(String phone) {
        Map<String, String> params = new HashMap<String, String>();
        // The phone number is sent as the username, and accountType is always "1".
        params.put("username", phone);
        params.put("accountType", "1");
        startLoad(HttpActions.ACCVALIDATE, params);
    }

    @Override
    protected PhoneActCode paserJSON(String string) {
        // An empty reply yields null, and the listener receives it through OnEnd.
        PhoneActCode code = null;
        if (!TextUtils.isEmpty(string)) {
            // Malformed JSON throws, and the base callback reports it as a parse failure.
            code = new Gson().fromJson(string, PhoneActCode.class);
        }
        return code;
    }
}
