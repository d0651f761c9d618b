/*
 * Drives the shared list, dialog and action-sheet widgets the way the app's screens use them,
 * under Robolectric. The two paging tests register an answer function per endpoint on TestServer,
 * build the screen, and then use TestServer.await and settle to keep in step with its requests.
 * They check the adapter row counts and the sequence of pages that was asked for. The paging test
 * restarts TestServer between phases and registers its answer again after each restart. The dialog
 * and sheet tests need no server: they collect callbacks into lists and compare the lists' string
 * forms.
 */
package net.cylalix.app.country.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.GroupFile;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.country.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.message.GroupFileActivity;
import net.cylalix.app.country.ui.work.WorkListTeacherActivity;
import net.cylalix.app.country.widget.ActionSheet;
import net.cylalix.app.country.widget.AutoLoadListView;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshAutoLoadListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shared widgets as the screens use them: a paged pull-to-refresh list, the confirm dialog, the action sheet. */
@RunWith(RobolectricTestRunner.class)
public class SharedWidgetsTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets a freshly started TestServer and the logged-in user p1; the list screens'
        // requests are awaited on this server.
        TestServer.start();
        TestServer.login("p1", "1");
    }

    /** A page of group files: page 1 is full (20), page 2 holds the last 3. */
    private static String filesPage(TestServer.Request r) {
        // The page parameter must be present and numeric, otherwise parseInt throws inside the
        // answer function.
        int page = Integer.parseInt(r.param("page"));
        // Any page other than 1 gets 3 rows, so pages 1 and 2 together give the advertised total
        // of 23 (20 + 3).
        int rows = page == 1 ? 20 : 3;
        StringBuilder sb = new StringBuilder("{\"total\":23,\"rows\":[");
        for (int i = 0; i < rows; i++) {
            // Ids and names encode page and index. For example, page 2 row 2 becomes fileId f2-2
            // and fileName 文件2-2.doc, which the test reads back at adapter position 22 (20 + 2).
            sb.append(i > 0 ? "," : "").append("{\"fileId\":\"f").append(page).append('-').append(i)
                    .append("\",\"fileName\":\"文件").append(page).append('-').append(i).append(".doc\",\"type\":\"2\"}");
        }
        return sb.append("]}").toString();
    }

    @Test
    public void groupFileListRefreshesAndLoadsTheNextPage() throws Exception {
        // Every request's page parameter is recorded in arrival order, so later assertions can
        // prove that no page was asked for twice.
        final List<String> pages = new ArrayList<>();
        Function<TestServer.Request, String> pager = r -> {
            synchronized (pages) {
                pages.add(r.param("page"));
            }
            return filesPage(r);
        };
        TestServer.answer("/getAppFileList", pager);
        // The chatId extra must come back as the groupId request parameter. setup() runs the
        // activity up to resumed, so the first load is already under way when await is called.
        GroupFileActivity screen = Robolectric.buildActivity(GroupFileActivity.class,
                new Intent().putExtra("chatId", "g7")).setup().get();
        TestServer.Request first = TestServer.await("/getAppFileList");
        assertEquals("g7", first.param("groupId"));
        // The requested page size is 20. A full page of 20 lets the list ask for more, while the
        // 3-row page 2 is short and ends the paging.
        assertEquals("20", first.param("rows"));
        PullToRefreshAutoLoadListView pull = (PullToRefreshAutoLoadListView) screen.findViewById(R.id.listview);
        AutoLoadListView list = pull.getRefreshableView();
        // The list's adapter is a HeaderViewListAdapter that adds header and footer views, so
        // counts and items are taken from the wrapped adapter to see data rows only.
        ListAdapter files = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(20, files.getCount());

        // scrolled to the end: the next page is asked for once and added below
        TestServer.start(); // forgets the requests so far, so that await waits for the next one
        // The same pager is registered again after the restart, so pages keeps recording across
        // all three phases.
        TestServer.answer("/getAppFileList", pager);
        // Selecting the second-to-last position brings the end of the list into view, which is
        // what makes the list ask for the next page.
        list.setSelection(list.getCount() - 2);
        assertEquals("2", TestServer.await("/getAppFileList").param("page"));
        assertEquals(23, files.getCount());
        assertEquals("[1, 2]", pages.toString());
        assertEquals("文件2-2.doc", ((GroupFile) files.getItem(22)).getFileName());
        // a short page was the last one: no further request however often the list lays out
        list.setSelection(list.getCount() - 2);
        // settle lets any request the repeated selection might start run to completion, so an
        // unchanged pages list shows that none was sent.
        TestServer.settle();
        assertEquals("[1, 2]", pages.toString());

        // pull to refresh (at the top of the list): page 1 again, the list starts over, the header is put away
        list.setSelection(0);
        TestServer.start();
        TestServer.answer("/getAppFileList", pager);
        // setRefreshing starts the refresh, and isRefreshing stays true until the page-1 answer
        // has been handled; once await returns it is already false.
        pull.setRefreshing();
        assertTrue(pull.isRefreshing());
        TestServer.await("/getAppFileList");
        assertFalse(pull.isRefreshing());
        assertEquals("[1, 2, 1]", pages.toString());
        // After the refresh the adapter holds 20 rows, not 43, so a refresh replaces the rows
        // instead of appending page 1 again.
        assertEquals(20, files.getCount());
    }

    /** A page of homework to check: pages 1 and 2 are full (10), page 3 holds the last 2. */
    private static String homeworkPage(TestServer.Request r) {
        try {
            // This endpoint takes its paging in a JSON body, with pageNum read as a string, rather
            // than as a query parameter.
            int page = Integer.parseInt(new JSONObject(r.body).getString("pageNum"));
            JSONArray list = new JSONArray();
            // Pages 1 and 2 give 10 rows and any later page gives 2, so three pages make 22 rows.
            for (int i = 0; i < (page < 3 ? 10 : 2); i++) {
                list.put(new JSONObject().put("fromType", "1").put("hgid", "h" + page + "-" + i).put("content", "作业")
                        .put("createTime", "2020-01-02 08:00:00"));
            }
            // The rows are wrapped under data.list next to result 000000. Any JSON error is
            // rethrown unchecked, so the answer function needs no throws clause.
            return new JSONObject().put("result", "000000").put("data", new JSONObject().put("list", list)).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void checkListLoadsPageAfterPage() throws Exception {
        // The answer function adds to this list while the test later reads it, and the
        // copy-on-write list allows both without a lock.
        final List<String> pages = new java.util.concurrent.CopyOnWriteArrayList<>();
        TestServer.answer("/hwGuidanceList2", r -> {
            String body = homeworkPage(r);
            // The page number is pulled out of the raw body text. This relies on the body
            // serializing pageNum as a quoted string right after the colon; for example,
            // {"pageNum":"2"} gives 2.
            pages.add(r.body.replaceAll(".*\"pageNum\":\"(\\d+)\".*", "$1"));
            return body;
        });
        WorkListTeacherActivity screen = Robolectric.buildActivity(WorkListTeacherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // it refreshes itself after 500 ms
        TestServer.await("/hwGuidanceList2");
        ArchivesAutoListView list = ((ArchivesPullToRefreshAutoLoadListView) screen.findViewById(R.id.listView))
                .getRefreshableView();
        // scrolled to the end again and again: each full page brings the next, the short page 3 ends it
        for (int i = 0; i < 4; i++) {
            // Scrolls down by half the list height until the last row is visible. The cap of 100
            // steps keeps a list that never grows from looping forever.
            for (int k = 0; k < 100 && list.getLastVisiblePosition() < list.getCount() - 1; k++) {
                list.scrollListBy(list.getHeight() / 2);
            }
            // Each round scrolls to the end and settles. Round one brings page 2, round two brings
            // page 3, and rounds three and four must send nothing, which the pages list then
            // confirms.
            TestServer.settle();
        }
        assertEquals("[1, 2, 3]", pages.toString());
        // 22 = 10 + 10 + 2, the rows of all three pages with header rows excluded.
        assertEquals(22, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void confirmDialogShowsWhatIsSetAndCallsBack() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(host);
        final List<String> clicks = new ArrayList<>();
        // A null title hides the title view, and a null divider colour is accepted without error.
        dialog.withTitle(null).withMessage("确定删除这条消息吗？").withDividerColor(null)
                .withButtonLeftText("取消").setButtonLeftClick(v -> clicks.add("left"))
                .withButtonRightText("删除").setButtonRightClick(v -> {
                    clicks.add("right");
                    dialog.dismiss();
                }).show();
        assertEquals(View.GONE, dialog.findViewById(R.id.nifty_title).getVisibility());
        assertEquals("确定删除这条消息吗？", ((TextView) dialog.findViewById(R.id.nifty_message)).getText().toString());
        // The left callback only records the click, so the dialog stays open; only the right
        // callback dismisses it.
        dialog.findViewById(R.id.nifty_button_left).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.nifty_button_right).performClick();
        assertEquals("[left, right]", clicks.toString());
        assertFalse(dialog.isShowing());

        // A second builder for the same host is configured but never shown, and its views are
        // checked directly. With only right-hand text set, the left button is hidden, and a null
        // message hides the message view.
        NiftyDialogBuilder single = NiftyDialogBuilder.getInstance(host).withTitle("提示").withMessage(null)
                .withButtonRightText("知道了");
        assertEquals(View.VISIBLE, single.findViewById(R.id.nifty_title).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.nifty_message).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.nifty_button_left).getVisibility());
    }

    private static void tap(Dialog sheet, String text) {
        ArrayList<View> found = new ArrayList<>();
        sheet.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view in the sheet must carry the text, and the text doubles as the assertion
        // message. Idling the main looper afterwards lets the click's callback and the dismiss
        // happen before the caller's assertions.
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void actionSheetReturnsTheChoiceOrCancels() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> chosen = new ArrayList<>();
        // The callback receives the index of the tapped row: 女 gives 0 and 男 gives 1. In the work
        // sheet, 从本地选择视频 gives 1, and in the share sheet, 收藏 gives 2, which together make [0, 1,
        // 1, 2].
        Dialog sex = ActionSheet.showSheetBySettingSexTips(host, chosen::add);
        tap(sex, "女");
        assertFalse(sex.isShowing());
        tap(ActionSheet.showSheetBySettingSexTips(host, chosen::add), "男");
        tap(ActionSheet.showSheetByWork(3, host, chosen::add, null), "从本地选择视频");
        tap(ActionSheet.showSheetByShare(host, chosen::add, null, true, true), "收藏");
        assertEquals("[0, 1, 1, 2]", chosen.toString());

        final boolean[] cancelled = {false};
        // With the fourth argument false, the 分享到班级圈 row is not added. Cancelling runs the cancel
        // listener but adds no choice, so chosen stays at four entries.
        Dialog share = ActionSheet.showSheetByShare(host, chosen::add, d -> cancelled[0] = true, false, true);
        ArrayList<View> classShare = new ArrayList<>();
        share.getWindow().getDecorView().findViewsWithText(classShare, "分享到班级圈", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(classShare.isEmpty());
        tap(share, "取消");
        assertTrue(cancelled[0]);
        assertFalse(share.isShowing());
        assertEquals(4, chosen.size());
    }
}
