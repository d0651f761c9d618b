/*
 * Turns the version-check response into a value object whose fields only parseJSON sets, since
 * there are no setters. Callers get null for empty or malformed input, and otherwise an object
 * whose missing fields default to 0 or "".
 */
package net.cylalix.app.country.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 版本更新接口（dataService/versionUpdate）返回的新版本信息
 */
public class AppInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int versioncode;
    private String downUrl;
    private String fixContent;
    /** 1 可选更新，2 强制更新 */
    private int updateWay;
    /** 提示频率："0" 每次，"1" 12小时，"2" 48小时，"3" 72小时 */
    private String updateFrequency = "";

    /**
     * 解析版本信息，字段在根上或 data 对象里；解析失败返回 null
     */
    public static AppInfo parseJSON(String json) {
        // Null and empty input both return null before any parsing is attempted.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject data = obj.optJSONObject("data");
            // When the root has a "data" object, fields are read only from it, and any root-level
            // fields are ignored.
            if (data != null) {
                obj = data;
            }
            AppInfo info = new AppInfo();
            // "versionCode" wins over "versioncode". For {"versioncode":12} the fallback gives 12,
            // and with neither key the result is 0.
            info.versioncode = obj.optInt("versionCode", obj.optInt("versioncode"));
            // optString yields "" for a missing key, so these fields are never null after parsing.
            info.downUrl = obj.optString("downUrl");
            info.fixContent = obj.optString("fixContent");
            info.updateWay = obj.optInt("updateWay");
            info.updateFrequency = obj.optString("updateFrequency");
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getVersioncode() {
        return versioncode;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getFixContent() {
        return fixContent;
    }

    public int getUpdateWay() {
        return updateWay;
    }

    public String getUpdateFrequency() {
        return updateFrequency;
    }
}
