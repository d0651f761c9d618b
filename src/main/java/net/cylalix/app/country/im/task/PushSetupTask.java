/*
 * Packs a push on/off switch, a user ID and a fixed platform value into a PushSetup protobuf and
 * sends it through the IM connector singleton. Callers set the user ID and the flag first, then
 * call postMsg. postMsg builds the packet at the moment of sending, so later setter calls affect
 * later sends.
 */
package net.cylalix.app.country.im.task;

import android.content.Context;

import net.cylalix.app.country.im.IMConnectorManager;
import net.cylalix.app.country.im.filter.NetMessageData;

/**
 * 推送设置
 *
 */
public class PushSetupTask implements Task {
	// 平台
	private final int PLATFORM = 1;

	private Context context;
	private String userID;
	private boolean enableFlag = true;

	public PushSetupTask(Context context) {
		this.context = context;
	}

	@Override
	public NetMessageData packageMsg() {
		net.cylalix.app.country.im.protobuf.Message.PushSetup.Builder builder = net.cylalix.app.country.im.protobuf.Message.PushSetup
				.newBuilder();
		builder.setEnabled(enableFlag);
		// userID has no default, so setUserID must be called before packaging, because generated
		// protobuf string setters throw a NullPointerException on null. The platform constant 1 is
		// sent as the string "1".
		builder.setUserID(userID);
		builder.setPlatform(PLATFORM + "");
		byte[] pushSetupMsg = builder.build().toByteArray();
		NetMessageData msgData = new NetMessageData(pushSetupMsg.length,
				(byte) 0x07, pushSetupMsg);
		return msgData;
	}

	@Override
	public synchronized void parseMsg(byte[] data) {

	}

	@Override
	public void postMsg() {
		IMConnectorManager.getInstance().send(packageMsg());
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public boolean isEnableFlag() {
		return enableFlag;
	}

	public void setEnableFlag(boolean enableFlag) {
		this.enableFlag = enableFlag;
	}

}
