/*
 * paserBean reads id, title, subjectName, createrName and createTime from a JSONObject into a new
 * bean, and paserList runs it on each array element in order. Neither method returns null or
 * throws on missing data. A missing key becomes "", a null object gives a bean with all fields
 * null, and a null array gives an empty list.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The paper part of an analysis.
 */
public class ExamPaperBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String subjectName;
	private String createrName;
	/**
	 * Kept as the string from the JSON, unparsed, so its format is whatever the data holds.
	 */
	private String createTime;

	public static ExamPaperBean paserBean(JSONObject json) {
		ExamPaperBean bean = new ExamPaperBean();
		// A null object skips every read, so the returned bean has null fields rather than empty
		// strings.
		if (json != null) {
			bean.id = json.optString("id");
			bean.title = json.optString("title");
			bean.subjectName = json.optString("subjectName");
			bean.createrName = json.optString("createrName");
			bean.createTime = json.optString("createTime");
		}
		return bean;
	}

	public static List<ExamPaperBean> paserList(JSONArray array) {
		List<ExamPaperBean> list = new ArrayList<ExamPaperBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// An element that is not an object becomes a blank bean, so the list length
				// matches the array length.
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
