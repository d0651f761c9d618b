/*
 * Checks the teacher's work home screen and the full check list, both fed by the same list
 * endpoint with different page sizes. setUp starts TestServer and logs in teacher t1 before each
 * test. The tests then tap rows and buttons and check which activity starts next and with which
 * extras. Deleting asks for confirmation through a dialog, then removes the row once the server
 * succeeds. findList unwraps the pull-to-refresh view, and both list adapters are header-wrapped,
 * so data row n sits at position n+1.
 */
package net.cylalix.app.country.work;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.NewHomeWorkItem;
import net.cylalix.app.country.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.country.ui.work.ExamDetailTeacherActivity;
import net.cylalix.app.country.ui.work.WorkCreateHomeworkActivity;
import net.cylalix.app.country.ui.work.WorkDetailActivity;
import net.cylalix.app.country.ui.work.WorkListTeacherActivity;
import net.cylalix.app.country.ui.work.WorkTeacherHomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Teacher "作业" home (five newest items) and "检查作业" list: what a tap opens, deleting an item. */
@RunWith(RobolectricTestRunner.class)
public class WorkTeacherHomeTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login("t1", "1");
    }

    @Test
    public void listShowsNewestItemsAndTapOpensDetail() throws Exception {
        // One homework item spread over two classes: 3 of 30 and 2 of 20 submitted.
        TestServer.answer("/hwGuidanceList2", "{\"result\":\"000000\",\"data\":[{\"fromType\":\"2\",\"hwType\":\"t1\","
                + "\"hgid\":\"h9\",\"content\":\"背诵课文\",\"createTime\":\"2020-01-02 08:00:00\",\"needAnswer\":\"1\","
                + "\"classInfoBeans\":[{\"cid\":\"c1\",\"cName\":\"一班\",\"compeletNum\":\"3\",\"totalNum\":\"30\"},"
                + "{\"cid\":\"c2\",\"cName\":\"二班\",\"compeletNum\":\"2\",\"totalNum\":\"20\"}]}]}");
        WorkTeacherHomeActivity home = Robolectric.buildActivity(WorkTeacherHomeActivity.class).setup().get();
        JSONObject sent = new JSONObject(WorkTestSupport.await("/hwGuidanceList2").body);
        assertEquals("t1", sent.getString("userId"));
        assertEquals("1", sent.getString("userType"));
        // The home screen asks for only five items.
        assertEquals("5", sent.getString("pageSize"));

        ListView list = findList(home);
        // The wrapped adapter holds the single item; the header is not counted.
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        android.view.View row = list.getAdapter().getView(1, null, list);
        // The row lists every class name, comma-joined.
        assertEquals("一班,二班", ((TextView) row.findViewById(R.id.tv_cate)).getText().toString());
        // Counts are summed over the classes: 3+2=5 submitted out of 30+20=50.
        assertEquals("已提交：5/50", ((TextView) row.findViewById(R.id.submit_num)).getText().toString());

        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WorkDetailActivity.class.getName(), next.getComponent().getClassName());
        // The tapped item itself is passed on, keyed "NewHomeWorkItem".
        assertEquals("h9", ((NewHomeWorkItem) next.getSerializableExtra("NewHomeWorkItem")).getHgid());

        home.findViewById(R.id.layout_create_homework).performClick();
        assertEquals(WorkCreateHomeworkActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkListDeletesGuidanceByItsHistoryId() throws Exception {
        // Here data is an object holding list, unlike the plain array in the home test. It has a
        // guidance item (fromType "1") whose class carries phid ph9, and an exam item (fromType
        // "3").
        TestServer.answer("/hwGuidanceList2", "{\"result\":\"000000\",\"data\":{\"list\":[{\"fromType\":\"1\",\"hgid\":\"g9\","
                + "\"content\":\"预习\",\"createTime\":\"2020-01-02 08:00:00\",\"classInfoBeans\":[{\"cid\":\"c1\",\"phid\":\"ph9\"}]},"
                + "{\"fromType\":\"3\",\"hgid\":\"e1\",\"createTime\":\"2020-01-01 08:00:00\"}]}}");
        TestServer.answer("/guidance/deletePublish", "{\"result\":\"000000\"}");
        WorkListTeacherActivity check = Robolectric.buildActivity(WorkListTeacherActivity.class).setup().get();
        // The check list asks for ten items per page.
        assertEquals("10", new JSONObject(WorkTestSupport.await("/hwGuidanceList2").body).getString("pageSize"));
        ListView list = findList(check);
        // Position 2 is the second data item, the exam, so the click opens the exam detail with
        // the item's hgid as PaperId.
        list.performItemClick(null, 2, 2);
        Intent exam = shadowOf(check).getNextStartedActivity();
        assertEquals(ExamDetailTeacherActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("e1", exam.getStringExtra("PaperId"));

        list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_right).performClick();
        // Deleting a guidance sends its class entry's phid ph9 as historyId, not its hgid g9.
        assertEquals("ph9", new JSONObject(WorkTestSupport.await("/guidance/deletePublish").body).getString("historyId"));
        // After a successful delete the row is dropped locally, leaving 1 of the 2 items.
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Both screens hold their list inside the pull-to-refresh view under the same id.
     */
    private static ListView findList(android.app.Activity a) {
        return ((ArchivesPullToRefreshAutoLoadListView) a.findViewById(R.id.listView)).getRefreshableView();
    }
}
