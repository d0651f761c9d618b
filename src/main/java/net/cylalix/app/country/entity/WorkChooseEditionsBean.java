/*
 * Holds one edition choice, an id and a name, parsed from JSON; paserList maps each array element
 * through paserBean.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A textbook edition to choose when adding a textbook.
 */
public class WorkChooseEditionsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String editionId;
	private String editionName;

	/**
	 * Absent keys become empty strings through optString; a null object gives a bean with both
	 * fields null.
	 */
	public static WorkChooseEditionsBean paserBean(JSONObject json) {
		WorkChooseEditionsBean bean = new WorkChooseEditionsBean();
		if (json != null) {
			bean.editionId = json.optString("editionId");
			bean.editionName = json.optString("editionName");
		}
		return bean;
	}

	/**
	 * Returns an empty list for a null array, otherwise one bean per element in order, with
	 * null-field beans for non-object elements.
	 */
	public static List<WorkChooseEditionsBean> paserList(JSONArray array) {
		List<WorkChooseEditionsBean> list = new ArrayList<WorkChooseEditionsBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}

	public String getEditionId() {
		return editionId;
	}

	public void setEditionId(String editionId) {
		this.editionId = editionId;
	}

	public String getEditionName() {
		return editionName;
	}

	public void setEditionName(String editionName) {
		this.editionName = editionName;
	}
}
