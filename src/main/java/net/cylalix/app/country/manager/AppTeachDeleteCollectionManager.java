/*
 * Removes an article from a person's collection by form POST and passes the trimmed reply to the
 * listener.
 */
package net.cylalix.app.country.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.utils.HttpActions;

/** 取消收藏文章，返回 "1" 表示成功 */
public class AppTeachDeleteCollectionManager extends AbstractWebLoadManager<String> {

    /**
     * The argument order is (personId, articleId), the reverse of addCollection in the add
     * manager.
     */
    public void deleteAppCollection(String personId, String articleId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("personId", personId);
        params.put("articleId", articleId);
        startLoad(HttpActions.TEACH_DELETE_COLLECTION, params);
    }

    @Override
    protected String paserJSON(String string) {
        // null passes through. Otherwise surrounding whitespace is dropped before the caller
        // compares with "1".
        return string == null ? null : string.trim();
    }
}
