package net.cylalix.app.country;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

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
}
