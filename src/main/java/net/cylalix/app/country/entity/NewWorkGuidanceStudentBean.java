/*
 * Names one student a guidance went to, by studentId and userName; NewWorkGuidanceBean keeps these
 * in studentList, filled by Gson from matching JSON keys.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * A student a guidance was pushed to.
 */
public class NewWorkGuidanceStudentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String studentId;
	private String userName;

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
