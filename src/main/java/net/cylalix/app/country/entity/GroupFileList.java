/*
 * Pairs the server's total count with the rows of the current page, so total can be larger than
 * rows.size().
 */
package net.cylalix.app.country.entity;

import java.util.List;

/**
 * 群文件列表一页。
 */
public class GroupFileList {
	private int total;
	private List<GroupFile> rows;

	public int getTotal() {
		return total;
	}

	public List<GroupFile> getRows() {
		return rows;
	}
}
