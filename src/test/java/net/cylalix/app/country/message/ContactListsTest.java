/*
 * Exercises the contact screens against TestServer and the logged-in person's database: the
 * ContactActivity hub and its search, and the teacher and parent lists built from
 * /UserData/getUserData replies. It also covers the group list from stored Group rows, and
 * public-account screens fed by /articleManage replies and EventBus events. The address book read
 * from cached lists and the search-result and message-history screens complete the set. setUp logs
 * in person me as user type 1 and clears the tables; tests needing another type or account log in
 * again before opening a screen. Each tap is checked through the next started activity's component
 * and extras.
 */
package net.cylalix.app.country.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.db.Group;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.User;
import net.cylalix.app.country.entity.ArticleType;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.manager.CountryContactManager;
import net.cylalix.app.country.ui.contact.ContactActivity;
import net.cylalix.app.country.ui.contact.CountryContactActivity;
import net.cylalix.app.country.ui.contact.GroupActivity;
import net.cylalix.app.country.ui.contact.MessageHistoryActivity;
import net.cylalix.app.country.ui.contact.ParentActivity;
import net.cylalix.app.country.ui.contact.PublicNoSubscribeDetailActivity;
import net.cylalix.app.country.ui.contact.PublicNoSubscribedActivity;
import net.cylalix.app.country.ui.contact.PublicSubscribedActivity;
import net.cylalix.app.country.ui.contact.RecognitionResultActivity;
import net.cylalix.app.country.ui.contact.TeacherActivity;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.ui.message.ChatActivity;
import net.cylalix.app.country.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.country.ui.settings.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 联系人: the hub and its lists (teachers, parents, groups, public accounts). */
@RunWith(RobolectricTestRunner.class)
public class ContactListsTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login("me", "1"); // the database is the logged-in person's
        // Cleared after the login so it is me's tables that are emptied.
        ConversationTest.clearDb();
    }

    /**
     * Pops the next started activity and returns its class name. When nothing was started the
     * lookup yields null and this throws, so use it only where a start is expected.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Reads every adapter item as a Contact, so section header rows show up as names too. In these
     * lists a header is either a section title or a repeat of its section's first contact.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((Contact) list.getAdapter().getItem(i)).getName());
        }
        return out;
    }

    @Test
    public void hubOpensEachListAndSearchesAndShowsParentsOnlyToTeachers() {
        TestServer.login("me", "1");
        ContactActivity hub = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // As user type 1 the parents row is visible.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.contact_parent).getVisibility());
        // rows and screens are parallel: clicking rows[i] must start screens[i], and each start is
        // popped before the next click.
        int[] rows = {R.id.contact_address, R.id.contact_teacher, R.id.contact_parent, R.id.contact_group, R.id.contact_public};
        Class<?>[] screens = {CountryContactActivity.class, TeacherActivity.class, ParentActivity.class,
                GroupActivity.class, PublicSubscribedActivity.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started(hub));
        }
        // An empty search only toasts. The text ' 张 ' is trimmed to '张' before it is passed as key
        // to RecognitionResultActivity.
        hub.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) hub.findViewById(R.id.search_edit)).setText(" 张 ");
        hub.findViewById(R.id.search_btn).performClick();
        Intent search = shadowOf(hub).getNextStartedActivity();
        assertEquals(RecognitionResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("张", search.getStringExtra("key"));

        // Logging in as user type 2 makes a new hub hide the parents row.
        TestServer.login("me", "2");
        ContactActivity parentsHub = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertEquals(View.GONE, parentsHub.findViewById(R.id.contact_parent).getVisibility());
    }

    @Test
    public void anotherAccountInTheSameRunGetsItsOwnTeachersNotTheCachedOnes() throws Exception {
        // me is answered with Wang; after logging in as you the reply holds only Zhao. A Wang on
        // screen would therefore come from a list cached across accounts.
        TestServer.answer("/UserData/getUserData", "{\"teacher\":[{\"personid\":\"p2\",\"name\":\"Wang\",\"usertype\":\"1\"}]}");
        Robolectric.buildActivity(TeacherActivity.class).setup();
        TestServer.await("/UserData/getUserData");
        TestServer.login("you", "1");
        // The await below returns the request made by the second screen, whose personId must be
        // you.
        TestServer.start(); // forgets the first request
        TestServer.answer("/UserData/getUserData", "{\"teacher\":[{\"personid\":\"p3\",\"name\":\"Zhao\",\"usertype\":\"1\"}]}");
        TeacherActivity teachers = Robolectric.buildActivity(TeacherActivity.class).setup().get();
        TestServer.Request sent = TestServer.await("/UserData/getUserData");
        List<String> shown = names((ListView) teachers.findViewById(R.id.pinsectionlistview));
        assertTrue(shown.toString(), shown.contains("Zhao"));
        assertFalse(shown.contains("Wang"));
        assertEquals("you", sent.param("personId"));
    }

    @Test
    public void teachersComeFromTheServerPrincipalsFirstAndOpenTheirProfile() throws Exception {
        TestServer.login("me", "1");
        // The reply has one principal, two teachers (one of them is me, named Li) and an empty
        // other list.
        TestServer.answer("/UserData/getUserData", "{\"principal\":[{\"personid\":\"p0\",\"name\":\"赵校长\",\"usertype\":\"1\"}],"
                + "\"teacher\":[{\"personid\":\"p2\",\"name\":\"Wang\",\"usertype\":\"1\",\"mobnum\":\"139\"},"
                + "{\"personid\":\"me\",\"name\":\"Li\",\"usertype\":\"1\"}],\"other\":[]}");
        TeacherActivity teachers = Robolectric.buildActivity(TeacherActivity.class).setup().get();
        TestServer.Request sent = TestServer.await("/UserData/getUserData");
        assertEquals("me", sent.param("personId"));
        // Teachers are requested with type 3 and the login's user type 1.
        assertEquals("3", sent.param("type"));
        assertEquals("1", sent.param("userType"));
        ListView list = (ListView) teachers.findViewById(R.id.pinsectionlistview);
        // header 校长, principal, then per letter a header row (the first contact again) and the contacts
        assertEquals(List.of("校长", "赵校长", "Li", "Li", "Wang", "Wang"), names(list));

        // Position 5 is Wang, after his header at 4; the User extra carries Wang's person id p2
        // and mobile number 139.
        list.performItemClick(null, 5, 5);
        Intent other = shadowOf(teachers).getNextStartedActivity();
        assertEquals(OtherUserInfoActivity.class.getName(), other.getComponent().getClassName());
        User user = (User) other.getSerializableExtra("user");
        assertEquals("p2", user.getPersonId());
        assertEquals("139", user.getMobnum());
        // Position 3 is Li, whose person id is me, so the tap opens the user's own
        // UserInfoActivity rather than another's profile.
        list.performItemClick(null, 3, 3);
        assertEquals(UserInfoActivity.class.getName(), started(teachers));
    }

    @Test
    public void parentsCanBeFilteredByClass() throws Exception {
        // Two classes are given to the logged-in user and saved back under eyu.user, where the
        // screen reads them.
        JyUser me = TestServer.login("me", "1");
        me.setClassEntitys("[{\"classId\":\"c1\",\"className\":\"一班\"},{\"classId\":\"c2\",\"className\":\"二班\"}]");
        EyuApplication.I.saveObject(me, "eyu.user");
        TestServer.answer("/UserData/getUserData", "{\"parent\":[{\"personid\":\"a1\",\"name\":\"Ann\",\"classid\":\"c1\"},"
                + "{\"personid\":\"b2\",\"name\":\"Bob\",\"classid\":\"c2\"}]}");
        ParentActivity parents = Robolectric.buildActivity(ParentActivity.class).setup().get();
        // Parents are requested with type 1, unlike teachers.
        assertEquals("1", TestServer.await("/UserData/getUserData").param("type"));
        ListView list = (ListView) parents.findViewById(R.id.pinsectionlistview);
        // Ann and Bob fall in separate letter sections, so each appears twice: header, then
        // contact.
        assertEquals(List.of("Ann", "Ann", "Bob", "Bob"), names(list));

        TextView title = (TextView) parents.findViewById(R.id.title);
        assertEquals("全部班级", title.getText().toString());
        title.performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView classes = (ListView) pop.getContentView().findViewById(R.id.listView1);
        assertEquals(2, classes.getAdapter().getCount()); // 一班, 二班 (the shown 全部班级 is left out)
        // Picking position 1 selects 二班; the title follows, and only Bob, whose classid is c2, is
        // left.
        classes.performItemClick(null, 1, 1);
        assertEquals("二班", title.getText().toString());
        list = (ListView) parents.findViewById(R.id.pinsectionlistview);
        assertEquals(List.of("Bob", "Bob"), names(list));
    }

    @Test
    public void parentsListSurvivesAUserWithoutClassesAndAClassPickedBeforeTheReply() throws Exception {
        JyUser me = TestServer.login("me", "1");
        // With no classes and no reply the screen must still open, and its title stays empty.
        me.setClassEntitys("[]");
        EyuApplication.I.saveObject(me, "eyu.user");
        ParentActivity none = Robolectric.buildActivity(ParentActivity.class).setup().get();
        TestServer.await("/UserData/getUserData"); // unanswered: the request fails
        assertEquals("", ((TextView) none.findViewById(R.id.title)).getText().toString());

        me.setClassEntitys("[{\"classId\":\"c1\",\"className\":\"一班\"},{\"classId\":\"c2\",\"className\":\"二班\"}]");
        EyuApplication.I.saveObject(me, "eyu.user");
        ParentActivity parents = Robolectric.buildActivity(ParentActivity.class).setup().get();
        TestServer.settle();
        TextView title = (TextView) parents.findViewById(R.id.title);
        // No parents reply was set, so the list has no data when 二班 is picked; the screen must
        // show its empty view rather than fail.
        title.performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) pop.getContentView().findViewById(R.id.listView1)).performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, parents.findViewById(R.id.empty_view).getVisibility());
    }

    /**
     * Inserts a Group row directly; open and often decide which section, if any, lists it.
     */
    private static void group(String id, String name, boolean open, int often) {
        Group g = new Group();
        g.setGroupId(id);
        g.setGroupName(name);
        g.setIsOpen(open);
        g.setOften(often);
        EyuApplication.I.getDaoSession().getGroupDao().insert(g);
    }

    @Test
    public void groupsListShowsOpenAndFrequentGroupsAndOpensTheirChat() throws Exception {
        TestServer.login("me", "1");
        group("d1", "讨论组一", false, 1);
        group("g1", "一班群", true, 0);
        group("d2", "不常用", false, 0);
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
        TestServer.settle();
        ListView list = (ListView) groups.findViewById(R.id.pinsectionlistview);
        // Open groups go under 我的群, closed ones with often 1 under 我的常用讨论组. The closed one with
        // often 0, 不常用, is left out.
        assertEquals(List.of("我的群", "一班群", "我的常用讨论组", "讨论组一"), names(list));
        // Position 3 is 讨论组一; its chat opens as a group (isGroup 1) with isOpen false, copied from
        // the row.
        list.performItemClick(null, 3, 3);
        Intent chat = shadowOf(groups).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("d1", chat.getStringExtra("chatId"));
        assertEquals("讨论组一", chat.getStringExtra("chatName"));
        assertEquals(1, chat.getIntExtra("isGroup", 0));
        assertEquals(false, chat.getBooleanExtra("isOpen", true));
    }

    @Test
    public void publicAccountsStoreTheServerListAndShowOnlySubscribed() throws Exception {
        TestServer.login("me", "2");
        // Two accounts, only t1 subscribed: both are stored, but the subscribed screen lists only
        // t1.
        TestServer.answer("/articleManage/getArticleTypeList", "[{\"articleTypeId\":\"t1\",\"articleTypeName\":\"校园新闻\","
                + "\"articleTitle\":\"开学了\",\"isSubscribe\":true},{\"articleTypeId\":\"t2\",\"articleTypeName\":\"教育局\","
                + "\"isSubscribe\":false}]");
        PublicSubscribedActivity accounts = Robolectric.buildActivity(PublicSubscribedActivity.class).setup().get();
        TestServer.Request sent = TestServer.await("/articleManage/getArticleTypeList");
        assertEquals("me", sent.param("userId"));
        assertEquals(2, EyuApplication.I.getDaoSession().getArticleTypeDao().count());
        ListView list = (ListView) accounts.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("校园新闻", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The tap starts AppTeachPushActivity, with the type id as subType and the ArticleType
        // itself as extra.
        list.performItemClick(row, 0, 0);
        Intent push = shadowOf(accounts).getNextStartedActivity();
        assertEquals("net.cylalix.app.country.ui.app.AppTeachPushActivity", push.getComponent().getClassName());
        assertEquals("t1", push.getStringExtra("subType"));
        assertEquals("t1", ((ArticleType) push.getSerializableExtra("articleType")).getArticleTypeId());
        // The right title button opens the list of accounts not subscribed.
        accounts.findViewById(R.id.rightBtn).performClick();
        assertEquals(PublicNoSubscribedActivity.class.getName(), started(accounts));
    }

    /** A (un)subscribe event that empties a public-account list: the rows follow it, and tapping a shown row opens it. */
    @Test
    public void publicAccountListsFollowASubscribeEventThatEmptiesThem() throws Exception {
        TestServer.login("me", "2");
        // The server returns no accounts; the counts of 1 and 1 below come from the two rows
        // inserted here.
        TestServer.answer("/articleManage/getArticleTypeList", "[]");
        ArticleType news = new ArticleType();
        news.setArticleTypeId("t1");
        news.setArticleTypeName("校园新闻");
        news.setIsSubscribe(true);
        ArticleType bureau = new ArticleType();
        bureau.setArticleTypeId("t2");
        bureau.setArticleTypeName("教育局");
        bureau.setIsSubscribe(false);
        EyuApplication.I.getDaoSession().getArticleTypeDao().insert(news);
        EyuApplication.I.getDaoSession().getArticleTypeDao().insert(bureau);
        PublicSubscribedActivity subscribed = Robolectric.buildActivity(PublicSubscribedActivity.class).setup().get();
        PublicNoSubscribedActivity others = Robolectric.buildActivity(PublicNoSubscribedActivity.class).setup().get();
        TestServer.settle();
        ListView subscribedList = (ListView) subscribed.findViewById(R.id.listview);
        ListView othersList = (ListView) others.findViewById(R.id.listview);
        assertEquals(1, subscribedList.getAdapter().getCount());
        assertEquals(1, othersList.getAdapter().getCount());

        news.setIsSubscribe(false); // the last subscribed account is given up
        EyuApplication.I.getDaoSession().getArticleTypeDao().update(news);
        // A Bundle with key subcribe posted on the default EventBus makes the subscribed list
        // reload from the table. It drops to zero rows.
        android.os.Bundle event = new android.os.Bundle();
        event.putString("subcribe", "1");
        de.greenrobot.event.EventBus.getDefault().post(event);
        assertEquals(0, subscribedList.getAdapter().getCount());

        news.setIsSubscribe(true); // and then every account is subscribed
        bureau.setIsSubscribe(true);
        EyuApplication.I.getDaoSession().getArticleTypeDao().update(news);
        EyuApplication.I.getDaoSession().getArticleTypeDao().update(bureau);
        de.greenrobot.event.EventBus.getDefault().post(event);
        // Whether the other list empties on this event is not asserted; if it still shows a row,
        // tapping it must open the subscribe detail screen.
        if (othersList.getAdapter().getCount() > 0) {
            othersList.performItemClick(othersList.getAdapter().getView(0, null, othersList), 0, 0);
            assertEquals(PublicNoSubscribeDetailActivity.class.getName(), started(others));
        }
    }

    /**
     * Converts a packed group or child position into the flat list position that performItemClick
     * takes.
     */
    private static int flat(ExpandableListView list, long packed) {
        return list.getFlatListPosition(packed);
    }

    /** The address book's friend and class tabs, from the caches a fetch leaves (fresh for 2 h), so no HTTPS fetch runs. */
    @Test
    public void addressBookOpensFriendsProfilesAndClassChats() throws Exception {
        TestServer.login("me", "1");
        String friends = "{\"friendslist\":[{\"groupid\":\"f1\",\"title\":\"好友\",\"groupmembers\":[{\"name\":\"李四\","
                + "\"personid\":\"p4\",\"mobnum\":\"138\",\"usertype\":\"1\",\"organame\":\"实验小学\"}]}],"
                + "\"teacherlist\":[],\"memberlist\":[]}";
        String classes = "{\"classes\":[{\"groupId\":\"c1\",\"groupName\":\"一年级一班\",\"open\":true,\"groupUserList\":"
                + "[{\"realname\":\"王五\",\"personid\":\"p5\",\"usertype\":\"0\"}]}],\"historyClasses\":[{\"groupId\":\"h1\","
                + "\"groupName\":\"旧班\",\"open\":true,\"orgainfo\":{\"orgaid\":\"o9\",\"organame\":\"老学校\"},"
                + "\"groupUserList\":[{\"realname\":\"赵六\",\"personid\":\"p6\",\"usertype\":\"0\"}]}]}";
        // The cache keys and fetch times are prefixed with the person id me, so they belong to the
        // logged-in person. Times of now keep the caches fresh.
        EyuApplication.I.saveObject(CountryContactManager.getContactGroupNameList(friends), "mecontactGroupNameList");
        EyuApplication.I.saveObject(CountryContactManager.getFriendList(friends), "mecontactList");
        EyuApplication.I.saveObject(CountryContactManager.getClassNameList(classes, "1"), "mehistoryClassGroupList");
        EyuApplication.I.saveObject(CountryContactManager.getClassItemList(classes), "mehistoryClassList");
        EyuPreference.I().putLong("meget_contact_time", System.currentTimeMillis());
        EyuPreference.I().putLong("meget_class_time", System.currentTimeMillis());

        CountryContactActivity book = Robolectric.buildActivity(CountryContactActivity.class).setup().get();
        TestServer.settle();
        ExpandableListView list = (ExpandableListView) book.findViewById(R.id.expendlist);
        // Child 0 of group 0 on the friends tab is 李四; the tap opens OtherUserInfoActivity with
        // person id p4.
        list.performItemClick(null, flat(list, ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent profile = shadowOf(book).getNextStartedActivity();
        assertEquals(OtherUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("p4", ((User) profile.getSerializableExtra("user")).getPersonId());

        // The class tab shows two groups: the current class c1, and a group holding the history
        // class h1.
        book.findViewById(R.id.class_title).performClick();
        TestServer.settle();
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // A current class is a group with its own chat: clicking it opens the chat instead of
        // expanding.
        list.performItemClick(null, flat(list, ExpandableListView.getPackedPositionForGroup(0)), 0);
        Intent chat = shadowOf(book).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("c1", chat.getStringExtra("chatId"));
        assertEquals("一年级一班", chat.getStringExtra("chatName"));
        assertEquals(1, chat.getIntExtra("isGroup", 0));
        list.performItemClick(null, flat(list, ExpandableListView.getPackedPositionForGroup(1)), 1);
        assertEquals(null, shadowOf(book).getNextStartedActivity()); // 历史班级 only expands
        assertTrue(list.isGroupExpanded(1));
        // The history class inside the expanded group opens its chat by group id h1.
        list.performItemClick(null, flat(list, ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        assertEquals("h1", shadowOf(book).getNextStartedActivity().getStringExtra("chatId"));
    }

    @Test
    public void searchFindsContactsGroupsAndChatsAndLeadsToTheChat() {
        TestServer.login("me", "1");
        // One hit of each kind for the key 张: the contact 张三, and the group 二班群, matched only
        // through its member 张老师. The chat message containing 张三 is the third; the group 其他 has no
        // match.
        Contact c = new Contact();
        c.setPersonId("p3");
        c.setName("张三");
        EyuApplication.I.getDaoSession().getContactDao().insert(c);
        User member = new User();
        member.setName("张老师");
        member.setGroupId("g2");
        EyuApplication.I.getDaoSession().getUserDao().insert(member);
        group("g2", "二班群", true, 0);
        group("g3", "其他", true, 0);
        Message hit = ConversationTest.msg(0, "p9", Constant.MsgWay.RECEIVE, "张三明天请假", 1000L, 1000L);
        hit.setToName("李四"); // an incoming chat keeps the partner in to*, the user in from*
        hit.setFromId("me");
        hit.setFromName("用户me");
        EyuApplication.I.getDaoSession().getMessageDao().insert(hit);
        // Same partner p9 but text 无关, which does not contain the key.
        EyuApplication.I.getDaoSession().getMessageDao().insert(ConversationTest.msg(0, "p9", Constant.MsgWay.RECEIVE, "无关", 2000L, 1L));

        RecognitionResultActivity result = Robolectric.buildActivity(RecognitionResultActivity.class,
                new Intent().putExtra("key", "张")).setup().get();
        ListView list = (ListView) result.findViewById(R.id.pinnedListView);
        assertEquals(6, list.getAdapter().getCount()); // "1", 张三, "2", 二班群, "3", 李四's chat
        // Headers take the even positions, so 1, 3 and 5 are the contact, the group and the chat.
        list.performItemClick(null, 1, 1);
        assertEquals("p3", ((User) shadowOf(result).getNextStartedActivity().getSerializableExtra("user")).getPersonId());
        list.performItemClick(null, 3, 3);
        assertEquals("g2", shadowOf(result).getNextStartedActivity().getStringExtra("chatId"));
        list.performItemClick(null, 5, 5);
        Intent history = shadowOf(result).getNextStartedActivity();
        assertEquals(MessageHistoryActivity.class.getName(), history.getComponent().getClassName());

        // Opened with the exact intent the search started; its title is the partner name 李四 taken
        // from the message's to name.
        MessageHistoryActivity chats = Robolectric.buildActivity(MessageHistoryActivity.class, history).setup().get();
        assertEquals("李四", ((TextView) chats.findViewById(R.id.title)).getText().toString());
        ListView rows = (ListView) chats.findViewById(R.id.message_his_listview);
        // The row text starts with the partner's name followed by a space, hence the split.
        assertEquals("李四", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.search_name))
                .getText().toString().split(" ")[0]);
        // The tap opens the chat with p9 and passes the matched message as a serializable extra.
        rows.performItemClick(null, 1, 1);
        Intent chat = shadowOf(chats).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("p9", chat.getStringExtra("chatId"));
        assertEquals("张三明天请假", ((Message) chat.getSerializableExtra("message")).getContent());
    }

    @Test
    public void subscribingStoresTheAccountOnlyWhenTheServerAgrees() throws Exception {
        TestServer.login("me", "2");
        ArticleType account = new ArticleType();
        account.setArticleTypeId("t2");
        account.setArticleTypeName("教育局");
        account.setIsSubscribe(false);
        EyuApplication.I.getDaoSession().getArticleTypeDao().insert(account);
        Intent open = new Intent().putExtra("articleType", account);
        PublicNoSubscribeDetailActivity detail = Robolectric.buildActivity(PublicNoSubscribeDetailActivity.class, open).setup().get();
        // Result code 100001 is treated as failure: a failure toast, and the stored account stays
        // unsubscribed.
        TestServer.answer("/articleManage/subscribeArticle", "{\"resultCode\":\"100001\"}");
        detail.findViewById(R.id.sub_btn).performClick();
        assertEquals("t2", TestServer.await("/articleManage/subscribeArticle").param("articleTypeId"));
        assertEquals("订阅失败", ShadowToast.getTextOfLatestToast());
        assertFalse(EyuApplication.I.getDaoSession().getArticleTypeDao().load("t2").getIsSubscribe());

        // 000000 is success: a success toast, the stored flag set, MainActivity at tab 0, and the
        // detail screen finishing.
        TestServer.answer("/articleManage/subscribeArticle", "{\"resultCode\":\"000000\"}");
        detail.findViewById(R.id.sub_btn).performClick();
        TestServer.settle();
        assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
        // Clearing the session's cached entities makes load read the row back from the database,
        // not the in-memory object.
        EyuApplication.I.getDaoSession().clear();
        assertTrue(EyuApplication.I.getDaoSession().getArticleTypeDao().load("t2").getIsSubscribe());
        Intent main = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("tabIndex", -1));
        assertTrue(detail.isFinishing());
        de.greenrobot.event.EventBus.getDefault().removeAllStickyEvents(); // its sticky "subcribe" is for this run only
    }
}
