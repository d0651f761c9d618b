/*
 * Parses class-show pages from org.json objects. paserShowMap reads the page count and delegates
 * the item list to paserDataList. That method builds one ArchivesShow per array entry and fills
 * each through parserArchivesShow, which lets Gson write into an existing object instead of a new
 * one.
 */
package net.cylalix.app.country.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.db.ArchivesShow;
import net.cylalix.app.country.entity.ArchivesShowMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** 班级秀 JSON 解析：一页为 {"totalPage":n,"data":[秀...]}，一条秀的字段与 ArchivesShow 同名 */
public class ArchivesPaserManager {

    public static ArchivesShowMap paserShowMap(JSONObject jsonObject) {
        ArchivesShowMap map = new ArchivesShowMap();
        // optInt returns 0 when totalPage is missing or not numeric.
        map.setTotalPage(jsonObject.optInt("totalPage"));
        map.setDatas(paserDataList(jsonObject));
        return map;
    }

    public static List<ArchivesShow> paserDataList(JSONObject jsonObject) {
        List<ArchivesShow> list = new ArrayList<ArchivesShow>();
        // A missing or non-array "data" gives an empty list, never null.
        JSONArray array = jsonObject.optJSONArray("data");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not objects are skipped. For example, [{..}, 5, {..}] yields
                // two shows.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    ArchivesShow archivesShow = new ArchivesShow();
                    parserArchivesShow(item, archivesShow);
                    list.add(archivesShow);
                }
            }
        }
        return list;
    }

    /** 把 JSON 的字段填进给定的 archivesShow */
    public static void parserArchivesShow(JSONObject jsonObject, final ArchivesShow archivesShow) {
        // The InstanceCreator hands Gson the caller's object, so the JSON fields are written into
        // archivesShow itself. Fields absent from the JSON keep their earlier values. The Gson is
        // rebuilt on each call because the creator captures that one target.
        Gson gson = new GsonBuilder().registerTypeAdapter(ArchivesShow.class,
                new InstanceCreator<ArchivesShow>() {
                    @Override
                    public ArchivesShow createInstance(Type type) {
                        return archivesShow;
                    }
                }).create();
        // The return value is ignored because it is the same archivesShow that was passed in.
        gson.fromJson(jsonObject.toString(), ArchivesShow.class);
    }
}
