/*
 * Tests for the notify center: which stored messages it lists, that opening it marks them read,
 * and which screen a tapped notice opens for each message type. Notices are inserted straight into
 * the message DAO as received messages with a JSON content and a time. open() builds the activity
 * and settles the server. tap() clicks one row and returns the intent it started. Each test runs
 * after setUp, which starts the server, logs in and clears the database.
 */
package net.cylalix.app.country.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.entity.AppResultScore;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.ui.message.NotifyCenterActivity;
import net.cylalix.app.country.ui.message.SchoolNofityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 通知公告: the notice list, read marks, and where a tapped notice leads. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login("me", "2");
        ConversationTest.clearDb();
    }

    /**
     * Inserts a received message of the given type and JSON content at the given time. The time
     * decides the order of the rows in the center.
     */
    private static void notice(int type, String content, long time) {
        EyuApplication.I.getDaoSession().getMessageDao()
                .insert(ConversationTest.msg(type, "", Constant.MsgWay.RECEIVE, content, time, 0L));
    }

    /**
     * The center is returned only after TestServer.settle(), so the list and read marks are
     * checked after whatever opening it started.
     */
    private static NotifyCenterActivity open() throws Exception {
        NotifyCenterActivity center = Robolectric.buildActivity(NotifyCenterActivity.class).setup().get();
        TestServer.settle();
        return center;
    }

    /**
     * The row is bound fresh for the position, and its layout_main is clicked instead of the list
     * item. This exercises the row's own click listener. The intent started by that click is
     * returned, or null if none was started.
     */
    private static Intent tap(NotifyCenterActivity center, int position) {
        ListView list = (ListView) center.findViewById(R.id.listview);
        list.getAdapter().getView(position, null, list).findViewById(R.id.layout_main).performClick();
        return shadowOf(center).getNextStartedActivity();
    }

    @Test
    public void noticesShowOldestFirstAreMarkedReadAndOpenTheirDetail() throws Exception {
        // Types 8, 28, 19 and 84 belong to the center. The type 0 chat message below does not, so
        // 4 rows are expected, with the earliest time (1000) at row 0.
        notice(8, "{\"title\":\"春游\",\"content\":\"周五春游\",\"senderName\":\"王老师\",\"classnotificationid\":\"n8\"}", 1000L);
        notice(28, "{\"title\":\"家长会\",\"classnotificationid\":\"n28\"}", 2000L);
        notice(19, "{\"title\":\"校运会\",\"content\":\"下周举行\",\"senderName\":\"校长\"}", 3000L);
        notice(84, "{\"notice\":{\"title\":\"公告\",\"content\":\"c\",\"appMessageUrl\":\"http://n.example/a\"}}", 4000L);
        notice(0, "聊天不在此列", 5000L);
        NotifyCenterActivity center = open();
        ListView list = (ListView) center.findViewById(R.id.listview);
        assertEquals(4, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("春游", ((TextView) first.findViewById(R.id.text_title)).getText().toString());
        assertEquals("周五春游", ((TextView) first.findViewById(R.id.text_content)).getText().toString());
        for (Message m : EyuApplication.I.getDaoSession().getMessageDao().loadAll()) {
            // For each stored message, a read time is set exactly when its type is non-zero.
            // Opening the center marks the notices read and leaves the chat message unread.
            assertEquals(m.getType() != 0, m.getReadTime() != 0L);
        }

        // Types 8 and 28 open the class detail screen, carrying classnotificationid as "id". Type
        // 28 also passes from_type 0.
        Intent classNotice = tap(center, 0);
        assertEquals("net.cylalix.app.country.ui.app.AppClassDetailActivity", classNotice.getComponent().getClassName());
        assertEquals("n8", classNotice.getStringExtra("id"));
        Intent classNotice28 = tap(center, 1);
        assertEquals("n28", classNotice28.getStringExtra("id"));
        assertEquals(0, classNotice28.getIntExtra("from_type", -1));
        // Type 84 keeps its fields inside a nested "notice" object, and appMessageUrl from there
        // becomes the h5_url extra.
        Intent zhxy = tap(center, 3);
        assertEquals("http://n.example/a", zhxy.getStringExtra("h5_url"));

        // Type 19 opens SchoolNofityActivity. Building it from that intent shows the title, sender
        // and content from the JSON.
        Intent school = tap(center, 2);
        assertEquals(SchoolNofityActivity.class.getName(), school.getComponent().getClassName());
        SchoolNofityActivity detail = Robolectric.buildActivity(SchoolNofityActivity.class, school).setup().get();
        assertEquals("校运会", ((TextView) detail.findViewById(R.id.msgTitle)).getText().toString());
        assertEquals("校长", ((TextView) detail.findViewById(R.id.msgSender)).getText().toString());
        assertEquals("下周举行", ((TextView) detail.findViewById(R.id.detail)).getText().toString());
    }

    @Test
    public void scoreNoticeOpensDetailOnlyWhenItCarriesNoScoreRows() throws Exception {
        // Two type 9 score notices: the first has no newsubject array, while the second has one
        // subject row.
        notice(9, "{\"title\":\"期中成绩\",\"scoreid\":\"s1\"}", 1000L);
        notice(9, "{\"title\":\"期末成绩\",\"scoreid\":\"s2\",\"newsubject\":[{\"name\":\"语文\",\"score\":\"90\"}]}", 2000L);
        NotifyCenterActivity center = open();
        ListView list = (ListView) center.findViewById(R.id.listview);
        View plain = list.getAdapter().getView(0, null, list);
        View withScores = list.getAdapter().getView(1, null, list); // bound last
        // One newsubject entry gives exactly one child view in the row's score area.
        assertEquals(1, ((android.view.ViewGroup) withScores.findViewById(R.id.layout_score)).getChildCount());

        plain.findViewById(R.id.layout_main).performClick();
        // The notice without score rows opens the result detail screen. The AppResultScore passed
        // there takes its view id from scoreid and its title from the notice.
        Intent detail = shadowOf(center).getNextStartedActivity();
        assertEquals("net.cylalix.app.country.ui.app.ResultDetailActivity", detail.getComponent().getClassName());
        AppResultScore score = (AppResultScore) detail.getSerializableExtra("appResultScore");
        assertEquals("s1", score.getScoreviewid());
        assertEquals("期中成绩", score.getTitle());

        // Row 0 is bound again after row 1. The click on row 1's view still starts nothing, so the
        // handler acts on the notice of the view it belongs to.
        list.getAdapter().getView(0, null, list);
        withScores.findViewById(R.id.layout_main).performClick();
        assertNull(shadowOf(center).getNextStartedActivity());
        // No message is left with a zero read time once the center has been opened.
        assertTrue(EyuApplication.I.getDaoSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.ReadTime.eq(0L)).list().isEmpty());
    }
}
