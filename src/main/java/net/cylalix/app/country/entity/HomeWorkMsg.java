/*
 * Holds one homework's id, subject, content, publish time and deadline as strings;
 * paserHomeWorkMsg fills them from a JSON object, and the getters read them back.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 作业详情: one homework as the homework detail request returns it.
 */
public class HomeWorkMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	private String workmessageid;// 作业ID
	private String course;// 科目
	private String messageContent;// 作业内容
	private String publishDate;// 发布时间
	private String endDate;// 截止日期

	public String getWorkmessageid() {
		return workmessageid;
	}

	public String getCourse() {
		return course;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getEndDate() {
		return endDate;
	}

	/**
	 * Fills the given object in place, or a new one when it is null, and returns it; a missing key
	 * is stored as an empty string, since optString returns "" rather than null.
	 */
	public static HomeWorkMsg paserHomeWorkMsg(HomeWorkMsg homeWorkMsg, JSONObject jsonObject) {
		if (homeWorkMsg == null) {
			homeWorkMsg = new HomeWorkMsg();
		}
		homeWorkMsg.workmessageid = jsonObject.optString("workmessageid");
		homeWorkMsg.course = jsonObject.optString("course");
		homeWorkMsg.messageContent = jsonObject.optString("messageContent");
		homeWorkMsg.publishDate = jsonObject.optString("publishDate");
		homeWorkMsg.endDate = jsonObject.optString("endDate");
		return homeWorkMsg;
	}
}
