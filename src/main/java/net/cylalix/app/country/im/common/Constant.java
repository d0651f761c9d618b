package net.cylalix.app.country.im.common;

import net.cylalix.app.country.utils.HttpActions;

/**
 * IM constants.
 */
public class Constant {

	/**
	 * Hosts and ports of the IM socket and the push socket. Each can be set with a system property
	 * (im.server.host, im.server.port, im.push.host, im.push.port); the app's own hosts are the
	 * defaults.
	 */
	public static class Host {
		public static final String HOST_SERVER = System.getProperty("im.server.host", HttpActions.HOST_SERVER);
		public static final int PORT_SERVER = Integer.getInteger("im.server.port", HttpActions.PORT_SERVER);
		public static final String HOST_PUSH = System.getProperty("im.push.host", HttpActions.HOST_PUSH);
		public static final int PORT_PUSH = Integer.getInteger("im.push.port", HttpActions.PORT_PUSH);
	}

	/**
	 * Direction of a stored message (db.Message fromOrTo).
	 */
	public static class MsgWay {
		/** sent by this user */
		public static final int SEND = 1;
		/** received from someone else */
		public static final int RECEIVE = 2;
	}
}
