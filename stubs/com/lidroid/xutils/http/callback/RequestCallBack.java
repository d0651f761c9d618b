/*
 * Stands in for xUtils 2 (com.lidroid:xutils, not served by any registry):
 * com.lidroid.xutils.http.callback.RequestCallBack, with the members the app calls.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Callbacks of HttpUtils, all on the main thread: onStart, then onLoading (at most once a
 * second while uploading, then while downloading, and once at the end of each), then
 * onSuccess or onFailure; onCancelled instead when the handler was cancelled.
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public void onCancelled() {
    }

    /**
     * @param total       bytes to send (isUploading) or to receive; -1 when unknown
     * @param current     bytes sent or received so far
     * @param isUploading true while the request body is sent
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
