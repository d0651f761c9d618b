/*
 * Holds a list of work items that starts empty, so it can be read or added to at once; the setter
 * stores the given list itself, not a copy.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The work items of one page of the work list.
 */
public class NewHomeworkList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<NewHomeWorkItem> homeWorkItems = new ArrayList<NewHomeWorkItem>();

	public List<NewHomeWorkItem> getHomeWorkItems() {
		return homeWorkItems;
	}

	public void setHomeWorkItems(List<NewHomeWorkItem> homeWorkItems) {
		this.homeWorkItems = homeWorkItems;
	}
}
