/*
 * paserBean copies userId, userName, status and rightNum from one JSONObject, and paserList runs
 * it on each array element. A blank bean is kept for any element that is not an object, so the
 * list is as long as the array. A null array gives an empty list and a null object gives a bean
 * with null strings. Neither method returns null.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A student a check was sent to (status 1 submitted, 0 not yet).
 */
public class ExamMemberBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private int status;
	private int rightNum;

	public static ExamMemberBean paserBean(JSONObject json) {
		ExamMemberBean bean = new ExamMemberBean();
		// Null input leaves the strings null and both ints 0.
		if (json != null) {
			bean.userId = json.optString("userId");
			bean.userName = json.optString("userName");
			// optInt gives 0 for a missing status, which is the not-submitted value, so a student
			// with no status reads as pending.
			bean.status = json.optInt("status");
			bean.rightNum = json.optInt("rightNum");
		}
		return bean;
	}

	public static List<ExamMemberBean> paserList(JSONArray array) {
		List<ExamMemberBean> list = new ArrayList<ExamMemberBean>();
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRightNum() {
		return rightNum;
	}

	public void setRightNum(int rightNum) {
		this.rightNum = rightNum;
	}
}
