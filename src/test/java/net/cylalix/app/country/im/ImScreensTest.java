/*
 * Opens the system-notice and activity list screens over rows inserted straight into the message
 * table. It checks their order, type filtering, empty state, read marking and the screen each tap
 * starts. setUp logs in p5 and empties the table, so only a test's own rows are listed. row writes
 * received, unread messages; item builds a row view through the adapter so its texts and dot can
 * be read.
 */
package net.cylalix.app.country.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.entity.ExcitingActivity;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.ui.app.AppWebViewActivity;
import net.cylalix.app.country.ui.message.ExcitingActivityActivity;
import net.cylalix.app.country.ui.message.SystemNofityActivity;
import net.cylalix.app.country.ui.message.SystemNofityListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two notice lists a notification opens: system notices (type 20) and activities (21, 26, 27). */
@RunWith(RobolectricTestRunner.class)
public class ImScreensTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login("p5", "2");
        // the database of a person id outlives a test
        EyuApplication.I.getDaoSession().getMessageDao().deleteAll();
    }

    /**
     * Every row is received, state 1, with read time 0; the tap tests check that this 0 changes to
     * a positive time.
     */
    private static void row(String id, int type, long time, String content) {
        Message m = new Message();
        m.setMsgId(id);
        m.setType(type);
        m.setContent(content);
        m.setCreateTime(time);
        m.setFromOrTo(Constant.MsgWay.RECEIVE);
        m.setState(1);
        m.setReadTime(0L);
        EyuApplication.I.getDaoSession().getMessageDao().insert(m);
    }

    /**
     * Asks the adapter for a fresh view at the position, with no recycled view, instead of relying
     * on laid-out children of the ListView.
     */
    private static View item(Activity a, int position) {
        ListView list = a.findViewById(R.id.listview);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reloads the row from the database by msgId, so the read time written by the screen is what
     * is returned.
     */
    private static Long readTime(String id) {
        return EyuApplication.I.getDaoSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.MsgId.eq(id)).unique().getReadTime();
    }

    @Test
    public void systemNoticesListNewestFirstAndATapMarksReadAndOpensIt() throws Exception {
        row("s1", 20, 1000L, "{\"title\":\"旧通知\",\"content\":\"a\"}");
        row("s2", 20, 2000L, "{\"title\":\"维护通知\",\"content\":\"今晚维护\"}");
        // The type 22 row must be filtered out: the list counts 2, not 3.
        row("x1", 22, 3000L, "客服回复");
        SystemNofityListActivity a = Robolectric.buildActivity(SystemNofityListActivity.class).setup().get();
        TestServer.settle();
        ListView list = a.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 is s2 (time 2000) ahead of s1 (1000), so newest first; title and content come
        // from the JSON and the unread dot shows.
        View first = item(a, 0);
        assertEquals("维护通知", ((TextView) first.findViewById(R.id.notify_title)).getText().toString());
        assertEquals("今晚维护", ((TextView) first.findViewById(R.id.notify_content)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.notify_dot).getVisibility());

        // The tap opens SystemNofityActivity with the Message as a serializable extra and stamps a
        // read time on s2 alone.
        list.performItemClick(first, 0, 0);
        TestServer.settle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SystemNofityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s2", ((Message) next.getSerializableExtra("message")).getMsgId());
        assertTrue(readTime("s2") > 0);
        assertEquals(0L, (long) readTime("s1"));
    }

    @Test
    public void emptySystemListSaysSo() throws Exception {
        // With no rows the empty view is shown with its own text.
        SystemNofityListActivity a = Robolectric.buildActivity(SystemNofityListActivity.class).setup().get();
        TestServer.settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyView).getVisibility());
        assertEquals("暂无系统通知", ((TextView) a.findViewById(R.id.emptyView)).getText().toString());
    }

    @Test
    public void activityTapOpensItsPageWithHttpAddedAndNoUrlOpensNothing() throws Exception {
        // e1 has a url without a scheme; e2, of type 21, has no url. Both types are listed, e1
        // first as the newer.
        row("e1", 26, 2000L, "{\"title\":\"植树节\",\"content\":\"一起植树\",\"url\":\"act.example/1\"}");
        row("e2", 21, 1000L, "{\"title\":\"无链接\"}");
        ExcitingActivityActivity a = Robolectric.buildActivity(ExcitingActivityActivity.class).setup().get();
        TestServer.settle();
        ListView list = a.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("植树节", ((TextView) item(a, 0).findViewById(R.id.activity_title)).getText().toString());

        list.performItemClick(item(a, 0), 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AppWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://act.example/1", next.getStringExtra("url"));
        assertTrue(next.getBooleanExtra("isExciting", false));
        assertEquals("植树节", ((ExcitingActivity) next.getSerializableExtra("excitingActivity")).getTitle());

        // Tapping the row with no url starts nothing, yet still marks it read.
        list.performItemClick(item(a, 1), 1, 1);
        TestServer.settle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(readTime("e2") > 0);
    }
}
