/*
 * Shows the signed-in user's contacts in three tabs (friends, classes and groups) through one
 * ExpandableListView, swapping in a different adapter for each tab. Loading a tab first runs a
 * background task that reuses serialized lists cached under the user's person id while their time
 * stamp is under two hours old. When the cache is stale or empty, the task asks
 * CountryContactManager for server data, which is parsed, cached with a fresh time stamp and
 * shown. mDefLoadIndex holds the active tab and is read by the click handlers and by the
 * friend-path callbacks. Tapping the search bar slides the screen up and opens a popup that
 * filters the held friend lists by name.
 */
package net.cylalix.app.country.ui.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.db.ContactDao;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.Group;
import net.cylalix.app.country.db.User;
import net.cylalix.app.country.entity.CountryHistoryClassBean;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.CountryContactManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.contact.adapter.CountryClassExpandListAdapter;
import net.cylalix.app.country.ui.contact.adapter.CountryExpandListAdapter;
import net.cylalix.app.country.ui.contact.adapter.CountryGroupExpandListAdapter;
import net.cylalix.app.country.ui.contact.adapter.CountrySearchAdapter;
import net.cylalix.app.country.ui.message.ChatActivity;
import net.cylalix.app.country.ui.message.GroupDetailActivity;
import net.cylalix.app.country.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.country.ui.settings.UserInfoActivity;

/**
 * The activity is itself the click listener for the three tab titles, the back button and the
 * search bar, and onClick dispatches on the view id.
 */
public class CountryContactActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three constants are tab indexes, passed to loadData and compared with mDefLoadIndex.
     * loadData and onClick also use the literals 0, 1 and 2, which match these constants.
     */
    public static final int LOAD_FRIEND = 0;
    public static final int LOAD_CLASS = 1;
    public static final int LOAD_GROUP = 2;
    // Cached data older than this (ms) is discarded and reloaded from the server
    public static final int GET_CONTACT_DATA_TIME = 1000 * 60 * 60 * 2;
    /**
     * Holds the active tab index. It starts at 0, so onCreate opens the friend tab, and it is
     * rewritten by loadData and by each get*Data method.
     */
    private int mDefLoadIndex = 0;

    private ExpandableListView mExpandableListView;
    private ImageButton mLeftBtn;
    private TextView mNoData;
    private TextView mFriendTv;
    private TextView mGroupTv;
    private TextView mClassTv;
    private InputMethodManager mImm;
    /**
     * True while the search text is non-empty. It is set by the text watcher and decides whether
     * the right icon clears the field.
     */
    private boolean isClear = false;
    private String mKeySearchWord;

    private LinearLayout mContact_search_layout;
    /**
     * A new popup is built each time search is opened, and the search views below are rebound to
     * that popup's content in initSearchUI.
     */
    private PopupWindow mPopupWindow;
    private RelativeLayout mTip;
    private RelativeLayout mMessage_search_RelativeLayout;
    private EditText mEditText;
    private ImageButton mRightIcon;
    private ListView mHeaderListView;
    /**
     * The same list instance is handed to CountrySearchAdapter and indexed by the result click
     * handler, so list positions and adapter rows match.
     */
    private List<Contact> mSearchContactList = new ArrayList<>();
    private CountryExpandListAdapter mContactAdapter;
    /**
     * Friend groups and their members form parallel lists, where mItemList.get(i) holds the
     * children of group i. The load paths replace both references wholesale.
     */
    private ArrayList<Group> mFriendGroupNameList = new ArrayList<Group>();
    private ArrayList<ArrayList<Contact>> mItemList = new ArrayList<ArrayList<Contact>>();
    private JyUser mJyUser;

    private CountryClassExpandListAdapter mClassAdapter;
    /**
     * Class groups, with mClassItemList.get(i) holding the class entries under group i.
     */
    private ArrayList<Group> mClassGroupList = new ArrayList<Group>();
    private ArrayList<ArrayList<CountryHistoryClassBean>> mClassItemList = new ArrayList<ArrayList<CountryHistoryClassBean>>();

    private CountryGroupExpandListAdapter mGroupAdapter;
    /**
     * Groups tab data, with mGroupItemList.get(i) holding the sub-groups listed under
     * mGroupList.get(i).
     */
    private ArrayList<Group> mGroupList = new ArrayList<Group>();
    private ArrayList<ArrayList<Group>> mGroupItemList = new ArrayList<ArrayList<Group>>();

    private DaoSession mDaoSession;
    private ContactDao mContactDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initView loads mJyUser, whose person id keys every cache entry.
        // initDB must run before any task can expire a cache through mContactDao.
        // initExpandableListView builds the adapters that the tasks attach.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_contacts_activity);
        initView();
        initDB();
        initExpandableListView();
        loadData(mDefLoadIndex);
    }

    /**
     * The Contact DAO is used only by the clear*Cache methods to delete stored rows of one type.
     */
    private void initDB() {
        mDaoSession = EyuApplication.I.getDaoSession();
        mContactDao = mDaoSession.getContactDao();
    }

    private void initView() {
        // The user object is read from the application's object store. Its person id, org id and
        // user type feed every cache key and server request in this class.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mFriendTv = (TextView) findViewById(R.id.friend_title);
        mClassTv = (TextView) findViewById(R.id.class_title);
        mGroupTv = (TextView) findViewById(R.id.group_title);
        mLeftBtn = (ImageButton) findViewById(R.id.leftBtn);
        mNoData = (TextView) findViewById(R.id.no_data);
        mContact_search_layout = (LinearLayout) findViewById(R.id.contact_search);
        mMessage_search_RelativeLayout = (RelativeLayout) findViewById(R.id.message_search_RelativeLayout);

        mFriendTv.setOnClickListener(this);
        mClassTv.setOnClickListener(this);
        mGroupTv.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
        mMessage_search_RelativeLayout.setOnClickListener(this);
    }

    private void initExpandableListView() {
        mExpandableListView = (ExpandableListView) findViewById(R.id.expendlist);
        // Passing null removes the default expand/collapse arrow from the group rows.
        mExpandableListView.setGroupIndicator(null);

        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                // In the class tab, groupPosition indexes mClassGroupList. In the friend tab, a
                // group click only expands or collapses.
                if (mDefLoadIndex == 1) {
                    Group group = mClassGroupList.get(groupPosition);
                    // A class group whose creator name equals this fixed string does nothing
                    // beyond expanding. Any other class group opens its group chat.
                    if (!TextUtils.isEmpty(group.getCreaterName())
                            && group.getCreaterName().equals("\u5386\u53f2\u73ed\u7ea7")) {
                    } else {
                        Intent intent = new Intent(CountryContactActivity.this, ChatActivity.class);
                        intent.putExtra("chatId", group.getGroupId());
                        intent.putExtra("chatName", group.getGroupName());
                        intent.putExtra("chatUserType", "");
                        intent.putExtra("isGroup", 1);
                        startActivity(intent);
                    }
                } else if (mDefLoadIndex == 2) {
                    // In the groups tab, every group opens its chat, and the creator name is
                    // passed along as createName.
                    Group group = mGroupList.get(groupPosition);
                    Intent intent = new Intent(CountryContactActivity.this, ChatActivity.class);
                    intent.putExtra("chatId", group.getGroupId());
                    intent.putExtra("chatName", group.getGroupName());
                    intent.putExtra("createName", group.getCreaterName());
                    intent.putExtra("chatUserType", "");
                    intent.putExtra("isGroup", 1);
                    startActivity(intent);
                }
                // Returning false lets the list still expand or collapse the group after any chat
                // has been started.
                return false;
            }
        });

        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                switch (mDefLoadIndex) {
                    case LOAD_FRIEND: {
                        Contact members = mItemList.get(groupPosition).get(childPosition);
                        String personId = members.getPersonId();
                        // Tapping your own entry, matched by the person id stored in preferences,
                        // opens your own profile with the contact's photo URL.
                        if (personId.equals(EyuPreference.I().getPersonId())) {
                            Intent intent = new Intent(CountryContactActivity.this,
                                    UserInfoActivity.class);
                            intent.putExtra("photo_url", members.getPhoto());
                            startActivity(intent);
                        } else {
                            // For anyone else, a User is built from the contact and passed to the
                            // other-user profile. Its organame is taken from the contact's state
                            // field.
                            User contact = new User();
                            contact.setPersonId(personId);
                            contact.setName(members.getName());
                            contact.setMobnum(members.getMobnum());
                            contact.setUserType(members.getUserType());
                            contact.setOrganame(members.getState());
                            contact.setPhoto(members.getPhoto());
                            Intent intent = new Intent(CountryContactActivity.this,
                                    OtherUserInfoActivity.class);
                            intent.putExtra("user", contact);
                            startActivity(intent);
                        }
                        break;
                    }
                    case LOAD_CLASS: {
                        CountryHistoryClassBean userBean = mClassItemList.get(groupPosition).get(
                                childPosition);
                        Intent intent = new Intent(CountryContactActivity.this, ChatActivity.class);
                        intent.putExtra("chatId", userBean.getGroupid());
                        // The chat title is the first entry of the bean's groupnames list, cast to
                        // String.
                        intent.putExtra("chatName", (String) userBean.getGroupnames().get(0));
                        intent.putExtra("chatUserType", "");
                        intent.putExtra("isGroup", 1);
                        startActivity(intent);
                        break;
                    }
                    case LOAD_GROUP: {
                        Group groupBean = mGroupItemList.get(groupPosition).get(childPosition);
                        Intent intent = new Intent(CountryContactActivity.this,
                                GroupDetailActivity.class);
                        intent.putExtra("chatId", groupBean.getGroupId());
                        intent.putExtra("chatName", groupBean.getGroupName());
                        intent.putExtra("createTime", groupBean.getCreateTime());
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
                // Returning true marks the child click as handled.
                return true;
            }
        });
        // Each adapter is built once over the initial lists. The load paths later call setData
        // with the replacement lists and reattach the adapter with setAdapter.
        mContactAdapter = new CountryExpandListAdapter(this, mFriendGroupNameList, mItemList);
        mClassAdapter = new CountryClassExpandListAdapter(this, mClassGroupList, mClassItemList);
        mGroupAdapter = new CountryGroupExpandListAdapter(this, mGroupList, mGroupItemList);

    }

    /**
     * The index is stored first so that async results can tell which tab is current. Both the list
     * and the no-data view are hidden so the previous tab's content is not shown while loading.
     * Only the friend tab shows the search bar, and an index other than 0 to 2 does nothing.
     */
    private void loadData(int index) {
        if (index == LOAD_FRIEND) {
            mDefLoadIndex = 0;
            mNoData.setVisibility(View.GONE);
            mExpandableListView.setVisibility(View.GONE);
            changeFriendStatus();
            mContact_search_layout.setVisibility(View.VISIBLE);
            new LoadFriendTask().execute();
        } else if (index == LOAD_CLASS) {
            mDefLoadIndex = 1;
            mNoData.setVisibility(View.GONE);
            mExpandableListView.setVisibility(View.GONE);
            changeClassStatus();
            mContact_search_layout.setVisibility(View.GONE);
            new LoadClassTask().execute();
        } else if (index == LOAD_GROUP) {
            mDefLoadIndex = 2;
            mNoData.setVisibility(View.GONE);
            mExpandableListView.setVisibility(View.GONE);
            changeGroupStatus();
            mContact_search_layout.setVisibility(View.GONE);
            new LoadGroupTask().execute();
        }
    }

    /**
     * Repeats the tab setup because it is reached from LoadFriendTask.onPostExecute. It requests
     * friends by person id, org id and user type, and handles the reply only in OnEnd.
     */
    private void getFriendData() {
        mDefLoadIndex = 0;
        mContact_search_layout.setVisibility(View.VISIBLE);
        changeFriendStatus();
        showDialog();
        CountryContactManager countryContactManager = new CountryContactManager();
        countryContactManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String errorMsg) {

            }

            @Override
            public void OnEnd(String result) {
                // The dialog is dismissed before the tab check, so it closes even when the reply
                // is dropped.
                dismissdialog();
                // If the user switched to another tab while the request was pending, the reply is
                // discarded so it does not overwrite that tab's list.
                if (mDefLoadIndex != LOAD_FRIEND) {
                    return;
                }
                if (!TextUtils.isEmpty(result)) {
                    mFriendGroupNameList = CountryContactManager.getContactGroupNameList(result);
                    // An empty reply, or one with no groups, shows the no-data text in place of
                    // the list.
                    if (mFriendGroupNameList == null || mFriendGroupNameList.size() <= 0) {
                        mExpandableListView.setVisibility(View.GONE);
                        mNoData.setVisibility(View.VISIBLE);
                        mNoData.setText("\u6682\u65e0\u8054\u7cfb\u4eba");
                    } else {
                        mItemList = CountryContactManager.getFriendList(result);
                        // Both lists are saved before the time stamp is written. From that moment
                        // LoadFriendTask treats the cache as fresh for GET_CONTACT_DATA_TIME.
                        EyuApplication.I.saveObject(mFriendGroupNameList, mJyUser.getPersonid()
                                + "contactGroupNameList");
                        EyuApplication.I.saveObject(mItemList, mJyUser.getPersonid()
                                + "contactList");
                        EyuPreference
                                .I()
                                .putLong(mJyUser.getPersonid() + "get_contact_time",
                                        System.currentTimeMillis());
                        mExpandableListView.setVisibility(View.VISIBLE);
                        mExpandableListView.setAdapter(mContactAdapter);
                        mContactAdapter.setData(mFriendGroupNameList, mItemList);
                    }
                } else {
                    mExpandableListView.setVisibility(View.GONE);
                    mNoData.setVisibility(View.VISIBLE);
                    mNoData.setText("\u6682\u65e0\u8054\u7cfb\u4eba");
                }
            }
        });
        countryContactManager.getFriend(mJyUser.getPersonid(), mJyUser.getOrgid(),
                mJyUser.getUsertype());
    }

    /**
     * Fetches the user's classes and shows them in the class tab. The class names are parsed with
     * the user's type, and the entries under them are parsed separately.
     */
    private void getClassData() {
        mDefLoadIndex = 1;
        mContact_search_layout.setVisibility(View.GONE);
        changeClassStatus();
        showDialog();
        CountryContactManager countryContactManager = new CountryContactManager();
        countryContactManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String errorMsg) {

            }

            @Override
            public void OnEnd(String result) {
                // The reply is applied without comparing mDefLoadIndex, so it sets the list
                // adapter whichever tab is active when it arrives.
                dismissdialog();
                if (!TextUtils.isEmpty(result)) {
                    mClassGroupList = CountryContactManager.getClassNameList(result,
                            mJyUser.getUsertype());
                    if (mClassGroupList == null || mClassGroupList.size() <= 0) {
                        mExpandableListView.setVisibility(View.GONE);
                        mNoData.setVisibility(View.VISIBLE);
                        mNoData.setText("\u6682\u65e0\u73ed\u7ea7");
                    } else {
                        // The class lists are cached under the historyClass keys and stamped with
                        // get_class_time, which LoadClassTask reads.
                        mClassItemList = CountryContactManager.getClassItemList(result);
                        EyuApplication.I.saveObject(mClassGroupList, mJyUser.getPersonid()
                                + "historyClassGroupList");
                        EyuApplication.I.saveObject(mClassItemList, mJyUser.getPersonid()
                                + "historyClassList");
                        EyuPreference.I().putLong(
                                mJyUser.getPersonid() + "get_class_time",
                                System.currentTimeMillis());
                        mExpandableListView.setVisibility(View.VISIBLE);
                        mExpandableListView.setAdapter(mClassAdapter);
                        mClassAdapter.setData(mClassGroupList, mClassItemList);
                    }
                } else {
                    mExpandableListView.setVisibility(View.GONE);
                    mNoData.setVisibility(View.VISIBLE);
                    mNoData.setText("\u6682\u65e0\u73ed\u7ea7");
                }
            }
        });
        countryContactManager.getClass(mJyUser.getPersonid());
    }

    /**
     * Fetches the user's groups by person id and shows them in the groups tab, with the same
     * cache-and-stamp steps as the other two tabs.
     */
    private void getGroupData() {
        mDefLoadIndex = 2;
        mContact_search_layout.setVisibility(View.GONE);
        changeGroupStatus();

        showDialog();
        CountryContactManager countryContactManager = new CountryContactManager();
        countryContactManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String errorMsg) {

            }

            @Override
            public void OnEnd(String result) {
                dismissdialog();
                if (!TextUtils.isEmpty(result)) {
                    // Top-level groups come from getGroupNameList. If it yields none, the no-data
                    // text is shown and nothing is cached.
                    mGroupList = CountryContactManager.getGroupNameList(result);
                    if (mGroupList == null || mGroupList.size() <= 0) {
                        mExpandableListView.setVisibility(View.GONE);
                        mNoData.setVisibility(View.VISIBLE);
                        mNoData.setText("\u6682\u65e0\u7fa4\u7ec4");
                    } else {
                        // Both group lists are written to the cache. The time stamp under
                        // get_group_time gates their reuse in LoadGroupTask.
                        mGroupItemList = CountryContactManager.getGroupItemList(result);
                        EyuApplication.I.saveObject(mGroupList, mJyUser.getPersonid()
                                + "groupList");
                        EyuApplication.I.saveObject(mGroupItemList, mJyUser.getPersonid()
                                + "groupItemList");
                        EyuPreference.I().putLong(
                                mJyUser.getPersonid() + "get_group_time",
                                System.currentTimeMillis());
                        mExpandableListView.setVisibility(View.VISIBLE);
                        mExpandableListView.setAdapter(mGroupAdapter);
                        mGroupAdapter.setData(mGroupList, mGroupItemList);
                    }
                } else {
                    mExpandableListView.setVisibility(View.GONE);
                    mNoData.setVisibility(View.VISIBLE);
                    mNoData.setText("\u6682\u65e0\u7fa4\u7ec4");
                }
            }
        });
        countryContactManager.getGroup(mJyUser.getPersonid());
    }

    @Override
    public void onClick(View v) {
        // Title ids map to tab indexes: friends 0, groups 2, classes 1.
        if (v.getId() == R.id.friend_title) {
            loadData(0);
        } else if (v.getId() == R.id.group_title) {
            loadData(2);
        } else if (v.getId() == R.id.class_title) {
            loadData(1);
        } else if (v.getId() == R.id.leftBtn) {
            finish();
        } else if (v.getId() == R.id.message_search_RelativeLayout) {
            showSearchAnim();
        }
    }

    /**
     * Runs on LoadFriendTask's background thread once the stamp has expired. It deletes both
     * cached friend lists and, through deleteInTx in one transaction, every Contact row typed
     * CONTACTS_FRIEND. The time stamp is left alone, so only a successful fetch writes a new one.
     */
    private void clearContactCache() {
        EyuApplication.I.delCache(mJyUser.getPersonid()
                + "contactGroupNameList");
        EyuApplication.I.delCache(mJyUser.getPersonid() + "contactList");
        QueryBuilder<Contact> queryBuilder = mContactDao.queryBuilder();
        queryBuilder.where(ContactDao.Properties.Type.eq(CountryContactsUtil.CONTACTS_FRIEND));
        mContactDao.deleteInTx(queryBuilder.list());
    }

    /**
     * Deletes both cached class lists and every Contact row typed CONTACTS_CLASS. It is called
     * from LoadClassTask's background thread when the class stamp has expired.
     */
    private void clearClassCache() {
        EyuApplication.I.delCache(mJyUser.getPersonid() + "historyClassGroupList");
        EyuApplication.I.delCache(mJyUser.getPersonid() + "historyClassList");
        QueryBuilder<Contact> queryBuilder = mContactDao.queryBuilder();
        queryBuilder.where(ContactDao.Properties.Type.eq(CountryContactsUtil.CONTACTS_CLASS));
        mContactDao.deleteInTx(queryBuilder.list());
    }

    /**
     * Removes both cached group lists and every group-type Contact row.
     */
    private void clearGroupCache() {
        EyuApplication.I.delCache(mJyUser.getPersonid() + "groupList");
        EyuApplication.I.delCache(mJyUser.getPersonid() + "groupItemList");
        // The query selects only group-type rows, so friend and class rows stay in the table.
        QueryBuilder<Contact> queryBuilder = mContactDao.queryBuilder();
        queryBuilder.where(ContactDao.Properties.Type.eq(CountryContactsUtil.CONTACTS_GROUP));
        mContactDao.deleteInTx(queryBuilder.list());
    }

    /**
     * The selected tab title turns white and the other two turn #888888. The three change*Status
     * methods differ only in which title is selected.
     */
    private void changeGroupStatus() {
        mGroupTv.setSelected(true);
        mGroupTv.setTextColor(Color.WHITE);
        mFriendTv.setSelected(false);
        mFriendTv.setTextColor(Color.parseColor("#888888"));
        mClassTv.setSelected(false);
        mClassTv.setTextColor(Color.parseColor("#888888"));
    }

    private void changeClassStatus() {
        mClassTv.setSelected(true);
        mClassTv.setTextColor(Color.WHITE);
        mGroupTv.setSelected(false);
        mGroupTv.setTextColor(Color.parseColor("#888888"));
        mFriendTv.setSelected(false);
        mFriendTv.setTextColor(Color.parseColor("#888888"));
    }

    private void changeFriendStatus() {
        mFriendTv.setSelected(true);
        mFriendTv.setTextColor(Color.WHITE);
        mGroupTv.setSelected(false);
        mGroupTv.setTextColor(Color.parseColor("#888888"));
        mClassTv.setSelected(false);
        mClassTv.setTextColor(Color.parseColor("#888888"));
    }

    private void showSearchAnim() {
        // Slides the whole content view up by the back button's height. For example, with a 48 px
        // button it moves from y 0 to y -48 over 150 ms, and fillAfter keeps it there until the
        // popup is dismissed.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -mLeftBtn.getHeight());
        animation.setDuration(150);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The popup opens only after the slide ends, so its placement lines up with the
                // shifted layout.
                showPopupWindow();
            }
        });
        getRootView(this).startAnimation(animation);
    }

    @SuppressLint("NewApi")
    private void showPopupWindow() {
        // Builds the search popup, dims the window behind it and brings up the keyboard.
        // Dismissing it undoes the dimming and the slide.
        View contentView = LayoutInflater.from(this).inflate(R.layout.country_search_activity, null);
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setFocusable(true);
        // The background drawable is set because older PopupWindow versions only dismiss on an
        // outside touch or the back key when they have a background.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // ADJUST_RESIZE lets the popup shrink when the keyboard appears, so the results list stays
        // visible.
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismiss, full opacity is restored and the content slides back down from
                // -height to 0 over 500 ms, reversing showSearchAnim.
                backgroundAlpha(1.0f);
                TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -mLeftBtn.getHeight(), 0.0f);
                animation.setDuration(500);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                getRootView(CountryContactActivity.this).startAnimation(animation);
            }
        });

        // The negative y offset places the popup over the strip that the content view vacated when
        // it slid up.
        mPopupWindow.showAsDropDown(mLeftBtn, 0, -mLeftBtn.getHeight());
        backgroundAlpha(0.5f);
        // The views are wired after the popup is shown, and the keyboard is requested last.
        initSearchUI(contentView);
        popupInputMethodWindow();
    }

    /**
     * Binds the popup's views and wires cancel, clear, search-key, live typing, result clicks and
     * keyboard hiding. It runs again for each new popup.
     */
    private void initSearchUI(View contentView) {
        mRightIcon = (ImageButton) contentView.findViewById(R.id.search_right_icon);
        mTip = (RelativeLayout) contentView.findViewById(R.id.tv_null_tip);

        mEditText = (EditText) contentView.findViewById(R.id.search);
        contentView.findViewById(R.id.search_cacel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mPopupWindow.dismiss();
            }
        });
        mRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The icon clears the text only while text is present. Clearing fires the text
                // watcher, which resets isClear and hides the icon, and the results adapter is
                // then detached.
                if (isClear == true) {
                    mEditText.setText("");
                    if (mHeaderListView != null)
                        mHeaderListView.setAdapter(null);
                }
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action hides the keyboard and runs the same search as
                // typing does.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mEditText.requestFocus();
                    mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    mKeySearchWord = mEditText.getText().toString();
                    search(mKeySearchWord);
                    return true;
                }
                return false;
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // A search runs on every change while text is present.
                if (arg0.length() > 0) {
                    isClear = true;
                    mRightIcon.setVisibility(View.VISIBLE);
                    mRightIcon.setBackgroundResource(R.drawable.search_clear);
                    mKeySearchWord = arg0.toString();
                    search(mKeySearchWord);
                } else {
                    isClear = false;
                    // Emptying the field hides the clear icon but leaves the last results shown.
                    mRightIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        mHeaderListView = (ListView) contentView.findViewById(R.id.pinnedListView);
        mHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 indexes mSearchContactList, the list the adapter was built on. The click
                // then branches on own versus other profile as in the friend tab.
                Contact members = mSearchContactList.get(arg2);
                User contact = new User();
                String personId = members.getPersonId();
                contact.setPersonId(personId);
                contact.setName(members.getName());
                contact.setMobnum(members.getMobnum());
                contact.setUserType(members.getUserType());
                contact.setOrganame(members.getState());
                contact.setPhoto(members.getPhoto());
                if (personId.equals(EyuPreference.I().getPersonId())) {
                    Intent intent = new Intent(CountryContactActivity.this, UserInfoActivity.class);
                    intent.putExtra("photo_url", members.getPhoto());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(CountryContactActivity.this,
                            OtherUserInfoActivity.class);
                    intent.putExtra("user", contact);
                    startActivity(intent);
                }
            }
        });
        mHeaderListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Touching the results hides the keyboard. Returning false lets scrolling and item
                // clicks proceed normally.
                if (mImm != null && mImm.isActive()) {
                    mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    /**
     * Results come only from the friend lists held in mItemList, whichever tab is active. For
     * example, with key "an" and members Ann, Dan, Ann, Bob, the result is Ann then Dan.
     */
    private void search(String key) {

        // The list is cleared in place rather than replaced, because the adapter and the click
        // handler hold this instance.
        if (mSearchContactList != null && mSearchContactList.size() > 0) {
            mSearchContactList.clear();
        }

        for (int i = 0; i < mItemList.size(); i++) {
            ArrayList<Contact> friendMemberses = mItemList.get(i);
            for (int j = 0; j < friendMemberses.size(); j++) {
                Contact m = friendMemberses.get(j);
                // Matching uses String.contains, so it is a case-sensitive substring test.
                if (m.getName().contains(key)) {
                    boolean isExit = false;
                    // A match is added only if no contact already in the results has exactly the
                    // same name. Two people with the same name therefore appear once, as the first
                    // one found.
                    for (Contact c : mSearchContactList) {
                        if (c.getName().equals(m.getName())) {
                            isExit = true;
                        }
                    }
                    if (!isExit) {
                        mSearchContactList.add(m);
                    }
                }
            }
        }

        if (mSearchContactList.size() == 0) {
            // With no results, the popup height is set to 500 pixels and the empty tip replaces
            // the list.
            mPopupWindow.setHeight(500);
            mTip.setVisibility(View.VISIBLE);
            mHeaderListView.setVisibility(View.GONE);
        } else {
            mTip.setVisibility(View.GONE);
            mHeaderListView.setVisibility(View.VISIBLE);
            mHeaderListView.setAdapter(new CountrySearchAdapter(this, mSearchContactList));
        }
    }

    /**
     * mImm is assigned only here, and the touch listener tolerates it being null before then.
     * Posting with zero delay runs the toggle after the current UI message, which is after the
     * popup has been shown.
     */
    private void popupInputMethodWindow() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mImm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 0);
    }

    /**
     * Returns the first child of the content frame, which is the root of the layout set in
     * onCreate. This is the view that both search slide animations move.
     */
    private static View getRootView(Activity context) {
        return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Sets the window's alpha: 0.5 dims the screen behind the popup and 1.0 restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Decides off the UI thread whether the cached friend lists can be shown. A false result makes
     * onPostExecute fetch from the server.
     */
    private class LoadFriendTask extends AsyncTask<Void, Void, Boolean> {
        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean b;
            // If no stamp exists, the default of now makes the elapsed time about 0. The cache
            // reads then find nothing and the result is false, which leads to a server fetch.
            long pre_time = EyuPreference.I().getLong(
                    mJyUser.getPersonid() + "get_contact_time",
                    System.currentTimeMillis());
            // For example, with a stamp saved at T, a load at T plus 3 h gives 10,800,000 >
            // 7,200,000, so the cache is cleared and refetched. At T plus 1 h, the cache is read.
            if ((System.currentTimeMillis() - pre_time) > GET_CONTACT_DATA_TIME) {
                clearContactCache();
                b = false;
            } else {
                // The current lists, which may be the instances the adapter holds, are emptied
                // before the references are replaced by the cached copies.
                if (mFriendGroupNameList != null) {
                    mFriendGroupNameList.clear();
                }
                if (mItemList != null) {
                    mItemList.clear();
                }
                mFriendGroupNameList = (ArrayList<Group>) EyuApplication.I
                        .readObject(mJyUser.getPersonid() + "contactGroupNameList");
                mItemList = (ArrayList<ArrayList<Contact>>) EyuApplication.I
                        .readObject(mJyUser.getPersonid() + "contactList");
                if (mFriendGroupNameList == null || mItemList == null)
                    b = false;
                else {
                    // Returns true only when both cached lists exist and are non-empty.
                    b = mFriendGroupNameList.size() == 0 || mItemList.size() == 0 ? false : true;
                }
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A result for a tab the user has already left is dropped.
            if (mDefLoadIndex != LOAD_FRIEND) {
                return;
            }
            if (result) {
                mExpandableListView.setVisibility(View.VISIBLE);
                mExpandableListView.setAdapter(mContactAdapter);
                mContactAdapter.setData(mFriendGroupNameList, mItemList);
                // Expanding group 0 is possible because a true result guarantees at least one
                // group.
                mExpandableListView.expandGroup(0);
            } else {
                getFriendData();
            }
        }
    }

    /**
     * Decides whether the cached class lists under get_class_time can be shown without a server
     * request.
     */
    private class LoadClassTask extends AsyncTask<Void, Void, Boolean> {
        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean b;
            long pre_time = EyuPreference.I().getLong(
                    mJyUser.getPersonid() + "get_class_time",
                    System.currentTimeMillis());
            // With the same two-hour window, an expired class stamp clears the class cache and
            // forces getClassData.
            if ((System.currentTimeMillis() - pre_time) > GET_CONTACT_DATA_TIME) {
                clearClassCache();
                b = false;
            } else {
                if (mClassGroupList != null) {
                    mClassGroupList.clear();
                }
                mClassGroupList = (ArrayList<Group>) EyuApplication.I
                        .readObject(mJyUser.getPersonid() + "historyClassGroupList");

                if (mClassItemList != null) {
                    mClassItemList.clear();
                }
                mClassItemList = (ArrayList<ArrayList<CountryHistoryClassBean>>) EyuApplication.I
                        .readObject(mJyUser.getPersonid() + "historyClassList");

                if (mClassGroupList == null || mClassItemList == null)
                    b = false;
                else {
                    b = mClassGroupList.size() == 0 || mClassItemList.size() == 0 ? false : true;
                }
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // This result is applied without checking mDefLoadIndex, so it attaches the class
            // adapter or starts getClassData whichever tab is active.
            if (result) {
                mExpandableListView.setVisibility(View.VISIBLE);
                mExpandableListView.setAdapter(mClassAdapter);
                mClassAdapter.setData(mClassGroupList, mClassItemList);
                mExpandableListView.expandGroup(0);
            } else {
                getClassData();
            }
        }
    }

    /**
     * Decides whether the cached group lists under get_group_time can be shown without a server
     * request.
     */
    private class LoadGroupTask extends AsyncTask<Void, Void, Boolean> {
        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean b;
            long pre_time = EyuPreference.I().getLong(
                    mJyUser.getPersonid() + "get_group_time",
                    System.currentTimeMillis());
            // An expired group stamp clears the group cache and Contact rows and forces
            // getGroupData.
            if ((System.currentTimeMillis() - pre_time) > GET_CONTACT_DATA_TIME) {
                clearGroupCache();
                b = false;
            } else {
                // Only mGroupList is emptied before both references are replaced from the cache.
                if (mGroupList != null) {
                    mGroupList.clear();
                }
                mGroupList = (ArrayList<Group>) EyuApplication.I.readObject(mJyUser.getPersonid()
                        + "groupList");
                mGroupItemList = (ArrayList<ArrayList<Group>>) EyuApplication.I
                        .readObject(mJyUser.getPersonid() + "groupItemList");
                // Both group lists must be present and non-empty to skip the server.
                if (mGroupList == null || mGroupItemList == null)
                    b = false;
                else {
                    b = mGroupList.size() == 0 || mGroupItemList.size() == 0 ? false : true;
                }
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A true result shows the cached groups and expands the first one. A false result
            // falls through to getGroupData.
            if (result) {
                mExpandableListView.setVisibility(View.VISIBLE);
                mExpandableListView.setAdapter(mGroupAdapter);
                mGroupAdapter.setData(mGroupList, mGroupItemList);
                mExpandableListView.expandGroup(0);
            } else {
                getGroupData();
            }
        }
    }

}
