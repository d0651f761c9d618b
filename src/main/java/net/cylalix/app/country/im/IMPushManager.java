/*
 * Keeps one long-lived socket connection to the push server, authenticates on it, sends heartbeats
 * and hands incoming push messages to the app as broadcasts. connect() starts a repeating timer
 * that dials the server until a session opens, and sessionOpened then cancels the timer and sends
 * the auth line from doAuthor(). The first reply with retCode "0" sets isAuthored and starts the
 * 120 s heartbeat; after that, incoming JSON is broadcast or answered by type. quit() tears
 * everything down and clears the static instance, so the next getInstance() builds a fresh
 * connector.
 */
package net.cylalix.app.country.im;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.whty.apigateway.security.login.MD5Util;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.http.async.TaskExecutor;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.filter.ClientPushCodecFactory;
import net.cylalix.app.country.im.service.IMPushService;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.utils.EduTools;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LogLevel;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMPushManager {

    /**
     * Multiplier for the reconnect timer period; it is reset to 1 whenever the connect timer is
     * cancelled in quit() or sessionOpened.
     */
    final AtomicInteger conCount = new AtomicInteger(1);

    private NioSocketConnector connector;
    private ConnectFuture connectFuture;
    private IoSession session ;
    private Timer conTimer ;
    private Timer heartTimer ;

    /**
     * Set in sessionOpened and cleared in sessionClosed/quit; isConnected() reads it only when
     * both session and connector are non-null.
     */
    AtomicBoolean isConnected =  new AtomicBoolean(false);


    /**
     * Chooses how messageReceived reads replies (auth result versus push message) and whether
     * send() writes or re-authenticates.
     */
    private boolean isAuthored = false;
    Context context;

    /**
     * Cleared by quit(), so a later getInstance() creates a new manager with a new connector.
     */
    public static IMPushManager manager ;

    /**
     * messageReceived compares retCode against the literals "0", "1" and "3", which match these
     * values.
     */
    public static final String login_succes="0";

    public static final String password_error="1";

    public static final String server_inner_error="2";

    public static final String already_login="3";

    public static final String retry_later="4";

    private IMPushManager(Context context){
        this.context = context;
        this.connector = new NioSocketConnector();
        // Idle time is in seconds, so the 120 s heartbeat writes well inside the 210 s window;
        // idle events still reach sessionIdle, which does nothing.
        this.connector.setConnectTimeoutMillis(20 * 1000);
        this.connector.getSessionConfig().setBothIdleTime(210);
        this.connector.getSessionConfig().setKeepAlive(true);
        LoggingFilter loggingFilter=new LoggingFilter();
        loggingFilter.setMessageReceivedLogLevel(LogLevel.NONE);
        loggingFilter.setMessageSentLogLevel(LogLevel.NONE);
        // 日志对象，可以捕获数据传送异常
        this.connector.getFilterChain().addLast("logger", loggingFilter);
        // Added after the logger, so the logger sees raw traffic; messageReceived only acts on
        // objects this codec delivers as byte[].
        this.connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ClientPushCodecFactory()));
        this.connector.setHandler(iohandler);
    }

    /**
     * The context is used only when the instance is first created; later calls ignore it.
     */
    public static IMPushManager getInstance(Context context){
        if(manager == null){
            manager = new IMPushManager(context);
        }
        return manager;
    }

    /**
     * Does nothing if a connect timer already runs or a session is up, so repeated calls cannot
     * stack timers.
     */
    public synchronized void connect(long delay){

        if(conTimer == null && !isConnected()){
            // With conCount at 1 this gives a 5000 ms period and bumps the count to 2.
            long perio = conCount.getAndIncrement() * 5 * 1000;
            conTimer = TaskExecutor.startTimerTask(
                    new Runnable() {

                        @Override
                        public void run() {
                            if (!isConnected()&&netWorkAvailable()) {
                                try {
                                    String pushIP = Constant.Host.HOST_PUSH;
                                    int pushPort = Constant.Host.PORT_PUSH;
                                    InetSocketAddress remoteSocketAddress = new InetSocketAddress(pushIP, pushPort);
                                    connectFuture = connector.connect(remoteSocketAddress);
                                    // Waits at most 10 s per attempt; the timer keeps retrying
                                    // every period until sessionOpened cancels it.
                                    connectFuture.awaitUninterruptibly(10, TimeUnit.SECONDS);
                                    session = connectFuture.getSession();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }, delay, perio);
        }
    }

    /**
     * Started only once per manager after a successful auth; the first beat fires 120 s later and
     * then every 120 s.
     */
    private synchronized void heartBeat(){

        if(heartTimer == null){
            long delay = 120 * 1000;
            long perio = 120 * 1000;
            heartTimer = TaskExecutor.startTimerTask(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (netWorkAvailable())
                                send("2");

                        }

                    }, delay, perio);
        }
    }

    /**
     * Ordering matters: timers stop first so no task reconnects or writes while the session closes
     * and the connector is disposed.
     */
    public synchronized void quit(){

        if(conTimer != null){
            conTimer.cancel();
            conTimer = null;
            conCount.set(1);
        }
        if(heartTimer != null) {
            heartTimer.cancel();
            heartTimer = null;
        }
        if(session != null){
            // false lets MINA flush pending writes before closing.
            session.close(false);
            session.removeAttribute("account");
        }
        if(connector != null && !connector.isDisposed()){
            connector.dispose();
            connector = null;

        }

        isConnected.compareAndSet(true,false);
        isAuthored = false;
        manager = null;
    }

    /**
     * While not authenticated the given message is not sent; an auth attempt is made instead, so
     * callers must send it again later.
     */
    public synchronized void send(String message){

        if(netWorkAvailable()){
            if (isAuthored)
                doSend(message);
            else
                doAuthor();
        }

    }

    IoHandlerAdapter iohandler = new IoHandlerAdapter() {

        @Override
        public void sessionCreated(IoSession arg0) throws Exception {
        }

        @Override
        public void sessionOpened(IoSession sess) throws Exception {
            // A session is up, so the retry timer is stopped and its backoff reset.
            if(conTimer != null){
                conTimer.cancel();;
                conTimer = null;
                conCount.set(1);
            }
            // Stored here too: the connecting thread may not have stored it yet, and then the auth
            // line was dropped (isConnected() false) and never sent again.
            session = sess;
            isConnected.compareAndSet(false,true);
            doAuthor();

        }

        @Override
        public void sessionClosed(IoSession arg0) throws Exception {
            isConnected.compareAndSet(true,false);
            // Only the close of the session currently held triggers quit(); closes of older
            // sessions just clear the flag.
            if (session.getId() == arg0.getId()) {
                Log.d("push 断开---------");
                quit();
            }
        }

        @Override
        public void sessionIdle(IoSession arg0, IdleStatus arg1) throws Exception {

        }

        @Override
        public void exceptionCaught(IoSession arg0, Throwable arg1) throws Exception {

        }

        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {

            // Before auth, a reply is read as an auth result; after auth, each JSON message is
            // routed by its type field.
            if (message instanceof byte[]) {
                byte[] msg = (byte[]) message;
                String log = new String(msg, "UTF-8");

                if (!isAuthored) {
                    // 如果还没有验证通过

                    try {
                        JSONObject obj = new JSONObject(log);
                        if (obj != null) {
                            String code = obj.optString("retCode");
                            // "0" authenticates and starts heartbeats; "1" or "3" ends the
                            // connection and stops the push service; any other code retries auth.
                            if ("0".equals(code)) {
                                isAuthored = true;
                                heartBeat();
                            } else if("1".equals(code)||"3".equals(code)){
                                // Stopping IMPushService after quit() leaves nothing to reconnect.
                                quit();
                                Intent intent=new Intent(context, IMPushService.class);
                                context.stopService(intent);
                            }else {
                                doAuthor();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    // A JSONException here is not caught in this branch and propagates out of
                    // messageReceived.
                    JSONObject obj = new JSONObject(log);
                    if (obj != null) {
                        int type = obj.optInt("type");
                        // A missing type reads as 0 and is broadcast; type -2 is dropped, and type
                        // 3 is answered with "5" instead of being broadcast.
                        if (type != -2 && type != 3) {
                            Intent intent = new Intent("net.cylalix.app.eyu.im.PUSH_MESSAGE_RECEIVED");
                            // Restricting the broadcast to this app's package keeps other apps
                            // from receiving the push payload.
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("data", log);
                            context.sendBroadcast(intent);
                        }else {
                            if(type==3){
                                send("5");
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void messageSent(IoSession arg0, Object arg1) throws Exception {

        }
    };

    /**
     * Builds the auth line as "1" followed by a JSON object of account, device and user profile
     * fields, then writes it through doSend.
     */
    private synchronized void doAuthor(){

        if (!isAuthored) {

            StringBuilder sb = new StringBuilder("1");
            JSONObject lg = new JSONObject();
            try {
                lg.put("app", "FY");
                lg.put("username", EyuPreference.I().getAccount());
                lg.put("personid", EyuPreference.I().getPersonId());
                String p = "11111111";
                lg.put("pass", MD5Util.getMD5(p));
                lg.put("deviceId", EyuApplication.I.getDeviceId_2());
                lg.put("deviceType", "android");
                lg.put("realname", EyuPreference.I().getString("realName",""));
                lg.put("schoolid", EyuPreference.I().getString("user.schoolid",""));
                lg.put("districtid", EyuPreference.I().getString("user.areacode",""));
                String gradeStr=EyuPreference.I().getString("user.grade","");
                if(!TextUtils.isEmpty(gradeStr)){
                    // user.grade is stored as a JSON array string; it is sent only when non-empty.
                    JSONArray gradeArray=new JSONArray(gradeStr);
                    lg.put("gradeList", gradeArray);
                }
                JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

                String subjectStr = jyUser.getSubjectList();
                if (!TextUtils.isEmpty(subjectStr)){
                    JSONArray subjectArray=new JSONArray(subjectStr);
                    JSONArray subjectStrs1 = new JSONArray();
                    if (subjectArray!=null){
                        for(int i=0;i<subjectArray.length();i++){
                            // Keeps only each entry's subjectId, e.g. [{"subjectId":"7",...}]
                            // becomes ["7"].
                            String subjectId = subjectArray.optJSONObject(i).optString("subjectId");
                            subjectStrs1.put(subjectId);
                        }
                        lg.put("subject",subjectStrs1);
                    }
                }

                // 1 when the user is master, otherwise 0.
                lg.put("subusertype",jyUser.isMaster()?1:0);
                lg.put("usertype", EyuPreference.I().getRealType());
                lg.put("version", EduTools.getVersionCode(context));
                sb.append(lg.toString());
                doSend(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Empty messages are ignored; otherwise the write runs on a background task so the caller does
     * not block on the network.
     */
    public synchronized void doSend(final String message){

        if (!TextUtils.isEmpty(message)) {
            new AsyncTask<String,Integer,Integer>(){

                @Override
                protected Integer doInBackground(String... params) {
                    if (params != null && params.length != 0) {
                        try {
                            byte[] req = params[0].getBytes("UTF-8");
                            // If the session is down the message is dropped and a reconnect is
                            // scheduled after 2 s.
                            if (isConnected()) {
                                WriteFuture wf = session.write(req);
                                // 等待发送完成，最多20秒
                                wf.awaitUninterruptibly(20, TimeUnit.SECONDS);
                                if (!wf.isWritten()) {
                                }
                            } else {
                                connect(2 * 1000);
                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    return null;
                }
            }.execute(message);
        }
    }

    /**
     * Requires a session, a connector and the flag; after quit() the connector is null, so this
     * stays false.
     */
    public boolean isConnected() {
        return  session != null && connector != null ? isConnected.get() : false;
    }

    /**
     * Any failure while querying connectivity counts as no network.
     */
    public boolean netWorkAvailable(){

        boolean result = false;
        try {
            ConnectivityManager show = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = show.getActiveNetworkInfo();
            result = activeNetwork != null && activeNetwork.isAvailable();

        } catch (Exception e) {
            result = false;
        }
        return result;
    }

}
