/*
 * Drives the push and IM receive paths against a local TestServer and checks what each leaves
 * behind. A client id from the Getui intent service is registered with addCid and removed with
 * deleteCid. Pushed JSON payloads become Message and History rows chosen by category. Class-show
 * UserMsg packets raise a preference counter instead of a chat row. ToneManager posts a
 * notification only when the process is not foreground and pushes are on. setUp logs in p5 and
 * wipes both tables and the ToneManager singleton.
 */
package net.cylalix.app.country.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.protobuf.ByteString;
import com.igexin.sdk.message.GTTransmitMessage;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.getui.receiver.GetuiIntentService;
import net.cylalix.app.country.im.protobuf.Message.UserMsg;
import net.cylalix.app.country.im.task.UserMsgTask;
import net.cylalix.app.country.manager.GeTuiSettingManager;
import net.cylalix.app.country.speech.ToneManager;
import net.cylalix.app.country.ui.message.ExcitingActivityActivity;
import net.cylalix.app.country.ui.message.SystemNofityListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Getui (client id binding, pushed payloads), class-show posts over IM, and the notifications they raise. */
@RunWith(RobolectricTestRunner.class)
public class ImPushTest {

    /**
     * Set only by the class-show test, so tearDown quits the connector only when a test fetched
     * it.
     */
    private IMConnectorManager im;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // The addCid request later must carry account accp5, the account this login gives person
        // p5.
        TestServer.login("p5", "2");
        // the database of a person id outlives a test
        EyuApplication.I.getDaoSession().getMessageDao().deleteAll();
        EyuApplication.I.getDaoSession().getHistoryDao().deleteAll();
        // ToneManager keeps the context of its first use; each test has a new application
        Field instance = ToneManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        if (im != null) {
            im.quit();
        }
    }

    private static MessageDao messages() {
        return EyuApplication.I.getDaoSession().getMessageDao();
    }

    @Test
    public void clientIdIsBoundToTheUserAndUnboundAtLogout() throws Exception {
        TestServer.answer("/eduopen/message/addCid", "{\"result\":\"000000\"}");
        TestServer.answer("/eduopen/message/deleteCid", "{\"result\":\"000000\"}");
        GetuiIntentService service = Robolectric.buildService(GetuiIntentService.class).create().get();
        // An empty id is delivered before cid9; the addCid request checked below must carry cid9,
        // p5 and accp5.
        service.onReceiveClientId(service, "");
        service.onReceiveClientId(service, "cid9");
        TestServer.Request add = TestServer.await("/eduopen/message/addCid");
        assertEquals("cid9", add.param("cid"));
        assertEquals("p5", add.param("personid"));
        assertEquals("accp5", add.param("account"));
        // A fresh manager sends deleteCid with cid9, so the bound id is kept outside the service
        // object.
        new GeTuiSettingManager().deleteCid();
        TestServer.Request delete = TestServer.await("/eduopen/message/deleteCid");
        assertEquals("cid9", delete.param("cid"));
        assertEquals("p5", delete.param("personid"));
    }

    /**
     * Encodes the JSON as UTF-8 and hands it to the service as a transmitted message for client
     * cid9.
     */
    private static void pushed(GetuiIntentService service, String json) {
        service.onReceiveMessageData(service, new GTTransmitMessage("app", "t1", "m1",
                json.getBytes(StandardCharsets.UTF_8), "pkg", "cid9"));
    }

    @Test
    public void pushedPayloadsAreStoredByCategory() throws Exception {
        GetuiIntentService service = Robolectric.buildService(GetuiIntentService.class).create().get();
        // Category 86: the row is keyed by msgid l1, its content is the mail title and its sender
        // name is sendername.
        pushed(service, "{\"category\":86,\"msgid\":\"l1\",\"sender\":\"s1\",\"createtime\":100,"
                + "\"sendername\":\"教务处\",\"mail\":{\"title\":\"放假通知\"}}");
        // Category 84 is stored under noticeMsgId n7 from the nested notice string, not msgid z1,
        // with subType ending in the senderorgaid o1.
        String notice = "{\"category\":84,\"msgid\":\"z1\",\"sender\":\"\",\"createtime\":200,\"senderorgaid\":\"o1\","
                + "\"senderorganame\":\"实验小学\",\"notice\":\"{\\\"noticeMsgId\\\":\\\"n7\\\"}\"}";
        // The same notice twice; the n7 query must return one row, so a repeated noticeMsgId is
        // not stored again.
        pushed(service, notice);
        pushed(service, notice);
        // Category 80 with noticeType 6 is expected as type 87, so the stored type also depends on
        // the notice content.
        pushed(service, "{\"category\":80,\"msgid\":\"z2\",\"sender\":\"t1\",\"createtime\":300,"
                + "\"notice\":\"{\\\"noticeType\\\":6}\"}");
        // None of these three may add a row: a bare category 86, category 55 and a non-JSON body.
        // The total of 3 (l1, n7, z2) holds only if all three are dropped.
        pushed(service, "{\"category\":86,\"msgid\":\"l2\"}");
        pushed(service, "{\"category\":55,\"msgid\":\"x1\"}");
        pushed(service, "not json");
        TestServer.settle();

        Message letter = messages().queryBuilder().where(MessageDao.Properties.MsgId.eq("l1")).unique();
        assertEquals("放假通知", letter.getContent());
        assertEquals("教务处", letter.getFromName());
        List<Message> school = messages().queryBuilder().where(MessageDao.Properties.MsgId.eq("n7")).list();
        assertEquals(1, school.size());
        assertEquals(84, (int) school.get(0).getType());
        assertEquals("1,o1", school.get(0).getSubType());
        assertEquals(87, (int) messages().queryBuilder().where(MessageDao.Properties.MsgId.eq("z2")).unique().getType());
        assertEquals(3, messages().count());
        // The history row of type 16 must record the category 84 as its subType string.
        Message history = EyuApplication.I.getDaoSession().getHistoryDao().queryBuilder()
                .where(HistoryDao.Properties.Type.eq(16)).unique();
        assertEquals("84", history.getSubType());
        assertTrue(EyuPreference.I().getBoolean("NOTI_NUM_ISSHOW", false));
    }

    @Test
    public void classShowPostsRaiseTheDiscoveryDotAndAreNotKeptAsChat() {
        im = IMConnectorManager.getInstance();
        UserMsgTask task = new UserMsgTask(EyuApplication.I);
        // Two type 3 posts: the dot counter reaches 2 and the stored sender is the latest one,
        // fay.
        task.parseMsg(UserMsg.newBuilder().setType(3).setFromID("eve").build().toByteArray());
        task.parseMsg(UserMsg.newBuilder().setType(3).setFromID("fay").build().toByteArray());
        // The user's own type 0 message to bob; a count of 0 means neither it nor the class-show
        // posts become message rows.
        task.parseMsg(UserMsg.newBuilder().setType(0).setFromID("p5").setToID("bob")
                .setData(ByteString.copyFromUtf8("own echo")).build().toByteArray());
        assertEquals(2, EyuPreference.I().getInt(UserMsgTask.ALERTARCHIVEMSGDOT, 0));
        assertEquals("fay", EyuPreference.I().getString(UserMsgTask.ALERTARCHIVEMSGDOTFROM, ""));
        assertEquals(0, messages().count());
    }

    /**
     * Plays the notification for a message of the given type and returns the newest posted
     * notification, or null if none. Earlier notifications stay in the list, hence the last
     * element.
     */
    private static Notification notifyFor(int type, String content) {
        Message m = new Message();
        m.setMsgId("n" + type);
        m.setType(type);
        m.setContent(content);
        m.setCreateTime(1L);
        ToneManager.getInstance(EyuApplication.I).playNotification(m, true);
        List<Notification> all = shadowOf((NotificationManager) EyuApplication.I
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void inTheBackgroundNoticesPostNotificationsThatOpenTheirLists() {
        assertNull("in the foreground only a sound", notifyFor(20, "{\"title\":\"维护\"}"));
        // Listing the app's own process at IMPORTANCE_SERVICE makes the app count as not
        // foreground, which lets the next calls post.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = EyuApplication.I.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) EyuApplication.I.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));

        // The notification text is the title from the content JSON, and its intent opens the type
        // 20 list.
        Notification system = notifyFor(20, "{\"title\":\"维护\"}");
        assertEquals("维护", String.valueOf(system.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(SystemNofityListActivity.class.getName(),
                shadowOf(system.contentIntent).getSavedIntent().getComponent().getClassName());
        Notification activity = notifyFor(26, "{\"title\":\"植树节\"}");
        assertEquals(ExcitingActivityActivity.class.getName(),
                shadowOf(activity.contentIntent).getSavedIntent().getComponent().getClassName());

        ((NotificationManager) EyuApplication.I.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Cleared first, so a null here shows nothing new was posted once PushSetUp is false, even
        // in the background.
        EyuPreference.I().putBoolean("PushSetUp", false);
        assertNull(notifyFor(20, "{\"title\":\"维护\"}"));
    }
}
