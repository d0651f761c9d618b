/*
 * Posts a multimedia file to the attachment upload URL with xUtils and keeps the returned
 * HttpHandler so that this instance can cancel it. Both upload methods send the cached user's
 * person id, platform code and the file; only upload can also add textbook and chapter fields.
 * Each send replaces mHandler, so cancel affects only the most recent upload.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.utils.HttpActions;

/**
 * 多媒体上传,用于获取上传进度和取消上传
 */
public class UploadAttachmentFileManager {

    /**
     * Handle of the latest request, or null after cancel.
     */
    HttpHandler<String> mHandler;

    /**
     * 一般多媒体上传 book,chapter两个传参一般传空字符串或null
     */
    public HttpHandler<String> upload(File file, RequestCallBack<String> callBack,String book,String chapter) {
        RequestParams params = new RequestParams();
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        params.addBodyParameter("userId", user.getPersonid());
        params.addBodyParameter("platformCode", user.getPlatformCode());
        params.addBodyParameter("fileData", file);
        // Both book and chapter must be non-empty for the enctype header and the textbook, chapter
        // and empty selectCustomFileId fields to be added; otherwise the request matches
        // uploadContentType.
        if (!TextUtils.isEmpty(book) && !TextUtils.isEmpty(chapter)) {
            params.addHeader("enctype", "multipart/form-data");
            params.addBodyParameter("textbook", book);
            params.addBodyParameter("chapter", chapter);
            params.addBodyParameter("selectCustomFileId", "");
        }
        HttpUtils http = new HttpUtils();
        mHandler = http.send(HttpRequest.HttpMethod.POST, HttpActions.RES_ATTACHMENT_UPLOAD, params, callBack);
        return mHandler;
    }

    /**
     * 创建上传试题类型时间多媒体上传
     */
    public HttpHandler<String> uploadContentType(File file, RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        params.addBodyParameter("userId", user.getPersonid());
        params.addBodyParameter("platformCode", user.getPlatformCode());
        params.addBodyParameter("fileData", file);
        HttpUtils http = new HttpUtils();
        mHandler = http.send(HttpRequest.HttpMethod.POST, HttpActions.RES_ATTACHMENT_UPLOAD, params, callBack);
        return mHandler;
    }
    /**
     * 取消上传任务
     */
    public void cancel(){
    	if(mHandler != null){
    		mHandler.cancel();
    		// Clearing the field makes any further cancel call do nothing until a new upload
    		// starts.
    		mHandler = null;
    	}
    }
}
