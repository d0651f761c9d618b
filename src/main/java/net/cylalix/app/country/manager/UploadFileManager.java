/*
 * Uploads attachments, images and homework files, either as a direct multipart POST through xUtils
 * or through BOS object storage followed by CMS registration. The direct methods build their
 * RequestParams with addPlatformCodeAndSessionId. upload and uploadForImg keep their handler in
 * mHandler for cancelTask; commit and guidanceCommit only return theirs. uploadBaiduCloud stores
 * the file on a background thread, then moves to the Handler's thread to compute the MD5 and
 * register the file through UploadFileCmsManager, and reports the outcome to the caller's
 * RequestCallBack.
 */
package net.cylalix.app.country.manager;

import android.os.Handler;
import android.util.Log;

import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.model.PutObjectResponse;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.baidu.cloud.BosClientFactory;
import net.cylalix.app.country.baidu.cloud.BosUtils;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.utils.FileUtil;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附件、图片及作业文件的上传
 */
public class UploadFileManager {

    /**
     * Handle of the last upload or uploadForImg request; cancelTask acts only on this one.
     */
    HttpHandler<String> mHandler;
    /**
     * Starts as the attachment URL; setUploadUrl changes it, and upload reads it at the moment it
     * sends.
     */
    String uploadUrl = HttpActions.UPLOAD_ATTACHMENT;
    String imgUpLoadUrl = "http://open.schoolcloud.example/edu_messenger"
            + "/teacherArticleManage/uploadFile";

    /**
     * A single worker thread runs cloud uploads one at a time, so a second uploadBaiduCloud call
     * waits until the first one's storage step finishes.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Created with the constructing thread's Looper, so that thread must have one; every callback
     * posted through it runs there.
     */
    private Handler handler = new Handler();

    /**
     * 文件上传
     */
    public HttpHandler<String> upload(File file, String userId,
            RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        // Platform codes and the session id are added first; the user id and file are added after
        // them.
        params = addPlatformCodeAndSessionId(params);
        JyUser user = (JyUser) EyuApplication.I
                .readObject("eyu.user");
        params.addBodyParameter("userId", user.getPersonid());
        params.addBodyParameter("fileData", file);

        HttpUtils http = new HttpUtils();
        mHandler = http.send(HttpRequest.HttpMethod.POST, uploadUrl, params, callBack);
        return mHandler;
    }

    /**
     * 使用百度云存储,文件上传
     */
    public void uploadBaiduCloud(final File file, final String userId,
            final RequestCallBack<String> callBack) {
        executor.execute(new Runnable() {

            public void run() {

                final String fileName = file.getName();
                String bucketName = "upload-files";
                // The destination key is derived from the file name by BosUtils; the same key is
                // later sent to the CMS as bosKey.
                final String destName = BosUtils.getCloudDirPath(fileName);
                PutObjectResponse response;
                try {
                    BosClient client = BosClientFactory.getBosClient();
                    // Creates the bucket the first time it is found missing.
                    if (!client.doesBucketExist(bucketName)) {
                        client.createBucket(bucketName);
                    }

                    response = client.putObject(bucketName, destName, file);
                } catch (RuntimeException e) {
                    // Only runtime exceptions are caught. The failure reaches the caller on the
                    // handler's thread with a null exception, and nothing is sent to the CMS.
                    Log.e("uploader", "upload failed", e);
                    handler.post(new Runnable() {

                        public void run() {
                            if (callBack != null) {
                                callBack.onFailure(null, "上传失败");
                            }
                        }
                    });
                    return;
                }
                // The storage ETag becomes the resourceId reported to the caller.
                final String eTag = response.getETag();

                // The MD5 and the CMS request run on the handler's thread, not on the worker
                // thread; the worker logs the response without waiting for them.
                handler.post(new Runnable() {

                    public void run() {
                        final String fileMD5 = FileUtil.getFileMD5(file);
                        UploadFileCmsManager manager = new UploadFileCmsManager();
                        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

                            @Override
                            public void OnStart() {
                            }

                            @Override
                            public void OnError(String error) {
                                // A CMS load error also reaches the caller as onFailure.
                                if(callBack != null){
                                    callBack.onFailure(null, "上传失败");
                                }
                            }

                            @Override
                            public void OnEnd(String result) {
                                if (result != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // Only a result field equal to 000000 counts as success;
                                        // any other value, a missing field or unparsable text
                                        // falls through to onFailure below.
                                        if (jsonObject.optString("result").equals("000000")) {
                                            if (callBack != null) {
                                                JSONObject extraObject = new JSONObject();
                                                extraObject.put("resourceId", eTag);
                                                extraObject.put("resourceName", fileName);
                                                extraObject.put("resourceSize", file.length());
                                                // The extension is the text after the last dot, so
                                                // report.final.pdf gives pdf; a name without a dot
                                                // leaves resourceExt out.
                                                String[] strs = fileName.split("\\.");
                                                if (strs != null && strs.length > 1) {
                                                    String ext = strs[strs.length - 1];
                                                    extraObject.put("resourceExt", ext);
                                                }
                                                // resourceUrl comes from the fid field inside the
                                                // reply's data object.
                                                extraObject.put("resourceUrl", jsonObject.optJSONObject("data").optString("fid"));
                                                extraObject.put("md5", fileMD5);
                                                // The metadata JSON becomes the ResponseInfo result,
                                                // so the caller receives it through the normal
                                                // onSuccess callback.
                                                ResponseInfo<String> info = new ResponseInfo<String>(null, extraObject.toString(), false);
                                                callBack.onSuccess(info);
                                                // Returning here keeps the failure callback below
                                                // from also firing.
                                                return;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (callBack != null) {
                                    callBack.onFailure(null, "上传失败");
                                }
                            }

                        });
                        manager.send(destName, userId, file, fileMD5);
                    }
                });

                Log.e("uploader", "response = " + response.toString() + ", tag = "
                        + response.getETag());

            }
        });
    }

    /**
     * 使用CMS文件上传
     */
    public void uploadCms(final File file, final String userId,
            final RequestCallBack<String> callBack) {

        // CmsUploadFileManager does all the work and callbacks; no handle is kept here, so
        // cancelTask cannot stop this upload.
        CmsUploadFileManager manager = new CmsUploadFileManager(file, userId,
                callBack);
        manager.upload();
    }

    /**
     * 文件上传 图片
     */
    public HttpHandler<String> uploadForImg(File file,
            final RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params = addPlatformCodeAndSessionId(params);
        JyUser user = (JyUser) EyuApplication.I
                .readObject("eyu.user");
        // The image endpoint takes personId, upFile and userName instead of the userId and
        // fileData fields that upload sends.
        params.addBodyParameter("personId", user.getPersonid());
        params.addBodyParameter("upFile", file);
        params.addBodyParameter("userName", user.getName());

        HttpUtils http = new HttpUtils();
        mHandler = http.send(HttpRequest.HttpMethod.POST, imgUpLoadUrl, params, callBack);
        return mHandler;
    }

    public void cancelTask() {
        if (mHandler != null) {
            // cancel(true) may also interrupt a request that is already running; mHandler is not
            // cleared, so later calls act on the same handler again.
            mHandler.cancel(true);
        }
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    /**
     * Homework submission uses the caller's userId and hwId; the returned handler is not stored,
     * so cancelTask does not reach it.
     */
    public HttpHandler<String> commit(File file, String userId, String hwId,
            RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params = addPlatformCodeAndSessionId(params);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("hwId", hwId);
        params.addBodyParameter("fileData", file);
        HttpUtils http = new HttpUtils();
        return http.send(HttpRequest.HttpMethod.POST, HttpActions.COMMIT_HOMEWORK, params,
                callBack);
    }

    /**
     * Guidance submission also sends the caller's name and pid; like commit, it does not store its
     * handler.
     */
    public HttpHandler<String> guidanceCommit(File file, String userId,
            String userName, String pid, RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params = addPlatformCodeAndSessionId(params);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userName", userName);
        params.addBodyParameter("pid", pid);
        params.addBodyParameter("fileData", file);
        HttpUtils http = new HttpUtils();
        return http.send(HttpRequest.HttpMethod.POST, HttpActions.COMMIT_GUIDANCE_EXTRA,
                params, callBack);
    }

    /**
     * Platform codes are read from preferences under keys that begin with the stored account
     * (account abc reads abc_platformCode and abc_loginPlatformCode) and default to empty strings.
     * The session id comes from the cached user. The same params object is filled in and returned.
     */
    private RequestParams addPlatformCodeAndSessionId(RequestParams params) {
        params.addBodyParameter("platformCode", EyuPreference.I().getString(EyuPreference.I().getAccount() + "_platformCode", ""));
        params.addBodyParameter("loginPlatformCode", EyuPreference.I().getString(EyuPreference.I().getAccount() + "_loginPlatformCode", ""));
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        params.addBodyParameter("userSessionId", user.getUsessionid());
        return params;
    }
}
