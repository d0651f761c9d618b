/*
 * Carries one answer to a guidance: who wrote it and when, its text, an optional single file, and
 * the lists of praises and comments on it. NewWorkGuidanceUserAnswerBean groups these per user,
 * and NewWorkGuidanceDetailBean.parser builds them through Gson as part of the guidance JSON.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One answer to a guidance (text or a file); isPraise "1" when the current user praised it.
 */
public class NewWorkGuidanceAnswerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String userId;
	private String userName;
	private String answerContent;
	private String answerTime;
	/**
	 * A String, not a boolean, so compare it as text, e.g. "1".equals(isPraise), which also reads
	 * null as not praised.
	 */
	private String isPraise;
	/**
	 * Not initialised, so it is null unless the JSON or setFile supplies one; check it before
	 * reading its urls.
	 */
	private NewWorkExtraBean file;
	/**
	 * Both lists start empty, so a key missing from the JSON leaves an empty list instead of null.
	 */
	private List<NewWorkGuidancePraiseBean> praiseList = new ArrayList<NewWorkGuidancePraiseBean>();
	private List<NewWorkGuidanceCommentBean> commentList = new ArrayList<NewWorkGuidanceCommentBean>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public String getAnswerTime() {
		return answerTime;
	}

	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}

	public String getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}

	public NewWorkExtraBean getFile() {
		return file;
	}

	public void setFile(NewWorkExtraBean file) {
		this.file = file;
	}

	public List<NewWorkGuidancePraiseBean> getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(List<NewWorkGuidancePraiseBean> praiseList) {
		this.praiseList = praiseList;
	}

	public List<NewWorkGuidanceCommentBean> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<NewWorkGuidanceCommentBean> commentList) {
		this.commentList = commentList;
	}
}
