/*
 * Robolectric tests for the teacher's add-textbook screen, fed by period, subject, edition and
 * volume replies registered in setUp. At start the screen loads subjects for the single period.
 * Each subject pick queries volumes for that subject and edition e1. The add button queries
 * textbooks for the chosen volume and then saves the match for the teacher. The tests check three
 * things: add stops at a prompt until both choices are made, a refused save keeps the screen with
 * the server's text, and changing the subject clears an earlier book choice.
 */
package net.cylalix.app.country.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.WorkBookBean;
import net.cylalix.app.country.ui.work.WorkAddBookActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** "添加教材": choose period+subject, then edition+volume, find the textbook and save it for the teacher. */
@RunWith(RobolectricTestRunner.class)
public class WorkAddBookTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login("t1", "1");
        // There is one period p1 and one edition e1 but two subjects, s1 then s2. The picker's
        // position therefore only chooses the subject.
        TestServer.answer("/queryPeriods", "{\"result\":\"000000\",\"data\":[{\"periodId\":\"p1\",\"periodName\":\"小学\"}]}");
        TestServer.answer("/querySubjects", "{\"result\":\"000000\",\"data\":[{\"subjectId\":\"s1\",\"subjectName\":\"语文\"},"
                + "{\"subjectId\":\"s2\",\"subjectName\":\"数学\"}]}");
        TestServer.answer("/queryEditions", "{\"result\":\"000000\",\"data\":[{\"editionId\":\"e1\",\"editionName\":\"人教版\"}]}");
        TestServer.answer("/queryVolumes", "{\"result\":\"000000\",\"data\":[{\"volumeId\":\"v1\",\"volumeName\":\"一年级上\"}]}");
    }

    /**
     * Both choice sheets use this layout: click the row at position in listView2 and confirm with
     * btn_ok. The row view comes from the adapter, and position also serves as the item id.
     */
    private static void pickRightColumn(int position) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView right = (ListView) sheet.findViewById(R.id.listView2);
        right.performItemClick(right.getAdapter().getView(position, null, right), position, position);
        sheet.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void choosesSubjectAndVolumeThenSavesTextbook() throws Exception {
        TestServer.answer("/queryTextbooks", "{\"result\":\"000000\",\"data\":[{\"textbookId\":\"b9\",\"textbookName\":\"数学一上\","
                + "\"periodId\":\"p1\",\"subjectId\":\"s2\",\"editionId\":\"e1\",\"volumeId\":\"v1\"}]}");
        TestServer.answer("/saveUserTextBook", "{\"result\":\"000000\",\"data\":{\"id\":\"u9\",\"textbookId\":\"b9\","
                + "\"textbookName\":\"数学一上\"}}");
        WorkAddBookActivity a = Robolectric.buildActivity(WorkAddBookActivity.class).setup().get();
        // The subjects query goes out at start with periodId p1, the only period in the reply.
        assertEquals("p1", new JSONObject(WorkTestSupport.await("/querySubjects").body).getString("periodId"));

        // Pressing add with nothing chosen is expected to stop at the period-and-subject prompt.
        a.findViewById(R.id.btn_add).performClick();
        assertEquals("请选择学段和科目", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.layout_choose_subject).performClick();
        // Position 1 is s2 (数学). The label joins period and subject names, 小学 + 数学, and the pick
        // triggers a volumes query for s2 with edition e1.
        pickRightColumn(1);
        assertEquals("小学数学", ((TextView) a.findViewById(R.id.tv_subject_name)).getText().toString());
        JSONObject volumes = new JSONObject(WorkTestSupport.await("/queryVolumes").body);
        assertEquals("s2", volumes.getString("subjectId"));
        assertEquals("e1", volumes.getString("editionId"));

        a.findViewById(R.id.layout_choose_book).performClick();
        // The book label joins edition and volume names, 人教版 + 一年级上.
        pickRightColumn(0);
        assertEquals("人教版一年级上", ((TextView) a.findViewById(R.id.tv_book_name)).getText().toString());

        // The catcher is registered before add so it receives the bundles posted on success. The
        // finally block unregisters it from the default EventBus even if an assert fails.
        WorkTestSupport.BundleCatcher events = new WorkTestSupport.BundleCatcher();
        EventBus.getDefault().register(events);
        try {
            a.findViewById(R.id.btn_add).performClick();
            // Add queries textbooks for volume v1, then saves the first match b9 with the
            // teacher's id and subject s2. The save reply's id u9 comes back inside the posted
            // WorkBookBean, and the screen finishes.
            JSONObject query = new JSONObject(WorkTestSupport.await("/queryTextbooks").body);
            assertEquals("v1", query.getString("volumeId"));
            JSONObject save = new JSONObject(WorkTestSupport.await("/saveUserTextBook").body);
            assertEquals("t1", save.getString("userId"));
            assertEquals("b9", save.getString("textbookId"));
            assertEquals("s2", save.getString("subjectId"));
            assertTrue(events.with("WorkAddBookSuccess").getBoolean("WorkAddBookSuccess"));
            assertEquals("u9", ((WorkBookBean) events.with("WorkBookBean").getSerializable("WorkBookBean")).getId());
            assertTrue(a.isFinishing());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void refusedSaveShowsServerTextAndSubjectWithoutVolumesAsksAgain() throws Exception {
        // The textbook reply carries only an id, which is enough for the screen to go on to the
        // save that the server then refuses.
        TestServer.answer("/queryTextbooks", "{\"result\":\"000000\",\"data\":[{\"textbookId\":\"b1\"}]}");
        TestServer.answer("/saveUserTextBook", "{\"result\":\"300001\",\"desc\":\"教材已添加\"}");
        WorkAddBookActivity a = Robolectric.buildActivity(WorkAddBookActivity.class).setup().get();
        WorkTestSupport.await("/querySubjects");
        a.findViewById(R.id.layout_choose_subject).performClick();
        pickRightColumn(0);
        WorkTestSupport.await("/queryVolumes");
        a.findViewById(R.id.layout_choose_book).performClick();
        pickRightColumn(0);
        a.findViewById(R.id.btn_add).performClick();
        WorkTestSupport.await("/saveUserTextBook");
        assertEquals("教材已添加", ShadowToast.getTextOfLatestToast());
        // A refused save keeps the screen open and shows the server's desc as the toast.
        assertTrue(!a.isFinishing());

        // Volumes now come back empty. The last volumes request is kept so awaitNext waits for a
        // newer one instead of returning the earlier request.
        TestServer.answer("/queryVolumes", "{\"result\":\"000000\",\"data\":[]}");
        TestServer.Request before = TestServer.last("/queryVolumes");
        a.findViewById(R.id.layout_choose_subject).performClick();
        pickRightColumn(1);
        WorkTestSupport.awaitNext("/queryVolumes", before);
        a.findViewById(R.id.layout_choose_book).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(); // the new subject has no volumes
        a.findViewById(R.id.btn_add).performClick();
        // With no volume chosen, add stops at the edition-and-volume prompt.
        assertEquals("请选择版本和册别", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changingTheSubjectAfterPickingABookAsksForTheBookAgain() throws Exception {
        WorkAddBookActivity a = Robolectric.buildActivity(WorkAddBookActivity.class).setup().get();
        WorkTestSupport.await("/querySubjects");
        a.findViewById(R.id.layout_choose_subject).performClick();
        pickRightColumn(0);
        // The volumes request from the first pick is kept so the wait after the subject change
        // skips past it.
        TestServer.Request before = WorkTestSupport.await("/queryVolumes");
        a.findViewById(R.id.layout_choose_book).performClick();
        pickRightColumn(0);
        assertEquals("人教版一年级上", ((TextView) a.findViewById(R.id.tv_book_name)).getText().toString());

        a.findViewById(R.id.layout_choose_subject).performClick();
        pickRightColumn(1);
        WorkTestSupport.awaitNext("/queryVolumes", before);
        assertEquals("小学数学", ((TextView) a.findViewById(R.id.tv_subject_name)).getText().toString());
        // Picking a new subject empties the book label, so the earlier edition and volume no
        // longer count. Add then stops at the prompt, and no textbooks query is ever sent.
        assertEquals("", ((TextView) a.findViewById(R.id.tv_book_name)).getText().toString());
        a.findViewById(R.id.btn_add).performClick();
        assertEquals("请选择版本和册别", ShadowToast.getTextOfLatestToast());
        assertNull(TestServer.last("/queryTextbooks"));
    }
}
