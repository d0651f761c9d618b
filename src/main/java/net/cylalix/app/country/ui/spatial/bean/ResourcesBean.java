/*
 * Holds one resource record whose string fields start as empty text, except format, which starts
 * as "FMT06", and fileLength, which starts as "0". parseDataFromBoutiqueJson fills the record from
 * a JSON object. Afterwards, getResourceIcon picks a drawable from format and fileExt, and
 * getDownLoadFilePath builds a local file path under FileUtil.getResourcesFilePath(). The parser
 * leaves url, thumbnailUrl, prevUrl, downUrl, playUrl and html4Path at their defaults.
 */
package net.cylalix.app.country.ui.spatial.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import net.cylalix.app.country.R;
import net.cylalix.app.country.utils.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源
 */
public class ResourcesBean implements Serializable {

    public String contentId = "";
    public String title = "";
    public String createTime = "";
    public String resId = "";
    public String userId = "";
    public String userName = "";
    public String format = "FMT06";
    public ArrayList<String> tagNameList = new ArrayList<>();
    public ArrayList<String> tagIdList = new ArrayList<>();

    public String fileExt = "";
    public String soruceUrl = "";
    public String fileLength = "0";
    public String type = "";
    public String resSource = "";
    public String url = "";
    public String thumbnailUrl = "";
    public String fid = "";
    public String fileMd5 = "";
    public static final int TYPE_MAX = 7;
    public String prevUrl = ""; // 预览url

    public String downUrl = ""; // 下载url
    public String playUrl = ""; // 播放url
    public String html4Path = ""; // 网页路径


    /**
     * optString returns "" for a missing key, so an absent key replaces the field default. For
     * example, a missing format yields "" rather than "FMT06".
     */
    public static ResourcesBean parseDataFromBoutiqueJson(JSONObject object) throws JSONException {
        Gson gson = new Gson();
        ResourcesBean dto = new ResourcesBean();
        dto.contentId = object.optString("contentId");
        dto.title = object.optString("title");
        dto.createTime = object.optString("createTime");
        dto.resId = object.optString("resId");
        dto.userId = object.optString("userId");
        dto.userName = object.optString("userName");
        dto.format = object.optString("format");
        // A format of "0" forces fileExt to "url" and ignores any fileExt value in the JSON.
        if(dto.format.equals("0")){ // format 为0时 fileExt 记为 url
            dto.fileExt = "url";
        }else{
            dto.fileExt = object.optString("fileExt");
        }
        dto.soruceUrl = object.optString("soruceUrl");
        dto.fileLength = object.optString("fileLength");
        dto.type = object.optString("type");
        dto.resSource = object.optString("resSource");
        dto.fid = object.optString("fid");
        dto.fileMd5 = object.optString("fileMd5");
        // The tag lists are read as text and then parsed by Gson. A JSON array such as ["a","b"]
        // gives a two-item list. A missing key gives "", which Gson turns into null, so the list
        // field becomes null instead of empty.
        dto.tagNameList = gson.fromJson(object.optString("tagNameList"), new TypeToken<ArrayList<String>>(){}.getType());
        dto.tagIdList = gson.fromJson(object.optString("tagIdList"), new TypeToken<ArrayList<String>>(){}.getType());
        return dto;
    }
    
    /**
     * Matches the lowercased extension, so "DOCX" gets the doc icon. A null fileExt or an unlisted
     * extension falls back to the "other" icon.
     */
    public int getResourceIcon() {
        int resource_icon_id = R.drawable.icon_work_extra_audio;
        if(fileExt != null) {
            String file_ext = fileExt.toLowerCase();
            // FMT03 is checked before the extension, so it keeps the audio default even for a file
            // such as "x.pdf".
            if (this.format.equals("FMT03")) {
                // FMT03 保持默认图标
            }else if (file_ext.equals("doc") || file_ext.equals("docx")) {
                resource_icon_id = R.drawable.icon_work_extra_doc;

            } else if (file_ext.equals("ppt") || file_ext.equals("pptx")) {
                resource_icon_id = R.drawable.icon_work_extra_ppt;
            } else if (file_ext.equals("xls") || file_ext.equals("xlsx")) {
                resource_icon_id = R.drawable.icon_work_extra_xls;
            } else if (file_ext.equals("mp3")) {
                resource_icon_id = R.drawable.icon_work_extra_audio;
            } else if (file_ext.equals("mp4") || file_ext.equals("avi")) {
                resource_icon_id = R.drawable.icon_work_extra_video;
            } else if (file_ext.equals("pdf")) {
                resource_icon_id = R.drawable.icon_work_extra_pdf;
            } else if (file_ext.equals("png") || file_ext.equals("bmp") || file_ext.equals("gif") || file_ext.equals("jpg") || file_ext.equals("jpeg")) {
                resource_icon_id = R.drawable.icon_work_extra_image;
            } else if (file_ext.equals("txt")) {
                resource_icon_id = R.drawable.icon_work_extra_txt;
            } else if (file_ext.equals("html")) {
                resource_icon_id = R.drawable.icon_work_extra_html;
            } else if (file_ext.equals("tir")) {
                resource_icon_id = R.drawable.icon_work_extra_courseware;
            } else{
                resource_icon_id = R.drawable.icon_work_extra_other;
            }
        }else{
            resource_icon_id = R.drawable.icon_work_extra_other;
        }
        return resource_icon_id;
    }
    /**
     * 获取下载文件的本地路径,直接是filepath
     */
    public String getDownLoadFilePath() {

        // The name is resId plus the extension when both are present. Without a resId, the name is
        // "fff" plus the title. For example, resId "42" with fileExt "pdf" gives <dir>/42.pdf,
        // while an empty resId, title "notes" and no fileExt give <dir>/fffnotes.
        if(!TextUtils.isEmpty(resId)){
            if(!TextUtils.isEmpty(fileExt)) {
                return FileUtil.getResourcesFilePath() + File.separator + safeName(resId + "." + fileExt);
            }else
                return FileUtil.getResourcesFilePath() + File.separator + safeName(resId);
        }else {
            if(!TextUtils.isEmpty(fileExt)) {
                return FileUtil.getResourcesFilePath() + File.separator + safeName("fff"+title + "." + fileExt);
            }else
                return FileUtil.getResourcesFilePath() + File.separator + safeName("fff"+title);
        }
    }

    /**
     * Replaces both kinds of slash with '_' so the name stays one path segment, for example
     * "a/b.pdf" becomes "a_b.pdf". A bare "." or ".." becomes "_".
     */
    private static String safeName(String name) {
        String s = name.replace('/', '_').replace('\\', '_');
        if (s.equals(".") || s.equals("..")) {
            return "_";
        }
        return s;
    }
}
