/*
 * Loads one score sheet's detail. The endpoint is chosen from the stored user type, and the reply
 * is mapped onto AppResultTDetail with Gson.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.entity.AppResultTDetail;

/** 成绩单详情：老师看全班，家长、学生看自己的 */
public class AppResultTDetailManager extends AbstractWebLoadManager<AppResultTDetail> {

    public void loadDetail(String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("scoreid", id);
        params.put("personid", EyuPreference.I().getPersonId());
        // Only user type "1" selects SCORE_DETAIL_T. Any other value, including null (the equals
        // call is on the literal), selects SCORE_DETAIL_P.
        String url = "1".equals(EyuPreference.I().getUserType()) ? HttpActions.SCORE_DETAIL_T
                : HttpActions.SCORE_DETAIL_P;
        // The same scoreid and personid parameters go to either endpoint.
        startLoad(url, params);
    }

    @Override
    protected AppResultTDetail paserJSON(String string) {
        // An empty reply gives a null result, which reaches the listener through OnEnd.
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        return new Gson().fromJson(string, AppResultTDetail.class);
    }
}
