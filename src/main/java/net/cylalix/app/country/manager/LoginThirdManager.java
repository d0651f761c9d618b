/*
 * Starts a third-party account login keyed by opertype and returns the raw response text
 * unchanged.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LoginThirdManager extends AbstractWebLoadManager<String> {

    //操作类型：3：qq；4：微信
    public void sendLogin(String opertype, String thirdAccount, String platformCode, String loginPlatformCode) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("opertype", opertype);
        // "3" sends the account as qq and "4" as weixin; other values send no account key, and
        // opertype must be non-null. Empty platform codes are left out.
        if (opertype.equals("3")) {
            map.put("qq", thirdAccount);
        } else if (opertype.equals("4")) {
            map.put("weixin", thirdAccount);
        }
        if (!TextUtils.isEmpty(platformCode)) {
            map.put("platformCode", platformCode);
        }
        if (!TextUtils.isEmpty(loginPlatformCode)) {
            map.put("loginPlatformCode", loginPlatformCode);
        }
        this.startLoad("http://open.eduplatform.example/edu_messenger/dataService/thirdAccountLogin", map);
    }

    @Override
    protected String paserJSON(String arg0) {
        Log.i("peng", "LoginThirdManager, string = " + arg0);
        return arg0;
    }
}
