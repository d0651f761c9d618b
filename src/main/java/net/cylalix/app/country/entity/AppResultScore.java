/*
 * Reduces a score notice to the sheet id and title, both settable. An instance can therefore be
 * built in code and passed on, serialized, to the score detail.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * 成绩通知：成绩单 id 与标题，传给成绩详情。
 */
public class AppResultScore implements Serializable {
	private static final long serialVersionUID = 1L;
	private String scoreviewid;
	private String title;

	public String getScoreviewid() {
		return scoreviewid;
	}

	public void setScoreviewid(String scoreviewid) {
		this.scoreviewid = scoreviewid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
