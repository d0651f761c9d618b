/*
 * Sends homework answers to the server over xUtils HTTP. The two upload methods each wrap one
 * picture or audio file id in a one-element answer list, serialize the answer object with Gson as
 * a UTF-8 JSON body, and POST it to the replaceable uploadUrl. commit instead posts a file with
 * form fields, plus platform and session fields read from preferences and the cached user, to a
 * fixed homework action. Results reach the caller only through the supplied callback.
 */
package net.cylalix.app.country.manager;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zbar.lib.work.AudioBean;
import com.zbar.lib.work.PictureBean;
import com.zbar.lib.work.UploadAudioWorkBean;
import com.zbar.lib.work.UploadPicWorkBean;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.utils.HttpActions;

import org.apache.http.entity.StringEntity;

public class CommintQrcodeWorkManager {

	/**
	 * Target of both upload methods. It defaults to the QR-code answer action and can be replaced
	 * through setUploadUrl before a call; commit does not use it.
	 */
	String uploadUrl = HttpActions.UPLOAD_MY_QRCODE_ANSWER;

	public void uploadPicWork(String userId, String userName, String platformCode,
			String lessonId, String pageId, String queId, String classId, String className, String picFid,
			String audioFid, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		ArrayList<PictureBean> picList = new ArrayList<PictureBean>();
		PictureBean bean = new PictureBean();
		// Concatenating with an empty string turns a null id into the text "null" rather than
		// leaving the field null.
		bean.picFid = "" + picFid;
		picList.add(bean);

		Gson gson = new Gson();

		UploadPicWorkBean account = new UploadPicWorkBean();
		account.userId = userId;
		account.lessonId = lessonId;
		account.pageId = pageId;
		account.queId = queId;
		account.userName = userName;
		account.classId = classId;
		account.className = className;
		account.platformCode = platformCode;
		account.answerValueList = picList;

		try {
			// The whole answer object is sent as one JSON body. If the charset is rejected, the
			// stack trace is printed and the request is still sent without this body.
			params.setBodyEntity(new StringEntity(gson.toJson(account), "utf-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		System.out.println("params=" + gson.toJson(account));
		// The send is asynchronous: the method returns before the server replies, and the outcome
		// is reported only to callBack.
		http.send(HttpRequest.HttpMethod.POST, uploadUrl, params, callBack);
	}

	public void uploadAudioWork(String userId, String userName, String platformCode,
			String lessonId, String pageId, String queId, String classId, String className, String audioFid,
			RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		ArrayList<AudioBean> audioList = new ArrayList<AudioBean>();

		AudioBean bean = new AudioBean();
		// As in the picture upload, a null audio id is sent as the text "null".
		bean.audioFid = "" + audioFid;
		audioList.add(bean);

		Gson gson = new Gson();
		UploadAudioWorkBean account = new UploadAudioWorkBean();
		account.userId = userId;
		account.lessonId = lessonId;
		account.pageId = pageId;
		account.queId = queId;
		account.userName = userName;
		account.classId = classId;
		account.className = className;
		account.platformCode = platformCode;
		account.answerValueList = audioList;
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(account), "utf-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		System.out.println("params=" + gson.toJson(account));
		http.send(HttpRequest.HttpMethod.POST, uploadUrl, params, callBack);
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}
	
	/**
	 * Adds the platform and session fields first, then userId, hwId and the file under fileData,
	 * and posts them to the homework commit action rather than to uploadUrl.
	 */
	public void commit(File file, String userId, String hwId,RequestCallBack<String> callback){
    	RequestParams params = new RequestParams();
		params = addPlatformCodeAndSessionId(params);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("hwId", hwId);
		params.addBodyParameter("fileData", file);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, HttpActions.COMMIT_HOMEWORK, params, callback);
    }

	/**
	 * 添加平台以及特殊参数
	 */
	private RequestParams addPlatformCodeAndSessionId(RequestParams params) {
		// Preference keys are prefixed with the current account, so account "abc" reads
		// "abc_platformCode". A missing value is sent as an empty string.
		params.addBodyParameter("platformCode", EyuPreference.I().getString(
				EyuPreference.I().getAccount() + "_platformCode", ""));
		params.addBodyParameter("loginPlatformCode",
				EyuPreference.I().getString(
						EyuPreference.I().getAccount() + "_loginPlatformCode", ""));
		// Requires a JyUser cached under "eyu.user". The readObject result is cast and
		// dereferenced directly, so this needs the stored user object to exist.
		params.addBodyParameter("userSessionId", ((JyUser) EyuApplication.I.readObject("eyu.user")).getUsessionid());
		return params;
	}

}
