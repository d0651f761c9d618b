/*
 * Robolectric tests drive the student's QR-code answer screens against TestServer replies. The
 * screens are a record screen launched from a plain activity, a play screen that uploads the audio
 * and then submits the answer, and a video upload screen. The first test follows the whole path
 * from record to play to upload to submit. The others build the play or upload screen directly and
 * check that a refused step leaves the screen open with its upload button enabled. setUp logs in
 * s1 before every test, and work() supplies the lesson and question ids that the submit body must
 * carry.
 */
package net.cylalix.app.country.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zbar.lib.work.QrcodeAudioPlayActivity;
import com.zbar.lib.work.QrcodeAudioRecordActivity;
import com.zbar.lib.work.QrcodeVideoUploadActivity;

import java.io.File;
import java.lang.reflect.Field;

import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.QrcodeData;
import net.cylalix.app.country.entity.QrcodeWork;
import net.cylalix.app.country.entity.ResCodeInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** QR-code homework: record an audio answer for a scanned question, then upload it and submit it for the student; a refused audio or video answer keeps its screen. */
@RunWith(RobolectricTestRunner.class)
public class QrcodeRecordTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test registers its own path replies on top of a
        // logged-in s1.
        TestServer.start();
        TestServer.login("s1", "0");
    }

    @Test
    public void recordedAnswerIsUploadedAndSubmittedForTheStudent() throws Exception {
        // Both replies are registered before any screen is built. The resourceId f1 returned by
        // the upload is the value the submit body must carry as audioFid.
        TestServer.answer("/homeWork/uploadify", "{\"result\":\"000000\",\"data\":{\"resourceId\":\"f1\"}}");
        TestServer.answer("/rest/submitAnswer", "{\"result\":\"000000\"}");
        // A bare Activity serves as the launching context. The intent that launchToCommit starts
        // is read back from its shadow and used to build the record screen.
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        QrcodeAudioRecordActivity.launchToCommit(scanner, "s1", "h1", work());
        Intent start = shadowOf(scanner).getNextStartedActivity();

        QrcodeAudioRecordActivity rec = Robolectric.buildActivity(QrcodeAudioRecordActivity.class, start).setup().get();
        rec.findViewById(R.id.finishBtn).performClick();
        assertEquals(null, shadowOf(rec).getNextStartedActivity()); // nothing recorded yet
        rec.findViewById(R.id.recordBtn).performClick();
        // fileName is private, so reflection reads the path the record click chose. Registering
        // media info for that path makes the shadow MediaPlayer treat it as a 3000 ms clip with no
        // preparation delay, which lets finish go on this time.
        Field f = QrcodeAudioRecordActivity.class.getDeclaredField("fileName");
        f.setAccessible(true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) f.get(rec)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        rec.findViewById(R.id.finishBtn).performClick();
        // The finish press that succeeds opens the play screen with UserId s1 and the
        // COMMIT_HOMEWORK action.
        Intent play = shadowOf(rec).getNextStartedActivity();
        assertEquals(QrcodeAudioPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("s1", play.getStringExtra("UserId"));
        assertEquals("COMMIT_HOMEWORK", play.getAction());

        QrcodeAudioPlayActivity player = Robolectric.buildActivity(QrcodeAudioPlayActivity.class, play).setup().get();
        player.findViewById(R.id.btn_upload).performClick();
        // The upload is awaited first, then the submit. The submit body must join the student,
        // lesson L1 and question Q1 from work(), and the fid f1 from the upload reply.
        WorkTestSupport.await("/homeWork/uploadify");
        JSONObject sent = new JSONObject(WorkTestSupport.await("/rest/submitAnswer").body);
        assertEquals("s1", sent.getString("userId"));
        assertEquals("L1", sent.getString("lessonId"));
        assertEquals("Q1", sent.getString("queId"));
        assertEquals("f1", sent.getJSONArray("answerValueList").getJSONObject(0).getString("audioFid"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Success finishes the player with RESULT_OK, so its caller gets a positive result.
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
    }

    @Test
    public void refusedAudioAnswerShowsTheServersMessageAndTheScreenStays() throws Exception {
        TestServer.answer("/homeWork/uploadify", "{\"result\":\"000000\",\"data\":{\"resourceId\":\"f1\"}}");
        // The upload succeeds but the submit returns a result other than 000000. The test expects
        // the server's desc as the toast, the screen still open and the upload button enabled.
        TestServer.answer("/rest/submitAnswer", "{\"result\":\"100001\",\"desc\":\"该题已提交\"}");
        QrcodeAudioPlayActivity player = openRecordedAnswer();
        player.findViewById(R.id.btn_upload).performClick();
        WorkTestSupport.await("/rest/submitAnswer");
        assertEquals("该题已提交", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        assertTrue(player.findViewById(R.id.btn_upload).isEnabled());
    }

    @Test
    public void audioRefusedByTheFileServerIsNotSubmitted() throws Exception {
        // Here the upload itself is refused, so no submitAnswer request may be counted. The submit
        // only follows a successful upload.
        TestServer.answer("/homeWork/uploadify", "{\"result\":\"100002\",\"desc\":\"文件过大\"}");
        QrcodeAudioPlayActivity player = openRecordedAnswer();
        player.findViewById(R.id.btn_upload).performClick();
        WorkTestSupport.await("/homeWork/uploadify");
        assertEquals("文件过大", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestServer.count("/rest/submitAnswer"));
        assertTrue(player.findViewById(R.id.btn_upload).isEnabled());
    }

    @Test
    public void refusedVideoAnswerShowsTheServersMessageAndTheScreenStays() throws Exception {
        // Video answers post to /homeWork/commit instead. A temp .mp4 path gives the upload screen
        // an existing file to send.
        TestServer.answer("/homeWork/commit", "{\"result\":\"100001\",\"desc\":\"作业已截止\"}");
        Activity recorder = Robolectric.buildActivity(Activity.class).setup().get();
        QrcodeVideoUploadActivity.launchToCommit(recorder, File.createTempFile("answer", ".mp4").getPath(), "s1", "h1");
        QrcodeVideoUploadActivity upload = Robolectric.buildActivity(QrcodeVideoUploadActivity.class,
                shadowOf(recorder).getNextStartedActivity()).setup().get();
        upload.findViewById(R.id.btn_upload).performClick();
        WorkTestSupport.await("/homeWork/commit");
        assertEquals("作业已截止", ShadowToast.getTextOfLatestToast());
        assertFalse(upload.isFinishing());
        assertTrue(upload.findViewById(R.id.btn_upload).isEnabled());
    }

    /**
     * Builds the play screen straight from an intent and skips recording. The action and UserId
     * match what the first test checks, plus the QrcodeWork and a filePath to an empty temp .mp3.
     */
    private static QrcodeAudioPlayActivity openRecordedAnswer() throws Exception {
        Intent play = new Intent("COMMIT_HOMEWORK").setClass(RuntimeEnvironment.getApplication(), QrcodeAudioPlayActivity.class)
                .putExtra("UserId", "s1").putExtra("QrcodeWork", work())
                .putExtra("filePath", File.createTempFile("answer", ".mp3").getPath());
        return Robolectric.buildActivity(QrcodeAudioPlayActivity.class, play).setup().get();
    }

    /**
     * Only lessonId and queId are filled in, nested under data.resCodeInfo. These are the two
     * values the submit body is checked for.
     */
    private static QrcodeWork work() {
        QrcodeWork work = new QrcodeWork();
        work.data = new QrcodeData();
        work.data.resCodeInfo = new ResCodeInfo();
        work.data.resCodeInfo.lessonId = "L1";
        work.data.resCodeInfo.queId = "Q1";
        return work;
    }
}
