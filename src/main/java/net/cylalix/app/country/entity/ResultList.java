/*
 * Builds or extends a list of ResultItem from the rows array of a JSON object; paserResultList
 * appends, so passing the same ResultList for each reply accumulates the rows in call order,
 * duplicates included.
 */
package net.cylalix.app.country.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/** 成绩单列表：{"rows":[ResultItem...]} */
public class ResultList {
    private List<ResultItem> rows = new ArrayList<ResultItem>();

    public List<ResultItem> getRows() {
        return rows;
    }

    public static ResultList paserResultList(ResultList resultList, JSONObject object) {
        if (resultList == null) {
            resultList = new ResultList();
        }
        // With no rows array nothing is added, and the given or new list comes back unchanged.
        JSONArray array = object.optJSONArray("rows");
        if (array != null) {
            List<ResultItem> items = new Gson().fromJson(array.toString(), new TypeToken<List<ResultItem>>() {
            }.getType());
            resultList.rows.addAll(items);
        }
        return resultList;
    }
}
