/*
 * Keeps one paged list of resources: the page index, page total and count start at zero, and the
 * list starts empty for appending.
 */
package net.cylalix.app.country.ui.resources.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 节点列表，分页保存资源
 *
 */
public class ResourcesList implements Serializable {
	public int curPageIndex=0;
	public int totalPageCount=0;
	public int count=0;
	public ArrayList<ResourcesBean> resList;
	public ResourcesList(){
		curPageIndex=0;
		totalPageCount=0;
		count=0;
		resList= new ArrayList<ResourcesBean>();	
	}

}
