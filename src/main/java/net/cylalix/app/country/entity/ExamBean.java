/*
 * paserBean fills an ExamBean from a JSONObject, including its questions through
 * ExamQuestionBean.paserList, and paserList runs it on each element of an array in order. A null
 * object yields a bean with null strings, a zero count and an empty question list. questionNum is
 * read on its own, not counted from the list, so nothing here keeps it equal to
 * questionList.size().
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An online check paper to answer, with its questions.
 */
public class ExamBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String classId;
	private String title;
	private String chapterName;
	private String subjectName;
	private String createrName;
	private String createTime;
	private int questionNum;
	/**
	 * Starts empty, so a bean built with new, or from null JSON, returns an empty list rather than
	 * null.
	 */
	private List<ExamQuestionBean> questionList = new ArrayList<ExamQuestionBean>();

	public static ExamBean paserBean(JSONObject json) {
		ExamBean bean = new ExamBean();
		// When json is null every field keeps its default, and paserBean still returns a bean,
		// never null.
		if (json != null) {
			bean.id = json.optString("id");
			bean.classId = json.optString("classId");
			bean.title = json.optString("title");
			bean.chapterName = json.optString("chapterName");
			bean.subjectName = json.optString("subjectName");
			bean.createrName = json.optString("createrName");
			bean.createTime = json.optString("createTime");
			// Taken as sent: with questionNum 10 and 8 questions listed, the value stays 10.
			bean.questionNum = json.optInt("questionNum");
			// Replaces the empty default with whatever ExamQuestionBean.paserList returns. It
			// passes null when the key is absent or not an array.
			bean.questionList = ExamQuestionBean.paserList(json.optJSONArray("questionList"));
		}
		return bean;
	}

	public static List<ExamBean> paserList(JSONArray array) {
		List<ExamBean> list = new ArrayList<ExamBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// An element that is not an object still adds a blank bean, so the list is as long
				// as the array.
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

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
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

	public int getQuestionNum() {
		return questionNum;
	}

	public void setQuestionNum(int questionNum) {
		this.questionNum = questionNum;
	}

	public List<ExamQuestionBean> getQuestionList() {
		return questionList;
	}

	/**
	 * Stores the given list itself, not a copy.
	 */
	public void setQuestionList(List<ExamQuestionBean> questionList) {
		this.questionList = questionList;
	}
}
