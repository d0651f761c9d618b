package net.cylalix.app.country.ui.resources.bean;

import java.io.Serializable;

/**
 * One chapter of a textbook as a node of the chapter tree: its id, the id of its parent chapter and
 * the chapter.
 */
public class ResourcesChapterNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _id;
	private String parentId;
	private ResourcesChapterBean bean;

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

	public ResourcesChapterBean getBean() {
		return bean;
	}

	public void setBean(ResourcesChapterBean bean) {
		this.bean = bean;
	}
}
