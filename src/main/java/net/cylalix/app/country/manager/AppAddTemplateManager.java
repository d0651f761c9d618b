/*
 * Sends a new template as a form POST, with the current user's personId from preferences. The
 * reply text, trimmed, is handed to the listener.
 */
package net.cylalix.app.country.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.utils.HttpActions;

/** 新增模版（type "0" 作业，"1" 通知），返回 "1" 表示成功 */
public class AppAddTemplateManager extends AbstractWebLoadManager<String> {

    public void addTemplate(String title, String content, String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("personId", EyuPreference.I().getPersonId());
        params.put("title", title);
        params.put("content", content);
        params.put("type", type);
        // Uses the default form POST with a 30 s timeout and no retry.
        startLoad(HttpActions.ADD_TEMPLATE, params);
    }

    @Override
    protected String paserJSON(String string) {
        // Trimming lets a reply such as "1\n" compare equal to "1". A null body stays null.
        return string == null ? null : string.trim();
    }
}
