/*
 * Stands in for xUtils 2 (com.lidroid:xutils, not served by any registry):
 * com.lidroid.xutils.exception.HttpException, with the members the app calls.
 */
package com.lidroid.xutils.exception;

/** An HTTP failure; the exception code is the HTTP status, or 0 when no answer came. */
public class HttpException extends Exception {

    private int exceptionCode;

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
