/*
 * Tests for ResourcesDetailDefaultActivity opened the way the netdisk opens it: the body fragment
 * chosen for a file extension, downloading and then opening the file, and deleting it. setUp
 * builds the main screen on its resources tab through NetdiskTest.resourcesTab, with the folder
 * and file queries answered by NetdiskTest's fixtures. open() fills a ResourcesBean, calls
 * launchActivity from the main screen, and builds the detail from the intent that call started.
 */
package net.cylalix.app.country.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.ui.resources.ResourcesDetailDefaultActivity;
import net.cylalix.app.country.ui.resources.bean.ResourcesBean;
import net.cylalix.app.country.utils.FileUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** ResourcesDetailDefaultActivity as the netdisk opens it: body by extension, download, delete. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // FileUtil.BASEPATH is fixed at first use, as on a device; the sandbox gives each test its own storage
        ShadowEnvironment.setExternalStorageDirectory(new File(FileUtil.BASEPATH).getParentFile().toPath());
        TestServer.login("p1", "1");
        // With this flag set for p1, the tab skips the /createNetdisk request that NetdiskTest's
        // first-open test expects when it is false.
        EyuPreference.I().putBoolean("isCreateNetdisk_p1", true);
        TestServer.answer("/queryCustomFile", NetdiskTest.FOLDERS);
        TestServer.answer("/queryAllResource", NetdiskTest.FILES);
        main = NetdiskTest.resourcesTab().get();
    }

    /**
     * The download URL is built from the id and extension: ("d1", "pdf") gives a path ending in
     * /d1.pdf, which the download test stubs. The detail is built from the intent launchActivity
     * started, so it gets the same extras the netdisk would pass.
     */
    private ResourcesDetailDefaultActivity open(String contentId, String ext) {
        ResourcesBean bean = new ResourcesBean();
        bean.contentId = contentId;
        bean.title = "文件." + ext;
        bean.fileExt = ext;
        bean.downloadUrl = "http://dl.example/" + contentId + "." + ext;
        ResourcesDetailDefaultActivity.launchActivity(main, 0, bean);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ResourcesDetailDefaultActivity.class, intent).setup().get();
    }

    @Test
    public void videoImageAndOtherFilesEachGetTheirBody() {
        // mp4, png and doc stand for video, image and other files. Each is expected to keep the
        // activity open and to put a fragment into fragment_container.
        for (String ext : new String[] {"mp4", "png", "doc"}) {
            ResourcesDetailDefaultActivity detail = open("x-" + ext, ext);
            assertFalse(ext, detail.isFinishing());
            assertTrue(ext, detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        }
    }

    @Test
    public void downloadStoresTheFileAndTheButtonTurnsToOpen() throws Exception {
        // The stub serves the body "PDFDATA" for the path that open() builds for d1.pdf.
        TestServer.answer("/d1.pdf", "PDFDATA");
        ResourcesDetailDefaultActivity detail = open("d1", "pdf");
        Button download = (Button) detail.findViewById(R.id.btn_download);
        assertEquals(View.VISIBLE, download.getVisibility());
        // Before downloading, the button is visible but does not yet read "打开".
        assertFalse("打开".contentEquals(download.getText()));
        download.performClick();
        TestServer.await("/d1.pdf");
        TestServer.settle();
        // The stored path comes from the bean in the activity's "resourceInfo" extra, the same
        // object the download used.
        File stored = new File(((ResourcesBean) detail.getIntent().getSerializableExtra("resourceInfo")).getDownLoadFilePath());
        assertTrue(stored.exists());
        assertEquals("打开", download.getText().toString());

        download.performClick(); // the viewer app gets a content Uri it may read
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the first line through the content resolver gives back the bytes the stub
        // served, which shows the Uri points at the downloaded file.
        assertEquals("PDFDATA", new BufferedReader(new InputStreamReader(
                detail.getContentResolver().openInputStream(view.getData()))).readLine());
    }

    @Test
    public void deleteFromTheDetailClosesItAndTheNetdiskReloads() throws Exception {
        // A successful removal result makes the detail finish and the netdisk list reload.
        TestServer.answer("/removeCatalog", "{\"result\":\"000000\"}");
        ResourcesDetailDefaultActivity detail = open("c1", "ppt");
        detail.findViewById(R.id.btn_delete).performClick();
        // The left button of the confirmation dialog confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_left).performClick();
        int before = TestServer.count("/queryAllResource");
        JSONObject sent = new JSONObject(TestServer.await("/removeCatalog").body);
        // The request lists the content id in a "contentIds" array and sends diskType "0".
        assertEquals("c1", sent.getJSONArray("contentIds").getString(0));
        assertEquals("0", sent.getString("diskType"));
        assertTrue(detail.isFinishing());
        TestServer.settle();
        // More /queryAllResource requests than before the delete: the main screen's netdisk
        // fetched its list again.
        assertTrue(TestServer.count("/queryAllResource") > before);
    }
}
