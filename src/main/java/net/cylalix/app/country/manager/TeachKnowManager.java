/*
 * Loads knowledge resources for the given knowledge point ids and keeps only the first entry of
 * the reply. loadKnow combines the caller's page, ids and resource type with the cached user's
 * person id and user type, then starts the request. paserJSON reads the knowList array and maps
 * its first object to a Knowledge with Gson.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.Knowledge;
import net.cylalix.app.country.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教学一体化知识资源加载。
 *
 */
public class TeachKnowManager extends AbstractWebLoadManager<Knowledge> {

    // 互动平台－教学平台
    public static final int TYPE_FXT = 3;
    // 互动平台－微课
    public static final int TYPE_WK = 2;
    // 云学堂
    public static final int TYPE_YXT = 1;

    /**
     * page, ids and resourseType are sent exactly as given; the cached user must be present,
     * because its fields are read without a check.
     */
    public void loadKnow(String page, String ids, String resourseType) {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");

        Map<String, String> params = new HashMap<String, String>();
        // 页码
        params.put("curPage", page);
        // 知识点ID
        params.put("knowledgeIds", ids);
        // 类型
        params.put("resourceType", resourseType);
        // 个人id
        params.put("personId", user.getPersonid());
        // 用户类型
        params.put("userType", user.getUsertype());
        startLoad("http://open.schoolcloud.example/edu_messenger/synClassroom/loadKnowledge",
                params);

    }

    /**
     * string为数组 只取第一个数据。
     *
     */
    @Override
    protected Knowledge paserJSON(String string) {
        // The result stays null when the text is empty or not a JSON object, when knowList is
        // missing or empty, or when its first element is not an object; elements after the first
        // are ignored.
        Knowledge know = null;
        if (!TextUtils.isEmpty(string)) {
            JSONObject object = JSONUtils.stringToJsonObject(string);
            if (object != null) {
                JSONArray array = object.optJSONArray("knowList");
                if (array != null) {
                    JSONObject obj = array.optJSONObject(0);
                    if (obj != null) {
                        Gson gson = new Gson();
                        Type type;
                        type = new TypeToken<Knowledge>() {
                        }.getType();
                        know = gson.fromJson(obj.toString(), type);
                    }
                }
            }

        }
        return know;
    }

}
