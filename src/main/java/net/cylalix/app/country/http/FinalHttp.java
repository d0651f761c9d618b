/*
 * Starts asynchronous HTTP requests. Each public method builds an HttpHandler with the URL, the
 * payload, and the timeout and retry count as they stand at that moment. start() then fires the
 * handler's onStart and hands it to a shared pool of daemon threads. The handler is returned so
 * the caller can stop it, and later configTimeout or retry changes do not reach handlers already
 * built.
 */
package net.cylalix.app.country.http;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * afinal 风格的异步 HTTP 客户端。请求由 HttpHandler 在后台线程上用 HttpURLConnection 执行
 * (因此 JVM 的 http.proxyHost / https.proxyHost 等设置对它生效)，回调都在主线程上执行。
 */
public class FinalHttp {

    /**
     * Cached pool: each request takes an idle thread or a new one, so requests run concurrently,
     * and daemon threads do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FinalHttp");
            t.setDaemon(true);
            return t;
        }
    });

    private int timeout = 30000;
    private int retryCount = 0;

    public FinalHttp() {
    }

    /** 连接和读取超时，毫秒 */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** 连接或读写出错(IOException)时重试的次数；服务器返回的错误码不重试 */
    public void configRequestExecutionRetryCount(int count) {
        this.retryCount = count;
    }

    public HttpHandler<String> get(String url, AjaxCallBack<String> callBack) {
        return get(url, null, callBack);
    }

    /** 参数拼接到 URL 的查询串上 */
    public HttpHandler<String> get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        String query = params == null ? "" : params.getParamString();
        if (query.length() > 0) {
            // Joins with '&' when the URL already has a query, e.g. "a?x=1" plus "y=2" gives
            // "a?x=1&y=2".
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        return start(new HttpHandler<String>("GET", url, null, null, null, null, timeout, retryCount, callBack));
    }

    /** 表单提交；params 中有文件时以 multipart/form-data 提交 */
    public HttpHandler<String> post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        // Null params become an empty AjaxParams, so the handler still sends a form POST with an
        // empty body.
        return start(new HttpHandler<String>("POST", url, params == null ? new AjaxParams() : params,
                null, null, null, timeout, retryCount, callBack));
    }

    /** 以给定的 Content-Type 提交一段文本(如 JSON) */
    public HttpHandler<String> post(String url, String body, String contentType, AjaxCallBack<String> callBack) {
        return start(new HttpHandler<String>("POST", url, null, body, contentType, null, timeout, retryCount,
                callBack));
    }

    /** 把 url 的内容下载到 target，成功时回调该文件 */
    public HttpHandler<File> download(String url, String target, AjaxCallBack<File> callBack) {
        return start(new HttpHandler<File>("GET", url, null, null, null, target, timeout, retryCount, callBack));
    }

    private <T> HttpHandler<T> start(HttpHandler<T> handler) {
        // onStart fires before the handler is queued, so it comes before any onLoading, onSuccess
        // or onFailure of this request.
        handler.start();
        EXECUTOR.execute(handler);
        return handler;
    }
}
