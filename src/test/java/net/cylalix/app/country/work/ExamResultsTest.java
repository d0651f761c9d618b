/*
 * Exercises the class's online checks from three roles, each against a stubbed reply built around
 * one shared two-question paper. The teacher sees who submitted, opens one student's result, and
 * reminds the rest. The student's result page receives option and answer markings. A parent
 * answers for a child, resumes saved progress, and submits. Data can reach a WebView screen before
 * its page has loaded, so the WebView tests finish the page load by hand with pageFinished and
 * then read what was pushed into the page from its last loaded URL.
 */
package net.cylalix.app.country.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.ui.work.ExamAnalyzeDetailStudentActivity;
import net.cylalix.app.country.ui.work.ExamAnalyzeDetailTeacherActivity;
import net.cylalix.app.country.ui.work.ExamAnalyzeQuestionActivity;
import net.cylalix.app.country.ui.work.ExamAnswerQuestionActivity;
import net.cylalix.app.country.ui.work.ExamDetailTeacherActivity;
import net.cylalix.app.country.ui.work.WorkUncommittedActivity;
import net.cylalix.app.country.widget.FlowLayout;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Online checks for the class: answering on the page of assets/exam/answerquestion.html, the student's result, the teacher's overview. */
@RunWith(RobolectricTestRunner.class)
public class ExamResultsTest {

    /**
     * Paper e1 with two questions: q1 (type 0) has two options, and the second is both right and
     * selected. q2 is type 2. The fragment is spliced into the reply of each test.
     */
    private static final String PAPER = "\"id\":\"e1\",\"questionNum\":2,\"paper\":{\"title\":\"第一课检测\"},\"questionList\":["
            + "{\"id\":\"q1\",\"paperId\":\"e1\",\"type\":0,\"content\":\"1+1=?\",\"answer\":\"B\",\"analysis\":\"加法\","
            + "\"optionList\":[{\"content\":\"1\"},{\"content\":\"2\",\"isRight\":1,\"selected\":1}]},"
            + "{\"id\":\"q2\",\"paperId\":\"e1\",\"type\":2,\"content\":\"地球是圆的\",\"answer\":\"A\"}]";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @Test
    public void teacherSeesSubmissionsOpensOneAndRemindsTheRest() throws Exception {
        TestServer.login("t1", "1");
        // s1 has submitted (status 1, one right) and s2 has not (status 0), which gives the 1-of-2
        // header and the single reminder target below.
        TestServer.answer("/exampublish/analyzeView", "{\"result\":\"000000\",\"data\":{\"classId\":\"c1\"," + PAPER
                + ",\"memberList\":[{\"userId\":\"s1\",\"userName\":\"小明\",\"status\":1,\"rightNum\":1},"
                + "{\"userId\":\"s2\",\"userName\":\"小红\",\"status\":0}]}}");
        TestServer.answer("/studentwork/sendwork", "{\"status\":\"200\"}");
        ExamDetailTeacherActivity a = Robolectric.buildActivity(ExamDetailTeacherActivity.class,
                new Intent().putExtra("PaperId", "e1")).setup().get();
        assertEquals("e1", new JSONObject(WorkTestSupport.await("/analyzeView").body).getString("paperId"));
        assertEquals("已提交1人，共2人", ((TextView) a.findViewById(R.id.tv_submit_num)).getText().toString());
        ListView list = (ListView) a.findViewById(R.id.listView);
        assertEquals("小明    正确1题", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        // performItemClick on the unsubmitted row only shows a toast and opens nothing.
        list.performItemClick(null, 1, 1);
        assertEquals("小红还未提交", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 0, 0);
        Intent one = shadowOf(a).getNextStartedActivity();
        assertEquals(ExamAnalyzeDetailTeacherActivity.class.getName(), one.getComponent().getClassName());
        // The detail screen gets the clicked row's position as Index.
        assertEquals(0, one.getIntExtra("Index", -1));

        a.findViewById(R.id.btn_question_analyze).performClick();
        Intent questions = shadowOf(a).getNextStartedActivity();
        assertEquals(ExamAnalyzeQuestionActivity.class.getName(), questions.getComponent().getClassName());
        // StudentNum counts only submitted students, so it is 1, not 2.
        assertEquals(1, questions.getIntExtra("StudentNum", 0));

        a.findViewById(R.id.btn_remind).performClick();
        Intent remind = shadowOf(a).getNextStartedActivity();
        assertEquals(WorkUncommittedActivity.class.getName(), remind.getComponent().getClassName());
        WorkUncommittedActivity screen = Robolectric.buildActivity(WorkUncommittedActivity.class, remind).setup().get();
        // The reminder screen shows one chip for each unsubmitted student, so only s2 appears.
        assertEquals(1, ((FlowLayout) screen.findViewById(R.id.layout_unsubmit)).getChildCount());
        // The tips view is clicked before sending to fill in the message, and the send then goes
        // to s2 with catagoryid 7 in msgcontent.
        screen.findViewById(R.id.tips).performClick();
        screen.findViewById(R.id.sendBtn).performClick();
        TestServer.Request sent = WorkTestSupport.await("/studentwork/sendwork");
        assertEquals("s2", sent.param("receiveids"));
        assertEquals(7, new JSONObject(sent.param("msgcontent")).getInt("catagoryid"));
    }

    @Test
    public void studentSeesOwnScoreAndMarkedAnswers() throws Exception {
        TestServer.login("s1", "0");
        TestServer.answer("/exampublish/analyzeDetail", "{\"result\":\"000000\",\"data\":{" + PAPER
                + ",\"member\":{\"userId\":\"s1\",\"rightNum\":1}}}");
        ExamAnalyzeDetailStudentActivity a = Robolectric.buildActivity(ExamAnalyzeDetailStudentActivity.class,
                new Intent().putExtra("StudentId", "s1").putExtra("PaperId", "e1")).setup().get();
        assertEquals("s1", new JSONObject(WorkTestSupport.await("/analyzeDetail").body).getString("userId"));
        // The summary reads 2 questions in total and 1 right, taken from questionNum and the
        // member's rightNum.
        assertEquals("全部2题    正确1题", ((TextView) a.findViewById(R.id.tv_finish_info)).getText().toString());
        // The data came while the page was still loading: init must wait until the page has finished.
        pageFinished((WebView) a.findViewById(R.id.webview), "file:///android_asset/exam/analyzedetailstudent.html");
        // The extra idle time lets any further delayed load run before the last URL is read.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(300));
        String url = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
        JSONArray page = new JSONArray(WorkTestSupport.initData(url));
        // Option index 1 of q1 is marked checked because isRight is 1, and it keeps selected 1
        // from the paper.
        JSONObject right = page.getJSONObject(0).getJSONArray("options").getJSONObject(1);
        assertEquals(1, right.getInt("checked"));
        assertEquals(1, right.getInt("selected"));
        assertTrue(page.getJSONObject(0).getString("answer").contains("B"));
        assertEquals("加法", page.getJSONObject(0).getString("analyze"));
    }

    @Test
    public void childAnswersResumeWhereLeftAndSubmit() throws Exception {
        // A parent (p1) answers for child s1. Progress is saved under keys built from the paper id
        // and p1, while requests carry the child's id.
        WorkTestSupport.login("p1", "2", "s1");
        TestServer.answer("/examstu/exerciseInit", "{\"result\":\"000000\",\"data\":{" + PAPER + "}}");
        // Saved answers and last index 1 are preset to test resuming. Index 1 must reappear as the
        // page's current question.
        EyuPreference.I().putString("AnswerData_e1_p1", "[{\"id\":\"q1\",\"answer\":[1]}]");
        EyuPreference.I().putInt("AnswerLastIndex_e1_p1", 1);
        TestServer.answer("/examstu/exerciseSave", "{\"result\":\"000000\",\"desc\":\"ok\",\"data\":{\"rightNum\":2}}");
        ExamAnswerQuestionActivity a = Robolectric.buildActivity(ExamAnswerQuestionActivity.class,
                new Intent().putExtra("PaperId", "e1")).setup().get();
        assertEquals("s1", new JSONObject(WorkTestSupport.await("/examstu/exerciseInit").body).getString("userId"));
        WebView web = (WebView) a.findViewById(R.id.webview);
        // The data came while the page was still loading: init must wait until the page has finished.
        pageFinished(web, "file:///android_asset/exam/answerquestion.html");
        assertEquals("javascript:setCurIndex(1);", shadowOf(web).getLastLoadedUrl());
        // The current index is shown one-based, so saved index 1 displays as 2 out of 2.
        assertEquals("2", ((TextView) a.findViewById(R.id.tv_bottom_cur_index)).getText().toString());
        assertEquals("/2", ((TextView) a.findViewById(R.id.tv_bottom_count)).getText().toString());

        // The page reports answers with current index 1, and the screen saves that index under the
        // same key.
        WorkTestSupport.js(web, "getAnswerData2", "[{\"id\":\"q1\",\"answer\":[1]},{\"id\":\"q2\",\"answer\":[0]}]", 1);
        assertEquals(1, EyuPreference.I().getInt("AnswerLastIndex_e1_p1", 0));
        // An unfinish callback with count 1 only warns and submits nothing.
        WorkTestSupport.js(web, "unfinish", 1);
        assertEquals("还有1道题未完成，请完成后提交", ShadowToast.getTextOfLatestToast());

        WorkTestSupport.js(web, "submit", "[{\"id\":\"q1\",\"answer\":[1]},{\"id\":\"q2\",\"answer\":[0]}]");
        // Submitting asks for confirmation first, and only the dialog's right button sends
        // exerciseSave.
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_right).performClick();
        JSONObject sent = new JSONObject(WorkTestSupport.await("/examstu/exerciseSave").body);
        assertEquals("s1", sent.getString("userId"));
        JSONArray answers = sent.getJSONArray("answerList");
        assertEquals(2, answers.length());
        // The answer order is not fixed, so each entry is matched by questionId: q1 must hold 1
        // and q2 must hold 0.
        for (int i = 0; i < 2; i++) {
            JSONObject one = answers.getJSONObject(i);
            assertEquals(one.getString("questionId").equals("q1") ? 1 : 0, one.getJSONArray("answer").getInt(0));
        }
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ExamAnalyzeDetailStudentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s1", next.getStringExtra("StudentId"));
    }

    /**
     * Finishes loading the page at url, as a real WebView does (Robolectric never does it by itself), after
     * checking that nothing was sent to the page while it loaded: a script run then would find no init().
     */
    private static void pageFinished(WebView web, String url) {
        // The last URL is still the page itself only if no javascript: URL was loaded during
        // loading, so a call sent too early makes this fail.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Idling lets the screen's deferred init call run, so callers can read it back through
        // getLastLoadedUrl.
        shadowOf(web.getContext().getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
