/*
 * Holds one saved guidance entry parsed from JSON: its id, title, resource count and update date,
 * all kept as strings. paserList turns an array into beans through paserBean.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A guidance the teacher saved for a chapter.
 */
public class WorkMyGuidanceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String guidanceId;
	private String title;
	private String resourceCount;
	private String updateDate;

	/**
	 * optString turns a numeric resourceCount into its text and an absent key into an empty
	 * string, so callers parse the count or date themselves. Null input leaves every field null.
	 */
	public static WorkMyGuidanceBean paserBean(JSONObject json) {
		WorkMyGuidanceBean bean = new WorkMyGuidanceBean();
		if (json != null) {
			bean.guidanceId = json.optString("guidanceId");
			bean.title = json.optString("title");
			bean.resourceCount = json.optString("resourceCount");
			bean.updateDate = json.optString("updateDate");
		}
		return bean;
	}

	/**
	 * Returns an empty list for a null array; otherwise one bean per element in array order, with
	 * null-field beans for non-object elements.
	 */
	public static List<WorkMyGuidanceBean> paserList(JSONArray array) {
		List<WorkMyGuidanceBean> list = new ArrayList<WorkMyGuidanceBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}

	public String getGuidanceId() {
		return guidanceId;
	}

	public void setGuidanceId(String guidanceId) {
		this.guidanceId = guidanceId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getResourceCount() {
		return resourceCount;
	}

	public void setResourceCount(String resourceCount) {
		this.resourceCount = resourceCount;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
}
