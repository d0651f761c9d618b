package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * One chapter as a node of the chapter tree: its id, the id of its parent chapter and the chapter.
 */
public class WorkChapterNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _id;
	private String parentId;
	private WorkChapterBean bean;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public WorkChapterBean getBean() {
		return bean;
	}

	public void setBean(WorkChapterBean bean) {
		this.bean = bean;
	}

	@Override
	public String toString() {
		return bean == null ? "" : bean.getChapterTitle();
	}
}
