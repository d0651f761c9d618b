/*
 * Builds and parses user-info frames. The constructors set an action plus either a user or a list
 * of friend ids. packageMsg encodes these into a UserInfo protobuf wrapped with frame type 3, and
 * postMsg sends it through the shared connector. parseMsg reads an incoming frame back into the
 * action and, for actions 3 and 4, the friend id list, which callers then read through the
 * getters.
 */
package net.cylalix.app.country.im.task;

import android.content.Context;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.db.User;
import net.cylalix.app.country.im.IMConnectorManager;
import net.cylalix.app.country.im.filter.NetMessageData;
import net.cylalix.app.country.im.protobuf.Message.UserInfo;

public class UserInfoTask implements Task{
	public UserInfoTask(Context context){
		this.context=context;
	}
	public UserInfoTask(Context context, int action){
		this(context);
		this.action=action;
	}
	public UserInfoTask(Context context, int action, User user){
		this(context, action);
		this.user=user;
	}
	public UserInfoTask(Context context, int action, List<String> friendsAddorDel){
		this(context, action);
		this.friendsAddorDel=friendsAddorDel;
	}
	private Context context;
	private int action;
	private User user;
	private List<String> friendsAddorDel;
	private List<User> friendsList;
	
	@Override
	public void postMsg() {
        IMConnectorManager.getInstance().send(packageMsg());
	}
	
	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
	/**
	 * please see friendsAddorDel when action=3 or action=4
	 */
	public void addFriendsAddorDelList(String userid){
		// The list is created on first use, so ids can be added without passing a list to a
		// constructor.
		if(friendsAddorDel==null){
			friendsAddorDel=new ArrayList<String>();
		}
		friendsAddorDel.add(userid);
	}
	
	public List<String> getFriendsAddorDelList(){
		return friendsAddorDel;
	}
	
	public List<User> getFriendsList(){
		return friendsList;
	}

	/**
	 * Actions 1, 5, 6 and 7 require a user with a non-null person id, and actions 3 (add) and 4
	 * (delete) require the friend id list. A missing person id or list throws
	 * IllegalArgumentException. Any other action encodes only the action value.
	 */
	@Override
    public NetMessageData packageMsg() {
		UserInfo.Builder builder=UserInfo.newBuilder();
		builder.setAction(action);
		switch (action) {
		case 1:
		case 6:
		case 7:
			if(user.getPersonId()==null){
				throw new IllegalArgumentException();
			}
			builder.setUserID(user.getPersonId());
			break;
		case 3:
			if(friendsAddorDel==null){
				throw new IllegalArgumentException();
			}
			builder.addAllFriendAdd(friendsAddorDel);
			break;
		case 4:
			if(friendsAddorDel==null){
				throw new IllegalArgumentException();
			}
			builder.addAllFriendDel(friendsAddorDel);
			break;
		case 5:
			if(user.getPersonId()==null){
				throw new IllegalArgumentException();
			}
			builder.setUserID(user.getPersonId());
		break;

		}
		byte[] UserInfoMsg=builder.build().toByteArray();
        // Frame type 3 is the type that TaskFactory maps back to UserInfoTask.
        NetMessageData netData = new NetMessageData(UserInfoMsg.length, (byte)3, UserInfoMsg);
		return netData;
	}

	@Override
	synchronized public void parseMsg(byte[] data) {
		UserInfo.Builder builder;
		try {
			builder = UserInfo.newBuilder(UserInfo.parseFrom(data));
			// A parse failure is only logged and leaves the previous action and list in place.
			action=builder.getAction();
			switch (action) {
			case 3:
				// For actions other than 3 and 4 the friend list keeps its previous value.
				friendsAddorDel=builder.getFriendAddList();
				break;
			case 4:
				friendsAddorDel=builder.getFriendDelList();
				break;
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		
	}

}
