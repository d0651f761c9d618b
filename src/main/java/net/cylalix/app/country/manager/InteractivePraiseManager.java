/*
 * Adds or removes a praise on a business item and reads the reply's desc and result into an
 * InteractiveResponseBean. The two send methods build identical JSON bodies, with type fixed to
 * "6" and the account sent as userName. They differ only in the action passed to
 * startWorkJSONObjectLoad.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;
import android.util.Log;

import net.cylalix.app.country.entity.InteractiveResponseBean;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractivePraiseManager extends AbstractWebLoadManager<InteractiveResponseBean> {

    //点赞
    public void sendAddPraise(String userId, String businessId, String account, String businessSubId, String businessSubType) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("businessId", businessId);
            params.put("type", "6");
            params.put("userName", account);
            params.put("businessSubId", businessSubId);
            params.put("businessSubType", businessSubType);

            this.startWorkJSONObjectLoad(HttpActions.INTERACTIVE_ADD_PRAISE, params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //取消点赞
    public void sendDeletePraise(String userId, String businessId, String account, String businessSubId, String businessSubType) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("businessId", businessId);
            params.put("type", "6");
            params.put("userName", account);
            params.put("businessSubId", businessSubId);
            params.put("businessSubType", businessSubType);

            // Only the action constant differs from sendAddPraise, so a change to the body fields
            // has to be made in both methods.
            this.startWorkJSONObjectLoad(HttpActions.INTERACTIVE_DELETE_PRAISE, params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected InteractiveResponseBean paserJSON(String arg0) {
        Log.e("peng", "InteractivePraiseManager, string = " + arg0);
        InteractiveResponseBean bean = null;

        // Unlike InteractiveCommentManager, no data object is read, only desc and result. Empty
        // text gives null, and text that is not a JSON object also ends as null because the catch
        // discards the bean.
        if (!TextUtils.isEmpty(arg0)) {
            try {
                bean = new InteractiveResponseBean();
                JSONObject jsonObject = new JSONObject(arg0);
                bean.setDesc(jsonObject.optString("desc"));
                bean.setResult(jsonObject.optString("result"));
            } catch (JSONException e) {
                e.printStackTrace();
                bean = null;
            }
        }

        return bean;
    }
}
