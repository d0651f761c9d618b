/*
 * Chapter tree node holding ids, a title, a depth and child nodes of the same type, so a whole
 * hierarchy nests recursively and serializes as one object graph.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResChapterNode implements Serializable {
	private static final long serialVersionUID = 1l;

	private int _id;
	private String chapterId;
	private String chapterTitle;
	/**
	 * Starts empty, so a leaf reports no children rather than null; setChildChapterList replaces
	 * the list itself.
	 */
	private List<ResChapterNode> childChapterList = new ArrayList<ResChapterNode>();
	/**
	 * Only stored; nothing here derives it from the node's place in the tree.
	 */
	private int depth;

	

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	public List<ResChapterNode> getChildChapterList() {
		return childChapterList;
	}

	public void setChildChapterList(List<ResChapterNode> childChapterList) {
		this.childChapterList = childChapterList;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}
	
}
