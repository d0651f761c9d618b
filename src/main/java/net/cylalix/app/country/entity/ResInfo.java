/*
 * Resource record filled from a JSON object by parseDataFromBoutiqueJson. Helpers map fileExt to
 * drawable icons, build a local download path under FileUtil.getResourcesFilePath() and derive a
 * preview URL. The "0"/"1" string flags isShare and isCollect are read through the matching
 * boolean methods, and the collect boolean parsed from JSON is mirrored into isCollect.
 */
package net.cylalix.app.country.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import net.cylalix.app.country.R;
import net.cylalix.app.country.utils.FileUtil;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教育云 服务号 最新资源详情信息
 */
public class ResInfo implements  Serializable  {
	public String productCode;
	public String productName;
	public String score;
	public int scoreCount;
	public String fileName;
	public String fileExt;
	/**
	 * 文件大小
	 */
	public String fileSize;
	/**
	 * 时长
	 */
	public String fileLength;
	public String downUrl;
	public ArrayList<String> resIdList;
	/**精品资源专用*/
	public String imageUrl;
	public ArrayList<String> thumbnailUrlList;
	public String thumbnailUrl;
	
	/**分类id*/
	public String classfiitonId;
	/**分类名称*/
	public String classficationName;
	public String title;
	public String intro;
	public String chapterId;
	public String chapterName;
	public String resId;
	public String source;
	
	public String createTime;
	public String modifyTime;
	public int downCount;
	public int collectedCount;  //收藏数
	public String fid;    //唯一标示
	public String previewUrl;
	
	/***  所属课程id*/
	public String courseId;
	
	/*** 创建者Id*/
	public String creatorId;   
	/*** 创建者名称*/
	public String creatorName;  
	/*** md5*/
	public String md5;   //使用来作为下载的文件名字
	public int viewCount;
	/*** 是否被登录用户收藏,0(未收藏), 1(已收藏)*/
	public String isCollect;
	/*** 0禁止分享 ,1允许分享*/
	public String isShare;
	/*** 分享类型*/
	public String shareType;
	/*** 分享Id*/
	public String shareId;
	public boolean collect;
	
	/**
	 * Uses getString and getBoolean, so any missing key throws JSONException. Count fields go
	 * through Integer.parseInt, so a non-numeric value throws NumberFormatException.
	 */
	public static ResInfo parseDataFromBoutiqueJson(JSONObject object) throws JSONException{
		Gson gson = new Gson();
		ResInfo resource = new ResInfo();
		resource.productCode = object.getString("productCode");
		resource.productName = object.getString("productName");
		resource.score = object.getString("score");
		resource.createTime = object.getString("createTime");
		resource.scoreCount = Integer.parseInt(object.getString("commentCount"));
		resource.downCount = Integer.parseInt(object.getString("downCount"));
		resource.fileName = object.getString("fileName");
		resource.fileSize = object.getString("fileSize");
		resource.fileLength = object.getString("fileLength");
		resource.downUrl = object.getString("downloadUrl");
		resource.fileExt = object.getString("fileExt");
		// The value's JSON array text is read back by Gson into an ArrayList of strings, so
		// ["a","b"] gives a list of two ids.
		resource.resIdList = gson.fromJson(object.getString("resIdList"), new TypeToken<ArrayList<String>>(){}.getType());
		
		resource.imageUrl = object.getString("imageUrl");
		resource.thumbnailUrlList = gson.fromJson(object.getString("thumbnailUrlList"), new TypeToken<ArrayList<String>>(){}.getType());
		resource.fileSize = object.getString("fileSize");
		resource.classfiitonId = object.getString("classificationId");
		resource.classficationName = object.getString("classificationName");
		resource.collectedCount = Integer.parseInt(object.getString("collectedCount"));
		
		resource.fid = object.getString("fid");
		resource.title = object.getString("title");
		resource.intro = object.getString("intro");
		
		resource.chapterId = object.getString("chapterId");
		resource.chapterName = object.getString("chapterName");
		resource.modifyTime = object.getString("modifyTime");
		resource.viewCount = Integer.parseInt(object.getString("viewCount"));
		
		resource.collect = object.getBoolean("collect");
		// The creator name comes from "userName"; creatorId, md5, isShare, previewUrl and the
		// other fields not read here stay null.
		resource.creatorName = object.getString("userName");
		
		// An empty title falls back to productName.
		if(TextUtils.isEmpty(resource.title)  ){
			resource.title = resource.productName;
		}
		// For these records modifyTime is reported as createTime.
		resource.modifyTime = resource.createTime;
		// Mirrors the boolean into the "1"/"0" string that isCollect() tests.
		if(resource.collect)
			resource.isCollect = "1";
		else
			resource.isCollect = "0";
		return resource;
	}
	
	/**
	 * 获取资源icon
	 */
	public int getResourceIcon(){
		int id;
		// Extension matching ignores case: "DOCX" lowercases to "docx" and gets the doc icon. A
		// null, empty or unlisted extension such as "zip" gets the generic icon.
		if(fileExt != null){
			String resExt = fileExt.toLowerCase();
			if(resExt.equals("doc")||resExt.equals("docx")){
				id = R.drawable.icon_work_extra_doc;
			}else if(resExt.equals("ppt")||resExt.equals("pptx")){
				id = R.drawable.icon_work_extra_ppt;
			}else if(resExt.equals("xls")||resExt.equals("xlsx")){
				id = R.drawable.icon_work_extra_xls;
			}else if(resExt.equals("mp3")){
				id = R.drawable.icon_work_extra_audio;
			}else if(resExt.equals("mp4")||resExt.equals("avi")||resExt.equals("swf")){
				id = R.drawable.icon_work_extra_video;
			}else if(resExt.equals("pdf")){
				id = R.drawable.icon_work_extra_pdf;
			}else if(resExt.equals("png")||resExt.equals("bmp")||resExt.equals("gif")||resExt.equals("jpg")||resExt.equals("jpeg")){
				id = R.drawable.icon_work_extra_image;
			}else if(resExt.equals("txt")){
				id = R.drawable.icon_work_extra_txt;
			}else if(resExt.equals("html")){
				id = R.drawable.icon_work_extra_html;
			}else{
				id = R.drawable.icon_work_extra_other;
			}
		}else{
			id = R.drawable.icon_work_extra_other;
		}
		
		return id;
	}

	/**
	 * Same mapping as getResourceIcon, but with square variants for doc, ppt, xls, pdf and txt;
	 * the audio, video, image, html and generic icons are shared.
	 */
	public int getWorkExtraIcon() {
		int id;
		if (fileExt != null) {
			String resExt = fileExt.toLowerCase();
			if (resExt.equals("doc") || resExt.equals("docx"))
				id = R.drawable.icon_work_extra_square_doc;
			else if (resExt.equals("ppt") || resExt.equals("pptx"))
				id = R.drawable.icon_work_extra_square_ppt;
			else if (resExt.equals("xls") || resExt.equals("xlsx"))
				id = R.drawable.icon_work_extra_square_xls;
			else if (resExt.equals("mp3"))
				id = R.drawable.icon_work_extra_audio;
			else if (resExt.equals("mp4") || resExt.equals("avi")
					|| resExt.equals("swf"))
				id = R.drawable.icon_work_extra_video;
			else if (resExt.equals("pdf"))
				id = R.drawable.icon_work_extra_square_pdf;
			else if (resExt.equals("png") || resExt.equals("bmp")
					|| resExt.equals("gif") || resExt.equals("jpg")
					|| resExt.equals("jpeg"))
				id = R.drawable.icon_work_extra_image;
			else if (resExt.equals("txt"))
				id = R.drawable.icon_work_extra_square_txt;
			else if (resExt.equals("html"))
				id = R.drawable.icon_work_extra_html;
			else
				id = R.drawable.icon_work_extra_other;
		} else
			id = R.drawable.icon_work_extra_other;
		return id;
	}
	/**
	 * 下载文件全路径
	 * @return
	 */
	public String getDownLoadFilePath(){
		// Prefers md5 as the base name and falls back to fid, adding "." plus fileExt when an
		// extension is present. For md5 "ab12" and fileExt "pdf" the result is the resources
		// directory, a separator, then "ab12.pdf".
		if(!TextUtils.isEmpty(md5)){
			if(!TextUtils.isEmpty(fileExt)){
				return FileUtil.getResourcesFilePath()+ File.separator + safeName(md5 + "." +fileExt);
			}else{
				return FileUtil.getResourcesFilePath()+ File.separator + safeName(md5);
			}
		}else{
			if(!TextUtils.isEmpty(fileExt)){
				// When md5 is empty and fid is null, string concatenation here or String.valueOf
				// in safeName produces the name "null" plus any extension.
				return FileUtil.getResourcesFilePath()+ File.separator + safeName(fid +"." +fileExt);
			}else{
				return FileUtil.getResourcesFilePath()+ File.separator + safeName(fid);
			}
		}
		
	}

	/**
	 * Replaces forward and back slashes with underscores so the name stays one path component, and
	 * maps "." or ".." to "_"; for example "a/b.pdf" becomes "a_b.pdf".
	 */
	private static String safeName(String name) {
		String s = String.valueOf(name).replace('/', '_').replace('\\', '_');
		if (s.equals(".") || s.equals("..")) {
			return "_";
		}
		return s;
	}
	/**
	 * 是否可以分享
	 * @return
	 */
	public boolean isShare(){
		// True only for the exact string "1"; null or "0" give false.
		return "1".equals(isShare);
	}
	/**
	 * 是否已经收藏
	 * @return
	 */
	public boolean isCollect(){
		// Applies the same exact-"1" test to isCollect.
		return "1".equals(isCollect);
	}
	
	public String getPreviewUrl(){
		// Keeps previewUrl only if it is non-empty and names viewByFid.html or
		// viewHtml5ByFid.html. Any other value is replaced with
		// HttpActions.RESOURCES_PREVIEW_HTML5 followed by fid.
		if(!TextUtils.isEmpty(previewUrl) && (previewUrl.contains("viewByFid.html") || previewUrl.contains("viewHtml5ByFid.html"))){
			
		}else{
			// The built URL is written back into the field, so later calls return it as is; a null
			// fid appends "null".
			previewUrl = HttpActions.RESOURCES_PREVIEW_HTML5+fid;
		}
		return previewUrl;
	}
	
}
