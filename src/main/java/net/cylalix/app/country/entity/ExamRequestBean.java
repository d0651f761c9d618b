/*
 * Wraps one server reply carrying an exam. The "data" object is handed to ExamBean.paserBean, and
 * "desc" and "result" are kept as strings.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class ExamRequestBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private ExamBean bean;
	private String desc;
	private String result;

	////////////////////////////////////////////////////////////////
	// 以下为解析JSON数据
	////////////////////////////////////////////////////////////////
	public static ExamRequestBean paserBean(JSONObject json) {
		// With a null json nothing is set, so bean, desc and result all stay null. Callers must
		// handle that case apart from a reply whose strings are merely empty.
		ExamRequestBean bean = new ExamRequestBean();
		if (json != null) {
			bean.setBean(ExamBean.paserBean(json.optJSONObject("data")));
			bean.setDesc(json.optString("desc"));
			bean.setResult(json.optString("result"));
		}
		return bean;
	}

	///////////////////////////////////////////////////////////////
	// getter and setter methods
	///////////////////////////////////////////////////////////////
	public ExamBean getBean() {
		return bean;
	}

	public void setBean(ExamBean bean) {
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
