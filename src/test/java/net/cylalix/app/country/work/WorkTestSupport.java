package net.cylalix.app.country.work;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.NewHomeWorkItem;
import net.cylalix.app.country.entity.WorkClassInfoBean;

/** Small shared pieces of the work-area tests. */
final class WorkTestSupport {

    private WorkTestSupport() {
    }

    /** Logs in and stores the class list (and, for a parent, the first child) the work screens read. */
    static JyUser login(String id, String type, String childId) {
        JyUser user = TestServer.login(id, type);
        user.setClassEntitys("[{\"classId\":\"c1\",\"className\":\"一班\"},{\"classId\":\"c2\",\"className\":\"二班\"}]");
        if (childId != null) {
            user.setChilds("[{\"personid\":\"" + childId + "\",\"name\":\"小明\"}]");
        }
        EyuApplication.I.saveObject(user, "eyu.user");
        return user;
    }

    /** A homework item h1 for class c1 as the lists hand it to the detail screens. */
    static NewHomeWorkItem item(String fromType, String hwType) {
        NewHomeWorkItem item = new NewHomeWorkItem();
        item.setFromType(fromType);
        item.setHwType(hwType);
        item.setHgid("h1");
        item.setContent("朗读课文");
        item.setSubject("语文");
        item.setCreateTime("2020-01-02 08:00:00");
        item.setPlanFinishTime("2020-01-03 20:00");
        item.setNeedAnswer("1");
        item.setHasSubmit(1);
        WorkClassInfoBean c = new WorkClassInfoBean();
        c.setCid("c1");
        c.setcName("一班");
        c.setPhid("g1");
        c.setCompeletNum("1");
        c.setTotalNum("2");
        item.getClassInfoBeans().add(c);
        return item;
    }

    /** Keeps the Bundles posted on the EventBus (screens left open by other tests may post too). */
    public static class BundleCatcher {
        private final List<Bundle> posted = new ArrayList<Bundle>();

        public void onEvent(Bundle b) {
            posted.add(b);
        }

        /** The last posted Bundle holding this key. */
        Bundle with(String key) {
            for (int i = posted.size() - 1; i >= 0; i--) {
                if (posted.get(i).containsKey(key)) {
                    return posted.get(i);
                }
            }
            throw new AssertionError("nothing posted with " + key);
        }
    }

    /** Like TestServer.await, after letting the screen's delayed first load (postDelayed up to 500 ms) start. */
    static TestServer.Request await(String urlPart) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return TestServer.await(urlPart);
    }

    /** Runs the main looper until a request to urlPart newer than {@code before} was answered. */
    static TestServer.Request awaitNext(String urlPart, TestServer.Request before) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long end = System.currentTimeMillis() + 10000;
        while (TestServer.last(urlPart) == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        TestServer.settle();
        return TestServer.last(urlPart);
    }

    /** Calls a method of the "jslistener" object a page in this WebView talks to, as the page's script would. */
    static void js(WebView web, String name, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("jslistener");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** The first view under root of the given type, or showing the given text. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The JSON a page got through loadUrl("javascript:init('<base64>');"). */
    static String initData(String url) throws Exception {
        if (url == null || !url.startsWith("javascript:init('")) {
            throw new AssertionError("page got no init(): " + url);
        }
        return new String(Base64.decode(url.substring(17, url.length() - 3), Base64.NO_WRAP), "UTF-8");
    }
}
