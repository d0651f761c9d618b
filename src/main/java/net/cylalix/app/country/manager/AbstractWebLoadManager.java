/*
 * Turns request parameters into HTTP calls made through FinalHttp, and turns each reply into a
 * typed result for one listener. Every start... method builds a fresh FinalHttp and a fresh
 * callback. The callback reports the start, runs the subclass's paserJSON on a successful body,
 * and maps failures to one of two messages. The only shared state is mListener, which each
 * callback reads when it fires. Several requests from one instance therefore all report to
 * whichever listener is set at that moment. Set the listener before starting a request, because
 * callbacks that fire while it is null are dropped.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;

import org.json.JSONObject;

/**
 * 网络请求管理的基类：子类用 start... 发出请求，用 paserJSON 解析返回的文本。
 * 监听器在主线程上先收到 OnStart，再收到 OnEnd(paserJSON(返回文本)) 或 OnError(出错说明)。
 */
public abstract class AbstractWebLoadManager<T> {

    public interface OnWebLoadListener<T> {
        void OnStart();

        void OnError(String error);

        void OnEnd(T result);
    }

    /**
     * Content type for every JSON body, whether it goes through postBody or through the JSON
     * branch of startLoad.
     */
    private static final String JSON_TYPE = "application/json; charset=UTF-8";

    /**
     * Not captured per request: the callbacks read this field when they run, so replacing or
     * clearing it also affects requests already in flight.
     */
    private OnWebLoadListener<T> mListener;

    public void setOnWebLoadListener(OnWebLoadListener<T> listener) {
        mListener = listener;
    }

    /** 把返回的文本解析成结果，可返回 null */
    protected abstract T paserJSON(String string);

    /** 以表单 POST 提交 params(可为 null) */
    protected void startLoad(String url, Map<String, String> params) {
        // Defaults: method 2 (anything but 1, so POST), a 30000 ms timeout, bodyType 1 (form
        // fields) and no retries. The subclass managers below all go through this path.
        startLoad(2, 30000, 1, 0, url, params);
    }

    /**
     * @param method   1 为 GET(参数拼在 URL 上)，其它为 POST
     * @param timeout  超时，毫秒
     * @param bodyType POST 时 1 为表单，其它为 JSON
     * @param retry    连接失败时的重试次数
     */
    protected void startLoad(int method, int timeout, int bodyType, int retry, String url,
                             Map<String, String> params) {
        // A new FinalHttp per call keeps this request's timeout and retry count from carrying over
        // to any other request.
        FinalHttp http = new FinalHttp();
        http.configTimeout(timeout);
        http.configRequestExecutionRetryCount(retry);
        // With method 1 the body type is ignored. startLoadGet passes bodyType 0 only to fill the
        // slot.
        if (method == 1) {
            http.get(url, toParams(params), callBack());
        } else if (bodyType == 1) {
            http.post(url, toParams(params), callBack());
        } else {
            // Every map value is put as a JSON string, e.g. {"type":"0"}, never as a number or
            // boolean.
            http.post(url, toJson(params).toString(), JSON_TYPE, callBack());
        }
    }

    /** 以 JSON 正文 POST 提交 */
    public void startJsonLoad(String url, JSONObject json) {
        postBody(url, json.toString(), JSON_TYPE);
    }

    /** 把 map 转成 JSON 正文 POST 提交 */
    public void startJsonLoad(String url, Map<String, String> map) {
        postBody(url, toJson(map).toString(), JSON_TYPE);
    }

    /** GET 请求，map(可为 null)拼在 URL 的查询串上 */
    public void startLoadGet(String url, Map<String, String> map) {
        startLoad(1, 30000, 0, 0, url, map);
    }

    /** 作业、资源等业务接口：以 JSON 正文 POST 提交 */
    public void startWorkJSONObjectLoad(String url, JSONObject json) {
        postBody(url, json.toString(), JSON_TYPE);
    }

    /** 以 JSON 正文 POST 提交 */
    protected void startJSONObjectLoadPost(String url, JSONObject json) {
        postBody(url, json.toString(), JSON_TYPE);
    }

    /** 以给定文本为正文(JSON)POST 提交 */
    protected void startLoadEntity(String url, String entity) {
        postBody(url, entity, JSON_TYPE);
    }

    /**
     * multipart/form-data 提交：fields 为文本字段；fileMap(可为 null)的值为文件路径，
     * 键为该文件的字段名(以 fileField 开头编号，如 myfiles0、myfiles1)。
     */
    protected void startLoadForm(String url, Map<String, String> fields, Map<String, String> fileMap,
                                 String fileField) {
        // Text fields are added first, then each file under its own key from fileMap. Like
        // postBody, this uses FinalHttp's own timeout and retry settings.
        AjaxParams params = toParams(fields);
        if (fileMap != null) {
            for (Map.Entry<String, String> e : fileMap.entrySet()) {
                params.put(e.getKey(), new File(e.getValue()));
            }
        }
        new FinalHttp().post(url, params, callBack());
    }

    /** multipart/form-data 提交：files 中的每个文件路径都以 fileField 为字段名 */
    protected void startLoadFormimg(String url, Map<String, String> fields, List<String> files,
                                    String fileField) {
        AjaxParams params = toParams(fields);
        if (files != null) {
            for (String path : files) {
                // Every path is added under the same field name, so the request repeats that field
                // once per file, in list order.
                params.put(fileField, new File(path));
            }
        }
        new FinalHttp().post(url, params, callBack());
    }

    private void postBody(String url, String body, String contentType) {
        new FinalHttp().post(url, body, contentType, callBack());
    }

    /**
     * A null map yields empty parameters, so callers never receive null.
     */
    private static AjaxParams toParams(Map<String, String> map) {
        AjaxParams params = new AjaxParams();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
        }
        return params;
    }

    /**
     * put declares the checked JSONException. It is rethrown unchecked, so the start methods need
     * no try block.
     */
    private static JSONObject toJson(Map<String, String> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                try {
                    json.put(e.getKey(), e.getValue());
                } catch (org.json.JSONException ex) {
                    throw new IllegalArgumentException(ex);
                }
            }
        }
        return json;
    }

    /**
     * Called once per request, so each request gets its own callback object. All of them share
     * mListener.
     */
    private AjaxCallBack<String> callBack() {
        return new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                if (mListener != null) {
                    mListener.OnStart();
                }
            }

            @Override
            public void onSuccess(String body) {
                T result;
                // Only runtime exceptions, such as a Gson syntax error, are caught. A parse
                // failure sends OnError("数据解析失败") and skips OnEnd.
                try {
                    result = paserJSON(body);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.OnError("数据解析失败");
                    }
                    return;
                }
                // The result may be null, because several subclasses return null for an empty
                // body. Listeners must handle OnEnd(null).
                if (mListener != null) {
                    mListener.OnEnd(result);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (mListener != null) {
                    // An errorNo of 0 gives the network-check message. Any other value, for
                    // example 500, gives the server-busy message. strMsg is not passed on.
                    mListener.OnError(errorNo == 0 ? "网络异常，请检查网络后重试" : "服务器繁忙，请稍后再试");
                }
            }
        };
    }
}
