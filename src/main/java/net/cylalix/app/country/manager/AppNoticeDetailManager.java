/*
 * Fetches one notice's detail by form POST, identified by notice id plus the stored person id and
 * user type, and maps the JSON reply onto AppNoticeDetail with Gson.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.entity.AppNoticeDetail;
import net.cylalix.app.country.utils.HttpActions;

/** 班级通知详情 */
public class AppNoticeDetailManager extends AbstractWebLoadManager<AppNoticeDetail> {

    public void loadAppNoticeDetail(String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("noticeid", id);
        params.put("personid", EyuPreference.I().getPersonId());
        params.put("usertype", EyuPreference.I().getUserType());
        // The parameter keys here are lower case (noticeid, personid, usertype), unlike the
        // camel-case keys of the template managers.
        startLoad(HttpActions.NOTICE_DETAIL, params);
    }

    @Override
    protected AppNoticeDetail paserJSON(String string) {
        // An empty or null body gives OnEnd(null), not an error.
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        // Malformed JSON makes Gson throw a runtime exception, which the base callback reports as
        // a parse failure.
        return new Gson().fromJson(string, AppNoticeDetail.class);
    }
}
