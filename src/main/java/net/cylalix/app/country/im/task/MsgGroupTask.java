/*
 * Builds a MsgGroupAction protobuf request for the group operation chosen by the action code and
 * sends it through IMConnectorManager. Callers set the action, the group id and whatever fields
 * that action reads, using the constructors and setters, then call postMsg. packageMsg reads all
 * of that state at that moment. Every request carries the platform code stored under an
 * account-based key. Actions 2 through 8, 10 and 11 throw IllegalArgumentException when their
 * required group id or member list is missing. parseMsg is empty, so incoming data is ignored.
 */
package net.cylalix.app.country.im.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.ByteString;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.im.IMConnectorManager;
import net.cylalix.app.country.im.filter.NetMessageData;
import net.cylalix.app.country.im.protobuf.Message;

public class MsgGroupTask implements Task {

	private int action;
	private String groupId;
	private List<String> userList;
	private List<Contact> plusList;
	private List<Contact> memberList;
	private String delUserName;
	private boolean shouldOpen;
	private String photo;
	private String state = "0";
	private String groupname;
	private String changeUser;
	private String groupTempName;
    private int often;
	private Context context;
	private List<Contact> removeList;

	public MsgGroupTask(Context context) {
		this.context = context;
	}

	/**
	 * The constructors chain as context only, then plus action, then plus group id. An unset
	 * action stays 0, which falls into the default case and sends only the action and platform
	 * code.
	 */
	public MsgGroupTask(Context context, int action) {
		this(context);
		this.action = action;
	}

	public MsgGroupTask(Context context, int action, String groupId) {
		this(context, action);
		this.groupId = groupId;
	}

	@Override
	public void postMsg() {
		IMConnectorManager.getInstance().send(packageMsg());
	}

	@Override
	public NetMessageData packageMsg() {
		Message.MsgGroupAction.Builder builder = Message.MsgGroupAction.newBuilder();
		builder.setAction(action);

		// 用户平台标识码
		String sPlatformCodeKey = EyuPreference.I().getAccount() + "_platformCode";
		// Example: account "abc" reads key "abc_platformCode"; when that key is absent, the
		// default passed here is sent.
		builder.setPlatformcode(
				EyuPreference.I().getString(sPlatformCodeKey, ""));
		switch (action) {
		// Actions 1 and 9 send the current person id as qpersonid and attach groupId only when it
		// is set, so they work without an existing group.
		case 1:
		case 9:
			// 创建者ID
			builder.setQpersonid(EyuPreference.I().getPersonId());
			if (groupId != null) {
				builder.setGroupID(groupId);
			}
			break;

		// 增加群组成员
		case 2:
			// Action 2 needs a non-empty memberList, while the group id is optional here and is
			// sent only when non-empty.
			if (memberList == null || memberList.size() == 0) {
				throw new IllegalArgumentException();
			}
			if (!TextUtils.isEmpty(groupId)) {
				builder.setGroupID(groupId);
			}
			if (memberList != null && memberList.size() > 0) {
				for (Contact contact : memberList) {
					Message.GroupUser.Builder userBuilder = Message.GroupUser.newBuilder();
					String account = contact.getAccount();// 帐号
					String name = contact.getName();// 名称
					String personId = contact.getPersonId();
					String userType = contact.getUserType();
					// Contacts without a person id are skipped entirely. Each kept contact adds
					// both a GroupUser entry and its id to userAdd, so the two lists stay the same
					// length; three contacts with one missing id give two entries in each.
					if (!TextUtils.isEmpty(personId)) {
						userBuilder.setPersonid(personId);
						if (!TextUtils.isEmpty(account)) {
							userBuilder.setUsername(account);
						}
						if (!TextUtils.isEmpty(name)) {
							userBuilder.setRealname(name);
						}
						if (!TextUtils.isEmpty(userType)) {
							userBuilder.setUsertype(userType);
						}
						builder.addGroupUserList(userBuilder.build());
						builder.addUserAdd(personId);
					}
				}
			}
			// plusList is optional; its non-empty ids go to userPlus.
			if (plusList != null && plusList.size() > 0) {
				for (Contact contact : plusList) {
					String personId = contact.getPersonId();
					if (!TextUtils.isEmpty(personId)) {
						builder.addUserPlus(personId);
					}
				}
			}
			if (groupname != null) {
				builder.setGroupname(groupname);
			}
			if (groupTempName != null){
				builder.setGrouptmpname(groupTempName);
			}
			if (changeUser != null){
				builder.setChangeuser(changeUser);
			}
			// open is set only when true, so a false value leaves the field unset.
			if(isShouldOpen()){
				Log.e("isShouldOpen", isShouldOpen()+"");
				builder.setOpen(true);
			}
			break;

		// 退出讨论组
		case 3:
			// Action 3 needs a group id. userPlus takes the removeList ids when that list has
			// entries, and otherwise takes delUserName alone.
			if (groupId == null) {
				throw new IllegalArgumentException();
			}
			builder.setGroupID(groupId);
			builder.setUserDel(delUserName);
			if (removeList!=null && removeList.size()>0) {
				for (Contact contact:removeList){
					String personId = contact.getPersonId();
					if (!TextUtils.isEmpty(personId)) {
						builder.addUserPlus(personId);
					}
				}
			}else{
				builder.addUserPlus(delUserName);
			}
			break;
			
		// 编辑讨论组名和群昵称
		case 4:
			if (groupId == null) {
				throw new IllegalArgumentException();
			}
			builder.setGroupID(groupId);
			// Action 4 sets both names every time, while changeUser is sent only when it is
			// non-null.
			builder.setGroupname(groupname);
			builder.setGrouptmpname(groupTempName);
			Log.d("T11", " set changeUser = " + changeUser);
			if (changeUser != null)
				builder.setChangeuser(changeUser);
			break;
			
		// Actions 5, 6 and 11 need only a group id; action 5 also sends groupname.
		case 5:
			if (groupId == null) {
				throw new IllegalArgumentException();
			}
			builder.setGroupID(groupId);
			builder.setGroupname(groupname);
			break;
		
		case 6:
			if (groupId == null) {
				throw new IllegalArgumentException();
			}
			builder.setGroupID(groupId);
			break;

		// 修改头像
		case 7:
			if (groupId == null) {
				throw new IllegalArgumentException();
			}
			builder.setGroupID(groupId);
			// Action 7 reads the whole file at the photo path into memory and sends its bytes.
			// When the path is empty, or the file cannot be opened or read, the exception is
			// printed and the request still goes out without a photo.
			if (!TextUtils.isEmpty(photo)) {
				try {
					RandomAccessFile photoFile = new RandomAccessFile(photo,
							"r");
					int filesize = (int) photoFile.length();
					byte[] content = new byte[filesize];
					photoFile.seek(0);
					photoFile.read(content);
					builder.setPhoto(ByteString.copyFrom(content));
					photoFile.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		// 消息通知设置
		case 8:
			if (groupId == null) {
				throw new IllegalArgumentException();
			}
			builder.setGroupID(groupId);
			// Action 8 sends state, which is "0" unless setState was called.
			builder.setState(state);
			break;

		// 常用讨论组设置
		case 10:
			if (groupId == null) {
				throw new IllegalArgumentException();
			}
			builder.setGroupID(groupId);
			// Action 10 sends often, which is 0 unless setOften was called.
			builder.setOften(often);
			break;
		case 11:
			if (groupId == null) {
				throw new IllegalArgumentException();
			}
			builder.setGroupID(groupId);
			break;
		// Unknown action codes send only the action and platform code.
		default:
			break;
		}
		// The encoded request is wrapped with its byte length and a fixed tag byte.
		byte[] userInfoMsg = builder.build().toByteArray();
		NetMessageData msgData = new NetMessageData(userInfoMsg.length,
				(byte) 5, userInfoMsg);
		return msgData;
	}

	@Override
	public synchronized void parseMsg(byte[] data) {

	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public List<String> getUserList() {
		return userList;
	}

	public void setUserList(List<String> userList) {
		this.userList = userList;
	}

	public void setPlusList(List<Contact> plusList) {
		this.plusList = plusList;
	}

	/**
	 * @return the memberList
	 */
	public List<Contact> getMemberList() {
		return memberList;
	}

	/**
	 * @param memberList
	 *            the memberList to set
	 */
	public void setMemberList(List<Contact> memberList) {
		this.memberList = memberList;
	}

	public String getDelUserName() {
		return delUserName;
	}

	public void setDelUserName(String delUserName) {
		this.delUserName = delUserName;
	}

	public boolean isShouldOpen() {
		return shouldOpen;
	}

	public void setShouldOpen(boolean shouldOpen) {
		this.shouldOpen = shouldOpen;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupName) {
		this.groupname = groupName;
	}

	public String getChangeUser() {
		return changeUser;
	}

	public void setChangeUser(String changeUser) {
		this.changeUser = changeUser;
	}

	public String getGroupTempName() {
		return groupTempName;
	}

	public void setGroupTempName(String groupTempName) {
		this.groupTempName = groupTempName;
	}

    public int getOften() {
            return often;
    }

    public void setOften(int often) {
         this.often = often;
    }

	public List<Contact> getRemoveList() {
		return removeList;
	}

	public void setRemoveList(List<Contact> removeList) {
		this.removeList = removeList;
	}

}
