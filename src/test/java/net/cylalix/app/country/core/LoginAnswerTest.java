/*
 * Feeds login answers to JyUser.parseJSON and checks what it returns and what it stores in
 * EyuApplication's object store and in EyuPreference. A second test reuses the success answer
 * PARENT_LOGIN, opens the share screen and expects the stored grade and school to reach the
 * server. A last test drives LoginActivity through a button press against TestServer. Answers with
 * other result codes are expected to return the parsed code and description while the stored user
 * stays absent and the preference getters return "".
 */
package net.cylalix.app.country.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.GuidanceExtraBean;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.manager.JyUserPaserManager;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.ui.LoginActivity;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.archives.ArchivesShareExtraActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** JyUser.parseJSON: the login answer codes, and what a successful login leaves for the other parts. */
@RunWith(RobolectricTestRunner.class)
public class LoginAnswerTest {

    /**
     * A parent login with one child; grade is a JSON number and spaceUrl is present, and later
     * assertions follow both into storage.
     */
    private static final String PARENT_LOGIN = "{\"result\":\"000000\",\"desc\":\"成功\",\"userinfo\":{"
            + "\"personid\":\"p9\",\"account\":\"parent9\",\"name\":\"李家长\",\"usertype\":\"2\",\"orgaid\":\"o3\","
            + "\"classid\":\"c3\",\"areaCode\":\"420100\",\"grade\":3,\"platformCode\":\"420100\","
            + "\"loginPlatformCode\":\"000000\",\"isCertValid\":1,\"spaceUrl\":\"http://space.example/p9\","
            + "\"childs\":[{\"personid\":\"s1\",\"name\":\"李小明\",\"usertype\":\"0\",\"classid\":\"c3\"}]}}";

    @Test
    public void successfulLoginIsKeptForTheOtherParts() throws Exception {
        JyUser user = JyUser.parseJSON(PARENT_LOGIN);
        assertEquals("000000", user.getResult());
        // usertype "2" is compared with UserType.PARENT.toString(), so the enum is expected to
        // print as that code.
        assertEquals(UserType.PARENT.toString(), user.getUsertype());
        assertEquals("o3", user.getOrgid());
        assertEquals("000000", user.getLoginPlatformCode());
        assertEquals(1, user.getIsCertValid());
        // childs is kept raw on the user and parsed separately by JyUserPaserManager; the child's
        // usertype "0" is expected to match STUDENT.
        List<JyUser> children = JyUserPaserManager.parser(user.getChilds());
        assertEquals("李小明", children.get(0).getName());
        assertEquals(UserType.STUDENT.toString(), children.get(0).getUsertype());

        // parseJSON itself stores the user under "eyu.user"; this test makes no separate save
        // call.
        JyUser stored = (JyUser) EyuApplication.I.readObject("eyu.user");
        assertEquals("p9", stored.getPersonid());
        assertEquals("http://space.example/p9", stored.getSpaceUrl());
        assertEquals("李家长", EyuPreference.I().getRealName());
        assertEquals("2", EyuPreference.I().getRealType());
        // areaCode and orgaid land under the user.areacode and user.schoolid keys, while the
        // number grade 3 is stored as JSON array text.
        assertEquals("420100", EyuPreference.I().getString("user.areacode", ""));
        assertEquals("o3", EyuPreference.I().getString("user.schoolid", ""));
        // the push login reads the grades as a JSON array (IMPushManager.doAuthor: gradeList)
        assertEquals(3, new JSONArray(EyuPreference.I().getString("user.grade", "")).getInt(0));
    }

    @Test
    public void fileSharedToClassCircleCarriesTheGradeOfTheLogin() throws Exception {
        TestServer.start();
        TestServer.startHttps();
        TestServer.answer("/groupup/addIsUrls", "{\"result\":\"000000\"}");
        // Parsing the answer here stores the login as a side effect, which the share screen then
        // reads its grade and school from.
        JyUser.parseJSON(PARENT_LOGIN);
        GuidanceExtraBean file = new GuidanceExtraBean();
        file.setResourceId("r1");
        file.setResourceName("课件.ppt");
        file.setFileUrl("http://files.example/r1");
        // The file to share goes in through the intent extra named GuidanceExtraBean, and setup()
        // builds the screen before the send button is clicked.
        ArchivesShareExtraActivity share = Robolectric.buildActivity(ArchivesShareExtraActivity.class,
                new Intent().putExtra("GuidanceExtraBean", file)).setup().get();
        share.findViewById(R.id.btn_send).performClick();

        TestServer.Request sent = TestServer.await("/groupup/addIsUrls");
        // The login's grade 3 is sent as the text "3", and schoolId is the orgaid o3.
        assertEquals("3", sent.param("grade"));
        assertEquals("o3", sent.param("schoolId"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherAnswerCodesKeepNothing() throws Exception {
        // A several-platform answer carries a data list instead of userinfo; only result and desc
        // are checked.
        JyUser several = JyUser.parseJSON("{\"result\":\"301000\",\"desc\":\"请选择平台\",\"data\":["
                + "{\"platformName\":\"武汉\",\"platformCode\":\"420100\"}]}");
        assertEquals("301000", several.getResult());
        assertEquals("请选择平台", several.getDesc());
        // This answer carries a userinfo, yet nothing is stored for it, as the readObject check
        // below shows.
        JyUser wrong = JyUser.parseJSON("{\"result\":\"301003\",\"desc\":\"密码错误\",\"userinfo\":{\"personid\":\"p8\","
                + "\"name\":\"某人\"}}");
        assertEquals("301003", wrong.getResult());
        assertEquals("000011", JyUser.parseJSON("{\"result\":\"000011\"}").getResult());
        assertNull(EyuApplication.I.readObject("eyu.user"));
        // nothing stored: the getters the callers compare with equals give "" rather than null
        assertEquals("", EyuPreference.I().getRealName());
        assertEquals("", EyuPreference.I().getPersonId());
        assertEquals("", EyuPreference.I().getAccount());
        assertEquals("", EyuPreference.I().getUserType());
        try {
            // Text that is not JSON makes parseJSON throw JSONException instead of returning a
            // user with an error code.
            JyUser.parseJSON("<html>error</html>");
            fail("an answer that is not JSON must throw");
        } catch (JSONException expected) {
            // LoginActivity catches it and shows nothing more
        }
    }

    @Test
    public void loginWithoutSpaceUrlKeepsThePortalHost() throws Exception {
        TestServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        // This answer has no spaceUrl, and the final check depends on that.
        TestServer.answer("/mockLogin", "{\"result\":\"000000\",\"userinfo\":{\"personid\":\"p7\","
                + "\"account\":\"teacher7\",\"name\":\"王老师\",\"usertype\":\"1\",\"orgaid\":\"o1\",\"classid\":\"c1\"}}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText("teacher7");
        ((EditText) login.findViewById(R.id.password)).setText("pw7");
        // Right after await, the test reads getPersonId and expects p7 from the answer to be
        // stored.
        login.findViewById(R.id.loginBtn).performClick();
        TestServer.await("/mockLogin");
        assertEquals("p7", EyuPreference.I().getPersonId());
        // NOTICE_LIST still starts with the portal host after a login whose answer had no
        // spaceUrl.
        assertTrue(HttpActions.NOTICE_LIST, HttpActions.NOTICE_LIST.startsWith("http://www.citycloud.example/"));
    }
}
