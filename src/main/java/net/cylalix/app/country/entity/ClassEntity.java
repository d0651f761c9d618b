/*
 * A class reduced to its id and name, both settable. Unlike ClassVo it does not override equals or
 * hashCode, so two entries with the same id are still distinct objects in sets and lists.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * A class of the user, from the "classEntitys" JSON.
 */
public class ClassEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String classId;
	private String className;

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
