/*
 * Stands in for xUtils 2 (com.lidroid:xutils, not served by any registry):
 * com.lidroid.xutils.http.ResponseInfo, with the members the app calls.
 */
package com.lidroid.xutils.http;

/** The outcome of a request: {@link #result} is the body (String) or the downloaded File. */
public final class ResponseInfo<T> {

    public final T result;
    public final boolean resultFormCache;
    public final int statusCode;

    /**
     * @param response the HTTP status code as an Integer, or null when there was no request
     */
    public ResponseInfo(Object response, T result, boolean resultFormCache) {
        this.result = result;
        this.resultFormCache = resultFormCache;
        this.statusCode = response instanceof Integer ? (Integer) response : 0;
    }

    @Override
    public String toString() {
        return "ResponseInfo{statusCode=" + statusCode + ", result=" + result + "}";
    }
}
