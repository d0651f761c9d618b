/*
 * Tests for the resources tab of the main screen: creating the netdisk on first use, listing the
 * root folders and files, opening folders, opening files, the new-folder rules, search, the recent
 * page, the row menu's rename, delete and move entries, and loading further pages. setUp logs in
 * as p1, marks the netdisk as created, and answers the folder and file queries with FOLDERS and
 * FILES. The static helpers find the child pages, the inner list, data rows, titles, row menus and
 * name dialogs; DetailTest uses the fixtures and resourcesTab too. Tests that open the tab through
 * openResourcesTab keep the controller, and tearDown pauses, stops and destroys it.
 */
package net.cylalix.app.country.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.country.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.country.ui.resources.MoveFileActivity;
import net.cylalix.app.country.ui.resources.NetdiskFragment;
import net.cylalix.app.country.ui.resources.RecentNetdiskFragment;
import net.cylalix.app.country.ui.resources.ResourcesDetailDefaultActivity;
import net.cylalix.app.country.ui.resources.ResourcesFragment;
import net.cylalix.app.country.ui.resources.ResourcesSearchActivity;
import net.cylalix.app.country.ui.resources.ResourcesVideoChooseActivity;
import net.cylalix.app.country.ui.resources.bean.ResourcesBean;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The resources tab of the main screen: netdisk pages, folders, files, the row menu and moving. */
@RunWith(RobolectricTestRunner.class)
public class NetdiskTest {

    /**
     * Two folders: f1 has parent "0", the root, and f2 has parent f1. The root shows only f1, and
     * f2 appears after f1 is opened.
     */
    static final String FOLDERS = "{\"result\":\"000000\",\"data\":[{\"id\":\"f1\",\"pId\":\"0\",\"name\":\"教案\","
            + "\"createTimeStr\":\"2024-01-01\"},{\"id\":\"f2\",\"pId\":\"f1\",\"name\":\"深层\"}]}";
    /**
     * One file, c1, with a total count of 1. The paging tests raise the count while leaving a
     * single row.
     */
    static final String FILES = "{\"result\":\"000000\",\"data\":{\"count\":1,\"allResourceList\":"
            + "[{\"contentId\":\"c1\",\"title\":\"课件.ppt\",\"fileExt\":\"ppt\",\"fileSizeStr\":\"2M\"}]}}";

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * The p1 netdisk is marked as created here. Tests that need the create request reset the flag
     * before opening the tab.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login("p1", "1");
        EyuPreference.I().putBoolean("isCreateNetdisk_p1", true);
        TestServer.answer("/queryCustomFile", FOLDERS);
        TestServer.answer("/queryAllResource", FILES);
    }

    /**
     * controller is set only by openResourcesTab, so tests that open the tab some other way are
     * not shut down here.
     */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The main screen on its resources tab, as the other resource screens find it behind them. */
    static ActivityController<MainActivity> resourcesTab() throws Exception {
        // needLogin false and tab index 2 open the resources tab. The settle lets its first list
        // requests finish before the caller inspects it.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("needLogin", false)).setup();
        ((TabHost) c.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        TestServer.settle();
        return c;
    }

    /**
     * The ResourcesFragment sits in the main screen's container, and its pages are its child
     * fragments.
     */
    private ResourcesFragment openResourcesTab() throws Exception {
        controller = resourcesTab();
        main = controller.get();
        return (ResourcesFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Returns the first child fragment of the given type. It fails the test with an AssertionError
     * if there is none.
     */
    static <T extends Fragment> T page(ResourcesFragment res, Class<T> type) {
        for (Fragment f : res.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static ListView list(View root) {
        return ((ArchivesPullToRefreshAutoLoadListView) root.findViewById(R.id.listView)).getRefreshableView();
    }

    /**
     * The list may be wrapped in a HeaderViewListAdapter. Unwrapping it makes index 0 the first
     * data row whether or not a header is present.
     */
    static View row(ListView list, int index) {
        ListAdapter a = list.getAdapter();
        ListAdapter rows = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
        return rows.getView(index, null, list);
    }

    /**
     * Counts data rows as the list count minus headers and footers. Each title is read from a
     * freshly bound row.
     */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(R.id.tv_title)).getText().toString());
        }
        return out;
    }

    /**
     * The click position is the data index plus the header count, and the id is the data index:
     * index 1 with one header clicks position 2.
     */
    static void tap(ListView list, int index) {
        list.performItemClick(row(list, index), index + list.getHeaderViewsCount(), index);
    }

    /** Taps the row's "▼" and then the menu entry with this label. */
    static void menu(ListView list, int index, String label) {
        // The row's arrow opens the menu dialog. The entries are scanned by label, and the first
        // match is clicked.
        row(list, index).findViewById(R.id.iv_arrow).performClick();
        ListView entries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            Button b = (Button) entries.getAdapter().getView(i, null, entries).findViewById(R.id.btn);
            if (label.contentEquals(b.getText())) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /**
     * Acts on the newest dialog, so it must be called after the action that opens the name dialog.
     * The name is typed into et_name and confirmed with btn_ok.
     */
    static void typeInLatestDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_name)).setText(text);
        d.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void firstOpenCreatesTheNetdiskThenListsTheRootFoldersAndFiles() throws Exception {
        // With the flag cleared, opening the tab sends /createNetdisk before the listing.
        EyuPreference.I().putBoolean("isCreateNetdisk_p1", false);
        TestServer.answer("/createNetdisk", "{\"result\":\"01001403\"}");
        ResourcesFragment res = openResourcesTab();
        TestServer.await("/queryAllResource");
        JSONObject create = new JSONObject(TestServer.last("/createNetdisk").body);
        assertEquals("p1", create.getString("uid"));
        assertEquals("16106127360", create.getString("maxCapacity"));
        // A create reply with result "01001403" is expected to set the flag for p1.
        assertTrue(EyuPreference.I().getBoolean("isCreateNetdisk_p1", false));
        JSONObject listing = new JSONObject(TestServer.last("/queryAllResource").body);
        // The root listing is requested as a file tree for custom folder "0".
        assertEquals("fileTree", listing.getString("leftType"));
        assertEquals("0", listing.getString("selectCustomFileId"));
        // f2 belongs to f1, so the root shows only 教案 and the file
        assertEquals(List.of("教案", "课件.ppt"), titles(list(page(res, NetdiskFragment.class).getView())));
    }

    @Test
    public void aRefusedNetdiskBlocksUploadAndAKnownOneOffersTheUploadSheet() throws Exception {
        EyuPreference.I().putBoolean("isCreateNetdisk_p1", false);
        // A reply with result "9" leaves the flag false, so the upload button only shows a toast.
        TestServer.answer("/createNetdisk", "{\"result\":\"9\"}");
        ResourcesFragment res = openResourcesTab();
        TestServer.await("/createNetdisk");
        assertFalse(EyuPreference.I().getBoolean("isCreateNetdisk_p1", false));
        res.getView().findViewById(R.id.btn_upload).performClick();
        assertEquals("获取网盘信息失败", ShadowToast.getTextOfLatestToast());

        // Setting the page's field directly stands in for a known netdisk, and the upload sheet
        // then opens. Its video button starts the video chooser.
        page(res, NetdiskFragment.class).isCreateNetdisk = true;
        res.getView().findViewById(R.id.btn_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_video).performClick();
        assertEquals(ResourcesVideoChooseActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAFolderOpensItAndBackReturnsToTheRoot() throws Exception {
        // Requests whose body mentions "f1" get an empty file list, so inside f1 only the
        // subfolder 深层 from FOLDERS is shown.
        TestServer.answer("/queryAllResource", r -> r.body.contains("\"f1\"")
                ? "{\"result\":\"000000\",\"data\":{\"count\":0,\"allResourceList\":[]}}" : FILES);
        ResourcesFragment res = openResourcesTab();
        NetdiskFragment disk = page(res, NetdiskFragment.class);
        ListView list = list(disk.getView());
        tap(list, 0);
        // The wait is keyed on the quoted id "f1" instead of a path, so it matches the first
        // request made for the opened folder.
        TestServer.await("\"f1\"");
        assertEquals("f1", new JSONObject(TestServer.last("/queryCustomFile").body).getString("selectCustomFile"));
        assertEquals(List.of("深层"), titles(list));
        assertEquals("f1", res.getCurCatalogId());
        View back = res.getView().findViewById(R.id.leftBtn);
        assertEquals(View.VISIBLE, back.getVisibility());
        // Back returns to the root listing and hides the back button again.
        back.performClick();
        assertEquals(List.of("教案", "课件.ppt"), titles(list));
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void aRefusedFolderQueryEndsTheRefreshWithAMessage() throws Exception {
        // A refused folder query has to stop the pull-to-refresh spinner and show a toast.
        // Otherwise the list would keep looking busy.
        TestServer.answer("/queryCustomFile", "{\"result\":\"9\"}");
        ResourcesFragment res = openResourcesTab();
        TestServer.await("/queryCustomFile");
        ArchivesPullToRefreshAutoLoadListView pull = (ArchivesPullToRefreshAutoLoadListView)
                page(res, NetdiskFragment.class).getView().findViewById(R.id.listView);
        assertFalse(pull.isRefreshing());
        assertEquals("获取资源列表失败，请检查您的网络状况", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAFileFetchesItsUrlAndOpensTheDetailScreen() throws Exception {
        TestServer.answer("/getResourceUrl/c1", "{\"result\":\"000000\",\"data\":{\"downloadUrl\":\"http://dl.example/c1.ppt\","
                + "\"liveUrl\":\"http://live.example/c1\"}}");
        ResourcesFragment res = openResourcesTab();
        // Index 1 is the file, because the folder comes first at index 0.
        tap(list(page(res, NetdiskFragment.class).getView()), 1);
        // The URL lookup is a GET with the content id in the path. Its download and live URLs are
        // copied into the bean passed to the detail screen.
        assertEquals("GET", TestServer.await("/getResourceUrl/c1").method);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ResourcesDetailDefaultActivity.class.getName(), detail.getComponent().getClassName());
        ResourcesBean bean = (ResourcesBean) detail.getSerializableExtra("resourceInfo");
        assertEquals("http://dl.example/c1.ppt", bean.downloadUrl);
        assertEquals("http://live.example/c1", bean.liveUrl);
    }

    @Test
    public void aFailedUrlLookupStillOpensTheDetailWithTheDefaultDownloadUrl() throws Exception {
        TestServer.answer("/getResourceUrl/c1", "{\"result\":\"1\"}");
        ResourcesFragment res = openResourcesTab();
        tap(list(page(res, NetdiskFragment.class).getView()), 1);
        TestServer.await("/getResourceUrl/c1");
        ResourcesBean bean = (ResourcesBean) shadowOf(main).getNextStartedActivity().getSerializableExtra("resourceInfo");
        // When the lookup fails, the detail still opens, and its download URL is RES_DOWNLOAD_URL
        // followed by the content id.
        assertEquals(HttpActions.RES_DOWNLOAD_URL + "c1", bean.downloadUrl);
    }

    @Test
    public void newFolderNameRulesThenTheCreateRequestAndReload() throws Exception {
        TestServer.answer("/addCustomFile", "{\"result\":\"000000\"}");
        ResourcesFragment res = openResourcesTab();
        NetdiskFragment disk = page(res, NetdiskFragment.class);
        disk.getView().findViewById(R.id.btn_add_catalog).performClick();
        // A slash is rejected as a special character, and "教案" is rejected because the current
        // folder already has it. Neither sends /addCustomFile, as the null check confirms.
        typeInLatestDialog("a/b");
        assertEquals("名称中不能包含特殊字符", ShadowToast.getTextOfLatestToast());
        typeInLatestDialog("教案");
        assertEquals("创建文件夹失败, 存在同名的文件夹.", ShadowToast.getTextOfLatestToast());
        assertNull(TestServer.last("/addCustomFile"));

        int before = TestServer.count("/queryCustomFile");
        // A valid name is created under the current folder, here root "0". A folder reload
        // follows, so the /queryCustomFile count grows.
        typeInLatestDialog("新建");
        JSONObject sent = new JSONObject(TestServer.await("/addCustomFile").body);
        assertEquals("0", sent.getString("selectCustomFile"));
        assertEquals("新建", sent.getString("fileName"));
        assertEquals("创建网盘资源目录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(TestServer.count("/queryCustomFile") > before);
    }

    @Test
    public void searchGetsTheFolderFilesAndFiltersThemByTitle() throws Exception {
        ResourcesFragment res = openResourcesTab();
        page(res, NetdiskFragment.class).getView().findViewById(R.id.search_ll).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ResourcesSearchActivity.class.getName(), intent.getComponent().getClassName());
        // Only the file is passed to search, not the folder: FILES has one row.
        ArrayList<?> passed = (ArrayList<?>) intent.getSerializableExtra("resource_list");
        assertEquals(1, passed.size());

        ResourcesSearchActivity search = Robolectric.buildActivity(ResourcesSearchActivity.class, intent).setup().get();
        EditText key = (EditText) search.findViewById(R.id.search);
        // The tip is updated on each text change: "课件" matches the one title, and "试卷" matches
        // none.
        key.setText("课件");
        assertEquals("在资源中搜索到1条记录", ((TextView) search.findViewById(R.id.search_tip)).getText().toString());
        key.setText("试卷");
        assertEquals("在资源中搜索到0条记录", ((TextView) search.findViewById(R.id.search_tip)).getText().toString());
    }

    @Test
    public void recentPageListsAllFilesFlatAndReloadsOnUploadEvent() throws Exception {
        // Logging in as p9 makes every request of this test carry "p9", which is how the requests
        // are counted below.
        TestServer.login("p9", "1");
        EyuPreference.I().putBoolean("isCreateNetdisk_p9", true);
        ResourcesFragment res = openResourcesTab();
        RecentNetdiskFragment recent = page(res, RecentNetdiskFragment.class);
        assertEquals(List.of("课件.ppt"), titles(list(recent.getView())));

        int before = TestServer.count("\"p9\"");
        Bundle event = new Bundle();
        event.putString("broadcast", "upload_pic_success");
        // A Bundle whose "broadcast" is "upload_pic_success", posted on the default EventBus, is
        // expected to cause exactly one more request.
        EventBus.getDefault().post(event);
        TestServer.settle();
        assertEquals(before + 1, TestServer.count("\"p9\""));

        // leaving the tab and coming back must not register the page twice
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(0);
        TestServer.settle();
        tabs.setCurrentTab(2);
        TestServer.settle();
        before = TestServer.count("\"p9\"");
        EventBus.getDefault().post(event);
        TestServer.settle();
        assertEquals(before + 1, TestServer.count("\"p9\""));
    }

    @Test
    public void renameFromTheRowMenuSendsTheNewTitleAndShowsIt() throws Exception {
        ResourcesFragment res = openResourcesTab();
        ListView list = list(page(res, NetdiskFragment.class).getView());
        // A result of "1" shows resultDesc as the toast and leaves the old title on the row.
        TestServer.answer("/renameResource", "{\"result\":\"1\",\"resultDesc\":\"名称重复\"}");
        menu(list, 1, "重命名");
        typeInLatestDialog("新课件.ppt");
        JSONObject sent = new JSONObject(TestServer.await("/renameResource").body);
        assertEquals("c1", sent.getString("contentId"));
        assertEquals("新课件.ppt", sent.getString("title"));
        assertEquals("名称重复", ShadowToast.getTextOfLatestToast());
        assertEquals("课件.ppt", titles(list).get(1));

        // A successful rename shows a toast and puts the new title on the row without a new
        // listing.
        TestServer.answer("/renameResource", "{\"result\":\"00000\"}");
        menu(list, 1, "重命名");
        typeInLatestDialog("新课件.ppt");
        TestServer.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新课件.ppt", titles(list).get(1));

        TestServer.answer("/renameCustomFile", "{\"result\":\"000000\"}");
        // Renaming a folder goes to /renameCustomFile with fileId and fileName, instead of
        // contentId and title.
        menu(list, 0, "重命名");
        typeInLatestDialog("学案");
        JSONObject folder = new JSONObject(TestServer.await("/renameCustomFile").body);
        assertEquals("f1", folder.getString("fileId"));
        assertEquals("学案", folder.getString("fileName"));
    }

    @Test
    public void deleteFromTheRowMenuShowsTheServerReasonOrDropsTheRow() throws Exception {
        ResourcesFragment res = openResourcesTab();
        ListView list = list(page(res, NetdiskFragment.class).getView());
        // When a folder delete is refused, the "data" string from the reply is shown as the toast.
        TestServer.answer("/removeCustomFile", "{\"result\":\"1\",\"data\":\"文件夹不为空\"}");
        menu(list, 0, "删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_left).performClick();
        assertEquals("f1", new JSONObject(TestServer.await("/removeCustomFile").body).getString("fileId"));
        assertEquals("文件夹不为空", ShadowToast.getTextOfLatestToast());

        TestServer.answer("/removeCatalog", "{\"result\":\"000000\"}");
        menu(list, 1, "删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_left).performClick();
        // A file delete sends its id in a "contentIds" array together with the user id. On success
        // the row is dropped, so only the folder is left.
        JSONObject sent = new JSONObject(TestServer.await("/removeCatalog").body);
        assertEquals("c1", sent.getJSONArray("contentIds").getString(0));
        assertEquals("p1", sent.getString("uid"));
        assertEquals(List.of("教案"), titles(list));
    }

    @Test
    public void moveFromTheRowMenuPicksOrCreatesAFolderAndTheNetdiskReloads() throws Exception {
        ResourcesFragment res = openResourcesTab();
        ListView list = list(page(res, NetdiskFragment.class).getView());
        menu(list, 1, "移动到");
        // The move screen receives the file id and its current folder, "0" at the root.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MoveFileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c1", intent.getStringExtra("contentId"));
        assertEquals("0", intent.getStringExtra("parentContentId"));

        MoveFileActivity move = Robolectric.buildActivity(MoveFileActivity.class, intent).setup().get();
        TestServer.settle();
        ListView folders = (ListView) move.findViewById(R.id.listview);
        // The move screen lists folders only. Tapping 教案 opens it and shows its subfolder 深层.
        assertEquals(List.of("教案"), titles(folders));
        folders.performItemClick(null, 0, 0);
        TestServer.settle();
        assertEquals(List.of("深层"), titles(folders));
        TestServer.answer("/addCustomFile", "{\"result\":\"000000\"}");
        move.findViewById(R.id.btn_add_dir).performClick();
        // A new folder made on the move screen is created inside the folder being shown, f1.
        typeInLatestDialog("新目录");
        assertEquals("f1", new JSONObject(TestServer.await("/addCustomFile").body).getString("selectCustomFile"));
        TestServer.answer("/moveToResource", "{\"result\":\"000000\"}");
        int before = TestServer.count("/queryAllResource");
        move.findViewById(R.id.btn_move).performClick();
        // The move sends the target folder f1, the file id as a plain string rather than an array,
        // and leftType fileTree. Then the move screen finishes and the netdisk reloads.
        JSONObject sent = new JSONObject(TestServer.await("/moveToResource").body);
        assertEquals("f1", sent.getString("moveToId"));
        assertEquals("c1", sent.getString("contentIds"));
        assertEquals("fileTree", sent.getString("leftType"));
        assertTrue(move.isFinishing());
        TestServer.settle();
        assertTrue(TestServer.count("/queryAllResource") > before);
    }

    @Test
    public void aFullFirstPageDoesNotAskForAnEmptySecondPage() throws Exception {
        // The reply claims 1000 files but holds only one row.
        TestServer.answer("/queryAllResource", FILES.replace("\"count\":1", "\"count\":1000"));
        ResourcesFragment res = openResourcesTab();
        ArchivesAutoListView list = (ArchivesAutoListView) list(page(res, NetdiskFragment.class).getView());
        // First visible 0, 10 visible and 10 in total means the end of the list was reached. No
        // request for page 2 may follow.
        list.onScroll(list, 0, 10, 10); // scrolled to the end of the list
        TestServer.settle();
        assertEquals(0, TestServer.count("\"pageNum\":2"));
    }

    @Test
    public void aFailedLoadMoreOnTheRecentPageAsksForTheSamePageAgain() throws Exception {
        // Only page 1 gets a real reply, with count 2500. Every other page gets "busy". The match
        // requires a comma or brace after the 1, so a body with "pageNum":12 is not taken for page
        // 1.
        TestServer.answer("/queryAllResource", r -> r.body.contains("\"pageNum\":1,") || r.body.contains("\"pageNum\":1}")
                ? FILES.replace("\"count\":1", "\"count\":2500") : "busy");
        ResourcesFragment res = openResourcesTab();
        ArchivesAutoListView list = (ArchivesAutoListView) list(page(res, RecentNetdiskFragment.class).getView());
        for (int total = 10; total < 13; total++) { // scrolled to the end again after each failure
            list.onScroll(list, 0, total, total);
            TestServer.settle();
        }
        // Three scrolls to the end, after three failed loads, give at least three requests for
        // page 2 and none for page 3. A failed load does not move on to the next page.
        assertTrue(TestServer.count("\"pageNum\":2") >= 3);
        assertEquals(0, TestServer.count("\"pageNum\":3"));
    }
}
