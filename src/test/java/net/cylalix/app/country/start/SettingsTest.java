/*
 * Drives the settings screens under Robolectric against a local test server, checking the requests
 * sent, the values stored in preferences and saved objects, and the toasts shown. setUp logs in
 * user p1 with gender "1" and saves that user under "eyu.user", which the screens read and the
 * assertions read back. Each case registers canned answers before the click that sends a request,
 * then builds each next screen from the intent popped with Screens.nextIntent or Screens.next. A
 * case that registers no answer for a path exercises the screen's failure handling for it.
 */
package net.cylalix.app.country.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.entity.AccountHistory;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.ui.LoginActivity;
import net.cylalix.app.country.ui.WebviewActivity;
import net.cylalix.app.country.ui.reset.SecurityCodeActivity;
import net.cylalix.app.country.ui.settings.AboutActivity;
import net.cylalix.app.country.ui.settings.BindPhoneActivity;
import net.cylalix.app.country.ui.settings.BindStep1Activity;
import net.cylalix.app.country.ui.settings.BindStep2Activity;
import net.cylalix.app.country.ui.settings.BindedPhoneActivity;
import net.cylalix.app.country.ui.settings.ChangePasswordActivity;
import net.cylalix.app.country.ui.settings.ChangePhoneActivity;
import net.cylalix.app.country.ui.settings.CommonSettingActivity;
import net.cylalix.app.country.ui.settings.FeedbackActivity;
import net.cylalix.app.country.ui.settings.SettingsActivity;
import net.cylalix.app.country.ui.settings.SettingPreviewH5Activity;
import net.cylalix.app.country.ui.settings.UserInfoActivity;
import net.cylalix.app.country.ui.work.ImagePreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings jobs: password, phone binding, profile, push switches, logout and the plain rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The user logged in by setUp. Cases that need a bound phone set a number on it and save it
     * again under the same key.
     */
    private JyUser user;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Logs in person p1. The personId and personid fields checked below come from here.
        user = TestServer.login("p1", "1");
        user.setGender("1");
        // Saved under the key the profile and phone screens read, so gender "1" shows as 男 on the
        // profile.
        EyuApplication.I.saveObject(user, "eyu.user");
    }

    @Test
    public void passwordChangeChecksTheOldPasswordThenSendsTheNewOne() throws Exception {
        EyuPreference.I().setPwd(""); // not checked yet on this device: the server checks it
        new AccountHistory().save("accp1", "secret", user);
        TestServer.answer("/verifyUser", "{\"result\":\"000000\"}");
        TestServer.answer("/mobileResetpassword", "{\"result\":\"000000\"}");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The modify-password row opens a dialog. Its OK button sends the typed old password for
        // checking.
        settings.findViewById(R.id.settings_modify_pwd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText("secret");
        dialog.findViewById(R.id.btn_ok).performClick();
        TestServer.Request verify = TestServer.await("/verifyUser");
        assertEquals("accp1", Screens.json(verify, "account"));
        assertEquals("secret", Screens.json(verify, "password"));
        // Once the server accepts, the typed old password is stored on the device.
        assertEquals("secret", EyuPreference.I().getPwd());
        Intent toChange = Screens.nextIntent();
        assertEquals(ChangePasswordActivity.class.getName(), toChange.getComponent().getClassName());

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, toChange).setup().get();
        Screens.type(change, R.id.et_pwd, "secret");
        Screens.type(change, R.id.et_pwd1, "secret");
        change.findViewById(R.id.save).performClick();
        // Reusing the old password as the new one is refused on the screen with a toast.
        assertEquals("新旧密码不能相同", ShadowToast.getTextOfLatestToast());
        Screens.type(change, R.id.et_pwd, "newpass1");
        Screens.type(change, R.id.et_pwd1, "newpass1");
        change.findViewById(R.id.save).performClick();
        // The reset carries the old password from the dialog step and the new one typed here.
        TestServer.Request sent = TestServer.await("/mobileResetpassword");
        assertEquals("p1", Screens.json(sent, "personId"));
        assertEquals("secret", Screens.json(sent, "oldPassword"));
        assertEquals("newpass1", Screens.json(sent, "newPassword"));
        // The new password replaces both the stored preference and the history entry for accp1.
        assertEquals("newpass1", EyuPreference.I().getPwd());
        assertEquals("newpass1", ((AccountHistory) EyuApplication.I.readObject("acc.history")).getPassword("accp1"));
        assertTrue(change.isFinishing());
    }

    @Test
    public void bindingAPhoneSendsACodeAndStoresTheNumber() throws Exception {
        TestServer.answer("/accValidate", "{\"result\":\"000000\"}");
        TestServer.answer("/queryPhoneActCode", "{\"result\":\"000000\",\"userPhoneInfo\":{\"phone\":\"13700137000\","
                + "\"actCode\":\"4321\"}}");
        TestServer.answer("/bindPhone", "{\"result\":\"000000\"}");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_bindphone).performClick();
        assertEquals(BindPhoneActivity.class.getName(), Screens.next());
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        // With no number bound, send opens the code screen with codeType 1.
        bind.findViewById(R.id.btn_send).performClick();
        Intent toCode = Screens.nextIntent();
        assertEquals(1, toCode.getIntExtra("codeType", -1));
        Robolectric.buildActivity(SecurityCodeActivity.class, toCode).setup(); // no number yet: asks for it
        assertEquals(BindStep1Activity.class.getName(), Screens.next());

        BindStep1Activity step1 = Robolectric.buildActivity(BindStep1Activity.class).setup().get();
        Screens.type(step1, R.id.et_phone, "13700137000");
        // Next validates the number as a username, then asks for a code. The answer's actCode 4321
        // is what step 2 compares against.
        step1.findViewById(R.id.btn_next).performClick();
        assertEquals("13700137000", Screens.json(TestServer.await("/accValidate"), "username"));
        TestServer.await("/queryPhoneActCode");
        Intent toStep2 = Screens.nextIntent();
        assertEquals(BindStep2Activity.class.getName(), toStep2.getComponent().getClassName());

        BindStep2Activity step2 = Robolectric.buildActivity(BindStep2Activity.class, toStep2).setup().get();
        Screens.type(step2, R.id.et_code, "1111");
        step2.findViewById(R.id.btn_validate).performClick();
        // 1111 differs from the 4321 the server sent, so step 2 shows an error and sends nothing.
        // 4321 then passes and goes out with the phone.
        assertEquals(step2.getString(R.string.setting_bind_phone_code_error), ShadowToast.getTextOfLatestToast());
        Screens.type(step2, R.id.et_code, "4321");
        step2.findViewById(R.id.btn_validate).performClick();
        TestServer.Request sent = TestServer.await("/bindPhone");
        assertEquals("13700137000", Screens.json(sent, "phone"));
        assertEquals("4321", Screens.json(sent, "actCode"));
        // After binding, the saved user carries the new number, and the bound-phone screen gets it
        // as an extra.
        assertEquals("13700137000", ((JyUser) EyuApplication.I.readObject("eyu.user")).getMobnum());
        Intent bound = Screens.nextIntent();
        assertEquals(BindedPhoneActivity.class.getName(), bound.getComponent().getClassName());
        assertEquals("13700137000", bound.getStringExtra("phone"));
    }

    @Test
    public void changingThePhoneChecksTheOldNumberFirst() throws Exception {
        // A saved number makes the phone row open the bound-phone screen instead of the bind
        // screen.
        user.setMobnum("13700137000");
        EyuApplication.I.saveObject(user, "eyu.user");
        TestServer.answer("/checkPhoneActCode", "{\"result\":\"000000\"}");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_bindphone).performClick();
        BindedPhoneActivity bound = Robolectric.buildActivity(BindedPhoneActivity.class, Screens.nextIntent())
                .setup().get();
        bound.findViewById(R.id.btn_change_phone).performClick();
        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class, Screens.nextIntent())
                .setup().get();
        Screens.type(change, R.id.et_phone, "13700137001");
        change.findViewById(R.id.btn_verification).performClick();
        // 13700137001 differs from the saved 13700137000 in its last digit, so the check fails on
        // the screen.
        assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
        Screens.type(change, R.id.et_phone, "13700137000");
        change.findViewById(R.id.btn_verification).performClick();
        Intent toCode = Screens.nextIntent();
        assertEquals(1, toCode.getIntExtra("codeType", -1));

        SecurityCodeActivity code = Robolectric.buildActivity(SecurityCodeActivity.class, toCode).setup().get();
        Screens.type(code, R.id.securityCode, "8888");
        code.findViewById(R.id.nextBtn).performClick();
        // The code check is sent for the old number. Only after it passes does the new-number
        // screen start, with the old number as "phone".
        assertEquals("13700137000", TestServer.await("/checkPhoneActCode").param("phone"));
        Intent toNewNumber = Screens.nextIntent();
        assertEquals(BindStep1Activity.class.getName(), toNewNumber.getComponent().getClassName());
        assertEquals("13700137000", toNewNumber.getStringExtra("phone"));
    }

    @Test
    public void profileSexIsChangedOnTheServerAndStored() throws Exception {
        TestServer.answer("/changeGender", "{\"result\":\"000000\"}");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TextView sex = (TextView) info.findViewById(R.id.sex_name);
        // Gender "1" from setUp is shown as 男. Choosing 女 sends gender "0".
        assertEquals("男", sex.getText().toString());
        info.findViewById(R.id.settings_sex).performClick();
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女");
        TestServer.Request sent = TestServer.await("/changeGender");
        assertEquals("p1", Screens.json(sent, "personId"));
        assertEquals("0", Screens.json(sent, "gender"));
        assertEquals("女", sex.getText().toString());
        // The saved user is updated only after the server accepts the change.
        assertEquals("0", ((JyUser) EyuApplication.I.readObject("eyu.user")).getGender());
    }

    @Test
    public void aSexChangeTheServerRefusesIsTakenBack() throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get(); // no answer: the server fails
        info.findViewById(R.id.settings_sex).performClick();
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女");
        // The request is still made. The failure then puts back 男 and gender "1" and shows a
        // toast.
        TestServer.await("/changeGender");
        assertEquals("男", ((TextView) info.findViewById(R.id.sex_name)).getText().toString());
        assertEquals("1", ((JyUser) EyuApplication.I.readObject("eyu.user")).getGender());
        assertEquals("设置性别失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProfilePhotoPickedFromTheGalleryIsCroppedAndUploaded() throws Exception {
        TestServer.answer("/uploadHeadPic", "1");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.settings_photo).performClick();
        // The local-image button starts a gallery intent, which Screens.pick resolves to its
        // screen and runs.
        ShadowDialog.getLatestDialog().findViewById(R.id.local_img_btn).performClick();
        Intent gallery = shadowOf(info).getNextStartedActivity();
        assertFalse(Screens.pick(gallery, 0).isFinishing()); // 完成 with nothing ticked
        Activity picker = Screens.pick(gallery, 2);
        // The profile picker allows one image, so ticking two shows this limit.
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        // The picker's result is handed back to the profile screen, which then starts a crop with
        // the picked file as data.
        shadowOf(info).receiveResult(gallery, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent crop = shadowOf(info).getNextStartedActivity();
        String picked = shadowOf(picker).getResultIntent().getStringExtra("single_path");
        assertEquals(Uri.fromFile(new File(picked)), crop.getData());
        Files.copy(Paths.get(picked), Paths.get(((Uri) crop.getParcelableExtra("output")).getPath())); // the crop screen's work
        // A RESULT_OK crop with no data intent is enough, as the cropped file is already at the
        // output path. The upload body then names the largeLogo part.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(TestServer.await("/uploadHeadPic").body.contains("largeLogo"));
    }

    @Test
    public void feedbackPicturesFromTheGalleryAreUploadedThenShown() throws Exception {
        // Answers the upload with status "200" and a URL, which the feedback screen turns into a
        // picture tile.
        TestServer.answer("/teacherArticleManage/uploadFile", "{\"status\":\"200\",\"url\":\"http://x/f.jpg\"}");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.def_logo).performClick();
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        // Two pictures picked here lead to two preview screens, each started by the picker.
        Activity picker = Screens.pick(shadowOf(feedback).getNextStartedActivity(), 2);
        for (int i = 0; i < 2; i++) { // one upload screen per picture
            Robolectric.buildActivity(ImagePreviewActivity.class, shadowOf(picker).getNextStartedActivity()).setup()
                    .get().findViewById(R.id.upload).performClick();
            TestServer.await("/uploadFile");
        }
        ViewGroup tiles = (ViewGroup) ((ViewGroup) feedback.findViewById(R.id.layout_extra)).getChildAt(0);
        assertEquals(3, tiles.getChildCount()); // two pictures and the add tile
    }

    @Test
    public void feedbackIsSentUnderTheUsersName() throws Exception {
        TestServer.startHttps();
        TestServer.answer("/askAQuestion", "1");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Screens.type(feedback, R.id.feed_edit, "作业页面打不开");
        feedback.findViewById(R.id.commit).performClick();
        TestServer.Request sent = TestServer.await("/askAQuestion");
        // The name sent is 用户 followed by the person id, p1.
        assertEquals("用户p1", sent.param("personName"));
        assertEquals("作业页面打不开", sent.param("question"));
    }

    @Test
    public void pushSwitchesAreStoredAtOnce() {
        CommonSettingActivity common = Robolectric.buildActivity(CommonSettingActivity.class).setup().get();
        CheckBox push = (CheckBox) common.findViewById(R.id.receive_agree);
        CheckBox sound = (CheckBox) common.findViewById(R.id.voice_tip_agree);
        // Push starts switched on.
        assertTrue(push.isChecked());
        sound.performClick();
        // Each read passes the opposite of the expected value as its default, so only a value the
        // click really stored can pass.
        assertTrue(EyuPreference.I().getBoolean("isNotifySoundAllow", false));
        common.findViewById(R.id.receive_group_agree).performClick();
        assertFalse(EyuPreference.I().getBoolean("isReceiveGroupMsgALlow", true));
        push.performClick();
        assertFalse(EyuPreference.I().getBoolean("PushSetUp", true));
        // Turning push off hides the sound and shake rows.
        assertEquals(View.GONE, sound.getVisibility());
        assertEquals(View.GONE, common.findViewById(R.id.shake_tip_agree).getVisibility());
    }

    @Test
    public void logoutMarksUnsentMessagesAndReturnsToLogin() throws Exception {
        MessageDao messages = EyuApplication.I.getDaoSession().getMessageDao();
        Message sending = new Message();
        sending.setMsgId("m1");
        sending.setType(1);
        sending.setState(0);
        // State 0 marks the message as not yet sent when logout runs.
        messages.insert(sending);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.logout).performClick();
        Intent next = null;
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = Screens.nextIntent();
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logout clears the logged-in flag, marks the unsent message with state 2, and sends
        // deleteCid for person p1.
        assertFalse(EyuPreference.I().getBoolean("ifhaslogin", true));
        assertEquals(2, messages.queryBuilder().where(MessageDao.Properties.MsgId.eq("m1")).unique().getState());
        assertEquals("p1", TestServer.await("/deleteCid").param("personid"));
    }

    @Test
    public void unbindingThePhoneClearsTheStoredNumber() throws Exception {
        user.setMobnum("13700137000");
        EyuApplication.I.saveObject(user, "eyu.user");
        TestServer.answer("/unbindPhone", "{\"result\":\"000000\"}");
        BindedPhoneActivity bound = Robolectric.buildActivity(BindedPhoneActivity.class,
                new Intent().putExtra("phone", "13700137000")).setup().get();
        // The number is shown masked: 13700137000 keeps its first three and last three digits
        // around five stars, giving 137*****000.
        assertTrue(((TextView) bound.findViewById(R.id.tv_phone)).getText().toString().contains("137*****000"));
        bound.findViewById(R.id.rightBtn).performClick();
        // The top-right button opens a dialog, and its unbind button sends the account and
        // password.
        ShadowDialog.getLatestDialog().findViewById(R.id.unbind_btn).performClick();
        TestServer.Request sent = TestServer.await("/unbindPhone");
        assertEquals("accp1", Screens.json(sent, "username"));
        assertEquals("secret", Screens.json(sent, "password"));
        // The saved number becomes an empty string, and the bind screen is started again.
        assertEquals("", ((JyUser) EyuApplication.I.readObject("eyu.user")).getMobnum());
        assertEquals(BindPhoneActivity.class.getName(), Screens.next());
    }

    @Test
    public void webPageRowsOpenWithTheSessionAndTheAppBridge() throws Exception {
        TestServer.startHttps();
        // Stores session s1. The heartbeat for it is answered so that the page logs in again and
        // gets s2.
        EyuPreference.I().putString("usessionid", "s1");
        TestServer.answer("/heartbeat/openRest/s1", "{\"result\":\"300000\"}"); // the stored session ran out
        TestServer.answer("/verifyUser", "{\"result\":\"000000\",\"usessionid\":\"s2\",\"token\":\"k2\"}");
        // The URL already has a query, so the session and user are appended with "&".
        Intent intent = new Intent().putExtra("h5_url", "http://h5.example/blog?r=mine").putExtra("isShowTitleBar", false);
        SettingPreviewH5Activity page = Robolectric.buildActivity(SettingPreviewH5Activity.class, intent).setup().get();
        // both go through the TLS tunnel: a plain proxied request carries the whole http:// URL
        assertTrue(TestServer.await("/verifyUser").url.startsWith("/"));
        assertTrue(TestServer.last("/heartbeat/openRest/s1").url.startsWith("/"));
        // The new session from the login replaces s1 in the preferences.
        assertEquals("s2", EyuPreference.I().getString("usessionid", ""));
        WebView web = (WebView) page.findViewById(R.id.webview);
        // r=mine is kept, then u=s2 and userId=p1 are added.
        assertEquals("http://h5.example/blog?r=mine&u=s2&userId=p1", shadowOf(web).getLastLoadedUrl());
        // The page also exposes a JavaScript bridge named jslistener.
        assertNotNull(shadowOf(web).getJavascriptInterface("jslistener"));
    }

    @Test
    public void aWebPageRowWithoutAStoredSessionLogsInFirst() throws Exception {
        TestServer.startHttps();
        EyuPreference.I().putString("usessionid", "");
        TestServer.answer("/verifyUser", "{\"result\":\"000000\",\"usessionid\":\"s2\",\"token\":\"k2\"}");
        Intent intent = new Intent().putExtra("h5_url", "http://h5.example/blog").putExtra("isShowTitleBar", false);
        SettingPreviewH5Activity page = Robolectric.buildActivity(SettingPreviewH5Activity.class, intent).setup().get();
        // With an empty stored session, the page logs in with the saved password before loading.
        assertEquals("secret", TestServer.await("/verifyUser").param("password"));
        WebView web = (WebView) page.findViewById(R.id.webview);
        // With no query in the URL, the parameters start with "?".
        assertEquals("http://h5.example/blog?u=s2&userId=p1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void plainRowsOpenTheirScreens() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_about).performClick();
        assertEquals(AboutActivity.class.getName(), Screens.next());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The first text row on the about screen opens a web view.
        about.findViewById(R.id.tv1).performClick();
        assertEquals(WebviewActivity.class.getName(), Screens.next());
    }
}
