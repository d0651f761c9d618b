/*
 * Stands in for xUtils 2 (com.lidroid:xutils, not served by any registry):
 * com.lidroid.xutils.HttpUtils, send and download over real HTTP with progress.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Starts requests on a background pool; see HttpHandler. */
public class HttpUtils {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xUtils-http");
            t.setDaemon(true);
            return t;
        }
    });

    private int timeout = 15000;

    public HttpUtils() {
    }

    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /** Sends params with the method; the body comes back as a String. */
    public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                    RequestCallBack<String> callBack) {
        return start(new HttpHandler<String>(method.name(), url, params, null, timeout, callBack));
    }

    /** GETs url into the file target. */
    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return start(new HttpHandler<File>("GET", url, null, target, timeout, callBack));
    }

    private <T> HttpHandler<T> start(HttpHandler<T> handler) {
        handler.start();
        POOL.execute(handler);
        return handler;
    }
}
