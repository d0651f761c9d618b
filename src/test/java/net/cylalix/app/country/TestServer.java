package net.cylalix.app.country;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.cylalix.app.country.entity.JyUser;

/**
 * The HTTP side of the tests: a loopback server that the JVM's proxy settings point the app at, so the
 * URLs in the code stay as written. A test says what each endpoint answers; every request is kept.
 */
public final class TestServer {

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String url;
        public final String body;

        Request(String method, String url, String body) {
            this.method = method;
            this.url = url;
            this.body = body;
        }

        /** A form or query parameter, decoded. */
        public String param(String name) {
            String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : "";
            for (String source : new String[] {body, query}) {
                for (String pair : source.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                        return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    }
                }
            }
            return null;
        }
    }

    private static HttpServer server;
    private static ServerSocket tlsProxy;
    private static SSLContext clientTls;
    private static final Map<String, Function<Request, String>> ROUTES = new LinkedHashMap<>();
    private static final List<Request> REQUESTS = new ArrayList<>();

    private TestServer() {
    }

    /** Starts the server once and points http.proxyHost/http.proxyPort at it; clears routes and requests. */
    public static synchronized void start() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                try (InputStream in = exchange.getRequestBody()) {
                    in.transferTo(buf);
                }
                Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                        buf.toString(StandardCharsets.UTF_8));
                Function<Request, String> route = null;
                synchronized (TestServer.class) {
                    REQUESTS.add(request);
                    for (Map.Entry<String, Function<Request, String>> e : ROUTES.entrySet()) {
                        if (request.url.contains(e.getKey())) {
                            route = e.getValue();
                        }
                    }
                }
                byte[] out = route == null ? new byte[0] : route.apply(request).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
                exchange.sendResponseHeaders(route == null ? 404 : 200, out.length == 0 ? -1 : out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            });
            server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            System.setProperty("http.nonProxyHosts", "");
        }
        synchronized (TestServer.class) {
            ROUTES.clear();
            REQUESTS.clear();
        }
    }

    /**
     * Also answers https URLs (call after start()): https.proxyHost points at a CONNECT proxy that ends
     * TLS with a throwaway self-signed key (made by the JDK's keytool, trusted by HttpsURLConnection in
     * this JVM) and hands the requests to the same routes. Their Request.url is the path only.
     */
    public static void startHttps() throws Exception {
        boolean first = startTls();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory()); // set again: not kept between tests
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
        if (!first) {
            return;
        }
        // one request now, so the TLS classes are set up before the app's first https call
        HttpURLConnection warmUp = (HttpURLConnection) new URL("https://testserver.warmup/").openConnection();
        warmUp.getResponseCode();
        warmUp.disconnect();
        synchronized (TestServer.class) {
            REQUESTS.removeIf(r -> r.url.equals("/"));
        }
    }

    private static synchronized boolean startTls() throws Exception {
        if (tlsProxy != null) {
            return false;
        }
        File keys = File.createTempFile("testserver", ".p12");
        keys.delete();
        keys.deleteOnExit();
        char[] pass = "testserver".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "test", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=test",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "testserver", "-keypass",
                "testserver").redirectErrorStream(true).start();
        keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
        keytool.waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(store, pass);
        SSLContext serverTls = SSLContext.getInstance("TLS");
        serverTls.init(kmf.getKeyManagers(), null, null);
        X509TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        clientTls = SSLContext.getInstance("TLS");
        clientTls.init(null, new TrustManager[] {trustAll}, null);
        tlsProxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = tlsProxy.accept();
                    daemon(() -> tunnel(client, serverTls));
                } catch (Exception e) {
                    return;
                }
            }
        }, "TestServer-tls");
        acceptor.setDaemon(true);
        acceptor.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tlsProxy.getLocalPort()));
        return true;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "TestServer-tunnel");
        t.setDaemon(true);
        t.start();
    }

    /** Reads the CONNECT head, ends TLS and pipes the plain bytes to and from the HTTP server. */
    private static void tunnel(Socket client, SSLContext tls) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    client.close();
                    return;
                }
                head.append((char) b);
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            client.getOutputStream().flush();
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, "127.0.0.1", client.getPort(), true);
            secure.setUseClientMode(false);
            Socket plain = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
            daemon(() -> pipe(secure, plain));
            pipe(plain, secure);
        } catch (Exception e) {
            // the client went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (Exception e) {
            // one side closed
        } finally {
            try {
                to.close();
                from.close();
            } catch (Exception e) {
                // already closed
            }
        }
    }

    /** Requests whose URL holds this part get this answer (the last one given wins). */
    public static synchronized void answer(String urlPart, String json) {
        ROUTES.put(urlPart, r -> json);
    }

    public static synchronized void answer(String urlPart, Function<Request, String> answer) {
        ROUTES.put(urlPart, answer);
    }

    /** The last request whose URL holds this part, or null. */
    public static synchronized Request last(String urlPart) {
        for (int i = REQUESTS.size() - 1; i >= 0; i--) {
            if (REQUESTS.get(i).url.contains(urlPart)) {
                return REQUESTS.get(i);
            }
        }
        return null;
    }

    /** How many requests so far have this part in their URL or body. */
    public static synchronized int count(String part) {
        int n = 0;
        for (Request r : REQUESTS) {
            if (r.url.contains(part) || r.body.contains(part)) {
                n++;
            }
        }
        return n;
    }

    /** Runs the main looper until a request to urlPart has been answered and its callbacks ran. */
    public static Request await(String urlPart) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (last(urlPart) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        settle();
        return last(urlPart);
    }

    /** Lets background work finish and the main looper run what it posted. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Stores a logged-in user as a login does, and returns it. */
    public static JyUser login(String personId, String userType) {
        JyUser user = new JyUser();
        user.setPersonid(personId);
        user.setAccount("acc" + personId);
        user.setName("用户" + personId);
        user.setUsertype(userType);
        user.setClassid("c1");
        user.setClassname("一年级一班");
        user.setOrgid("o1");
        user.setOrganame("实验小学");
        user.setUsessionid("session-" + personId);
        EyuApplication.I.saveObject(user, "eyu.user");
        EyuPreference.I().setAccount(user.getAccount());
        EyuPreference.I().setPersonId(personId);
        EyuPreference.I().setPwd("secret");
        EyuPreference.I().setUserType(userType);
        EyuPreference.I().setIfHasLogin(true);
        EyuPreference.I().putBoolean("PrivacyPolicy", true);
        return user;
    }
}
