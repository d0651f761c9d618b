package net.cylalix.app.country;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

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
