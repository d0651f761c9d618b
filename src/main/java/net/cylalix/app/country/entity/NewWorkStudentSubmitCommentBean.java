/*
 * Carries one teacher evaluation of an answer: aid ties it to its NewWorkStudentSubmitAnswerBean,
 * eid identifies the evaluation, and ownerId and ownerName name its writer.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * A teacher comment (evaluation eid) on the answer aid.
 */
public class NewWorkStudentSubmitCommentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Repeats the parent answer's id, so an evaluation can be matched to its answer even outside
	 * the evaluations list.
	 */
	private String aid;
	private String eid;
	private String ownerId;
	private String ownerName;
	private String evaluationContent;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getEvaluationContent() {
		return evaluationContent;
	}

	public void setEvaluationContent(String evaluationContent) {
		this.evaluationContent = evaluationContent;
	}
}
