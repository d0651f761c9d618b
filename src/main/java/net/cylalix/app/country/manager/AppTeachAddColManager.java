/*
 * Asks the server to add an article to a person's collection by form POST. The caller supplies
 * personId instead of reading it from preferences.
 */
package net.cylalix.app.country.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.utils.HttpActions;

/** 收藏文章：返回 "1" 成功，"2" 已收藏，其它为失败 */
public class AppTeachAddColManager extends AbstractWebLoadManager<String> {

    public void addCollection(String articleId, String personId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("articleId", articleId);
        params.put("personId", personId);
        // The listener receives the trimmed reply, which is then compared with "1" or "2".
        startLoad(HttpActions.TEACH_COLLECTION, params);
    }

    @Override
    protected String paserJSON(String string) {
        // null stays null, and whitespace around the code is removed.
        return string == null ? null : string.trim();
    }
}
