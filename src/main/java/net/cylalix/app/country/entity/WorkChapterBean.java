/*
 * Holds one chapter parsed from JSON: its id, the id in chapterPid, its title and the isLeaf flag.
 * paserList maps each array element through paserBean.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One chapter of a textbook; isLeaf "Y" for a chapter without children.
 */
public class WorkChapterBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String chapterId;
	private String chapterPid;
	private String chapterTitle;
	private String isLeaf;

	/**
	 * Missing keys become empty strings through optString, so isLeaf is empty, not "Y", when the
	 * key is absent. A null object leaves all four fields null.
	 */
	public static WorkChapterBean paserBean(JSONObject json) {
		WorkChapterBean bean = new WorkChapterBean();
		if (json != null) {
			bean.chapterId = json.optString("chapterId");
			bean.chapterPid = json.optString("chapterPid");
			bean.chapterTitle = json.optString("chapterTitle");
			bean.isLeaf = json.optString("isLeaf");
		}
		return bean;
	}

	/**
	 * Never returns null: a null array gives an empty list, and a non-object element still adds a
	 * bean with null fields at its index.
	 */
	public static List<WorkChapterBean> paserList(JSONArray array) {
		List<WorkChapterBean> list = new ArrayList<WorkChapterBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterPid() {
		return chapterPid;
	}

	public void setChapterPid(String chapterPid) {
		this.chapterPid = chapterPid;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	public String getIsLeaf() {
		return isLeaf;
	}

	public void setIsLeaf(String isLeaf) {
		this.isLeaf = isLeaf;
	}
}
