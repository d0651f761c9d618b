/*
 * Runs SpeechManager end to end. It records until the file holds at least four 38-byte frames and
 * stops. It checks the file is a whole number of frames. Then it plays the file back and waits for
 * the listener's playing and stop callbacks. A path with no file must instead produce a toast.
 */
package net.cylalix.app.country.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.speech.AutoPlayListener;
import net.cylalix.app.country.speech.SpeechManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Voice notes: record to a Speex file of fixed-size frames, play it back, and a missing file. */
@RunWith(RobolectricTestRunner.class)
public class ImSpeechTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login("p5", "2");
    }

    @Test
    public void aRecordedNotePlaysBack() throws Exception {
        SpeechManager speech = new SpeechManager();
        speech.startAudioRecord();
        File file = new File(speech.getAudioFileName());
        assertTrue(file.getName().endsWith(".pcm"));
        // The raw file name is the encoded name with .pcm replaced by raw.pcm.
        assertEquals(speech.getAudioFileName().replace(".pcm", "raw.pcm"), speech.getAudioRawFileName());
        // Polls every 20 ms for up to 10 seconds until 4 frames of 38 bytes (152 bytes) exist. The
        // test neither hangs on a stalled recorder nor stops before frames are written.
        long end = System.currentTimeMillis() + 10000;
        while (file.length() < 38 * 4 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        speech.stopAudioRecord();
        Thread.sleep(500); // the writer closes the file (the one LocalFileControl playback uses too)
        assertTrue(file.length() >= 38 * 4);
        assertEquals("speex quality 8 frames are 38 bytes", 0, file.length() % 38);

        // A count of 2, one per callback; await returns true only when both playing and stop
        // arrive within 10 seconds.
        CountDownLatch played = new CountDownLatch(2);
        speech.setPlayListener(new AutoPlayListener() {
            @Override
            public void playing() {
                played.countDown();
            }

            @Override
            public void stop() {
                played.countDown();
            }
        });
        speech.startAudioTrack(file.getPath());
        assertTrue("playing, then stop", played.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void aMissingNoteSaysSo() {
        new SpeechManager().startAudioTrack("/nonexistent/none.pcm");
        assertEquals("音频文件不存在或损坏", ShadowToast.getTextOfLatestToast());
    }
}
