/*
 * Parses a JSON array of classes into ClassEntity objects with org.json. It never throws for bad
 * input and never returns null.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.entity.ClassEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户所在班级的解析
 */
public class ClassEntitysManager {

    /**
     * 解析 JyUser.getClassEntitys() 的 JSON 数组 [{"classId":..,"className":..}, ...]。
     * 为空或无法解析时返回空列表(不返回 null)。
     */
    public static List<ClassEntity> paserClassEntities(String classEntitys) {
        // Created first so that every exit, including the empty and error cases, returns this
        // list.
        List<ClassEntity> list = new ArrayList<ClassEntity>();
        if (TextUtils.isEmpty(classEntitys)) {
            return list;
        }
        try {
            // A string that is not a JSON array throws here, before the loop, so bad input gives
            // an empty list.
            JSONArray array = new JSONArray(classEntitys);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // Entries that are not objects are skipped rather than added as blanks.
                if (object == null) {
                    continue;
                }
                ClassEntity entity = new ClassEntity();
                // optString gives "" for a missing key, so a class entry without classId still
                // gets added.
                entity.setClassId(object.optString("classId"));
                entity.setClassName(object.optString("className"));
                list.add(entity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
