/*
 * Builds an OfflineMsg protobuf request and sends it over the shared IM connection. The request
 * carries an action code and the current account's stored platform code. Incoming data for this
 * task is ignored.
 */
package net.cylalix.app.country.im.task;

import android.content.Context;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.im.IMConnectorManager;
import net.cylalix.app.country.im.filter.NetMessageData;

/**
 * 离线消息请求
 *
 */
public class OfflineMsgTask implements Task {

	private Context context;

	private int action;

	public OfflineMsgTask(Context context) {
		this.context = context;

	}

	public OfflineMsgTask(Context context, int action) {
		this(context);
		this.action = action;
	}

	@Override
	public void postMsg() {
		IMConnectorManager.getInstance().send(packageMsg());
	}

	@Override
	public NetMessageData packageMsg() {
		net.cylalix.app.country.im.protobuf.Message.OfflineMsg.Builder builder = net.cylalix.app.country.im.protobuf.Message.OfflineMsg
				.newBuilder();
		builder.setAction(action);
		// The platform code is read from the preference key made of the account name plus
		// "_platformCode". If nothing is stored under that key, an empty string is sent.
		builder.setPlatformcode(EyuPreference.I().getString(EyuPreference.I().getAccount() + "_platformCode", ""));
		byte[] offlineMsg = builder.build().toByteArray();
		NetMessageData msgData = new NetMessageData(offlineMsg.length,
				(byte) 0x7d, offlineMsg);
		return msgData;
	}

	@Override
	public void parseMsg(byte[] data) {

	}

}
