/*
 * Holds a textbook with its chapter tree and flattens that tree for display. getBookNodes walks
 * chapterList depth first and wraps each chapter in a ResourcesChapterNode keyed by chapterId and
 * chapterPid. It also sets each chapter's slash-joined path on the way down.
 */
package net.cylalix.app.country.ui.resources.bean;

import android.text.TextUtils;

import java.util.ArrayList;

public class ResourcesBookBean {

	public String id;
	public String userId;
	public String userName;
	public String subjectId;
	public String subjectName;
	public String periodId;
	public String periodName;
	public String editionId;
	public String editionName;
	public String volumeId;
	public String volumeName;
	public String textbookId;
	public String textbookName;
	public String createTime;
	
	public String textBookQuery;
	
	public ArrayList<ResourcesChapterBean> chapterList;
	
	public String getTextBookList(){
		// Without a stored query, joins the subject, edition and volume names, for example
		// "Math/A/Vol1"; a null name prints as "null".
		return TextUtils.isEmpty(textBookQuery)?String.format("%s/%s/%s", subjectName, editionName, volumeName):textBookQuery;
	}
	
	public ArrayList<ResourcesChapterBean> getChildChapterList() {
		if(chapterList == null) chapterList = new ArrayList<ResourcesChapterBean>();
		return chapterList;
	}
	
	public ArrayList<ResourcesChapterNode> getBookNodes(){
		ArrayList<ResourcesChapterNode> targetList = new ArrayList<ResourcesChapterNode>();
		getChildChapterNodeList(null, chapterList, targetList);
		return targetList;
	}
	
	/**
	 * Parents are added before their children, and each child's path is built from the path its
	 * parent has just been given, so one pass is enough; "Unit 1" above "Lesson 2" gives "Unit
	 * 1/Lesson 2".
	 */
	private static void getChildChapterNodeList(String chapterParentPath, ArrayList<ResourcesChapterBean> chapterList, ArrayList<ResourcesChapterNode> targetList){
		if(chapterList == null) return;
		for(ResourcesChapterBean bean:chapterList){
			ResourcesChapterNode node = new ResourcesChapterNode();
			node.set_id(bean.chapterId);
			node.setParentId(bean.chapterPid);
			node.setBean(bean);
			bean.setChapterPathName(chapterParentPath);
			targetList.add(node);
			getChildChapterNodeList(bean.getChapterPathText(), bean.childChapterList, targetList);
		}
	}
}
