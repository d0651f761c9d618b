/*
 * Drives the registration screens under Robolectric against a local test server, checking the
 * request each screen sends and the intent it starts next. Robolectric does not launch started
 * activities, so each test pops the started intent with Screens.next or Screens.nextIntent and
 * builds the following screen from it. Canned answers are registered before the click that sends
 * the request. The first two cases walk the quick form and the three-step path through to the
 * hand-off to login. The third types bad fields and checks that each is stopped by a toast and
 * that nothing reaches the register path.
 */
package net.cylalix.app.country.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.RegisterBean;
import net.cylalix.app.country.ui.LoginActivity;
import net.cylalix.app.country.ui.RegisterActivity;
import net.cylalix.app.country.ui.register.RegisterBindIdentActivity;
import net.cylalix.app.country.ui.register.RegisterStep1Activity;
import net.cylalix.app.country.ui.register.RegisterStep2Activity;
import net.cylalix.app.country.ui.register.RegisterStep3Activity;
import net.cylalix.app.country.ui.register.RegisterTypeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Registration: the quick phone form and the three-step path, both ending in a login as the new user. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() throws Exception {
        // Both the plain and the HTTPS listener are started before every case, so the canned
        // answers below can be registered.
        TestServer.start();
        TestServer.startHttps();
    }

    @Test
    public void quickRegistrationLogsInAsTheNewUser() throws Exception {
        TestServer.answer("/queryPhoneActCode", "{\"result\":\"000000\"}");
        TestServer.answer("/commonAccount/register", "{\"result\":\"000000\"}");
        TestServer.answer("/mockLogin", Screens.USER);
        // The register button only starts RegisterActivity. Screens.next pops that intent, so
        // later nextIntent calls see only intents started after it.
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        loginScreen.findViewById(R.id.registerBtn).performClick();
        assertEquals(RegisterActivity.class.getName(), Screens.next());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((RadioButton) register.findViewById(R.id.rb_parent)).setChecked(true);
        // Screens.json reads a JSON body field, or falls back to a form or query parameter when
        // the body does not start with "{".
        Screens.type(register, R.id.et_phone, "13800138000");
        register.findViewById(R.id.codeBtn).performClick();
        assertEquals("13800138000", Screens.json(TestServer.await("/queryPhoneActCode"), "phone"));
        Screens.type(register, R.id.securityCode, "2468");
        Screens.type(register, R.id.et_name, "parent_01");
        Screens.type(register, R.id.et_pwd, "pw2468");
        ((CheckBox) register.findViewById(R.id.verify_contract_accept)).setChecked(true);
        // With the parent role, phone, code, name, password and contract tick set, this click
        // sends the register request.
        register.findViewById(R.id.nextBtn).performClick();

        TestServer.Request sent = TestServer.await("/commonAccount/register");
        // The parent radio button yields usertype "2". The teacher path in the next case yields
        // "1".
        assertEquals("2", Screens.json(sent, "usertype"));
        assertEquals("13800138000", Screens.json(sent, "mobile"));
        assertEquals("2468", Screens.json(sent, "validnum"));
        assertEquals("parent_01", Screens.json(sent, "account"));
        // After the server accepts, the form starts LoginActivity and finishes itself.
        Intent back = Screens.nextIntent();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(register.isFinishing());

        // A separately built login screen gets the back intent. The credentials it carries start
        // an automatic login, whose username and password must match the ones typed on the form.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.newIntent(back); // LoginActivity is singleTask: the new intent reaches the running screen
        TestServer.Request autoLogin = TestServer.await("/mockLogin");
        assertEquals("parent_01", autoLogin.param("username"));
        assertEquals("pw2468", autoLogin.param("password"));
    }

    @Test
    public void threeStepRegistrationCarriesTheFormToTheServer() throws Exception {
        // Step 2 checks the code against this path before moving on.
        TestServer.answer("/checkPhoneActCode", "{\"result\":\"000000\",\"desc\":\"验证成功\"}");
        TestServer.answer("/commonAccount/register", "{\"result\":\"000000\"}");
        RegisterTypeActivity type = Robolectric.buildActivity(RegisterTypeActivity.class).setup().get();
        // The type choice rides in the intent to the identity screen, which is built from that
        // popped intent.
        type.findViewById(R.id.base_layout).performClick();
        RegisterBindIdentActivity ident = Robolectric.buildActivity(RegisterBindIdentActivity.class,
                Screens.nextIntent()).setup().get();
        // Picking teacher here, together with the base type above, produces the label checked on
        // step 1.
        ident.findViewById(R.id.teacher_layout).performClick();
        Intent toStep1 = Screens.nextIntent();
        assertEquals(RegisterStep1Activity.class.getName(), toStep1.getComponent().getClassName());

        RegisterStep1Activity step1 = Robolectric.buildActivity(RegisterStep1Activity.class, toStep1).setup().get();
        assertEquals("注册类型：基础教育  身份：老师",
                ((TextView) step1.findViewById(R.id.tv_register_type)).getText().toString());
        // Step 1 needs only an email. Later steps add the rest to the same form.
        Screens.type(step1, R.id.et_email, "t@school.cn");
        step1.findViewById(R.id.nextBtn).performClick();

        RegisterStep2Activity step2 = Robolectric.buildActivity(RegisterStep2Activity.class, Screens.nextIntent())
                .setup().get();
        Screens.type(step2, R.id.et_phone, "13900139000");
        Screens.type(step2, R.id.securityCode, "1357");
        step2.findViewById(R.id.nextBtn).performClick();
        // The code typed on step 2 goes out as actCode. Only after the server answers is the
        // step-3 intent started, with the form as the serializable extra "bean".
        TestServer.Request check = TestServer.await("/checkPhoneActCode");
        assertEquals("1357", check.param("actCode"));
        Intent toStep3 = Screens.nextIntent();
        RegisterBean bean = (RegisterBean) toStep3.getSerializableExtra("bean");
        assertEquals("13900139000", bean.getMobile());

        RegisterStep3Activity step3 = Robolectric.buildActivity(RegisterStep3Activity.class, toStep3).setup().get();
        Screens.type(step3, R.id.et_name, "teacher_02");
        Screens.type(step3, R.id.et_pwd, "pw1357");
        Screens.type(step3, R.id.ed_pwd_again, "pw1357");
        ((CheckBox) step3.findViewById(R.id.verify_contract_accept)).setChecked(true);
        step3.findViewById(R.id.nextBtn).performClick();
        // The final request merges all three steps: the email from step 1, the code from step 2,
        // the account from step 3, and usertype "1" from the teacher choice.
        TestServer.Request sent = TestServer.await("/commonAccount/register");
        assertEquals("1", Screens.json(sent, "usertype"));
        assertEquals("t@school.cn", Screens.json(sent, "email"));
        assertEquals("1357", Screens.json(sent, "validnum"));
        assertEquals("teacher_02", Screens.json(sent, "account"));
        Intent toLogin = Screens.nextIntent();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // Unlike the quick path, the login hand-off here is checked through the password extra,
        // not through a login request.
        assertEquals("pw1357", toLogin.getStringExtra("password"));
    }

    @Test
    public void formsWithBadFieldsAreNotSent() throws Exception {
        // A bean holding only usertype "2" stands in for the earlier steps. Each screen reads it
        // from the "bean" extra.
        RegisterBean bean = new RegisterBean();
        bean.setUsertype("2");
        RegisterStep1Activity step1 = Robolectric.buildActivity(RegisterStep1Activity.class,
                new Intent().putExtra("bean", bean)).setup().get();
        // An address without "@" is refused on step 1 with a toast.
        Screens.type(step1, R.id.et_email, "not-a-mail");
        step1.findViewById(R.id.nextBtn).performClick();
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());

        RegisterStep3Activity step3 = Robolectric.buildActivity(RegisterStep3Activity.class,
                new Intent().putExtra("bean", bean)).setup().get();
        // Two characters fall below the six-to-twenty length named in the toast, so the account
        // check stops the click first.
        Screens.type(step3, R.id.et_name, "ab");
        step3.findViewById(R.id.nextBtn).performClick();
        assertEquals("请输入正确的账号格式(长度6-20位，字母、数字、下划线)", ShadowToast.getTextOfLatestToast());
        Screens.type(step3, R.id.et_name, "parent_03");
        Screens.type(step3, R.id.et_pwd, "pw0001");
        // With a valid account, the passwords differ, so the next check to fail is the match.
        Screens.type(step3, R.id.ed_pwd_again, "pw0002");
        step3.findViewById(R.id.nextBtn).performClick();
        assertEquals(step3.getString(R.string.setting_pwd_not_equal), ShadowToast.getTextOfLatestToast());
        Screens.type(step3, R.id.ed_pwd_again, "pw0001");
        ((CheckBox) step3.findViewById(R.id.verify_contract_accept)).setChecked(false);
        step3.findViewById(R.id.nextBtn).performClick();
        assertEquals("您未同意服务协议, 请选择", ShadowToast.getTextOfLatestToast());
        // After settle, no request to the register path was recorded from any of the four refused
        // clicks.
        TestServer.settle();
        assertNull(TestServer.last("/register"));
    }
}
