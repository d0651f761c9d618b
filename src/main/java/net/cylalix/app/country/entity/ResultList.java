package net.cylalix.app.country.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.gson.Gson;

/** 成绩单列表：{"total":n,"rows":[ResultItem...]} */
public class ResultList {
    private int total;
    private List<ResultItem> rows = new ArrayList<ResultItem>();

    public int getTotal() {
        return total;
    }

    public List<ResultItem> getRows() {
        return rows;
    }

    public static ResultList paserResultList(ResultList resultList, JSONObject object) {
        if (resultList == null) {
            resultList = new ResultList();
        }
        resultList.total = object.optInt("total");
        JSONArray array = object.optJSONArray("rows");
        if (array != null) {
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    resultList.rows.add(gson.fromJson(item.toString(), ResultItem.class));
                }
            }
        }
        return resultList;
    }
}
