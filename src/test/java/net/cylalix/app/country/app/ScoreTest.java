/*
 * Tests the score notice list and the two report pages it leads to. The list request and the next
 * screen depend on the logged-in role. A teacher (type "1") asks for published scores and opens
 * the teacher report with an AppResultItem and a ResultItem. Parents (type "2") and students (type
 * "0") open ResultDetailActivity with an AppResultScore. Each report page asks the server by score
 * id and person id, shows the title and class name, and loads the returned url into its WebView.
 */
package net.cylalix.app.country.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.AppResultItem;
import net.cylalix.app.country.entity.AppResultScore;
import net.cylalix.app.country.entity.ResultItem;
import net.cylalix.app.country.ui.app.NoticeResultActivity;
import net.cylalix.app.country.ui.app.ResultDetailActivity;
import net.cylalix.app.country.ui.app.ResultTeachDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Scores: the score-notice list and the two report pages (teacher, parent/student). */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

    /**
     * One score row whose scoreId and scoreName the tests follow into the report Intents.
     */
    static final String LIST = "{\"total\":1,\"rows\":[{\"scoreId\":\"r1\",\"scoreName\":\"期中考试\",\"publishtime\":1700000000}]}";
    /**
     * A successful report (code "000000"). Both report pages read title, classname and url from
     * it.
     */
    static final String REPORT = "{\"code\":\"000000\",\"publishtime\":1700000000,\"title\":\"期中考试成绩\","
            + "\"classname\":\"一年级一班\",\"url\":\"http://report.example/r1.html\"}";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.answer("score/getNewMScoreList", LIST);
    }

    /**
     * Logs in, opens the list, stores the list request in sent[0] so the caller can check its
     * parameters, checks the first row's title, and taps it. The caller reads the started Intent
     * from the returned activity.
     */
    static NoticeResultActivity openFirst(String person, String type, TestServer.Request[] sent) throws Exception {
        TestServer.login(person, type);
        NoticeResultActivity list = Robolectric.buildActivity(NoticeResultActivity.class).setup().get();
        sent[0] = TestServer.await("score/getNewMScoreList");
        ListView listView = list.findViewById(R.id.listView1);
        android.view.View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("期中考试", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        listView.performItemClick(row, 0, 0);
        return list;
    }

    @Test
    public void teacherListOpensTheReportOfPublishedScores() throws Exception {
        TestServer.Request[] sent = new TestServer.Request[1];
        NoticeResultActivity list = openFirst("t1", "1", sent);
        // Only the teacher list sends ispublish "1"; the parent list leaves it out.
        assertEquals("1", sent[0].param("ispublish"));
        assertEquals("t1", sent[0].param("userId"));
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ResultTeachDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("r1", ((AppResultItem) open.getSerializableExtra("appResultItem")).getId());
        // The teacher Intent carries two extras built from the same row: the id goes into
        // AppResultItem and the name into ResultItem.
        assertEquals("期中考试", ((ResultItem) open.getSerializableExtra("resultItem")).getScoreName());
    }

    @Test
    public void parentAndStudentListsOpenTheScoreDetail() throws Exception {
        TestServer.Request[] sent = new TestServer.Request[1];
        NoticeResultActivity list = openFirst("p2", "2", sent);
        assertEquals("p2", sent[0].param("userId"));
        assertNull(sent[0].param("ispublish"));
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ResultDetailActivity.class.getName(), open.getComponent().getClassName());
        AppResultScore score = (AppResultScore) open.getSerializableExtra("appResultScore");
        // The parent Intent maps scoreId to scoreviewid and scoreName to title.
        assertEquals("r1", score.getScoreviewid());
        assertEquals("期中考试", score.getTitle());

        // The list is opened again as a student after a fresh start() and the same answer.
        TestServer.start();
        TestServer.answer("score/getNewMScoreList", LIST);
        openFirst("s3", "0", sent);
        // A student sends "accs3" as userId, not the bare person id "s3" that parents send.
        assertEquals("accs3", sent[0].param("userId"));
    }

    @Test
    public void teacherReportShowsTheAnswerAndLoadsItsPage() throws Exception {
        TestServer.login("t1", "1");
        TestServer.answer("score/GetScorePResultData", REPORT);
        AppResultItem item = new AppResultItem();
        item.setId("r1");
        ResultTeachDetailActivity report = Robolectric.buildActivity(ResultTeachDetailActivity.class,
                new Intent().putExtra("appResultItem", item)).setup().get();
        TestServer.Request sent = TestServer.await("score/GetScorePResultData");
        // The request carries the item id as scoreid and the logged-in teacher as personid.
        assertEquals("r1", sent.param("scoreid"));
        assertEquals("t1", sent.param("personid"));
        // The title field fills subject and classname fills sendName.
        assertEquals("期中考试成绩", ((TextView) report.findViewById(R.id.subject)).getText().toString());
        assertEquals("一年级一班", ((TextView) report.findViewById(R.id.sendName)).getText().toString());
        assertEquals("http://report.example/r1.html",
                shadowOf((WebView) report.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void parentDetailLoadsTheParentReportAndReportsAFailure() throws Exception {
        TestServer.login("p2", "2");
        // The parent report uses its own endpoint, written with a capital S.
        TestServer.answer("Score/ParentGetScoreInfo", REPORT);
        AppResultScore score = new AppResultScore();
        score.setScoreviewid("r1");
        score.setTitle("期中考试");
        ResultDetailActivity detail = Robolectric.buildActivity(ResultDetailActivity.class,
                new Intent().putExtra("appResultScore", score)).setup().get();
        assertEquals("p2", TestServer.await("Score/ParentGetScoreInfo").param("personid"));
        assertEquals("一年级一班", ((TextView) detail.findViewById(R.id.sendName)).getText().toString());
        assertEquals("http://report.example/r1.html",
                shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());

        TestServer.start();
        // A non-success code should show the query-failed toast.
        TestServer.answer("Score/ParentGetScoreInfo", "{\"code\":\"200001\"}");
        ResultDetailActivity failed = Robolectric.buildActivity(ResultDetailActivity.class,
                new Intent().putExtra("appResultScore", score)).setup().get();
        TestServer.await("Score/ParentGetScoreInfo");
        assertEquals("查询失败！", ShadowToast.getTextOfLatestToast());
        // After the failure the subject still shows the title passed in the Intent, which the page
        // shows without waiting for the server.
        assertEquals("期中考试", ((TextView) failed.findViewById(R.id.subject)).getText().toString());
    }
}
