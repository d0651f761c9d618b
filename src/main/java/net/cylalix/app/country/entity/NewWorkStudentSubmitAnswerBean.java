/*
 * Carries one submitted answer: the ids of the answer, its homework and its student, the answer
 * time, the praise state, the names of those who praised it, the teacher evaluations and the
 * attached files. NewWorkStudentSubmitBean holds these per student; the three lists start empty
 * and the setters store the given lists themselves.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One answer of a student: its files, praises (isPraised 1 when the current user praised it) and the teacher comments.
 */
public class NewWorkStudentSubmitAnswerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String aid;
	private String hwId;
	private String sid;
	private String answerTime;
	/**
	 * An int flag: test isPraised == 1 for the current user's praise; an absent value reads 0.
	 */
	private int isPraised;
	/**
	 * Kept apart from praisedNames, so the count and the list are not tied together; update both
	 * when a praise is added or removed locally.
	 */
	private int praisedNum;
	private List<String> praisedNames = new ArrayList<String>();
	private List<NewWorkStudentSubmitCommentBean> evaluations = new ArrayList<NewWorkStudentSubmitCommentBean>();
	private List<NewWorkExtraBean> fileResources = new ArrayList<NewWorkExtraBean>();

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getHwId() {
		return hwId;
	}

	public void setHwId(String hwId) {
		this.hwId = hwId;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getAnswerTime() {
		return answerTime;
	}

	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}

	public int getIsPraised() {
		return isPraised;
	}

	public void setIsPraised(int isPraised) {
		this.isPraised = isPraised;
	}

	public int getPraisedNum() {
		return praisedNum;
	}

	public void setPraisedNum(int praisedNum) {
		this.praisedNum = praisedNum;
	}

	public List<String> getPraisedNames() {
		return praisedNames;
	}

	public void setPraisedNames(List<String> praisedNames) {
		this.praisedNames = praisedNames;
	}

	public List<NewWorkStudentSubmitCommentBean> getEvaluations() {
		return evaluations;
	}

	public void setEvaluations(List<NewWorkStudentSubmitCommentBean> evaluations) {
		this.evaluations = evaluations;
	}

	public List<NewWorkExtraBean> getFileResources() {
		return fileResources;
	}

	public void setFileResources(List<NewWorkExtraBean> fileResources) {
		this.fileResources = fileResources;
	}
}
