/*
 * Holds one subject choice, an id and a display name, parsed from JSON; paserList maps each array
 * element through paserBean.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A subject to choose when adding a textbook.
 */
public class WorkChooseSubjectBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String subjectId;
	private String subjectName;

	/**
	 * optString turns an absent key into an empty string; a null object leaves both fields null.
	 */
	public static WorkChooseSubjectBean paserBean(JSONObject json) {
		WorkChooseSubjectBean bean = new WorkChooseSubjectBean();
		if (json != null) {
			bean.subjectId = json.optString("subjectId");
			bean.subjectName = json.optString("subjectName");
		}
		return bean;
	}

	/**
	 * Gives an empty list for a null array; otherwise one bean per index in order, including
	 * null-field beans for non-object elements.
	 */
	public static List<WorkChooseSubjectBean> paserList(JSONArray array) {
		List<WorkChooseSubjectBean> list = new ArrayList<WorkChooseSubjectBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
}
