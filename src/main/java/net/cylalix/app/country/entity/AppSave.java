/*
 * Is a fully mutable holder: every field has a getter and a setter. The three lists start empty,
 * so a new draft never returns null from them unless a setter stores null. Because it is
 * Serializable and holds lists of WorkBean and WorkClassBean, it can be written whole only if
 * those element types serialize too. The two booleans and workType default to false and 0 until
 * set.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A draft kept with EyuApplication.saveObject: homework being written (text, type, due time, attachments, classes) or feedback (content, contact in workContent).
 */
public class AppSave implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String workContent;
	private boolean needAnswer;
	private boolean open;
	/**
	 * An int code, 0 by default; its values are not defined in this class.
	 */
	private int workType;
	/**
	 * Kept as a string; this class imposes no date format on it.
	 */
	private String finishTime;
	/**
	 * Ids are kept apart from workBeans; nothing here keeps the two lists in step.
	 */
	private List<String> resourceIds = new ArrayList<String>();
	private List<WorkBean> workBeans = new ArrayList<WorkBean>();
	private List<WorkClassBean> classInfoBeans = new ArrayList<WorkClassBean>();

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getWorkContent() {
		return workContent;
	}

	public void setWorkContent(String workContent) {
		this.workContent = workContent;
	}

	public boolean isNeedAnswer() {
		return needAnswer;
	}

	public void setNeedAnswer(boolean needAnswer) {
		this.needAnswer = needAnswer;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public int getWorkType() {
		return workType;
	}

	public void setWorkType(int workType) {
		this.workType = workType;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	/**
	 * Returns the live list, so adding to it changes the draft directly.
	 */
	public List<String> getResourceIds() {
		return resourceIds;
	}

	/**
	 * Stores the given list itself, not a copy, so later changes to that list also show up in the
	 * draft.
	 */
	public void setResourceIds(List<String> resourceIds) {
		this.resourceIds = resourceIds;
	}

	public List<WorkBean> getWorkBeans() {
		return workBeans;
	}

	public void setWorkBeans(List<WorkBean> workBeans) {
		this.workBeans = workBeans;
	}

	public List<WorkClassBean> getClassInfoBeans() {
		return classInfoBeans;
	}

	public void setClassInfoBeans(List<WorkClassBean> classInfoBeans) {
		this.classInfoBeans = classInfoBeans;
	}
}
