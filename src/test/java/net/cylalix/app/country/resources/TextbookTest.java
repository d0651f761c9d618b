/*
 * Robolectric tests cover the textbook resources screen and ResourceAddBookActivity against
 * TestServer. setUp logs in as p1, queues the netdisk file and folder answers, and sets the
 * isCreateNetdisk_p1 preference. textbooks() then reaches TextbookResourcesActivity the way a user
 * does, from the netdisk page's textbook entry. The screen first asks for the user's books. With
 * books, it shows the first book and chapter and queries their resources from path-like strings
 * built out of the book's names. With none, it shows the empty view. The add-book screen chains
 * subject, edition and volume requests, each keyed in the URL by the id picked before, and
 * pickFirst() confirms a selector sheet.
 */
package net.cylalix.app.country.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.ui.resources.NetdiskFragment;
import net.cylalix.app.country.ui.resources.ResourceAddBookActivity;
import net.cylalix.app.country.ui.resources.ResourcesFragment;
import net.cylalix.app.country.ui.resources.ResourcesSearchActivity;
import net.cylalix.app.country.ui.resources.ResourcesVideoChooseActivity;
import net.cylalix.app.country.ui.resources.TextbookResourcesActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Resources by textbook: TextbookResourcesActivity with MyResourcesFragment, and adding a book. */
@RunWith(RobolectricTestRunner.class)
public class TextbookTest {

    /**
     * There are two books, where b2 carries only an id, and two chapters. From the first book's
     * subject, edition and volume names the screen builds textBookQuery as 数学/人教版/上册, and appends
     * the chapter name to make chapterQuery. b2 sits at position 1 in the book selector, which the
     * delete test relies on.
     */
    static final String BOOKS = "{\"result\":\"000000\",\"data\":{\"bookList\":[{\"textbookId\":\"b1\",\"textbookName\":\"数学一上\","
            + "\"subjectName\":\"数学\",\"editionName\":\"人教版\",\"volumeName\":\"上册\"},{\"textbookId\":\"b2\"}],\"chapterList\":"
            + "[{\"chapterId\":\"ch1\",\"chapterName\":\"第一单元\"},{\"chapterId\":\"ch2\",\"chapterName\":\"第二单元\"}]}}";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login("p1", "1");
        // The textbook screen's resource listing uses the same /queryAllResource endpoint as the
        // netdisk page, so both get NetdiskTest.FILES.
        TestServer.answer("/queryAllResource", NetdiskTest.FILES);
        TestServer.answer("/queryCustomFile", NetdiskTest.FOLDERS);
        EyuPreference.I().putBoolean("isCreateNetdisk_p1", true);
    }

    /** Opens the textbook screen from the netdisk page's textbook entry, as a teacher does. */
    private static ActivityController<TextbookResourcesActivity> textbooks() throws Exception {
        // Opens MainActivity on the resources tab, finds the netdisk page inside ResourcesFragment
        // and clicks its textbook entry. It then builds the textbook screen from the exact intent
        // that was started, so any extras pass through.
        MainActivity main = NetdiskTest.resourcesTab().get();
        ResourcesFragment res = (ResourcesFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        NetdiskTest.page(res, NetdiskFragment.class).getView().findViewById(R.id.layout_floder_textbook).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TextbookResourcesActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TextbookResourcesActivity.class, intent).setup();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void booksAndChaptersLoadThenTheChapterResourcesAndUploadOpens() throws Exception {
        TestServer.answer("/queryUserTextBook", BOOKS);
        TextbookResourcesActivity screen = textbooks().get();
        JSONObject books = new JSONObject(TestServer.await("/queryUserTextBook").body);
        assertEquals("p1", books.getString("userId"));
        // On the first load no book has been chosen yet, so selectedBookId is sent empty.
        assertEquals("", books.getString("selectedBookId"));
        JSONObject listing = new JSONObject(TestServer.await("/queryAllResource").body);
        // bookTree selects the textbook tree, and both query strings come from the first book and
        // its first chapter, as traced at BOOKS.
        assertEquals("bookTree", listing.getString("leftType"));
        assertEquals("数学/人教版/上册", listing.getString("textBookQuery"));
        assertEquals("数学/人教版/上册/第一单元", listing.getString("chapterQuery"));
        assertEquals("数学一上", text(screen, R.id.tv_chapter1));
        assertEquals("第一单元", text(screen, R.id.tv_chapter2));
        // The resource list lives in the view tree of edu_fragment, so the search starts from its
        // root view.
        ListView list = NetdiskTest.list(screen.findViewById(R.id.edu_fragment).getRootView());
        assertEquals(List.of("课件.ppt"), NetdiskTest.titles(list));

        screen.findViewById(R.id.btn_upload).performClick();
        // Upload opens a dialog, and its video button starts the video chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_video).performClick();
        assertEquals(ResourcesVideoChooseActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noBooksShowsTheEmptyBookViewAndBlocksUpload() throws Exception {
        // This result code with no data counts as having no books.
        TestServer.answer("/queryUserTextBook", "{\"result\":\"100000\"}");
        TextbookResourcesActivity screen = textbooks().get();
        TestServer.await("/queryUserTextBook");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lay_book_empty).getVisibility());
        screen.findViewById(R.id.btn_upload).performClick();
        // With no book, upload is refused with a toast instead of opening the upload dialog.
        assertEquals("请先添加教材", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_add_book).performClick();
        assertEquals(ResourceAddBookActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Picks the first right-hand row in the open selector sheet and confirms it. */
    private static void pickFirst() {
        // It reads the latest dialog, so it must be called right after the sheet opens. The
        // right-hand list holds the final choice, the subject or the volume, and OK applies it.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView right = (ListView) sheet.findViewById(R.id.listView2);
        right.performItemClick(null, 0, 0);
        sheet.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void addingABookSendsTheChoicesAndTheTextbookScreenReloads() throws Exception {
        TestServer.answer("/queryUserTextBook", "{\"result\":\"100000\"}");
        // Each answer is keyed by the id picked before: period 001 gives subject s1, s1 gives
        // edition e1, and e1 gives volume v1. The first add is refused with a desc message.
        TestServer.answer("/getSubject.html/001", "{\"result\":\"000000\",\"data\":[{\"subjectId\":\"s1\",\"subjectName\":\"数学\"}]}");
        TestServer.answer("/getEdition.html/s1", "{\"result\":\"000000\",\"data\":[{\"editionId\":\"e1\",\"editionName\":\"人教版\"}]}");
        TestServer.answer("/getVolume.html/e1", "{\"result\":\"000000\",\"data\":[{\"volumeId\":\"v1\",\"volumeName\":\"上册\"}]}");
        TestServer.answer("/addTextBook", "{\"result\":\"1\",\"desc\":\"教材已存在\"}");
        TextbookResourcesActivity textbooks = textbooks().get();
        TestServer.await("/queryUserTextBook");

        // Creating the add screen sends the subject request for period 001 straight away.
        ResourceAddBookActivity add = Robolectric.buildActivity(ResourceAddBookActivity.class).setup().get();
        TestServer.await("/getSubject.html/001");
        add.findViewById(R.id.btn_add).performClick();
        // Add is refused with a toast before a subject is chosen.
        assertEquals("请选择学段和科目", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.layout_choose_subject).performClick();
        pickFirst();
        // Picking the subject loads the editions and then the first edition's volumes without
        // another click, which is why the volume request for e1 is awaited here.
        TestServer.await("/getVolume.html/e1");
        add.findViewById(R.id.layout_choose_book).performClick();
        pickFirst();
        add.findViewById(R.id.btn_add).performClick();
        JSONObject sent = new JSONObject(TestServer.await("/addTextBook").body);
        // The add request sends the ids for period, subject and edition, and the volume by its
        // name.
        assertEquals("001", sent.getString("periodId"));
        assertEquals("s1", sent.getString("subjectId"));
        assertEquals("e1", sent.getString("editionId"));
        assertEquals("上册", sent.getString("volumeName"));
        // A refused add shows the server's desc and keeps the screen open, so the same screen can
        // retry below.
        assertEquals("教材已存在", ShadowToast.getTextOfLatestToast());

        // Success is queued with a new book list, so the textbook screen, still alive, can reload
        // after the add screen finishes.
        TestServer.answer("/addTextBook", "{\"result\":\"000000\"}");
        TestServer.answer("/queryUserTextBook", BOOKS);
        add.findViewById(R.id.btn_add).performClick();
        // settle() lets the pending replies run before the finish and the reload are checked.
        TestServer.settle();
        assertTrue(add.isFinishing());
        TestServer.await("/queryAllResource");
        // The reload has shown the first book of BOOKS on the textbook screen opened earlier.
        assertEquals("数学一上", text(textbooks, R.id.tv_chapter1));
    }

    @Test
    public void searchFromTheTextbookScreenAsksTheServer() throws Exception {
        TestServer.answer("/queryUserTextBook", BOOKS);
        TextbookResourcesActivity screen = textbooks().get();
        TestServer.await("/queryAllResource");
        screen.findViewById(R.id.search_ll).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResourcesSearchActivity.class.getName(), intent.getComponent().getClassName());
        ResourcesSearchActivity search = Robolectric.buildActivity(ResourcesSearchActivity.class, intent).setup().get();
        TestServer.settle();
        // Opening the search screen may already have sent requests, so the count is taken here and
        // exactly one more is expected after the search.
        int before = TestServer.count("\"searchVal\"");
        EditText key = (EditText) search.findViewById(R.id.search);
        key.setText("课件");
        // The keyboard's search action starts the query. No button is clicked.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.settle();
        assertEquals(before + 1, TestServer.count("\"searchVal\""));
        JSONObject sent = new JSONObject(TestServer.last("/queryAllResource").body);
        assertEquals("课件", sent.getString("searchVal"));
        assertEquals("p1", sent.getString("userId"));
        assertEquals(List.of("课件.ppt"), NetdiskTest.titles(NetdiskTest.list(search.getWindow().getDecorView())));
    }

    @Test
    public void theChapterSelectorReloadsKeepsTheChoiceAndDeletesAnotherBook() throws Exception {
        TestServer.answer("/queryUserTextBook", BOOKS);
        ActivityController<TextbookResourcesActivity> c = textbooks();
        TextbookResourcesActivity screen = c.get();
        TestServer.await("/queryAllResource");
        screen.findViewById(R.id.layout_chapter2).performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Position 1 picks the second chapter, and the next resource query swaps the chapter part
        // of chapterQuery.
        choices.performItemClick(null, 1, 1);
        TestServer.settle();
        assertEquals("第二单元", text(screen, R.id.tv_chapter2));
        assertEquals("数学/人教版/上册/第二单元",
                new JSONObject(TestServer.last("/queryAllResource").body).getString("chapterQuery"));
        // Pausing stores the chosen chapter index, 1, under a key that includes the user id.
        c.pause();
        assertEquals(1, EyuPreference.I().getInt("ResourceChapterBranchIndex_p1", 0));

        TestServer.answer("/deleteUserTextBook", "{\"result\":\"000000\"}");
        screen.findViewById(R.id.layout_chapter1).performClick();
        choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // A long press on position 1, book b2, opens a confirm dialog, and its right button sends
        // the delete.
        choices.getOnItemLongClickListener().onItemLongClick(choices, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_right).performClick();
        JSONObject sent = new JSONObject(TestServer.await("/deleteUserTextBook").body);
        assertEquals("b2", sent.getString("textbookId"));
        assertEquals("删除教材成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSubjectWithoutEditionsDoesNotLeaveTheWaitDialogUp() throws Exception {
        TestServer.answer("/queryUserTextBook", "{\"result\":\"100000\"}");
        TestServer.answer("/getSubject.html/001", "{\"result\":\"000000\",\"data\":[{\"subjectId\":\"s1\",\"subjectName\":\"数学\"}]}");
        // The subject has an empty edition list, so no volume request follows.
        TestServer.answer("/getEdition.html/s1", "{\"result\":\"000000\",\"data\":[]}");
        ResourceAddBookActivity add = Robolectric.buildActivity(ResourceAddBookActivity.class).setup().get();
        TestServer.await("/getSubject.html/001");
        add.findViewById(R.id.layout_choose_subject).performClick();
        pickFirst();
        TestServer.await("/getEdition.html/s1");
        // Even with no editions to load, the wait dialog must be closed.
        assertFalse(add.isDialogShowing());
        add.findViewById(R.id.btn_add).performClick();
        // With no edition and volume, add is refused with this toast.
        assertEquals("请选择版本和册别", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBookSentIsTheOneShownAfterClosingTheSheetOrChangingTheSubject() throws Exception {
        // There are two subjects: s1 with two editions, e1 and e2, and s2 with one, e3. Each
        // edition has one volume, so the test can tell which pick was sent.
        TestServer.answer("/getSubject.html/001", "{\"result\":\"000000\",\"data\":[{\"subjectId\":\"s1\",\"subjectName\":\"数学\"},"
                + "{\"subjectId\":\"s2\",\"subjectName\":\"语文\"}]}");
        TestServer.answer("/getEdition.html/s1", "{\"result\":\"000000\",\"data\":[{\"editionId\":\"e1\",\"editionName\":\"人教版\"},"
                + "{\"editionId\":\"e2\",\"editionName\":\"北师版\"}]}");
        TestServer.answer("/getEdition.html/s2", "{\"result\":\"000000\",\"data\":[{\"editionId\":\"e3\",\"editionName\":\"苏教版\"}]}");
        TestServer.answer("/getVolume.html/e1", "{\"result\":\"000000\",\"data\":[{\"volumeId\":\"v1\",\"volumeName\":\"上册\"}]}");
        TestServer.answer("/getVolume.html/e2", "{\"result\":\"000000\",\"data\":[{\"volumeId\":\"v2\",\"volumeName\":\"下册\"}]}");
        TestServer.answer("/getVolume.html/e3", "{\"result\":\"000000\",\"data\":[{\"volumeId\":\"v3\",\"volumeName\":\"上册\"}]}");
        TestServer.answer("/addTextBook", "{\"result\":\"1\",\"desc\":\"教材已存在\"}");
        ResourceAddBookActivity add = Robolectric.buildActivity(ResourceAddBookActivity.class).setup().get();
        TestServer.await("/getSubject.html/001");
        add.findViewById(R.id.layout_choose_subject).performClick();
        pickFirst();
        TestServer.await("/getVolume.html/e1");
        // the second edition is chosen
        add.findViewById(R.id.layout_choose_book).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ListView) sheet.findViewById(R.id.listView1)).performItemClick(null, 1, 1);
        TestServer.await("/getVolume.html/e2");
        ((ListView) sheet.findViewById(R.id.listView2)).performItemClick(null, 0, 0);
        sheet.findViewById(R.id.btn_ok).performClick();
        // After OK, the shown name is the edition name followed by the volume name.
        assertEquals("北师版下册", text(add, R.id.tv_book_name));
        // the first edition is only looked at, then the sheet is closed without OK
        add.findViewById(R.id.layout_choose_book).performClick();
        sheet = ShadowDialog.getLatestDialog();
        ((ListView) sheet.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        TestServer.settle();
        sheet.findViewById(R.id.iv_close).performClick();
        TestServer.settle();
        add.findViewById(R.id.btn_add).performClick();
        JSONObject sent = new JSONObject(TestServer.await("/addTextBook").body);
        assertEquals("e2", sent.getString("editionId"));
        assertEquals("v2", sent.getString("volumeId"));

        // another subject drops the book chosen for the old one
        add.findViewById(R.id.layout_choose_subject).performClick();
        sheet = ShadowDialog.getLatestDialog();
        ((ListView) sheet.findViewById(R.id.listView2)).performItemClick(null, 1, 1);
        sheet.findViewById(R.id.btn_ok).performClick();
        TestServer.await("/getVolume.html/e3");
        // Changing the subject clears the book chosen for the old one, even though e3's volumes
        // have loaded.
        assertEquals("", text(add, R.id.tv_book_name));
        int before = TestServer.count("/addTextBook");
        add.findViewById(R.id.btn_add).performClick();
        assertEquals("请选择版本和册别", ShadowToast.getTextOfLatestToast());
        // The refused add sends no request, so the count of add requests is unchanged.
        assertEquals(before, TestServer.count("/addTextBook"));
    }
}
