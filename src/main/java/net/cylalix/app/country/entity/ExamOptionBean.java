/*
 * One answer option of an exam question, parsed from JSON together with its nested result list.
 * isRight is meant to be compared with RIGHT and WRONG, and selected with SELECTED_YES and
 * SELECTED_NO. paserBean fills every field from the matching key. paserList maps an array element
 * by element, keeping its length and order.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamOptionBean implements Serializable {
	/**
	 * These flags use 1 and 0, so a missing key, which optInt reads as 0, counts as WRONG and
	 * SELECTED_NO.
	 */
	public static final int RIGHT = 1;
	public static final int WRONG = 0;
	public static final int SELECTED_YES = 1;
	public static final int SELECTED_NO = 0;
	private static final long serialVersionUID = 1L;
	private String content;
	private String orderABC;
	private int isRight;
	private int orderNum;
	private int selected;
	/**
	 * Read from its own JSON key, separately from resultList, so nothing here makes it equal
	 * resultList's size.
	 */
	private int resultSize;
	private List<ExamResultBean> resultList;
	
	////////////////////////////////////////////////////////////////
	// 以下为解析JSON数据
	////////////////////////////////////////////////////////////////
	public static ExamOptionBean paserBean(JSONObject json) {
		// Always returns a bean; a null json leaves the strings and resultList null and the ints
		// at 0.
		ExamOptionBean bean = new ExamOptionBean();
		if (json != null) {
			bean.setContent(json.optString("content"));
			bean.setOrderABC(json.optString("orderABC"));
			// optInt also accepts numeric strings, so "1" and 1 both set the option as RIGHT.
			bean.setIsRight(json.optInt("isRight"));
			bean.setOrderNum(json.optInt("orderNum"));
			bean.setSelected(json.optInt("selected"));
			bean.setResultSize(json.optInt("resultSize"));
			bean.setResultList(ExamResultBean.paserList(json.optJSONArray("resultList")));
		}
		return bean;
	}

	public static List<ExamOptionBean> paserList(JSONArray array) {
		List<ExamOptionBean> list = new ArrayList<ExamOptionBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}

	///////////////////////////////////////////////////////////////
	// getter and setter methods
	///////////////////////////////////////////////////////////////
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOrderABC() {
		return orderABC;
	}

	public void setOrderABC(String orderABC) {
		this.orderABC = orderABC;
	}

	public int getIsRight() {
		return isRight;
	}

	public void setIsRight(int isRight) {
		this.isRight = isRight;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public int getResultSize() {
		return resultSize;
	}

	public void setResultSize(int resultSize) {
		this.resultSize = resultSize;
	}

	public List<ExamResultBean> getResultList() {
		return resultList;
	}

	public void setResultList(List<ExamResultBean> resultList) {
		this.resultList = resultList;
	}
}
