/*
 * Requests one page of comments on a business item and returns the raw response text unchanged.
 */
package net.cylalix.app.country.manager;

import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveGetCommentManager extends AbstractWebLoadManager<String> {

    public void getComment(String businessId, String businessSubId, String businessSubType, int currPage) {
        JSONObject params = new JSONObject();
        try {
            params.put("businessId", businessId);
            params.put("businessType", "6");
            params.put("businessSubId", businessSubId);
            params.put("businessSubType", businessSubType);
            // Paging goes in a nested pageInfo object with the page size fixed at 10, so callers
            // choose only currPage.
            JSONObject pageInfo = new JSONObject();
            pageInfo.put("currPage", currPage);
            pageInfo.put("pageSize", 10);
            params.put("pageInfo", pageInfo);
            this.startWorkJSONObjectLoad(HttpActions.INTERACTIVE_GET_COMMENT, params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String paserJSON(String arg0) {
        return arg0;
    }
}
