/*
 * Holds one period choice parsed from JSON, an id and a display name. paserList maps each array
 * element through paserBean and keeps the array's order.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A school period (学段) to choose when adding a textbook.
 */
public class WorkChoosePeriodsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String periodId;
	private String periodName;
	private int sortNum;

	/**
	 * Absent keys give empty strings through optString; null input gives a bean whose id and name
	 * stay null.
	 */
	public static WorkChoosePeriodsBean paserBean(JSONObject json) {
		WorkChoosePeriodsBean bean = new WorkChoosePeriodsBean();
		if (json != null) {
			bean.periodId = json.optString("periodId");
			bean.periodName = json.optString("periodName");
		}
		return bean;
	}

	/**
	 * Never returns null: a null array yields an empty list, and each element, object or not, adds
	 * exactly one bean.
	 */
	public static List<WorkChoosePeriodsBean> paserList(JSONArray array) {
		List<WorkChoosePeriodsBean> list = new ArrayList<WorkChoosePeriodsBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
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

	public void setSortNum(int sortNum) {
		this.sortNum = sortNum;
	}
}
