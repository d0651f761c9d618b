/*
 * Uploads one file to the CMS in two chained requests. First a JSON POST, made through
 * BaseWebLoadManager with the file's name and size, asks for a fid. Its listener then sends a
 * multipart POST with fid, userId and the file through xUtils HttpUtils. The caller's callBack
 * gets any failure of the first step through onFailure, and all events of the second step
 * directly. Call upload() once per instance.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CMS 文件上传：先向 CMS 申请文件 fid，再把文件以 fileData 字段上传到该 fid
 */
public class CmsUploadFileManager {

    /**
     * Read twice: its name and length go into the first request, and its contents into the second.
     */
    private final File file;
    private final String userId;
    private final RequestCallBack<String> callBack;

    public CmsUploadFileManager(File file, String userId, RequestCallBack<String> callBack) {
        this.file = file;
        this.userId = userId;
        this.callBack = callBack;
    }

    /**
     * CMS_CREATE_FID 以 {"result":"000000","data":{"fid":..}} 答复；上传(CMS_FILE_RESUME)的
     * 进度和答复原样交给 callBack
     */
    public void upload() {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                // callBack.onStart 在随后的文件上传开始时调用
            }

            @Override
            public void OnError(String error) {
                // A failure of the first step reaches callBack only as onFailure, with the
                // listener's message used both in the exception and as the message text.
                callBack.onFailure(new HttpException(error), error);
            }

            @Override
            public void OnEnd(String result) {
                String fid = null;
                try {
                    // A null result is parsed as "", which throws a JSONException and leaves fid
                    // null.
                    JSONObject object = new JSONObject(result == null ? "" : result);
                    JSONObject data = object.optJSONObject("data");
                    // Both conditions are required. For example, {"result":"000000","data":{}}
                    // gives fid "" from optString, and that is then rejected.
                    if ("000000".equals(object.optString("result")) && data != null) {
                        fid = data.optString("fid");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(fid)) {
                    // Every first-step reply without a usable fid ends here with the message
                    // "上传失败", and no upload is sent.
                    callBack.onFailure(new HttpException("createFid failed"), "上传失败");
                    return;
                }
                RequestParams params = new RequestParams();
                params.addBodyParameter("fid", fid);
                params.addBodyParameter("userId", userId);
                params.addBodyParameter("fileData", file);
                // callBack is handed straight to HttpUtils, so its progress, success and failure
                // come from this request.
                new HttpUtils().send(HttpRequest.HttpMethod.POST, HttpActions.CMS_FILE_RESUME, params, callBack);
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("fileName", file.getName());
        // File.length() returns 0 for a file that does not exist, so the size is sent as "0" in
        // that case.
        params.put("fileSize", String.valueOf(file.length()));
        // Values travel as JSON strings, e.g. {"fileSize":"2048"}.
        manager.startJsonLoad(HttpActions.CMS_CREATE_FID, params);
    }
}
