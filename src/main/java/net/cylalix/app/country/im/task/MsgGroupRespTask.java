/*
 * Turns a protobuf discussion-group response into local database rows and EventBus notifications.
 * parseMsg decodes the buffer into Group and User entities, a list of group IDs and a list of
 * extra user IDs, and writes any group photo into the group photo directory. It then starts
 * ProcessTask, which snapshots those fields and, on a background thread, applies the response's
 * action code: full list sync, member add or removal, rename, dissolve, or a photo, state, "often"
 * or info update. Most branches post a Bundle on the default EventBus so screens can refresh. The
 * add, removal and rename branches can also write a type-254 tip into the message and history
 * tables.
 */
package net.cylalix.app.country.im.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.Group;
import net.cylalix.app.country.db.GroupDao;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.db.User;
import net.cylalix.app.country.db.UserDao;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.MessageIdHelper;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.filter.NetMessageData;
import net.cylalix.app.country.im.protobuf.Message.GroupUser;
import net.cylalix.app.country.im.protobuf.Message.MsgGroup;
import net.cylalix.app.country.im.protobuf.Message.MsgGroupResponse;
import net.cylalix.app.country.utils.LocalFileControl;
import net.cylalix.app.country.utils.StringFunction;

/**
 * 讨论组响应处理任务
 */
public class MsgGroupRespTask implements Task {

	private Context context;
	/**
	 * One Group per MsgGroup in the response, in response order. Most actions in ProcessTask read
	 * only index 0.
	 */
	private List<Group> groups = new ArrayList<Group>();
	/**
	 * Every GroupUser of every group, each tagged with its group's ID, so a person in two groups
	 * gives two entries.
	 */
	private List<User> userList = new ArrayList<User>();
	/**
	 * Group IDs in the same order as groups, so groupIds.get(0) is the ID of groups.get(0). Action
	 * 1 uses the whole list to find local groups the server no longer reports.
	 */
	private List<String> groupIds = new ArrayList<String>();
	/**
	 * User IDs from the response's userPlus list. Action 2 words them as invited members; action 3
	 * words them as members who left or were removed.
	 */
	private List<String> plusIds = new ArrayList<String>();
	/**
	 * Selects the ProcessTask branch. Codes 1, 2, 3, 4, 6, 7, 8, 10 and 11 are handled, and any
	 * other code does nothing. In parseMsg, code 4 also turns off building a name from the member
	 * list.
	 */
	private int action;
	private int forcedel;// 0退出讨论组，否则为被移除
	/**
	 * Compared with the current user's person ID to choose between "you" and another person's real
	 * name in tip texts.
	 */
	private String changeUserId;// 操作人ID
	public MsgGroupRespTask(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Returns null, because this task builds no outgoing message.
	 */
	public NetMessageData packageMsg() {

		return null;
	}

	/**
	 * Fills the instance fields from the response and then starts ProcessTask. ProcessTask takes
	 * a copy of these fields when it is created, so a later parseMsg on the same instance does
	 * not change what it sees. Only a malformed buffer is caught; it is printed, and no
	 * group is stored and no task is started.
	 */
	public synchronized void parseMsg(byte[] buffer) {

		try {
			// parseFrom throws InvalidProtocolBufferException on a malformed buffer before any
			// field of this instance is touched, so the previous values stay as they were.
			MsgGroupResponse.Builder result_ = MsgGroupResponse.newBuilder(MsgGroupResponse.parseFrom(buffer));
			action = result_.getAction();
			int len = result_.getMsgGroupCount();
			forcedel = result_.getForcedel();
			// The operator ID is read from the first MsgGroup only; a response with no group has
			// none.
			changeUserId = len > 0 ? result_.getMsgGroup(0).getChangeuser() : "";
			List<Group> groupList = new ArrayList<Group>();
			int plusLen = result_.getUserPlusCount();
			// The lists are cleared before being refilled, so IDs and users from an earlier
			// response on this instance never leak into this one.
			plusIds.clear();
			if (plusLen > 0) {
				plusIds.addAll(result_.getUserPlusList());
			}
			groupIds.clear();
			userList.clear();
			for (int i = 0; i < len; i++) {
				MsgGroup mg = result_.getMsgGroup(i);
				Group mge = new Group();
				String groupId = mg.getGroupID();
				groupIds.add(groupId);
				mge.setGroupId(groupId);
				mge.setCreateTime(mg.getCreatetime());
				mge.setCreaterId(mg.getUsername());
				mge.setCreaterName(mg.getRealname());
				List<GroupUser> list = mg.getGroupUserListList();
				String groupName = mg.getGrouptmpname();
				// A non-open group with no temporary name gets a name built from its members' real
				// names. For members "Li" and "Wang" the loop builds "Li,Wang,"; lastIndexOf(",")
				// is 7, and substring gives "Li,Wang".
				if (list != null && list.size() > 0) {
					String tempGroupName = "";
					for (GroupUser guser : list) {
						User user = new User();
						user.setAccount(guser.getUsername());
						user.setPersonId(guser.getPersonid());
						user.setName(guser.getRealname());
						user.setUserType(guser.getUsertype());
						user.setState(guser.getState());
						user.setGroupId(groupId);
						userList.add(user);
						// For a rename (action 4) no name is built, so groupName keeps the
						// response's temporary name, even when that name is empty.
						if (action != 4 && TextUtils.isEmpty(groupName)) {
							tempGroupName += guser.getRealname() + ",";
						}
					}
					if (!TextUtils.isEmpty(tempGroupName)) {
						int index = tempGroupName.lastIndexOf(",");
						// The index > 0 check keeps the name unchanged when the built text is only
						// ",", which is the case for a single member with an empty real name.
						if (index > 0) {
							groupName = tempGroupName.substring(0, index);
						}
					}
				}
				// Open groups always use the server's group name. Only closed groups use the
				// temporary or member-built name.
				if (mg.getOpen()) {
					mge.setGroupName(mg.getGroupname());
				} else {
					mge.setGroupName(groupName);
				}
				// The photo goes to photoDir + groupID + ".jpg". It is written only when the
				// canonical path stays inside the photo directory. Otherwise the Group keeps no
				// photo, and action 7 then does nothing.
				if (!mg.getPhoto().isEmpty()) {
					byte[] photo = mg.getPhoto().toByteArray();
					LocalFileControl localFile = LocalFileControl.getInstance(EyuApplication.I);
					String photoDir = localFile.getGroupPhotoPath();
					String fileName = photoDir + mg.getGroupID() + ".jpg";
					File fphotoUrl = new File(fileName);
					if (isInPhotoDir(photoDir, fphotoUrl)) {
						// An existing file with the same name is deleted before the new bytes are
						// written.
						if (fphotoUrl.exists()) {
							fphotoUrl.delete();
						}
						localFile.startControl(fileName);
						localFile.append(photo, 0, photo.length);
						localFile.closeControl();
						mge.setPhoto(fileName);
					}
				}
				List<String> mList = mg.getUserListList();
				mge.setMembers(StringFunction.arrayToString(mList));
				mge.setIsOpen(mg.getOpen());
				mge.setState(mg.getState());
				mge.setOften(mg.getOften());
				groupList.add(mge);
			}
			// groups is replaced only after every MsgGroup has been converted, so the snapshot
			// ProcessTask takes holds the full list.
			groups.clear();
			groups.addAll(groupList);
			// ProcessTask's field initializers run here, on the calling thread and while this
			// synchronized method holds the lock. Its copies therefore match this response even if
			// parseMsg is called again before doInBackground runs.
			new ProcessTask().execute();
		} catch (InvalidProtocolBufferException e) {

			e.printStackTrace();
		}
	}

	public void postMsg() {

	}

	/**
	 * Returns true when the canonical path of file lies under the directory that names built from
	 * photoDir resolve into.
	 */
	private static boolean isInPhotoDir(String photoDir, File file) {
		try {
			// Appending "_" and taking the parent gives the directory that photoDir + name lands
			// in. "/a/photo/" gives "/a/photo", while "/a/photo" without a trailing separator
			// gives "/a", because the file names are then "/a/photo<id>.jpg".
			File dir = new File(photoDir + "_").getAbsoluteFile().getParentFile();
			String base = dir.getCanonicalPath();
			// The trailing separator stops a sibling such as "/a/photo2" from matching the base
			// "/a/photo". getCanonicalPath resolves ".." segments and symbolic links before the
			// prefix test.
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 数据持久化
	 * 
	 */
	private class ProcessTask extends AsyncTask<Void, Integer, Boolean> {
		// Copies taken when the task is created in parseMsg, so a later response does not change this run.
		private final List<Group> groups = new ArrayList<Group>(MsgGroupRespTask.this.groups);
		private final List<User> userList = new ArrayList<User>(MsgGroupRespTask.this.userList);
		private final List<String> groupIds = new ArrayList<String>(MsgGroupRespTask.this.groupIds);
		private final List<String> plusIds = new ArrayList<String>(MsgGroupRespTask.this.plusIds);
		private final int action = MsgGroupRespTask.this.action;
		private final int forcedel = MsgGroupRespTask.this.forcedel;
		private final String changeUserId = MsgGroupRespTask.this.changeUserId;
		/**
		 * Dispatches on the action code. A full list sync (1) also acts on an empty list; every
		 * other branch acts only when at least one group was parsed, and most act on the first
		 * group only. Always returns true.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			switch (action) {
			case 1:// 获取群列表
				// groups is never null here, so a full sync also runs when the response holds no
				// group.
				if (groups != null) {
					DaoSession daoSession = EyuApplication.I.getDaoSession();
					GroupDao groupDao = daoSession.getGroupDao();
					// insertOrReplace matches rows by key, so groups and users already stored are
					// overwritten rather than duplicated.
					groupDao.insertOrReplaceInTx(groups);
					UserDao userDao = daoSession.getUserDao();
					userDao.insertOrReplaceInTx(userList);
					// 删除本地已不存在的群组
					if (action == 1) {
						QueryBuilder<Group> qb = groupDao.queryBuilder();
						// Matches local groups whose ID is absent from the response. With local
						// groups A, B and C and a response holding A and C, only B is matched.
						qb.where(GroupDao.Properties.GroupId.notIn(groupIds));
						List<Group> gList = qb.list();
						if (gList != null && gList.size() > 0) {
							List<String> gIds = new ArrayList<String>();
							for (Group g : gList) {
								gIds.add(g.getGroupId());
							}
							// History rows are deleted while the stale group rows still exist,
							// because their IDs come from the group query above.
							HistoryDao historyDao = daoSession.getHistoryDao();
							QueryBuilder<Message> historyQb = historyDao.queryBuilder();
							DeleteQuery<Message> historyDQ = historyQb.where(HistoryDao.Properties.ToId.in(gIds))
									.buildDelete();
							historyDQ.executeDeleteWithoutDetachingEntities();
							// 发送广播，更新消息界面
							Bundle hisbundle = new Bundle();
							hisbundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
							hisbundle.putString("operate", "update");
							hisbundle.putString("table", "history");
							EventBus.getDefault().post(hisbundle);
						}
						// Adds the same notIn condition to qb a second time. Conditions are joined
						// with AND, so the delete matches the same rows that the list query found.
						DeleteQuery<Group> bd = qb.where(GroupDao.Properties.GroupId.notIn(groupIds)).buildDelete();
						bd.executeDeleteWithoutDetachingEntities();
					}
					// The Group broadcast is posted whether or not any group was deleted.
					Bundle bundle = new Bundle();
					bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
					bundle.putInt("action", 1);
					EventBus.getDefault().post(bundle);
				}
				break;
			case 2:// 群中增人
				if (groups != null && groups.size() > 0) {
					DaoSession daoSession = EyuApplication.I.getDaoSession();
					GroupDao groupDao = daoSession.getGroupDao();
					groupDao.insertOrReplaceInTx(groups);
					UserDao userDao = daoSession.getUserDao();
					userDao.insertOrReplaceInTx(userList);
					// 消息表中添加新增消息提示信息
					String groupId = groups.get(0).getGroupId();
					String members = groups.get(0).getMembers();
					// plus is non-empty only when the response carried at least one userPlus ID.
					// Without one, the rows are still stored but no tip is written and no
					// broadcast is posted.
					String plus = StringFunction.arrayToString(plusIds);
					String groupName = groups.get(0).getGroupName();
					if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(plus)) {
						long cmsgId = MessageIdHelper.getMe().getLongId();
						Message message_tips = new Message();
						message_tips.setMsgId(String.valueOf(cmsgId));
						message_tips.setType(254);
						message_tips.setToId(groupId);
						message_tips.setToName(groupName);
						message_tips.setFromId(EyuPreference.I().getPersonId());
						message_tips.setFromName(EyuPreference.I().getRealName());
						message_tips.setUserType(EyuPreference.I().getUserType());
						message_tips.setIsGroup(1);
						message_tips.setIsOpen(false);
						// 提示信息
						String content_ = plus;
						// Each ID is mapped to a real name and the names are joined with "、". For
						// the IDs "p1,p2" the text is "<name of p1>、<name of p2>".
						if (plus.contains(",")) {
							StringBuffer stringBuffer = new StringBuffer();
							String[] names = plus.split(",");
							int size = names.length;
							if (size > 0) {
								for (int i = 0; i < size; i++) {
									stringBuffer.append(EyuApplication.I.getRealName(names[i]));
									if (i != names.length - 1) {
										stringBuffer.append("、");
									}
								}
								content_ = stringBuffer.toString();
							}
						} else {
							content_ = EyuApplication.I.getRealName(content_);
						}
						// If the current user is the operator, the tip reads "you invited …".
						// Otherwise the join entrance preference is reset to 0 and the operator's
						// name is used.
						if (changeUserId.equals(EyuPreference.I().getPersonId())) {// 自己操作
							message_tips.setContent("你邀请" + content_ + "加入了讨论组");
						} else {// 他人操作
							EyuPreference.I().setJoinGroupEntrance(0);
							// This is a substring test on the joined names. If the current user's
							// real name appears anywhere in them, the tip reads "… invited you".
							if (!TextUtils.isEmpty(content_)
									&& content_.contains(EyuApplication.I.getRealName(EyuPreference.I().getPersonId()))) {
								message_tips.setContent(EyuApplication.I.getRealName(changeUserId) + "邀请你加入了讨论组");
							} else {
								message_tips.setContent(EyuApplication.I.getRealName(changeUserId) + "邀请" + content_
										+ "加入了讨论组");
							}
						}
						message_tips.setFromOrTo(Constant.MsgWay.SEND);
						// Create and read times are the local clock minus the stored Relative_time
						// value, which defaults to 0 when absent.
						long relative_time = EyuPreference.I().getLong("Relative_time", 0L);
						message_tips.setCreateTime(System.currentTimeMillis() - relative_time);
						message_tips.setState(1);
						message_tips.setReadTime(System.currentTimeMillis() - relative_time);
						message_tips.setLatitude(0.0);
						message_tips.setLongitude(0.0);
						message_tips.setMetaData(0L);
						daoSession = EyuApplication.I.getDaoSession();
						MessageDao messageDao = daoSession.getMessageDao();
						messageDao.insertInTx(message_tips);
						// 消息记录
						HistoryDao historyDao = daoSession.getHistoryDao();
						QueryBuilder<Message> qb = historyDao.queryBuilder();
						Message history = message_tips.clone();
						// The history table holds one row per conversation. If a row exists for
						// this group, the clone takes its ID so insertOrReplace overwrites it;
						// otherwise a new row is inserted.
						qb.where(HistoryDao.Properties.ToId.eq(groupId));
						List<Message> hList = qb.list();
						if (hList == null || hList.size() == 0) {
							historyDao.insertOrReplaceInTx(history);
						} else {
							if (hList != null && hList.size() > 0) {
								Message m = hList.get(0);
								history.setId(m.getId());
								historyDao.insertOrReplaceInTx(history);
							}
						}
						// 发送广播，刷新列表
						Bundle bundle = new Bundle();
						bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
						bundle.putInt("action", 2);
						bundle.putString("groupId", groupId);
						bundle.putString("members", members);
						bundle.putString("plus", plus);
						bundle.putString("changeUserId", changeUserId);
						bundle.putString("groupName", groupName);
						EventBus.getDefault().post(bundle);
					}
				}
				break;
			// Member removal. The current user counts as still a member when their person ID
			// is one of the comma-separated IDs in the members string from the response.
			case 3:// 群中删人
				if (groups != null && groups.size() > 0) {
					String groupId = groups.get(0).getGroupId();
					String groupName = groups.get(0).getGroupName();
					String members = groups.get(0).getMembers();
					String groupCreaterId = groups.get(0).getCreaterId();
					// A null member string becomes "", which splits to [""], so the current user
					// counts as no longer a member.
					members = TextUtils.isEmpty(members) ? "" : members;
					if (!TextUtils.isEmpty(groupId)) {
						DaoSession daoSession = EyuApplication.I.getDaoSession();
						GroupDao groupDao = daoSession.getGroupDao();
						if (Arrays.asList(members.split(",")).contains(EyuPreference.I().getPersonId())) {// 自己仍在讨论组中
							QueryBuilder<Group> qb = groupDao.queryBuilder();
							// unique() returns null when no local row has this ID. In that case
							// nothing is updated and no tip is written.
							Group g = qb.where(GroupDao.Properties.GroupId.eq(groupId)).unique();
							if (g != null) {
								g.setMembers(members);
								groupDao.insertOrReplaceInTx(g);
								// A tip is written only when the response names at least one
								// affected user. Otherwise only the member string is saved and
								// nothing is posted.
								if (plusIds.size() > 0) {// 提供数据显示，插入一条提示信息
									MessageDao messageDao = daoSession.getMessageDao();
									Message message_tips = new Message();
									long cmsgId = MessageIdHelper.getMe().getLongId();
									message_tips.setMsgId(String.valueOf(cmsgId));
									message_tips.setType(254);
									message_tips.setToId(groupId);
									message_tips.setToName(groupName);
									message_tips.setFromId(EyuPreference.I().getPersonId());
									message_tips.setFromName(EyuPreference.I().getRealName());
									message_tips.setUserType(EyuPreference.I().getUserType());
									message_tips.setIsGroup(1);
									message_tips.setIsOpen(false);
									String delId = plusIds.get(0);
									// forcedel 0 means the first extra ID left on their own. Any
									// other value means the listed users were removed, and all of
									// them are named, joined with ",".
									if (forcedel == 0) {// 自己退出
										message_tips.setContent(EyuApplication.I.getRealName(delId) + "退出讨论组");
									} else {
										StringBuffer stringBuffer = new StringBuffer();
										for (int i = 0; i < plusIds.size(); i++) {
											String realName = EyuApplication.I.getRealName(plusIds.get(i));
											stringBuffer.append(realName);
											if (i != plusIds.size() - 1) {
												stringBuffer.append(",");
											}
										}
										// The group creator is treated as the one who removed the
										// users. The tip says "you" when the creator is the
										// current user.
										if (groupCreaterId.equals(EyuPreference.I().getPersonId())) {// 你移除别人
											message_tips.setContent("你将" + stringBuffer.toString() + "移除讨论组");
										} else {// 其他人移除别人
											message_tips.setContent(EyuApplication.I.getRealName(groupCreaterId)
													+ "将" + stringBuffer.toString() + "移除讨论组");
										}
									}
									message_tips.setFromOrTo(Constant.MsgWay.SEND);
									long relative_time = EyuPreference.I().getLong("Relative_time", 0L);
									message_tips.setCreateTime(System.currentTimeMillis() - relative_time);
									message_tips.setState(0);
									message_tips.setReadTime(System.currentTimeMillis() - relative_time);
									message_tips.setLatitude(0.0);
									message_tips.setLongitude(0.0);
									message_tips.setMetaData(0L);
									messageDao.insertOrReplace(message_tips);
									// 消息记录
									HistoryDao historyDao = daoSession.getHistoryDao();
									QueryBuilder<Message> history_qb = historyDao.queryBuilder();
									Message history = message_tips.clone();
									history_qb.where(HistoryDao.Properties.ToId.eq(groupId));
									List<Message> hList = history_qb.list();
									if (hList == null || hList.size() == 0) {
										historyDao.insertInTx(history);
									} else {
										if (hList != null && hList.size() > 0) {
											Message m = hList.get(0);
											history.setId(m.getId());
											historyDao.insertOrReplaceInTx(history);
										}
									}
									Bundle bundle = new Bundle();
									bundle.putString("operate", "insertOrReplace");
									bundle.putString("table", "message");
									bundle.putString("groupname", groupName);
									EventBus.getDefault().post(bundle);
								}
							}
						} else {// 自己已不在讨论组中
							// The current user is no longer a member, so the group row and every
							// message and history row addressed to the group are deleted, and then
							// both refresh Bundles are posted.
							QueryBuilder<Group> groupQb = groupDao.queryBuilder();
							DeleteQuery<Group> groupDQ = groupQb.where(GroupDao.Properties.GroupId.eq(groupId))
									.buildDelete();
							groupDQ.executeDeleteWithoutDetachingEntities();
							MessageDao messageDao = daoSession.getMessageDao();
							QueryBuilder<Message> mQb = messageDao.queryBuilder();
							DeleteQuery<Message> mDq = mQb.where(MessageDao.Properties.ToId.eq(groupId))
									.buildDelete();
							mDq.executeDeleteWithoutDetachingEntities();
							HistoryDao historyDao = daoSession.getHistoryDao();
							QueryBuilder<Message> historyQb = historyDao.queryBuilder();
							DeleteQuery<Message> historyDQ = historyQb.where(HistoryDao.Properties.ToId.eq(groupId))
									.buildDelete();
							historyDQ.executeDeleteWithoutDetachingEntities();
							// 发送广播，更新消息界面
							Bundle hisbundle = new Bundle();
							hisbundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
							hisbundle.putString("operate", "update");
							hisbundle.putString("table", "history");
							EventBus.getDefault().post(hisbundle);

							Bundle bundle = new Bundle();
							bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
							bundle.putInt("action", 3);
							bundle.putString("groupId", groupId);
							bundle.putInt("code", 1);
							bundle.putString("members", members);
							bundle.putString("groupname", groupName);
							EventBus.getDefault().post(bundle);
						}
					}
				}
				break;
			case 4:// 群名称修改
				if (groups != null && groups.size() > 0) {
					DaoSession daoSession = EyuApplication.I.getDaoSession();
					GroupDao groupDao = daoSession.getGroupDao();
					String groupId = groups.get(0).getGroupId();
					String groupName = groups.get(0).getGroupName();
					// Needs both an ID and a non-empty name. The Group broadcast below is posted
					// even when no local group row exists.
					if (!TextUtils.isEmpty(groupName) && !TextUtils.isEmpty(groupId)) {
						QueryBuilder<Group> qb = groupDao.queryBuilder();
						Group g = qb.where(GroupDao.Properties.GroupId.eq(groupId)).unique();
						if (g != null) {
							g.setGroupName(groupName);
							groupDao.insertOrReplaceInTx(g);
						}
						Log.d("T11", " get changeUserId = " + changeUserId + " groupName = " + groupName);
						// With no operator ID, the rename is treated as automatic: only the
						// group's history row gets the new name and no tip is written.
						if (TextUtils.isEmpty(changeUserId)) {// 自动命名，消息界面刷新讨论组名称
							HistoryDao historyDao = daoSession.getHistoryDao();
							QueryBuilder<Message> hQb = historyDao.queryBuilder();
							hQb.where(HistoryDao.Properties.IsGroup.eq(1));
							hQb.where(HistoryDao.Properties.ToId.eq(groupId));
							Message message = hQb.unique();
							if (message != null) {
								message.setToName(groupName);
								historyDao.updateInTx(message);
							}
						} else {// 修改群名称
							MessageDao messageDao = daoSession.getMessageDao();
							Message message_tips = new Message();
							long cmsgId = MessageIdHelper.getMe().getLongId();
							message_tips.setMsgId(String.valueOf(cmsgId));
							message_tips.setType(254);
							message_tips.setToId(groupId);
							message_tips.setToName(groupName);
							message_tips.setFromId(EyuPreference.I().getPersonId());
							message_tips.setFromName(EyuPreference.I().getRealName());
							message_tips.setUserType(EyuPreference.I().getUserType());
							message_tips.setIsGroup(1);
							message_tips.setIsOpen(false);
							if (changeUserId.equals(EyuPreference.I().getPersonId())) {// 自己修改
								message_tips.setContent("你修改讨论组名称为\"" + groupName + "\"");
							} else {// 他人修改
								message_tips.setContent(EyuApplication.I.getRealName(changeUserId) + "修改讨论组名称为\""
										+ groupName + "\"");
							}
							long relative_time = EyuPreference.I().getLong("Relative_time", 0L);
							message_tips.setCreateTime(System.currentTimeMillis() - relative_time);
							message_tips.setState(0);
							message_tips.setReadTime(System.currentTimeMillis() - relative_time);
							message_tips.setLatitude(0.0);
							message_tips.setLongitude(0.0);
							message_tips.setMetaData(0L);
							messageDao.insertOrReplace(message_tips);
							// 消息记录
							HistoryDao historyDao = daoSession.getHistoryDao();
							QueryBuilder<Message> history_qb = historyDao.queryBuilder();
							Message history = message_tips.clone();
							history_qb.where(HistoryDao.Properties.ToId.eq(groupId));
							List<Message> hList = history_qb.list();
							if (hList == null || hList.size() == 0) {
								historyDao.insertInTx(history);
							} else {
								if (hList != null && hList.size() > 0) {
									Message m = hList.get(0);
									history.setId(m.getId());
									historyDao.insertOrReplaceInTx(history);
								}
							}
						}
						Bundle bundle = new Bundle();
						bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
						bundle.putInt("action", 4);
						bundle.putString("groupId", groupId);
						bundle.putString("groupName", groupName);
						bundle.putString("operate", "update");
						bundle.putString("table", "history");
						EventBus.getDefault().post(bundle);
					}
				}
				break;
			case 6:// 解散讨论组
				if (groups != null && groups.size() > 0) {
					DaoSession daoSession = EyuApplication.I.getDaoSession();
					GroupDao groupDao = daoSession.getGroupDao();
					// 群聊
					QueryBuilder<Group> groupQb = groupDao.queryBuilder();
					// groupIds.get(0) is the same ID as groups.get(0).getGroupId(). The group row
					// is deleted before the emptiness check below.
					DeleteQuery<Group> groupDQ = groupQb.where(GroupDao.Properties.GroupId.eq(groupIds.get(0))).buildDelete();
					groupDQ.executeDeleteWithoutDetachingEntities();
					// 群聊记录
					String groupId = groups.get(0).getGroupId();
					String createrId = groups.get(0).getCreaterId();
					if (!TextUtils.isEmpty(groupId)) {
						//清除消息、历史记录
						MessageDao messageDao = daoSession.getMessageDao();
						QueryBuilder<Message> mQb = messageDao.queryBuilder();
						DeleteQuery<Message> mDq = mQb.where(MessageDao.Properties.ToId.eq(groupId))
								.buildDelete();
						mDq.executeDeleteWithoutDetachingEntities();
						
						HistoryDao historyDao = daoSession.getHistoryDao();
						QueryBuilder<Message> historyQb = historyDao.queryBuilder();
						DeleteQuery<Message> historyDq = historyQb.where(
								HistoryDao.Properties.ToId.eq(groupId)).buildDelete();
						historyDq.executeDeleteWithoutDetachingEntities();

						// 发送广播，更新消息界面
						Bundle hisbundle = new Bundle();
						hisbundle.putString("broadcast",
								"net.cylalix.app.eyu.broadcast.MsgPush");
						hisbundle.putString("operate", "update");
						hisbundle.putString("table", "history");
						EventBus.getDefault().post(hisbundle);
						// 创建者ID不为空时通知界面
						if(!TextUtils.isEmpty(createrId)){
							Bundle bundle = new Bundle();
							bundle.putString("broadcast",
									"net.cylalix.app.eyu.broadcast.Group");
							bundle.putInt("action", 6);
							bundle.putInt("code", 1);
							bundle.putString("groupId", groupId);
							bundle.putString("createrId", createrId);
							EventBus.getDefault().post(bundle);
						}
						
					}
				}
				break;
			case 7:// 讨论组头像修改
				if (groups != null && groups.size() > 0) {
					DaoSession daoSession = EyuApplication.I.getDaoSession();
					GroupDao groupDao = daoSession.getGroupDao();
					String groupId = groups.get(0).getGroupId();
					// The photo path is set only when parseMsg wrote photo bytes, so a response
					// without a photo changes nothing here.
					String groupPhoto = groups.get(0).getPhoto();
					if (!TextUtils.isEmpty(groupPhoto) && !TextUtils.isEmpty(groupId)) {
						QueryBuilder<Group> qb = groupDao.queryBuilder();
						Group g = qb.where(GroupDao.Properties.GroupId.eq(groupId)).unique();
						if (g != null) {
							g.setPhoto(groupPhoto);
							groupDao.insertOrReplaceInTx(g);
							Bundle bundle = new Bundle();
							bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
							bundle.putInt("action", 7);
							bundle.putString("groupId", groupId);
							bundle.putString("groupPhoto", groupPhoto);
							EventBus.getDefault().post(bundle);
						}
					}
				}
				break;
			case 8:// 讨论组状态更改
				if (groups != null && groups.size() > 0) {
					DaoSession daoSession = EyuApplication.I.getDaoSession();
					GroupDao groupDao = daoSession.getGroupDao();
					String groupId = groups.get(0).getGroupId();
					// State is taken as a string, and the local row is updated only when it is
					// non-empty and a row with this ID exists.
					String state = groups.get(0).getState();
					if (!TextUtils.isEmpty(state)&& !TextUtils.isEmpty(groupId)) {
						QueryBuilder<Group> qb = groupDao.queryBuilder();
						Group g = qb.where(GroupDao.Properties.GroupId.eq(groupId)).unique();
						if (g != null) {
							g.setState(state);
							groupDao.insertOrReplaceInTx(g);
							Bundle bundle = new Bundle();
							bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
							bundle.putInt("action", 8);
							bundle.putString("groupId", groupId);
							bundle.putString("state", state);
							EventBus.getDefault().post(bundle);
						}
					}
				}
				break;
			case 10:// 常用设置更改，与服务器保持一致
				if (groups != null && groups.size() > 0) {
					DaoSession daoSession = EyuApplication.I.getDaoSession();
					GroupDao groupDao = daoSession.getGroupDao();
					String groupId = groups.get(0).getGroupId();
					int often = groups.get(0).getOften();
					if (!TextUtils.isEmpty(groupId)) {
						QueryBuilder<Group> qb = groupDao.queryBuilder();
						Group g = qb.where(GroupDao.Properties.GroupId.eq(groupId)).unique();
						if (g != null) {
							// The row is written and the Bundle posted only when the value
							// differs. A local value of 0 and a response value of 1 triggers both,
							// while equal values do nothing.
							if(g.getOften().intValue()!=often){
								g.setOften(often);
								groupDao.insertOrReplaceInTx(g);
								Bundle bundle = new Bundle();
								bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
								bundle.putInt("action", 10);
								bundle.putString("groupId", groupId);
								bundle.putInt("often", often);
								EventBus.getDefault().post(bundle);
							}
						}
					}
				}
				break;
			case 11:// 讨论组信息修改
				if (groups != null && groups.size() > 0) {
					DaoSession daoSession = EyuApplication.I.getDaoSession();
					GroupDao groupDao = daoSession.getGroupDao();
					// Stores every group and user the way action 1 does, but deletes nothing and
					// requires at least one group.
					groupDao.insertOrReplaceInTx(groups);
					UserDao userDao = daoSession.getUserDao();
					userDao.insertOrReplaceInTx(userList);
					Bundle bundle = new Bundle();
					bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
					bundle.putInt("action", 11);
					EventBus.getDefault().post(bundle);
				}
				break;
			default:
				break;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// No work runs on the main thread after the branch completes.
			super.onPostExecute(result);

		}
	}
}
