/*
 * Groups the answers of one user, identified by userId, inside NewWorkGuidanceBean.userAnswerList;
 * the answer list starts empty, so an entry without an answer list key still gives an empty list.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The answers of one user to a guidance.
 */
public class NewWorkGuidanceUserAnswerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private List<NewWorkGuidanceAnswerBean> answerList = new ArrayList<NewWorkGuidanceAnswerBean>();

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<NewWorkGuidanceAnswerBean> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(List<NewWorkGuidanceAnswerBean> answerList) {
		this.answerList = answerList;
	}
}
