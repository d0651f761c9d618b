/*
 * Loads the parents' confirmation details for one homework message by posting its workmessageid.
 * The reply, expected to be a bare JSON array, is mapped with Gson onto a list of
 * VerifyParentDetail.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.country.entity.VerifyParentDetail;
import net.cylalix.app.country.utils.HttpActions;

/** 作业的家长确认情况（按班级） */
public class ParentStateManager extends AbstractWebLoadManager<List<VerifyParentDetail>> {

    public void loadData(String workmessageid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("workmessageid", workmessageid);
        startLoad(HttpActions.PARENT_STATE, params);
    }

    @Override
    protected List<VerifyParentDetail> paserJSON(String string) {
        // Empty or null text gives null rather than an empty list.
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        return new Gson().fromJson(string, new TypeToken<List<VerifyParentDetail>>() {
        }.getType());
    }
}
