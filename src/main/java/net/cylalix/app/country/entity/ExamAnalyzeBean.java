/*
 * Builds one exam analysis from a JSON object by passing its "member", "paper" and "questionList"
 * parts to the matching bean parsers. A list version applies the single parser to every array
 * element. Both methods always return a non-null result, so callers need not check for null at the
 * top level.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamAnalyzeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private ExamAnalyzeMemberBean member;
	private ExamPaperBean paper;
	private List<ExamQuestionBean> questionList;
	
	////////////////////////////////////////////////////////////////
	// 以下为解析JSON数据
	////////////////////////////////////////////////////////////////
	public static ExamAnalyzeBean paserBean(JSONObject json) {
		// If json is null, an empty bean comes back with all three fields still null.
		ExamAnalyzeBean bean = new ExamAnalyzeBean();
		if (json != null) {
			bean.setMember(ExamAnalyzeMemberBean.paserBean(json.optJSONObject("member")));
			bean.setPaper(ExamPaperBean.paserBean(json.optJSONObject("paper")));
			bean.setQuestionList(ExamQuestionBean.paserList(json.optJSONArray("questionList")));
		}
		return bean;
	}

	public static List<ExamAnalyzeBean> paserList(JSONArray array) {
		List<ExamAnalyzeBean> list = new ArrayList<ExamAnalyzeBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject yields null for entries that are not objects, and paserBean turns
				// those into empty beans. The result therefore has one element per array entry.
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}

	///////////////////////////////////////////////////////////////
	// getter and setter methods
	///////////////////////////////////////////////////////////////
	public ExamAnalyzeMemberBean getMember() {
		return member;
	}

	public void setMember(ExamAnalyzeMemberBean member) {
		this.member = member;
	}

	public ExamPaperBean getPaper() {
		return paper;
	}

	public void setPaper(ExamPaperBean paper) {
		this.paper = paper;
	}

	public List<ExamQuestionBean> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<ExamQuestionBean> questionList) {
		this.questionList = questionList;
	}
}
