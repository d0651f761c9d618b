/*
 * Holds one exam question built from org.json objects. paserList passes each array element to
 * paserBean, which copies the plain fields and hands the nested "result" object to
 * ExamResultBean.paserBean and the "optionList" array to ExamOptionBean.paserList. Absent keys
 * become empty strings or zero instead of throwing, so a partial answer still yields a bean that
 * screens can read or change.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One question of an online check; type 0 single / 1 multiple choice, answer the right letters, result the current student answer. Also passed between screens as Gson JSON.
 */
public class ExamQuestionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String paperId;
	private int type;
	private String content;
	private String answer;
	private String analysis;
	private double avgCorrectRate;
	private ExamResultBean result;
	/**
	 * Starts as an empty list, so a bean built by hand or from a null object can be iterated
	 * without a null check.
	 */
	private List<ExamOptionBean> optionList = new ArrayList<ExamOptionBean>();

	/**
	 * A null json gives a bean with null strings, null result and zero numbers. With a non-null
	 * json, result is never null, because ExamResultBean.paserBean returns a fresh bean even when
	 * the "result" key is missing.
	 */
	public static ExamQuestionBean paserBean(JSONObject json) {
		ExamQuestionBean bean = new ExamQuestionBean();
		if (json != null) {
			bean.id = json.optString("id");
			bean.paperId = json.optString("paperId");
			bean.type = json.optInt("type");
			bean.content = json.optString("content");
			bean.answer = json.optString("answer");
			bean.analysis = json.optString("analysis");
			bean.avgCorrectRate = json.optDouble("avgCorrectRate", 0);
			bean.result = ExamResultBean.paserBean(json.optJSONObject("result"));
			bean.optionList = ExamOptionBean.paserList(json.optJSONArray("optionList"));
		}
		return bean;
	}

	/**
	 * A null array gives an empty list. A slot that is not an object still adds an empty bean
	 * through paserBean(null), so the list length equals array.length().
	 */
	public static List<ExamQuestionBean> paserList(JSONArray array) {
		List<ExamQuestionBean> list = new ArrayList<ExamQuestionBean>();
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

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public double getAvgCorrectRate() {
		return avgCorrectRate;
	}

	public void setAvgCorrectRate(double avgCorrectRate) {
		this.avgCorrectRate = avgCorrectRate;
	}

	public ExamResultBean getResult() {
		return result;
	}

	public void setResult(ExamResultBean result) {
		this.result = result;
	}

	public List<ExamOptionBean> getOptionList() {
		return optionList;
	}

	public void setOptionList(List<ExamOptionBean> optionList) {
		this.optionList = optionList;
	}
}
