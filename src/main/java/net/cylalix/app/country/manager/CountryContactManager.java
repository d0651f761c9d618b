/*
 * Fetches a user's friends, classes and groups as JSON POSTs through the inherited loader, and
 * turns those responses into lists for display. For each kind of response, one static parser
 * builds the header entries (Group objects). A second parser builds the per-header child lists,
 * and it also refreshes the local Contact table. That table is shared state: each child parser
 * first deletes every stored contact of its type, then inserts each converted member with
 * insertOrReplace. All parsers swallow exceptions and return whatever they built before the
 * failure.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Locale;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.db.ContactDao;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.Group;
import net.cylalix.app.country.entity.CountryHistoryClassBean;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.contact.CountryContactsUtil;
import net.cylalix.app.country.utils.HanziConver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryContactManager extends AbstractWebLoadManager<String> {

	/**
	 * Requests the contact list owned by parentId. The raw response suits getContactGroupNameList
	 * and getFriendList.
	 */
	public void getFriend(String parentId, String orgaid, String userType) {

		try {
			JSONObject json = new JSONObject();
			json.put("ownerid", parentId);
			// Only teachers send their organisation id as groupid; every other user type sends an
			// empty groupid.
			if (userType.equals(UserType.TEACHER.toString())) {
				json.put("groupid", orgaid);
			} else {
				json.put("groupid", "");
			}
			this.startJSONObjectLoadPost("https://open.eduyun.cn/baseInfo/rest/im/queryMyContacts", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getClass(String parentId) {
		try {
			JSONObject json = new JSONObject();
			json.put("personid", parentId);
			// The login platform code is a fixed value here, not the per-account preference value
			// used elsewhere.
			json.put("loginPlatformCode", "000000");
			this.startJSONObjectLoadPost("https://open.eduyun.cn/edu_messenger/account/queryClassContacts", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void getGroup(String parentId) {
		try {
			JSONObject json = new JSONObject();
			json.put("personid", parentId);
			json.put("loginPlatformCode", "000000");
			this.startJSONObjectLoadPost("https://open.eduyun.cn/edu_messenger/account/queryGroupinfo", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The body is passed through unchanged, so parsing is left to the static helpers below.
	 */
	@Override
	protected String paserJSON(String string) {
		return string;
	}

	/**
	 * Builds the headers for the friends response. There is one header per friend group in array
	 * order, then one shared header for teachers, then one for managers. The teacher and manager
	 * headers are added only when their arrays are non-empty. getFriendList produces its child
	 * lists in the same order.
	 */
	public static ArrayList<Group> getContactGroupNameList(String jsonStr) {
		ArrayList<Group> names = new ArrayList<Group>();

		try {
			JSONObject object = new JSONObject(jsonStr);
			JSONArray friendjsonArray = object.getJSONArray("friendslist");
			for (int i = 0; i < friendjsonArray.length(); i++) {
				JSONObject friend = friendjsonArray.optJSONObject(i);
				Group friend_group = new Group();
				friend_group.setGroupId(friend.getString("groupid"));
				friend_group.setGroupName(friend.getString("title"));
				friend_group.setCreaterName("好友");
				// Every header from this response carries CONTACTS_FRIEND as its creator id, which
				// marks it as part of the friends section.
				friend_group.setCreaterId(CountryContactsUtil.CONTACTS_FRIEND);
				names.add(friend_group);
			}

			JSONArray teacherjsonArray = object.getJSONArray("teacherlist");
			// All teachers share one header keyed FRIDEND_TEACHER, rather than one header per
			// teacher.
			if (teacherjsonArray.length() > 0) {
				Group teach_group = new Group();
				teach_group.setGroupId(CountryContactsUtil.FRIDEND_TEACHER);
				teach_group.setGroupName("任课教师");
				teach_group.setCreaterName("同事");
				teach_group.setCreaterId(CountryContactsUtil.CONTACTS_FRIEND);
				names.add(teach_group);
			}

			JSONArray memberjsonArray = object.getJSONArray("memberlist");
			if (memberjsonArray.length() > 0) {
				Group teach_group = new Group();
				teach_group.setGroupId(CountryContactsUtil.FRIDEND_WORKER);
				teach_group.setGroupName("管理干部");
				teach_group.setCreaterName("同事");
				teach_group.setCreaterId(CountryContactsUtil.CONTACTS_FRIEND);
				names.add(teach_group);
			}

		} catch (Exception e) {

		}

		// A missing key or non-JSON text ends parsing silently with a partial list. For example, a
		// response lacking "teacherlist" still returns the friend-group headers, but never the
		// manager header.
		return names;
	}

	/**
	 * Returns one contact list per friend group, then the teacher list and manager list when those
	 * are non-empty. As a side effect, it replaces the stored friend contacts.
	 */
	public static ArrayList<ArrayList<Contact>> getFriendList(String jsonStr) {
		ArrayList<ArrayList<Contact>> list = new ArrayList<ArrayList<Contact>>();
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		ContactDao contactDao = daoSession.getContactDao();
		QueryBuilder<Contact> queryBuilder = contactDao.queryBuilder();
		queryBuilder.where(ContactDao.Properties.Type
				.eq(CountryContactsUtil.CONTACTS_FRIEND));
		// The old friend contacts are removed before parsing. If the JSON fails part way, the
		// table holds only the contacts inserted up to that point.
		contactDao.deleteInTx(queryBuilder.list());
		try {
			JSONObject object = new JSONObject(jsonStr);

			JSONArray friendjsonArray = object.getJSONArray("friendslist");
			for (int i = 0; i < friendjsonArray.length(); i++) {
				JSONObject friend = friendjsonArray.optJSONObject(i);
				String groupId = friend.getString("groupid");
				ArrayList<Contact> friendMembersList = new ArrayList<Contact>();

				JSONArray membersArray = friend
						.getJSONArray("groupmembers");
				for (int j = 0; j < membersArray.length(); j++) {
					JSONObject memberObj = membersArray.optJSONObject(j);
					// A member that fails conversion is left out of both the returned list and the
					// database.
					Contact friendMembers = converToContacts(memberObj, groupId);
					if (friendMembers != null) {
						contactDao.insertOrReplace(friendMembers);
						friendMembersList.add(friendMembers);
					}
				}
				// A list is added for every friend group, even an empty one, so list i lines up
				// with friend header i.
				list.add(friendMembersList);

			}

			ArrayList<Contact> teacherMembersList = new ArrayList<Contact>();
			JSONArray teacherjsonArray = object.getJSONArray("teacherlist");
			for (int i = 0; i < teacherjsonArray.length(); i++) {
				JSONObject teacher = teacherjsonArray.optJSONObject(i);
				Contact friendMembers = converToContacts(teacher,
						CountryContactsUtil.FRIDEND_TEACHER);
				if (friendMembers != null) {
					contactDao.insertOrReplace(friendMembers);
					teacherMembersList.add(friendMembers);
				}

			}

			ArrayList<Contact> memberMembersList = new ArrayList<Contact>();
			JSONArray memberjsonArray = object.getJSONArray("memberlist");
			for (int i = 0; i < memberjsonArray.length(); i++) {
				JSONObject member = memberjsonArray.optJSONObject(i);
				Contact friendMembers = converToContacts(member,
						CountryContactsUtil.FRIDEND_WORKER);
				if (friendMembers != null) {
					contactDao.insertOrReplace(friendMembers);
					memberMembersList.add(friendMembers);
				}

			}

			// Each list is added whenever its array is non-empty, matching its header.
			if (teacherjsonArray.length() > 0) {
				list.add(teacherMembersList);
			}
			if (memberjsonArray.length() > 0) {
				list.add(memberMembersList);
			}
		} catch (Exception e) {

		}

		// On a parse error, this returns the lists completed so far.
		return list;
	}

	/**
	 * Converts one friend-response member into a Contact. It returns null when any of name,
	 * personid, mobnum, usertype or organame is missing.
	 */
	public static Contact converToContacts(JSONObject json, String groupId) {
		Contact friendMembers = new Contact();
		HanziConver hanziConver = HanziConver.getInst(EyuApplication.I);
		try {
			String name = json.getString("name");
			// A null or empty name becomes "" and other names are trimmed, so the pinyin lookup
			// below always receives a string.
			if (TextUtils.isEmpty(name)) {
				name = "";
			} else {
				name = name.trim();
			}
			String[] pinyin = hanziConver.getPinYinFromFile(name);
			// Only the first element of the lookup is used. It is upper-cased in the default
			// locale, so a first element "li" is stored as pinyin "LI" with index letter "L".
			String firstPinYin = pinyin[0];
			firstPinYin = firstPinYin.toUpperCase(Locale.getDefault());

			String firstLetter = firstPinYin;
			// When the pinyin is empty, the index letter stays the empty string instead of
			// throwing on substring.
			if (firstPinYin.length() > 0) {
				firstLetter = firstPinYin.substring(0, 1);
			}
			// The account field holds the group id passed in, which is what ties the contact to
			// its header.
			friendMembers.setAccount(groupId);
			friendMembers.setName(name);
			friendMembers.setPersonId(json.getString("personid"));
			friendMembers.setMobnum(json.getString("mobnum"));
			friendMembers.setUserType(json.getString("usertype"));
			// The state field holds the organisation name.
			friendMembers.setState(json.getString("organame"));

			// The photo is optional; without logourl2 the field is left unset.
			if (json.has("logourl2")) {
				friendMembers.setPhoto(json.getString("logourl2"));
			}
			friendMembers.setPinYin(firstPinYin);
			friendMembers.setZimu(firstLetter);
			// Contacts built here are always typed CONTACTS_FRIEND, which the friend refresh
			// deletes by.
			friendMembers.setType(CountryContactsUtil.CONTACTS_FRIEND);

		} catch (Exception e) {
			// Any missing required key discards the partly filled contact, and callers skip the
			// null.
			friendMembers = null;
		}
		return friendMembers;
	}

	/**
	 * Variant for class and group members. It reads realname instead of name, and takes the
	 * contact type from the caller. Only realname and personid are required here; usertype and
	 * userlogourl are optional.
	 */
	public static Contact converToClassContacts(JSONObject json,
			String groupId, String groupName, String type) {
		Contact classContact = new Contact();
		HanziConver hanziConver = HanziConver.getInst(EyuApplication.I);
		try {
			String name = json.getString("realname");
			if (TextUtils.isEmpty(name)) {
				name = "";
			} else {
				name = name.trim();
			}
			String[] pinyin = hanziConver.getPinYinFromFile(name);
			String firstPinYin = pinyin[0];
			firstPinYin = firstPinYin.toUpperCase(Locale.getDefault());

			String firstLetter = firstPinYin;
			if (firstPinYin.length() > 0) {
				firstLetter = firstPinYin.substring(0, 1);
			}
			classContact.setAccount(groupId);
			classContact.setName(name);
			classContact.setPersonId(json.getString("personid"));
			if (json.has("usertype")) {
				classContact.setUserType(json.getString("usertype"));
			}
			classContact.setPinYin(firstPinYin);
			classContact.setZimu(firstLetter);
			// The post name holds the group name of the class or group the member was found in.
			classContact.setPostName(groupName);

			if (json.has("userlogourl")) {
				classContact.setPhoto(json.getString("userlogourl"));
			}

			classContact.setType(type);

		} catch (Exception e) {
			classContact = null;
		}
		return classContact;
	}

	/**
	 * Builds the class headers. There is one per current class, followed by history classes
	 * reduced to at most one header per organisation.
	 */
	public static ArrayList<Group> getClassNameList(String jsonStr,
			String userType) {
		ArrayList<Group> names = new ArrayList<Group>();

		try {
			JSONObject object = new JSONObject(jsonStr);
			JSONArray classjsonArray = object.getJSONArray("classes");
			for (int i = 0; i < classjsonArray.length(); i++) {
				JSONObject className = classjsonArray.optJSONObject(i);
				JSONArray classUserjsonArray = className
						.getJSONArray("groupUserList");
				int userCount = classUserjsonArray.length();
				Group class_group = new Group();
				class_group.setGroupId(className.getString("groupId"));
				class_group.setGroupName(className.getString("groupName"));
				class_group.setIsOpen(className.getBoolean("open"));

				// Only parents see current classes labelled as their child's; every other user
				// type gets the same own-class label.
				if (userType.equals(UserType.PARENT.toString())) {
					class_group.setCreaterName("孩子的班级");
				} else {
					class_group.setCreaterName("我的班级");
				}

				// often carries the member count of the class, i.e. the length of groupUserList.
				class_group.setOften(userCount);
				// Current classes use CONTACTS_CLASS as their state, while history headers use
				// their organisation id. The duplicate check below compares these state values.
				class_group.setState(CountryContactsUtil.CONTACTS_CLASS);
				class_group.setCreaterId(CountryContactsUtil.CONTACTS_CLASS);
				names.add(class_group);
			}

			JSONArray historyClassjsonArray = object
					.getJSONArray("historyClasses");

			for (int i = 0; i < historyClassjsonArray.length(); i++) {
				JSONObject historyclassName = historyClassjsonArray
						.optJSONObject(i);
				JSONObject orginfo = historyclassName
						.getJSONObject("orgainfo");
				JSONArray classUserjsonArray = historyclassName
						.getJSONArray("groupUserList");
				int userCount = classUserjsonArray.length();
				Group class_group = new Group();

				String orgaid = orginfo.getString("orgaid");
				String organame = orginfo.getString("organame");

				class_group.setGroupId(historyclassName
						.getString("groupId"));
				class_group.setGroupName(historyclassName
						.getString("groupName"));
				class_group.setCreaterName("历史班级");
				class_group.setIsOpen(historyclassName.getBoolean("open"));
				class_group.setState(orgaid);
				class_group.setOften(userCount);
				class_group.setMembers(organame);
				class_group.setCreaterId(CountryContactsUtil.CONTACTS_CLASS);

				// Only one history entry per organisation
				boolean hasGroup = false;
				if (names.size() > 0) {
					for (int j = 0; j < names.size(); j++) {
						Group bean = names.get(j);
						String id = bean.getState();

						// The check runs against every header so far, current classes included.
						// Example: history classes A and B both in organisation 7 give one header
						// for A, and B is skipped. A history class is also skipped if its
						// organisation id equals the CONTACTS_CLASS state value.
						if (id.equals(class_group.getState())) {
							hasGroup = true;
						}

					}
				}

				if (!hasGroup) {
					names.add(class_group);
				}

			}

		} catch (Exception e) {

		}
		// A parse error returns the headers built so far.
		return names;
	}

	/**
	 * Builds child lists for the class headers and refreshes the stored class contacts. It appends
	 * one list per current class, then one single-bean list per history organisation.
	 */
	public static ArrayList<ArrayList<CountryHistoryClassBean>> getClassItemList(
			String jsonStr) {
		ArrayList<ArrayList<CountryHistoryClassBean>> classItemList = new ArrayList<ArrayList<CountryHistoryClassBean>>();

		DaoSession daoSession = EyuApplication.I.getDaoSession();

		ContactDao contactDao = daoSession.getContactDao();
		QueryBuilder<Contact> queryBuilder = contactDao.queryBuilder();
		queryBuilder.where(ContactDao.Properties.Type
				.eq(CountryContactsUtil.CONTACTS_CLASS));
		// All stored CONTACTS_CLASS contacts are removed first. Members of both current and
		// history classes are re-inserted below with that type.
		contactDao.deleteInTx(queryBuilder.list());

		try {
			JSONObject object = new JSONObject(jsonStr);
			JSONArray classArray = object.getJSONArray("classes");

			for (int i = 0; i < classArray.length(); i++) {
				ArrayList<CountryHistoryClassBean> userList = new ArrayList<CountryHistoryClassBean>();
				JSONObject member = classArray.optJSONObject(i);
				String groupId = member.getString("groupId");
				String groupName = member.getString("groupName");

				JSONArray membersArray = member
						.getJSONArray("groupUserList");
				for (int j = 0; j < membersArray.length(); j++) {
					JSONObject memberObj = membersArray.optJSONObject(j);
					Contact friendMembers = converToClassContacts(memberObj,
							groupId, groupName,
							CountryContactsUtil.CONTACTS_CLASS);

					if (friendMembers != null) {
						contactDao.insertOrReplace(friendMembers);
					}

				}

				// One list is appended per current class, in array order.
				classItemList.add(userList);

			}

			JSONArray hsitoryArray = object.getJSONArray("historyClasses");
			ArrayList<CountryHistoryClassBean> historyList = new ArrayList<CountryHistoryClassBean>();

			for (int i = 0; i < hsitoryArray.length(); i++) {
				JSONObject member = hsitoryArray.optJSONObject(i);
				JSONObject orginfo = member.getJSONObject("orgainfo");
				JSONArray classUserjsonArray = member
						.getJSONArray("groupUserList");

				String groupId = member.getString("groupId");
				String groupName = member.getString("groupName");

				for (int j = 0; j < classUserjsonArray.length(); j++) {
					JSONObject memberObj = classUserjsonArray.optJSONObject(j);
					// History-class members are stored under their own group id with the same
					// CONTACTS_CLASS type as current-class members.
					Contact friendMembers = converToClassContacts(memberObj,
							groupId, groupName,
							CountryContactsUtil.CONTACTS_CLASS);

					if (friendMembers != null) {
						contactDao.insertOrReplace(friendMembers);
					}

				}

				CountryHistoryClassBean historyClassBean = new CountryHistoryClassBean();
				historyClassBean.setOrganame(orginfo.getString("organame"));
				historyClassBean.setOrgaid(orginfo.getString("orgaid"));
				historyClassBean.setGroupid(groupId);
				// The count comes from this class alone. When later classes of the same
				// organisation merge into this bean, only their names are added and the count is
				// not summed.
				historyClassBean.setClassMemberCount(classUserjsonArray
						.length());
				ArrayList<String> organames = new ArrayList<String>();
				organames.add(groupName);
				historyClassBean.setGroupnames(organames);

				// Merge into an existing entry of the same organisation, otherwise add once
				if (historyList.size() > 0) {
					boolean found = false;
					for (int j = 0; j < historyList.size(); j++) {
						CountryHistoryClassBean historyClass = historyList
								.get(j);
						// Example: classes X and Y in organisation 3, then Z in organisation 5,
						// give two beans. The first is organisation 3 with group names [X, Y] and
						// X's member count; the second is organisation 5 with [Z].
						if (historyClass.getOrgaid().equals(
								historyClassBean.getOrgaid())) {
							historyClass.getGroupnames().add(
									groupName);
							found = true;
							break;
						}
					}
					if (!found) {
						historyList.add(historyClassBean);
					}

				} else {
					historyList.add(historyClassBean);
				}

			}

			// Each merged history bean is wrapped in its own one-element list and placed after the
			// current-class lists.
			if (historyList.size() > 0) {
				for (int i = 0; i < historyList.size(); i++) {
					ArrayList<CountryHistoryClassBean> bean = new ArrayList<CountryHistoryClassBean>();
					bean.add(historyList.get(i));
					classItemList.add(bean);

				}

			}

		} catch (Exception e) {

		}

		// A parse error returns the lists completed so far, and leaves the table with the contacts
		// inserted so far.
		return classItemList;
	}

	/**
	 * Builds one header per school group and then one per personal group. Each records its member
	 * count and creation time, with the section label chosen by which array it came from.
	 */
	public static ArrayList<Group> getGroupNameList(String jsonStr) {
		ArrayList<Group> names = new ArrayList<Group>();

		try {
			JSONObject object = new JSONObject(jsonStr);
			JSONArray schooljsonArray = object.getJSONArray("school");
			for (int i = 0; i < schooljsonArray.length(); i++) {
				JSONObject member = schooljsonArray.optJSONObject(i);
				JSONArray groupUserjsonArray = member
						.getJSONArray("groupUserList");
				int userCount = groupUserjsonArray.length();
				Group class_group = new Group();
				class_group.setGroupId(member.getString("groupId"));
				class_group.setGroupName(member.getString("groupName"));
				// createTime is required. A group without it makes getLong throw, which stops
				// parsing with the headers added so far.
				class_group.setCreateTime(member.getLong("createTime"));
				class_group.setCreaterName("学校群组");
				class_group.setIsOpen(member.getBoolean("open"));
				class_group.setOften(userCount);
				class_group.setCreaterId(CountryContactsUtil.CONTACTS_GROUP);
				names.add(class_group);
			}

			JSONArray personaljsonArray = object.getJSONArray("personal");
			for (int i = 0; i < personaljsonArray.length(); i++) {
				JSONObject member = personaljsonArray.optJSONObject(i);
				JSONArray groupUserjsonArray = member
						.getJSONArray("groupUserList");
				int userCount = groupUserjsonArray.length();
				Group class_group = new Group();
				class_group.setGroupId(member.getString("groupId"));
				class_group.setGroupName(member.getString("groupName"));
				class_group.setCreateTime(member.getLong("createTime"));
				class_group.setCreaterName("个人群组");
				class_group.setIsOpen(member.getBoolean("open"));
				class_group.setOften(userCount);
				class_group.setCreaterId(CountryContactsUtil.CONTACTS_GROUP);
				names.add(class_group);
			}

		} catch (Exception e) {

		}

		return names;
	}

	/**
	 * Returns at most two lists: all school groups, then all personal groups. Each list is added
	 * only if non-empty, so a response with only personal groups yields a single list. It also
	 * refreshes the stored group contacts.
	 */
	public static ArrayList<ArrayList<Group>> getGroupItemList(String jsonStr) {
		ArrayList<ArrayList<Group>> classItemList = new ArrayList<ArrayList<Group>>();

		DaoSession daoSession = EyuApplication.I.getDaoSession();

		daoSession.getGroupDao();
		ContactDao contactDao = daoSession.getContactDao();

		QueryBuilder<Contact> queryBuilder = contactDao.queryBuilder();
		queryBuilder.where(ContactDao.Properties.Type
				.eq(CountryContactsUtil.CONTACTS_GROUP));
		// All stored CONTACTS_GROUP contacts are removed before re-inserting members from both
		// arrays.
		contactDao.deleteInTx(queryBuilder.list());

		try {
			JSONObject object = new JSONObject(jsonStr);
			JSONArray classArray = object.getJSONArray("school");
			ArrayList<Group> schoolList = new ArrayList<Group>();

			for (int i = 0; i < classArray.length(); i++) {
				JSONObject member = classArray.optJSONObject(i);

				ArrayList<Contact> userList = new ArrayList<Contact>();
				Group group = new Group();
				String groupId = member.getString("groupId");
				String groupName = member.getString("groupName");
				group.setGroupId(groupId);
				group.setGroupName(groupName);
				group.setCreateTime(member.getLong("createTime"));
				// School groups are marked GROUP_SCHOOL and carry a creation time. Personal groups
				// below are marked GROUP_PERSION and carry no creation time.
				group.setCreaterId(CountryContactsUtil.GROUP_SCHOOL);

				JSONArray classUserjsonArray = member
						.getJSONArray("groupUserList");
				for (int j = 0; j < classUserjsonArray.length(); j++) {
					JSONObject userJson = classUserjsonArray.optJSONObject(j);
					Contact contact = converToClassContacts(userJson, groupId,
							groupName, CountryContactsUtil.CONTACTS_GROUP);
					if (contact != null) {
						// Members are stored under their group id with type CONTACTS_GROUP.
						// Contacts that failed conversion are skipped.
						contactDao.insertOrReplace(contact);
					}

				}
				schoolList.add(group);

			}
			
			if(schoolList.size()>0){
				classItemList.add(schoolList);
			}
			

			JSONArray hsitoryArray = object.getJSONArray("personal");
			ArrayList<Group> plList = new ArrayList<Group>();
			for (int i = 0; i < hsitoryArray.length(); i++) {
				JSONObject member = hsitoryArray.optJSONObject(i);
				ArrayList<Group> historyList = new ArrayList<Group>();
				Group historyClassBean = new Group();
				String groupId = member.getString("groupId");
				String groupName = member.getString("groupName");
				JSONArray classUserjsonArray = member
						.getJSONArray("groupUserList");
				for (int j = 0; j < classUserjsonArray.length(); j++) {
					JSONObject userJson = classUserjsonArray.optJSONObject(j);
					Contact contact = converToClassContacts(userJson, groupId,
							groupName, CountryContactsUtil.CONTACTS_GROUP);
					if (contact != null) {
						contactDao.insertOrReplace(contact);
					}

				}

				historyClassBean.setGroupId(groupId);
				historyClassBean.setGroupName(groupName);
				historyClassBean
						.setCreaterId(CountryContactsUtil.GROUP_PERSION);
				plList.add(historyClassBean);
			}
			
			if(plList.size()>0){
				classItemList.add(plList);
			}

		} catch (Exception e) {

		}

		// A parse error returns the lists added so far, so a failure inside the personal array
		// still returns the school list.
		return classItemList;
	}

}
