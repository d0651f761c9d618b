/*
 * Holds one bank question parsed from JSON together with its options, and turns a question's
 * difficulty and type codes into the labels the pages show. paserBean fills the scalar fields,
 * then hands the nested optionList array to WorkQuatilyQuestionOptionBean.paserList. paserList
 * applies paserBean to each question in an array.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A question of the quality question bank; isJoin 1 when the teacher picked it for the check, degree a difficulty from 0 (hard) to 1 (easy), questypeId t0 single / t1 multiple choice.
 */
public class WorkQualityQuestionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String quesId;
	private String quesContent;
	private String degree;
	private String questypeId;
	private String answers;
	private String quesComment;
	private int isJoin;
	/**
	 * Starts as an empty list, and paserBean replaces it with a list that is empty, never null,
	 * when the JSON has no optionList array.
	 */
	private List<WorkQuatilyQuestionOptionBean> optionList = new ArrayList<WorkQuatilyQuestionOptionBean>();

	public static WorkQualityQuestionBean paserBean(JSONObject json) {
		WorkQualityQuestionBean bean = new WorkQualityQuestionBean();
		if (json != null) {
			bean.quesId = json.optString("quesId");
			bean.quesContent = json.optString("quesContent");
			bean.degree = json.optString("degree");
			bean.questypeId = json.optString("questypeId");
			bean.answers = json.optString("answers");
			bean.quesComment = json.optString("quesComment");
			// optInt gives 0 when isJoin is absent or not a number, so such a question reads as
			// not picked.
			bean.isJoin = json.optInt("isJoin");
			bean.optionList = WorkQuatilyQuestionOptionBean.paserList(json.optJSONArray("optionList"));
		}
		return bean;
	}

	public static List<WorkQualityQuestionBean> paserList(JSONArray array) {
		List<WorkQualityQuestionBean> list = new ArrayList<WorkQualityQuestionBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}

	/** The difficulty name the question pages show for a degree (0 hard .. 1 easy, bands of 0.2). */
	public static String transformDegreeForJS(String degree) {
		// Any parse failure, a null or non-numeric degree included, returns an empty label instead
		// of throwing.
		double d;
		try {
			d = Double.parseDouble(degree);
		} catch (Exception e) {
			return "";
		}
		// Each band includes its lower edge and excludes its upper one: 0.35 gives 较难, while
		// exactly 0.4 moves to 中等 and 0.8 to 容易. Values below 0 count as 困难 and values above 1 as
		// 容易.
		if (d < 0.2) {
			return "困难";
		} else if (d < 0.4) {
			return "较难";
		} else if (d < 0.6) {
			return "中等";
		} else if (d < 0.8) {
			return "较易";
		}
		return "容易";
	}

	/** The question type name the pages show: t0 单选题, t1 多选题. */
	public static String transformQuestionTypeForJS(String questypeId) {
		// Calling equals on the constant lets a null id fall through to the empty label without a
		// NullPointerException; any other code, such as t2, also gives an empty label.
		if ("t0".equals(questypeId)) {
			return "单选题";
		} else if ("t1".equals(questypeId)) {
			return "多选题";
		}
		return "";
	}

	public String getQuesId() {
		return quesId;
	}

	public void setQuesId(String quesId) {
		this.quesId = quesId;
	}

	public String getQuesContent() {
		return quesContent;
	}

	public void setQuesContent(String quesContent) {
		this.quesContent = quesContent;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getQuestypeId() {
		return questypeId;
	}

	public void setQuestypeId(String questypeId) {
		this.questypeId = questypeId;
	}

	public String getAnswers() {
		return answers;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}

	public String getQuesComment() {
		return quesComment;
	}

	public void setQuesComment(String quesComment) {
		this.quesComment = quesComment;
	}

	public int getIsJoin() {
		return isJoin;
	}

	public void setIsJoin(int isJoin) {
		this.isJoin = isJoin;
	}

	public List<WorkQuatilyQuestionOptionBean> getOptionList() {
		return optionList;
	}

	public void setOptionList(List<WorkQuatilyQuestionOptionBean> optionList) {
		this.optionList = optionList;
	}
}
