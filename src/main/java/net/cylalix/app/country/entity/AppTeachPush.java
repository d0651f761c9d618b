/*
 * Holds one pushed article with an id, title, image, text and url. The fields are only read
 * through getters, and being Serializable the object can be passed between screens whole.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * 公众号推送的一篇文章（推送内容是这些文章的 JSON 数组）。
 */
public class AppTeachPush implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String img;
	private String content;
	private String url;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
}
