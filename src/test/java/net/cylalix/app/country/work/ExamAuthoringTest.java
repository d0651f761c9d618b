/*
 * Covers the teacher's side of building an online check. A question bank screen queries questions
 * by chapter and narrows the query when a difficulty or exam point filter is picked. Questions are
 * joined through the WebView bridge, and the joined list is handed to a preview screen. The
 * preview can drop questions and publish the rest to classes picked in a dialog. An analysis
 * screen shows one question's comment and, on leaving, posts an EventBus event if the joined state
 * changed. The tests drive the pages' JavaScript callbacks directly through WorkTestSupport.js,
 * because Robolectric runs no page script.
 */
package net.cylalix.app.country.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.WorkQualityQuestionBean;
import net.cylalix.app.country.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.country.ui.work.WorkExamAnalysisActivity;
import net.cylalix.app.country.ui.work.WorkExamCreateActivity;
import net.cylalix.app.country.ui.work.WorkExamPreviewActivity;
import net.cylalix.app.country.ui.work.WorkListTeacherActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Online check authoring (在线检测): question bank with filters, picking questions, preview, analysis, publish. */
@RunWith(RobolectricTestRunner.class)
public class ExamAuthoringTest {

    /**
     * One bank page with two questions. The second has no degree, type or options, so the list
     * must render entries with missing fields.
     */
    private static final String BANK = "{\"result\":\"000000\",\"data\":{\"pageNum\":1,\"pages\":1,\"list\":["
            + "{\"quesId\":\"q1\",\"quesContent\":\"1+1=?\",\"degree\":\"0.9\",\"questypeId\":\"t0\","
            + "\"optionList\":[{\"opt\":\"2\",\"optTag\":\"A\"}]},{\"quesId\":\"q2\",\"quesContent\":\"2+2=?\"}]}}";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Every test runs as user t1. The classes offered by the publish picker are not stubbed
        // here, so they come from this login setup.
        WorkTestSupport.login("t1", "1", null);
    }

    /**
     * Simulates the row's page calling onJoinClicked with the question's index and id, the way the
     * list's WebView would.
     */
    static void clickJoin(ListView list, int index, String quesId) throws Exception {
        // The adapter also counts the pull-to-refresh header rows, so data index 0 sits after
        // them, and the row view is built fresh from the adapter.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
        WorkTestSupport.js(WorkTestSupport.find(row, WebView.class, null), "onJoinClicked",
                "{\"questionIndex\":\"" + index + "\",\"questionId\":\"" + quesId + "\"}");
    }

    /**
     * Opens the filter's pop-up list and clicks one entry, passing the position as both position
     * and id.
     */
    static void pickFilter(WorkExamCreateActivity a, int filterId, int position) {
        a.findViewById(filterId).performClick();
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        options.performItemClick(options.getAdapter().getView(position, null, options), position, position);
    }

    @Test
    public void bankFiltersByDegreeAndPointThenPicksQuestionForPreview() throws Exception {
        TestServer.answer("/exampoint/getExampointByChapterId", "{\"result\":\"000000\",\"data\":{\"list\":"
                + "[{\"pointId\":\"k1\",\"pointName\":\"加法\"}]}}");
        TestServer.answer("/question/pageQuery", BANK);
        Intent intent = new Intent().putExtra("PeriodId", "p1").putExtra("ChapterId", "ch2").putExtra("IsLeaf", true)
                .putExtra("ChapterName", "第一课").putExtra("SubjectId", "s1").putExtra("TextbookId", "b1");
        WorkExamCreateActivity a = Robolectric.buildActivity(WorkExamCreateActivity.class, intent).setup().get();
        // The first request asks for the chapter's exam points with childNodesFlag 0.
        assertEquals("0", new JSONObject(WorkTestSupport.await("/getExampointByChapterId").body).getString("childNodesFlag"));
        TestServer.Request first = WorkTestSupport.await("/question/pageQuery");
        JSONObject q = new JSONObject(first.body);
        // Before any filter is picked, the query is by chapter (treeType 2), covers both question
        // types t0 and t1, and has no degree bounds.
        assertEquals("2", q.getString("treeType"));
        assertEquals("t0,t1", q.getString("questypeId"));
        assertEquals("ch2", q.getString("chapterId"));
        assertFalse(q.has("minDegree"));

        // Entry 1 of the difficulty filter maps to a degree range from 0.8 to 1.0, as the next
        // assertions check.
        pickFilter(a, R.id.tv_filter3, 1); // 容易
        // awaitNext waits for a request after the given one, so the earlier unfiltered query
        // cannot satisfy the assertion.
        TestServer.Request second = WorkTestSupport.awaitNext("/question/pageQuery", first);
        q = new JSONObject(second.body);
        assertEquals(0.8, Double.parseDouble(q.getString("minDegree")), 1e-6);
        assertEquals(1.0, Double.parseDouble(q.getString("maxDegree")), 1e-6);
        // Picking exam point k1 switches the query to treeType 1 and adds exampointId. The
        // difficulty range set above is not asserted here.
        pickFilter(a, R.id.tv_filter1, 1); // 加法
        q = new JSONObject(WorkTestSupport.awaitNext("/question/pageQuery", second).body);
        assertEquals("1", q.getString("treeType"));
        assertEquals("k1", q.getString("exampointId"));

        ListView list = ((ArchivesPullToRefreshAutoLoadListView) a.findViewById(R.id.listView)).getRefreshableView();
        clickJoin(list, 0, "q1");
        // The bottom bar counts joined questions, so one join gives 1.
        assertEquals("预览习题(已选1题)", ((TextView) a.findViewById(R.id.tv_bottom)).getText().toString());
        a.findViewById(R.id.tv_bottom).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(WorkExamPreviewActivity.class.getName(), preview.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<WorkQualityQuestionBean> joined = (List<WorkQualityQuestionBean>) preview.getSerializableExtra("JoinQuestionList");
        assertEquals(1, joined.size());
        assertEquals("q1", joined.get(0).getQuesId());
    }

    /**
     * Builds a bean that is already joined (isJoin 1), with degree 0.5 and type t1. The analysis
     * test expects these to show as 中等 and 多选题.
     */
    private static WorkQualityQuestionBean question(String id) {
        WorkQualityQuestionBean b = new WorkQualityQuestionBean();
        b.setQuesId(id);
        b.setQuesContent("题目" + id);
        b.setDegree("0.5");
        b.setQuestypeId("t1");
        // Because isJoin is already 1, a join click on this question in the preview or analysis
        // screens removes it.
        b.setIsJoin(1);
        return b;
    }

    @Test
    public void previewRemovesOneAndPublishesTheRestToChosenClass() throws Exception {
        TestServer.answer("/exampublish/examPublish", "{\"result\":\"000000\"}");
        ArrayList<WorkQualityQuestionBean> joined = new ArrayList<WorkQualityQuestionBean>();
        joined.add(question("q1"));
        joined.add(question("q2"));
        Intent intent = new Intent().putExtra("JoinQuestionList", joined).putExtra("PeriodId", "p1")
                .putExtra("ChapterId", "ch2").putExtra("ChapterName", "第一课").putExtra("SubjectId", "s1")
                .putExtra("TextbookId", "b1");
        WorkExamPreviewActivity a = Robolectric.buildActivity(WorkExamPreviewActivity.class, intent).setup().get();
        TextView bottom = (TextView) a.findViewById(R.id.tv_bottom);
        assertEquals("布置习题(已选2题)", bottom.getText().toString());
        ListView list = ((ArchivesPullToRefreshAutoLoadListView) a.findViewById(R.id.listView)).getRefreshableView();
        // Clicking join on an already joined question in the preview unselects it, so the count
        // drops from 2 to 1.
        clickJoin(list, 0, "q1");
        assertEquals("布置习题(已选1题)", bottom.getText().toString());

        bottom.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView classes = (ListView) picker.findViewById(R.id.listView);
        // Clicking the first class row checks it. Its id is expected to be c1 in the publish body.
        classes.getAdapter().getView(0, null, classes).performClick();
        picker.findViewById(R.id.btn_confirm).performClick();
        // The publish body holds only the questions still joined, the checked classes and the
        // periodId from the intent.
        JSONObject sent = new JSONObject(WorkTestSupport.await("/exampublish/examPublish").body);
        assertEquals(1, sent.getJSONArray("questionIdList").length());
        assertEquals("q2", sent.getJSONArray("questionIdList").getString(0));
        assertEquals("c1", sent.getJSONArray("classList").getJSONObject(0).getString("id"));
        assertEquals("p1", sent.getString("periodId"));
        assertEquals(WorkListTeacherActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // After publishing, the preview opens the teacher's work list and finishes itself.
        assertTrue(a.isFinishing());
    }

    @Test
    public void analysisShowsCommentAndReportsLeavingThePaper() throws Exception {
        TestServer.answer("/question/getQuestionDetailById", "{\"result\":\"000000\",\"data\":{\"quesComment\":\"因为1+1=2\"}}");
        // Index 3 is passed through unchanged to the page's questionIndex.
        WorkExamAnalysisActivity a = Robolectric.buildActivity(WorkExamAnalysisActivity.class,
                new Intent().putExtra("WorkQualityQuestionBean", question("q1")).putExtra("Index", 3)).setup().get();
        assertEquals("q1", new JSONObject(WorkTestSupport.await("/getQuestionDetailById").body).getString("quesId"));
        WebView web = (WebView) a.findViewById(R.id.webView);
        // The page's init data is read back from the last URL loaded into the WebView and merges
        // the fetched comment with the bean's fields.
        JSONObject page = new JSONObject(WorkTestSupport.initData(shadowOf(web).getLastLoadedUrl()));
        assertEquals("因为1+1=2", page.getString("analysis"));
        assertEquals("多选题", page.getString("type"));
        assertEquals("中等", page.getString("difficult"));
        assertEquals(3, page.getInt("questionIndex"));

        WorkTestSupport.BundleCatcher events = new WorkTestSupport.BundleCatcher();
        // The catcher is registered only around the action and then unregistered, so it does not
        // stay on the default bus, which all tests share.
        EventBus.getDefault().register(events);
        // The question arrived joined, so this click removes it. The event reports IsAddQuestion
        // false for q1.
        WorkTestSupport.js(web, "onJoinClicked", "{\"questionIndex\":\"3\",\"questionId\":\"q1\"}");
        // The change is only posted when the screen is left, which is why the event is read after
        // onBackPressed.
        a.onBackPressed();
        EventBus.getDefault().unregister(events);
        Bundle changed = events.with("IsChangedQuestionChecked");
        assertFalse(changed.getBoolean("IsAddQuestion"));
        assertEquals("q1", changed.getString("QuestionId"));
    }

    @Test
    public void reopenedClassPickerPublishesOnlyTheClassCheckedNow() throws Exception {
        TestServer.answer("/exampublish/examPublish", "{\"result\":\"000000\"}");
        ArrayList<WorkQualityQuestionBean> joined = new ArrayList<WorkQualityQuestionBean>();
        joined.add(question("q1"));
        WorkExamPreviewActivity a = Robolectric.buildActivity(WorkExamPreviewActivity.class,
                new Intent().putExtra("JoinQuestionList", joined).putExtra("PeriodId", "p1")).setup().get();
        a.findViewById(R.id.tv_bottom).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView classes = (ListView) picker.findViewById(R.id.listView);
        classes.getAdapter().getView(0, null, classes).performClick();
        // Closing with iv_close instead of confirming must discard the check on row 0.
        picker.findViewById(R.id.iv_close).performClick();

        a.findViewById(R.id.tv_bottom).performClick();
        picker = ShadowDialog.getLatestDialog();
        classes = (ListView) picker.findViewById(R.id.listView);
        // Only row 1 is checked in the reopened picker, so the publish must list c2 alone and not
        // c1 from the closed attempt.
        classes.getAdapter().getView(1, null, classes).performClick();
        picker.findViewById(R.id.btn_confirm).performClick();
        JSONArray sent = new JSONObject(WorkTestSupport.await("/exampublish/examPublish").body).getJSONArray("classList");
        assertEquals(1, sent.length());
        assertEquals("c2", sent.getJSONObject(0).getString("id"));
    }
}
