/*
 * Answer record for one interactive class question, built by Gson from InteractiveClass content;
 * it has getters only.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * 互动课堂一道题的作答：我的答案、正确答案、班级正确率。
 */
public class InteractiveClassCAnswer implements Serializable {
	private static final long serialVersionUID = 1L;
	private String metanswer;
	private String answerbingo;
	/**
	 * Both rates are kept as the received Strings; nothing here parses them into numbers.
	 */
	private String metaclassrate;
	private String classbingorate;

	public String getMetanswer() {
		return metanswer;
	}

	public String getAnswerbingo() {
		return answerbingo;
	}

	public String getMetaclassrate() {
		return metaclassrate;
	}

	public String getClassbingorate() {
		return classbingorate;
	}
}
