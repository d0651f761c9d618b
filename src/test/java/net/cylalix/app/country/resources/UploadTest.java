/*
 * Drives the resource upload screens under Robolectric against TestServer. setUp installs canned
 * replies for the folder list, file list, attachment upload (/cms) and record
 * (/updateResourceByUploaded) endpoints, and writes a three-byte video into the app cache
 * directory. Each test either opens the resources tab through NetdiskTest or builds one screen
 * directly. It then follows the Intent each screen starts into the next screen. Finally it checks
 * the JSON body posted to the record endpoint, or the result code and toast the last screen
 * leaves.
 */
package net.cylalix.app.country.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.ui.resources.ChooseContentTypeActivity;
import net.cylalix.app.country.ui.resources.ChooseUploadRegionActivity;
import net.cylalix.app.country.ui.resources.ResourcesVideoChooseActivity;
import net.cylalix.app.country.ui.resources.adapter.ResourcesVideoGalleryAdapter;
import net.cylalix.app.country.pick.ImageItem;
import net.cylalix.app.country.start.Screens;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.ui.resources.ResourcesFragment;
import net.cylalix.app.country.ui.work.VideoRecordActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The upload chain: video choice, content type, upload range, attachment upload and the content record. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Canned /cms reply. Its fid "fid1" and contentId "c9" are the values the record assertions
     * expect to see echoed in the /updateResourceByUploaded body, so changing them here means
     * changing those assertions as well.
     */
    static final String ATTACHED = "{\"fid\":\"fid1\",\"title\":\"v.mp4\",\"size\":\"3\",\"contentId\":\"c9\"}";

    /**
     * Signed-in user returned by TestServer.login. It is kept so a test can give it a class list
     * and save it again under "eyu.user" before any screen is built.
     */
    private JyUser user;
    /**
     * Path of the file written in setUp. It serves as the single fileList entry and as the
     * recorder's outputFilePath.
     */
    private String video;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        user = TestServer.login("p1", "1");
        // The preference key ends in the person id passed to login just above, so changing that id
        // needs the same change here.
        EyuPreference.I().putBoolean("isCreateNetdisk_p1", true);
        // Folder and file listings reuse NetdiskTest's canned replies, so the resources tab has
        // content when it opens.
        TestServer.answer("/queryCustomFile", NetdiskTest.FOLDERS);
        TestServer.answer("/queryAllResource", NetdiskTest.FILES);
        TestServer.answer("/cms", ATTACHED);
        // A numeric "0" result is the reply the passing tests rely on; the last test overrides it
        // with a non-numeric one.
        TestServer.answer("/updateResourceByUploaded", "{\"result\":\"0\"}");
        // A real file is needed because the screens are handed paths, not content; its three bytes
        // agree with the size "3" in ATTACHED.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {1, 2, 3});
        }
        video = f.getPath();
    }

    /**
     * A user without classes gets an upload button that posts at once. The record must carry the
     * contentId and fid from the attachment reply, be filed in the file tree under folder id "0",
     * and carry contentType "2" after row 1 of the type list is clicked.
     */
    @Test
    public void withoutClassesTheFileIsUploadedAndFiledInTheCurrentFolder() throws Exception {
        NetdiskTest.resourcesTab();
        ArrayList<String> files = new ArrayList<>();
        files.add(video);
        ChooseContentTypeActivity type = Robolectric.buildActivity(ChooseContentTypeActivity.class,
                new Intent().putExtra("resType", 2).putStringArrayListExtra("fileList", files)).setup().get();
        ListView types = (ListView) type.findViewById(R.id.listView);
        // The clicked view is null; only position 1 and id 1 matter to the list's click handling
        // here.
        types.performItemClick(null, 1, 1);
        Button upload = (Button) type.findViewById(R.id.btn_upload);
        upload.performClick();
        JSONObject record = new JSONObject(TestServer.await("/updateResourceByUploaded").body);
        assertEquals("c9", record.getString("contentId"));
        assertEquals("fid1", record.getString("fid"));
        assertEquals("fileTree", record.getString("treeType"));
        assertEquals("0", record.getString("selectCustomFileId"));
        assertEquals("2", record.getString("contentType"));
        // Success both finishes the screen and sets RESULT_OK.
        assertTrue(type.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(type).getResultCode());
    }

    /**
     * The tab's upload button opens a dialog whose image button starts the picker. Screens.pick
     * with 2 returns that picker, and the Intent the picker starts next must carry two paths to
     * the content type screen.
     */
    @Test
    public void picturesPickedFromTheGalleryAreUploadedOneAfterTheOther() throws Exception {
        MainActivity main = NetdiskTest.resourcesTab().get();
        ResourcesFragment res = (ResourcesFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        res.getView().findViewById(R.id.btn_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_image).performClick();
        Activity picker = Screens.pick(shadowOf(main).getNextStartedActivity(), 2);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(2, next.getStringArrayListExtra("fileList").size());
        ChooseContentTypeActivity type = Robolectric.buildActivity(ChooseContentTypeActivity.class, next).setup().get();
        type.findViewById(R.id.btn_upload).performClick();
        // The two files go up one after another, so the server is settled repeatedly until the
        // screen finishes. The limit of 20 rounds ends a stalled chain instead of hanging, and the
        // count then proves that two records were posted.
        for (int i = 0; i < 20 && !type.isFinishing(); i++) {
            TestServer.settle();
        }
        assertEquals(2, TestServer.count("/updateResourceByUploaded"));
        assertEquals(Activity.RESULT_OK, shadowOf(type).getResultCode());
    }

    @Test
    public void aTeacherPicksClassesWhichSurviveARedrawAndAreSentAsUploadScope() throws Exception {
        // Two classes, k1 and k2. The user is saved again so the screens built afterwards see the
        // class list.
        user.setTeachesubjectlist("[{\"classid\":\"k1\",\"classname\":\"一班\"},{\"classid\":\"k2\",\"classname\":\"二班\"}]");
        EyuApplication.I.saveObject(user, "eyu.user");
        NetdiskTest.resourcesTab();
        ArrayList<String> files = new ArrayList<>();
        files.add(video);
        ChooseContentTypeActivity type = Robolectric.buildActivity(ChooseContentTypeActivity.class,
                new Intent().putExtra("resType", 2).putStringArrayListExtra("fileList", files)).setup().get();
        Button next = (Button) type.findViewById(R.id.btn_upload);
        // With classes present, the button label changes and the click forwards to the region
        // screen instead of uploading.
        assertEquals("下一步", next.getText().toString());
        next.performClick();
        Intent intent = shadowOf(type).getNextStartedActivity();
        assertEquals(ChooseUploadRegionActivity.class.getName(), intent.getComponent().getClassName());
        // No type row was clicked in this test, and the forwarded contentType is "1".
        assertEquals("1", intent.getStringExtra("contentType"));

        ChooseUploadRegionActivity region = Robolectric.buildActivity(ChooseUploadRegionActivity.class, intent).setup().get();
        ListView list = (ListView) region.findViewById(R.id.listView);
        // Idling lets the list lay out its rows before getChildAt is used. The first class name
        // sits at child 1, so child 0 is some other row.
        ShadowLooper.idleMainLooper();
        assertEquals("一班", ((TextView) list.getChildAt(1).findViewById(R.id.tv)).getText().toString());
        ((CheckBox) list.getChildAt(1).findViewById(R.id.cb_select)).setChecked(true);
        // Clicking another row and idling again redraws the list. The tick set on row 1 must still
        // be there, and only k1 is then sent as uploadScope.
        list.performItemClick(list.getChildAt(2), 2, 2);
        ShadowLooper.idleMainLooper();
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.cb_select)).isChecked());

        region.findViewById(R.id.btn_upload).performClick();
        JSONObject record = new JSONObject(TestServer.await("/updateResourceByUploaded").body);
        assertEquals("k1", record.getString("uploadScope"));
        assertEquals("c9", record.getString("contentId"));
    }

    /**
     * Sizes step by 1024 and keep two decimals. For example, 1536 / 1024 = 1.5 gives "1.50KB", and
     * 2 * 1024^3 gives "2.00GB". Below 1024 the raw count is followed by "bytes", and 0 gives an
     * empty string.
     */
    @Test
    public void sizesAreShownInBytesKilobytesMegabytesAndGigabytes() {
        assertEquals("", ChooseContentTypeActivity.getDataSize(0));
        assertEquals("512bytes", ChooseContentTypeActivity.getDataSize(512));
        assertEquals("1.50KB", ChooseContentTypeActivity.getDataSize(1536));
        assertEquals("2.00MB", ChooseContentTypeActivity.getDataSize(2L * 1024 * 1024));
        assertEquals("2.00GB", ChooseContentTypeActivity.getDataSize(2L * 1024 * 1024 * 1024));
    }

    @Test
    public void aVideoIsPickedOneAtATimeOrRecordedThenGoesToTheContentTypeScreen() throws Exception {
        ResourcesVideoChooseActivity choose = Robolectric.buildActivity(ResourcesVideoChooseActivity.class).setup().get();
        GridView grid = (GridView) choose.findViewById(R.id.gridGallery);
        ResourcesVideoGalleryAdapter videos = (ResourcesVideoGalleryAdapter) grid.getAdapter();
        ArrayList<ImageItem> found = new ArrayList<>();
        // Two entries share the same file path and differ only by id.
        for (int i = 1; i <= 2; i++) {
            ImageItem item = new ImageItem();
            item.setId(i);
            item.setPath(video);
            found.add(item);
        }
        videos.addAll(found); // what the device scan hands over
        assertFalse(choose.findViewById(R.id.btn_upload).isEnabled());
        // Adapter position 1 is the first video, because position 0 is the recording cell clicked
        // at the end of the test. Selecting the first video enables the upload button.
        videos.getView(1, null, grid).findViewById(R.id.select_ll).performClick();
        assertTrue(choose.findViewById(R.id.btn_upload).isEnabled());
        // A second selection is refused. The dialog title is the zone_choose_video_num text
        // formatted with 1, which shows the limit is one video.
        videos.getView(2, null, grid).findViewById(R.id.select_ll).performClick();
        assertEquals(choose.getString(R.string.zone_choose_video_num, 1),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nifty_title)).getText().toString());
        choose.findViewById(R.id.btn_upload).performClick();
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(ChooseContentTypeActivity.class.getName(), next.getComponent().getClassName());
        // resType 2 is forwarded, and the list holds only the one accepted path.
        assertEquals(2, next.getIntExtra("resType", 0));
        assertEquals(1, next.getStringArrayListExtra("fileList").size());

        grid.performItemClick(null, 0, 0);
        Intent record = shadowOf(choose).getNextStartedActivity();
        assertEquals(VideoRecordActivity.class.getName(), record.getComponent().getClassName());
        // Returning RESULT_OK with outputFilePath makes the screen forward the recorded path
        // straight to the content type screen as the first fileList entry.
        shadowOf(choose).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("outputFilePath", video));
        next = shadowOf(choose).getNextStartedActivity();
        assertEquals(video, next.getStringArrayListExtra("fileList").get(0));
    }

    /**
     * A result that is not a number counts as failure. A toast appears, the upload button is
     * enabled again so the user can retry, and the screen stays open.
     */
    @Test
    public void aRecordReplyWithoutANumericResultFailsTheUploadWithAMessage() throws Exception {
        TestServer.answer("/updateResourceByUploaded", "{\"result\":\"busy\"}");
        NetdiskTest.resourcesTab();
        ArrayList<String> files = new ArrayList<>();
        files.add(video);
        ChooseContentTypeActivity type = Robolectric.buildActivity(ChooseContentTypeActivity.class,
                new Intent().putExtra("resType", 2).putStringArrayListExtra("fileList", files)).setup().get();
        ((ListView) type.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        Button upload = (Button) type.findViewById(R.id.btn_upload);
        upload.performClick();
        TestServer.await("/updateResourceByUploaded");
        assertEquals("资源上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(upload.isEnabled());
        assertFalse(type.isFinishing());
    }
}
