/*
 * Wraps one server reply for an exam analysis request. The "data" object becomes an
 * ExamAnalyzeBean, while "desc" and "result" are kept as plain strings.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class ExamRequestAnalyzeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private ExamAnalyzeBean bean;
	private String desc;
	private String result;

	////////////////////////////////////////////////////////////////
	// 以下为解析JSON数据
	////////////////////////////////////////////////////////////////
	public static ExamRequestAnalyzeBean paserBean(JSONObject json) {
		// A null json leaves all three fields null. Otherwise bean is never null, because
		// ExamAnalyzeBean.paserBean returns an empty bean when "data" is missing.
		ExamRequestAnalyzeBean bean = new ExamRequestAnalyzeBean();
		if (json != null) {
			bean.setBean(ExamAnalyzeBean.paserBean(json.optJSONObject("data")));
			bean.setDesc(json.optString("desc"));
			// optString gives "" for an absent key, so after a parse result is "" rather than null
			// when the server omits it.
			bean.setResult(json.optString("result"));
		}
		return bean;
	}

	///////////////////////////////////////////////////////////////
	// getter and setter methods
	///////////////////////////////////////////////////////////////
	public ExamAnalyzeBean getBean() {
		return bean;
	}

	public void setBean(ExamAnalyzeBean bean) {
		this.bean = bean;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
