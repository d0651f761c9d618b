/*
 * Exercises the class-show screens against canned server answers: the school show list, one
 * person's growth record, a show's detail with its comments, and the picture viewers. Each test
 * registers answers with TestServer, builds an activity with Robolectric, waits for the request it
 * expects, and then checks the request parameters, the rendered rows and the next started Intent.
 * The detail tests share detail(), which opens the single show described by SHOW, the same show
 * the list tests receive. setUp logs in as person p2 with type "2", and the comment tests rely on
 * that identity to decide which comment is the user's own.
 */
package net.cylalix.app.country.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.db.ArchivesShow;
import net.cylalix.app.country.manager.ArchivesPaserManager;
import net.cylalix.app.country.ui.archives.ArchivesActivity;
import net.cylalix.app.country.ui.archives.ArchivesDetailActivity;
import net.cylalix.app.country.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.country.ui.archives.ArchivesImageActivity;
import net.cylalix.app.country.ui.archives.ArchivesImagePraiseActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Class show (the https growth server): the school's shows, a person's growth record, a show's detail and comments, pictures. */
@RunWith(RobolectricTestRunner.class)
public class ClassShowTest {

    /**
     * One show record. publisherName, publishId and picUrl are JSON arrays encoded inside strings.
     * The tests expect the UI to unwrap them: the name row shows the bare name, the record Intent
     * carries "t5", and the grid has two pictures.
     */
    static final String SHOW = "{\"id\":\"s1\",\"publisherName\":\"[\\\"张老师\\\"]\",\"publishId\":\"[\\\"t5\\\"]\","
            + "\"publishContent\":\"运动会\",\"publishDate\":1700000000000,\"journeyTemplate\":\"2\","
            + "\"picUrl\":\"[\\\"http://img.example/1.jpg\\\",\\\"http://img.example/2.jpg\\\"]\"}";
    /**
     * Two comments on show s1. c1 is by p2, the logged-in user in setUp, and c2 is by t5. Only c1
     * should therefore get a visible delete button.
     */
    static final String COMMENTS = "{\"comments\":[{\"id\":\"c1\",\"archives_id\":\"s1\",\"content\":\"真棒\",\"personId\":\"p2\","
            + "\"realName\":\"李妈妈\",\"userType\":\"2\",\"createTime\":1700000000000},{\"id\":\"c2\",\"archives_id\":\"s1\","
            + "\"content\":\"谢谢\",\"personId\":\"t5\",\"realName\":\"张老师\",\"userType\":\"1\",\"createTime\":1700000001000}]}";

    /**
     * Both the plain and the https servers are started, and login runs before any activity is
     * built.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.startHttps();
        TestServer.login("p2", "2");
    }

    /**
     * Parses the show through ArchivesPaserManager.paserDataList from a one-element data array and
     * returns its first entry. The detail tests receive the same ArchivesShow a list response
     * would give.
     */
    static ArchivesShow show() throws Exception {
        return ArchivesPaserManager.paserDataList(new JSONObject("{\"data\":[" + SHOW + "]}")).get(0);
    }

    /**
     * Returns the data adapter behind a ListView that may wrap it in a HeaderViewListAdapter.
     * Counts and positions then exclude header and footer rows, and position 0 is the first data
     * item.
     */
    static ListAdapter wrapped(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void schoolShowsOpenADetailAndThePublishersRecord() throws Exception {
        // The answer is registered before the activity is built, because the list request is
        // awaited right after setup().
        TestServer.answer("groupup/schoolShow", "{\"groupUpShow\":{\"commentNum\":0,\"totalPage\":1,\"data\":[" + SHOW + "]}}");
        ArchivesActivity shows = Robolectric.buildActivity(ArchivesActivity.class).setup().get();
        TestServer.Request sent = TestServer.await("groupup/schoolShow");
        // The parameter is read under its own spelling "shcoolId". The expected value "o1" is not
        // set in this file.
        assertEquals("o1", sent.param("shcoolId"));
        // groupShowType is sent as a JSON array string of types "3" and "6". userType "2" matches
        // the login type.
        assertEquals("[\"3\",\"6\"]", sent.param("groupShowType"));
        assertEquals("2", sent.param("userType"));
        ListView list = shows.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张老师", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // A row tap opens the detail with the whole ArchivesShow as a Serializable extra. Tapping
        // the name inside the same row opens the publisher's growth record instead.
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(shows).getNextStartedActivity();
        assertEquals(ArchivesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s1", ((ArchivesShow) detail.getSerializableExtra("ArchivesShow")).getId());
        row.findViewById(R.id.tv_name).performClick();
        Intent record = shadowOf(shows).getNextStartedActivity();
        assertEquals(ArchivesGroupUpActivity.class.getName(), record.getComponent().getClassName());
        // personId and name come from the unwrapped publishId and publisherName arrays in SHOW.
        assertEquals("t5", record.getStringExtra("personId"));
        assertEquals("张老师", record.getStringExtra("name"));
    }

    @Test
    public void growthRecordListsThePersonsWordsOnceAndOpensOne() throws Exception {
        // The growth record uses a different endpoint whose answer has totalPage and data at the
        // top level, not under groupUpShow.
        TestServer.answer("groupup/findSendWordList", "{\"totalPage\":1,\"data\":[" + SHOW + "]}");
        ArchivesGroupUpActivity record = Robolectric.buildActivity(ArchivesGroupUpActivity.class,
                new Intent().putExtra("personId", "t5").putExtra("name", "张老师")).setup().get();
        TestServer.Request sent = TestServer.await("groupup/findSendWordList");
        assertEquals("t5", sent.param("personId"));
        // The record asks for type "4" only and starts at page 1.
        assertEquals("[\"4\"]", sent.param("groupShowType"));
        assertEquals("1", sent.param("page"));
        // The title and list are read only after settle(), so the answer has been handled first.
        TestServer.settle();
        // The title is the name extra followed by a fixed suffix.
        assertEquals("张老师的成长记录", ((TextView) record.findViewById(R.id.title)).getText().toString());
        ListView list = record.findViewById(R.id.listView);
        // One show in the answer must give exactly one data row, not a repeated one.
        assertEquals(1, wrapped(list).getCount());
        list.performItemClick(wrapped(list).getView(0, null, list), 0, 0);
        Intent detail = shadowOf(record).getNextStartedActivity();
        assertEquals(ArchivesDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    /**
     * The comment answer is registered before building, because the detail requests comments for
     * the show's id as it opens.
     */
    static ArchivesDetailActivity detail() throws Exception {
        TestServer.answer("groupup/getShowComments", COMMENTS);
        ArchivesDetailActivity detail = Robolectric.buildActivity(ArchivesDetailActivity.class,
                new Intent().putExtra("ArchivesShow", show())).setup().get();
        assertEquals("s1", TestServer.await("groupup/getShowComments").param("groupUpShowId"));
        return detail;
    }

    @Test
    public void detailShowsCommentsAndLetsTheUserCommentAndDeleteOwnComment() throws Exception {
        ArchivesDetailActivity detail = detail();
        ListView list = detail.findViewById(R.id.listView);
        ListAdapter comments = wrapped(list);
        // COMMENTS has two entries, so there are two rows.
        assertEquals(2, comments.getCount());
        View mine = comments.getView(0, null, list);
        assertEquals("真棒", ((TextView) mine.findViewById(R.id.tv_comment)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_del).getVisibility());
        // Row 1 belongs to t5, not the logged-in p2, so its delete button is GONE.
        assertEquals(View.GONE, comments.getView(1, null, list).findViewById(R.id.btn_del).getVisibility());

        // Result "1111" is treated as success in both delete and add.
        TestServer.answer("groupup/delAComment", "{\"result\":\"1111\"}");
        mine.findViewById(R.id.btn_del).performClick();
        TestServer.Request deleted = TestServer.await("groupup/delAComment");
        // A delete names both the comment id and the show it belongs to.
        assertEquals("c1", deleted.param("id"));
        assertEquals("s1", deleted.param("groupUpShowId"));
        // After a successful delete the row is dropped locally: the count goes from 2 to 1 and c2
        // moves to position 0.
        assertEquals(1, comments.getCount());
        assertEquals("谢谢", ((TextView) comments.getView(0, null, list).findViewById(R.id.tv_comment)).getText().toString());

        TestServer.answer("groupup/addNewComments", "{\"result\":\"1111\"}");
        // COMMENTS is answered again because a successful add reloads the comment list. The count
        // returns to 2 from that reload, not from appending "加油".
        TestServer.answer("groupup/getShowComments", COMMENTS);
        ((EditText) detail.findViewById(R.id.et_comment)).setText("加油");
        detail.findViewById(R.id.btn_send).performClick();
        // The add request sends a JSON body, not form parameters, and it carries the content, the
        // show id and the logged-in person.
        JSONObject body = new JSONObject(TestServer.await("groupup/addNewComments").body);
        assertEquals("加油", body.getString("content"));
        assertEquals("s1", body.getString("groupUpShowId"));
        assertEquals("p2", body.getString("personId"));
        assertEquals(2, comments.getCount());
        // The input is cleared only after a successful send. The failure test checks that the text
        // is kept.
        assertEquals("", ((EditText) detail.findViewById(R.id.et_comment)).getText().toString());
    }

    @Test
    public void failedCommentAndDeleteKeepTheListAndSay() throws Exception {
        ArchivesDetailActivity detail = detail();
        ListView list = detail.findViewById(R.id.listView);
        // Result "0000" makes both calls fail. Each failure should show a toast and leave the two
        // comments in place.
        TestServer.answer("groupup/addNewComments", "{\"result\":\"0000\"}");
        ((EditText) detail.findViewById(R.id.et_comment)).setText("加油");
        detail.findViewById(R.id.btn_send).performClick();
        TestServer.await("groupup/addNewComments");
        assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
        assertEquals("加油", ((EditText) detail.findViewById(R.id.et_comment)).getText().toString());

        TestServer.answer("groupup/delAComment", "{\"result\":\"0000\"}");
        wrapped(list).getView(0, null, list).findViewById(R.id.btn_del).performClick();
        TestServer.await("groupup/delAComment");
        assertEquals("删除失败！", ShadowToast.getTextOfLatestToast());
        // The failed delete leaves the count at 2.
        assertEquals(2, wrapped(list).getCount());
    }

    @Test
    public void showPicturesOpenTheViewerAtTheTappedOne() throws Exception {
        ArchivesDetailActivity detail = detail();
        GridView grid = detail.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping position 1 of the two pictures opens the viewer at that picture.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(ArchivesImageActivity.class.getName(), open.getComponent().getClassName());
        ArchivesImageActivity viewer = Robolectric.buildActivity(ArchivesImageActivity.class, open).setup().get();
        // The viewer title is the 1-based position over the picture count: index 1 of 2 gives
        // "2/2".
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.title)).getText().toString());

        ArchivesImageActivity limited = Robolectric.buildActivity(ArchivesImageActivity.class,
                new Intent(open).putExtra("index", 0).putExtra("displayNum", 1)).setup().get();
        assertEquals("1/1", ((TextView) limited.findViewById(R.id.title)).getText().toString());

        ArchivesImagePraiseActivity urls = Robolectric.buildActivity(ArchivesImagePraiseActivity.class, new Intent()
                .putStringArrayListExtra("imgurls", new ArrayList<>(Arrays.asList("http://a/1.jpg", "file:///sd/2.jpg,10,20",
                        "http://a/3.jpg"))).putExtra("index", 1)).setup().get();
        assertEquals("2/3", ((TextView) urls.findViewById(R.id.title)).getText().toString());
    }
}
