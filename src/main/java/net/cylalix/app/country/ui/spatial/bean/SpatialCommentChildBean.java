/*
 * Holds one reply under a comment, parsed from a JSONObject or from JSON text. It has no child
 * list of its own, so nesting parsed here stops at this level. paserList builds one bean per array
 * element and is what SpatialCommentBean uses for its childList.
 */
package net.cylalix.app.country.ui.spatial.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpatialCommentChildBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String tId;

	public String startid;

	public String pId;
	public String pIdUserId;
	public String pIdUserName;
	public String ptId;

	/**
	 * Stays false when the input object is null or the text cannot be parsed.
	 */
	public boolean is_del = false;

	public String userId;
	public String userName;
	public String user_img;

	public String pubDate;

	public long pubdate_time;

	public String content;

	/**
	 * Missing keys give "" for strings, 0 for pubdate_time and false for is_del. A null object
	 * leaves every string null.
	 */
	public static SpatialCommentChildBean paserBean(JSONObject object) {
		SpatialCommentChildBean mSpatialCommentBean = new SpatialCommentChildBean();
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
		}
		return mSpatialCommentBean;
	}

	/**
	 * Invalid JSON text is only printed, and the result is a bean with null strings and is_del
	 * false.
	 */
	public static SpatialCommentChildBean paserBean(String objectStr) {
		JSONObject object = null;
		try {
			object = new JSONObject(objectStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SpatialCommentChildBean mSpatialCommentBean = new SpatialCommentChildBean();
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
			mSpatialCommentBean.is_del = object.optBoolean("is_del");
			mSpatialCommentBean.user_img = object.optString("user_img");
			mSpatialCommentBean.pubDate = object.optString("pubdate");
			mSpatialCommentBean.pubdate_time = object.optLong("pubdate_time");
			mSpatialCommentBean.content = object.optString("content");
		}
		return mSpatialCommentBean;
	}

	/**
	 * The list always has one entry per array position, because non-object elements become empty
	 * beans. A null array gives an empty list.
	 */
	public static List<SpatialCommentChildBean> paserList(JSONArray array){
		List<SpatialCommentChildBean> list = new ArrayList<SpatialCommentChildBean>();
		if(array!=null){
			for(int i=0;i<array.length();i++){
				JSONObject object = array.optJSONObject(i);

				list.add(SpatialCommentChildBean.paserBean(object));
			}
		}
		return list;
	}
}
