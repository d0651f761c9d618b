/*
 * Walks the SMS-code login through its screens against stubbed server replies: the login screen
 * asks for a code, the code screen sends the user to phone entry when it has no number, and the
 * number is validated before a code is requested and checked. A separate test sets the new
 * password and expects an automatic login with stored credentials. A third checks that bad numbers
 * and codes are refused with toasts. Each screen is built from the intent the previous one
 * produced, so the tests chain the screens by hand instead of following real navigation.
 */
package net.cylalix.app.country.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.AccountHistory;
import net.cylalix.app.country.ui.LoginActivity;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.ui.reset.PasswordResetActivity;
import net.cylalix.app.country.ui.reset.PhoneInputActivity;
import net.cylalix.app.country.ui.reset.SecurityCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** SMS-code login: phone number, code check, then a new password that logs the user in. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {

    @Before
    public void setUp() throws Exception {
        // Both the plain and HTTPS test servers are started before each test, since the flow's
        // requests may go to either.
        TestServer.start();
        TestServer.startHttps();
    }

    @Test
    public void smsLoginChecksTheNumberThenTheCode() throws Exception {
        TestServer.answer("/accValidate", "{\"result\":\"301002\",\"platformCode\":\"420000\"}");
        TestServer.answer("/queryPhoneActCode", "{\"result\":\"000000\"}");
        TestServer.answer("/checkPhoneActCode", "{\"result\":\"000000\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.smslogin).performClick();
        Intent toCode = Screens.nextIntent();
        // The login screen opens the code screen with codeType 0, and that screen has no phone
        // number yet.
        assertEquals(0, toCode.getIntExtra("codeType", -1));
        // Without a phone extra, the code screen finishes at once and forwards to phone entry,
        // which is checked on the next lines.
        SecurityCodeActivity noPhone = Robolectric.buildActivity(SecurityCodeActivity.class, toCode).setup().get();
        assertTrue(noPhone.isFinishing());
        assertEquals(PhoneInputActivity.class.getName(), Screens.next());

        PhoneInputActivity input = Robolectric.buildActivity(PhoneInputActivity.class).setup().get();
        Screens.type(input, R.id.phoneNum, "13800138000");
        input.findViewById(R.id.nextBtn).performClick();
        // The typed number reaches the server as the username parameter of accValidate.
        assertEquals("13800138000", TestServer.await("/accValidate").param("username"));
        Intent withPhone = Screens.nextIntent();
        assertEquals("420000", withPhone.getStringExtra("platformCode"));

        SecurityCodeActivity code = Robolectric.buildActivity(SecurityCodeActivity.class, withPhone).setup().get();
        code.findViewById(R.id.codeBtn).performClick();
        TestServer.await("/queryPhoneActCode");
        assertFalse(code.findViewById(R.id.codeBtn).isEnabled()); // the resend countdown runs
        Screens.type(code, R.id.securityCode, "5678");
        code.findViewById(R.id.nextBtn).performClick();
        // The code check must carry all three values from earlier steps: the phone from input, the
        // typed code, and the platformCode from the accValidate reply.
        TestServer.Request check = TestServer.await("/checkPhoneActCode");
        assertEquals("13800138000", check.param("phone"));
        assertEquals("5678", check.param("actCode"));
        assertEquals("420000", check.param("platformCode"));
        Intent toReset = Screens.nextIntent();
        assertEquals(PasswordResetActivity.class.getName(), toReset.getComponent().getClassName());
        // The reset screen needs the verified code, because resetPassWord sends it again.
        assertEquals("5678", toReset.getStringExtra("actCode"));
    }

    @Test
    public void newPasswordIsSetAndLogsTheUserIn() throws Exception {
        TestServer.answer("/resetPassWord", "{\"result\":\"000000\"}");
        TestServer.answer("/mockLogin", Screens.USER);
        // The extras stand in for what the code screen passes on, so this test starts at the reset
        // screen directly.
        Intent intent = new Intent().putExtra("phone", "13800138000").putExtra("actCode", "5678")
                .putExtra("platformCode", "420000");
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class, intent).setup().get();
        Screens.type(reset, R.id.password1, "newpw1");
        Screens.type(reset, R.id.password2, "newpw1");
        reset.findViewById(R.id.nextBtn).performClick();

        TestServer.Request sent = TestServer.await("/resetPassWord");
        assertEquals("13800138000", sent.param("username"));
        assertEquals("newpw1", sent.param("newpassword"));
        assertEquals("5678", sent.param("actCode"));
        // After the reset succeeds, the screen logs in through mockLogin with the new password and
        // the platformCode taken from the intent.
        TestServer.Request login = TestServer.await("/mockLogin");
        assertEquals("newpw1", login.param("password"));
        assertEquals("420000", login.param("platformCode"));
        // The expected person id p9 and history key t9 must match the login reply in Screens.USER.
        assertEquals("p9", EyuPreference.I().getPersonId());
        assertEquals("newpw1", EyuPreference.I().getPwd());
        assertTrue(EyuPreference.I().getBoolean("ifhaslogin", false));
        // The account history is a serialized object read back from application storage, keyed by
        // user, and it must now hold the new password.
        AccountHistory history = (AccountHistory) EyuApplication.I.readObject("acc.history");
        assertEquals("newpw1", history.getPassword("t9"));
        assertEquals(MainActivity.class.getName(), Screens.next());
    }

    @Test
    public void wrongNumbersAndCodesAreRefused() throws Exception {
        PhoneInputActivity input = Robolectric.buildActivity(PhoneInputActivity.class).setup().get();
        // A seven-digit number is refused locally, before any request is sent.
        Screens.type(input, R.id.phoneNum, "1380013");
        input.findViewById(R.id.nextBtn).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        // With this accValidate reply, the input screen shows the "account does not exist" toast
        // instead of moving on.
        TestServer.answer("/accValidate", "{\"result\":\"000000\"}");
        Screens.type(input, R.id.phoneNum, "13800138000");
        input.findViewById(R.id.nextBtn).performClick();
        TestServer.await("/accValidate");
        assertEquals("手机账号不存在", ShadowToast.getTextOfLatestToast());

        TestServer.answer("/checkPhoneActCode", "{\"result\":\"300002\",\"desc\":\"验证码已失效\"}");
        SecurityCodeActivity code = Robolectric.buildActivity(SecurityCodeActivity.class,
                new Intent().putExtra("phone", "13800138000")).setup().get();
        // An empty code is refused locally with a toast, and no check request is sent.
        code.findViewById(R.id.nextBtn).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        Screens.type(code, R.id.securityCode, "0000");
        code.findViewById(R.id.nextBtn).performClick();
        TestServer.await("/checkPhoneActCode");
        // On a failed check, the server's desc text is shown as the toast.
        assertEquals("验证码已失效", ShadowToast.getTextOfLatestToast());
        // None of the refusals above may open another screen.
        assertNull(Screens.next());

    }
}
