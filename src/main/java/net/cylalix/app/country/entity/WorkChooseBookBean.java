/*
 * Holds the textbook record returned for one choice of period, subject, edition and volume, each
 * as an id and a display name, plus the textbook's own id and name. paserBean fills all ten string
 * fields from one JSON object, and paserList applies it to every element of an array in order. The
 * accessors expose each field for reading and editing.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The textbook found for a chosen period, subject, edition and volume.
 */
public class WorkChooseBookBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String textbookId;
	private String textbookName;
	private String periodId;
	private String periodName;
	private String subjectId;
	private String subjectName;
	private String editionId;
	private String editionName;
	private String volumeId;
	private String volumeName;

	/**
	 * Reads ten keys with optString, so any absent key gives an empty string. Given null, it
	 * returns a bean whose fields are all null instead of throwing, so callers meet both empty and
	 * null values.
	 */
	public static WorkChooseBookBean paserBean(JSONObject json) {
		WorkChooseBookBean bean = new WorkChooseBookBean();
		if (json != null) {
			bean.textbookId = json.optString("textbookId");
			bean.textbookName = json.optString("textbookName");
			bean.periodId = json.optString("periodId");
			bean.periodName = json.optString("periodName");
			bean.subjectId = json.optString("subjectId");
			bean.subjectName = json.optString("subjectName");
			bean.editionId = json.optString("editionId");
			bean.editionName = json.optString("editionName");
			bean.volumeId = json.optString("volumeId");
			bean.volumeName = json.optString("volumeName");
		}
		return bean;
	}

	/**
	 * Returns a fresh ArrayList in array order, and a null input gives an empty list. An element
	 * that is not an object still yields a bean with null fields, so the list length always
	 * matches the array length.
	 */
	public static List<WorkChooseBookBean> paserList(JSONArray array) {
		List<WorkChooseBookBean> list = new ArrayList<WorkChooseBookBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}

	public String getTextbookId() {
		return textbookId;
	}

	public void setTextbookId(String textbookId) {
		this.textbookId = textbookId;
	}

	public String getTextbookName() {
		return textbookName;
	}

	public void setTextbookName(String textbookName) {
		this.textbookName = textbookName;
	}

	public String getPeriodId() {
		return periodId;
	}

	public void setPeriodId(String periodId) {
		this.periodId = periodId;
	}

	public String getPeriodName() {
		return periodName;
	}

	public void setPeriodName(String periodName) {
		this.periodName = periodName;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getEditionId() {
		return editionId;
	}

	public void setEditionId(String editionId) {
		this.editionId = editionId;
	}

	public String getEditionName() {
		return editionName;
	}

	public void setEditionName(String editionName) {
		this.editionName = editionName;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}
}
