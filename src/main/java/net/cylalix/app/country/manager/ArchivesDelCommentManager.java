/*
 * Deletes one comment from a class-show post, identified by comment id and post id, and maps the
 * JSON reply onto ArchivesResponse with Gson.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.entity.ArchivesResponse;
import net.cylalix.app.country.utils.HttpActions;

/** 删除班级秀的一条评论 */
public class ArchivesDelCommentManager extends AbstractWebLoadManager<ArchivesResponse> {

    public void delComment(String id, String groupUpShowId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("groupUpShowId", groupUpShowId);
        // Form POST with no person id: only the two ids identify the comment.
        startLoad(HttpActions.ARCHIVES_DEL_COMMENT, params);
    }

    @Override
    protected ArchivesResponse paserJSON(String string) {
        // An empty body becomes OnEnd(null).
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        // Invalid JSON throws inside paserJSON, and the base callback turns it into OnError.
        return new Gson().fromJson(string, ArchivesResponse.class);
    }
}
