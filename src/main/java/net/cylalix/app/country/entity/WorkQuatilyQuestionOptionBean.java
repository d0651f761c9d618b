/*
 * Holds one answer option, its text and its letter tag, parsed from JSON. WorkQualityQuestionBean
 * builds its optionList through paserList.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One option of a bank question: its text and its letter.
 */
public class WorkQuatilyQuestionOptionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String opt;
	private String optTag;

	/**
	 * Absent keys give empty strings; null input leaves opt and optTag null.
	 */
	public static WorkQuatilyQuestionOptionBean paserBean(JSONObject json) {
		WorkQuatilyQuestionOptionBean bean = new WorkQuatilyQuestionOptionBean();
		if (json != null) {
			bean.opt = json.optString("opt");
			bean.optTag = json.optString("optTag");
		}
		return bean;
	}

	/**
	 * A null array, as when a question has no optionList, gives an empty list; otherwise one
	 * option per element in order.
	 */
	public static List<WorkQuatilyQuestionOptionBean> paserList(JSONArray array) {
		List<WorkQuatilyQuestionOptionBean> list = new ArrayList<WorkQuatilyQuestionOptionBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}

	public String getOpt() {
		return opt;
	}

	public void setOpt(String opt) {
		this.opt = opt;
	}

	public String getOptTag() {
		return optTag;
	}

	public void setOptTag(String optTag) {
		this.optTag = optTag;
	}
}
