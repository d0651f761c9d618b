/*
 * Holds one knowledge point, an id and a name, parsed from JSON; paserList converts a whole array
 * through paserBean.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A knowledge point of a chapter, used to filter the question bank.
 */
public class WorkQuatilyQuestionPointBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pointId;
	private String pointName;

	/**
	 * optString yields an empty string for a missing key; a null object leaves both fields null.
	 */
	public static WorkQuatilyQuestionPointBean paserBean(JSONObject json) {
		WorkQuatilyQuestionPointBean bean = new WorkQuatilyQuestionPointBean();
		if (json != null) {
			bean.pointId = json.optString("pointId");
			bean.pointName = json.optString("pointName");
		}
		return bean;
	}

	/**
	 * Never returns null: a null array gives an empty list, and each element, object or not, adds
	 * one bean in array order.
	 */
	public static List<WorkQuatilyQuestionPointBean> paserList(JSONArray array) {
		List<WorkQuatilyQuestionPointBean> list = new ArrayList<WorkQuatilyQuestionPointBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}

	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}
}
