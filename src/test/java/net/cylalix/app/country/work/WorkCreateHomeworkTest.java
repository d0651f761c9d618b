/*
 * Robolectric tests for the teacher's assign-homework screen. The screen holds three fragment
 * tabs, loads the teacher's textbooks, then loads the chapters of the selected one. setUp logs in
 * t1 with one taught class and registers two textbooks and a two-level chapter list. The tests
 * cover which textbook opens and how the choice is remembered per teacher, and the chapter arrow
 * opening guidance. They also cover publishing from the third tab with content, answer type and
 * uploaded attachments, uploading gallery pictures, restoring a saved draft, and resuming audio
 * playback after a failed upload.
 */
package net.cylalix.app.country.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.lang.reflect.Field;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.AppSave;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.start.Screens;
import net.cylalix.app.country.ui.work.AudioPlayActivity;
import net.cylalix.app.country.ui.work.ImagePreviewActivity;
import net.cylalix.app.country.ui.work.WorkCreateGuidanceActivity;
import net.cylalix.app.country.ui.work.WorkCreateHomeworkActivity;
import net.cylalix.app.country.ui.work.WorkCreateHomeworkFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** "布置作业": the teacher's textbooks and chapters, the guidance tab's chapter arrow, and publishing homework. */
@RunWith(RobolectricTestRunner.class)
public class WorkCreateHomeworkTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        JyUser teacher = TestServer.login("t1", "1");
        // Class c1 is the only taught class, and the published homework is later expected to go to
        // it. The teacher is stored again under eyu.user with this list before any screen opens.
        teacher.setTeachesubjectlist("[{\"classid\":\"c1\",\"classname\":\"一班\",\"subjectname\":\"语文\"}]");
        EyuApplication.I.saveObject(teacher, "eyu.user");
        TestServer.answer("/listUserTextBook", "{\"result\":\"000000\",\"data\":[{\"id\":\"u1\",\"textbookId\":\"b1\","
                + "\"textbookName\":\"语文一上\",\"periodId\":\"p1\",\"subjectId\":\"s1\",\"subjectName\":\"语文\"},"
                + "{\"id\":\"u2\",\"textbookId\":\"b2\",\"textbookName\":\"数学一上\",\"periodId\":\"p1\",\"subjectId\":\"s2\"}]}");
        // ch1 is a top-level unit (chapterPid 0, isLeaf N) and ch2 a leaf under it, so the chapter
        // list holds two entries.
        TestServer.answer("/queryChapters", "{\"result\":\"000000\",\"data\":{\"list\":[{\"chapterId\":\"ch1\",\"chapterPid\":\"0\","
                + "\"chapterTitle\":\"第一单元\",\"isLeaf\":\"N\"},{\"chapterId\":\"ch2\",\"chapterPid\":\"ch1\","
                + "\"chapterTitle\":\"第一课\",\"isLeaf\":\"Y\"}]}}");
    }

    /**
     * Fragments are indexed in the order of the trailing comment. Tests use 0 for the chapter list
     * and 2 for the homework form.
     */
    private static View tab(WorkCreateHomeworkActivity a, int index) { // 课前导学, 在线检测, 课后作业
        return a.getSupportFragmentManager().getFragments().get(index).getView();
    }

    @Test
    public void loadsLastUsedBookAndItsChaptersAndOpensGuidanceForChapter() throws Exception {
        // The remembered id is keyed per teacher and names the user-book id u2, not its
        // textbookId. The chapters query is then expected to ask for u2's textbook b2 as parentId.
        EyuPreference.I().putString("LastBookId_t1", "u2");
        ActivityController<WorkCreateHomeworkActivity> c = Robolectric.buildActivity(WorkCreateHomeworkActivity.class).setup();
        WorkCreateHomeworkActivity a = c.get();
        assertEquals("t1", new JSONObject(WorkTestSupport.await("/listUserTextBook").body).getString("userId"));
        JSONObject chapters = new JSONObject(WorkTestSupport.await("/queryChapters").body);
        assertEquals("b2", chapters.getString("parentId"));
        assertEquals(2, a.mChapterList.size());

        assertEquals("数学一上", ((TextView) tab(a, 0).findViewById(R.id.tv_book_name)).getText().toString());
        ListView list = (ListView) tab(a, 0).findViewById(R.id.listView);
        // Row 0 is ch1. Its arrow opens guidance with that chapter id and the current textbook b2.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_arrow).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WorkCreateGuidanceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ch1", next.getStringExtra("ChapterId"));
        assertEquals("b2", next.getStringExtra("TextbookId"));

        // Setting mBookIndex to 0 and then pausing shows that the choice is stored on pause: the
        // first book's id u1 replaces u2.
        a.mBookIndex = 0;
        c.pause();
        assertEquals("u1", EyuPreference.I().getString("LastBookId_t1", ""));
    }

    @Test
    public void publishesHomeworkWithAnswerTypeToTheOnlyClass() throws Exception {
        TestServer.answer("/createHomeWork", "{\"result\":\"000000\"}");
        WorkCreateHomeworkActivity a = Robolectric.buildActivity(WorkCreateHomeworkActivity.class).setup().get();
        WorkTestSupport.await("/queryChapters");
        WorkTestSupport.BundleCatcher events = new WorkTestSupport.BundleCatcher();
        EventBus.getDefault().register(events);
        View form = tab(a, 2);
        // The due date is read exactly as the form shows it, so the request must send it unchanged
        // as planFinishTime.
        String due = ((TextView) form.findViewById(R.id.tv_date)).getText().toString();
        ((CheckBox) form.findViewById(R.id.cb_need_answer)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.rb_voice)).setChecked(true);

        // Publishing with empty content stops at a toast and sends no createHomeWork request.
        form.findViewById(R.id.btn_publish).performClick();
        assertEquals("请填写作业内容", ShadowToast.getTextOfLatestToast());
        assertNull(TestServer.last("/createHomeWork"));

        // A success bundle with extra_type 1 adds one attachment to the grid. Its id r7 must later
        // appear in resourceIds.
        Bundle upload = new Bundle(); // what the upload screen posts
        upload.putString("upload_status", "success");
        upload.putInt("extra_type", 1);
        upload.putString("work_pic", "r7");
        EventBus.getDefault().post(upload);
        assertEquals(1, ((GridView) form.findViewById(R.id.gv_input_extra)).getAdapter().getCount());

        ((EditText) form.findViewById(R.id.et_content)).setText("  背诵古诗两首  ");
        // The content is padded with spaces and must arrive trimmed. Publishing goes through a
        // confirm dialog whose right button sends the request.
        form.findViewById(R.id.btn_publish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_right).performClick();
        JSONObject sent = new JSONObject(WorkTestSupport.await("/createHomeWork").body);
        assertEquals("t2", sent.getString("hwType"));
        assertEquals("背诵古诗两首", sent.getString("content"));
        assertEquals(due, sent.getString("planFinishTime"));
        assertEquals("c1", sent.getJSONArray("classList").getJSONObject(0).getString("classId"));
        assertEquals("r7", sent.getJSONArray("resourceIds").getString(0));
        // On success the screen finishes and posts a bundle whose work_create_success value is
        // success.
        assertTrue(a.isFinishing());
        assertEquals("success", events.with("work_create_success").getString("work_create_success"));
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void picturesPickedFromTheGalleryAreUploadedAsAttachments() throws Exception {
        TestServer.answer("/homeWork/uploadify", "{\"result\":\"000000\",\"data\":{\"resourceId\":\"r8\"}}");
        WorkCreateHomeworkActivity a = Robolectric.buildActivity(WorkCreateHomeworkActivity.class).setup().get();
        WorkTestSupport.await("/queryChapters");
        View form = tab(a, 2);
        form.findViewById(R.id.btn_camera).performClick();
        // find searches the dialog's view tree for the TextView with the gallery-choice text.
        WorkTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "从相册选择")
                .performClick();
        // Screens.pick answers the gallery intent with two pictures. The returned picker then
        // starts one preview screen per picture, read one by one in the loop.
        Activity picker = Screens.pick(shadowOf(a).getNextStartedActivity(), 2);
        for (int i = 0; i < 2; i++) { // one upload screen per picture
            Robolectric.buildActivity(ImagePreviewActivity.class, shadowOf(picker).getNextStartedActivity()).setup()
                    .get().findViewById(R.id.upload).performClick();
            // Each upload is awaited before the next preview is built. Both uploads return r8, yet
            // the grid ends with two entries, one per upload.
            TestServer.await("/homeWork/uploadify");
        }
        assertEquals(2, ((GridView) form.findViewById(R.id.gv_input_extra)).getAdapter().getCount());
    }

    @Test
    public void savedDraftOpensWithItsPictureAnswerType() throws Exception {
        // The draft is stored under the person id plus _homework before the screen opens. The form
        // restores its content and checks the picture answer type.
        AppSave draft = new AppSave();
        draft.setWorkContent("背诵古诗");
        draft.setNeedAnswer(true);
        draft.setWorkType(WorkCreateHomeworkFragment.HOMEWORK_TYPE_FOR_PIC);
        draft.setFinishTime("2020-01-03 20:00");
        EyuApplication.I.saveObject(draft, EyuPreference.I().getPersonId() + "_homework");
        WorkCreateHomeworkActivity a = Robolectric.buildActivity(WorkCreateHomeworkActivity.class).setup().get();
        View form = tab(a, 2);
        assertEquals("背诵古诗", ((EditText) form.findViewById(R.id.et_content)).getText().toString());
        assertTrue(((RadioButton) form.findViewById(R.id.rb_img)).isChecked());
    }

    @Test
    public void aRecordingWhoseUploadFailedPlaysOnWhenPlayIsPressed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File clip = File.createTempFile("clip", ".mp3");
        // The shadow player treats the temp file as a 5000 ms clip, alongside the MP3Duration
        // extra of 5.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        AudioPlayActivity a = Robolectric.buildActivity(AudioPlayActivity.class, new Intent("PUBLISH_HOMEWORK")
                .putExtra("UserId", "t1").putExtra("filePath", clip.getPath()).putExtra("MP3Duration", 5)).setup().get();
        // Idling the main looper runs whatever the screen posted during setup before mediaPlayer
        // is read through reflection.
        shadowOf(Looper.getMainLooper()).idle();
        Field player = AudioPlayActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        MediaPlayer media = (MediaPlayer) player.get(a);
        shadowOf(media).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device does
        a.findViewById(R.id.recordBtn).performClick(); // play
        a.findViewById(R.id.uploadBtn).performClick(); // no answer from the server: the upload fails
        WorkTestSupport.await("/homeWork/uploadify");
        // The failure toast can lag behind the request, so the server is settled up to 20 times
        // until it appears. The assert below fails if it never does.
        for (int i = 0; i < 20 && !"音频文件上传失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            TestServer.settle();
        }
        assertEquals("音频文件上传失败", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.recordBtn).performClick(); // play on
        // The player must still be usable after the failed upload: the second press leaves it
        // playing.
        assertTrue(media.isPlaying());
    }
}
