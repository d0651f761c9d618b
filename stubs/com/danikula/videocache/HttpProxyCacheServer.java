/*
 * Stands in for danikula's AndroidVideoCache (com.danikula:videocache, not served by any registry):
 * a local HTTP proxy on 127.0.0.1 that fetches a remote file once (over HttpURLConnection, so the
 * JVM's proxy settings apply), streams it to the player and keeps it in the app's cache directory.
 * Unlike the library it serves whole files only (no Range requests).
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Accepts connections on its own loopback port and serves each one on a pooled daemon thread.
 * getProxyUrl and serve find the same cache file by the MD5 hex of the URL. A download is written
 * beside that file as ".download" and renamed only once it is complete. Unlike the library, which
 * trims its cache to a size limit (512 MB by default), this stub never deletes cached files.
 */
public class HttpProxyCacheServer {

    private final File cacheDir;
    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpProxyCacheServer");
            t.setDaemon(true);
            return t;
        }
    });

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
        cacheDir.mkdirs();
        try {
            server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the proxy", e);
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    /** A file:// URL when url is already cached, else the proxy's URL for it. */
    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.exists()) {
            return Uri.fromFile(cached).toString();
        }
        try {
            return "http://127.0.0.1:" + server.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void shutdown() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    private File cacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return new File(cacheDir, sb.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers "GET /<encoded url>" from the cache, or from the origin while caching it. */
    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                line.append((char) c);
            }
            String[] parts = line.toString().trim().split(" ");
            OutputStream out = socket.getOutputStream();
            if (parts.length < 2 || parts[1].length() < 2) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
                return;
            }
            String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            File cached = cacheFile(url);
            if (cached.exists()) {
                header(out, cached.length());
                copy(new FileInputStream(cached), out, null);
                return;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = conn.getResponseCode();
                if (code != 200) {
                    out.write(("HTTP/1.1 " + code + " Error\r\nContent-Length: 0\r\n\r\n").getBytes("UTF-8"));
                    return;
                }
                header(out, conn.getContentLengthLong());
                File part = new File(cached.getPath() + ".download");
                OutputStream file = new FileOutputStream(part);
                try {
                    copy(conn.getInputStream(), out, file);
                } finally {
                    file.close();
                }
                part.renameTo(cached);
            } finally {
                conn.disconnect();
            }
        } catch (IOException ignored) {
            // the player went away or the origin failed: the .download file is redone next time
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void header(OutputStream out, long length) throws IOException {
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"
                + (length >= 0 ? "Content-Length: " + length + "\r\n" : "")
                + "Connection: close\r\n\r\n").getBytes("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out, OutputStream copy) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                if (copy != null) {
                    copy.write(buf, 0, n);
                }
            }
        } finally {
            in.close();
        }
    }
}
