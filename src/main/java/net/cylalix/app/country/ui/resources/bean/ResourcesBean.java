/*
 * Holds one resource entry, file or folder, for resource lists. It is filled either by Gson or by
 * one of four hand-written parsers, and each parser stamps fromType 2, 4, 5 or 3. Display getters
 * then derive the title, status labels, size text and icon from whatever fields the parser filled,
 * falling back between pairs such as title/fileName and contentId/fileId. getResourceIcon may
 * store a derived fileExt on the bean, and getDownLoadFilePath uses that field, so calling the
 * icon getter first can change the download path.
 */
package net.cylalix.app.country.ui.resources.bean;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;

import net.cylalix.app.country.R;
import net.cylalix.app.country.pick.VideoUtils;
import net.cylalix.app.country.ui.resources.ChooseContentTypeActivity;
import net.cylalix.app.country.utils.FileUtil;

import org.json.JSONObject;

public class ResourcesBean implements Serializable {
	
	public String fromType="1";//资源来源，1：集体备课，2:购买，3:收藏, 4:已上报,5为已发布
	public String fileName;
	public String downloadUrl;
	/**
	 * The default "0" is not empty, so getUrlContentId and getDownLoadFilePath keep using it over
	 * fileId unless a parser stores an empty value here.
	 */
	public String contentId="0";
	public String productCode;
	public String userId;//文件/文件夹所属用户ID
	public String userName;//文件/文件夹所属用户名称
	public String createTimeStr;
	/**
	 * getFileSizeStr prefers this text and formats the numeric fileSize only when it is empty.
	 */
	public String fileSizeStr;
	public long fileSize;
	public String title;//已购买页面展示 title
	public String fileId;
	public String fileExt;
	/**
	 * Only the value "image" is read, by getResourceIcon, to treat an entry with no extension as
	 * png.
	 */
	public String fileExtPng;
	public String price;
	
	public String collectId;
	public String updateTimeStr;
	public boolean isCollect;
	public boolean isFolder;
	public String thumbnailUrl;//缩略图
	public String isPublic;//	Y是，N否
	public String createType;//2个人，1学校
	public String liveUrl;
	public String parentCatalogId;
	public String isTop;
	public int containFileCount;//包含的文件个数
	public String reportedStatus;//status=6为已发布状态 ；已发布状态text为“已发布”



	// 上报、发布资源
	public String reportTime;
	public String contentType;
	public String textbook_list;
	
	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

	/**
	 * A null or non-numeric fromType logs the exception and falls back to 1, the same as the field
	 * default.
	 */
	public int getFromType(){
		int ft = 1;
		try {
			ft = Integer.parseInt(fromType);
		} catch (Exception e){
			e.printStackTrace();
		}
		return ft;
	}
	
	public String getTitleString(){
		return TextUtils.isEmpty(title)?fileName:title;
	}
	/**
	 * Maps the reportedStatus codes 1, 2, 6, 10 and 9 to their labels; an empty or any other code
	 * gives an empty string.
	 */
	public String getReleasedStatusString(){
		return TextUtils.isEmpty(reportedStatus)? "":
			"1".equals(reportedStatus)?"审核不通过":
				"2".equals(reportedStatus)?"发布审核中":
					"6".equals(reportedStatus)?"已发布":
						"10".equals(reportedStatus)?"下线审核中":
							"9".equals(reportedStatus)?"已下线":"";

	}
	
	/**
	 * Only codes 0 and 1 have their own labels here; every other value, null included, gets the
	 * last label.
	 */
	public String getAcceptStatusString(){
		return "0".equals(reportedStatus)? "审核中":"1".equals(reportedStatus)? "审核通过":"审核不通过";
	}
	
	public String getFileSizeStr(){
		
		return TextUtils.isEmpty(fileSizeStr)? ChooseContentTypeActivity.getDataSize(fileSize):fileSizeStr;
	}
	/**
	 * Falls back to fileId only when contentId is empty, and fileId may itself be null.
	 */
	public String getUrlContentId(){
		return TextUtils.isEmpty(contentId)?fileId:contentId;
	}
	
	/**
	 * Gson matches JSON keys to field names; because the class has a no-argument constructor,
	 * missing keys keep the field defaults, such as fromType "1" and contentId "0".
	 */
	public static ResourcesBean parseFromJson(JSONObject object) {
		Gson gson = new Gson();
        return gson.fromJson(object.toString(), ResourcesBean.class);
	}
	
	/**
	 * getString throws when a key is missing, and the catch only logs it, so a half-filled bean is
	 * returned; a missing price, for example, leaves fileExt null and fromType at "1" instead of
	 * "2".
	 */
	public static ResourcesBean parseFromBuyedJson(JSONObject object){
		ResourcesBean bean = new ResourcesBean();
		try {
			bean.isFolder = false;
			bean.contentId = object.getString("contentId");
			bean.createTimeStr = object.getString("createTimeStr");
			bean.fileSizeStr = object.getString("fileSizeStr");
			// The title keys are tried in the order productname, productName, title, fileName; if
			// none exists, title and fileName stay null.
			if(object.has("productname")){
				bean.title = object.getString("productname");
			} else if(object.has("productName")) {
				bean.title = object.getString("productName");
			} else if(object.has("title")) {
				bean.title = object.getString("title");	
			} else if(object.has("fileName")) {
				bean.title = object.getString("fileName");
			} 
			bean.fileName = bean.title;
			bean.price = object.getString("price");	
			bean.fileExt = object.getString("fileExt");	
			bean.setFromType("2");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * As in parseFromBuyedJson, a missing key stops filling at that point, and the partly filled
	 * bean is still returned.
	 */
	public static ResourcesBean parseFromReportedJson(JSONObject object){
		ResourcesBean bean = new ResourcesBean();
		try {
			bean.isFolder = false;
			bean.contentId = object.getString("contentId");
			bean.reportTime = object.getString("reportTime");
			bean.createTimeStr = object.getString("createTime");
			bean.fileSize = object.getLong("fileSize");
			bean.title = object.getString("title");
			bean.fileName = bean.title;
			// The extension is taken after the last dot only when that dot is not the final
			// character: "plan.pdf" gives f=4 and "pdf", while "plan." has f=4 equal to length-1
			// and leaves fileExt unset.
			int f = bean.title.lastIndexOf('.');
			if(f > -1 && f < bean.title.length() - 1)
				bean.fileExt = bean.title.substring(f + 1);	
			bean.reportedStatus = object.getString("status");
			bean.contentType = object.getString("contentType");
			bean.textbook_list = object.getString("textbook_list");
			bean.fileId = bean.contentId;
			bean.setFromType("4");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
	/**
	 * Only contentId is required: the method returns null when that key is absent or its value is
	 * empty, and every other key is read only if present.
	 */
	public static ResourcesBean parseFromReleasedJson(JSONObject object){
		ResourcesBean bean = new ResourcesBean();
		try {
			bean.isFolder = false;
			if(!object.has("contentId")) return null;
			bean.contentId = object.getString("contentId");
			if(object.has("publishTimeStr"))
				bean.createTimeStr = object.getString("publishTimeStr");
			if(object.has("fileSizeStr"))
				bean.fileSizeStr = object.getString("fileSizeStr");
			// productName is checked before productname, the reverse of parseFromBuyedJson; this
			// matters only when a record has both keys.
			if(object.has("productName"))
				bean.title = object.getString("productName");
			else if(object.has("productname"))
				bean.title = object.getString("productname");
			else if(object.has("title"))
				bean.title = object.getString("title");	
			else if(object.has("fileName"))
				bean.title = object.getString("fileName");
			bean.fileName = bean.title;
			if(object.has("productCode"))
				bean.productCode = object.getString("productCode");	
			if(object.has("fileExt"))
				bean.fileExt = object.getString("fileExt");	
			if(object.has("status"))
				bean.reportedStatus= object.getString("status");	
			bean.setFromType("5");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty contentId value is rejected, but an exception thrown after contentId was set
		// still returns the partial bean.
		if(TextUtils.isEmpty(bean.contentId))bean = null;
		return bean;
	}
	
	/**
	 * fileSize is the only optional key; any other missing key stops filling early, and the
	 * partial bean is returned.
	 */
	public static ResourcesBean parseFromCollectJson(JSONObject object){
		ResourcesBean bean = new ResourcesBean();
		try {
			bean.isFolder = false;
			bean.contentId = object.getString("contentId");
			bean.collectId = object.getString("collectId");
			bean.userId = object.getString("userId");
		    if(object.has("fileSize")){
		    	bean.fileSize = object.getLong("fileSize");
		    }
			bean.title = object.getString("title");
			bean.fileExt = object.getString("fileExt");
			bean.fileName = object.getString("fileName");
			bean.fileId = object.getString("fileId");
			bean.updateTimeStr = object.getString("updateTimeStr");
			bean.createTimeStr = object.getString("createTimeStr");
			bean.setFromType("3");
			Log.d("createTimeStr", "createTimeStr:"+bean.createTimeStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	
	
	
	
	/**
	 * Folders get the folder icon. Files are matched on their lower-cased extension, and an
	 * unknown or absent extension keeps the generic icon.
	 */
	public int getResourceIcon(){
		int iconId = R.drawable.icon_work_extra_other;

		if(this.isFolder){
			iconId = R.drawable.resources_item_dir_icon;
		}else{
			String fileNameStr = getTitleString();
			// An empty fileExt is taken from the last dot-separated piece of the title and stored
			// on the bean; "unit.one.docx" splits into three pieces and sets "docx", while a name
			// with no dot leaves it empty.
			if(TextUtils.isEmpty(fileExt) && !TextUtils.isEmpty(fileNameStr)){
				String[] temp = fileNameStr.split("\\.");
				if(temp.length > 1){
					this.fileExt = temp[temp.length -1];
				}
			}
			// An entry marked "image" with no extension becomes png, which then selects the image
			// icon below.
			if(TextUtils.isEmpty(fileExt) && !TextUtils.isEmpty(fileExtPng) && fileExtPng.equals("image")){
				this.fileExt = "png";
			}
			
			if(fileExt!=null){
				String file_ext = fileExt.toLowerCase();
				
				if(file_ext.equals("doc")||file_ext.equals("docx")){
					iconId = R.drawable.icon_work_extra_doc;
				}else if(file_ext.equals("ppt")||file_ext.equals("pptx")){
					iconId = R.drawable.icon_work_extra_ppt;
				}else if(file_ext.equals("xls")||file_ext.equals("xlsx")){
					iconId = R.drawable.icon_work_extra_xls;
			    }
				//视频音频
				else if(file_ext.equals("mp3")){  
					iconId = R.drawable.icon_work_extra_audio;  
				}else if (VideoUtils.isSupportVideo(file_ext) || file_ext.equals("mov")
						   || file_ext.equals("flv") || file_ext.equals("wma") || file_ext.equals("flash")) { 
					  iconId = R.drawable.icon_work_extra_video;  
				}
				//pdf
				else if(file_ext.equals("pdf")){
					  iconId = R.drawable.icon_work_extra_pdf;
		        }
				//图片
				else if(file_ext.equals("png")||file_ext.equals("bmp")
						||file_ext.equals("gif")||file_ext.equals("jpg")||file_ext.equals("jpeg")){
					iconId = R.drawable.icon_work_extra_image;
				}else if (file_ext.equals("txt")){
					  iconId = R.drawable.icon_work_extra_txt;
				}else if (file_ext.equals("html")){
					  iconId = R.drawable.icon_work_extra_html;
				}
				else if ( file_ext.equals("zip")||file_ext.equals("rar") ){
					  iconId = R.drawable.icon_work_extra_zip;
				}
			}
		}
		return iconId;
	}
	
	
	public String getDownLoadFilePath(){
    	// The file name is contentId (fileId when contentId is empty) plus "." and fileExt when an extension is known. For example,
    	// contentId "123" with fileExt "pdf" gives "123.pdf" in the resources folder.
    	String filePath = "";
    	// Every branch passes its name through safeName, so separators in the id or extension
    	// cannot add directory levels under the resources folder.
    	if(!TextUtils.isEmpty(contentId)){
			if(!TextUtils.isEmpty(fileExt)){
	        	filePath = FileUtil.getResourcesFilePath() + File.separator + safeName(contentId+"."+fileExt);
			}else{
	        	filePath = FileUtil.getResourcesFilePath() + File.separator + safeName(contentId);
			}
    	}else{
    		if(!TextUtils.isEmpty(fileExt)){
				filePath = FileUtil.getResourcesFilePath() + File.separator + safeName(getUrlContentId()+"."+fileExt);
			}else{
				filePath = FileUtil.getResourcesFilePath() + File.separator + safeName(getUrlContentId());
			}
    	}
    	return filePath;
    }

	/**
	 * Replaces both slash kinds with underscores and maps "." and ".." to "_", so the result names
	 * one entry in the resources folder; "a/b.pdf" becomes "a_b.pdf", and a null name becomes the
	 * text "null" through String.valueOf.
	 */
	private static String safeName(String name) {
		String s = String.valueOf(name).replace('/', '_').replace('\\', '_');
		if (s.equals(".") || s.equals("..")) {
			return "_";
		}
		return s;
	}
}
