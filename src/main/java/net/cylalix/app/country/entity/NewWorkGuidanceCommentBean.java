/*
 * Carries one comment on a guidance answer: its own id, the id of the answer it belongs to, the
 * author's id and name, and the text; NewWorkGuidanceAnswerBean keeps these in its commentList.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * One comment on a guidance answer.
 */
public class NewWorkGuidanceCommentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * These field names are all lower case, so the JSON keys must be lower case too for Gson to
	 * fill them by name.
	 */
	private String answerid;
	private String userid;
	private String username;
	private String commentcontent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAnswerid() {
		return answerid;
	}

	public void setAnswerid(String answerid) {
		this.answerid = answerid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCommentcontent() {
		return commentcontent;
	}

	public void setCommentcontent(String commentcontent) {
		this.commentcontent = commentcontent;
	}
}
