/*
 * Binds or unbinds a third-party account on a platform account by sending form-style parameters
 * through startLoad, and returns the raw response text unchanged. Both methods choose the key that
 * carries the third-party account from opertype.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LoginThirdBindManager extends AbstractWebLoadManager<String> {

    //操作类型：3：qq绑定；4：微信绑定
    public void sendBind(String opertype, String thirdAccount, String loginPlatformCode, String accNo, String accPwd, String curLoginType, String curLoginThirdUid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("opertype", opertype);
        // opertype "3" puts the account under qq and "4" under weixin; any other value sends
        // opertype with no account key. opertype must be non-null, since equals is called on it.
        if (opertype.equals("3")) {
            map.put("qq", thirdAccount);
        } else if (opertype.equals("4")) {
            map.put("weixin", thirdAccount);
        }
        if (!TextUtils.isEmpty(loginPlatformCode)) {
            map.put("loginPlatformCode", loginPlatformCode);
        }
        map.put("username", accNo);
        if (!TextUtils.isEmpty(accPwd)) {
            map.put("password", accPwd);
        }
        if (!TextUtils.isEmpty(curLoginType)) {
            map.put("loginopertype", curLoginType);
        }
        if (!TextUtils.isEmpty(curLoginThirdUid)) {
            map.put("loginthirdaccount", curLoginThirdUid);
        }
        this.startLoad("https://open.eduplatform.example/edu_messenger/account/thirdAccountBind", map);
    }

    //操作类型：3：qq解绑；4：微信解绑
    public void sendUnBind(String loginPlatformCode, String accNo, String accPwd, String personid, String opertype, String thirdAccount) {
        // Unlike sendBind, every field here is put without an emptiness check, so null or empty
        // values go into the map as given.
        Map<String, String> map = new HashMap<String, String>();
        map.put("loginPlatformCode", loginPlatformCode);
        map.put("username", accNo);
        map.put("password", accPwd);
        map.put("personid", personid);
        if (opertype.equals("3")) {
            map.put("qq", thirdAccount);
        } else if (opertype.equals("4")) {
            map.put("weixin", thirdAccount);
        }
        this.startLoad("https://open.eduplatform.example/edu_messenger/account/unbindThirdAccount", map);
    }

    @Override
    protected String paserJSON(String arg0) {
        Log.i("peng", "LoginThirdBindManager, string = " + arg0);
        return arg0;
    }
}
