/*
 * Robolectric tests that seed the greenDAO message and history tables, drive the messages tab of
 * MainActivity, ChatActivity, ReplyNofityActivity and ChooseContactActivity, and then check the
 * visible rows, the unread badges, the stored rows and the frames waiting in IMConnectorManager's
 * send list. Every test begins in setUp, which starts and logs in to TestServer, empties every
 * table and clears the static ToneManager instance. Tests build rows with msg, open a screen, and
 * call TestServer.settle or until before reading any list, because the screens fill their adapters
 * through background work. queuedUserMsg reads the private send list by reflection, so tests can
 * check what would go out over IM without a live connection.
 */
package net.cylalix.app.country.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.im.IMConnectorManager;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.filter.NetMessageData;
import net.cylalix.app.country.im.protobuf.Message.ReplyMsg;
import net.cylalix.app.country.im.protobuf.Message.UserMsg;
import net.cylalix.app.country.im.protobuf.Message.WorkMsg;
import net.cylalix.app.country.im.task.ReplyMsgTask;
import net.cylalix.app.country.im.task.WorkMsgTask;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.ui.contact.ChooseContactActivity;
import net.cylalix.app.country.db.User;
import net.cylalix.app.country.ui.message.ChatActivity;
import net.cylalix.app.country.ui.message.ChatMemberActivity;
import net.cylalix.app.country.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.country.ui.message.NotifyCenterActivity;
import net.cylalix.app.country.ui.message.ReplyNofityActivity;
import net.cylalix.app.country.ui.message.SubnumberActivity;
import net.cylalix.app.country.speech.ToneManager;
import net.cylalix.app.country.start.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The messages tab and a chat: conversation rows with unread counts, stored messages, sending. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    @Before
    public void setUp() throws Exception {
        // The server is started before login, and clearing runs after login, so any rows written
        // during login are removed too.
        TestServer.start();
        TestServer.login("me", "1");
        clearDb();
        Field tone = ToneManager.class.getDeclaredField("INSTANCE"); // it keeps the application of its first use
        tone.setAccessible(true);
        // A null target writes the static field, which drops the instance kept from an earlier
        // test.
        tone.set(null, null);
    }

    /** The databases outlive a test (EyuApplication keeps them in a static map): start each test empty. */
    static void clearDb() {
        // getAllDaos is used so that every table registered in the session is emptied without
        // naming each one.
        for (de.greenrobot.dao.AbstractDao<?, ?> dao : EyuApplication.I.getDaoSession().getAllDaos()) {
            dao.deleteAll();
        }
        history().deleteAll(); // HistoryDao shares the Message entity, so getAllDaos() leaves it out
        // DaoSession.clear empties the session's identity scopes, so entities cached for the
        // deleted rows cannot come back from later loads.
        EyuApplication.I.getDaoSession().clear();
    }

    /**
     * The msgId is "m" plus the time, so rows with the same time share an id; the tests only reuse
     * a time across the messages and history tables. fromId is the peer for received rows and "me"
     * for sent ones, matching the login in setUp. A read value of null or 0 marks the row unread
     * (see the check in chatShowsStoredMessagesAndMarksThemRead), while a timestamp marks it read.
     */
    static Message msg(int type, String toId, int way, String content, long time, Long read) {
        Message m = new Message();
        m.setMsgId("m" + time);
        m.setType(type);
        m.setToId(toId);
        m.setToName("张三");
        m.setFromId(way == Constant.MsgWay.RECEIVE ? toId : "me");
        m.setFromName("张三");
        m.setUserType("2");
        m.setIsGroup(0);
        m.setIsOpen(false);
        m.setContent(content);
        m.setFromOrTo(way);
        m.setCreateTime(time);
        m.setReadTime(read);
        m.setState(1);
        return m;
    }

    /** Settles until the condition holds (background work may outlast one settle), at most ~10 s. */
    static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each settle, so one that already holds costs no settle.
        // After 20 settles the loop returns without failing, and the caller's next assertion
        // reports the failure.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            TestServer.settle();
        }
    }

    private static MessageDao messages() {
        return EyuApplication.I.getDaoSession().getMessageDao();
    }

    private static HistoryDao history() {
        return EyuApplication.I.getDaoSession().getHistoryDao();
    }

    private static Intent started(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be read
        // only once.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(View row, int id) {
        // The cast assumes the view with this id is a TextView; a missing id fails with a
        // NullPointerException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void messagesTabShowsConversationsWithUnreadAndRowsOpenTheirScreens() throws Exception {
        // Of the three p1 rows, only the two received ones have read 0 or null, which gives the
        // unread count "2" checked below; the sent row counts as read.
        messages().insert(msg(0, "p1", Constant.MsgWay.RECEIVE, "你好", 1000L, 0L));
        messages().insert(msg(0, "p1", Constant.MsgWay.RECEIVE, "在吗", 2000L, null));
        messages().insert(msg(0, "p1", Constant.MsgWay.SEND, "在", 2500L, 2500L));
        messages().insert(msg(8, "", Constant.MsgWay.RECEIVE, "{\"title\":\"班级通知\"}", 3000L, 0L));
        // The tab lists one row per history entry, so these four inserts give four rows. They are
        // ordered newest first: 3000 for the notice, 2000 for the chat, then 500 and 400.
        history().insert(msg(0, "p1", Constant.MsgWay.RECEIVE, "在吗", 2000L, null));
        history().insert(msg(8, "", Constant.MsgWay.RECEIVE, "{\"title\":\"明天放假\"}", 3000L, 0L));
        history().insert(msg(22, "", Constant.MsgWay.RECEIVE, "感谢反馈", 500L, 500L));
        history().insert(msg(24, "", Constant.MsgWay.RECEIVE, "{\"title\":\"公众号文章\"}", 400L, 400L));

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("needLogin", false)).setup().get();
        TestServer.settle();
        ListView list = (ListView) main.findViewById(R.id.listview);
        assertEquals(4, list.getAdapter().getCount());
        View chat = list.getAdapter().getView(1, null, list);
        assertEquals("张三", text(chat, R.id.msg_name));
        assertEquals("在吗", text(chat, R.id.msg_content));
        assertEquals("2", text(chat, R.id.msg_unread));
        View notice = list.getAdapter().getView(0, null, list);
        // The notice row's name matches the title in the messages table, while its content matches
        // the title in the history row.
        assertEquals("班级通知", text(notice, R.id.msg_name));
        assertEquals("明天放假", text(notice, R.id.msg_content));
        assertEquals("1", text(notice, R.id.msg_unread));
        // The tab badge sums the row counts: 2 for the chat plus 1 for the notice gives 3.
        assertEquals("3", main.tipView.getText().toString());

        list.performItemClick(chat, 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", next.getStringExtra("chatId"));
        assertEquals("张三", next.getStringExtra("chatName"));
        assertEquals(0, next.getIntExtra("isGroup", -1));
        assertEquals("2", next.getStringExtra("chatUserType"));
        // The array is indexed by list position. Position 1 holds null because the chat row is
        // checked above and the loop skips it.
        Class<?>[] expected = {NotifyCenterActivity.class, null, ReplyNofityActivity.class, SubnumberActivity.class};
        for (int i : new int[] {0, 2, 3}) {
            // A null view is enough here, because only the position decides which screen opens.
            list.performItemClick(null, i, i);
            assertEquals(expected[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static MainActivity openTab() throws InterruptedException {
        // needLogin set to false keeps the tab from leaving for a login screen; settling
        // afterwards lets the conversation list load.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("needLogin", false)).setup().get();
        TestServer.settle();
        return main;
    }

    @Test
    public void aWorkMessageArrivingWhileTheTabIsOpenShowsItsRowAndBadge() throws Exception {
        MainActivity main = openTab();
        ListView list = (ListView) main.findViewById(R.id.listview);
        assertEquals(0, list.getAdapter().getCount());
        // The protobuf frame is encoded with toByteArray and passed straight to parseMsg, which
        // takes the place of a frame arriving over IM while the tab is already showing.
        new WorkMsgTask(main).parseMsg(WorkMsg.newBuilder().setMsgid("w1").setFromid("t1").setType(91)
                .setMsg("{\"catagoryid\":\"1\"}").setSendtime(1000L).build().toByteArray());
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("作业消息", text(list.getAdapter().getView(0, null, list), R.id.msg_name));
        assertEquals("1", main.tipView.getText().toString());
    }

    @Test
    public void aServiceAnswerCountsOnceNotTheUsersOwnQuestion() throws Exception {
        // One reply carries both the user's question and the service's answer. The test expects a
        // single history row with an unread count of 1, not 2.
        new ReplyMsgTask(EyuApplication.I).parseMsg(ReplyMsg.newBuilder().setType(22).setMsgid("r1").setFromID("kf")
                .setToID("kf").setAskdata("怎么改密码").setAnswerdata("在设置里改").setAskTime(1000L)
                .setAnswerTime(2000L).build().toByteArray());
        // The tab is opened only after the history row exists, so its first load already sees the
        // reply.
        until(() -> history().count() == 1);
        MainActivity main = openTab();
        ListView list = (ListView) main.findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("客服", text(row, R.id.msg_name));
        assertEquals("1", text(row, R.id.msg_unread));
        assertEquals("1", main.tipView.getText().toString());
    }

    @Test
    public void aPictureFromTheServiceShowsAsAPictureInItsChat() throws Exception {
        Message picture = msg(22, "kf", Constant.MsgWay.RECEIVE, "http://img.example/a.jpg", 1000L, 0L);
        // Sub-type "2" on a service reply marks the content as a picture, and the row is expected
        // to contain an image view.
        picture.setSubType("2");
        messages().insert(picture);
        ReplyNofityActivity reply = Robolectric.buildActivity(ReplyNofityActivity.class).setup().get();
        TestServer.settle();
        ListView list = (ListView) reply.findViewById(R.id.listview);
        assertNotNull(list.getAdapter().getView(0, null, list).findViewById(R.id.chatting_content_iv));
    }

    @Test
    public void chatShowsStoredMessagesAndMarksThemRead() throws Exception {
        messages().insert(msg(0, "p1", Constant.MsgWay.RECEIVE, "你好", 1000L, 0L));
        messages().insert(msg(0, "p1", Constant.MsgWay.SEND, "在", 1500L, 1500L));
        // The p2 row must appear neither in p1's chat nor among the rows marked read.
        messages().insert(msg(0, "p2", Constant.MsgWay.RECEIVE, "别人的", 1600L, 0L));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("chatId", "p1").putExtra("chatName", "张三").putExtra("isGroup", 0)).setup().get();
        TestServer.settle();
        assertEquals("张三", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        ListView list = (ListView) chat.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // Item 0 is the older message, so the chat lists messages oldest first.
        assertEquals("你好", ((Message) list.getAdapter().getItem(0)).getContent());
        for (Message m : messages().loadAll()) {
            // Opening p1 must give every p1 row a non-zero readTime and leave p2's row unread. The
            // sent row already had 1500.
            assertEquals(m.getToId().equals("p1"), m.getReadTime() != null && m.getReadTime() != 0L);
        }
        chat.findViewById(R.id.rightBtn).performClick(); // 资料
        Intent info = shadowOf(chat).getNextStartedActivity();
        assertEquals(OtherUserInfoActivity.class.getName(), info.getComponent().getClassName());
        // The profile screen receives a User whose personId is the chat id.
        assertEquals("p1", ((User) info.getSerializableExtra("user")).getPersonId());
        // A group chat (isGroup 1, isOpen false) routes the same right button to the member list
        // instead of the profile.
        ChatActivity group = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chatId", "d1")
                .putExtra("isGroup", 1).putExtra("isOpen", false)).setup().get();
        group.findViewById(R.id.rightBtn).performClick(); // 成员 of a discussion group
        assertEquals(ChatMemberActivity.class.getName(), started(group).getComponent().getClassName());
    }

    @Test
    public void sendingTextStoresItUpdatesTheConversationAndQueuesItForIm() throws Exception {
        history().insert(msg(0, "p1", Constant.MsgWay.RECEIVE, "你好", 1000L, 1000L));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("chatId", "p1").putExtra("chatName", "张三").putExtra("isGroup", 0)).setup().get();
        TestServer.settle();
        TextView edit = (TextView) chat.findViewById(R.id.msg_edit);
        // Text of only blanks is rejected: a toast is shown and no message row is written.
        edit.setText("  ");
        chat.findViewById(R.id.sendBtn).performClick();
        assertEquals("消息内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, messages().count());

        edit.setText("收到了");
        chat.findViewById(R.id.sendBtn).performClick();
        ListView list = (ListView) chat.findViewById(R.id.listview);
        // The send finishes in the background, so the test waits for the row to show before
        // reading the tables.
        until(() -> list.getAdapter().getCount() > 0);
        List<Message> stored = messages().loadAll();
        assertEquals(1, stored.size());
        Message sent = stored.get(0);
        assertEquals("收到了", sent.getContent());
        assertEquals("p1", sent.getToId());
        assertEquals("me", sent.getFromId());
        assertEquals(Constant.MsgWay.SEND, sent.getFromOrTo());
        // A successful send clears the input.
        assertEquals("", edit.getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        List<Message> conversations = history().loadAll();
        // The conversation keeps one history row, whose content is replaced by the newest message
        // instead of a second row being added.
        assertEquals(1, conversations.size());
        assertEquals("收到了", conversations.get(0).getContent());

        UserMsg queued = queuedUserMsg(sent.getMsgId());
        assertNotNull(queued);
        assertEquals("p1", queued.getToID());
        assertEquals("me", queued.getFromID());
        // The queued frame carries the text as UTF-8 bytes and the same msgId as the stored row.
        assertEquals("收到了", queued.getData().toStringUtf8());
    }

    @Test
    public void picturesPickedFromTheGalleryAreSentAsImageMessages() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("chatId", "p1").putExtra("chatName", "张三").putExtra("isGroup", 0)).setup().get();
        TestServer.settle();
        chat.findViewById(R.id.tuku_imbtn).performClick();
        Intent gallery = started(chat);
        Activity picker = Screens.pick(gallery, 2);
        // The picker's result code and intent are delivered back to the chat as the result for the
        // gallery intent it started.
        shadowOf(chat).receiveResult(gallery, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ListView list = (ListView) chat.findViewById(R.id.listview);
        until(() -> list.getAdapter().getCount() == 2);
        // Two image messages (type 2) are expected, matching the count passed to Screens.pick.
        assertEquals(2, messages().queryBuilder().where(MessageDao.Properties.Type.eq(2)).count());
    }

    @Test
    public void forwardingAReceivedPictureSendsItsAddressWithoutUploadingIt() throws Exception {
        String picture = "http://img.example/a.jpg,100,80";
        messages().insert(msg(2, "p1", Constant.MsgWay.RECEIVE, picture, 1000L, 0L));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("chatId", "p1").putExtra("chatName", "张三").putExtra("isGroup", 0)).setup().get();
        Intent choose = forwardFirstMessage(chat);
        Contact friend = new Contact();
        friend.setPersonId("p8");
        friend.setName("李四");
        // The chosen contacts are wrapped in an ArrayList because a List type cannot be passed to
        // putExtra as Serializable, and an ArrayList can.
        ArrayList<Contact> chosen = new ArrayList<>(List.of(friend));
        shadowOf(chat).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("data", chosen));
        until(() -> messages().queryBuilder().where(MessageDao.Properties.ToId.eq("p8")).count() > 0);
        // After the forwarded row appears, one more settle gives the follow-up background work
        // another pass before the send list is read.
        TestServer.settle();

        // unique() fails if more than one row was written to p8, so this also checks that the
        // message was forwarded once.
        Message sent = messages().queryBuilder().where(MessageDao.Properties.ToId.eq("p8")).unique();
        assertEquals(picture, sent.getContent());
        // The forwarded content is the original address string unchanged, and the row is already
        // marked as sent.
        assertEquals(Integer.valueOf(1), sent.isImgSendSuccess());
        UserMsg queued = queuedUserMsg(sent.getMsgId());
        assertNotNull(queued);
        assertEquals("p8", queued.getToID());
        assertEquals(picture, queued.getData().toStringUtf8());
    }

    /** The last user message frame queued for IM with this message id, or null. */
    /** Long-presses the chat's first message, taps forward, and returns the chooser it starts. */
    private static Intent forwardFirstMessage(ChatActivity chat) throws InterruptedException {
        // Settling first fills the chat list, so row 0 exists for the long-press.
        TestServer.settle();
        ListView list = (ListView) chat.findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.chatting_frame).performLongClick();
        // The long-press shows a popup, and the application's shadow returns the one shown last.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.pop_forward).performClick();
        return shadowOf(chat).getNextStartedActivity();
    }

    /**
     * The whole snapshot is scanned and the last match is kept. Only frames of type 0x04 are
     * parsed as UserMsg; all others are skipped. Returns null when no frame matches.
     */
    private static UserMsg queuedUserMsg(String msgId) throws Exception {
        UserMsg queued = null;
        for (NetMessageData data : queue()) {
            UserMsg m = data.getType() == 0x04 ? UserMsg.parseFrom(data.getData()) : null;
            if (m != null && m.getMsgid().equals(msgId)) {
                queued = m;
            }
        }
        return queued;
    }

    @SuppressWarnings("unchecked")
    private static List<NetMessageData> queue() throws Exception {
        Field f = IMConnectorManager.class.getDeclaredField("sendMsgList");
        f.setAccessible(true);
        // Copying the list while holding its own monitor gives the caller a snapshot to iterate.
        synchronized (f.get(IMConnectorManager.getInstance())) {
            return new ArrayList<>((List<NetMessageData>) f.get(IMConnectorManager.getInstance()));
        }
    }

    @Test
    public void forwardingThroughChooseContactSendsToEachChosenGroup() throws Exception {
        messages().insert(msg(0, "p1", Constant.MsgWay.RECEIVE, "转给大家", 1000L, 0L));
        net.cylalix.app.country.db.Group g = new net.cylalix.app.country.db.Group();
        g.setGroupId("g7");
        g.setGroupName("七班");
        g.setIsOpen(true);
        EyuApplication.I.getDaoSession().getGroupDao().insert(g);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("chatId", "p1").putExtra("chatName", "张三").putExtra("isGroup", 0)).setup().get();
        Intent choose = forwardFirstMessage(chat);
        assertEquals(ChooseContactActivity.class.getName(), choose.getComponent().getClassName());
        // The chooser is opened with state 2.
        assertEquals(2, choose.getIntExtra("state", 0));

        org.robolectric.android.controller.ActivityController<ChooseContactActivity> controller =
                Robolectric.buildActivity(ChooseContactActivity.class, choose).setup();
        ChooseContactActivity chooser = controller.get();
        TestServer.settle();
        ListView groups = (ListView) chooser.findViewById(R.id.pinsectionlistview);
        assertEquals(2, groups.getAdapter().getCount()); // header 我的群 + 七班
        // Clicking position 1 selects the group; position 0 is the section header.
        groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 1);
        // The right button confirms the selection, finishes the chooser and returns the chosen
        // entries as "data".
        chooser.findViewById(R.id.rightBtn).performClick();
        assertTrue(chooser.isFinishing());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        List<Contact> chosen = (List<Contact>) result.getSerializableExtra("data");
        // A group is returned as a Contact whose personId is the group id.
        assertEquals("g7", chosen.get(0).getPersonId());

        controller.destroy(); // the chooser's group page is a shared instance until its view is destroyed
        shadowOf(chat).receiveResult(choose, Activity.RESULT_OK, result);
        TestServer.settle();
        List<Message> toGroup = messages().queryBuilder().where(MessageDao.Properties.ToId.eq("g7")).list();
        assertEquals(1, toGroup.size());
        assertEquals("转给大家", toGroup.get(0).getContent());
        // The forwarded copy is stored as a group message to g7.
        assertEquals(1, toGroup.get(0).getIsGroup());
        // Forwarding to a group sends in place and does not open the group's chat.
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void deletingAConversationOrItsLastMessageKeepsTheTabInStep() throws Exception {
        messages().insert(msg(0, "p1", Constant.MsgWay.RECEIVE, "你好", 1000L, 0L));
        messages().insert(msg(0, "p1", Constant.MsgWay.RECEIVE, "再见", 2000L, 0L));
        history().insert(msg(0, "p1", Constant.MsgWay.RECEIVE, "再见", 2000L, 0L));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("chatId", "p1").putExtra("chatName", "张三").putExtra("isGroup", 0)).setup().get();
        TestServer.settle();
        ListView rows = (ListView) chat.findViewById(R.id.listview);
        // Row 1 is the newer message, "再见", which is the one the conversation row shows.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.chatting_frame).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_delete).performClick();
        until(() -> rows.getAdapter().getCount() == 1);
        assertEquals(1, messages().count());
        // Deleting the last message moves the conversation's history row back to the message that
        // remains.
        assertEquals("你好", history().loadAll().get(0).getContent()); // the row now shows the message left

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("needLogin", false)).setup().get();
        TestServer.settle();
        ListView list = (ListView) main.findViewById(R.id.listview);
        // The listener is called directly, with a null view, for the first conversation row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.nifty_button_right).performClick();
        until(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, history().count());
        // Deleting the conversation removes its history row but keeps the stored message, which is
        // now marked read.
        assertEquals(1, messages().count());
        assertTrue(messages().loadAll().get(0).getReadTime() > 0);
    }
}
