/*
 * Names one user who praised a guidance answer, by id and name; NewWorkGuidanceAnswerBean collects
 * these in praiseList.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * One praise of a guidance answer.
 */
public class NewWorkGuidancePraiseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;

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
