/*
 * Runs one request on a worker thread and hands each result to the main thread through Handler
 * posts. run() opens an HttpURLConnection and writes either a text body or form params. A
 * 3xx-or-higher reply then goes to onFailure; any other reply is read into a String or a file for
 * onSuccess, with onLoading reports along the way. stopped and conn are shared with the calling
 * thread: stop() sets the flag and disconnects the live connection, and post() checks the flag
 * again on the main thread, so no callback runs after stop.
 */
package net.cylalix.app.country.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * FinalHttp 的一次请求，在后台线程上执行，回调投递到主线程。stop() 之后不再回调。
 */
public class HttpHandler<T> implements Runnable {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String method;
    private final String url;
    private final AjaxParams params;
    private final String body;
    private final String contentType;
    private final String target;
    private final int timeout;
    private final int retryCount;
    private final AjaxCallBack<T> callBack;
    /**
     * Written by stop() on any thread and read by both the worker and the main thread, hence
     * volatile.
     */
    private volatile boolean stopped;
    /**
     * Holds the connection of the current attempt; each retry replaces it, so stop() disconnects
     * whichever one is live.
     */
    private volatile HttpURLConnection conn;

    /**
     * target 非空时响应写入该文件(回调 File)，否则回调响应文本；body 非空时以 contentType
     * 提交它，否则 params 非空时以表单提交它
     */
    HttpHandler(String method, String url, AjaxParams params, String body, String contentType, String target,
                int timeout, int retryCount, AjaxCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.body = body;
        this.contentType = contentType;
        this.target = target;
        this.timeout = timeout;
        this.retryCount = retryCount;
        this.callBack = callBack;
    }

    /** 停止请求，之后不再回调 */
    public void stop() {
        stopped = true;
        HttpURLConnection c = conn;
        if (c != null) {
            c.disconnect();
        }
    }

    public boolean isStop() {
        return stopped;
    }

    /** 在主线程上回调 onStart(已在主线程上时立即回调) */
    void start() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        };
        // On the main thread the callback runs inline, so it has already run when FinalHttp queues
        // the handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        int tries = 0;
        // Each pass is one attempt. An IOException starts another pass while retries remain, and a
        // stop ends the loop without any callback.
        while (!stopped) {
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.setRequestMethod(method);
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", contentType);
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                } else if (params != null) {
                    writeParams(conn, params);
                }
                final int code = conn.getResponseCode();
                // For codes 400 and above the body comes from the error stream, which can be null;
                // 3xx replies use the normal stream.
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                // This is -1 when the server sends no length, and it is passed unchanged to
                // onLoading as total.
                long total = conn.getContentLength();
                // HTTP error codes are not retried: the reply text, or a generic message when it
                // is empty, goes to onFailure with the code, and run returns.
                if (code >= 300) {
                    final String msg = in == null ? "" : new String(read(in, null, total, false), "UTF-8");
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new IOException("HTTP " + code), code,
                                    msg.length() > 0 ? msg : "服务器错误(" + code + ")");
                        }
                    });
                    return;
                }
                final Object result;
                if (target != null) {
                    File file = new File(target);
                    // A bare file name has no parent, so mkdirs is skipped.
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    OutputStream out = new FileOutputStream(file);
                    try {
                        read(in, out, total, true);
                    } catch (IOException e) {
                        out.close();
                        file.delete();
                        throw e;
                    }
                    out.close();
                    result = file;
                } else {
                    result = new String(read(in, null, total, true), "UTF-8");
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess((T) result);
                    }
                });
                return;
            } catch (final IOException e) {
                // tries counts failures, so retryCount 2 allows three attempts: failures at tries
                // 0 and 1 continue, and the third failure reports onFailure with code 0.
                if (tries++ < retryCount) {
                    continue;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(e, 0, e.getMessage() == null ? e.toString() : e.getMessage());
                    }
                });
                return;
            } finally {
                // Runs on every exit, including continue, so each attempt's connection is released
                // before the next one opens.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * The stopped check happens when the runnable runs on the main thread, so a stop() made after
     * the post but before delivery still suppresses it.
     */
    private void post(final Runnable r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    r.run();
                }
            }
        });
    }

    /** 只有文本参数时 url 编码提交，带文件时 multipart/form-data 提交 */
    private static void writeParams(HttpURLConnection conn, AjaxParams params) throws IOException {
        conn.setDoOutput(true);
        if (params.files.isEmpty()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(params.getParamString().getBytes("UTF-8"));
            out.close();
            return;
        }
        // A random UUID without dashes gives a boundary that is unlikely to appear inside the
        // uploaded bytes.
        String boundary = "----FinalHttp" + UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Chunked streaming sends file bytes as they are read, instead of buffering the whole body
        // to learn its length.
        conn.setChunkedStreamingMode(8192);
        OutputStream out = conn.getOutputStream();
        // Text fields are written first, then files; fileKeys.get(i) is the field name paired with
        // files.get(i).
        for (java.util.Map.Entry<String, String> e : params.urlParams.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
            out.write(e.getValue().getBytes("UTF-8"));
            out.write("\r\n".getBytes("UTF-8"));
        }
        for (int i = 0; i < params.files.size(); i++) {
            File file = params.files.get(i);
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params.fileKeys.get(i)
                    + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing boundary ends with an extra "--", which ends the multipart body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    /**
     * 读完 in 并关闭它；out 为 null 时返回读到的字节，否则写入 out。report 时最多每秒
     * 报告一次进度，结束时再报告一次。
     */
    private byte[] read(InputStream in, OutputStream out, final long total, boolean report) throws IOException {
        // With no output stream the bytes are gathered in memory and returned; with one they are
        // written there and null is returned.
        ByteArrayOutputStream bytes = out == null ? new ByteArrayOutputStream() : null;
        OutputStream dest = out == null ? bytes : out;
        byte[] buf = new byte[8192];
        long current = 0;
        long last = System.currentTimeMillis();
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                dest.write(buf, 0, n);
                current += n;
                // Progress is sent at most once per 1000 ms of reading. A final report always
                // follows the loop, so a small reply gets a single onLoading whose current equals
                // its size.
                if (report && System.currentTimeMillis() - last >= 1000) {
                    last = System.currentTimeMillis();
                    loading(total, current);
                }
            }
        } finally {
            in.close();
        }
        if (report) {
            loading(total, current);
        }
        return bytes == null ? null : bytes.toByteArray();
    }

    private void loading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current);
            }
        });
    }
}
