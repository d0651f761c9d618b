/*
 * Tests the teaching-article screens: a kind's article list and its kind grid, an article's detail
 * with comments, praise and collecting, the user's collection, and articles pushed to an account.
 * Network-backed screens run against TestServer answers for the logged-in parent p2. The push
 * screen reads Message rows inserted into the app's database through EyuApplication's DaoSession,
 * filtered by an account's subType. AppTeachDetailActivity is reached from the list, the
 * collection and the push rows with the article id as extra "id". When it is opened from the
 * collection, the extra "isfrom" hides the collect button.
 */
package net.cylalix.app.country.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.entity.ArticleType;
import net.cylalix.app.country.ui.app.AppTeachCollectionActivity;
import net.cylalix.app.country.ui.app.AppTeachDetailActivity;
import net.cylalix.app.country.ui.app.AppTeachListActivity;
import net.cylalix.app.country.ui.app.AppTeachPushActivity;
import net.cylalix.app.country.ui.app.AppWebViewActivity;
import net.cylalix.app.country.ui.app.views.AppPushView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Teaching articles: a kind's list, the detail with comments, praise and collecting, my collection, pushed articles. */
@RunWith(RobolectricTestRunner.class)
public class TeachArticleTest {

    /**
     * One article. Its articleId becomes the detail's id extra and its createTime is shortened in
     * the collection row.
     */
    static final String ARTICLES = "[{\"articleId\":\"a1\",\"titleImage\":\"http://img.example/a1.jpg\",\"title\":\"如何陪孩子读书\","
            + "\"content\":\"<p>每天半小时</p>\",\"typeName\":\"家教\",\"createTime\":\"2024-01-01 10:00:00\"}]";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login("p2", "2");
    }

    @Test
    public void kindListOpensAnArticleAndTheKindGridOpensAnotherKind() throws Exception {
        // Both answers are registered up front. The kind list is only requested after the
        // rightBtn2 tap further down.
        TestServer.answer("articleManage/findAllArticleClient", ARTICLES);
        TestServer.answer("articleManage/findTypeAndIsView", "[{\"typeName\":\"心理\",\"typeId\":\"k2\"}]");
        AppTeachListActivity list = Robolectric.buildActivity(AppTeachListActivity.class,
                new Intent().putExtra("title_name", "微校园").putExtra("kindId", "k1")).setup().get();
        TestServer.Request sent = TestServer.await("articleManage/findAllArticleClient");
        // The kindId extra is sent as typeId, along with the logged-in personId.
        assertEquals("k1", sent.param("typeId"));
        assertEquals("p2", sent.param("personId"));
        ListView listView = list.findViewById(R.id.listView1);
        View row = listView.getAdapter().getView(0, null, listView);
        listView.performItemClick(row, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(AppTeachDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("a1", open.getStringExtra("id"));

        // rightBtn2 loads the kind grid, and a tapped kind opens a new list with its typeName as
        // title and its typeId as kindId.
        list.findViewById(R.id.rightBtn2).performClick();
        TestServer.await("articleManage/findTypeAndIsView");
        GridView kinds = list.findViewById(R.id.gridView1);
        kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0);
        Intent other = shadowOf(list).getNextStartedActivity();
        assertEquals(AppTeachListActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("心理", other.getStringExtra("title_name"));
        assertEquals("k2", other.getStringExtra("kindId"));
    }

    @Test
    public void detailShowsCommentsAndTakesPraiseCommentAndCollect() throws Exception {
        // goodNum 3 is the base for the praise label.
        TestServer.answer("articleManage/findArticleClient", "{\"id\":\"a1\",\"title\":\"如何陪孩子读书\",\"content\":\"<p>正文</p>\","
                + "\"typeName\":\"家教\",\"createTime\":\"2024-01-01\",\"goodNum\":3}");
        TestServer.answer("articleManage/findArticleComment", "[{\"realName\":\"李\",\"content\":\"有用\"}]");
        TestServer.answer("articleManage/isGood", "1");
        TestServer.answer("articleManage/addArticleComment", "1");
        // The collect answer "2" is expected to give the setting_col_repeat toast.
        TestServer.answer("articleManage/addArticleCollect", "2");
        AppTeachDetailActivity detail = Robolectric.buildActivity(AppTeachDetailActivity.class,
                new Intent().putExtra("id", "a1")).setup().get();
        assertEquals("a1", TestServer.await("articleManage/findArticleClient").param("articleId"));
        TestServer.await("articleManage/findArticleComment");
        assertEquals("如何陪孩子读书", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        LinearLayout comments = detail.findViewById(R.id.layout_comments);
        // Each comment becomes one TextView in layout_comments, formed as realName, a full-width
        // colon, then content.
        assertEquals("李：有用", ((TextView) comments.getChildAt(0)).getText().toString());

        detail.findViewById(R.id.btn_praise).performClick();
        // Praise sends a JSON body with the person id. Answer "1" raises the label from 3 to "赞
        // 4".
        assertEquals("p2", new JSONObject(TestServer.await("articleManage/isGood").body).getString("personId"));
        assertEquals("赞 4", ((TextView) detail.findViewById(R.id.btn_praise)).getText().toString());

        ((EditText) detail.findViewById(R.id.et_comment)).setText("学到了");
        // The comment list answer is swapped before sending, because a successful comment reloads
        // the list. The two children counted next come from that reload.
        TestServer.answer("articleManage/findArticleComment", "[{\"realName\":\"李\",\"content\":\"有用\"},"
                + "{\"realName\":\"用户p2\",\"content\":\"学到了\"}]");
        detail.findViewById(R.id.btn_send).performClick();
        assertEquals("学到了", new JSONObject(TestServer.await("articleManage/addArticleComment").body).getString("content"));
        assertEquals(2, comments.getChildCount());
        // The input is cleared after the comment is sent.
        assertEquals("", ((EditText) detail.findViewById(R.id.et_comment)).getText().toString());

        detail.findViewById(R.id.btn_collect).performClick();
        assertEquals("a1", TestServer.await("articleManage/addArticleCollect").param("articleId"));
        assertEquals(detail.getString(R.string.setting_col_repeat), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailRejectsAnEmptyCommentAndAFailedPraiseKeepsTheCount() throws Exception {
        TestServer.answer("articleManage/findArticleClient", "{\"id\":\"a1\",\"goodNum\":3}");
        TestServer.answer("articleManage/isGood", "0");
        AppTeachDetailActivity detail = Robolectric.buildActivity(AppTeachDetailActivity.class,
                new Intent().putExtra("id", "a1").putExtra("isfrom", true)).setup().get();
        TestServer.await("articleManage/findArticleClient");
        assertEquals(View.GONE, detail.findViewById(R.id.btn_collect).getVisibility());
        // Sending with an empty input shows a prompt toast and makes no request, so last() finds
        // no addArticleComment call.
        detail.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertNull(TestServer.last("addArticleComment"));
        detail.findViewById(R.id.btn_praise).performClick();
        TestServer.await("articleManage/isGood");
        // Answer "0" shows the praise-failed toast and leaves the label at goodNum, "赞 3".
        assertEquals("点赞失败", ShadowToast.getTextOfLatestToast());
        assertEquals("赞 3", ((TextView) detail.findViewById(R.id.btn_praise)).getText().toString());
    }

    @Test
    public void collectionOpensAnArticleAndDeletesOneAfterConfirming() throws Exception {
        TestServer.answer("articleManage/findArticleCollectByUserName", ARTICLES);
        TestServer.answer("articleManage/cancelArticleCollect", "1");
        AppTeachCollectionActivity mine = Robolectric.buildActivity(AppTeachCollectionActivity.class).setup().get();
        assertEquals("p2", TestServer.await("findArticleCollectByUserName").param("personId"));
        ListView listView = mine.findViewById(R.id.listView1);
        View row = listView.getAdapter().getView(0, null, listView);
        listView.performItemClick(row, 0, 0);
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals("a1", open.getStringExtra("id"));
        // Articles opened from the collection carry isfrom true.
        assertTrue(open.getBooleanExtra("isfrom", false));

        // A fresh start() with an empty collection answer, so the reload after the delete can be
        // told apart from the first load.
        TestServer.start();
        TestServer.answer("articleManage/findArticleCollectByUserName", "[]");
        TestServer.answer("articleManage/cancelArticleCollect", "1");
        // A long click asks for confirmation in a dialog. Only the del_tv tap sends
        // cancelArticleCollect with the article id, and the collection is requested again.
        listView.getOnItemLongClickListener().onItemLongClick(listView, row, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.del_tv).performClick();
        TestServer.Request deleted = TestServer.await("cancelArticleCollect");
        assertEquals("a1", deleted.param("articleId"));
        TestServer.await("findArticleCollectByUserName");
        // The reloaded empty answer leaves no rows.
        assertEquals(0, listView.getAdapter().getCount());
    }

    @Test
    public void collectionRowReusedForAnArticleWithoutATimeShowsNoTime() throws Exception {
        // Adds a2 with no createTime and a3 with a createTime that is not a timestamp. Both must
        // show an empty time.
        TestServer.answer("articleManage/findArticleCollectByUserName", ARTICLES.replace("}]", "},"
                + "{\"articleId\":\"a2\",\"title\":\"无日期\",\"typeName\":\"家教\"},"
                + "{\"articleId\":\"a3\",\"title\":\"怪日期\",\"typeName\":\"家教\",\"createTime\":\"昨天\"}]"));
        AppTeachCollectionActivity mine = Robolectric.buildActivity(AppTeachCollectionActivity.class).setup().get();
        TestServer.await("findArticleCollectByUserName");
        ListView listView = mine.findViewById(R.id.listView1);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("01-01 10:00", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        // The previous row is passed back as convertView, so a time left from a1 would stay
        // visible unless getView clears it.
        row = listView.getAdapter().getView(1, row, listView);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        // a1 is drawn into the row again first, so the empty time checked for a3 shows that row
        // was cleared rather than still empty from a2.
        row = listView.getAdapter().getView(0, row, listView);
        row = listView.getAdapter().getView(2, row, listView);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
    }

    /**
     * Builds a Message with type 11, the account id in subType, and a msgId made unique by its
     * createTime. Its content is a JSON array with one entry per article in the push.
     */
    static Message push(String subType, long time, String json) {
        Message m = new Message();
        m.setMsgId("m" + time);
        m.setType(11);
        m.setSubType(subType);
        m.setCreateTime(time);
        m.setContent(json);
        return m;
    }

    @Test
    public void pushedArticlesOfAnAccountOpenTheArticleOrItsLink() throws Exception {
        DaoSession db = EyuApplication.I.getDaoSession();
        // Two pushes for account s1, inserted newest first, and one for s2 that the s1 screen
        // should not show.
        db.getMessageDao().insert(push("s1", 2000L, "[{\"id\":\"a2\",\"title\":\"第二期\"}]"));
        db.getMessageDao().insert(push("s1", 1000L, "[{\"id\":\"a1\",\"title\":\"第一期\",\"img\":\"http://img.example/1.jpg\"},"
                + "{\"title\":\"外链\",\"url\":\"http://news.example/x\"}]"));
        db.getMessageDao().insert(push("s2", 3000L, "[{\"id\":\"b1\",\"title\":\"别的号\"}]"));
        ArticleType type = new Gson().fromJson("{\"articleTypeId\":\"s1\",\"articleTypeName\":\"育儿课堂\"}", ArticleType.class);
        // The account arrives as an ArticleType extra. Its name becomes the title and the greeting
        // header.
        AppTeachPushActivity screen = Robolectric.buildActivity(AppTeachPushActivity.class,
                new Intent().putExtra("articleType", type)).setup().get();
        // The rows are checked only after settle().
        TestServer.settle();
        assertEquals("育儿课堂", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(1, list.getHeaderViewsCount());
        // One header plus the two s1 pushes makes 3 entries. The s2 push is left out.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("您好，欢迎关注育儿课堂公众号。", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.app_teach_tv_header)).getText().toString());
        // Position 1, the first push after the header, is the createTime 1000 push although it was
        // inserted second, so the rows run oldest first.
        AppPushView first = list.getAdapter().getView(1, null, list).findViewById(R.id.app_push);
        // Each entry of the push's JSON array becomes one child of the AppPushView.
        assertEquals(2, first.getChildCount());
        assertEquals("第一期", ((TextView) first.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // An entry with an id opens the article detail with that id.
        first.getChildAt(0).performClick();
        Intent article = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppTeachDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("a1", article.getStringExtra("id"));
        // An entry with only a url opens the web view with that url.
        first.getChildAt(1).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppWebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://news.example/x", link.getStringExtra("url"));
    }

    @Test
    public void anAccountWithNoPushesShowsEmptyAndDropsItsHistoryRow() throws Exception {
        DaoSession db = EyuApplication.I.getDaoSession();
        // A history row for account s9 is inserted before the screen opens. The screen takes the
        // account from subType and subTypeName extras instead of an ArticleType.
        db.getHistoryDao().insert(push("s9", 1000L, "[]"));
        AppTeachPushActivity screen = Robolectric.buildActivity(AppTeachPushActivity.class,
                new Intent().putExtra("subType", "s9").putExtra("subTypeName", "空号")).setup().get();
        TestServer.settle();
        ListView list = screen.findViewById(R.id.listview);
        // With no pushes the greeting header is not added and the empty layout shows.
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyLayout).getVisibility());
        // Opening the account with no pushes also removes its history row.
        assertEquals(0, db.getHistoryDao().queryBuilder().list().size());
    }
}
