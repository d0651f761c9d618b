/*
 * Checks MainActivity's apps tab and MeActivity against TestServer for user p1 with stored session
 * "s1". appsPage opens the apps tab and hands back the WebView inside its pull-to-refresh view.
 * The tests then call its WebViewClient's shouldOverrideUrlLoading with sample links and read the
 * next started Intent through Screens. Non-native links go through a heartbeat check, an optional
 * /verifyUser renewal and a ticket request, and the ticket is appended to the opened URL. The scan
 * and the Me tests check the requests sent and the screens opened from each row.
 */
package net.cylalix.app.country.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;
import android.widget.TextView;

import com.dtr.zbar.scan.CaptureActivity;
import com.whty.app.educloud.EduCloudActivity;
import com.zbar.lib.work.QrcodeAudioRecordActivity;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.QrcodeWork;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.ui.archives.ArchivesActivity;
import net.cylalix.app.country.ui.gateway.CrossWalkActivity;
import net.cylalix.app.country.ui.gateway.GatewayFragment;
import net.cylalix.app.country.ui.settings.MeActivity;
import net.cylalix.app.country.ui.settings.SettingPreviewH5Activity;
import net.cylalix.app.country.ui.settings.SettingsActivity;
import net.cylalix.app.country.ui.settings.UserInfoActivity;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The "应用" tab (GatewayFragment: the app page and its links) and the "我" tab (MeFragment). */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private JyUser user;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        user = TestServer.login("p1", "1");
        // Session "s1" appears in the app page URL and in the first ticket, T-s1.
        EyuPreference.I().putString("usessionid", "s1");
    }

    @Test
    public void appsTabLoadsTheAppPageForTheUserAndOpensNativeLinks() throws Exception {
        WebView page = appsPage();
        // The query is built from the logged-in user's fields: the session, organisation id o1,
        // user type 1, the percent-encoded organisation name, the person id, the platform code and
        // the fixed phoneCode.
        assertEquals(HttpActions.APP_FIRST_URL + "usessionid=s1&orgaid=o1&usertype=1&organame=%E5%AE%9E%E9%AA%8C%E5%B0%8F%E5%AD%A6"
                + "&personId=p1&platformCode=000000&phoneCode=jxb", shadowOf(page).getLastLoadedUrl());
        WebViewClient links = shadowOf(page).getWebViewClient();
        // A native_820 link returns true, so the WebView does not load it, and starts
        // ArchivesActivity instead. native_821 opens EduCloudActivity with the person id as
        // userId. A link with edite_nat=1 opens CrossWalkActivity and passes showTitle=false
        // along.
        assertTrue(links.shouldOverrideUrlLoading(page, "http://apps.example/go/native_820"));
        assertEquals(ArchivesActivity.class.getName(), Screens.next());
        links.shouldOverrideUrlLoading(page, "http://apps.example/go/native_821");
        Intent cloud = Screens.nextIntent();
        assertEquals(EduCloudActivity.class.getName(), cloud.getComponent().getClassName());
        assertEquals("p1", cloud.getStringExtra("userId"));
        links.shouldOverrideUrlLoading(page, "http://apps.example/edit?edite_nat=1&showTitle=false");
        Intent editor = Screens.nextIntent();
        assertEquals(CrossWalkActivity.class.getName(), editor.getComponent().getClassName());
        assertFalse(editor.getBooleanExtra("showTitle", true));
    }

    @Test
    public void otherAppLinksOpenWithATicketAfterRenewingAStaleSession() throws Exception {
        TestServer.startHttps();
        WebView page = appsPage();
        TestServer.answer("/heartbeat/openRest/", "{\"result\":\"000000\"}");
        // The ticket echoes the session it was asked with, so the URL shows which session was
        // used: T-s1 before renewal, T-s2 after.
        TestServer.answer("/ndrpss/getticket", r -> "{\"result\":\"000000\",\"data\":{\"ticket\":\"T-"
                + r.param("usessionid") + "\"}}");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://apps.example/app/page");
        TestServer.await("/ndrpss/getticket");
        Intent open = Screens.nextIntent();
        assertEquals(CrossWalkActivity.class.getName(), open.getComponent().getClassName());
        // The ticket is joined with '?' when the link has no query, and with '&' when it already
        // has one, as the x=1 link below shows.
        assertEquals("http://apps.example/app/page?ticket=T-s1", open.getStringExtra("url"));

        // A heartbeat result of 300000 makes the link renew the session through /verifyUser with
        // the stored password. The new usessionid is saved and is the one used for the ticket.
        TestServer.answer("/heartbeat/openRest/", "{\"result\":\"300000\"}"); // the session ran out
        TestServer.answer("/verifyUser", "{\"result\":\"000000\",\"usessionid\":\"s2\",\"token\":\"k2\"}");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://apps.example/app/other?x=1");
        TestServer.Request verify = TestServer.await("/verifyUser");
        assertEquals("secret", verify.param("password"));
        assertTrue(verify.url, verify.url.startsWith("/")); // through the TLS tunnel, not the plain proxy
        TestServer.await("/ndrpss/getticket");
        assertEquals("s2", EyuPreference.I().getString("usessionid", ""));
        assertEquals("http://apps.example/app/other?x=1&ticket=T-s2", Screens.nextIntent().getStringExtra("url"));
    }

    /**
     * With an empty stored session the heartbeat is skipped, which is why no heartbeat answer is
     * installed here. The link logs in at once and then fetches the ticket with the new session
     * s3.
     */
    @Test
    public void anAppLinkWithoutAStoredSessionLogsInThenOpens() throws Exception {
        TestServer.startHttps();
        WebView page = appsPage();
        EyuPreference.I().putString("usessionid", "");
        TestServer.answer("/verifyUser", "{\"result\":\"000000\",\"usessionid\":\"s3\",\"token\":\"k3\"}");
        TestServer.answer("/ndrpss/getticket", r -> "{\"result\":\"000000\",\"data\":{\"ticket\":\"T-"
                + r.param("usessionid") + "\"}}");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://apps.example/app/page");
        TestServer.await("/verifyUser");
        TestServer.await("/ndrpss/getticket");
        assertEquals("http://apps.example/app/page?ticket=T-s3", Screens.nextIntent().getStringExtra("url"));
    }

    /**
     * Each native_824 link starts CaptureActivity, whose scanned text comes from TEXT_PROPERTY,
     * and the code is then looked up at /resCodeInfo/<code>. K2 is scanned first, so its refusal
     * toast is checked against the last toast. K1's lookup opens QrcodeAudioRecordActivity with
     * the person id and the parsed QrcodeWork.
     */
    @Test
    public void scanLooksUpTheCodesWorkAndOpensItsRecorder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestServer.answer("/resCodeInfo/K1", "{\"result\":\"000000\",\"data\":{\"resCodeInfo\":{\"lessonId\":\"L1\",\"queId\":\"Q1\"}}}");
        TestServer.answer("/resCodeInfo/K2", "{\"result\":\"100001\",\"resultDesc\":\"二维码已失效\"}");
        WebView page = appsPage();
        for (String code : new String[] {"K2", "K1"}) {
            System.setProperty(CaptureActivity.TEXT_PROPERTY, code);
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://apps.example/go/native_824");
            Robolectric.buildActivity(CaptureActivity.class, Screens.nextIntent()).setup();
            TestServer.await("/resCodeInfo/" + code);
        }
        System.clearProperty(CaptureActivity.TEXT_PROPERTY);
        Intent rec = Screens.nextIntent();
        assertEquals(QrcodeAudioRecordActivity.class.getName(), rec.getComponent().getClassName());
        assertEquals("p1", rec.getStringExtra("UserId"));
        assertEquals("L1", ((QrcodeWork) rec.getSerializableExtra("QrcodeWork")).data.resCodeInfo.lessonId);
        // The recorder Intent was already taken, so nothing else was started by either scan.
        assertEquals(null, Screens.next()); // the refused code opens nothing
        assertEquals("二维码已失效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void meTabShowsTheUserAndOpensItsRows() throws Exception {
        // An empty icon reply is enough; the test only checks that the request carries the person
        // id.
        TestServer.answer("r=api/icon/index", "");
        ActivityController<MeActivity> controller = Robolectric.buildActivity(MeActivity.class).setup();
        MeActivity me = controller.get();
        // The name and account texts come from the user saved by TestServer.login.
        assertEquals("用户p1", ((TextView) me.findViewById(R.id.name)).getText().toString());
        assertEquals("账号：accp1", ((TextView) me.findViewById(R.id.account)).getText().toString());
        assertEquals(View.VISIBLE, me.findViewById(R.id.lay_contacts).getVisibility());
        assertEquals("p1", TestServer.await("r=api/icon/index").param("id"));

        me.findViewById(R.id.settings_user).performClick();
        assertEquals(UserInfoActivity.class.getName(), Screens.next());
        me.findViewById(R.id.setting).performClick();
        assertEquals(SettingsActivity.class.getName(), Screens.next());
        me.findViewById(R.id.kebiao).performClick();
        Intent h5 = Screens.nextIntent();
        assertEquals(SettingPreviewH5Activity.class.getName(), h5.getComponent().getClassName());
        // The schedule row opens the H5 screen with the CLASS_SCHEDULE URL and the title bar
        // hidden.
        assertEquals(HttpActions.CLASS_SCHEDULE, h5.getStringExtra("h5_url"));
        assertFalse(h5.getBooleanExtra("isShowTitleBar", true));

        user.setName("王老师");
        EyuApplication.I.saveObject(user, "eyu.user");
        controller.pause().resume(); // a name changed on another screen shows on return
        assertEquals("王老师", ((TextView) me.findViewById(R.id.name)).getText().toString());
    }

    /**
     * needLogin false lets MainActivity open directly. Tab 1 is the apps tab, and the idle lets
     * its fragment transaction commit before findFragmentById looks up the container.
     */
    private WebView appsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("needLogin", false))
                .setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(main.getMainLooper()).idle();
        GatewayFragment apps = (GatewayFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        return ((PullToRefreshWebView) apps.getView().findViewById(R.id.ptrwebView)).getRefreshableView();
    }
}
