/*
 * Looks up a user's avatar by diandiNo. queryHead remembers the number and posts it. paserJSON
 * decodes the base64 small and large images into a UserHeadLogo tagged with that number.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.entity.UserHeadLogo;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按点地号查询用户头像
 */
public class QueryHeadManager extends AbstractWebLoadManager<UserHeadLogo> {

    /**
     * Number from the latest queryHead call, copied into the parsed logo. Running one query at a
     * time keeps each reply matched to its number.
     */
    private String diandiNo;

    public void queryHead(String diandiNo) {
        this.diandiNo = diandiNo;
        Map<String, String> params = new HashMap<String, String>();
        params.put("diandino", diandiNo);
        startLoad(HttpActions.QUERYHEAD, params);
    }

    /**
     * 返回 {"result":"000000","smallLogo":"<base64>","largeLogo":"<base64>"}；
     * 没有头像或查询失败时为 null
     */
    @Override
    protected UserHeadLogo paserJSON(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(string);
            String smallLogo = object.optString("smallLogo");
            if (!"000000".equals(object.optString("result")) || TextUtils.isEmpty(smallLogo)) {
                return null;
            }
            UserHeadLogo logo = new UserHeadLogo();
            logo.setDiandiNo(diandiNo);
            // The small image is required; the large one is optional and stays unset when absent.
            logo.setSmallLogo(Base64.decode(smallLogo, Base64.DEFAULT));
            String largeLogo = object.optString("largeLogo");
            if (!TextUtils.isEmpty(largeLogo)) {
                logo.setLargeLogo(Base64.decode(largeLogo, Base64.DEFAULT));
            }
            return logo;
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
