package net.cylalix.app.country.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import de.greenrobot.event.EventBus;
import java.util.List;
import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.NewWorkGuidanceStudentBean;
import net.cylalix.app.country.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.country.ui.work.WorkCreateGuidanceActivity;
import net.cylalix.app.country.ui.work.WorkGuidanceDetailActivity;
import net.cylalix.app.country.ui.work.WorkListTeacherActivity;
import net.cylalix.app.country.ui.work.WorkMyGuidanceActivity;
import net.cylalix.app.country.ui.work.WorkUncommittedActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Guidance (课前导学): authoring (create, edit, "我的导学" list and publish) and the detail (a student's answer, the teacher's reminder). */
@RunWith(RobolectricTestRunner.class)
public class WorkGuidanceTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    private static void oneClassTeacher() {
        JyUser teacher = TestServer.login("t1", "1");
        teacher.setClassEntitys("[{\"classId\":\"c1\",\"className\":\"一班\"}]"); // one class: no picker
        EyuApplication.I.saveObject(teacher, "eyu.user");
    }

    @Test
    public void createsAndPublishesGuidanceForChapter() throws Exception {
        oneClassTeacher();
        TestServer.answer("/guidance/createAndpush", "{\"result\":\"000000\"}");
        Intent intent = new Intent("ACTION_CREATE_GUIDANCE").putExtra("ChapterId", "ch1")
                .putExtra("ChapterName", "第一课").putExtra("TextbookId", "b1").putExtra("TextbookName", "语文一上")
                .putExtra("SubjectId", "s1").putExtra("SubjectName", "语文");
        WorkCreateGuidanceActivity a = Robolectric.buildActivity(WorkCreateGuidanceActivity.class, intent).setup().get();
        assertEquals("第一课", ((EditText) a.findViewById(R.id.et_title)).getText().toString());

        a.findViewById(R.id.btn_publish).performClick();
        assertEquals("学习任务不能为空", ShadowToast.getTextOfLatestToast());

        Bundle upload = new Bundle();
        upload.putString("teacher_guidance_upload", "success");
        upload.putInt("extra_type", 1);
        upload.putString("path", "/sdcard/a.jpg");
        upload.putString("extra_info", "{\"resourceId\":\"r1\",\"resourceName\":\"a.jpg\",\"resourceExt\":\"jpg\","
                + "\"resourceUrl\":\"http://bos/a.jpg\"}");
        EventBus.getDefault().post(upload);
        assertEquals(1, ((android.widget.GridView) a.findViewById(R.id.gv_input_extra)).getAdapter().getCount());

        ((EditText) a.findViewById(R.id.et_content)).setText("预习生字");
        ((CheckBox) a.findViewById(R.id.cb_need_answer)).setChecked(true);
        ((RadioButton) a.findViewById(R.id.rb_video)).setChecked(true);
        a.findViewById(R.id.btn_publish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_right).performClick();
        JSONObject sent = new JSONObject(TestServer.await("/guidance/createAndpush").body);
        assertEquals("ch1", sent.getString("chapterId"));
        assertEquals("b1", sent.getString("textbookId"));
        assertEquals("第一课", sent.getString("title"));
        assertEquals("预习生字", sent.getString("content"));
        assertEquals("1", sent.getString("needAnswer"));
        assertEquals("4", sent.getString("answerType")); // 1 文字 2 图片 3 音频 4 视频
        assertEquals("c1", sent.getJSONArray("classList").getJSONObject(0).getString("classId"));
        assertEquals("r1", sent.getJSONArray("resourceList").getJSONObject(0).getString("resourceId"));
        assertEquals(WorkListTeacherActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void editLoadsSavedGuidanceAndPublishesUpdate() throws Exception {
        oneClassTeacher();
        TestServer.answer("/guidance/getGuidance", "{\"result\":\"000000\",\"data\":[{\"title\":\"旧标题\","
                + "\"content\":\"旧内容\",\"needAnswer\":\"0\",\"answerType\":\"4\",\"chapterId\":\"ch1\",\"resourceList\":[]}]}");
        TestServer.answer("/guidance/updateAndPush", "{\"result\":\"100\"}");
        Intent intent = new Intent("ACTION_EDIT_GUIDANCE").putExtra("GuidanceId", "g9");
        WorkCreateGuidanceActivity a = Robolectric.buildActivity(WorkCreateGuidanceActivity.class, intent).setup().get();
        JSONObject asked = new JSONObject(TestServer.await("/guidance/getGuidance").body);
        assertEquals("g9", asked.getString("guidanceId"));
        assertEquals("旧标题", ((EditText) a.findViewById(R.id.et_title)).getText().toString());
        assertEquals("旧内容", ((EditText) a.findViewById(R.id.et_content)).getText().toString());
        assertTrue(!((CheckBox) a.findViewById(R.id.cb_need_answer)).isChecked());

        a.findViewById(R.id.btn_publish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_right).performClick();
        JSONObject sent = new JSONObject(TestServer.await("/guidance/updateAndPush").body);
        assertEquals("g9", sent.getString("guidanceId"));
        assertEquals("0", sent.getString("needAnswer"));
        assertEquals("4", sent.getString("answerType"));
        assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }



    @Test
    public void listsSavedGuidancesOpensOneAndPublishesToChosenClass() throws Exception {
        TestServer.answer("/guidance/publishGuidance", "{\"result\":\"000000\"}");
        WorkTestSupport.login("t1", "1", null);
        TestServer.answer("/guidance/myGuidance1", "{\"result\":\"000000\",\"data\":{\"list\":[{\"guidanceId\":\"g1\","
                + "\"title\":\"预习第一课\",\"resourceCount\":\"2\",\"updateDate\":\"2020-01-02\"}],"
                + "\"pageInfo\":{\"currPage\":1,\"totalPage\":1}}}");
        WorkMyGuidanceActivity a = Robolectric.buildActivity(WorkMyGuidanceActivity.class,
                new Intent().putExtra("ChapterId", "ch1").putExtra("ChapterName", "第一课")).setup().get();
        JSONObject asked = new JSONObject(TestServer.await("/guidance/myGuidance1").body);
        assertEquals("ch1", asked.getString("chapterId"));
        assertEquals(1, asked.getJSONObject("pageInfo").getInt("currPage"));

        ListView list = ((ArchivesPullToRefreshAutoLoadListView) a.findViewById(R.id.listView)).getRefreshableView();
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("预习第一课", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        list.performItemClick(row, 1, 1);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(WorkCreateGuidanceActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("g1", edit.getStringExtra("GuidanceId"));

        row.findViewById(R.id.btn_push).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请至少选择一个班级", ShadowToast.getTextOfLatestToast());
        ListView classes = (ListView) picker.findViewById(R.id.listView);
        classes.getAdapter().getView(1, null, classes).performClick();
        picker.findViewById(R.id.btn_confirm).performClick();
        JSONObject sent = new JSONObject(TestServer.await("/guidance/publishGuidance").body);
        assertEquals("g1", sent.getString("guidanceId"));
        JSONArray classList = sent.getJSONArray("classList");
        assertEquals(1, classList.length());
        assertEquals("c2", classList.getJSONObject(0).getString("classId"));
        assertEquals(WorkListTeacherActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }


    private static final String DETAIL = "{\"result\":\"000000\",\"data\":{\"id\":\"g1\",\"guidanceId\":\"gd1\",\"title\":\"预习\","
            + "\"content\":\"读课文\",\"needAnswer\":\"1\",\"answerType\":\"1\",\"joinList\":[\"s2\"],"
            + "\"studentList\":[{\"studentId\":\"s1\",\"userName\":\"小明\"},{\"studentId\":\"s2\",\"userName\":\"小红\"}],"
            + "\"userAnswerList\":[{\"userId\":\"s2\",\"answerList\":[{\"id\":\"a1\",\"userId\":\"s2\",\"userName\":\"小红\","
            + "\"answerContent\":\"读完了\",\"answerTime\":\"2020-01-02 09:00:00\",\"isPraise\":\"0\"}]}]}}";


    private static Intent open() {
        return new Intent().putExtra("NewHomeWorkItem", WorkTestSupport.item("1", ""));
    }

    @Test
    public void studentAnswersWithText() throws Exception {
        TestServer.answer("/guidance/getPushDetail", DETAIL);
        WorkTestSupport.login("s1", "0", null);
        TestServer.answer("/guidance/addAnswer", "{\"result\":\"000000\"}");
        WorkGuidanceDetailActivity a = Robolectric.buildActivity(WorkGuidanceDetailActivity.class, open()).setup().get();
        TestServer.Request first = TestServer.await("/guidance/getPushDetail");
        JSONObject asked = new JSONObject(first.body);
        assertEquals("g1", asked.getString("guidanceId"));
        assertEquals("0", asked.getString("userType"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_answer).getVisibility());

        a.findViewById(R.id.btn_answer).performClick();
        ((EditText) a.findViewById(R.id.et_comment)).setText("我读了三遍");
        a.findViewById(R.id.btn_comment_send).performClick();
        JSONObject sent = new JSONObject(TestServer.await("/guidance/addAnswer").body);
        assertEquals("g1", sent.getString("guidanceId"));
        assertEquals("s1", sent.getString("userId"));
        assertEquals("我读了三遍", sent.getString("answerContent"));
        WorkTestSupport.awaitNext("/guidance/getPushDetail", first); // the list is fetched again
    }

    @Test
    public void teacherRemindsStudentsWhoHaveNotJoined() throws Exception {
        TestServer.answer("/guidance/getPushDetail", DETAIL);
        TestServer.login("t1", "1");
        WorkGuidanceDetailActivity a = Robolectric.buildActivity(WorkGuidanceDetailActivity.class, open()).setup().get();
        TestServer.await("/guidance/getPushDetail");
        a.findViewById(R.id.btn_notify).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WorkUncommittedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g1", next.getStringExtra("hwId"));
        assertEquals(WorkUncommittedActivity.TIPS_TYPE_FOR_GUIDANCE, next.getIntExtra(WorkUncommittedActivity.IS_GUIDANCE, -1));
        @SuppressWarnings("unchecked")
        List<NewWorkGuidanceStudentBean> unjoined = (List<NewWorkGuidanceStudentBean>)
                next.getSerializableExtra(WorkUncommittedActivity.GUIDANCE_UNCOMMITED_LIST);
        assertEquals(1, unjoined.size());
        assertEquals("s1", unjoined.get(0).getStudentId());
    }
}
