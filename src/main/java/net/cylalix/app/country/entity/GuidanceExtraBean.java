/*
 * Plain Serializable holder for one attachment's id, name, size, extension and addresses, so it
 * can be passed whole between screens. Every field has a getter and a setter, and no field is
 * derived from another.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * An attachment (office or other file) to preview, download, forward or collect.
 */
public class GuidanceExtraBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resourceId;
	private String resourceName;
	/**
	 * Stays 0 when never set, which looks the same as an empty file.
	 */
	private long resourceSize;
	private String resourceExt;
	private String fileUrl;
	/**
	 * A second address kept beside fileUrl; nothing here chooses between the two, so callers
	 * decide which one to use.
	 */
	private String fileUrl2;
	private String downloadUrl;

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public long getResourceSize() {
		return resourceSize;
	}

	public void setResourceSize(long resourceSize) {
		this.resourceSize = resourceSize;
	}

	public String getResourceExt() {
		return resourceExt;
	}

	public void setResourceExt(String resourceExt) {
		this.resourceExt = resourceExt;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileUrl2() {
		return fileUrl2;
	}

	public void setFileUrl2(String fileUrl2) {
		this.fileUrl2 = fileUrl2;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
