/*
 * Robolectric tests for group features: a full group sync that removes stale local groups, the
 * contact chooser in forwarding mode with its cap of three targets, the group detail page and its
 * three buttons, and the group file list served by the stub server. Each test first runs setUp,
 * which starts TestServer, logs in and calls ConversationTest.clearDb. Screens are built with
 * Robolectric controllers. Outcomes are read from started intents, the latest toast, and the group
 * and contact DAOs of EyuApplication.I.
 */
package net.cylalix.app.country.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.db.Group;
import net.cylalix.app.country.entity.GuidanceExtraBean;
import net.cylalix.app.country.entity.ResourceEntity;
import net.cylalix.app.country.im.protobuf.Message.MsgGroup;
import net.cylalix.app.country.im.protobuf.Message.MsgGroupResponse;
import net.cylalix.app.country.im.task.MsgGroupRespTask;
import net.cylalix.app.country.ui.contact.ChooseContactActivity;
import net.cylalix.app.country.ui.contact.CountryContactsUtil;
import net.cylalix.app.country.ui.message.ChatActivity;
import net.cylalix.app.country.ui.message.GroupDetailActivity;
import net.cylalix.app.country.ui.message.GroupFileActivity;
import net.cylalix.app.country.ui.message.GroupMemberActivity;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshAutoLoadListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Choosing groups, a group's detail page and its files. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    /**
     * Order matters: the stub server is started before the login that uses it, and the database is
     * cleared last so each test inserts its own groups, contacts and messages.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login("me", "1");
        ConversationTest.clearDb();
    }

    /**
     * A Contact with nothing but a person id. The chooser's preset list is matched by this id:
     * preset g1 shows as checked on row 1 in the forwarding test.
     */
    private static Contact chosen(String id) {
        Contact c = new Contact();
        c.setPersonId(id);
        return c;
    }

    /**
     * The row view is built fresh from the adapter and clicked with its position as both position
     * and id. The CheckBox is read from that same view afterwards, so the result is whatever the
     * click handler set on the view it was given.
     */
    private static boolean tap(ListView list, int position) {
        android.view.View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return ((CheckBox) row.findViewById(R.id.cb)).isChecked();
    }

    @Test
    public void aFullGroupSyncWithNoGroupLeftRemovesTheLocalOnes() throws Exception {
        // parseMsg takes the encoded bytes of a MsgGroupResponse. Action 1 is used here for both
        // the message that brings g1 and the empty one that follows.
        MsgGroupRespTask sync = new MsgGroupRespTask(EyuApplication.I);
        sync.parseMsg(MsgGroupResponse.newBuilder().setAction(1)
                .addMsgGroup(MsgGroup.newBuilder().setGroupID("g1").setGroupname("语文组").setOpen(true))
                .build().toByteArray());
        // The group count is read only after TestServer.settle() has run following the parse.
        TestServer.settle();
        assertEquals(1, EyuApplication.I.getDaoSession().getGroupDao().count());
        // Same action with no groups at all: the expected count of 0 shows that an empty list
        // removes the stored group instead of being skipped.
        sync.parseMsg(MsgGroupResponse.newBuilder().setAction(1).build().toByteArray());
        TestServer.settle();
        assertEquals(0, EyuApplication.I.getDaoSession().getGroupDao().count());
    }

    @Test
    public void chooserKeepsPresetTargetsAndForwardsToAtMostThree() throws Exception {
        // Four open groups, g1 to g4. The final id list confirms that list positions 1 to 4 show
        // them in that order.
        for (int i = 1; i <= 4; i++) {
            Group g = new Group();
            g.setGroupId("g" + i);
            g.setGroupName("群" + i);
            g.setIsOpen(true);
            EyuApplication.I.getDaoSession().getGroupDao().insert(g);
        }
        ArrayList<Contact> preset = new ArrayList<>();
        preset.add(chosen("g1"));
        // State 2 with a defaultList turns the chooser into the forwarding picker, with its title
        // and g1 already chosen.
        ActivityController<ChooseContactActivity> controller = Robolectric.buildActivity(ChooseContactActivity.class,
                new Intent().putExtra("state", 2).putExtra("defaultList", preset)).setup();
        ChooseContactActivity chooser = controller.get();
        TestServer.settle();
        assertEquals("转发至", ((TextView) chooser.findViewById(R.id.title)).getText().toString());
        ListView list = (ListView) chooser.findViewById(R.id.pinsectionlistview);
        assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.cb)).isChecked());
        // Trace of the cap: after rows 1, 2 and 3 three targets are chosen, so row 4 is refused
        // and the limit toast appears.
        assertTrue(tap(list, 1)); // a preset target stays chosen
        assertTrue(tap(list, 2));
        assertTrue(tap(list, 3));
        assertFalse(tap(list, 4));
        assertEquals("一次转发至多3个对象", ShadowToast.getTextOfLatestToast());
        // Unticking row 2 frees one of the three places, which lets row 4 be chosen next.
        assertFalse(tap(list, 2)); // untick
        assertTrue(tap(list, 4));

        // rightBtn confirms the selection. The chosen contacts come back in the result intent
        // under the "data" key.
        chooser.findViewById(R.id.rightBtn).performClick();
        List<Contact> result = (List<Contact>) shadowOf(chooser).getResultIntent().getSerializableExtra("data");
        List<String> ids = new ArrayList<>();
        for (Contact c : result) {
            ids.add(c.getPersonId());
        }
        // Expected: g1 from the preset, g3, and g4 taken after g2 was dropped.
        assertEquals(List.of("g1", "g3", "g4"), ids);
        controller.destroy();

        // Built without extras and confirmed with nothing chosen: a toast is shown and the
        // activity is expected to stay open.
        controller = Robolectric.buildActivity(ChooseContactActivity.class).setup();
        controller.get().findViewById(R.id.rightBtn).performClick();
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void groupDetailShowsTheGroupAndOpensChatMembersAndFiles() {
        // Two contacts whose account is g1 and whose type is CONTACTS_GROUP count as members of
        // g1, which gives the "2人" count below.
        for (String id : new String[] {"a", "b"}) {
            Contact member = new Contact();
            member.setPersonId(id);
            member.setAccount("g1");
            member.setType(CountryContactsUtil.CONTACTS_GROUP);
            EyuApplication.I.getDaoSession().getContactDao().insert(member);
        }
        // The detail page takes its id, name and creation time from the intent extras.
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, new Intent()
                .putExtra("chatId", "g1").putExtra("chatName", "一班家长群").putExtra("createTime", 1700000000000L))
                .setup().get();
        assertEquals("一班家长群", ((TextView) detail.findViewById(R.id.group_name)).getText().toString());
        assertEquals("2人", ((TextView) detail.findViewById(R.id.group_member_count)).getText().toString());
        // Only the prefix with the year is checked, not the rest of the formatted time.
        assertTrue(((TextView) detail.findViewById(R.id.group_create_time)).getText().toString().startsWith("创建于 2023"));

        // Each button starts one screen. getNextStartedActivity removes the intent it returns, so
        // the three checks read the three starts in click order.
        detail.findViewById(R.id.group_chat).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g1", chat.getStringExtra("chatId"));
        assertEquals(1, chat.getIntExtra("isGroup", 0));
        detail.findViewById(R.id.group_members).performClick();
        Intent members = shadowOf(detail).getNextStartedActivity();
        assertEquals(GroupMemberActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("g1", members.getStringExtra("chatId"));
        detail.findViewById(R.id.group_files).performClick();
        Intent files = shadowOf(detail).getNextStartedActivity();
        assertEquals(GroupFileActivity.class.getName(), files.getComponent().getClassName());
        assertEquals("g1", files.getStringExtra("chatId"));
    }

    @Test
    public void groupFilesComeFromTheServerAndOpenTheirPreview() throws Exception {
        // Three rows: an image whose thumbnail ids are one bracketed string, a type 2 document
        // with size and view URL, and an image whose thumbnail string is empty.
        String rows = "{\"total\":3,\"rows\":["
                + "{\"fileId\":\"f1\",\"fileName\":\"合影.jpg\",\"type\":\"1\",\"thumbnailFezoIds\":\"[t1, t2]\"},"
                + "{\"fileId\":\"f2\",\"fileName\":\"计划.doc\",\"type\":\"2\",\"extName\":\"doc\",\"fileSize\":2048,"
                + "\"fileDownUrl\":\"http://f.example/d\",\"fileViewUrl\":\"http://f.example/v\"},"
                + "{\"fileId\":\"f3\",\"fileName\":\"空.png\",\"type\":\"1\",\"thumbnailFezoIds\":\"\"}]}";
        // A concurrent list, because the answer handler adds to it while the test reads it.
        List<TestServer.Request> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        TestServer.answer("/appFile/getAppFileList", r -> {
            asked.add(r);
            return rows;
        });
        GroupFileActivity files = Robolectric.buildActivity(GroupFileActivity.class,
                new Intent().putExtra("chatId", "g1")).setup().get();
        // Waits until the list request has arrived before asked is read.
        TestServer.await("/appFile/getAppFileList");
        TestServer.Request sent = asked.get(0);
        assertEquals("g1", sent.param("groupId"));
        assertEquals("all", sent.param("type"));
        assertEquals("1", sent.param("page"));
        ListView list = ((PullToRefreshAutoLoadListView) files.findViewById(R.id.listview)).getRefreshableView();
        // The pull-to-refresh list adds header and footer views, so these are subtracted to leave
        // the 3 file rows.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(1, asked.size()); // a short first page is not asked for again as a "next" page

        // Item clicks use adapter positions, so each file index is shifted by the header count.
        int first = list.getHeaderViewsCount();
        list.performItemClick(null, first, first);
        Intent image = shadowOf(files).getNextStartedActivity();
        ResourceEntity res = (ResourceEntity) image.getSerializableExtra("res");
        // The resource name is the file name without its extension: "合影.jpg" gives "合影".
        assertEquals("合影", res.getResourceName());
        assertEquals(2, res.getImageList().size());
        // The bracketed string "[t1, t2]" is split into two ids, and each one ends up in an image
        // URL. The second URL carries fezoId=t2.
        assertTrue(res.getImageList().get(1).contains("fezoId=t2"));

        list.performItemClick(null, first + 1, first + 1);
        // A type 2 file opens with a GuidanceExtraBean instead of an image list, carrying its id,
        // size and view URL.
        GuidanceExtraBean doc = (GuidanceExtraBean) shadowOf(files).getNextStartedActivity()
                .getSerializableExtra("GuidanceExtraBean");
        assertEquals("f2", doc.getResourceId());
        assertEquals(2048, doc.getResourceSize());
        assertEquals("http://f.example/v", doc.getFileUrl());

        // The third file has an empty thumbnail string: no screen is started, and a toast is shown
        // instead.
        list.performItemClick(null, first + 2, first + 2);
        assertNull(shadowOf(files).getNextStartedActivity());
        assertEquals("暂无预览", ShadowToast.getTextOfLatestToast());
    }
}
