/*
 * Robolectric tests that the manifest's application object is created and initialised at start,
 * and that getMoreRealName maps a comma-separated id list to stored user names.
 */
package net.cylalix.app.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.country.db.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EyuApplicationTest {

    @Test
    public void manifestApplicationIsCreatedAndInitialised() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EyuApplication);
        assertSame(RuntimeEnvironment.getApplication(), EyuApplication.I);
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(EyuApplication.getProxy(EyuApplication.I));
    }

    @Test
    public void namesOfSeveralIdsAreJoinedWithoutATrailingComma() {
        TestServer.login("p1", "1");
        // Clearing the user table first keeps rows from other tests out of the result.
        EyuApplication.I.getDaoSession().getUserDao().deleteAll();
        for (String[] row : new String[][] {{"p2", "张三"}, {"p3", "李四"}}) {
            User user = new User();
            user.setPersonId(row[0]);
            user.setName(row[1]);
            EyuApplication.I.getDaoSession().getUserDao().insert(user);
        }
        // The id p9 has no row and is dropped, and no comma follows the last name.
        assertEquals("张三,李四", EyuApplication.I.getMoreRealName("p2,p3,p9"));
    }
}
