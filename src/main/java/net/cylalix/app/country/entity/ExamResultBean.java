/*
 * Holds one user's answer record. paserBean reads it from an org.json object, and paserList calls
 * paserBean for each array element; ExamQuestionBean uses paserBean for its nested result.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer of one user to a question (status 1 right, 0 wrong).
 */
public class ExamResultBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String userAnswer;
	private int status;

	/**
	 * Never returns null. A null json yields null strings and status 0; a present json with
	 * missing keys yields empty strings and status 0, which by the class rule reads as a wrong
	 * answer.
	 */
	public static ExamResultBean paserBean(JSONObject json) {
		ExamResultBean bean = new ExamResultBean();
		if (json != null) {
			bean.userId = json.optString("userId");
			bean.userName = json.optString("userName");
			bean.userAnswer = json.optString("userAnswer");
			bean.status = json.optInt("status");
		}
		return bean;
	}

	/**
	 * A null array gives an empty list, and non-object elements become empty beans.
	 */
	public static List<ExamResultBean> paserList(JSONArray array) {
		List<ExamResultBean> list = new ArrayList<ExamResultBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
