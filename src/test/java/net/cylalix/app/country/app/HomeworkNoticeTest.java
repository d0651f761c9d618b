/*
 * Tests the homework notice detail and the parent-confirmation list for a teacher and a parent,
 * using one canned notice answer. open() logs in with the given person and type before building
 * the detail for notice w1, because the answer differs by role. A teacher sees picture thumbnails
 * and a button that leads to a per-class list of parents marked confirmed or not. A parent gets no
 * such button, and a failed load shows a toast and closes the screen.
 */
package net.cylalix.app.country.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.ui.app.AppHomeworkDetailActivity;
import net.cylalix.app.country.ui.app.AppHomeworkParentActivity;
import net.cylalix.app.country.ui.archives.ArchivesImagePraiseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Homework notices: the detail (text, pictures, the teacher's parent-confirmation button) and the confirmation list. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkNoticeTest {

    /**
     * A successful notice (code "000000") with three attachments of which two are images, "JPG"
     * and "png". It names one class whose two parents have iscomplete 1 and 0, with confirmnum 1
     * and sendnum 2.
     */
    static final String DETAIL = "{\"code\":\"000000\",\"data\":{\"title\":\"数学作业\",\"content\":\"第5页\","
            + "\"publishername\":\"王老师\",\"confirmnum\":\"1\",\"sendnum\":\"2\",\"attach\":["
            + "{\"type\":\"doc\",\"url\":\"http://img.example/a.doc\"},{\"type\":\"JPG\",\"url\":\"http://img.example/1.jpg\"},"
            + "{\"type\":\"png\",\"url\":\"http://img.example/2.png\"}],\"objects\":[{\"classid\":\"c1\",\"classname\":\"一班\","
            + "\"object\":[{\"id\":\"p1\",\"name\":\"张爸爸\",\"iscomplete\":1},{\"id\":\"p2\",\"name\":\"李妈妈\",\"iscomplete\":0}]}]}}";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Each test starts with this answer. Tests that need another one register it before
        // calling open().
        TestServer.answer("classnotice/getnoticedetail", DETAIL);
    }

    /**
     * The login must come before the activity is built, because the detail is read for the role it
     * was opened under.
     */
    static AppHomeworkDetailActivity open(String person, String type) throws Exception {
        TestServer.login(person, type);
        AppHomeworkDetailActivity detail = Robolectric.buildActivity(AppHomeworkDetailActivity.class,
                new Intent().putExtra("id", "w1")).setup().get();
        assertEquals("w1", TestServer.await("classnotice/getnoticedetail").param("noticeid"));
        return detail;
    }

    @Test
    public void teacherSeesTheNoticeAndOpensPicturesAndConfirmations() throws Exception {
        AppHomeworkDetailActivity detail = open("t1", "1");
        assertEquals("数学作业", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("第5页", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        LinearLayout pics = detail.findViewById(R.id.layout_pic);
        // Of the three attachments only the two image types become thumbnails, whatever the case
        // of their type. The doc entry is left out.
        assertEquals(2, pics.getChildCount());
        pics.getChildAt(1).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(ArchivesImagePraiseActivity.class.getName(), gallery.getComponent().getClassName());
        // Tapping the second thumbnail opens the gallery at index 1. Its URL list is built from
        // the image attachments only, so entry 1 is the png and not the doc.
        assertEquals(1, gallery.getIntExtra("index", -1));
        assertEquals("http://img.example/2.png", gallery.getStringArrayListExtra("imgurls").get(1));

        Button parent = detail.findViewById(R.id.btn_parent);
        // The button text is built from confirmnum over sendnum: 1 and 2 give "1/2".
        assertEquals("家长确认 1/2", parent.getText().toString());
        parent.performClick();
        Intent confirm = shadowOf(detail).getNextStartedActivity();
        assertEquals(AppHomeworkParentActivity.class.getName(), confirm.getComponent().getClassName());

        AppHomeworkParentActivity list = Robolectric.buildActivity(AppHomeworkParentActivity.class, confirm).setup().get();
        ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.expandlist)).getExpandableListAdapter();
        // Each entry in objects becomes one group, and its object array becomes the children.
        assertEquals(1, adapter.getGroupCount());
        View group = adapter.getGroupView(0, false, null, null);
        assertEquals("一班", ((TextView) group.findViewById(R.id.groupname)).getText().toString());
        assertEquals(2, adapter.getChildrenCount(0));
        View done = adapter.getChildView(0, 0, false, null, null);
        assertEquals("张爸爸", ((TextView) done.findViewById(R.id.name)).getText().toString());
        assertEquals("已确认", ((TextView) done.findViewById(R.id.desc)).getText().toString());
        // iscomplete 1 shows the confirmed label and 0 the unconfirmed one.
        assertEquals("未确认", ((TextView) adapter.getChildView(0, 1, true, null, null).findViewById(R.id.desc)).getText().toString());
    }

    @Test
    public void eachClassOfANoticeCountsItsOwnConfirmations() throws Exception {
        // Adds a second class with one unconfirmed parent and raises sendnum to 3. The replace
        // targets rely on the exact text of DETAIL.
        TestServer.answer("classnotice/getnoticedetail", DETAIL.replace("}]}]}}", "}]},{\"classid\":\"c2\","
                + "\"classname\":\"二班\",\"object\":[{\"id\":\"p3\",\"name\":\"赵爷爷\",\"iscomplete\":0}]}]}}")
                .replace("\"sendnum\":\"2\"", "\"sendnum\":\"3\""));
        AppHomeworkDetailActivity detail = open("t1", "1");
        detail.findViewById(R.id.btn_parent).performClick();
        AppHomeworkParentActivity list = Robolectric.buildActivity(AppHomeworkParentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.expandlist)).getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        // Each group counts completed over total inside its own class. Class c1 gives 1 of 2 and
        // class c2 gives 0 of 1, regardless of the notice-wide numbers.
        assertEquals("1/2", ((TextView) adapter.getGroupView(0, false, null, null).findViewById(R.id.num)).getText().toString());
        assertEquals("0/1", ((TextView) adapter.getGroupView(1, false, null, null).findViewById(R.id.num)).getText().toString());
    }

    @Test
    public void parentHasNoConfirmationButtonAndAFailedLoadCloses() throws Exception {
        AppHomeworkDetailActivity detail = open("p2", "2");
        // Type "2" hides the confirmation button.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_parent).getVisibility());

        // start() runs again so the failing code "300" replaces the success answer registered in
        // setUp.
        TestServer.start();
        TestServer.answer("classnotice/getnoticedetail", "{\"code\":\"300\"}");
        AppHomeworkDetailActivity failed = open("p2", "2");
        assertEquals("查询失败！", ShadowToast.getTextOfLatestToast());
        // Any code other than success shows the query-failed toast and finishes the activity.
        assertTrue(failed.isFinishing());
    }
}
