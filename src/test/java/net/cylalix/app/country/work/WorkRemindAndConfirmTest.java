/*
 * Covers the reminder screen for students who have not submitted, and the notification detail
 * screen that a parent confirms or a teacher opens from a push. setUp registers a shared
 * submit-status reply: two students have not submitted and one has. Each test logs in the matching
 * role, builds its screen with intent extras, then checks the requests sent to TestServer and the
 * resulting UI. The confirm test also listens on the EventBus and unregisters in a finally block
 * so its catcher never outlives the test.
 */
package net.cylalix.app.country.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.ui.work.WorkNotificationDetailActivity;
import net.cylalix.app.country.ui.work.WorkUncommittedActivity;
import net.cylalix.app.country.widget.FlowLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Reminders to those who have not submitted/confirmed, and confirming a homework notice (t4). */
@RunWith(RobolectricTestRunner.class)
public class WorkRemindAndConfirmTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Two uncommitted students (s2 and s3) and one committed student. The reminder test
        // expects exactly those two names and ids.
        TestServer.answer("/submitStudent", "{\"result\":\"000000\",\"data\":{\"uncommitList\":[{\"sid\":\"s2\","
                + "\"sName\":\"小红\"},{\"sid\":\"s3\",\"sName\":\"小刚\"}],\"commitList\":[{\"sid\":\"s1\",\"sName\":\"小明\"}]}}");
    }

    /**
     * Builds the extras the reminder screen reads. mode goes under IS_GUIDANCE, and -1 is the
     * value the homework reminder test passes.
     */
    private static Intent uncommitted(int mode) {
        Bundle b = new Bundle();
        b.putString("hwId", "h1");
        b.putString("cid", "c1");
        b.putString("hwType", "t1");
        b.putString("hwContent", "朗读第一课并录音上传");
        b.putString("courseName", "语文");
        b.putInt(WorkUncommittedActivity.IS_GUIDANCE, mode);
        return new Intent().putExtras(b);
    }

    @Test
    public void teacherRemindsThoseWhoHaveNotSubmitted() throws Exception {
        TestServer.login("t1", "1");
        TestServer.answer("/studentwork/sendwork", "{\"status\":\"200\"}");
        // Mode -1 keeps the screen in homework mode, so it loads submit status by class id cid.
        WorkUncommittedActivity a = Robolectric.buildActivity(WorkUncommittedActivity.class, uncommitted(-1)).setup().get();
        assertEquals("c1", new JSONObject(WorkTestSupport.await("/submitStudent").body).getString("cid"));
        FlowLayout names = (FlowLayout) a.findViewById(R.id.layout_unsubmit);
        // One name view per uncommitted student, in reply order.
        assertEquals(2, names.getChildCount());
        assertEquals("小红", ((TextView) names.getChildAt(0)).getText().toString());

        a.findViewById(R.id.tips).performClick();
        // The 10-character content is cut to its first 8 characters, followed by "...", then
        // quoted inside the reminder sentence.
        assertEquals("\"朗读第一课并录音...\" 要记得及时完成哦", ((EditText) a.findViewById(R.id.msg_edit)).getText().toString());
        a.findViewById(R.id.sendBtn).performClick();
        TestServer.Request sent = WorkTestSupport.await("/studentwork/sendwork");
        // Receivers are the uncommitted ids, comma-joined in reply order.
        assertEquals("s2,s3", sent.param("receiveids"));
        JSONObject msg = new JSONObject(sent.param("msgcontent"));
        // The message JSON carries category 2, the hwType extra as subtype and the hwId extra as
        // workid.
        assertEquals(2, msg.getInt("catagoryid"));
        assertEquals("t1", msg.getString("subtype"));
        assertEquals("h1", msg.getString("workid"));
        // After sending, the screen closes itself.
        assertTrue(a.isFinishing());
    }

    @Test
    public void parentConfirmsNoticeForChildAndFailureRestoresButton() throws Exception {
        // A parent (type "2") whose stored child is s2; the confirm request is expected to use the
        // child's id.
        WorkTestSupport.login("p1", "2", "s2");
        // The first confirm reply is a failure code, to check that the button is restored.
        TestServer.answer("/commitHomeWorkT4", "{\"result\":\"999999\"}");
        WorkTestSupport.BundleCatcher events = new WorkTestSupport.BundleCatcher();
        // Registered before the screen is built so no posted Bundle is missed.
        EventBus.getDefault().register(events);
        try {
            WorkNotificationDetailActivity a = Robolectric.buildActivity(WorkNotificationDetailActivity.class,
                    new Intent().putExtra("NewHomeWorkItem", WorkTestSupport.item("2", "t4"))).setup().get();
            WorkTestSupport.await("/submitStudent");
            TextView tips = (TextView) a.findViewById(R.id.tips);
            assertEquals("家长确认", tips.getText().toString());
            a.findViewById(R.id.layout_commit).performClick();
            TestServer.Request first = WorkTestSupport.await("/commitHomeWorkT4");
            // After the failure the label still reads the unconfirmed text.
            assertEquals("家长确认", tips.getText().toString());
            assertEquals("确认失败", ShadowToast.getTextOfLatestToast());

            // Swaps in a success reply for the second attempt.
            TestServer.answer("/commitHomeWorkT4", "{\"result\":\"000000\"}");
            a.findViewById(R.id.layout_commit).performClick();
            // Waits past the failed first request to the new one.
            JSONObject sent = new JSONObject(WorkTestSupport.awaitNext("/commitHomeWorkT4", first).body);
            // The confirm is sent for child s2, not for parent p1.
            assertEquals("s2", sent.getString("userId"));
            assertEquals("h1", sent.getString("hwId"));
            assertEquals("已确认", tips.getText().toString());
            // Once confirmed, the commit area is disabled.
            assertFalse(a.findViewById(R.id.layout_commit).isEnabled());
            // The screen posts a Bundle with hasSubmit set to 2, found by key because other
            // screens may post too.
            assertEquals(2, events.with("hasSubmit").getInt("hasSubmit"));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void teacherOpensNoticeFromPush() throws Exception {
        TestServer.login("t1", "1");
        TestServer.answer("/hwGuidance/hwGuidanceList", "{\"result\":\"000000\",\"data\":[{\"fromType\":\"2\","
                + "\"hwType\":\"t4\",\"hgid\":\"h1\",\"content\":\"带好校服\",\"createTime\":\"2020-01-02 08:00:00\","
                + "\"classInfoBeans\":[{\"cid\":\"c1\",\"cName\":\"一班\",\"compeletNum\":\"1\",\"totalNum\":\"3\"}]}]}");
        // Started from a push with only HwId and Cid, so the screen must first fetch the item
        // itself.
        WorkNotificationDetailActivity a = Robolectric.buildActivity(WorkNotificationDetailActivity.class,
                new Intent(WorkNotificationDetailActivity.ACTION_START_FROM_MESSAGE).putExtra("HwId", "h1")
                        .putExtra("Cid", "c1")).setup().get();
        // The item is fetched by hwId first; only then does the submit-status request for class c1
        // follow.
        assertEquals("h1", new JSONObject(WorkTestSupport.await("/hwGuidance/hwGuidanceList").body).getString("hwId"));
        assertEquals("c1", new JSONObject(WorkTestSupport.await("/submitStudent").body).getString("cid"));
        // Having found the item, the screen stays open.
        assertFalse(a.isFinishing());
    }
}
