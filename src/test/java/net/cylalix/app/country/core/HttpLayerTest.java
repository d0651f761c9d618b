/*
 * Drives the app's HTTP helpers against a local TestServer under Robolectric and checks both
 * sides: the request each manager call sends, and which listener callbacks follow and in what
 * order. setUp starts the server, logs in person p1 and resets the portal URL before each test, so
 * manager calls carry p1's identity. Each test registers canned answers with TestServer.answer
 * before it triggers a call. It then blocks on TestServer.await for that path, so the assertions
 * run only after the request has arrived. Recorder captures the listener calls and marks any
 * callback that did not come on the main looper.
 */
package net.cylalix.app.country.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.BaseResponse;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.ArchivesPublishManager;
import net.cylalix.app.country.manager.ChangePwdManager;
import net.cylalix.app.country.manager.HomeWorkFilePathManager;
import net.cylalix.app.country.manager.UpLoadManager;
import net.cylalix.app.country.manager.UserInfoUpdateManager;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FinalHttp and the managers' start... forms: what reaches the server, and what the listener hears back. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    /** Records the listener calls in order; "off-main" if one came on another thread. */
    static class Recorder<T> implements AbstractWebLoadManager.OnWebLoadListener<T> {
        /**
         * Each entry is the callback name, with "off-main " in front when it did not run on the
         * main looper; tests compare the whole list, so a callback on another thread or an extra
         * callback makes the equality fail.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Last value given to OnEnd; it stays null until OnEnd runs, and OnEnd may also set it to
         * null, as the empty-answer case shows.
         */
        T result;

        private void note(String call) {
            // Looper.myLooper() returns null on a thread without a looper, which also differs from
            // the main looper, so such calls are marked off-main as well.
            calls.add(Looper.myLooper() == Looper.getMainLooper() ? call : "off-main " + call);
        }

        @Override
        public void OnStart() {
            note("start");
        }

        @Override
        public void OnError(String error) {
            note("error " + error);
        }

        @Override
        public void OnEnd(T r) {
            result = r;
            note("end");
        }
    }

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login("p1", "1");
        HttpActions.resetPortalUrl(); // as a login does; earlier tests may have moved the portal
    }

    @Test
    public void formPostSendsEncodedParamsAndHandsBackTheParsedAnswer() throws Exception {
        // The answer is registered before the call, so the request reaches a routed path rather
        // than the unrouted 404 case tested below.
        TestServer.answer("/mobileResetpassword", "{\"result\":\"000000\",\"desc\":\"修改成功\"}");
        ChangePwdManager manager = new ChangePwdManager();
        Recorder<BaseResponse> listener = new Recorder<>();
        manager.setOnWebLoadListener(listener);
        // The passwords hold a space, '&', '=' and non-ASCII text; reading them back intact
        // through sent.param shows the form body was URL-encoded, since a raw '&' or '=' would
        // split the newPassword field.
        manager.changePwdWithPlatformCode("p1", "旧 密码", "a&b=c", "420100", "000000");

        TestServer.Request sent = TestServer.await("/mobileResetpassword");
        assertEquals("POST", sent.method);
        assertEquals("p1", sent.param("personId"));
        assertEquals("旧 密码", sent.param("oldPassword"));
        assertEquals("a&b=c", sent.param("newPassword"));
        // Exactly one start and then one end, both on the main thread; an error callback or
        // delivery on another thread would change this list.
        assertEquals(Arrays.asList("start", "end"), listener.calls);
        assertEquals("000000", listener.result.getResult());
        assertEquals("修改成功", listener.result.getDesc());
    }

    @Test
    public void eachStartFormSendsItsBodyShape() throws Exception {
        TestServer.answer("/", "{}");
        // The filePath value nested in data is what HomeWorkFilePathManager is expected to hand
        // its listener as a plain String.
        TestServer.answer("/getFilePath", "{\"data\":{\"filePath\":\"http://files.example/a.doc\"}}");

        // No listener is set for these calls; only the shape of each request is checked.
        new UpLoadManager().upload("QUJD");
        assertEquals("QUJD", TestServer.await("/uploadHeadPic").param("userHeadLogo"));

        // The null argument leaves the smallLogoUrl key out of the JSON body altogether rather
        // than writing it with a null value, as the has() check asserts.
        new UpLoadManager().saveHeadLogo("p1", "000000", "big", null);
        TestServer.Request json = TestServer.await("/saveUserHeadLogoByUrl");
        JSONObject body = new JSONObject(json.body);
        assertEquals("p1", body.getString("personid"));
        assertEquals("big", body.getString("largeLogoUrl"));
        assertFalse(body.has("smallLogoUrl"));

        new UserInfoUpdateManager().getUserInfo();
        TestServer.Request get = TestServer.await("/GetInfo");
        assertEquals("GET", get.method);
        // The route travels in an r= query parameter followed by '&', so the check is on the URL
        // text; userid is not passed by the caller and comes from the p1 login in setUp.
        assertTrue(get.url, get.url.contains("r=api/Version/GetInfo&"));
        assertEquals("p1", get.param("userid"));

        new UserInfoUpdateManager().queryUnReadCount("000000", "0");
        // The count query wraps its fields in a params object; userId again comes from the login,
        // not from the arguments.
        assertEquals("p1", new JSONObject(TestServer.await("/GetCounts").body)
                .getJSONObject("params").getString("userId"));

        HomeWorkFilePathManager path = new HomeWorkFilePathManager();
        Recorder<String> listener = new Recorder<>();
        path.setOnWebLoadListener(listener);
        path.getFilePath("r9");
        TestServer.Request noParams = TestServer.await("/getFilePath");
        assertEquals("GET", noParams.method);
        // endsWith pins the whole query string: resourceId is the only parameter on this URL,
        // unlike GetInfo, which also carries the user id.
        assertTrue(noParams.url, noParams.url.endsWith("getFilePath?resourceId=r9"));
        assertEquals("http://files.example/a.doc", listener.result);
    }

    @Test
    public void multipartFormCarriesFieldsAndFiles() throws Exception {
        // TestServer's HTTPS side is started here; no other test in this class starts it.
        TestServer.startHttps();
        TestServer.answer("/groupup/add", "{\"result\":\"000000\"}");
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        // The file list holds one path, and the body is expected to carry it as a part named
        // myfiles0 with the temp file's own name, next to the text fields.
        new ArchivesPublishManager().publishArchivesWord("1", "班级圈", "c1", "o1", "实验小学", "g1", "王老师", "p1",
                "春游照片", "1", "2", "0", Collections.singletonList(photo.getPath()), "");

        String body = TestServer.await("/groupup/add").body;
        assertTrue(body, body.contains("name=\"publishContent\""));
        assertTrue(body, body.contains("春游照片"));
        assertTrue(body, body.contains("name=\"myfiles0\"; filename=\"" + photo.getName() + "\""));
        assertTrue(body, body.contains("JPEGDATA"));
    }

    @Test
    public void errorAnswersReachTheListenerAsMessages() throws Exception {
        // HTTP error: nothing is routed, so the server answers 404
        ChangePwdManager manager = new ChangePwdManager();
        // The same manager and Recorder serve all four cases, with calls cleared before each new
        // one.
        Recorder<BaseResponse> listener = new Recorder<>();
        manager.setOnWebLoadListener(listener);
        manager.changePwd("p1", "a", "b");
        TestServer.await("/mobileResetpassword");
        // A 404 reaches OnError as a fixed message rather than as the status code, and start is
        // still reported first.
        assertEquals(Arrays.asList("start", "error 服务器繁忙，请稍后再试"), listener.calls);

        // no answer: the connection is dropped without a response
        TestServer.start();
        // TestServer.start() is called again before each case, as in setUp, and each case then
        // registers its own answer for the path.
        TestServer.answer("/mobileResetpassword", r -> {
            // A throwing handler is how this test gets no response; the expected message differs
            // from the 404 one, so the two failures can be told apart.
            throw new IllegalStateException("dropped");
        });
        listener.calls.clear();
        manager.changePwd("p1", "a", "b");
        TestServer.await("/mobileResetpassword");
        assertEquals(Arrays.asList("start", "error 网络异常，请检查网络后重试"), listener.calls);

        // an answer that is not JSON
        TestServer.start();
        TestServer.answer("/mobileResetpassword", "<html>502 Bad Gateway</html>");
        listener.calls.clear();
        manager.changePwd("p1", "a", "b");
        TestServer.await("/mobileResetpassword");
        // A body that is not JSON gives a third, parse-failure message instead of end.
        assertEquals(Arrays.asList("start", "error 数据解析失败"), listener.calls);

        // an empty answer ends with no result
        TestServer.start();
        TestServer.answer("/mobileResetpassword", "");
        listener.calls.clear();
        manager.changePwd("p1", "a", "b");
        TestServer.await("/mobileResetpassword");
        // Unlike the non-JSON case, no error is reported; OnEnd runs and receives null.
        assertEquals(Arrays.asList("start", "end"), listener.calls);
        assertNull(listener.result);
    }

    @Test
    public void downloadWritesTheFileAndReportsProgress() throws Exception {
        TestServer.answer("/notice.doc", "DOCUMENT-BYTES");
        // The file sits in a dl subdirectory that this test does not create before the download.
        File target = new File(EyuApplication.I.getCacheDir(), "dl/notice.doc");
        final List<String> calls = new ArrayList<>();
        AjaxCallBack<File> callBack = new AjaxCallBack<File>() {
            @Override
            public void onLoading(long count, long current) {
                calls.add("loading " + current + "/" + count);
            }

            @Override
            public void onSuccess(File file) {
                calls.add("success " + file.getName());
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                calls.add("failure " + errorNo);
            }
        };
        // The URL names the files.example host, yet the request is awaited at TestServer, so the
        // test expects FinalHttp to reach the test server for this host.
        new FinalHttp().download("http://files.example/notice.doc", target.getPath(), callBack);
        TestServer.await("/notice.doc");
        // 14 is the byte length of DOCUMENT-BYTES: one loading call with current equal to count,
        // then success with the written file.
        assertEquals(Arrays.asList("loading 14/14", "success notice.doc"), calls);
        assertEquals("DOCUMENT-BYTES", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        calls.clear();
        TestServer.start();
        File missing = new File(EyuApplication.I.getCacheDir(), "dl/missing.doc");
        new FinalHttp().download("http://files.example/missing.doc", missing.getPath(), callBack);
        TestServer.await("/missing.doc");
        // The 404 status arrives as errorNo with no loading call, and no file is left at the
        // target path.
        assertEquals(Collections.singletonList("failure 404"), calls);
        assertFalse(missing.exists());
    }
}
