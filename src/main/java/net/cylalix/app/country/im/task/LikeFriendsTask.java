/*
 * Builds and parses LikeFriends protobuf messages. packageMsg sends the current action with an
 * empty friend list, and adds the GPS set only for action 2. parseMsg replaces likeFriends with
 * the list decoded from the received bytes, which callers read through getLikeFriends.
 */
package net.cylalix.app.country.im.task;

import android.content.Context;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.im.IMConnectorManager;
import net.cylalix.app.country.im.filter.NetMessageData;
import net.cylalix.app.country.im.protobuf.Message;

public class LikeFriendsTask implements Task {

	private List<Message.LikeFriend> likeFriends;
	private Context context;
	private Message.GpsSet gpsSet;
	private int action = 1;

	public LikeFriendsTask(Context context) {
		this.context = context;
	}

	@Override
	public NetMessageData packageMsg() {
		// Packaging overwrites likeFriends with this new empty list, so a list parsed earlier is
		// no longer returned by getLikeFriends afterwards.
		likeFriends = new ArrayList<Message.LikeFriend>();

		Message.LikeFriends.Builder builder = Message.LikeFriends.newBuilder();
		builder.setAction(action);
		if (action == 2) {
			// Action 2 needs setGpsSet called first; without it, IllegalArgumentException is
			// thrown before anything is sent.
			if (null == gpsSet) {
				throw new IllegalArgumentException();
			}
			builder.setGps(gpsSet);
		}
		builder.addAllLikefriend(likeFriends);
		byte[] LikeFriendsMsg = builder.build().toByteArray();
		NetMessageData msgData = new NetMessageData(LikeFriendsMsg.length,
				(byte) 8, LikeFriendsMsg);
		return msgData;
	}

	@Override
	public void postMsg() {
		IMConnectorManager.getInstance().send(packageMsg());
	}

	/**
	 * Synchronized on this task. On malformed data the exception is printed, and likeFriends keeps
	 * its previous value.
	 */
	@Override
	public synchronized void parseMsg(byte[] data) {
		try {
			Message.LikeFriends.Builder builder = Message.LikeFriends.newBuilder(Message.LikeFriends
					.parseFrom(data));
			likeFriends = builder.getLikefriendList();

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}

	}

	public List<Message.LikeFriend> getLikeFriends() {
		return likeFriends;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getAction() {
		return action;
	}

	public void setGpsSet(Message.GpsSet gpsSet) {
		this.gpsSet = gpsSet;
	}

	public Message.GpsSet getGpsSet() {
		return gpsSet;
	}

}
