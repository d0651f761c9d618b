/*
 * Pushes resources to students for a date range by posting the ids, the begin and end dates and
 * the account credentials as form parameters. The reply is returned trimmed, or null when there is
 * none.
 */
package net.cylalix.app.country.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.utils.HttpActions;

/** 同步课堂：把资源推送给学生，返回 "1" 表示成功 */
public class PushResourceManager extends AbstractWebLoadManager<String> {

    public void push(String ids, String beginStr, String endStr, String account, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("resourceIds", ids);
        params.put("beginDate", beginStr);
        params.put("endDate", endStr);
        params.put("account", account);
        params.put("password", password);
        startLoad(HttpActions.TEACH_PUSH_RES, params);
    }

    @Override
    protected String paserJSON(String string) {
        return string == null ? null : string.trim();
    }
}
