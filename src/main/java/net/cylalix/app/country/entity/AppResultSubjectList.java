/*
 * One subject's line in a score notice: the subject name and the score. The score is a string, so
 * it can hold text that is not a number.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * 成绩通知中的单科成绩。
 */
public class AppResultSubjectList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String score;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
