/*
 * Drives the guidance screens under Robolectric against a local TestServer. Each test registers
 * canned replies before building an activity, then checks what the screen shows and the JSON body
 * it sent. setUp starts the server and registers the shared DETAIL reply for the detail endpoint;
 * the message test overrides that reply. The helpers open the create screen as a teacher with a
 * single stored class and publish through the confirm dialog. Waits on requests go through
 * WorkTestSupport.await, which idles the main looper first so that delayed first loads get sent.
 */
package net.cylalix.app.country.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import de.greenrobot.event.EventBus;
import java.util.List;
import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.NewWorkGuidanceStudentBean;
import net.cylalix.app.country.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.country.ui.work.WorkCreateGuidanceActivity;
import net.cylalix.app.country.ui.work.WorkGuidanceDetailActivity;
import net.cylalix.app.country.ui.work.WorkListTeacherActivity;
import net.cylalix.app.country.ui.work.WorkMyGuidanceActivity;
import net.cylalix.app.country.ui.work.WorkUncommittedActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.widget.GridView;

/** Guidance (课前导学): create, edit, "我的导学" list and publish; the detail with a student's answer and the teacher's reminder. */
@RunWith(RobolectricTestRunner.class)
public class WorkGuidanceTest {

    /**
     * Canned detail for guidance g1: the class has students s1 and s2, but only s2 is in joinList
     * and has an answer. The reminder test therefore expects exactly s1 to be handed on as not
     * joined.
     */
    private static final String DETAIL = "{\"result\":\"000000\",\"data\":{\"id\":\"g1\",\"needAnswer\":\"1\",\"answerType\":\"1\","
            + "\"joinList\":[\"s2\"],\"studentList\":[{\"studentId\":\"s1\"},{\"studentId\":\"s2\"}],\"userAnswerList\":[{\"userId\":"
            + "\"s2\",\"answerList\":[{\"id\":\"a1\",\"userId\":\"s2\",\"answerContent\":\"读完了\",\"isPraise\":\"0\"}]}]}}";

    /**
     * Runs before every test, so each one starts with the server up and the default detail reply
     * in place. A test that needs other detail data re-answers the same path afterwards.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.answer("/guidance/getPushDetail", DETAIL);
    }

    /**
     * The teacher must be saved under the "eyu.user" key before the activity is built, because
     * setup() runs onCreate, which reads the stored user and class list.
     */
    private static WorkCreateGuidanceActivity open(Intent intent) {
        JyUser teacher = TestServer.login("t1", "1");
        teacher.setClassEntitys("[{\"classId\":\"c1\",\"className\":\"一班\"}]"); // one class: no picker
        EyuApplication.I.saveObject(teacher, "eyu.user");
        return Robolectric.buildActivity(WorkCreateGuidanceActivity.class, intent).setup().get();
    }

    /**
     * Publishing takes two clicks: the publish button opens a confirm dialog, and the request is
     * only sent after that dialog's right button is pressed.
     */
    private static void publish(WorkCreateGuidanceActivity a) {
        a.findViewById(R.id.btn_publish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_right).performClick();
    }

    @Test
    public void createsGuidanceWithAttachmentAndPublishes() throws Exception {
        // Registered before the screen is opened so the reply is already waiting when publish
        // fires.
        TestServer.answer("/guidance/createAndpush", "{\"result\":\"000000\"}");
        WorkCreateGuidanceActivity a = open(new Intent("ACTION_CREATE_GUIDANCE").putExtra("ChapterId", "ch1")
                .putExtra("ChapterName", "第一课").putExtra("TextbookId", "b1"));
        // The title field is prefilled from the ChapterName extra.
        assertEquals("第一课", ((EditText) a.findViewById(R.id.et_title)).getText().toString());
        a.findViewById(R.id.btn_publish).performClick();
        // With no content yet, pressing publish only shows this toast and sends nothing.
        assertEquals("学习任务不能为空", ShadowToast.getTextOfLatestToast());

        Bundle upload = new Bundle(); // what the upload screen posts
        upload.putString("teacher_guidance_upload", "success");
        upload.putInt("extra_type", 1);
        upload.putString("extra_info", "{\"resourceId\":\"r1\",\"resourceUrl\":\"http://bos/a.jpg\"}");
        // Posting the Bundle on the default EventBus reaches the open screen, which adds the
        // resource as one attachment cell in the grid.
        EventBus.getDefault().post(upload);
        assertEquals(1, ((GridView) a.findViewById(R.id.gv_input_extra)).getAdapter().getCount());

        EditText content = (EditText) a.findViewById(R.id.et_content);
        // Builds 301 copies of one character, since new char[301] is all '\0' and each is
        // replaced.
        content.setText(new String(new char[301]).replace('\0', '字')); // 600 units, a Chinese character counts 2
        // The field keeps only 300 of the 301 characters and reports the cut with the toast
        // checked next.
        assertEquals(300, content.length());
        assertEquals("长度超过300个字", ShadowToast.getTextOfLatestToast());
        content.setText("预习生字");
        ((CheckBox) a.findViewById(R.id.cb_need_answer)).setChecked(true);
        ((RadioButton) a.findViewById(R.id.rb_video)).setChecked(true);
        publish(a);
        // Waits for the request and parses its body, so every field asserted below is what the
        // screen actually sent.
        JSONObject sent = new JSONObject(WorkTestSupport.await("/guidance/createAndpush").body);
        assertEquals("ch1", sent.getString("chapterId"));
        assertEquals("第一课", sent.getString("title"));
        assertEquals("预习生字", sent.getString("content"));
        assertEquals("4", sent.getString("answerType")); // 1 文字 2 图片 3 音频 4 视频
        // The class comes from the single class stored in open(), because the teacher was never
        // asked to pick one.
        assertEquals("c1", sent.getJSONArray("classList").getJSONObject(0).getString("classId"));
        assertEquals("r1", sent.getJSONArray("resourceList").getJSONObject(0).getString("resourceId"));
        // After a successful publish the screen moves on to the teacher's work list.
        assertEquals(WorkListTeacherActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editLoadsSavedGuidanceAndPublishesUpdate() throws Exception {
        // The edit load returns a one-element data array. needAnswer "0" and answerType "1" are
        // expected to come back unchanged in the update request.
        TestServer.answer("/guidance/getGuidance", "{\"result\":\"000000\",\"data\":[{\"title\":\"旧标题\","
                + "\"content\":\"旧内容\",\"needAnswer\":\"0\",\"answerType\":\"1\",\"resourceList\":[]}]}");
        // "100" is not the success code "000000", so this update counts as failed.
        TestServer.answer("/guidance/updateAndPush", "{\"result\":\"100\"}");
        WorkCreateGuidanceActivity a = open(new Intent("ACTION_EDIT_GUIDANCE").putExtra("GuidanceId", "g9"));
        // The load request carries the GuidanceId extra.
        assertEquals("g9", new JSONObject(WorkTestSupport.await("/guidance/getGuidance").body).getString("guidanceId"));
        assertEquals("旧内容", ((EditText) a.findViewById(R.id.et_content)).getText().toString());
        // answerType "1" selects the text option.
        assertTrue(((RadioButton) a.findViewById(R.id.rb_text)).isChecked());

        publish(a);
        JSONObject sent = new JSONObject(WorkTestSupport.await("/guidance/updateAndPush").body);
        assertEquals("g9", sent.getString("guidanceId"));
        assertEquals("0", sent.getString("needAnswer"));
        assertEquals("1", sent.getString("answerType"));
        // A failed update shows this toast and, as the next line checks, starts no other screen.
        assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * The saved guidance has two resources, a jpg and a doc, yet the grid is expected to hold one
     * row, and that row must render.
     */
    @Test
    public void editListsOnlyTheAttachmentsTheGridHasRowsFor() throws Exception {
        TestServer.answer("/guidance/getGuidance", "{\"result\":\"000000\",\"data\":[{\"title\":\"旧标题\",\"needAnswer\":\"0\","
                + "\"answerType\":\"1\",\"resourceList\":[{\"resourceId\":\"r1\",\"resourceExt\":\"jpg\"},"
                + "{\"resourceId\":\"r2\",\"resourceExt\":\"doc\"}]}]}");
        WorkCreateGuidanceActivity a = open(new Intent("ACTION_EDIT_GUIDANCE").putExtra("GuidanceId", "g9"));
        WorkTestSupport.await("/guidance/getGuidance");
        GridView grid = (GridView) a.findViewById(R.id.gv_input_extra);
        assertEquals(1, grid.getAdapter().getCount());
        assertNotNull(grid.getAdapter().getView(0, null, grid));
    }

    @Test
    public void myGuidanceListOpensOneAndPublishesToChosenClass() throws Exception {
        // Stores a teacher with classes c1 and c2; the class picker below lists them in that
        // order.
        WorkTestSupport.login("t1", "1", null);
        TestServer.answer("/guidance/publishGuidance", "{\"result\":\"000000\"}");
        TestServer.answer("/guidance/myGuidance1", "{\"result\":\"000000\",\"data\":{\"list\":[{\"guidanceId\":\"g1\","
                + "\"title\":\"预习第一课\"}],\"pageInfo\":{\"currPage\":1,\"totalPage\":1}}}");
        WorkMyGuidanceActivity a = Robolectric.buildActivity(WorkMyGuidanceActivity.class,
                new Intent().putExtra("ChapterId", "ch1")).setup().get();
        // The list request is keyed by the ChapterId extra.
        assertEquals("ch1", new JSONObject(WorkTestSupport.await("/guidance/myGuidance1").body).getString("chapterId"));
        ListView list = ((ArchivesPullToRefreshAutoLoadListView) a.findViewById(R.id.listView)).getRefreshableView();
        // The test reads the guidance row at adapter position 1 and uses that same position for
        // the click.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("预习第一课", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // Tapping the row opens the guidance for editing, passing its guidanceId as GuidanceId.
        list.performItemClick(row, 1, 1);
        assertEquals("g1", shadowOf(a).getNextStartedActivity().getStringExtra("GuidanceId"));

        // The push button inside the row opens the class picker dialog.
        row.findViewById(R.id.btn_push).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Confirming with nothing selected only shows a toast.
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请至少选择一个班级", ShadowToast.getTextOfLatestToast());
        ListView classes = (ListView) picker.findViewById(R.id.listView);
        // Clicking picker row 1 selects the second stored class, c2. The sent classList then holds
        // c2 alone.
        classes.getAdapter().getView(1, null, classes).performClick();
        picker.findViewById(R.id.btn_confirm).performClick();
        JSONObject sent = new JSONObject(WorkTestSupport.await("/guidance/publishGuidance").body);
        assertEquals("g1", sent.getString("guidanceId"));
        assertEquals(1, sent.getJSONArray("classList").length());
        assertEquals("c2", sent.getJSONArray("classList").getJSONObject(0).getString("classId"));
        // A successful publish leads to the teacher's work list.
        assertEquals(WorkListTeacherActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void studentAnswersWithText() throws Exception {
        // Type "0" logs in s1 as a student, and that is the id later sent as userId.
        WorkTestSupport.login("s1", "0", null);
        TestServer.answer("/guidance/addAnswer", "{\"result\":\"000000\"}");
        // The item's hgid is h1, but its class entry's phid is g1, and the detail request is
        // expected to carry g1 as guidanceId.
        WorkGuidanceDetailActivity a = Robolectric.buildActivity(WorkGuidanceDetailActivity.class,
                new Intent().putExtra("NewHomeWorkItem", WorkTestSupport.item("1", ""))).setup().get();
        // The first detail request is kept so a later refetch can be told apart from it.
        TestServer.Request first = WorkTestSupport.await("/guidance/getPushDetail");
        assertEquals("g1", new JSONObject(first.body).getString("guidanceId"));
        // The answer button opens the comment input used below.
        a.findViewById(R.id.btn_answer).performClick();
        EditText answer = (EditText) a.findViewById(R.id.et_comment);
        answer.setText(new String(new char[301]).replace('\0', '字'));
        // Like the create screen, the answer field keeps at most 300 of the 301 characters.
        assertEquals(300, answer.length());
        answer.setText("我读了三遍");
        a.findViewById(R.id.btn_comment_send).performClick();
        JSONObject sent = new JSONObject(WorkTestSupport.await("/guidance/addAnswer").body);
        assertEquals("s1", sent.getString("userId"));
        assertEquals("我读了三遍", sent.getString("answerContent"));
        // Passes only once a detail request newer than the first one arrives, which shows the
        // screen reloads after a successful answer.
        WorkTestSupport.awaitNext("/guidance/getPushDetail", first); // the answers are fetched again
    }

    @Test
    public void teacherRemindsStudentsWhoHaveNotJoined() throws Exception {
        // Logs in as a teacher type "1"; no class list is stored for this test.
        TestServer.login("t1", "1");
        WorkGuidanceDetailActivity a = Robolectric.buildActivity(WorkGuidanceDetailActivity.class,
                new Intent().putExtra("NewHomeWorkItem", WorkTestSupport.item("1", ""))).setup().get();
        WorkTestSupport.await("/guidance/getPushDetail");
        // The notify button hands the unjoined students over to the reminder screen.
        a.findViewById(R.id.btn_notify).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WorkUncommittedActivity.class.getName(), next.getComponent().getClassName());
        // The reminder screen is told it was opened for guidance, not homework.
        assertEquals(WorkUncommittedActivity.TIPS_TYPE_FOR_GUIDANCE, next.getIntExtra(WorkUncommittedActivity.IS_GUIDANCE, -1));
        List<?> unjoined = (List<?>) next.getSerializableExtra(WorkUncommittedActivity.GUIDANCE_UNCOMMITED_LIST);
        assertEquals(1, unjoined.size());
        // Of s1 and s2 in DETAIL, only s2 joined, so s1 is the single student left to remind.
        assertEquals("s1", ((NewWorkGuidanceStudentBean) unjoined.get(0)).getStudentId());
    }

    @Test
    public void teacherOpeningItFromAMessageRemindsToo() throws Exception {
        TestServer.login("t1", "1");
        // Inserts chapterName and subject right after the id in the shared detail reply. Opened
        // from a message, the screen has no list item, so these come from the server.
        TestServer.answer("/guidance/getPushDetail", DETAIL.replace("\"id\":\"g1\",", "\"id\":\"g1\",\"chapterName\":\"第一课\",\"subject\":\"语文\","));
        WorkGuidanceDetailActivity a = Robolectric.buildActivity(WorkGuidanceDetailActivity.class,
                new Intent(WorkGuidanceDetailActivity.ACTION_START_FROM_MESSAGE).putExtra("Phid", "g1")).setup().get();
        WorkTestSupport.await("/guidance/getPushDetail");
        a.findViewById(R.id.btn_notify).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WorkUncommittedActivity.class.getName(), next.getComponent().getClassName());
        // The reminder text and course name are taken from the fetched detail's chapterName and
        // subject.
        assertEquals("第一课", next.getStringExtra("hwContent"));
        assertEquals("语文", next.getStringExtra("courseName"));
    }
}
