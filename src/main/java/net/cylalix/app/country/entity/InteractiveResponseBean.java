/*
 * Holds an interactive call's raw answer, with data kept as an org.json JSONObject. It has setters
 * only, so nothing here reads the values back.
 */
package net.cylalix.app.country.entity;

import org.json.JSONObject;

/** 互动接口返回 */
public class InteractiveResponseBean {
    private JSONObject data;
    private String desc;
    private String result;

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
