/*
 * Sends comment actions on one business item: a new comment, a reply to a comment, or a deletion,
 * each as a JSON body through startWorkJSONObjectLoad. Adding and replying use the same action and
 * base fields, with businessType fixed to "6", and differ only in type ("1" or "2") and the
 * optional reply fields. paserJSON reads any of the three responses into an
 * InteractiveResponseBean with data, desc and result.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;
import android.util.Log;

import net.cylalix.app.country.entity.InteractiveResponseBean;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveCommentManager extends AbstractWebLoadManager<InteractiveResponseBean> {

    //发送评论
    public void sendAddComment(String userId, String businessId, String businessSubId, String businessSubType, String content, String account, String realName) {
        // Android's JSONObject.put removes the key when the value is null, so a null argument
        // leaves that field out of the body instead of sending a null.
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("businessId", businessId);
            params.put("businessType", "6");
            params.put("businessSubId", businessSubId);
            params.put("businessSubType", businessSubType);
            params.put("content", content);
            params.put("account", account);
            params.put("realName", realName);

            //留言：1、回复：2
            params.put("type", "1");

            this.startWorkJSONObjectLoad(HttpActions.INTERACTIVE_SEND_COMMENT, params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //回复评论
    public void sendAddReply(String userId, String businessId, String businessSubId, String businessSubType, String content, String account, String realName,
                             String parentId, String replyedUserId, String replyedRealName, String replyedCommentId, String replyedPlatformCode, String replyedLoginPlatformCode) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("businessId", businessId);
            params.put("businessType", "6");
            params.put("businessSubId", businessSubId);
            params.put("businessSubType", businessSubType);
            params.put("content", content);
            params.put("account", account);
            params.put("realName", realName);

            //留言：1、回复：2
            params.put("type", "2");

            // Each reply field is added only when non-empty; TextUtils.isEmpty treats null and ""
            // alike, so a reply may carry any subset of the six reply fields.
            if (!TextUtils.isEmpty(parentId)) {
                params.put("parentId", parentId);
            }
            if (!TextUtils.isEmpty(replyedUserId)) {
                params.put("replyedUserId", replyedUserId);
            }
            if (!TextUtils.isEmpty(replyedRealName)) {
                params.put("replyedRealName", replyedRealName);
            }
            if (!TextUtils.isEmpty(replyedCommentId)) {
                params.put("replyedCommentId", replyedCommentId);
            }
            if (!TextUtils.isEmpty(replyedPlatformCode)) {
                params.put("replyedPlatformCode", replyedPlatformCode);
            }
            if (!TextUtils.isEmpty(replyedLoginPlatformCode)) {
                params.put("replyedLoginPlatformCode", replyedLoginPlatformCode);
            }

            this.startWorkJSONObjectLoad(HttpActions.INTERACTIVE_SEND_COMMENT, params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //删除评论
    public void sendDeleteComment(String id) {
        // Deletion sends only the comment id, and its response goes through the same paserJSON as
        // adding and replying.
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);

            this.startWorkJSONObjectLoad(HttpActions.INTERACTIVE_DELETE_COMMENT, params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected InteractiveResponseBean paserJSON(String arg0) {
        Log.e("peng", "InteractiveCommentManager, string = " + arg0);
        InteractiveResponseBean bean = null;
        // Null or empty text gives null; otherwise the bean is created first and set back to null
        // if the text is not a JSON object, so callers get either a filled bean or null.
        if (!TextUtils.isEmpty(arg0)) {
            bean = new InteractiveResponseBean();
            try {
                JSONObject jsonObject = new JSONObject(arg0);
                // The opt getters do not throw: a missing data key gives null, and a missing desc
                // or result gives an empty string.
                bean.setData(jsonObject.optJSONObject("data"));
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
