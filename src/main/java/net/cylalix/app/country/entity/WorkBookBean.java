/*
 * Holds one textbook record parsed from a JSON object. paserList walks a JSONArray and hands each
 * element to paserBean, which copies seven string keys into the fields. The getters and setters
 * then let other code read or edit the record.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A textbook the teacher added (id is the record id used to delete it).
 */
public class WorkBookBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String textbookId;
	private String textbookName;
	private String periodId;
	private String periodName;
	private String subjectId;
	private String subjectName;

	/**
	 * Builds a bean from one JSON object, reading each key with optString, so a missing key
	 * becomes an empty string rather than null. A null object yields a bean whose fields all stay
	 * null, as happens when an array element is not an object.
	 */
	public static WorkBookBean paserBean(JSONObject json) {
		WorkBookBean bean = new WorkBookBean();
		if (json != null) {
			bean.id = json.optString("id");
			bean.textbookId = json.optString("textbookId");
			bean.textbookName = json.optString("textbookName");
			bean.periodId = json.optString("periodId");
			bean.periodName = json.optString("periodName");
			bean.subjectId = json.optString("subjectId");
			bean.subjectName = json.optString("subjectName");
		}
		return bean;
	}

	/**
	 * Always returns a new list, empty for a null array; otherwise it holds one bean per index, in
	 * array order.
	 */
	public static List<WorkBookBean> paserList(JSONArray array) {
		List<WorkBookBean> list = new ArrayList<WorkBookBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTextbookId() {
		return textbookId;
	}

	public void setTextbookId(String textbookId) {
		this.textbookId = textbookId;
	}

	public String getTextbookName() {
		return textbookName;
	}

	public void setTextbookName(String textbookName) {
		this.textbookName = textbookName;
	}

	public String getPeriodId() {
		return periodId;
	}

	public void setPeriodId(String periodId) {
		this.periodId = periodId;
	}

	public String getPeriodName() {
		return periodName;
	}

	public void setPeriodName(String periodName) {
		this.periodName = periodName;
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
