/*
 * Read-only praise state of an interactive class. The field keeps the JSON key name isPraise, and
 * its getter is also named isPraise().
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * 互动课堂点赞信息：点赞数与我是否已点赞。
 */
public class InteractivePraiseDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int praiseCount;
	private boolean isPraise;

	public int getPraiseCount() {
		return praiseCount;
	}

	public boolean isPraise() {
		return isPraise;
	}
}
