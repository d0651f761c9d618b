/*
 * Read-only record of one shared group file, one entry of GroupFileList.rows. It has getters only,
 * so its fields are set by a field-writing JSON reader.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * 群文件（appFile/getAppFileList 的 rows 项）。type "1" 图片，"2" 文档。
 */
public class GroupFile implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fileId;
	private String fileName;
	/**
	 * Kept as a String, so compare it with "1" or "2" using equals, not as a number.
	 */
	private String type;
	private String extName;
	/**
	 * A long count taken as sent; nothing here converts or formats it.
	 */
	private long fileSize;
	private long createTime;
	private String creatorName;
	private String fezoId;
	/**
	 * A single String despite the plural name; this class does not split it.
	 */
	private String thumbnailFezoIds;
	private String fileDownUrl;
	private String fileViewUrl;

	public String getFileId() {
		return fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public String getType() {
		return type;
	}

	public String getExtName() {
		return extName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public String getFezoId() {
		return fezoId;
	}

	public String getThumbnailFezoIds() {
		return thumbnailFezoIds;
	}

	public String getFileDownUrl() {
		return fileDownUrl;
	}

	public String getFileViewUrl() {
		return fileViewUrl;
	}
}
