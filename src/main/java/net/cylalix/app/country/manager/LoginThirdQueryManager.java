/*
 * Queries which third-party accounts are bound to a username and parses the reply into a
 * LoginThirdAccBindBean; unlike the other login managers it sends through startJsonLoad.
 */
package net.cylalix.app.country.manager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.entity.LoginThirdAccBindBean;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginThirdQueryManager extends AbstractWebLoadManager<LoginThirdAccBindBean> {

    public void sendQuery(String username, String loginPlatformCode) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("loginPlatformCode", loginPlatformCode);
        this.startJsonLoad("http://open.eduplatform.example/edu_messenger/account/queryAccountBindInfo", map);
    }

    @Override
    protected LoginThirdAccBindBean paserJSON(String arg0) {
        Log.i("peng", "LoginThirdQueryManager, string = " + arg0);
        // The method returns this bean rather than null: null input or text that does not parse
        // leaves it empty, and result is set before any data field is read.
        LoginThirdAccBindBean bean = new LoginThirdAccBindBean();
        if (arg0 != null) {
            try {
                JSONObject jsonObject = new JSONObject(arg0);
                String resultCode = jsonObject.optString("result");
                bean.setResult(resultCode);
                // Detail fields are read only when result equals "000000"; for any other code the
                // bean holds just the result.
                if (resultCode.equals("000000")) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    bean.setId(dataObject.optString("id"));
                    bean.setPlatformCode(dataObject.optString("platformCode"));
                    bean.setCreateTime(dataObject.optString("createTime"));
                    bean.setUpdateTime(dataObject.optString("updateTime"));
                    bean.setAccount(dataObject.optString("account"));
                    bean.setPersonId(dataObject.optString("personId"));
                    bean.setWechat(dataObject.optString("wechat"));
                    bean.setQq(dataObject.optString("qq"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return bean;
    }
}
