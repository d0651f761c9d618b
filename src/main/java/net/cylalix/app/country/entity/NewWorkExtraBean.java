/*
 * Describes one attachment by id, original name, extension, byte size, server path, file type and
 * several urls, plus picture width and height, a video picture, fid, a download url and a preview
 * url. It holds no logic, only fields with getters and setters, and is shared by the work,
 * guidance and answer types that list attachments.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * One attachment of a work item or of an answer (picture, audio, video or office file), filled by Gson.
 */
public class NewWorkExtraBean implements Serializable {

	/**
	 * Fixed at 1 so serialized copies still load after compatible field changes; changing the
	 * value makes earlier serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String resourceId;
	private String resourceOldName;
	private String resourceExt;
	/**
	 * A long, so sizes beyond the int range of about 2 GB still fit.
	 */
	private long resourceSize;
	private String resourcePath;
	private String fileType;
	private String fileUrl;
	private String fileUrl2;
	private String yId130;
	private String videoPic;
	/**
	 * Together with picHeight this stays 0 when no value is supplied, since int fields default to
	 * 0; check for 0 before using the two values as a ratio.
	 */
	private int picWidth;
	private int picHeight;
	private String fid;
	private String downUrl;
	private String previewUrl;

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceOldName() {
		return resourceOldName;
	}

	public void setResourceOldName(String resourceOldName) {
		this.resourceOldName = resourceOldName;
	}

	public String getResourceExt() {
		return resourceExt;
	}

	public void setResourceExt(String resourceExt) {
		this.resourceExt = resourceExt;
	}

	public long getResourceSize() {
		return resourceSize;
	}

	public void setResourceSize(long resourceSize) {
		this.resourceSize = resourceSize;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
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

	/**
	 * The getter and setter keep the lower-case y of the field name yId130.
	 */
	public String getyId130() {
		return yId130;
	}

	public void setyId130(String yId130) {
		this.yId130 = yId130;
	}

	public String getVideoPic() {
		return videoPic;
	}

	public void setVideoPic(String videoPic) {
		this.videoPic = videoPic;
	}

	public int getPicWidth() {
		return picWidth;
	}

	public void setPicWidth(int picWidth) {
		this.picWidth = picWidth;
	}

	public int getPicHeight() {
		return picHeight;
	}

	public void setPicHeight(int picHeight) {
		this.picHeight = picHeight;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}
}
