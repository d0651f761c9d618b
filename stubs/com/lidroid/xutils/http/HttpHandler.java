/*
 * Stands in for xUtils 2 (com.lidroid:xutils, not served by any registry):
 * com.lidroid.xutils.http.HttpHandler, the running request that HttpUtils returns.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One request over HttpURLConnection (so the JVM's proxy settings apply), run on a background
 * thread by HttpUtils; its callbacks are posted to the main thread. After cancel() the
 * connection is dropped and only onCancelled is called.
 */
public class HttpHandler<T> implements Runnable {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String method;
    private final String url;
    private final RequestParams params;
    private final String target;
    private final int timeout;
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;
    private volatile HttpURLConnection conn;
    private long lastProgress;

    /** target: the file a download is written to, or null to return the body as a String */
    public HttpHandler(String method, String url, RequestParams params, String target, int timeout,
                RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.timeout = timeout;
        this.callBack = callBack;
    }

    public void cancel() {
        cancel(true);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        if (cancelled) {
            return false;
        }
        cancelled = true;
        HttpURLConnection c = conn;
        if (c != null && mayInterruptIfRunning) {
            c.disconnect();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onCancelled();
                }
            }
        });
        return true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            // This stub sends the request over HttpURLConnection, unlike xUtils 2, which sends it
            // through Apache HttpClient; so redirects, cookies and connection reuse follow
            // HttpURLConnection's rules rather than the library's.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method);
            if (params != null) {
                for (String[] h : params.headers) {
                    conn.setRequestProperty(h[0], h[1]);
                }
                if (!"GET".equals(method)) {
                    writeBody(conn, params);
                }
            }
            final int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            long total = conn.getContentLength();
            if (code >= 300) {
                String body = in == null ? "" : new String(copy(in, null, total), "UTF-8");
                fail(new HttpException(code, body), body.length() > 0 ? body : "HTTP " + code);
                return;
            }
            final Object result;
            if (target != null) {
                File file = new File(target);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(in, out, total);
                } finally {
                    out.close();
                }
                result = file;
            } else {
                result = new String(copy(in, null, total), "UTF-8");
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled && callBack != null) {
                        // Here resultFormCache is always false because this stub keeps no response
                        // cache, unlike xUtils 2, which can answer GET requests from its
                        // HttpCache.
                        callBack.onSuccess(new ResponseInfo<T>(code, (T) result, false));
                    }
                }
            });
        } catch (IOException e) {
            fail(new HttpException(e), e.getMessage() == null ? e.toString() : e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Posts onStart; HttpUtils then runs the handler on its pool. */
    public void start() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && callBack != null) {
                    callBack.onStart();
                }
            }
        });
    }

    private void fail(final HttpException error, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && callBack != null) {
                    callBack.onFailure(error, msg);
                }
            }
        });
    }

    private void post(Runnable r) {
        main.post(r);
    }

    /** Writes the entity, or the url-encoded text parameters, or a multipart body with the files. */
    private void writeBody(HttpURLConnection c, RequestParams p) throws IOException {
        List<Object> parts = new ArrayList<Object>();
        String type;
        if (p.bodyEntity != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            p.bodyEntity.writeTo(bytes);
            parts.add(bytes.toByteArray());
            type = p.bodyEntity.getContentType() == null ? "application/octet-stream"
                    : p.bodyEntity.getContentType().getValue();
        } else if (p.files.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < p.textNames.size(); i++) {
                sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(p.textNames.get(i), "UTF-8"))
                        .append('=').append(URLEncoder.encode(p.textValues.get(i), "UTF-8"));
            }
            parts.add(sb.toString().getBytes("UTF-8"));
            type = "application/x-www-form-urlencoded; charset=UTF-8";
        } else {
            String boundary = "----xUtils" + UUID.randomUUID().toString().replace("-", "");
            type = "multipart/form-data; boundary=" + boundary;
            for (int i = 0; i < p.textNames.size(); i++) {
                parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.textNames.get(i)
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + p.textValues.get(i) + "\r\n")
                        .getBytes("UTF-8"));
            }
            for (int i = 0; i < p.files.size(); i++) {
                parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.fileNames.get(i)
                        + "\"; filename=\"" + p.files.get(i).getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                parts.add(p.files.get(i));
                parts.add("\r\n".getBytes("UTF-8"));
            }
            parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        long total = 0;
        for (Object part : parts) {
            total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        }
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        c.setFixedLengthStreamingMode(total);
        OutputStream out = c.getOutputStream();
        long sent = 0;
        for (Object part : parts) {
            if (part instanceof File) {
                InputStream in = new FileInputStream((File) part);
                byte[] buf = new byte[8192];
                int n;
                try {
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        sent += n;
                        progress(total, sent, true, false);
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write((byte[]) part);
                sent += ((byte[]) part).length;
            }
        }
        out.close();
        progress(total, sent, true, true);
    }

    /** Reads in to its end; returns the bytes when out is null, else writes them to out. */
    private byte[] copy(InputStream in, OutputStream out, long total) throws IOException {
        ByteArrayOutputStream bytes = out == null ? new ByteArrayOutputStream() : null;
        OutputStream dest = out == null ? bytes : out;
        byte[] buf = new byte[8192];
        long current = 0;
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                if (cancelled) {
                    throw new IOException("cancelled");
                }
                dest.write(buf, 0, n);
                current += n;
                progress(total, current, false, false);
            }
        } finally {
            in.close();
        }
        progress(total, current, false, true);
        return bytes == null ? null : bytes.toByteArray();
    }

    private void progress(final long total, final long current, final boolean uploading, boolean force) {
        long now = System.currentTimeMillis();
        if (callBack == null || cancelled || (!force && now - lastProgress < 1000)) {
            return;
        }
        lastProgress = now;
        post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    callBack.onLoading(total, current, uploading);
                }
            }
        });
    }
}
