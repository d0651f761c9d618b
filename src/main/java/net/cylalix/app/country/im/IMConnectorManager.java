/*
 * Keeps one MINA TCP connection to the IM server alive, logs in over it and drains an outgoing
 * message queue. The private constructor builds the connector with logging and codec filters, then
 * starts one watchdog thread with two polling handlers. connectDog retries connect() every second
 * until a session opens, and messageDog sends the queue head every 100 ms while connected. The
 * IoHandlerAdapter callbacks drive the rest: sessionOpened triggers doLogin, messageReceived
 * dispatches each NetMessageData to a task and rebroadcasts it over EventBus, sessionIdle writes a
 * heartbeat, and sessionClosed calls quit. quit stops both loops, disposes the connector and
 * clears the singleton, so the next getInstance builds a fresh manager.
 */
package net.cylalix.app.country.im;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import de.greenrobot.event.EventBus;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.filter.ClientMessageCodecFactory;
import net.cylalix.app.country.im.filter.NetMessageData;
import net.cylalix.app.country.im.service.IMPushService;
import net.cylalix.app.country.im.task.LoginTask;
import net.cylalix.app.country.im.task.OfflineMsgTask;
import net.cylalix.app.country.im.task.ResponseTask;
import net.cylalix.app.country.im.task.Task;
import net.cylalix.app.country.im.task.TaskFactory;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.manager.GeTuiSettingManager;
import net.cylalix.app.country.speech.ToneManager;
import net.cylalix.app.country.ui.LoginActivity;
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

public class IMConnectorManager {
	private NioSocketConnector connector;

	private Context context;
	private ConnectFuture connectFuture;
	private IoSession session;
	
	/**
	 * Idle time in seconds, set on the connector and again on each opened session; after this long
	 * with no traffic either way, sessionIdle fires and a heartbeat goes out.
	 */
	private final int BothIdleTime = 30;
	/**
	 * Set true only in sessionOpened and cleared only in quit; both watchdog loops test it.
	 */
	private AtomicBoolean isConnected = new AtomicBoolean(false);
	/**
	 * Guards connect() so only one attempt runs at a time; it is cleared only when an attempt ends
	 * without a session.
	 */
	private AtomicBoolean isConnecting = new AtomicBoolean(false);
	/**
	 * 是否已经登录
	 */
	private AtomicBoolean isLogin = new AtomicBoolean(false);
	/**
	 * Both handlers share watchDogThread's looper, so a doSend blocked for up to 20 s also delays
	 * the next connect retry.
	 */
	private Handler connectDog, messageDog;
	private HandlerThread watchDogThread = new HandlerThread("WatchDog");
	/**
	 * Synchronized because send() adds from caller threads while messageDog reads and removes on
	 * the watchdog thread; it is FIFO, and only the head is tried on each tick.
	 */
	private List<NetMessageData> sendMsgList = Collections.synchronizedList(new LinkedList<NetMessageData>());
	/**
	 * volatile because quit may run on a different thread from the watchdog handlers that read it.
	 */
	private volatile boolean isQuit = false;

	/**
	 * Cleared by quit, so getInstance after a quit builds a new connector and watchdog thread.
	 */
	private static IMConnectorManager manager;
	private IMConnectorManager() {
		iohandler = new IoHandlerAdapter() {

			@Override
			public void sessionCreated(IoSession session) throws Exception {
				super.sessionCreated(session);
			}

			@Override
			public void sessionOpened(IoSession session) throws Exception {
				super.sessionOpened(session);
				// 连接成功
				isConnected.compareAndSet(false, true);
				session.getConfig().setBothIdleTime(BothIdleTime);
				// doLogin only queues the login packet; messageDog writes it once isConnected, set
				// just above, is seen.
				doLogin();
			}

			@Override
			public void messageReceived(IoSession session, Object message) throws Exception {
				super.messageReceived(session, message);
				if (message instanceof NetMessageData) {
					NetMessageData netData = (NetMessageData) message;
					Task task = TaskFactory.parseFrom(context, (NetMessageData) message);
					if (task != null) {
						task.parseMsg(netData.getData());
						Log.d("-------消息接收--------" + netData.getType());
						if (task instanceof ResponseTask) {
							ResponseTask responseTask = (ResponseTask) task;
							int type = ((ResponseTask) task).getType();

							switch (type) {

							case 2:
								// Only code 1 counts as success; any other code leaves isLogin
								// false, so a later doLogin call sends the login again.
								if(responseTask.getCode()==1)
                                {
                                	long serviceTime = ((ResponseTask) task).getTime();

                                	if(serviceTime != 0){
                                    	// Example: local clock 1,000,500 ms and server time
                                    	// 1,000,000 ms store 400, since 100 ms is also subtracted;
                                    	// a server time of 0 leaves the stored value untouched.
                                    	long relativeTime = System.currentTimeMillis()-serviceTime -100;
                                    	EyuPreference.I().putLong("Relative_time", relativeTime);
                                	}

        							// The offline message request and the push service start
        							// happen once per successful response of type 2.
        							isLogin.compareAndSet(false, true);
                                	OfflineMsgTask offlineTask = new OfflineMsgTask(context, 0);
                                	offlineTask.postMsg();
                                	
                                	Intent service = new Intent(context, IMPushService.class);
                        			context.startService(service);
                                }
								break;
							case 130:
								// doLogin does nothing when already logged in, so this only
								// resends a login when isLogin is still false.
								doLogin();
								break;
							case 126:
								forceDisconnect();
								// Returning skips the MESSAGE_RECEIVED broadcast, because
								// forceDisconnect has already shut this manager down.
								return;

							default:
								break;
							}
						}

						// 发广播
						Bundle bundle = new Bundle();
						bundle.putString("broadcast", "net.cylalix.app.eyu.im.MESSAGE_RECEIVED");
						bundle.putSerializable("messageData", (NetMessageData) message);
						EventBus.getDefault().post(bundle);
					}
				}
			}

			/**
			 * 发送成功
			 */
			@Override
			public void messageSent(IoSession session, Object message) throws Exception {
				super.messageSent(session, message);
				if(message instanceof NetMessageData){
					NetMessageData netData = (NetMessageData) message;
					Log.d("-------消息发送成功--------" + netData.getType());
				}
				// Heartbeats written by addHeartbeat also pass through here, so they produce
				// SENT_SUCCESS events as well.
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.im.SENT_SUCCESS");
				bundle.putSerializable("messageData", (NetMessageData) message);
				EventBus.getDefault().post(bundle);
			}

			@Override
			public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
				super.sessionIdle(session, status);
				Log.d("--------EIM与服务器连接空闲----------");

				addHeartbeat(); // 发送心跳包
			}

			@Override
			public void sessionClosed(IoSession session) throws Exception {
				super.sessionClosed(session);
				// Any close, whether from the server, a failure or quit itself, tears down the
				// whole manager rather than reconnecting on the same instance.
				quit();
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
				super.exceptionCaught(session, cause);
				Log.d("--------EIM与服务器连接异常----------");
			}
		};

		context = EyuApplication.I;

		// 初始化mina连接器
		connector = new NioSocketConnector();
		// 20,000 ms, so a connect attempt waits at most 20 seconds.
		connector.setConnectTimeoutMillis(1000 * 2 * 10);
		connector.getSessionConfig().setBothIdleTime(BothIdleTime);
		connector.getSessionConfig().setKeepAlive(true);
		LoggingFilter loggingFilter = new LoggingFilter();
		// Message bodies are not logged in either direction; session events still are.
		loggingFilter.setMessageReceivedLogLevel(LogLevel.NONE);
		loggingFilter.setMessageSentLogLevel(LogLevel.NONE);
		connector.getFilterChain().addLast("logger", loggingFilter);
		connector.getFilterChain().addLast("codec",new ProtocolCodecFilter(new ClientMessageCodecFactory()));
		connector.setHandler(iohandler);

		// Started before getLooper is called, so both handlers are bound to a live looper.
		watchDogThread.start();
		connectDog = new Handler(watchDogThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// isConnected turns true only in sessionOpened, so a new connect thread is started
				// every second until a session opens, unless an attempt is still pending.
				if (!isConnected.get()) {
					connect();
				}
				if(!isQuit){
					connectDog.sendEmptyMessageDelayed(0, 1*1000);
				}
			}
		};
		messageDog = new Handler(watchDogThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only the head is sent; if its write fails it stays at the head and is retried
				// 100 ms later, posting SENT_FAILED each time.
				if (isConnected.get() && sendMsgList != null && sendMsgList.size() > 0) {
					NetMessageData message = sendMsgList.get(0);
					doSend(message);
				}
				if(!isQuit){
					messageDog.sendEmptyMessageDelayed(0, 100);
				}
			}
		};

		// Starts both loops; each re-posts itself until isQuit is set.
		connectDog.sendEmptyMessage(0);
		messageDog.sendEmptyMessage(0);
	}

	public static IMConnectorManager getInstance() {
		if (manager == null) {
			manager = new IMConnectorManager();
		}
		return manager;
	}
	
	/**
	 * 登录
	 */
	private void doLogin() {
		// Skipped once a login response with code 1 has been handled, so repeated sessionOpened or
		// type 130 calls do not send duplicate logins.
		if (!isLogin.get()) {
			String account = EyuPreference.I().getAccount();
			String personid = EyuPreference.I().getPersonId();
			String realName = EyuPreference.I().getString("realName", "");
			String realType = EyuPreference.I().getRealType();
			String schoolId = EyuPreference.I().getString("user.schoolid", "");
			String areaCode = EyuPreference.I().getString("user.areacode", "");
			String grade = EyuPreference.I().getString("user.grade", "");

			String password = "11111111";
			LoginTask loginTask = new LoginTask(context); // 登录
			loginTask.setUsername(account);
			loginTask.setPersonid(personid);
			loginTask.setPassword(password);
			loginTask.setVersion(EduTools.getVersionCode(context));
			loginTask.setRealName(realName);
			loginTask.setUserType(realType);
			loginTask.setSchoolId(schoolId);
			loginTask.setAreaCode(areaCode);
			loginTask.setGrade(grade);

			// The stored user object supplies the subject list and the master flag, sent as 1 for
			// true and 0 for false.
			JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
			String subject = user.getSubjectList();
			boolean flag = user.isMaster();
			int master = flag ? 1 : 0;

			loginTask.setSubject(subject);
			loginTask.setMaster(master);
			// Packed after subject and master are set (it was packed before, so they never went out).
			NetMessageData loginData = loginTask.packageMsg();
			// Goes through the queue like any other message instead of being written directly to
			// the session.
			send(loginData);
		}
	}

	/**
	 * A null body is ignored. The message is queued even while offline, so the SENT_FAILED posted
	 * here reports the offline state, yet the message still goes out after a later connection.
	 */
	public void send(NetMessageData body) {
		if (body != null) {
			/* 将数据包添加到待发送消息列表 */
			sendMsgList.add(body);

			if (!netWorkAvailable()) {
				/* 若断网，则发断网广播 */
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.im.SENT_FAILED");
				bundle.putSerializable("exception", new NetWorkDisableException());
				bundle.putSerializable("messageData", body);
				EventBus.getDefault().post(bundle);
			}
		}
	}

	/** 发送指定packet */
	private void doSend(NetMessageData body) {
		// Without a session nothing is written and the message stays queued for the next tick.
		if (body != null && session != null) {
			WriteFuture wf = session.write(body);
			// Blocks the watchdog thread for up to 20 seconds waiting for the write to finish.
			wf.awaitUninterruptibly(20, TimeUnit.SECONDS);
			if (!wf.isWritten()) {
				/* 发失败广播 */
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.im.SENT_FAILED");
				bundle.putSerializable("exception", new IMSessionWriteException());
				bundle.putSerializable("messageData", body);
				EventBus.getDefault().post(bundle);
			} else {
				/* 发送成功时从列表中删除 */
				sendMsgList.remove(body);
			}
		}
	}

	/**
	 * 在新线程中连接服务器
	 */
	public synchronized void connect() {
		// After a successful connection the flag stays set, so later calls return at once until
		// quit replaces the manager.
		if (!isConnecting.compareAndSet(false, true))
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					_connect();
				} finally {
					if (session == null)
						isConnecting.set(false);
				}
			}
		}).start();
	}

	private void _connect() {
		if (!isConnected.get()) {
			Log.d("开始连接server服务器...");
			// Offline attempts post CONNECTION_FAILED, and since connectDog retries every second,
			// one such event is posted each second until the network returns.
			if (!netWorkAvailable()) {
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.im.CONNECTION_FAILED");
				bundle.putSerializable("exception", new NetWorkDisableException());
				EventBus.getDefault().post(bundle);
			} else {
				try {
					String serverIP = Constant.Host.HOST_SERVER;
					int serverPort = Constant.Host.PORT_SERVER;
					// 连接到服务器
					InetSocketAddress remoteSocketAddress = new InetSocketAddress(serverIP, serverPort);
					connectFuture = connector.connect(remoteSocketAddress);
					// Waits until the attempt completes, bounded by the connector timeout. Any
					// exception is printed and the next watchdog tick retries.
					connectFuture.awaitUninterruptibly();
					session = connectFuture.getSession();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 强制下线
	 */
	private void forceDisconnect() {
		// The push service is stopped and the login flag cleared before the UI is reset, and quit
		// runs last, after the login screen has been started.
		if (context != null) {
			// 停止后台推送服务
			context.stopService(new Intent(context, IMPushService.class));
			EyuPreference.I().setIfHasLogin(false); // 设置未登录

			ToneManager.getInstance(context).cacelAllNotify();
			ToneManager.getInstance(context).playNotification("您的帐号已在其他设备登陆，当前设备离线");

			EyuApplication.I.finishAllActivity();
			Intent intent = new Intent(context, LoginActivity.class);
			// 如果是service调用，必须加入new task标识
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
			
			quit();
		}
	}

	private IoHandlerAdapter iohandler;

	private void unBindClientId() {
		GeTuiSettingManager settingManager = new GeTuiSettingManager();
		settingManager.deleteCid();
	}

	/**
	 * 关闭链接释放资源
	 */
	public void quit() {
		isQuit = true;
		isLogin.compareAndSet(true, false);
		isConnected.compareAndSet(true, false);
		connectDog.removeMessages(0);
		messageDog.removeMessages(0);
		watchDogThread.quit();
		manager = null;
		// close(false) lets pending writes flush before the session closes.
		if (session != null)
			session.close(false);
		if (connector != null) {
			connector.dispose();
			connector = null;
		}
	}

	/**
	 * Any exception while querying connectivity is treated as no network.
	 */
	public boolean netWorkAvailable() {
		boolean flag = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	public boolean isConnected() {
		return isConnected.get();
	}

	/**
	 * 心跳
	 */
	private void addHeartbeat() {
		// Written directly to the session, bypassing the queue without waiting for the result;
		// with no session the heartbeat is dropped.
		NetMessageData netMsgData = new NetMessageData(0, (byte) 127, null);
		if (session != null)
			session.write(netMsgData);
	}
}
