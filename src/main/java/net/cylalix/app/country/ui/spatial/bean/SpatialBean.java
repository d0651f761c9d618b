/*
 * Holds one feed item copied from a JSON object, including the nested image, comment and praise
 * lists. paserBean delegates those lists to SpatialImgBean, SpatialCommentBean and
 * SpatialPraiseBean, each called with optJSONArray, which may be null. It then rewrites the
 * download URL path. paserList applies paserBean to each element of an array. isBottomTemp is
 * never read from JSON and stays false unless something sets it after parsing.
 */
package net.cylalix.app.country.ui.spatial.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpatialBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These type names are strings, while the type and objectType fields are parsed as ints.
	 */
	public static final String TYPE_NAME_MSG="msg";//说说
    public static final String TYPE_NAME_PHOTO="album";//相册
    public static final String TYPE_NAME_POST="post";//日志
    public static final String TYPE_NAME_RES = "res";//资源
	

	public String id;
	public int type;
	public int objectType;

	public String objectId;

	public String objectPid;
	/**
	 * optInt yields 0 when comment_id is missing or not numeric.
	 */
	public int commentId;
	/*
	 * 发此信息的用户
	 */
	public String userId;
	public String userName;
	public String userImg;
	public int userType;
	/*
	 * 是否被删除
	 */
	public boolean isDel;
	/*
	 * 是否被举报
	 */
	public boolean isReport;
	public int power;
	public String powerMsg;

	public int fidType;

	public String actionTitle;
	public boolean showStartId;

	public String startid;

	public String title;
	public String typeName;
	public String content;
	public String resIcon;
	public ArrayList<SpatialImgBean> imgList;
	public String pubDateStr;
	public long pubDateLong;
	public String showFrom;
	public int commentNum;
	public int isComment;
	public List<SpatialCommentBean> commentList;
	public boolean showPraise;
	public int praiseNum;
	public List<SpatialPraiseBean> praiseList;
	public boolean showForward;
	public int forwardNum;

	public String startidUserId;
	public String startidUserName;
	public int startidUserType;
	public String startidActionTitle;

	public String startidTypeName;
	public String startidContent;
	public String startidTitle;
	public String startidObjectId;
	public String startidObjectPid;
	public String startidPubDateStr;
	public long startidPubDateLong;
	//是否是底部,标识加载更多
	public boolean isBottomTemp;

    public String url;
    public String url_web;
    public String resource_download_url;
    public String resource_id;
    public String resource_fid;
    /**
     * The "" default holds only for a null input. Otherwise paserBean overwrites it with
     * optString.
     */
    public String resource_size= "";
    public String resource_icon;
    public String resource_ext;
    public String content_forward;

	/**
	 * A null object returns a bean with null strings, zero numbers, false flags and null lists.
	 * For a non-null object, commentList is never null, because SpatialCommentBean.paserList
	 * returns an empty list for a missing array.
	 */
	public static SpatialBean paserBean(JSONObject object) {
		SpatialBean mAppIndexInfoData = new SpatialBean();
		if (object != null) {
			mAppIndexInfoData.id = object.optString("id");
			mAppIndexInfoData.type = object.optInt("type");
			mAppIndexInfoData.objectType = object.optInt("objecttype");
			mAppIndexInfoData.objectId = object.optString("objectid");
			mAppIndexInfoData.objectPid = object.optString("objectpid");
			mAppIndexInfoData.commentId = object.optInt("comment_id");
			mAppIndexInfoData.userId = object.optString("user_id");
			mAppIndexInfoData.userName = object.optString("user_name");
			mAppIndexInfoData.userImg = object.optString("user_img");
			mAppIndexInfoData.userType = object.optInt("user_type");
			mAppIndexInfoData.isDel = object.optBoolean("is_del");
			mAppIndexInfoData.isReport = object.optBoolean("is_report");
			mAppIndexInfoData.power = object.optInt("power");
			mAppIndexInfoData.powerMsg = object.optString("power_msg");
			mAppIndexInfoData.fidType = object.optInt("fid_type");
			mAppIndexInfoData.actionTitle = object.optString("action_title");
			mAppIndexInfoData.showStartId = object
					.optBoolean("show_startid");
			mAppIndexInfoData.startid = object.optString("startid");
			// typeName reads the same "objecttype" key as objectType, but as text. A value of 3
			// gives objectType 3 and typeName "3".
			mAppIndexInfoData.typeName = object.optString("objecttype");
			mAppIndexInfoData.content = object.optString("content");
			mAppIndexInfoData.title = object.optString("title");
			mAppIndexInfoData.resIcon = object.optString("resource_icon");
			// 图片列表
			mAppIndexInfoData.imgList = SpatialImgBean
					.paserList(object.optJSONArray("img_list"));
			mAppIndexInfoData.pubDateStr = object.optString("pubdate");
			mAppIndexInfoData.pubDateLong = object.optLong("pubdate_time");
			// The value is read from the key "show_form" into showFrom.
			mAppIndexInfoData.showFrom = object.optString("show_form");
			mAppIndexInfoData.commentNum = object.optInt("comment_num");
			// The value is read from the key as spelled, "is_commont", and is kept as an int.
			mAppIndexInfoData.isComment = object.optInt("is_commont");
			// 评论列表
			mAppIndexInfoData.commentList = SpatialCommentBean
					.paserList(object.optJSONArray("comment_list"));
			mAppIndexInfoData.showPraise = object.optBoolean("show_praise");
			mAppIndexInfoData.praiseNum = object.optInt("praise_num");
			// 赞列表
			mAppIndexInfoData.praiseList = SpatialPraiseBean
					.paserList(object.optJSONArray("praise_list"));
			mAppIndexInfoData.showForward = object.optBoolean("show_forward");
			mAppIndexInfoData.forwardNum = object.optInt("forward_num");
			mAppIndexInfoData.startidUserId = object
					.optString("startid_user_id");
			mAppIndexInfoData.startidUserName = object
					.optString("startid_user_name");
			mAppIndexInfoData.startidUserType = object
					.optInt("startid_user_type");
			mAppIndexInfoData.startidActionTitle = object
					.optString("startid_action_title");
			mAppIndexInfoData.startidTypeName = object
					.optString("startid_typename");
			mAppIndexInfoData.startidContent = object
					.optString("startid_content");
			mAppIndexInfoData.startidTitle = object.optString("startid_title");
			mAppIndexInfoData.startidObjectId = object
					.optString("startid_objectid");
			mAppIndexInfoData.startidObjectPid = object
					.optString("startid_objectpid");
			mAppIndexInfoData.startidPubDateStr = object
					.optString("startid_pubdate");
			mAppIndexInfoData.startidPubDateLong = object
					.optLong("startid_pubdate_time");

			mAppIndexInfoData.url = object.optString("url");
			mAppIndexInfoData.url_web = object.optString("url_web");
			mAppIndexInfoData.resource_download_url = object.optString("resource_download_url");
			// String.replace changes every occurrence of "/rest/". For example, ".../rest/file/1"
			// becomes ".../noauth/file/1".
			if(mAppIndexInfoData.resource_download_url.contains("/rest/")){
				mAppIndexInfoData.resource_download_url = mAppIndexInfoData.resource_download_url.replace("/rest/", "/noauth/");
			}

			mAppIndexInfoData.resource_id = object.optString("resource_id");
			mAppIndexInfoData.resource_fid = object.optString("resource_fid");
			mAppIndexInfoData.resource_size = object.optString("resource_size");
			mAppIndexInfoData.resource_icon = object.optString("resource_icon");
			mAppIndexInfoData.resource_ext = object.optString("resource_ext");
			mAppIndexInfoData.content_forward = object.optString("content_forward");
		}
		return mAppIndexInfoData;
	}

	/**
	 * Elements that are not objects become empty beans, so the result length equals the array
	 * length. A null array gives an empty list.
	 */
	public static List<SpatialBean> paserList(JSONArray jsonArray) {
		List<SpatialBean> mAppIndexInfoData_list = new ArrayList<SpatialBean>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJSONObject = jsonArray.optJSONObject(i);
				mAppIndexInfoData_list.add(paserBean(tempJSONObject));
			}
		}
		return mAppIndexInfoData_list;
	}

	/**
	 * The text omits startid, url, url_web, content_forward and the resource_* fields. The nested
	 * lists are printed through their own toString.
	 */
	@Override
	public String toString() {
		return "SpatialBean{" +
				"id='" + id + '\'' +
				", type=" + type +
				", objectType=" + objectType +
				", objectId='" + objectId + '\'' +
				", objectPid='" + objectPid + '\'' +
				", commentId=" + commentId +
				", userId='" + userId + '\'' +
				", userName='" + userName + '\'' +
				", userImg='" + userImg + '\'' +
				", userType=" + userType +
				", isDel=" + isDel +
				", isReport=" + isReport +
				", power=" + power +
				", powerMsg='" + powerMsg + '\'' +
				", fidType=" + fidType +
				", actionTitle='" + actionTitle + '\'' +
				", showStartId=" + showStartId +
				", typeName='" + typeName + '\'' +
				", content='" + content + '\'' +
				", title='" + title + '\'' +
				", resIcon='" + resIcon + '\'' +
				", imgList=" + imgList +
				", pubDateStr='" + pubDateStr + '\'' +
				", pubDateLong=" + pubDateLong +
				", showFrom='" + showFrom + '\'' +
				", commentNum=" + commentNum +
				", isComment=" + isComment +
				", commentList=" + commentList +
				", showPraise=" + showPraise +
				", praiseNum=" + praiseNum +
				", praiseList=" + praiseList +
				", showForward=" + showForward +
				", forwardNum=" + forwardNum +
				", startidUserId='" + startidUserId + '\'' +
				", startidUserName='" + startidUserName + '\'' +
				", startidUserType=" + startidUserType +
				", startidActionTitle='" + startidActionTitle + '\'' +
				", startidTypeName='" + startidTypeName + '\'' +
				", startidContent='" + startidContent + '\'' +
				", startidTitle='" + startidTitle + '\'' +
				", startidObjectId='" + startidObjectId + '\'' +
				", startidObjectPid='" + startidObjectPid + '\'' +
				", startidPubDateStr='" + startidPubDateStr + '\'' +
				", startidPubDateLong=" + startidPubDateLong +
				", isBottomTemp=" + isBottomTemp +
				'}';
	}
}
