/*
 * paserBean copies userId, userName, rightNum and score from a JSONObject into a new bean, and
 * paserList runs it on each array element in order. Neither method returns null: a null array
 * gives an empty list. A missing key becomes "" for a string or 0 for an int, because optString
 * and optInt supply those defaults.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The student part of an analysis: right answers and score.
 */
public class ExamAnalyzeMemberBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private int rightNum;
	private int score;

	public static ExamAnalyzeMemberBean paserBean(JSONObject json) {
		ExamAnalyzeMemberBean bean = new ExamAnalyzeMemberBean();
		// Null input yields a bean whose strings are null, not "": a missing key gives "", but a
		// missing object leaves the fields untouched.
		if (json != null) {
			bean.userId = json.optString("userId");
			bean.userName = json.optString("userName");
			// optInt also converts numeric strings, so "7" gives 7, while a missing or non-numeric
			// value gives 0.
			bean.rightNum = json.optInt("rightNum");
			bean.score = json.optInt("score");
		}
		return bean;
	}

	public static List<ExamAnalyzeMemberBean> paserList(JSONArray array) {
		List<ExamAnalyzeMemberBean> list = new ArrayList<ExamAnalyzeMemberBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject returns null for an element that is not an object, and that still
				// adds a blank bean, so the list is as long as the array.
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

	public int getRightNum() {
		return rightNum;
	}

	public void setRightNum(int rightNum) {
		this.rightNum = rightNum;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
