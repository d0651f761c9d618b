/*
 * Holds a guidance as NewWorkGuidanceDetailBean.parser rebuilds it with Gson from the data object:
 * its text fields, the resources attached to it, the students it was sent to, the ids of those who
 * joined and the answers grouped by user. All four lists start empty, so a key missing from the
 * JSON leaves an empty list instead of null; the setters store the given list itself.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A pushed guidance: its text, resources, the students it went to (studentList), those who joined (joinList of user ids) and their answers.
 */
public class NewWorkGuidanceBean implements Serializable {

	/**
	 * Fixed at 1 so serialized copies stay loadable; changing it breaks loading of earlier
	 * serialized instances.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String guidanceId;
	private String title;
	private String content;
	private String chapterName;
	private String subject;
	private String teacherName;
	private String pushDate;
	/**
	 * Together with answerType this is kept as a String, so checks on it are text comparisons on
	 * the value taken straight from the JSON.
	 */
	private String needAnswer;
	private String answerType;
	/**
	 * Plain strings, so contains() on this list matches ids exactly and takes time linear in its
	 * size.
	 */
	private List<String> joinList = new ArrayList<String>();
	private List<NewWorkGuidanceStudentBean> studentList = new ArrayList<NewWorkGuidanceStudentBean>();
	/**
	 * One entry per user, each holding that user's answers; finding one user's answers means
	 * scanning for the entry with a matching userId.
	 */
	private List<NewWorkGuidanceUserAnswerBean> userAnswerList = new ArrayList<NewWorkGuidanceUserAnswerBean>();
	/**
	 * Uses NewWorkExtraBean, the same type as answer files, so both kinds of attachment carry the
	 * same fields.
	 */
	private List<NewWorkExtraBean> resourceList = new ArrayList<NewWorkExtraBean>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGuidanceId() {
		return guidanceId;
	}

	public void setGuidanceId(String guidanceId) {
		this.guidanceId = guidanceId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getPushDate() {
		return pushDate;
	}

	public void setPushDate(String pushDate) {
		this.pushDate = pushDate;
	}

	public String getNeedAnswer() {
		return needAnswer;
	}

	public void setNeedAnswer(String needAnswer) {
		this.needAnswer = needAnswer;
	}

	public String getAnswerType() {
		return answerType;
	}

	public void setAnswerType(String answerType) {
		this.answerType = answerType;
	}

	public List<String> getJoinList() {
		return joinList;
	}

	public void setJoinList(List<String> joinList) {
		this.joinList = joinList;
	}

	public List<NewWorkGuidanceStudentBean> getStudentList() {
		return studentList;
	}

	public void setStudentList(List<NewWorkGuidanceStudentBean> studentList) {
		this.studentList = studentList;
	}

	public List<NewWorkGuidanceUserAnswerBean> getUserAnswerList() {
		return userAnswerList;
	}

	public void setUserAnswerList(List<NewWorkGuidanceUserAnswerBean> userAnswerList) {
		this.userAnswerList = userAnswerList;
	}

	public List<NewWorkExtraBean> getResourceList() {
		return resourceList;
	}

	public void setResourceList(List<NewWorkExtraBean> resourceList) {
		this.resourceList = resourceList;
	}
}
