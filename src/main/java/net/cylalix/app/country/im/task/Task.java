package net.cylalix.app.country.im.task;

import net.cylalix.app.country.im.filter.NetMessageData;

/**
 * One implementation per packet type. Tasks that only handle incoming data leave postMsg empty and
 * return null from packageMsg.
 */
public interface Task {
	
	/**
	 * call SocketChannel send the message
	 */
	public void postMsg();

	/**
	 * build the msg which post to server 
	 */
	public NetMessageData packageMsg();
	
	/**
	 * parse the msg which received from server
	 */
	public void parseMsg(byte[] data);
}
