/*
 * One comment on an interactive class. It is read-only, with getters for a field-writing JSON
 * reader.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * 互动课堂评论。type "2" 为回复，replyedRealName 是被回复人。
 */
public class InteractiveClassCommentBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String userId;
	private String realName;
	/**
	 * The time is kept as the server's string and is not parsed here.
	 */
	private String createTime;
	/**
	 * A String, so test it with "2".equals(type); this class itself never reads replyedRealName
	 * for any type.
	 */
	private String type;
	private String replyedRealName;
	private String content;

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getRealName() {
		return realName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getType() {
		return type;
	}

	public String getReplyedRealName() {
		return replyedRealName;
	}

	public String getContent() {
		return content;
	}
}
