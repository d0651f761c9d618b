/*
 * Searches the local database for a keyword passed in the "key" extra and shows the matches in one
 * sectioned list. onCreate gets the DAOs, reads the keyword and sets up the views, then search()
 * runs three queries. The queries find contacts by name, groups by group name or by a member's
 * name, and type-0 messages by content; the messages are bundled per recipient name into history
 * items. initData flattens the three result sets into one list, with a string marker before each
 * non-empty section and the marker positions recorded for the adapter. Tapping a row opens a
 * profile, a group chat or a message history screen depending on the row's type.
 */
package net.cylalix.app.country.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.db.ContactDao;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.Group;
import net.cylalix.app.country.db.GroupDao;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.db.User;
import net.cylalix.app.country.db.UserDao;
import net.cylalix.app.country.entity.MessageHistoryItem;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.contact.adapter.SearchAdapter;
import net.cylalix.app.country.ui.message.ChatActivity;
import net.cylalix.app.country.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.country.ui.settings.UserInfoActivity;
import net.cylalix.app.country.widget.pinnedlistview.PinnedSectionListView;

public class RecognitionResultActivity extends BaseActivity {

    /**
     * Shown only when all three result sets are empty.
     */
    private TextView tip;

    private PinnedSectionListView mHeaderListView;

    private SearchAdapter mAdapter;

    private String keyWord;

    RelativeLayout search_re_bar;

    /**
     * Mixed rows: the section markers "1", "2" and "3" plus Contact, Group and MessageHistoryItem
     * entries. The click handler indexes it by list position, so it must match the adapter's row
     * order exactly.
     */
    private List<Object> adapterList;

    /**
     * Indices of the section markers in adapterList. It is never cleared, which relies on initData
     * running once per activity instance.
     */
    private List<Integer> sectionPos = new ArrayList<Integer>();

    private MessageDao messageDao;

    private List<Message> messages;

    /**
     * One entry per distinct recipient name among the matched messages. It stays null when no
     * message matched, and initData then skips section 3.
     */
    private List<MessageHistoryItem> mHistoryItems;

    private List<String> chatTypeList;

    private DaoSession daoSession;

    private ContactDao contactDao;

    private GroupDao groupsDao;

    private UserDao userDao;

    private List<Contact> mContacts;

    private List<Group> mGroups;

    private ImageButton leftBtn;

    /** 标题 */
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recog_search_activity);
        // The DAOs must exist and initUI must have read keyWord and found the views before
        // search() runs its queries and fills the list.
        initDao();
        initUI();
        search();
    }

    private void initDao() {
        daoSession = EyuApplication.I.getDaoSession();
        messageDao = daoSession.getMessageDao();
        contactDao = daoSession.getContactDao();
        groupsDao = daoSession.getGroupDao();
        userDao = daoSession.getUserDao();
    }

    private void initUI() {
        keyWord = getIntent().getStringExtra("key");
        title = (TextView) findViewById(R.id.title);
        title.setText("搜索结果");
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);
        tip = (TextView) findViewById(R.id.tv_null_tip);
        mHeaderListView = (PinnedSectionListView) findViewById(R.id.pinnedListView);
        mHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // A marker row yields a String, which matches none of the branches below, so
                // tapping a header does nothing.
                Object mobj = adapterList.get(position);
                if (mobj instanceof Contact) {
                    Contact contactItem = (Contact) mobj;
                    String personId = contactItem.getPersonId();
                    if (!TextUtils.isEmpty(personId)) {
                        // Tapping your own entry opens your own profile screen rather than the
                        // other-user screen.
                        if (personId.equals(EyuPreference.I().getPersonId())) {
                            Intent intent = new Intent(RecognitionResultActivity.this,
                                    UserInfoActivity.class);
                            startActivity(intent);
                        } else {
                            // Only the person id, name, mobile number and user type are copied
                            // into the User passed as "user".
                            User contact = new User();
                            contact.setPersonId(contactItem.getPersonId());
                            contact.setName(contactItem.getName());
                            contact.setMobnum(contactItem.getMobnum());
                            contact.setUserType(contactItem.getUserType());

                            Intent intent = new Intent(RecognitionResultActivity.this,
                                    OtherUserInfoActivity.class);
                            intent.putExtra("user", contact);
                            startActivity(intent);
                        }
                    }
                } else if (mobj instanceof Group) {
                    Group groupItem = (Group) mobj;
                    String personId = groupItem.getGroupId();
                    if (!TextUtils.isEmpty(personId)) {
                        // The group id is compared with the user's own person id; when they are
                        // equal, nothing is opened.
                        if (!personId.equals(EyuPreference.I().getPersonId())) {
                            Intent intent = new Intent(RecognitionResultActivity.this,
                                    ChatActivity.class);
                            intent.putExtra("chatId", personId);
                            intent.putExtra("chatName", groupItem.getGroupName());
                            intent.putExtra("chatUserType", "");
                            intent.putExtra("isOpen", groupItem.getIsOpen());
                            // A value of 1 marks the chat as a group chat; the user type is left
                            // empty for groups.
                            intent.putExtra("isGroup", 1);
                            startActivity(intent);
                        }
                    }
                }else if (mobj instanceof MessageHistoryItem) {
                    MessageHistoryItem messageHistoryItem = (MessageHistoryItem) mobj;
                    Intent intent = new Intent(RecognitionResultActivity.this,
                            MessageHistoryActivity.class);
                    intent.putExtra("title", messageHistoryItem.name);
                    intent.putExtra("key", keyWord);
                    // The cast holds because filterMessages builds each list as an ArrayList,
                    // which is Serializable.
                    intent.putExtra("list", (Serializable) messageHistoryItem.list);
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        adapterList = new ArrayList<Object>();
        // Example: with 2 contacts and 3 groups, marker "1" is at 0, the contacts at 1 and 2,
        // marker "2" at 3 and the groups at 4 to 6. A history marker would then sit at 7, giving
        // sectionPos [0, 3, 7].
        if (mContacts != null && mContacts.size() > 0) {
            adapterList.add("1");
            sectionPos.add(adapterList.indexOf("1"));
            for (Contact mContact : mContacts) {
                adapterList.add(mContact);
            }
        }
        if (mGroups != null && mGroups.size() > 0) {
            adapterList.add("2");
            sectionPos.add(adapterList.indexOf("2"));
            for (Group mContact : mGroups) {
                adapterList.add(mContact);
            }
        }
        if (mHistoryItems != null && mHistoryItems.size() > 0) {
            adapterList.add("3");
            sectionPos.add(adapterList.indexOf("3"));
            for (MessageHistoryItem mHistoryItem : mHistoryItems) {
                adapterList.add(mHistoryItem);
            }
        }

        // With no rows, no adapter is set and only the empty tip is shown.
        if (adapterList.size() == 0) {
            tip.setVisibility(View.VISIBLE);
        } else {
            tip.setVisibility(View.GONE);
            mAdapter = new SearchAdapter(RecognitionResultActivity.this, adapterList, sectionPos, keyWord);
            mHeaderListView.setAdapter(mAdapter);
        }
    }

    private void search() {
        // All three queries must fill their fields before initData reads them.
        queryContacts(keyWord);
        queryGroups(keyWord);
        queryChatMessage(keyWord);
        initData();
    }

    /**
     * Requires messages to be non-empty because of get(0); queryChatMessage only calls this in
     * that case.
     */
    private void filterMessages() {
        chatTypeList = new ArrayList<String>();
        chatTypeList.add(messages.get(0).getToName());
        for (int i = 1; i < messages.size(); i++) {
            chatTypeList.add(messages.get(i).getToName());
        }
        // Deduplication goes through a HashSet, so history groups come out in set order, not
        // message order.
        removeDuplicate(chatTypeList);

        mHistoryItems = new ArrayList<MessageHistoryItem>();
        // For each distinct name, every message is scanned and those sent to that name are
        // collected.
        for (String key : chatTypeList) {
            List<Message> mtList = new ArrayList<Message>();
            for (Message msg : messages) {
                if (key.equals(msg.getToName())) {
                    mtList.add(msg);
                }
            }
            MessageHistoryItem messageHistoryItem = new MessageHistoryItem();
            messageHistoryItem.name = key;
            messageHistoryItem.list = mtList;
            mHistoryItems.add(messageHistoryItem);
        }
    }

    private void queryChatMessage(String value) {
        QueryBuilder<Message> mQb = messageDao.queryBuilder();
        // The LIKE pattern has a % on both sides, so any name or content containing the keyword
        // matches. Any % or _ in the keyword also acts as a wildcard. The two where conditions are
        // combined with AND.
        mQb.where(net.cylalix.app.country.db.MessageDao.Properties.Content.like("%" + value
                + "%"));
        mQb.where(net.cylalix.app.country.db.MessageDao.Properties.Type.eq(0));
        messages = mQb.list();
        if (messages != null && messages.size() != 0) {
            filterMessages();
        }

    }

    private void queryContacts(String value) {
        QueryBuilder<Contact> qb = contactDao.queryBuilder();
        qb.where(net.cylalix.app.country.db.ContactDao.Properties.Name.like("%" + value
                + "%"));
        mContacts = qb.list();
    }

    private void queryGroups(String value) {
        mGroups = new ArrayList<Group>();
        // First, groups are found through their members: users whose name matches give group ids,
        // and each id is looked up in the group table.
        QueryBuilder<User> uQb = userDao.queryBuilder();
        uQb.where(net.cylalix.app.country.db.UserDao.Properties.Name.like("%" + value + "%"));
        List<User> list = uQb.list();
        List<String> mgid = new ArrayList<String>();
        for (User usr : list) {
            mgid.add(usr.getGroupId());
        }
        // Duplicate ids are removed first, so each group is queried only once in this step.
        removeDuplicate(mgid);
        for (String id : mgid) {
            QueryBuilder<Group> gQb = groupsDao.queryBuilder();
            gQb.where(net.cylalix.app.country.db.GroupDao.Properties.GroupId.eq(id));
            if (gQb.list() != null && gQb.list().size() > 0) {
                mGroups.addAll(gQb.list());
            }
        }
        // Groups whose own name matches are then added as well. A group found both ways can appear
        // twice until the deduplication below.
        QueryBuilder<Group> mgQb = groupsDao.queryBuilder();
        mgQb.where(GroupDao.Properties.GroupName.like("%" + value + "%"));
        if (mgQb.list() != null && mgQb.list().size() > 0) {
            mGroups.addAll(mgQb.list());
        }
        // Duplicates are detected through Group's equals and hashCode, and the result takes the
        // HashSet's iteration order.
        removeDuplicate(mGroups);
    }

    /**
     * Deduplicates in place through a HashSet, so the caller's list object is kept but its order
     * is lost. The list must support clear and addAll.
     */
    public void removeDuplicate(List list) {
        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
    }
}
