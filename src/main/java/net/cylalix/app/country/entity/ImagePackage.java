package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures a preview pager shows (urls, with file names), a title and, for class answers, the answer of each picture (objectList) or of all (content).
 */
public class ImagePackage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private List<String> urls = new ArrayList<String>();
	private List<String> fileNameList = new ArrayList<String>();
	private List<InteractiveClassCAnswer> objectList = new ArrayList<InteractiveClassCAnswer>();
	private InteractiveClassCAnswer content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

	public List<String> getFileNameList() {
		return fileNameList;
	}

	public void setFileNameList(List<String> fileNameList) {
		this.fileNameList = fileNameList;
	}

	public List<InteractiveClassCAnswer> getObjectList() {
		return objectList;
	}

	public void setObjectList(List<InteractiveClassCAnswer> objectList) {
		this.objectList = objectList;
	}

	public InteractiveClassCAnswer getContent() {
		return content;
	}

	public void setContent(InteractiveClassCAnswer content) {
		this.content = content;
	}
}
