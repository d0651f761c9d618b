/*
 * Robolectric tests for the homework detail screen and the audio player it uses, run against
 * TestServer replies. setUp serves one submitted answer, a1 by student s1 with one jpg. Each test
 * opens the detail screen from a homework item or from a message intent, and the screen then lists
 * answers from /homeWorkDetail. A teacher comments, praises and opens a picture, while a parent
 * takes a photo for the child, uploads it and deletes the answer. A student or teacher opening
 * from a message first gets the guidance list, and an empty list ends in a toast. The last two
 * tests check the audio cache: a cached file is not fetched again, and two screens for one URL
 * share one download.
 */
package net.cylalix.app.country.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.whty.apigateway.security.login.MD5Util;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.country.ui.work.AudioPlayActivity;
import net.cylalix.app.country.ui.work.ImagePreviewActivity;
import net.cylalix.app.country.ui.work.WorkDetailActivity;
import net.cylalix.app.country.ui.work.WorkImageActivity;
import net.cylalix.app.country.ui.work.WorkUncommittedActivity;
import net.cylalix.app.country.utils.FileUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Homework detail (t1–t3): submitted answers, teacher comment and praise, a child's photo answer (camera, preview, upload) and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class WorkDetailTest {

    /**
     * Holds one student s1 in class c1 with one unpraised answer a1 to h1 and a single jpg
     * resource. row() expects exactly this one answer.
     */
    static final String SUBMITTED = "{\"result\":\"000000\",\"data\":[{\"sid\":\"s1\",\"sName\":\"小明\",\"cid\":\"c1\","
            + "\"answers\":[{\"aid\":\"a1\",\"hwId\":\"h1\",\"sid\":\"s1\",\"isPraised\":0,"
            + "\"answerTime\":\"2020-01-02 09:00:00\",\"fileResources\":[{\"resourceExt\":\"jpg\",\"fileUrl\":\"http://x/a.jpg\"}]}]}]}";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.answer("/submitStudent", "{\"result\":\"000000\",\"data\":{}}");
        TestServer.answer("/homeWorkDetail", SUBMITTED);
    }

    /**
     * The item comes from WorkTestSupport.item with "2" and the given hwType. The detail request
     * then carries hwId h1 and cid c1.
     */
    private static WorkDetailActivity open(String hwType) {
        return Robolectric.buildActivity(WorkDetailActivity.class,
                new Intent().putExtra("NewHomeWorkItem", WorkTestSupport.item("2", hwType))).setup().get();
    }

    /**
     * The list wraps its adapter in a HeaderViewListAdapter, so the wrapped count is checked to be
     * 1 and the row is fetched past the header views. Each call builds a fresh row view from the
     * current data.
     */
    private static View row(WorkDetailActivity a) {
        ListView list = ((ArchivesPullToRefreshAutoLoadListView) a.findViewById(R.id.list_view)).getRefreshableView();
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void teacherCommentsAndPraisesAnAnswer() throws Exception {
        TestServer.login("t1", "1");
        TestServer.answer("/addEvaluation", "{\"result\":\"000000\",\"data\":\"e5\"}");
        TestServer.answer("/homeWork/praised", "{\"result\":\"000000\"}");
        TestServer.answer("/studentwork/sendwork", "{\"status\":\"200\"}");
        WorkDetailActivity a = open("t1");
        JSONObject asked = new JSONObject(WorkTestSupport.await("/homeWorkDetail").body);
        assertEquals("h1", asked.getString("hwId"));
        assertEquals("c1", asked.getString("cid"));
        assertEquals("小明", ((TextView) row(a).findViewById(R.id.tv_user_name)).getText().toString());

        // Sending from the row's comment box posts an evaluation that carries the answer's aid a1,
        // its owner s1 and the text. The row then shows the comment with its prefix.
        row(a).findViewById(R.id.layout_comment_num).performClick();
        ((EditText) a.findViewById(R.id.et_comment)).setText("写得好");
        a.findViewById(R.id.btn_comment_send).performClick();
        JSONObject comment = new JSONObject(WorkTestSupport.await("/addEvaluation").body);
        assertEquals("s1", comment.getString("answerOwnerId"));
        assertEquals("a1", comment.getJSONObject("evaluation").getString("aid"));
        assertEquals("写得好", comment.getJSONObject("evaluation").getString("evaluationContent"));
        assertTrue(WorkTestSupport.find(row(a), TextView.class, "用户t1老师批注 ：写得好") != null);

        // Praise posts aid a1, then sends a notice to the owner s1 through form params. Its
        // msgcontent is JSON with catagoryid 91.
        row(a).findViewById(R.id.layout_comment_praise).performClick();
        assertEquals("a1", new JSONObject(WorkTestSupport.await("/homeWork/praised").body).getString("aid"));
        TestServer.Request notice = WorkTestSupport.await("/studentwork/sendwork");
        assertEquals("s1", notice.param("receiveids"));
        assertEquals(91, new JSONObject(notice.param("msgcontent")).getInt("catagoryid"));

        a.findViewById(R.id.btn_uncommit).performClick();
        assertEquals(WorkUncommittedActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOnAnAnswerPictureHidesAndShowsTheBars() throws Exception {
        TestServer.login("t1", "1");
        WorkDetailActivity a = open("t1");
        WorkTestSupport.await("/homeWorkDetail");
        // layout_extra opens the answer's picture in WorkImageActivity. Each tap on the image
        // flips bar_layout between GONE and VISIBLE.
        row(a).findViewById(R.id.layout_extra).performClick();
        WorkImageActivity pic = Robolectric.buildActivity(WorkImageActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        View bars = pic.findViewById(R.id.bar_layout);
        pic.findViewById(R.id.image).performClick();
        assertEquals(View.GONE, bars.getVisibility());
        pic.findViewById(R.id.image).performClick();
        assertEquals(View.VISIBLE, bars.getVisibility());
    }

    @Test
    public void parentUploadsForChildAndDeletesItsAnswer() throws Exception {
        // Parent p1 is logged in with child s1, the owner of the listed answer. The row is
        // expected to show the continue-upload button.
        WorkTestSupport.login("p1", "2", "s1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestServer.answer("/homeWork/deleteAnswer", "{\"result\":\"000000\"}");
        WorkDetailActivity a = open("t1");
        TestServer.Request first = WorkTestSupport.await("/homeWorkDetail");
        assertEquals(View.VISIBLE, row(a).findViewById(R.id.btn_continue_upload).getVisibility());

        a.findViewById(R.id.btn_upload).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        WorkTestSupport.find(sheet.getWindow().getDecorView(), TextView.class, "拍照").performClick();
        // The camera intent is answered with RESULT_OK and an image_path naming a temp jpg. The
        // screen then opens the preview with UserId s1, the child rather than the parent.
        Intent camera = shadowOf(a).getNextStartedActivity();
        File photo = File.createTempFile("answer", ".jpg");
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("image_path", photo.getPath()));
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("s1", preview.getStringExtra("UserId"));

        // The upload body is multipart, so the check looks for the hwId field name and for h1
        // anywhere in the text.
        TestServer.answer("/homeWork/commit", "{\"result\":\"000000\",\"data\":{\"resourceId\":\"r5\"}}");
        ImagePreviewActivity upload = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        upload.findViewById(R.id.upload).performClick();
        String body = WorkTestSupport.await("/homeWork/commit").body;
        assertTrue(body.contains("name=\"hwId\"") && body.contains("h1"));
        assertTrue(upload.isFinishing());
        WorkTestSupport.awaitNext("/homeWorkDetail", first); // the answers are fetched again

        // Delete asks for confirmation, and the right button sends aid a1 with owner s1. The list
        // is then expected to be empty, although /homeWorkDetail still answers with a1.
        row(a).findViewById(R.id.tv_delete_answer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_right).performClick();
        JSONObject deleted = new JSONObject(WorkTestSupport.await("/homeWork/deleteAnswer").body);
        assertEquals("a1", deleted.getString("aid"));
        assertEquals("s1", deleted.getString("ownerId"));
        ListView list = ((ArchivesPullToRefreshAutoLoadListView) a.findViewById(R.id.list_view)).getRefreshableView();
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void studentOpensHomeworkFromMessage() throws Exception {
        WorkTestSupport.login("s1", "0", null);
        TestServer.answer("/hwGuidance/hwGuidanceList", "{\"result\":\"000000\",\"data\":[]}");
        // The message intent carries only ids. The screen first asks hwGuidanceList for h1 in c1,
        // and an empty list ends in the deleted-homework toast.
        Intent message = new Intent(WorkDetailActivity.ACTION_START_FROM_MESSAGE).putExtra("HwId", "h1")
                .putExtra("Cid", "c1").putExtra("HwType", "t1");
        WorkDetailActivity a = Robolectric.buildActivity(WorkDetailActivity.class, message).setup().get();
        TestServer.Request asked = WorkTestSupport.await("/hwGuidance/hwGuidanceList");
        assertEquals("h1", new JSONObject(asked.body).getString("hwId"));
        assertEquals("c1", new JSONObject(asked.body).getString("cid"));
        assertEquals("该作业已经被删除", ShadowToast.getTextOfLatestToast());

        // With one matching entry, a second screen built from the same intent goes on to load
        // answers with the student's own userId.
        TestServer.answer("/hwGuidance/hwGuidanceList", "{\"result\":\"000000\",\"data\":[{\"fromType\":\"2\","
                + "\"hwType\":\"t1\",\"hgid\":\"h1\",\"content\":\"朗读课文\",\"createTime\":\"2020-01-02 08:00:00\"}]}");
        a = Robolectric.buildActivity(WorkDetailActivity.class, message).setup().get();
        assertEquals("s1", new JSONObject(WorkTestSupport.await("/homeWorkDetail").body).getString("userId"));
        assertEquals("小明", ((TextView) row(a).findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void teacherOpensHomeworkFromMessage() throws Exception {
        TestServer.login("t1", "1");
        // The teacher's entry lists class c1 in classInfoBeans, and the detail request that
        // follows uses cid c1.
        TestServer.answer("/hwGuidance/hwGuidanceList", "{\"result\":\"000000\",\"data\":[{\"fromType\":\"1\","
                + "\"hwType\":\"t1\",\"hgid\":\"h1\",\"content\":\"朗读课文\",\"createTime\":\"2020-01-02 08:00:00\","
                + "\"classInfoBeans\":[{\"cid\":\"c1\",\"cName\":\"一班\",\"compeletNum\":\"1\",\"totalNum\":\"2\"}]}]}");
        Intent message = new Intent(WorkDetailActivity.ACTION_START_FROM_MESSAGE).putExtra("HwId", "h1")
                .putExtra("Cid", "c1").putExtra("HwType", "t1");
        WorkDetailActivity a = Robolectric.buildActivity(WorkDetailActivity.class, message).setup().get();
        assertEquals("h1", new JSONObject(WorkTestSupport.await("/hwGuidance/hwGuidanceList").body).getString("hwId"));
        JSONObject asked = new JSONObject(WorkTestSupport.await("/homeWorkDetail").body);
        assertEquals("c1", asked.getString("cid"));
        assertEquals("小明", ((TextView) row(a).findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void anAudioShorterThanASecondPlaysFromItsCacheWithoutBeingFetchedAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = "http://files.example/short.mp3";
        // The cache file is the URL's MD5 plus .mp3 in the audio cache directory. One byte is
        // written so the file exists before the player opens.
        File cached = new File(FileUtil.getAudioCacheFilePath(), MD5Util.getMD5(url) + ".mp3");
        Files.write(cached.toPath(), new byte[] {1});
        // With a 400 ms clip, the test expects the cached file to be kept and no request to
        // /short.mp3 after settling.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(400, 0));
        Robolectric.buildActivity(AudioPlayActivity.class, new Intent("action_preview").putExtra("filePath", url)).setup();
        TestServer.settle();
        assertTrue(cached.exists());
        assertNull(TestServer.last("/short.mp3"));
    }

    @Test
    public void aSecondScreenForAnAudioStillDownloadingPlaysWhenTheDownloadEnds() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = "http://files.example/long.mp3";
        File cached = new File(FileUtil.getAudioCacheFilePath(), MD5Util.getMD5(url) + ".mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The latch holds the server's /long.mp3 reply until both screens exist, so the second
        // opens while the first download is in flight. The 10 s cap bounds the wait.
        CountDownLatch sent = new CountDownLatch(1);
        TestServer.answer("/long.mp3", r -> {
            try {
                sent.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return "mp3";
        });
        Intent open = new Intent("action_preview").putExtra("filePath", url);
        Robolectric.buildActivity(AudioPlayActivity.class, open).setup(); // starts the download
        AudioPlayActivity second = Robolectric.buildActivity(AudioPlayActivity.class, open).setup().get();
        sent.countDown();
        TestServer.await("/long.mp3");
        Field player = AudioPlayActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        // After the download ends, the second screen has its own player and plays. The server saw
        // a single /long.mp3 request, so no second download was made.
        assertNotNull(player.get(second));
        second.findViewById(R.id.recordBtn).performClick();
        assertTrue(((MediaPlayer) player.get(second)).isPlaying());
        assertEquals(1, TestServer.count("/long.mp3"));
    }
}
