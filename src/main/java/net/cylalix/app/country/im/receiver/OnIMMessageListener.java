/*
 * Declares the callbacks an implementer receives for connection lifecycle changes, for messages
 * received or sent, for send failures together with the failed message, for uncaught errors and
 * for network changes.
 */
package net.cylalix.app.country.im.receiver;

import android.net.NetworkInfo;

import net.cylalix.app.country.im.filter.NetMessageData;

public interface OnIMMessageListener {
	public void onConnectionSucceed();

	public void onConnectionFailed(Exception e);

	public void onConnectionOpened();

	public void onConnectionClosed();

	public void onMessageReceived(NetMessageData message);

	public void onSentSucceed(NetMessageData message);

	public void onSentFailed(Exception e, NetMessageData message);

	public void onUncaughtException(Throwable e);

	public void onNetworkChanged(NetworkInfo info);
}
