/*
 * Drives the app's opening screens under Robolectric and checks each hand-off by the intent an
 * activity started, not by running the next screen. Every test first resets the loopback
 * TestServer and grants three permissions. The login test then waits for the form post to reach
 * the server and reads back what was stored in EyuPreference. The tab test seeds a user with
 * TestServer.login first, and the last test builds MainActivity without doing so.
 */
package net.cylalix.app.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TabHost;

import net.cylalix.app.country.ui.LaunchActivity;
import net.cylalix.app.country.ui.LoginActivity;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.ui.gateway.GatewayFragment;
import net.cylalix.app.country.ui.message.MessageFragment;
import net.cylalix.app.country.ui.resources.ResourcesFragment;
import net.cylalix.app.country.ui.settings.MeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: launch screen, privacy consent, login, and the main screen with its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Before
    public void setUp() throws Exception {
        // start() clears the routes and recorded requests left by earlier tests, so each test sees
        // only its own traffic.
        TestServer.start();
        // Granted up front so that any check the screens make for these permissions finds them
        // already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void consentOnLaunchScreenLeadsToLogin() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The test expects the privacy dialog to be the latest one shown once setup() has taken
        // the launch screen through resume.
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.btn_agree).performClick();
        // Agreeing stores consent under "PrivacyPolicy"; TestServer.login sets the same key true,
        // which is how other tests get past this dialog.
        assertTrue(EyuPreference.I().getBoolean("PrivacyPolicy", false));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginStoresTheUserAndOpensMainScreen() throws Exception {
        // Matches any URL containing "/mockLogin"; the "000000" result and the userinfo fields are
        // what the asserts below expect to find stored.
        TestServer.answer("/mockLogin", "{\"result\":\"000000\",\"userinfo\":{\"personid\":\"p7\",\"account\":\"teacher7\","
                + "\"name\":\"王老师\",\"usertype\":\"1\",\"orgaid\":\"o1\",\"classid\":\"c1\",\"isCertValid\":1}}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText("teacher7");
        ((EditText) login.findViewById(R.id.password)).setText("pw7");
        login.findViewById(R.id.loginBtn).performClick();

        // await pumps the main looper until the post is recorded, then settles, so the success
        // callback has stored the user and started MainActivity before the checks.
        TestServer.Request sent = TestServer.await("/mockLogin");
        // param searches the request body before the query string, so these are the decoded form
        // fields.
        assertEquals("teacher7", sent.param("username"));
        assertEquals("pw7", sent.param("password"));
        assertEquals("p7", EyuPreference.I().getPersonId());
        assertEquals("1", EyuPreference.I().getUserType());
        assertTrue(EyuPreference.I().getBoolean("ifhaslogin", false));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mainScreenOpensFourTabsOnMessages() {
        TestServer.login("p1", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("needLogin", false)).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        Class<?>[] expected = {MessageFragment.class, GatewayFragment.class, ResourcesFragment.class, MeFragment.class};
        // Going from the last tab down means every call changes the tab (the host starts on 0),
        // because TabHost ignores a setCurrentTab to the tab already shown; the loop ends back on
        // messages.
        for (int i = expected.length - 1; i >= 0; i--) {
            tabs.setCurrentTab(i);
            // Runs the posted fragment transaction so findFragmentById sees the fragment just
            // switched in.
            shadowOf(main.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(expected[i], shown.getClass());
        }
    }

    @Test
    public void mainScreenWithoutAStoredUserSendsToLoginAndClosesCleanly() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // Only create() has run, and the activity has already finished itself and asked for the
        // login screen.
        assertTrue(controller.get().isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.destroy(); // no receiver was registered
    }
}
