/*
 * Holds one chapter with its children and builds slash-joined path names from the chapter names
 * along the tree.
 */
package net.cylalix.app.country.ui.resources.bean;

import android.text.TextUtils;

import java.util.ArrayList;

public class ResourcesChapterBean {
	
	public String chapterId;
	public String chapterPid;
	public String textbookId;
	public String textbookName;
	public String chapterName;
	public String isLeaf;
	public String isParent;
	public String sortNum;
	public String chapterPathText;
	
	public ArrayList<ResourcesChapterBean> childChapterList;
	/**
	 * Returns all descendants depth first, each with its path set under this chapter; a chapter
	 * without children returns a list holding only itself.
	 */
	public ArrayList<ResourcesChapterBean> getChildChapterList() {
		ArrayList<ResourcesChapterBean> chapterList = getAllChildChapters(this);
		if(chapterList.size() == 0) chapterList.add(this);
		return chapterList;
	}
	
	private static ArrayList<ResourcesChapterBean> getAllChildChapters(ResourcesChapterBean bean){
		ArrayList<ResourcesChapterBean> chapterList = new ArrayList<ResourcesChapterBean>();
		if(bean == null || bean.childChapterList == null) return chapterList;
		for(ResourcesChapterBean chapter:bean.childChapterList){
			chapter.setChapterPathName(bean.getChapterPathText());
			chapterList.add(chapter);
			chapterList.addAll(getAllChildChapters(chapter));
		}
		return chapterList;
	}
	
	/**
	 * A null or empty parent path makes the path the chapter name alone; otherwise "Unit 1" and
	 * "Lesson 2" give "Unit 1/Lesson 2".
	 */
	public void setChapterPathName(String path){
		if(TextUtils.isEmpty(path)){
			this.chapterPathText = chapterName;
		} else {
			this.chapterPathText = path + "/" + chapterName;
		}
	}
	
	public String getChapterPathText(){
		return TextUtils.isEmpty(chapterPathText)? chapterName:chapterPathText;
	}
	
}
