/*
 * Holds one media-store entry for a picker grid: its id, display texts, file path, length and a
 * selected flag. It has plain getters and setters and no checks on any value.
 */
package net.cylalix.app.country.pick;

import java.io.Serializable;

/**
 * A video (or picture) of the device's media store shown in a picker grid.
 */
public class ImageItem implements Serializable {

	/**
	 * A fixed serial version id keeps serialized items readable when fields are only added.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String subtitle;
	private String path;
	/** Length in milliseconds. */
	private long duration;
	/**
	 * Plain flag; VideoGalleryAdapter takes the picked state from VideoUtils.sImageItems instead.
	 */
	private boolean selected;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
