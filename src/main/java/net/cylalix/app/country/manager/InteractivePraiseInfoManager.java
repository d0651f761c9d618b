/*
 * Queries praise information on one business item for a user, sending the account under userName
 * with a fixed type "6", and returns the raw response text unchanged.
 */
package net.cylalix.app.country.manager;

import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractivePraiseInfoManager extends AbstractWebLoadManager<String> {

    public void getInfo(String userId, String account, String businessId) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("userName", account);
            params.put("businessId", businessId);
            params.put("type", "6");

            this.startWorkJSONObjectLoad(HttpActions.INTERACTIVE_PRAISE_INFO, params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String paserJSON(String arg0) {
        return arg0;
    }
}
