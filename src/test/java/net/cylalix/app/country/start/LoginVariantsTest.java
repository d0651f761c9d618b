/*
 * Exercises LoginActivity's sign-in routes against TestServer, with a fresh LoginActivity built in
 * setUp and destroyed in tearDown. QQ and WeChat identities come from system properties read by
 * stubs and are sent to /thirdAccountLogin. Password logins go to /mockLogin, whose result code
 * picks the next step: a platform picker, the real-name and phone screens, an error toast, or the
 * main screen. Each test answers the endpoints it needs, clicks through, then checks the request
 * parameters, the stored preferences and the next started activity.
 */
package net.cylalix.app.country.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.AccountHistory;
import net.cylalix.app.country.ui.LoginActivity;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.ui.VerifyPhoneActivity;
import net.cylalix.app.country.ui.VerifyRealNameActivity;
import net.cylalix.app.country.ui.login.BindAccountActivity;
import net.cylalix.app.country.wxapi.WXEntryActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The ways to sign in beside the password: QQ, WeChat, several platforms, real-name check, errors. */
@RunWith(RobolectricTestRunner.class)
public class LoginVariantsTest {

    /**
     * Holds the LoginActivity under test; the type helper and most clicks go through it.
     */
    private ActivityController<LoginActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.startHttps();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
    }

    @After
    public void tearDown() {
        // The stub open ids are read from system properties, so they are cleared to keep one
        // test's identity from reaching the next.
        System.clearProperty("stub.qq.openid");
        System.clearProperty("stub.wechat.openid");
        controller.destroy(); // LoginActivity listens on the app-wide EventBus
    }

    /**
     * For a QQ sign-in the request carries opertype "3" and the open id under "qq". On success the
     * third-party flag and uid are stored, and the person id "p9" comes from Screens.USER.
     */
    @Test
    public void qqSignInLogsInWithTheThirdAccount() throws Exception {
        System.setProperty("stub.qq.openid", "qq-open-1");
        TestServer.answer("/thirdAccountLogin", Screens.USER);
        controller.get().findViewById(R.id.layout_login_qq).performClick();

        TestServer.Request sent = TestServer.await("/thirdAccountLogin");
        assertEquals("3", Screens.json(sent, "opertype"));
        assertEquals("qq-open-1", Screens.json(sent, "qq"));
        assertTrue(EyuPreference.I().getBoolean("third_login_flag", false));
        assertEquals("qq-open-1", EyuPreference.I().getString("third_login_uid", ""));
        assertEquals("p9", EyuPreference.I().getPersonId());
        assertEquals(MainActivity.class.getName(), Screens.next());
    }

    /**
     * WeChat sign-in starts with a code that WXEntryActivity exchanges at /sns/oauth2/access_token
     * for an openid and access token. The login request then carries opertype "4" and the openid
     * under "weixin". Result 301001 opens BindAccountActivity with the token. Binding posts the
     * openid and username, then returns to LoginActivity with the typed password.
     */
    @Test
    public void weChatSignInOfAnUnboundAccountBindsAnExistingOne() throws Exception {
        System.setProperty("stub.wechat.openid", "wx-code-1");
        TestServer.answer("/sns/oauth2/access_token", "{\"openid\":\"wx-open-1\",\"access_token\":\"wx-token\"}");
        TestServer.answer("/thirdAccountLogin", "{\"result\":\"301001\"}");
        controller.get().findViewById(R.id.layout_login_wx).performClick();

        Intent toWeChatEntry = Screens.nextIntent(); // the WeChat app answers through the app's WXEntryActivity
        assertEquals(WXEntryActivity.class.getName(), toWeChatEntry.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, toWeChatEntry).setup();
        assertEquals("wx-code-1", TestServer.await("/sns/oauth2/access_token").param("code"));

        TestServer.Request sent = TestServer.await("/thirdAccountLogin");
        assertEquals("4", Screens.json(sent, "opertype"));
        assertEquals("wx-open-1", Screens.json(sent, "weixin"));
        Intent toBind = Screens.nextIntent();
        assertEquals("wx-token", toBind.getStringExtra("WXToken"));
        BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class, toBind).setup().get();
        TestServer.answer("/thirdAccountBind", "{\"result\":\"000000\"}");
        Screens.type(bind, R.id.account, "t9");
        Screens.type(bind, R.id.password, "pw9");
        bind.findViewById(R.id.bindBtn).performClick();
        TestServer.Request bound = TestServer.await("/thirdAccountBind");
        assertEquals("wx-open-1", bound.param("weixin"));
        assertEquals("t9", bound.param("username"));
        Intent back = Screens.nextIntent(); // the login screen then logs in with the bound account
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("pw9", back.getStringExtra("password"));
    }

    @Test
    public void multiPlatformAnswerLogsInOnThePickedPlatform() throws Exception {
        String choice = "{\"result\":\"301000\",\"data\":[{\"platformName\":\"湖北\",\"platformCode\":\"420000\"},"
                + "{\"platformName\":\"湖南\",\"platformCode\":\"430000\"}]}";
        // The first request has no platformCode and gets the platform list. The retry carries the
        // chosen code and gets the user.
        TestServer.answer("/mockLogin", r -> r.param("platformCode") == null ? choice : Screens.USER);
        type("t9", "pw9");
        controller.get().findViewById(R.id.loginBtn).performClick();
        TestServer.await("/mockLogin");
        // The platform reply is stored under a key made from "muti_platform_" and the account
        // name.
        assertEquals(choice, EyuPreference.I().getString("muti_platform_t9", ""));

        View popup = Screens.window(R.id.wheelview);
        popup.findViewById(R.id.confirm).performClick(); // the first platform is selected
        // Confirming resends the login with platformCode "420000", the first entry's code, and
        // that retry completes the login.
        TestServer.settle();
        TestServer.Request again = TestServer.last("/mockLogin");
        assertEquals("420000", again.param("platformCode"));
        assertEquals("p9", EyuPreference.I().getPersonId());
        assertEquals(MainActivity.class.getName(), Screens.next());
    }

    /**
     * A user whose isCertValid is 0 is not marked as logged in. Instead the user goes to the
     * real-name screen, then the phone screen, whose next button posts /cert/validateUser with the
     * typed name, the id number and userIdentity "2" from the second type button.
     */
    @Test
    public void unverifiedUserPassesTheRealNameCheckBeforeTheMainScreen() throws Exception {
        TestServer.answer("/mockLogin", Screens.USER.replace("\"isCertValid\":1", "\"isCertValid\":0"));
        TestServer.answer("/cert/validateUser", "{\"result\":\"000000\"}");
        type("t9", "pw9");
        controller.get().findViewById(R.id.loginBtn).performClick();
        TestServer.await("/mockLogin");
        assertFalse(EyuPreference.I().getBoolean("ifhaslogin", true));
        Intent toRealName = Screens.nextIntent();
        assertEquals(VerifyRealNameActivity.class.getName(), toRealName.getComponent().getClassName());

        VerifyRealNameActivity realName = Robolectric.buildActivity(VerifyRealNameActivity.class, toRealName).setup().get();
        Screens.type(realName, R.id.et_name, "王小明");
        Screens.type(realName, R.id.et_id_card, "11010119900307123X");
        realName.findViewById(R.id.tv_user_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_type2).performClick();
        Screens.type(realName, R.id.et_user_school, "实验小学");
        realName.findViewById(R.id.btn_verify_next).performClick();
        Intent toPhone = Screens.nextIntent();

        VerifyPhoneActivity phone = Robolectric.buildActivity(VerifyPhoneActivity.class, toPhone).setup().get();
        Screens.type(phone, R.id.et_phone, "13800138000");
        Screens.type(phone, R.id.securityCode, "1234");
        ((CheckBox) phone.findViewById(R.id.verify_contract_accept)).setChecked(true);
        phone.findViewById(R.id.nextBtn).performClick();
        TestServer.Request sent = TestServer.await("/cert/validateUser");
        assertEquals("王小明", Screens.json(sent, "name"));
        assertEquals("11010119900307123X", Screens.json(sent, "idCardNo"));
        assertEquals("2", Screens.json(sent, "userIdentity"));
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        assertTrue(phone.isFinishing());

        // Results travel back by hand: from the phone screen to the real-name screen, then from
        // the real-name screen to the login screen. Only after the login screen receives RESULT_OK
        // is ifhaslogin true and MainActivity started.
        shadowOf(realName).receiveResult(toPhone, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(realName).getResultCode());
        shadowOf(controller.get()).receiveResult(toRealName, Activity.RESULT_OK, null);
        assertTrue(EyuPreference.I().getBoolean("ifhaslogin", false));
        assertEquals(MainActivity.class.getName(), Screens.next());
    }

    /**
     * An empty account is refused before any request is sent. Result 000011 shows the
     * student-account message, and 300001 shows the reply's desc. In every case no screen is
     * started and ifhaslogin stays false.
     */
    @Test
    public void refusedLoginsShowWhyAndStayOnTheLoginScreen() throws Exception {
        controller.get().findViewById(R.id.loginBtn).performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());

        TestServer.answer("/mockLogin", "{\"result\":\"000011\"}");
        type("s9", "pw9");
        controller.get().findViewById(R.id.loginBtn).performClick();
        TestServer.await("/mockLogin");
        assertEquals("暂不提供学生账号登录", ShadowToast.getTextOfLatestToast());

        TestServer.answer("/mockLogin", "{\"result\":\"300001\",\"desc\":\"密码错误\"}");
        controller.get().findViewById(R.id.loginBtn).performClick();
        TestServer.settle();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.next());
        assertFalse(EyuPreference.I().getBoolean("ifhaslogin", false));
    }

    /**
     * Two accounts are saved, with t9 saved last, while the stored current account is old1. The
     * fields still open on t9 with its password, and typing old1 fills in pwOld. Logging in as t9,
     * which differs from the stored old1, sets PushSetUp true and isNotifySoundAllow false. It
     * also moves t9 to the front of the history.
     */
    @Test
    public void savedAccountsFillInAndAnotherAccountGetsDefaultNotifySettings() throws Exception {
        AccountHistory history = new AccountHistory();
        history.save("old1", "pwOld", null);
        history.save("t9", "pw9", null);
        EyuPreference.I().setAccount("old1");
        EyuPreference.I().putBoolean("PushSetUp", false);
        EyuPreference.I().putBoolean("isNotifySoundAllow", true);
        // A second controller is built after the history is written, because the one from setUp
        // was created before it existed; it is destroyed at the end.
        ActivityController<LoginActivity> second = Robolectric.buildActivity(LoginActivity.class).setup();
        EditText account = (EditText) second.get().findViewById(R.id.account);
        EditText password = (EditText) second.get().findViewById(R.id.password);
        assertEquals("t9", account.getText().toString()); // the last used account
        assertEquals("pw9", password.getText().toString());
        account.setText("old1");
        assertEquals("pwOld", password.getText().toString());

        account.setText("t9");
        TestServer.answer("/mockLogin", Screens.USER);
        second.get().findViewById(R.id.loginBtn).performClick();
        TestServer.await("/mockLogin");
        assertTrue(EyuPreference.I().getBoolean("PushSetUp", false));
        assertFalse(EyuPreference.I().getBoolean("isNotifySoundAllow", true));
        assertEquals("t9", EyuPreference.I().getAccount());
        assertEquals(Arrays.asList("t9", "old1"),
                ((AccountHistory) EyuApplication.I.readObject("acc.history")).getAccount());
        second.destroy();
    }

    /**
     * An empty platform list still opens the picker. Confirming then just dismisses it, and no
     * screen is started.
     */
    @Test
    public void aPlatformAnswerWithoutPlatformsClosesThePickerOnConfirm() throws Exception {
        TestServer.answer("/mockLogin", "{\"result\":\"301000\",\"data\":[]}");
        type("t9", "pw9");
        controller.get().findViewById(R.id.loginBtn).performClick();
        TestServer.await("/mockLogin");
        Screens.window(R.id.wheelview).findViewById(R.id.confirm).performClick();
        assertNull(Screens.window(R.id.wheelview));
        assertNull(Screens.next());
    }

    /**
     * The password has '+' and '&', which a form body that is not escaped would decode as a space
     * and as a parameter split. The session request must carry it exactly as typed, and the
     * returned usessionid must be stored.
     */
    @Test
    public void aPasswordWithSymbolsReachesTheSessionRequestAsTyped() throws Exception {
        TestServer.answer("/mockLogin", Screens.USER);
        TestServer.answer("/verifyUser", "{\"result\":\"000000\",\"usessionid\":\"s9\",\"token\":\"k9\"}");
        type("t9", "pw+9&x");
        controller.get().findViewById(R.id.loginBtn).performClick();
        TestServer.Request session = TestServer.await("/verifyUser");
        assertEquals("t9", session.param("account"));
        assertEquals("pw+9&x", session.param("password"));
        assertEquals("s9", EyuPreference.I().getString("usessionid", ""));
    }

    /**
     * Fills both fields of the setUp activity; setting the account text can itself change the
     * password field from saved history, so the password is set second.
     */
    private void type(String account, String password) {
        ((EditText) controller.get().findViewById(R.id.account)).setText(account);
        ((EditText) controller.get().findViewById(R.id.password)).setText(password);
    }
}
