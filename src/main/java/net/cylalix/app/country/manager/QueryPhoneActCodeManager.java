/*
 * Asks the server to send an SMS verification code to a phone number. The reply is mapped with
 * Gson onto PhoneActCode, or null is returned when the reply text is empty or null.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.entity.PhoneActCode;
import net.cylalix.app.country.utils.HttpActions;

/**
 * 给手机号发送短信验证码，返回的 userPhoneInfo 带号码与验证码
 */
public class QueryPhoneActCodeManager extends AbstractWebLoadManager<PhoneActCode> {

    public void getPhoneActCode(String phone) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        startLoad(HttpActions.QUERYPHONEACTCODE, params);
    }

    @Override
    protected PhoneActCode paserJSON(String string) {
        PhoneActCode code = null;
        if (!TextUtils.isEmpty(string)) {
            code = new Gson().fromJson(string, PhoneActCode.class);
        }
        return code;
    }
}
