/*
 * One homework entry: its deadline, content, receipt states, publish time, id, subject, parent
 * signature and read flag. HomeWorkList fills these objects with Gson, which matches JSON keys to
 * field names. Renaming a field therefore stops that key from being read. Dates and states are
 * kept as raw strings with no parsing.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

public class HomeWorkItem implements Serializable{

	private static final long serialVersionUID = 1L;

	private String endDate;//截止日期

	private String messageContent;//作业内容
	
	private String parentState;//回执状态
	
	private String parentStateSingle;//状态
	
	private String publishDate;//发布时间
	
	private String workmessageid;//作业ID
	
	private String course;//科目
	
	private String parentVerify;//家长签名
	
	/**
	 * Gson leaves this at 0 when the row has no such key, so a missing flag looks the same as a
	 * value of 0.
	 */
	private int isRead;//已读



	
	
	
	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getParentState() {
		return parentState;
	}

	public void setParentState(String parentState) {
		this.parentState = parentState;
	}

	
	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getWorkmessageid() {
		return workmessageid;
	}

	public void setWorkmessageid(String workmessageid) {
		this.workmessageid = workmessageid;
	}

	public String getParentStateSingle() {
		return parentStateSingle;
	}

	public void setParentStateSingle(String parentStateSingle) {
		this.parentStateSingle = parentStateSingle;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public String getParentVerify() {
		return parentVerify;
	}

	public void setParentVerify(String parentVerify) {
		this.parentVerify = parentVerify;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	
	
	
}
