/*
 * Two MINA acceptors on loopback ports act as the IM server and the push server. Their handlers
 * record the latest client session and queue what the client sends: FRAMES for IM frames and LINES
 * for push lines, which next and nextAuth read. The ports are published as system properties in
 * startServers, before any app code reads them. Each test logs in the user p5 with fixed profile
 * values, then drives the client by writing through the captured session. It asserts on the
 * replies, database rows, started or stopped services and broadcasts. tearDown quits both managers
 * and closes the server-side sessions, so the next test connects afresh.
 */
package net.cylalix.app.country.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.filter.ClientMessageCodecFactory;
import net.cylalix.app.country.im.filter.ClientPushCodecFactory;
import net.cylalix.app.country.im.filter.NetMessageData;
import net.cylalix.app.country.im.protobuf.Message;
import net.cylalix.app.country.im.service.IMPushService;
import net.cylalix.app.country.im.task.UserMsgTask;
import net.cylalix.app.country.speech.ToneManager;
import net.cylalix.app.country.ui.LoginActivity;
import net.cylalix.app.country.ui.message.SystemNofityListActivity;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The IM socket (IMConnectorManager) and the push socket (IMPushService) against small MINA servers on
 * 127.0.0.1. Constant.Host reads the im.server / im.push host and port properties once, when first
 * loaded; the extra instrumented package gives this class a sandbox of its own, so that happens here,
 * after the servers are bound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "net.cylalix.app.country.im.socketsandbox")
public class ImConnectionTest {

    /**
     * The servers live for the whole class. Their handlers run on MINA threads, which is why the
     * queues are blocking and the session fields are volatile.
     */
    private static NioSocketAcceptor server;
    private static NioSocketAcceptor pushServer;
    /**
     * Holds every frame the client sends, in arrival order; next discards frames of other types
     * while it waits.
     */
    private static final BlockingQueue<NetMessageData> FRAMES = new LinkedBlockingQueue<>();
    private static final BlockingQueue<String> LINES = new LinkedBlockingQueue<>();
    /**
     * The session most recently accepted by each server. push and the push tests write through it,
     * so they may only run after the client has connected.
     */
    private static volatile IoSession client;
    private static volatile IoSession pushClient;
    /**
     * Kept so tearDown can quit the connection; it stays null in tests that never open the IM
     * socket.
     */
    private IMConnectorManager im;

    @BeforeClass
    public static void startServers() throws Exception {
        server = listen(new ClientMessageCodecFactory(), new IoHandlerAdapter() {
            @Override
            public void sessionOpened(IoSession session) {
                client = session;
            }

            @Override
            public void messageReceived(IoSession session, Object message) {
                FRAMES.add((NetMessageData) message);
            }
        });
        pushServer = listen(new ClientPushCodecFactory(), new IoHandlerAdapter() {
            @Override
            public void sessionOpened(IoSession session) {
                pushClient = session;
            }

            @Override
            public void messageReceived(IoSession session, Object message) {
                LINES.add(new String((byte[]) message, StandardCharsets.UTF_8));
            }
        });
        // The ports are chosen by the system at bind time, so they are only known after listen
        // returns.
        System.setProperty("im.server.host", "127.0.0.1");
        System.setProperty("im.server.port", String.valueOf(server.getLocalAddress().getPort()));
        System.setProperty("im.push.host", "127.0.0.1");
        System.setProperty("im.push.port", String.valueOf(pushServer.getLocalAddress().getPort()));
    }

    private static NioSocketAcceptor listen(ProtocolCodecFactory codec, IoHandlerAdapter handler) throws Exception {
        NioSocketAcceptor acceptor = new NioSocketAcceptor();
        acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
        acceptor.setHandler(handler);
        // Port 0 asks for any free port, bound on the loopback address only.
        acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
        return acceptor;
    }

    @AfterClass
    public static void stopServers() {
        // Disposing with true waits for the acceptors to shut down; the four properties are then
        // cleared so later test classes cannot read these ports.
        server.dispose(true);
        pushServer.dispose(true);
        for (String key : new String[] {"im.server.host", "im.server.port", "im.push.host", "im.push.port"}) {
            System.clearProperty(key);
        }
    }

    @Before
    public void setUp() throws Exception {
        // no TestServer.start(): its server would belong to this sandbox and take over the JVM's proxy
        FRAMES.clear();
        LINES.clear();
        client = null;
        // The logged-in user is amended with a subject list and the master flag and saved back
        // under eyu.user. The login frame's subject and master fields are checked against these
        // values.
        JyUser user = TestServer.login("p5", "1");
        user.setSubjectList("[{\"subjectId\":\"s1\"}]");
        user.setMaster(true);
        EyuApplication.I.saveObject(user, "eyu.user");
        // These preferences feed the login frame's real name, user type and school id. The
        // account-prefixed key accp5_platformCode supplies the platform code of the
        // offline-message request.
        EyuPreference.I().putString("realName", "王老师");
        EyuPreference.I().putString("realType", "1");
        EyuPreference.I().putString("user.schoolid", "sch1");
        EyuPreference.I().putString("accp5_platformCode", "pc9");
        Field tone = ToneManager.class.getDeclaredField("INSTANCE"); // it keeps the application of its first use
        tone.setAccessible(true);
        // Clearing the singleton makes its next use bind to this test's application.
        tone.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        if (im != null) {
            // Both managers are quit first, and any session still open on either server is then
            // closed, waiting up to 2 s each.
            im.quit();
        }
        IMPushManager.getInstance(EyuApplication.I).quit();
        for (NioSocketAcceptor acceptor : new NioSocketAcceptor[] {server, pushServer}) {
            for (IoSession s : acceptor.getManagedSessions().values()) {
                s.closeNow().awaitUninterruptibly(2000);
            }
        }
    }

    /** The next frame of this type the client sent (others are skipped), running the main looper. */
    private static NetMessageData next(int type) throws Exception {
        // Waits at most 15 s. Each 50 ms poll is followed by settling the main looper, so client
        // work queued there can run and send the next frame.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            NetMessageData d = FRAMES.poll(50, TimeUnit.MILLISECONDS);
            TestServer.settle();
            // Casting the wanted type to byte compares it the way the frame stores it, so values
            // above 127 would still match.
            if (d != null && d.getType() == (byte) type) {
                return d;
            }
        }
        // fail throws, so the return is never reached.
        fail("the client sent no frame of type " + type);
        return null;
    }

    private static void push(int frameType, MessageLite body) {
        byte[] bytes = body.toByteArray();
        // The frame's length field is the protobuf size, and the write is awaited for up to 5 s.
        client.write(new NetMessageData(bytes.length, (byte) frameType, bytes)).awaitUninterruptibly(5000);
    }

    private static Message.Response response(int type, int code) {
        return Message.Response.newBuilder().setType(type).setCode(code).build();
    }

    /** Connects, answers the login with code 1 and waits for the offline-message request. */
    private Message.OfflineMsg connectAndLogin() throws Exception {
        // getInstance connects and sends the login frame 9 by itself. The server answers with a
        // type 2 Response, code 1 and a server time 5 s in the past, after which the client asks
        // for offline messages in frame 125.
        im = IMConnectorManager.getInstance();
        next(9);
        push(2, Message.Response.newBuilder().setType(2).setCode(1).setTime(System.currentTimeMillis() - 5000).build());
        return Message.OfflineMsg.parseFrom(next(125).getData());
    }

    @Test
    public void loginCarriesTheUserAndCodeOneAsksOfflineMessagesAndStartsPush() throws Exception {
        // This confirms that Constant.Host picked up the property set in startServers.
        assertEquals("127.0.0.1", Constant.Host.HOST_SERVER);
        im = IMConnectorManager.getInstance();
        Message.Login login = Message.Login.parseFrom(next(9).getData());
        assertEquals("accp5", login.getUsername());
        assertEquals("p5", login.getPersonid());
        assertEquals("11111111", login.getPassword());
        assertEquals("王老师", login.getRealName());
        assertEquals("1", login.getUserType());
        assertEquals("sch1", login.getSchoolId());
        assertEquals("[{\"subjectId\":\"s1\"}]", login.getSubject());
        assertEquals(1, login.getMaster());

        // code 0 does not log in: the server's re-login request (130) gets a second login
        push(2, response(2, 0));
        push(2, response(130, 1));
        next(9);
        // Code 1 completes the login, and the server time sent 5 s behind sets up the offset
        // checked below.
        push(2, Message.Response.newBuilder().setType(2).setCode(1).setTime(System.currentTimeMillis() - 5000).build());
        Message.OfflineMsg offline = Message.OfflineMsg.parseFrom(next(125).getData());
        assertEquals(0, offline.getAction());
        assertEquals("pc9", offline.getPlatformcode());
        // Relative_time holds the gap between the local clock and the server time. With the server
        // 5 s behind it is at least 4900 ms, and the upper bound allows 10 s of delay.
        long offset = EyuPreference.I().getLong("Relative_time", 0);
        assertTrue("offset " + offset, offset >= 4900 && offset < 15000);
        // A successful login starts IMPushService, which shows up as the next started service.
        Intent service = shadowOf(EyuApplication.I).getNextStartedService();
        assertEquals(IMPushService.class.getName(), service.getComponent().getClassName());
        assertTrue(im.isConnected());
    }

    @Test
    public void chatIsSentAckedReceivedAndListsAreAckedInOneFrame() throws Exception {
        connectAndLogin();
        MessageDao messages = EyuApplication.I.getDaoSession().getMessageDao();
        for (String id : new String[] {"555", "556"}) {
            // Each outgoing message is stored first with state 0, so the delivery response can
            // later update it by msgId.
            net.cylalix.app.country.db.Message m = new net.cylalix.app.country.db.Message();
            m.setMsgId(id);
            m.setFromId("p5");
            m.setFromName("王老师");
            m.setToId("bob");
            m.setToName("Bob");
            m.setContent("hi " + id);
            m.setFromOrTo(Constant.MsgWay.SEND);
            m.setState(0);
            m.setCreateTime(5L);
            messages.insert(m);
            // The cmid given to UserMsgTask equals the message id and travels in frame 4. The
            // delivery Response refers back to the stored row through it.
            new UserMsgTask(EyuApplication.I, m, Long.parseLong(id)).postMsg();
            Message.UserMsg sent = Message.UserMsg.parseFrom(next(4).getData());
            assertEquals("p5", sent.getFromID());
            assertEquals("bob", sent.getToID());
            assertEquals("hi " + id, sent.getData().toStringUtf8());
            assertEquals(Long.parseLong(id), sent.getCmid());
        }
        // delivery result: code 1 sent, code 0 failed
        push(6, Message.Response.newBuilder().setType(4).setCode(1).setCmid(555).build());
        push(6, Message.Response.newBuilder().setType(4).setCode(0).setCmid(556).build());
        TestServer.settle();
        assertEquals(1, (int) messages.queryBuilder().where(MessageDao.Properties.MsgId.eq("555")).unique().getState());
        assertEquals(2, (int) messages.queryBuilder().where(MessageDao.Properties.MsgId.eq("556")).unique().getState());

        // an incoming chat is acked (action 4, its cmid) and kept under the sender's chat
        push(4, Message.UserMsg.newBuilder().setMsgid("srv1").setType(0).setFromID("bob").setRealname("Bob")
                .setToID("p5").setToRealName("王老师").setData(ByteString.copyFromUtf8("你好")).setCmid(7).setSendTime(1000).build());
        Message.Response ack = Message.Response.parseFrom(next(6).getData());
        assertEquals(4, ack.getAction());
        assertEquals(7, ack.getCmid());
        assertEquals("srv1", ack.getMsgid());
        TestServer.settle();
        // A received chat is filed under the other party: toId holds the sender, the direction is
        // RECEIVE, and exactly one history row exists for that chat.
        net.cylalix.app.country.db.Message in = messages.queryBuilder().where(MessageDao.Properties.MsgId.eq("srv1")).unique();
        assertEquals("bob", in.getToId());
        assertEquals("你好", in.getContent());
        assertEquals(Constant.MsgWay.RECEIVE, (int) in.getFromOrTo());
        assertEquals(1, EyuApplication.I.getDaoSession().getHistoryDao().queryBuilder()
                .where(HistoryDao.Properties.ToId.eq("bob")).count());

        // a list: one ResponseList for all; a voice message is kept as a file of its bytes
        push(14, Message.UserMsgList.newBuilder()
                .addUserMsg(Message.UserMsg.newBuilder().setMsgid("g1").setType(0).setIsGroup(1).setFromID("carl")
                        .setToID("grp").setData(ByteString.copyFromUtf8("a")).setCmid(8))
                .addUserMsg(Message.UserMsg.newBuilder().setMsgid("v1").setType(1).setFromID("dan").setToID("p5")
                        .setData(ByteString.copyFrom(new byte[] {1, 2, 3})).setCmid(9).setMetadata("3000"))
                .build());
        // Frame 19 carries one ResponseList with a Response per entry, in the order of the list,
        // so the voice entry's cmid 9 comes second.
        Message.ResponseList acks = Message.ResponseList.parseFrom(next(19).getData());
        assertEquals(2, acks.getResponseCount());
        assertEquals(9, acks.getResponse(1).getCmid());
        TestServer.settle();
        assertEquals("grp", messages.queryBuilder().where(MessageDao.Properties.MsgId.eq("g1")).unique().getToId());
        net.cylalix.app.country.db.Message voice = messages.queryBuilder().where(MessageDao.Properties.MsgId.eq("v1")).unique();
        // The metadata text 3000 is stored as the numeric metaData, and the content is a file path
        // whose file holds the 3 data bytes.
        assertEquals(3000L, (long) voice.getMetaData());
        assertEquals(3, Files.readAllBytes(new File(voice.getContent()).toPath()).length);

        // frame 80: campus messages (ZhxyMsgListTask), acked with action 80
        push(80, Message.OpenMsgList.newBuilder().addOpenMsgs(Message.OpenMsg.newBuilder().setType(84).setMsgid("z1")
                .setSender("org").setTouser("p5").setContent("{\"title\":\"开学通知\"}").setSendtime(9)).build());
        assertEquals(80, Message.Response.parseFrom(next(6).getData()).getAction());
        TestServer.settle();
        // The campus entry is stored under its msgid with its own type 84.
        assertNotNull(messages.queryBuilder().where(MessageDao.Properties.MsgId.eq("z1"),
                MessageDao.Properties.Type.eq(84)).unique());
    }

    @Test
    public void schoolNoticesOfOneFrameShareOneHistoryRowShowingTheLast() throws Exception {
        connectAndLogin();
        HistoryDao history = EyuApplication.I.getDaoSession().getHistoryDao();
        // Emptying history first means the one remaining row comes from this frame alone.
        history.deleteAll();
        Message.OpenMsgList.Builder frame = Message.OpenMsgList.newBuilder();
        for (int i = 1; i <= 4; i++) {
            frame.addOpenMsgs(Message.OpenMsg.newBuilder().setType(84).setMsgid("n" + i).setSender("org")
                    .setTouser("p5").setContent("{\"title\":\"通知" + i + "\"}").setSendtime(i));
        }
        push(80, frame.build());
        // Each of the four entries gets its own Response in frame 6, unlike the single
        // ResponseList sent for frame 14.
        for (int i = 0; i < 4; i++) {
            next(6);
        }
        TestServer.settle();
        List<net.cylalix.app.country.db.Message> rows = history.loadAll();
        assertEquals(1, rows.size());
        // The shared row has type 16, not the entries' 84, and carries the content of the last
        // entry.
        assertEquals(16, (int) rows.get(0).getType());
        assertEquals("{\"title\":\"通知4\"}", rows.get(0).getContent());
    }

    @Test
    public void repliesKeepTheirRecipientAndOwnEntriesDoNotEndACampusFrame() throws Exception {
        connectAndLogin();
        MessageDao messages = EyuApplication.I.getDaoSession().getMessageDao();
        Message.ReplyMsg.Builder reply = Message.ReplyMsg.newBuilder().setType(22).setFromID("tutor")
                .setRealname("辅导员").setToID("p5").setToRealName("王老师").setAskdata("问").setAnswerdata("答");
        // A single reply in frame 15 is acked in frame 6 with action 15, while the reply list in
        // frame 17 is acked with a ResponseList in frame 19.
        push(15, reply.setMsgid("r1").setCmid(11).build());
        assertEquals(15, Message.Response.parseFrom(next(6).getData()).getAction());
        push(17, Message.ReplyMsgList.newBuilder().setType(22).addReplyMsg(reply.setMsgid("r2").setCmid(12)).build());
        next(19);
        TestServer.settle();
        for (String id : new String[] {"r1", "r2"}) {
            // Each reply is looked up as a received row. Its toId and toName stay the user's own,
            // unlike a chat, which is filed under the sender.
            net.cylalix.app.country.db.Message answer = messages.queryBuilder().where(MessageDao.Properties.MsgId.eq(id),
                    MessageDao.Properties.FromOrTo.eq(Constant.MsgWay.RECEIVE)).unique();
            assertEquals(id, "p5", answer.getToId());
            assertEquals(id, "王老师", answer.getToName());
        }

        // an entry the user sent is skipped; the next one of the frame is still kept and acked
        push(80, Message.OpenMsgList.newBuilder()
                .addOpenMsgs(Message.OpenMsg.newBuilder().setType(84).setMsgid("own").setSender("p5")
                        .setTouser("p5").setContent("{\"title\":\"自己\"}").setSendtime(8))
                .addOpenMsgs(Message.OpenMsg.newBuilder().setType(84).setMsgid("z2").setSender("org")
                        .setTouser("p5").setContent("{\"title\":\"开学通知\"}").setSendtime(9)).build());
        // An ack with action 80 still arrives although the first entry was skipped, and z2 is
        // stored.
        assertEquals(80, Message.Response.parseFrom(next(6).getData()).getAction());
        TestServer.settle();
        assertNotNull(messages.queryBuilder().where(MessageDao.Properties.MsgId.eq("z2")).unique());
    }

    @Test
    public void loginElsewhereClosesTheScreensAndOpensLogin() throws Exception {
        // A screen opened before the login has to be finishing once the forced logout has run.
        Activity open = Robolectric.buildActivity(SystemNofityListActivity.class).setup().get();
        connectAndLogin();
        shadowOf(EyuApplication.I).clearNextStartedActivities();
        // A type 126 Response with code 1 sets off the logout. LoginActivity is started,
        // ifhaslogin becomes false, the push service is stopped and the IM connection is closed.
        push(2, response(126, 1));
        Intent next = null;
        long end = System.currentTimeMillis() + 10000;
        // The logout is polled for up to 10 s, with the main looper settled each round, until a
        // started activity appears.
        while (next == null && System.currentTimeMillis() < end) {
            TestServer.settle();
            next = shadowOf(EyuApplication.I).getNextStartedActivity();
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(EyuPreference.I().getBoolean("ifhaslogin", true));
        assertEquals(IMPushService.class.getName(),
                shadowOf(EyuApplication.I).getNextStoppedService().getComponent().getClassName());
        assertFalse(im.isConnected());
        assertTrue(open.isFinishing());
    }

    private static JSONObject nextAuth() throws Exception {
        String line = LINES.poll(15, TimeUnit.SECONDS);
        assertNotNull("no auth line", line);
        // Each auth line is the character 1 followed by a JSON object, the same form the codec
        // test encodes.
        assertEquals('1', line.charAt(0));
        return new JSONObject(line.substring(1));
    }

    @Test
    public void pushServiceAuthenticatesAndTurnsPushesIntoBroadcasts() throws Exception {
        // Creating and starting the service connects it to the push server, which then receives
        // the first auth line.
        Robolectric.buildService(IMPushService.class).create().startCommand(0, 1);
        JSONObject auth = nextAuth();
        assertEquals("FY", auth.getString("app"));
        assertEquals("accp5", auth.getString("username"));
        assertEquals("p5", auth.getString("personid"));
        assertEquals("1bbd886460827015e5d605ed44252251", auth.getString("pass")); // MD5 of 11111111, in hex
        assertEquals("s1", auth.getJSONArray("subject").getString(0));
        assertEquals(1, auth.getInt("subusertype"));
        assertEquals("1", auth.getString("usertype"));

        // retCode 2 (server error): authenticate again; 0: authenticated
        pushClient.write("{\"retCode\":\"2\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("accp5", nextAuth().getString("username"));
        pushClient.write("{\"retCode\":\"0\"}".getBytes(StandardCharsets.UTF_8));
        pushClient.write("{\"type\":1,\"title\":\"通知\"}".getBytes(StandardCharsets.UTF_8));
        Intent pushed = null;
        long end = System.currentTimeMillis() + 10000;
        while (pushed == null && System.currentTimeMillis() < end) {
            TestServer.settle();
            // The broadcast list is rescanned each round until the push appears; its data extra
            // must be the pushed line unchanged.
            for (Intent i : shadowOf(EyuApplication.I).getBroadcastIntents()) {
                if ("net.cylalix.app.eyu.im.PUSH_MESSAGE_RECEIVED".equals(i.getAction())) {
                    pushed = i;
                }
            }
        }
        assertEquals("{\"type\":1,\"title\":\"通知\"}", pushed.getStringExtra("data"));
    }

    @Test
    public void aPushOfTypeThreeIsAnsweredWithFive() throws Exception {
        Robolectric.buildService(IMPushService.class).create().startCommand(0, 1);
        nextAuth();
        pushClient.write("{\"retCode\":\"0\"}".getBytes(StandardCharsets.UTF_8));
        pushClient.write("{\"type\":3}".getBytes(StandardCharsets.UTF_8));
        String line = null;
        long end = System.currentTimeMillis() + 10000;
        while (line == null && System.currentTimeMillis() < end) {
            TestServer.settle();
            line = LINES.poll(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("5", line);
    }
}
