/*
 * Groups the answers of one student, with that student's sid, name and cid; each answer in the
 * list also carries its own sid and hwId.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A student who has answered a homework, with his answers.
 */
public class NewWorkStudentSubmitBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sid;
	private String sName;
	private String cid;
	/**
	 * Starts empty, so a student with no answers still yields a usable list.
	 */
	private List<NewWorkStudentSubmitAnswerBean> answers = new ArrayList<NewWorkStudentSubmitAnswerBean>();

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	/**
	 * Named getsName and setsName after the field sName, keeping the lower-case s.
	 */
	public String getsName() {
		return sName;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public List<NewWorkStudentSubmitAnswerBean> getAnswers() {
		return answers;
	}

	public void setAnswers(List<NewWorkStudentSubmitAnswerBean> answers) {
		this.answers = answers;
	}
}
