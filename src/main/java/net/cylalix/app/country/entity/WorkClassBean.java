/*
 * Holds a class id and a display name; identity rests on classId alone, so collections find or
 * drop a class by its id.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * A class chosen to publish work to; equal when the class ids are equal.
 */
public class WorkClassBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String classId;
	private String className;

	/**
	 * className is ignored, so two beans with the same classId, or both with a null classId, are
	 * equal even if their names differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof WorkClassBean)) {
			return false;
		}
		String id = ((WorkClassBean) o).classId;
		return classId == null ? id == null : classId.equals(id);
	}

	/**
	 * Hashes only classId, with 0 for null, matching equals so the bean works as a hash key.
	 */
	@Override
	public int hashCode() {
		return classId == null ? 0 : classId.hashCode();
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
