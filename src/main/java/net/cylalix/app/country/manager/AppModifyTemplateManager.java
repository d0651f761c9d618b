/*
 * Sends an edited template as a form POST. id selects the template, and personId always comes from
 * the stored user rather than from the caller. The listener gets the trimmed reply text.
 */
package net.cylalix.app.country.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.utils.HttpActions;

/** 修改模版，返回 "1" 表示成功 */
public class AppModifyTemplateManager extends AbstractWebLoadManager<String> {

    public void modifyTemplate(String id, String title, String content, String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("personId", EyuPreference.I().getPersonId());
        params.put("title", title);
        params.put("content", content);
        params.put("type", type);
        // Same parameters as adding a template, plus id.
        startLoad(HttpActions.MODIFY_TEMPLATE, params);
    }

    @Override
    protected String paserJSON(String string) {
        // A surrounding newline or space does not spoil a comparison with "1". null passes through
        // unchanged.
        return string == null ? null : string.trim();
    }
}
