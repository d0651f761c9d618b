/*
 * Checks where LaunchActivity sends a user who is already logged in through TestServer and has
 * first_start cleared. When every permission is granted and the stored versionCode equals the
 * app's, MainActivity follows only after a two-second idle of the main looper. When the stored
 * versionCode is one lower and a permission is denied, a toast shows, ifhaslogin becomes false,
 * the stored versionCode is brought up to date and LoginActivity follows. Screens.next reports
 * which activity was started.
 */
package net.cylalix.app.country.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import java.time.Duration;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.ui.LaunchActivity;
import net.cylalix.app.country.ui.LoginActivity;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.utils.EduTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launch screen for a returning user: the splash, then the main screen, or login after an upgrade. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login("p1", "1");
        // Cleared so that both tests start as a returning user.
        EyuPreference.I().putBoolean("first_start", false);
    }

    @Test
    public void signedInUserReachesTheMainScreenAfterTheSplash() {
        grantAll();
        // An equal stored version means no upgrade took place.
        EyuPreference.I().putInt("versionCode", EduTools.getVersionCode(RuntimeEnvironment.getApplication()));
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertNull(Screens.next()); // the splash stays for a moment
        // Two seconds of main-looper time run the delayed hop that Screens.next returned null for
        // just before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), Screens.next());
    }

    @Test
    public void upgradeOrDeniedPermissionsStillGoOnButAnUpgradeAsksForLoginAgain() {
        // One below the app's own version counts as an upgrade.
        EyuPreference.I().putInt("versionCode", EduTools.getVersionCode(RuntimeEnvironment.getApplication()) - 1);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // -1 is PackageManager.PERMISSION_DENIED, so READ_PHONE_STATE is reported as refused.
        launch.onRequestPermissionsResult(LaunchActivity.PERMISSION_REQUESTCODE_START,
                new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {-1});
        assertEquals("授权失败，手机可能无法正常接收消息", ShadowToast.getTextOfLatestToast());
        assertFalse(EyuPreference.I().getBoolean("ifhaslogin", true));
        assertEquals(EduTools.getVersionCode(launch), EyuPreference.I().getInt("versionCode", 0));
        assertEquals(LoginActivity.class.getName(), Screens.next());
    }

    /**
     * Grants the three permissions the first test expects LaunchActivity to find already held.
     */
    private static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }
}
