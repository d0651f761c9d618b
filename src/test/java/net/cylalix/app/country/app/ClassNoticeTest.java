/*
 * Exercises class notices against TestServer routes: a list and the detail it opens, the detail's
 * attachment split and failure path, a notice detail with no recipients, and the create screen
 * with its class checkboxes, template picker and template editor. Each test seeds a user with
 * TestServer.login, answers endpoints by URL fragment, drives the views, then uses await to pump
 * the main looper until the request is recorded. Where a test needs fresh routes midway it calls
 * start() again, which clears routes and recorded requests but keeps the server running. Requests
 * are checked by decoded form parameters or, for publishing, by the JSON body.
 */
package net.cylalix.app.country.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.AppNotice;
import net.cylalix.app.country.entity.AppTemplate;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.ui.app.AppAddTemplateActivity;
import net.cylalix.app.country.ui.app.AppClassDetailActivity;
import net.cylalix.app.country.ui.app.AppClassCreateActivity;
import net.cylalix.app.country.ui.app.AppClassListActivity;
import net.cylalix.app.country.ui.app.ClassNotifyDetailActivity;
import net.cylalix.app.country.ui.work.GuidancePreviewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Class notices: the parent/student list, the detail opened from it, and a teacher's new notice with templates. */
@RunWith(RobolectricTestRunner.class)
public class ClassNoticeTest {

    /**
     * One notice with isread 0, which the list test expects to show as an unread dot.
     */
    static final String LIST = "{\"code\":\"000000\",\"data\":[{\"noticeid\":\"n1\",\"title\":\"开家长会\","
            + "\"publishername\":\"王老师\",\"content\":\"周五下午\",\"createdate\":1700000000,\"isread\":0}]}";
    /**
     * One jpg, one pcm and one pdf attachment; the detail test expects one child each in the
     * picture, voice and file layouts, with the pdf's realName as the file row's label.
     */
    static final String DETAIL = "{\"code\":\"000000\",\"data\":{\"title\":\"开家长会\",\"attach\":["
            + "{\"type\":\"jpg\",\"url\":\"http://img.example/1.jpg\",\"length\":\"10\",\"realName\":\"a.jpg\"},"
            + "{\"type\":\"pcm\",\"url\":\"http://img.example/v.pcm\",\"length\":\"5\"},"
            + "{\"type\":\"pdf\",\"url\":\"http://img.example/f.pdf\",\"length\":\"2048\",\"path\":\"p/\",\"realName\":\"议程.pdf\"}]}}";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /**
     * convertView is null, so the adapter builds a new row from its current data each call; that
     * is how the unread check after closing the detail sees the change.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void parentListOpensDetailAndClosingItMarksRead() throws Exception {
        TestServer.login("p2", "2");
        TestServer.answer("classnotice/getnoticelist", LIST);
        TestServer.answer("classnotice/getnoticedetail", DETAIL);
        AppClassListActivity list = Robolectric.buildActivity(AppClassListActivity.class).setup().get();
        // The list request carries personid and usertype taken from what login stored ("p2", "2").
        TestServer.Request sent = TestServer.await("classnotice/getnoticelist");
        assertEquals("p2", sent.param("personid"));
        assertEquals("2", sent.param("usertype"));
        ListView listView = list.findViewById(R.id.listView1);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(listView, 0).findViewById(R.id.iv_unread).getVisibility());

        // Clicks position 0 with id 0, running the list's item listener, which starts the detail
        // screen.
        listView.performItemClick(row(listView, 0), 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ClassNotifyDetailActivity.class.getName(), open.getComponent().getClassName());
        // Built from the exact intent the list started, so the detail gets the extras the list put
        // in.
        ActivityController<ClassNotifyDetailActivity> detail = Robolectric.buildActivity(ClassNotifyDetailActivity.class, open).setup();
        assertEquals("n1", TestServer.await("classnotice/getnoticedetail").param("noticeid"));
        assertEquals("王老师", ((TextView) detail.get().findViewById(R.id.name)).getText().toString());
        assertEquals("周五下午", ((TextView) detail.get().findViewById(R.id.content)).getText().toString());
        // The test expects the row's unread dot to be gone once the detail has been taken through
        // pause, stop and destroy.
        detail.pause().stop().destroy();
        assertEquals(View.GONE, row(listView, 0).findViewById(R.id.iv_unread).getVisibility());
    }

    @Test
    public void detailSplitsPicturesVoiceAndFilesOpensAFileAndClosesOnAFailedAnswer() throws Exception {
        TestServer.login("p2", "2");
        TestServer.answer("classnotice/getnoticedetail", DETAIL);
        // Passed as the "message" extra with from_type 0; its content holds a {学生姓名} placeholder
        // that the content check below expects replaced.
        net.cylalix.app.country.db.Message message = new net.cylalix.app.country.db.Message();
        message.setContent("{\"title\":\"开家长会\",\"senderName\":\"王老师\",\"content\":\"请{学生姓名}带本子\"}");
        message.setCreateTime(1700000000000L);
        ClassNotifyDetailActivity detail = Robolectric.buildActivity(ClassNotifyDetailActivity.class, new Intent()
                .putExtra("from_type", 0).putExtra("id", "n1").putExtra("message", message)).setup().get();
        TestServer.await("classnotice/getnoticedetail");
        assertEquals("请您的孩子带本子", ((TextView) detail.findViewById(R.id.content)).getText().toString());
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.pic_layout)).getChildCount());
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.voice_layout)).getChildCount());
        LinearLayout files = detail.findViewById(R.id.extra_layout);
        assertEquals(1, files.getChildCount());
        assertEquals("议程.pdf", ((TextView) files.getChildAt(0).findViewById(R.id.tv_extra_name)).getText().toString());
        files.getChildAt(0).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(GuidancePreviewActivity.class.getName(), open.getComponent().getClassName());
        GuidancePreviewActivity preview = Robolectric.buildActivity(GuidancePreviewActivity.class, open).setup().get();
        // Remembered so that assertNotSame proves the share tap opened a new dialog rather than
        // finding an earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        preview.findViewById(R.id.shareLayout).performClick(); // the bar that a tap on the preview shows
        assertNotSame(before, ShadowDialog.getLatestDialog()); // the share sheet
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Clears the earlier detail request so the await below can only return the new one.
        TestServer.start();
        TestServer.answer("classnotice/getnoticedetail", "{\"code\":\"100001\"}");
        // from_type 1 with an empty AppNotice; the "100001" code should end in the failure toast
        // and the screen finishing.
        ClassNotifyDetailActivity failed = Robolectric.buildActivity(ClassNotifyDetailActivity.class,
                new Intent().putExtra("from_type", 1).putExtra("id", "n9").putExtra("classNotifyItem", new AppNotice()))
                .setup().get();
        TestServer.await("classnotice/getnoticedetail");
        assertEquals("查询失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());
    }

    @Test
    public void classDetailWithNoRecipientsOpensWithAnEmptyMemberLine() throws Exception {
        TestServer.login("t1", "1");
        // An empty objects array is expected to leave the members line as an empty string.
        TestServer.answer("classnotice/getnoticedetail", "{\"code\":\"000000\",\"data\":{\"title\":\"运动会\","
                + "\"content\":\"周六\",\"attach\":[],\"objects\":[]}}");
        AppClassDetailActivity detail = Robolectric.buildActivity(AppClassDetailActivity.class,
                new Intent().putExtra("id", "n3")).setup().get();
        assertEquals("n3", TestServer.await("classnotice/getnoticedetail").param("noticeid"));
        assertEquals("周六", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("", ((TextView) detail.findViewById(R.id.tv_members)).getText().toString());
    }

    /**
     * Logs in t1 as type "1", then gives the user a subject list naming c1 twice plus c2 and
     * answers the template list with one template, m1, before opening the create screen.
     */
    static AppClassCreateActivity teacherCreate() throws Exception {
        JyUser user = TestServer.login("t1", "1");
        user.setTeachesubjectlist("[{\"classid\":\"c1\",\"classname\":\"一班\"},{\"classid\":\"c2\",\"classname\":\"二班\"},"
                + "{\"classid\":\"c1\",\"classname\":\"一班\"}]");
        // Saved again because login() stored the user before the subject list was set.
        EyuApplication.I.saveObject(user, "eyu.user");
        TestServer.answer("messageManage/findAllMessageManage", "[{\"id\":\"m1\",\"title\":\"放假\",\"content\":\"明天放假\"}]");
        AppClassCreateActivity create = Robolectric.buildActivity(AppClassCreateActivity.class).setup().get();
        TestServer.await("messageManage/findAllMessageManage");
        return create;
    }

    @Test
    public void teacherFillsFromTemplateAndPublishesToCheckedClasses() throws Exception {
        // Set before teacherCreate, which calls login but not start(), so this route survives.
        TestServer.answer("classnotice/publishnotice", "{\"code\":\"000000\"}");
        AppClassCreateActivity create = teacherCreate();
        assertEquals("1", TestServer.last("findAllMessageManage").param("type"));
        LinearLayout classes = create.findViewById(R.id.layout_classes);
        // Three subject entries with c1 repeated give two checkboxes.
        assertEquals(2, classes.getChildCount());
        ((CheckBox) classes.getChildAt(1)).setChecked(false);

        create.findViewById(R.id.btn_template).performClick();
        // Choosing template 0 fills the content and, as the publish body shows, the title "放假".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("明天放假", ((EditText) create.findViewById(R.id.et_content)).getText().toString());
        create.findViewById(R.id.rightBtn2).performClick();
        // The publish body is JSON rather than a form; with only the first box checked, classids
        // is just "c1".
        JSONObject body = new JSONObject(TestServer.await("classnotice/publishnotice").body);
        assertEquals("c1", body.getString("classids"));
        assertEquals("放假", body.getString("title"));
        assertTrue(create.isFinishing());
    }

    @Test
    public void publishChecksClassesTitleAndContentAndKeepsAFailedOneOpen() throws Exception {
        TestServer.answer("classnotice/publishnotice", "{\"code\":\"100\"}");
        AppClassCreateActivity create = teacherCreate();
        Button send = create.findViewById(R.id.rightBtn2);
        // Checks run title, then content, then classes; each click fixes one field so the next
        // toast shows.
        send.performClick();
        assertEquals("标题不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_title)).setText("通知");
        send.performClick();
        assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
        LinearLayout classes = create.findViewById(R.id.layout_classes);
        ((CheckBox) classes.getChildAt(0)).setChecked(false);
        ((CheckBox) classes.getChildAt(1)).setChecked(false);
        ((EditText) create.findViewById(R.id.et_content)).setText("内容");
        send.performClick();
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        // None of the three rejected clicks reached the server.
        assertNull(TestServer.last("classnotice/publishnotice"));

        ((CheckBox) classes.getChildAt(1)).setChecked(true);
        send.performClick();
        TestServer.await("classnotice/publishnotice");
        assertEquals(create.getString(R.string.app_publish_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(!create.isFinishing());
    }

    @Test
    public void newTemplateIsSavedAndTheCreateScreenReloadsTemplates() throws Exception {
        AppClassCreateActivity create = teacherCreate();
        // Starts the template editor with type "1", the same type the template list was asked for.
        create.findViewById(R.id.btn_add_template).performClick();
        Intent open = shadowOf(create).getNextStartedActivity();
        assertEquals(AppAddTemplateActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("type"));

        // A plain "1" reply is read as success here; "0" is the failure case further down.
        TestServer.answer("messageManage/insertMessageManage", "1");
        AppAddTemplateActivity add = Robolectric.buildActivity(AppAddTemplateActivity.class, open).setup().get();
        ((EditText) add.findViewById(R.id.et_title)).setText("春游");
        ((EditText) add.findViewById(R.id.et_content)).setText("带午饭");
        add.findViewById(R.id.btn_save).performClick();
        TestServer.Request saved = TestServer.await("messageManage/insertMessageManage");
        assertEquals("春游", saved.param("title"));
        assertEquals("1", saved.param("type"));
        // After a successful save the title field is cleared for another entry.
        assertEquals("", ((EditText) add.findViewById(R.id.et_title)).getText().toString());
        // Back after a successful save returns RESULT_OK; after only a failed save it returns
        // RESULT_CANCELED.
        add.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Clears routes and requests so the await below sees only the reload.
        TestServer.start();
        // Delivering the editor's OK result makes the create screen ask for templates again, with
        // personId "t1".
        shadowOf(create).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals("t1", TestServer.await("messageManage/findAllMessageManage").param("personId"));
    }

    @Test
    public void templateEditSendsTheIdAndAFailedSaveReportsNothing() throws Exception {
        TestServer.login("t1", "1");
        AppTemplate template = new com.google.gson.Gson().fromJson("{\"id\":\"m7\",\"title\":\"旧标题\",\"content\":\"旧内容\"}",
                AppTemplate.class);
        TestServer.answer("messageManage/updateMessageManage", "1");
        // Type "0" with an AppTemplate extra opens the editor for editing: its title changes and
        // saving posts to update with the template's id, m7.
        AppAddTemplateActivity edit = Robolectric.buildActivity(AppAddTemplateActivity.class, new Intent()
                .putExtra("type", "0").putExtra("AppTemplate", template)).setup().get();
        assertEquals("修改作业模版", ((TextView) edit.findViewById(R.id.title)).getText().toString());
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("m7", TestServer.await("messageManage/updateMessageManage").param("id"));
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        TestServer.answer("messageManage/insertMessageManage", "0");
        AppAddTemplateActivity add = Robolectric.buildActivity(AppAddTemplateActivity.class,
                new Intent().putExtra("type", "1")).setup().get();
        ((EditText) add.findViewById(R.id.et_title)).setText("t");
        ((EditText) add.findViewById(R.id.et_content)).setText("c");
        add.findViewById(R.id.btn_save).performClick();
        TestServer.await("messageManage/insertMessageManage");
        assertEquals("新增模版失败！", ShadowToast.getTextOfLatestToast());
        add.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
    }
}
