/*
 * Bundles a list of items of any type with the indexes and user fields a viewer needs, as one
 * Serializable object. Serialization succeeds only if the list's elements are serializable too.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What WorkImageActivity pages through: the submitters list (type 0 homework, 1 guidance), the shown user and answer, and the viewer.
 */
public class WorkImagePackage<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	/**
	 * Starts as an empty list, so getList returns null only after setList(null). setList stores
	 * the caller's list itself, not a copy.
	 */
	private List<T> list = new ArrayList<T>();
	/**
	 * Neither index is checked against the list here, so callers must keep userIndex and
	 * answerIndex within bounds.
	 */
	private int userIndex;
	private int answerIndex;
	private String userType;
	private String userId;
	private String userName;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public int getUserIndex() {
		return userIndex;
	}

	public void setUserIndex(int userIndex) {
		this.userIndex = userIndex;
	}

	public int getAnswerIndex() {
		return answerIndex;
	}

	public void setAnswerIndex(int answerIndex) {
		this.answerIndex = answerIndex;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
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
}
