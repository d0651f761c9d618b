/*
 * Holds one top-level comment parsed from either a JSONObject or raw JSON text. The two paserBean
 * overloads copy the same keys. The text overload first parses the string and falls back to an
 * empty bean on failure. Replies are kept twice: once as the raw childList text, and once as
 * mChildList_list, which SpatialCommentChildBean parses. paserList builds one bean per array
 * element.
 */
package net.cylalix.app.country.ui.spatial.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpatialCommentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String tId;

	public String startid;

	public String pId;
	public String pIdUserId;
	public String pIdUserName;
	public String ptId;

	public String userId;
	public String userName;
	public String user_img;

	public String pubDate;

	public long pubdate_time;

	public String content;
	public boolean is_del;

	//childList 原始 json 字符串
	public String childList;
	//子评论列表
	public List<SpatialCommentChildBean> mChildList_list;
	
	/**
	 * A null object returns a bean with null fields and is_del false.
	 */
	public static SpatialCommentBean paserBean(JSONObject object) {
		SpatialCommentBean mSpatialCommentBean = new SpatialCommentBean();
		if(object!=null){
			mSpatialCommentBean.id = object.optString("id");
			mSpatialCommentBean.tId = object.optString("tid");
			mSpatialCommentBean.startid = object.optString("startid");
			mSpatialCommentBean.pId = object.optString("pid");
			mSpatialCommentBean.ptId = object.optString("ptid");
			mSpatialCommentBean.pIdUserId = object.optString("p_userid");
			mSpatialCommentBean.pIdUserName = object.optString("p_username");
			mSpatialCommentBean.userId = object.optString("user_id");
			mSpatialCommentBean.userName = object.optString("user_name");
			mSpatialCommentBean.user_img = object.optString("user_img");
			mSpatialCommentBean.pubDate = object.optString("pubdate");
			mSpatialCommentBean.pubdate_time = object.optLong("pubdate_time");
			mSpatialCommentBean.content = object.optString("content");

			mSpatialCommentBean.is_del = object.optBoolean("is_del");

			mSpatialCommentBean.childList = object.optString("childList");
			// A missing key gives "", which leaves mChildList_list null. A value that is present
			// but not an array makes optJSONArray return null, and paserList then returns an empty
			// list. "[]" also yields an empty list.
			if(!TextUtils.isEmpty(mSpatialCommentBean.childList)){
				JSONArray jsonArray = object.optJSONArray("childList");
				mSpatialCommentBean.mChildList_list = SpatialCommentChildBean.paserList(jsonArray);
			}
		}
		return mSpatialCommentBean;
	}

	/**
	 * If the text is not valid JSON, the exception is only printed and the method returns a bean
	 * with null fields and is_del false.
	 */
	public static SpatialCommentBean paserBean(String objectStr) {
		JSONObject object = null;
		try {
			object = new JSONObject(objectStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SpatialCommentBean mSpatialCommentBean = new SpatialCommentBean();
		if(object!=null){
			mSpatialCommentBean.id = object.optString("id");
			mSpatialCommentBean.tId = object.optString("tid");
			mSpatialCommentBean.startid = object.optString("startid");
			mSpatialCommentBean.pId = object.optString("pid");
			mSpatialCommentBean.ptId = object.optString("ptid");
			mSpatialCommentBean.pIdUserId = object.optString("p_userid");
			mSpatialCommentBean.pIdUserName = object.optString("p_username");
			mSpatialCommentBean.userId = object.optString("user_id");
			mSpatialCommentBean.userName = object.optString("user_name");
			mSpatialCommentBean.user_img = object.optString("user_img");

			mSpatialCommentBean.is_del = object.optBoolean("is_del");

			mSpatialCommentBean.pubDate = object.optString("pubdate");
			mSpatialCommentBean.pubdate_time = object.optLong("pubdate_time");
			mSpatialCommentBean.content = object.optString("content");

			mSpatialCommentBean.childList = object.optString("childList");
			if(!TextUtils.isEmpty(mSpatialCommentBean.childList)){
				JSONArray jsonArray = object.optJSONArray("childList");
				mSpatialCommentBean.mChildList_list = SpatialCommentChildBean.paserList(jsonArray);
			}
		}
		return mSpatialCommentBean;
	}

	/**
	 * A null array gives an empty list. Elements that are not objects become empty beans.
	 */
	public static List<SpatialCommentBean> paserList(JSONArray array){
		List<SpatialCommentBean> list = new ArrayList<SpatialCommentBean>();
		if(array!=null){
			for(int i=0;i<array.length();i++){
				JSONObject object = array.optJSONObject(i);

				list.add(SpatialCommentBean.paserBean(object));
			}
		}
		return list;
	}
}
