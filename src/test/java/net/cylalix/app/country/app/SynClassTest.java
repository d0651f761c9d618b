/*
 * Tests the sync-classroom flow: the weekly teaching plan, one knowledge point's resource tabs
 * with a teacher-only push button, and the preview and player screens. The plan list passes the
 * whole TeachPlan and a knowledge position to TeachPlanKnowActivity. That activity loads resources
 * for the selected knowledge point, with one resource type per tab, into fragments found through
 * page(). Tapping a resource opens the preview or the player depending on the file. The push sends
 * the ids of resources not yet pushed, and the result shows as a toast.
 */
package net.cylalix.app.country.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;

import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.entity.ResourceEntity;
import net.cylalix.app.country.entity.TeachPlan;
import net.cylalix.app.country.ui.app.EduPlayer;
import net.cylalix.app.country.ui.app.FragmentFXT;
import net.cylalix.app.country.ui.app.FragmentWKT;
import net.cylalix.app.country.ui.app.OnlinePreViewActivity;
import net.cylalix.app.country.ui.app.SynClassActivity;
import net.cylalix.app.country.ui.app.TeachPlanKnowActivity;
import net.cylalix.app.country.widget.LinearListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sync classroom: the weekly teaching plan, a knowledge point's resources (push, preview, play). */
@RunWith(RobolectricTestRunner.class)
public class SynClassTest {

    /**
     * One week holding two knowledge points k1 and k2. beginStr is the short form the push request
     * expects; beginDate is a longer timestamp string.
     */
    static final String PLAN = "[{\"beginStr\":\"09-01\",\"endStr\":\"09-07\",\"beginDate\":\"2001-09-01 00:00:00\",\"periodWeek\":\"1\","
            + "\"appKnowledges\":[{\"knowledgePointNo\":\"k1\",\"knowledgePointName\":\"加法\"},"
            + "{\"knowledgePointNo\":\"k2\",\"knowledgePointName\":\"减法\"}]}]";
    /**
     * Three resources: r1 and r2 have status 0 and r3 has status 1. The push therefore covers only
     * the first two.
     */
    static final String RESOURCES = "{\"knowList\":[{\"resourceList\":[{\"id\":\"r1\",\"resourceName\":\"课件.ppt\",\"status\":0},"
            + "{\"id\":\"r2\",\"resourceName\":\"讲解.mp4\",\"status\":0},{\"id\":\"r3\",\"resourceName\":\"旧课.doc\",\"status\":1}]}]}";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @Test
    public void weeklyPlanOpensAKnowledgePoint() throws Exception {
        TestServer.login("t1", "1");
        TestServer.answer("synClassroom/loadTeachPlanForMobile", PLAN);
        SynClassActivity syn = Robolectric.buildActivity(SynClassActivity.class).setup().get();
        // Awaited by the bare method name, without the path prefix used elsewhere.
        TestServer.Request sent = TestServer.await("loadTeachPlanForMobile");
        assertEquals("t1", sent.param("personId"));
        ListView list = syn.findViewById(R.id.listView1);
        View week = list.getAdapter().getView(0, null, list);
        // The week label is built from periodWeek: "1" gives "第1周".
        assertEquals("第1周", ((TextView) week.findViewById(R.id.tv_week)).getText().toString());
        LinearListView points = week.findViewById(R.id.kn_list);
        // Each knowledge point of the week becomes one child of the row's LinearListView.
        assertEquals(2, points.getChildCount());
        points.getChildAt(1).performClick();
        Intent open = shadowOf(syn).getNextStartedActivity();
        assertEquals(TeachPlanKnowActivity.class.getName(), open.getComponent().getClassName());
        // Tapping the second point passes position 1 together with the whole plan.
        assertEquals(1, open.getIntExtra("position", -1));
        assertEquals("减法", ((TeachPlan) open.getSerializableExtra("teachPlan")).getAppKnowledges().get(1).getKnowledgePointName());
    }

    /**
     * Logs in and registers the resource answer before building the activity, which loads
     * resources for the point at position 0, k1.
     */
    static TeachPlanKnowActivity knowledge(String person, String type) throws Exception {
        TestServer.login(person, type);
        TestServer.answer("synClassroom/loadKnowledge", RESOURCES);
        // Cuts off the outer brackets of PLAN so that Gson parses its single week object as a
        // TeachPlan.
        TeachPlan plan = new Gson().fromJson(PLAN.substring(1, PLAN.length() - 1), TeachPlan.class);
        return Robolectric.buildActivity(TeachPlanKnowActivity.class,
                new Intent().putExtra("teachPlan", plan).putExtra("position", 0)).setup().get();
    }

    /**
     * Returns the view of the first fragment of the given class held by the activity's support
     * fragment manager. It fails with an AssertionError naming the class when none is attached,
     * for example before that tab has been opened.
     */
    static View page(TeachPlanKnowActivity know, Class<?> type) {
        for (Fragment f : know.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type);
    }

    @Test
    public void teacherPushesTheUnpushedResourcesAndOpensThem() throws Exception {
        // The push endpoint answers a bare "1" for success. The failure test uses "0".
        TestServer.answer("synClassroom/pushResource", "1");
        TeachPlanKnowActivity know = knowledge("t1", "1");
        TestServer.Request sent = TestServer.await("synClassroom/loadKnowledge");
        assertEquals("k1", sent.param("knowledgeIds"));
        // The first tab, FragmentFXT, requests resourceType "3". The tab_wkt tab requests "2".
        assertEquals("3", sent.param("resourceType"));
        View fxt = page(know, FragmentFXT.class);
        ListView list = fxt.findViewById(R.id.listView1);
        assertEquals(3, list.getAdapter().getCount());
        // The ".mp4" resource at position 1 opens EduPlayer. The ".ppt" one at position 0 opens
        // the online preview with the ResourceEntity as extra "res".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertEquals(EduPlayer.class.getName(), shadowOf(know).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent preview = shadowOf(know).getNextStartedActivity();
        assertEquals(OnlinePreViewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("r1", ((ResourceEntity) preview.getSerializableExtra("res")).getId());

        Button push = fxt.findViewById(R.id.btn_send);
        assertEquals(View.VISIBLE, push.getVisibility());
        push.performClick();
        TestServer.Request pushed = TestServer.await("synClassroom/pushResource");
        // Only status-0 resources are pushed, joined with commas: r1 and r2 give "r1,r2".
        // beginDate comes from the week's beginStr "09-01", not from its beginDate field.
        assertEquals("r1,r2", pushed.param("resourceIds"));
        assertEquals("09-01", pushed.param("beginDate"));
        // The push also carries account and password values tied to the logged-in teacher, as the
        // test expects them.
        assertEquals("acct1", pushed.param("account"));
        assertEquals("secret", pushed.param("password"));
        assertEquals(know.getString(R.string.app_push_notice_success), ShadowToast.getTextOfLatestToast());

        // A fresh start() and answer, so the second tab's load can be awaited on its own.
        TestServer.start();
        TestServer.answer("synClassroom/loadKnowledge", "{\"knowList\":[{\"resourceList\":[{\"id\":\"w1\",\"resourceName\":\"微课.mp4\",\"status\":1}]}]}");
        know.findViewById(R.id.tab_wkt).performClick();
        assertEquals("2", TestServer.await("synClassroom/loadKnowledge").param("resourceType"));
        Button pushed2 = page(know, FragmentWKT.class).findViewById(R.id.btn_send);
        // When every resource in the tab already has status 1, the push button is disabled and
        // shows the already-pushed text.
        assertFalse(pushed2.isEnabled());
        assertEquals(know.getString(R.string.app_has_push), pushed2.getText().toString());
    }

    @Test
    public void parentsGetNoPushButtonAndAFailedPushIsReported() throws Exception {
        TeachPlanKnowActivity know = knowledge("p2", "2");
        TestServer.await("synClassroom/loadKnowledge");
        // A parent login hides the push button.
        assertEquals(View.GONE, page(know, FragmentFXT.class).findViewById(R.id.btn_send).getVisibility());

        TestServer.start();
        TestServer.answer("synClassroom/pushResource", "0");
        TeachPlanKnowActivity teacher = knowledge("t1", "1");
        TestServer.await("synClassroom/loadKnowledge");
        page(teacher, FragmentFXT.class).findViewById(R.id.btn_send).performClick();
        TestServer.await("synClassroom/pushResource");
        assertEquals(teacher.getString(R.string.app_push_notice_failed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A resource with an imageList is paged through a ViewPager, one page per image, and the
     * WebView is hidden. Without an imageList the WebView loads an HTML5 view page keyed by the
     * resource id as fid.
     */
    @Test
    public void previewPagesThroughImagesOrOpensTheHtml5PageAndThePlayerPlaysTheFile() {
        ResourceEntity pictures = new Gson().fromJson("{\"id\":\"r5\",\"resourceName\":\"挂图\",\"imageList\":[\"http://img.example/1.jpg\","
                + "\"http://img.example/2.jpg\"]}", ResourceEntity.class);
        OnlinePreViewActivity preview = Robolectric.buildActivity(OnlinePreViewActivity.class,
                new Intent().putExtra("res", pictures)).setup().get();
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(View.GONE, preview.findViewById(R.id.webview).getVisibility());

        ResourceEntity page = new Gson().fromJson("{\"id\":\"r6\",\"resourceName\":\"课件.ppt\"}", ResourceEntity.class);
        preview = Robolectric.buildActivity(OnlinePreViewActivity.class, new Intent().putExtra("res", page)).setup().get();
        assertEquals("http://res.educloud.example/cms_portal/viewHtml5ByFid.html?fid=r6",
                shadowOf((WebView) preview.findViewById(R.id.webview)).getLastLoadedUrl());

        // The player plays a download URL that passes the resource id as fezoId.
        EduPlayer player = Robolectric.buildActivity(EduPlayer.class, new Intent().putExtra("res", page)).setup().get();
        assertEquals("http://open.educloud.example/edu_messenger/appFile/downloadFile?fezoId=r6",
                shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
    }
}
