/*
 * Holds one work-list row. fromType selects the kind of work, and the two lists carry class info
 * and attachments. Every field has a getter and a setter, and the class is Serializable, so a row
 * can be passed whole between screens.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the teacher/parent/student work list (guidance, homework, notice or exam), filled by Gson from "data"; fromType "1" guidance, "2" homework (hwType t1-t4), "3" exam.
 */
public class NewHomeWorkItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * String codes, so compare them with equals; for example, "2".equals(fromType) marks homework,
	 * whose subtype is hwType.
	 */
	private String fromType;
	private String hwType;
	private String hgid;
	private String content;
	private String createTime;
	private String planFinishTime;
	private String ownerName;
	private String subject;
	/**
	 * A String flag, not a boolean.
	 */
	private String needAnswer;
	/**
	 * An int, unlike the String flags around it; a missing key leaves it 0.
	 */
	private int hasSubmit;
	/**
	 * Counts are kept as Strings, so parse them before any arithmetic; for example, "3" right of
	 * "5" questions needs Integer.parseInt on both.
	 */
	private String questionNum;
	private String rightNum;
	/**
	 * Both lists start empty, so a row built by hand, or one whose JSON lacks these keys, can be
	 * iterated without a null check. Gson matches them by these field names.
	 */
	private List<WorkClassInfoBean> classInfoBeans = new ArrayList<WorkClassInfoBean>();
	private List<NewWorkExtraBean> newWorkExtraBeanList = new ArrayList<NewWorkExtraBean>();

	public String getFromType() {
		return fromType;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

	public String getHwType() {
		return hwType;
	}

	public void setHwType(String hwType) {
		this.hwType = hwType;
	}

	public String getHgid() {
		return hgid;
	}

	public void setHgid(String hgid) {
		this.hgid = hgid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPlanFinishTime() {
		return planFinishTime;
	}

	public void setPlanFinishTime(String planFinishTime) {
		this.planFinishTime = planFinishTime;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getNeedAnswer() {
		return needAnswer;
	}

	public void setNeedAnswer(String needAnswer) {
		this.needAnswer = needAnswer;
	}

	public int getHasSubmit() {
		return hasSubmit;
	}

	public void setHasSubmit(int hasSubmit) {
		this.hasSubmit = hasSubmit;
	}

	public String getQuestionNum() {
		return questionNum;
	}

	public void setQuestionNum(String questionNum) {
		this.questionNum = questionNum;
	}

	public String getRightNum() {
		return rightNum;
	}

	public void setRightNum(String rightNum) {
		this.rightNum = rightNum;
	}

	public List<WorkClassInfoBean> getClassInfoBeans() {
		return classInfoBeans;
	}

	public void setClassInfoBeans(List<WorkClassInfoBean> classInfoBeans) {
		this.classInfoBeans = classInfoBeans;
	}

	public List<NewWorkExtraBean> getNewWorkExtraBeanList() {
		return newWorkExtraBeanList;
	}

	public void setNewWorkExtraBeanList(List<NewWorkExtraBean> newWorkExtraBeanList) {
		this.newWorkExtraBeanList = newWorkExtraBeanList;
	}
}
