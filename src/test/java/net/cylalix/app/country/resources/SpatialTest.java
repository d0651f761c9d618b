/*
 * Robolectric tests drive SpatialFriendsActivity against TestServer, a stub server. Each test
 * queues a canned answer for an endpoint, opens the space through open(), and waits for the list
 * request. It then clicks row views and checks the rows, the toasts and the JSON bodies the screen
 * sent. Before each test, setUp starts the server and logs in as p1. That login is why p1 and
 * session-p1 show up in the sent requests. feed() wraps post objects in the success envelope, and
 * most tests build their posts from POST.
 */
package net.cylalix.app.country.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.ImagePackage;
import net.cylalix.app.country.ui.spatial.SpatialFriendsActivity;
import net.cylalix.app.country.ui.work.SlidePreviewImageActivity;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The class circle: a user's space in SpatialFriendsActivity with praise, comment and forward. */
@RunWith(RobolectricTestRunner.class)
public class SpatialTest {

    /**
     * This post has praise_num 1 and one praise entry, so a successful praise must show 2 and a
     * refused one must fall back to 1. The forward test derives a second post, t2, from it by text
     * replacement, changing the id and turning show_forward off.
     */
    static final String POST = "{\"id\":\"t1\",\"user_id\":\"u2\",\"user_name\":\"李老师\",\"objecttype\":\"post\","
            + "\"title\":\"作业\",\"content\":\"今天的作业\",\"praise_num\":1,\"show_forward\":true,"
            + "\"praise_list\":[{\"user_id\":\"u3\",\"user_name\":\"王同学\"}]}";

    private SpatialFriendsActivity space;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login("p1", "1");
    }

    /**
     * Joins the items with commas inside the result array, so feed() with no arguments gives an
     * empty array. The info block supplies the header name and organisation, and the space title
     * is built from that name.
     */
    private static String feed(String... items) {
        return "{\"code\":\"000000\",\"result\":[" + String.join(",", items) + "],"
                + "\"info\":{\"userName\":\"李老师\",\"orgName\":\"实验小学\"}}";
    }

    /**
     * The answer must be queued before buildActivity, because setup() runs the lifecycle that
     * sends the list request. await() then holds until that request is served, so the list has
     * rows. A second call replaces both space and list with a new activity.
     */
    private void open(String answer) throws Exception {
        TestServer.answer("OldOpenTrends/list", answer);
        space = Robolectric.buildActivity(SpatialFriendsActivity.class,
                new Intent().putExtra("userId", "u2").putExtra("userName", "李")).setup().get();
        TestServer.await("OldOpenTrends/list");
        list = NetdiskTest.list(space.getWindow().getDecorView());
    }

    /** A fresh row view bound from the adapter's current data. */
    private View row(int i) {
        return NetdiskTest.row(list, i);
    }

    /**
     * Throws if the id is missing from the row or is not a TextView.
     */
    private String rowText(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    /**
     * The answer for urlPart must already be queued. The returned object is the parsed body of the
     * request the send button caused.
     */
    private JSONObject send(String text, String urlPart) throws Exception {
        ((EditText) space.findViewById(R.id.edit_bottom_comment)).setText(text);
        space.findViewById(R.id.btn_bottom_comment_send).performClick();
        return new JSONObject(TestServer.await(urlPart).body);
    }

    @Test
    public void theSpaceLoadsTheUsersPostsAndHeaderOrTheServerMessage() throws Exception {
        open(feed(POST));
        TestServer.Request sent = TestServer.last("OldOpenTrends/list");
        // The request carries the viewer as userid, the space owner from the userId extra as
        // spaceuserid, and an empty startid for the first page.
        assertEquals("p1", sent.param("userid"));
        assertEquals("u2", sent.param("spaceuserid"));
        assertEquals("wap_person", sent.param("type"));
        assertEquals("", sent.param("startid"));
        // The title uses the userName from the server's info block, not the shorter userName extra
        // put in the intent.
        assertEquals("李老师的空间", ((TextView) space.findViewById(R.id.tv_spatial_title)).getText().toString());
        View header = null;
        // Header views take the first adapter positions. The loop scans them and stops at the
        // first one that holds the name view.
        for (int i = 0; header == null && i < list.getHeaderViewsCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            header = v.findViewById(R.id.tv_spatial_name) != null ? v : null;
        }
        assertEquals("李老师", ((TextView) header.findViewById(R.id.tv_spatial_name)).getText().toString());
        assertEquals("实验小学", ((TextView) header.findViewById(R.id.tv_spatial_sc)).getText().toString());
        // the header photo opens the user's photo full size
        header.findViewById(R.id.iv_spatial_user_icon).performClick();
        Intent photo = shadowOf(space).getNextStartedActivity();
        assertEquals(SlidePreviewImageActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(HttpActions.GET_USER_PHOTO + "&id=u2",
                ((ImagePackage) photo.getSerializableExtra("imagePackage")).getUrls().get(0));
        assertEquals("李老师", rowText(0, R.id.tv_user_name));
        assertEquals("今天的作业", rowText(0, R.id.tv_post_content));
        assertEquals("1", rowText(0, R.id.tv_praise));

        // Reopening with a non-success code checks that the server's message field is shown as a
        // toast.
        open("{\"code\":\"500\",\"message\":\"空间不存在\"}");
        assertEquals("空间不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void praiseCountsAtOnceAndIsTakenBackWhenRefused() throws Exception {
        open(feed(POST));
        TestServer.answer("OldOpenTrends/AddPraise", "{\"code\":\"000000\"}");
        row(0).findViewById(R.id.layout_praise).performClick();
        JSONObject sent = new JSONObject(TestServer.await("OldOpenTrends/AddPraise").body);
        assertEquals("t1", sent.getString("id"));
        assertEquals("session-p1", sent.getString("sessionid"));
        // The count rises at once from 1 to 2 after the praise request is answered with the
        // success code.
        assertEquals("2", rowText(0, R.id.tv_praise));

        // Reopening resets the post to praise_num 1, so the refused case starts from a known
        // count.
        open(feed(POST));
        TestServer.answer("OldOpenTrends/AddPraise", "{\"code\":\"1\"}");
        row(0).findViewById(R.id.layout_praise).performClick();
        TestServer.await("OldOpenTrends/AddPraise");
        assertEquals("1", rowText(0, R.id.tv_praise));
        assertEquals("点赞失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCommentIsSentAddedToThePostAndCanBeDeletedByItsAuthor() throws Exception {
        open(feed(POST));
        // The comment button puts the shared bottom box into comment mode. While it is empty, the
        // send button is disabled.
        row(0).findViewById(R.id.layout_comment_num).performClick();
        EditText edit = (EditText) space.findViewById(R.id.edit_bottom_comment);
        assertEquals("评论", edit.getHint().toString());
        assertFalse(space.findViewById(R.id.btn_bottom_comment_send).isEnabled());
        TestServer.answer("OldOpenTrends/SubComment", "{\"code\":\"000000\",\"info\":{\"id\":\"cm1\",\"user_id\":\"p1\","
                + "\"user_name\":\"用户p1\",\"content\":\"很好\"}}");
        JSONObject sent = send("很好", "OldOpenTrends/SubComment");
        assertEquals("t1", sent.getString("id"));
        assertEquals("很好", sent.getString("desc"));
        // A top-level comment has no pid. That key is absent, not empty.
        assertFalse(sent.has("pid"));
        ViewGroup comments = (ViewGroup) row(0).findViewById(R.id.layout_comment_content);
        // The info object from the reply is added to the post as its one comment view.
        assertEquals(1, comments.getChildCount());

        TestServer.answer("trends/delComment", "{\"code\":\"000000\"}");
        // The comment's user_id p1 matches the logged-in user, so a long click sends the delete
        // request with the comment id. With no comments left, the comment container is hidden.
        comments.getChildAt(0).performLongClick();
        assertEquals("cm1", new JSONObject(TestServer.await("trends/delComment").body).getString("id"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(0).findViewById(R.id.layout_comment_content).getVisibility());
    }

    @Test
    public void forwardSendsWithoutAReasonAndIsRefusedWhereNotAllowed() throws Exception {
        open(feed(POST, POST.replace("\"t1\"", "\"t2\"").replace("\"show_forward\":true", "\"show_forward\":false")));
        row(1).findViewById(R.id.layout_share).performClick();
        // The post with show_forward false is refused with a toast.
        assertEquals("暂不可转发", ShadowToast.getTextOfLatestToast());

        row(0).findViewById(R.id.layout_share).performClick();
        assertEquals("转发理由", ((EditText) space.findViewById(R.id.edit_bottom_comment)).getHint().toString());
        // Unlike comment mode, forward mode leaves send enabled with an empty box, so a forward
        // needs no reason.
        assertTrue(space.findViewById(R.id.btn_bottom_comment_send).isEnabled());
        TestServer.answer("OldOpenTrends/Forward", "{\"code\":\"000000\"}");
        JSONObject sent = send("", "OldOpenTrends/Forward");
        assertEquals("t1", sent.getString("id"));
        // An empty reason leaves out the desc key.
        assertFalse(sent.has("desc"));
        assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeletedForwardOfALongNamedUserStillShows() throws Exception {
        // The content is a deletion marker, show_startid is set, and the original author's name is
        // long.
        open(feed("{\"id\":\"t3\",\"user_id\":\"u2\",\"user_name\":\"李老师\",\"objecttype\":\"post\",\"show_startid\":true,"
                + "\"content\":\"{{delete}}\",\"startid_user_name\":\"Administrator\"}"));
        assertEquals("该内容已删除", rowText(0, R.id.tv_forward_post_title));
    }
}
