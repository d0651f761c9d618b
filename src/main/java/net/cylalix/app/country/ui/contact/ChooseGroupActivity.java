/*
 * Shows the user's groups and discussion groups in a pinned-section list and opens a chat for the
 * one tapped. onCreate registers for EventBus events and calls initUI, which shows a progress
 * dialog, wires the header and list, and starts a GroupTask. The task reads Group rows from the
 * local database in the background and hands them to setupUI, which turns each one into a Contact
 * for the adapter. Group broadcasts received through onEventMainThread start a fresh GroupTask to
 * reload the list, and onDestroy removes the EventBus registration.
 */
package net.cylalix.app.country.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.Group;
import net.cylalix.app.country.db.GroupDao;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.task.MsgGroupTask;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.contact.adapter.GroupHeaderAdapter;
import net.cylalix.app.country.ui.message.ChatActivity;
import net.cylalix.app.country.utils.HanziConver;
import net.cylalix.app.country.widget.EmptyView;
import net.cylalix.app.country.widget.pinnedlistview.PinnedSectionListView;

public class ChooseGroupActivity extends BaseActivity implements
        View.OnClickListener {

    private static String TAG = ChooseGroupActivity.class.getSimpleName();

    private TextView mCancelTextView;
    private TextView mTitleTextView;

    private GroupHeaderAdapter mContactAdapter;
    private PinnedSectionListView mSectionlistview;

    /**
     * Backing list for the adapter; setupUI clears and refills it on every load, with open groups
     * first and discussion groups after them.
     */
    private List<Contact> mNewContact = new ArrayList<Contact>();
    private EmptyView mEmpty_view;

    private ImageButton mLeftBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_contact_view);
        EventBus.getDefault().register(this);
        initUI();
    }

    private void initUI() {
        // This dialog is closed by dismissdialog at the start of setupUI, or in GroupTask when
        // the database returns no groups.
        showDialog();
        // 初始化头部
        this.findViewById(R.id.contact_ti_parent).setVisibility(View.VISIBLE);
        mLeftBtn = (ImageButton) findViewById(R.id.leftBtn);
        // A second listener is set on this same button further down, and a view keeps only its
        // latest click listener, so that later one is the one that runs.
        mLeftBtn.setOnClickListener(this);
        mCancelTextView = (TextView) this.findViewById(R.id.cancel);
        mCancelTextView.setText(R.string.goback);
        mCancelTextView.setOnClickListener(this);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mTitleTextView.setText(R.string.select_group);
        mLeftBtn = (ImageButton) this.findViewById(R.id.leftBtn);
        mLeftBtn.setVisibility(View.VISIBLE);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSectionlistview = (PinnedSectionListView) findViewById(R.id.pinsectionlistview);
        mSectionlistview.setShadowVisible(false);
        mSectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Each row is a Contact built by setupUI, whose personId holds the group id.
                Contact item = (Contact) parent.getAdapter().getItem(position);
                String personId = item.getPersonId();
                // Rows with no id, or whose id equals the signed-in user's own person id, open
                // nothing.
                if (!TextUtils.isEmpty(personId) && !personId.equals(EyuPreference.I().getPersonId())) {
                    Intent intent = new Intent(ChooseGroupActivity.this, ChatActivity.class);
                    intent.putExtra("chatId", personId);
                    String realName = item.getName();
                    intent.putExtra("chatName", realName);
                    intent.putExtra("chatUserType", "");
                    intent.putExtra("isOpen", item.getIsOpen());
                    // The chat is always opened as a group chat (isGroup 1), with an empty user
                    // type and the row's open flag.
                    intent.putExtra("isGroup", 1);
                    startActivity(intent);
                }
            }
        });

        mEmpty_view = (EmptyView) findViewById(R.id.empty_view);
        mEmpty_view.setOnLoadListener(new EmptyView.OnLoadListener() {

            @Override
            public void onLoad() {

                GroupTask task = new GroupTask();
                // This class's doInBackground never reads its Long argument, so a retry simply
                // queries the database again.
                task.execute(8l);
            }
        });
        GroupTask task = new GroupTask();
        task.execute(8l);

    }

    private void setupUI(List<Group> list) {
        dismissdialog();
        List<Integer> sectionPos = new ArrayList<Integer>();

        List<Contact> gList = new ArrayList<Contact>();
        List<Contact> dList = new ArrayList<Contact>();
        HanziConver inst = HanziConver.getInst(EyuApplication.I);
        for (Group g : list) {
            Contact item = new Contact();
            String name = g.getGroupName();
            String personId = g.getGroupId();
            int isGroup = 1;
            boolean isOpen = g.getIsOpen();
            String sectionName = "我的群";
            if (!isOpen) {
                sectionName = "我的常用讨论组";
            }
            // The pinyin is taken from the section title, not from the group name, so every row in
            // a section gets the same pinYin and one-letter zimu; if the converter yields an empty
            // string, zimu stays empty too.
            String pinYin = inst.getPinYinFromFile(sectionName)[0].toUpperCase(Locale.getDefault());
            String zimu = pinYin;
            if (pinYin.length() > 0) {
                zimu = pinYin.substring(0, 1);
            }
            String photo = g.getPhoto();
            String state = g.getState();

            item.setName(name);
            item.setPinYin(pinYin);
            item.setZimu(zimu);
            item.setPersonId(personId);
            item.setIsGroup(isGroup);
            item.setIsOpen(isOpen);
            item.setPhoto(photo);
            item.setState(state);

            if (isOpen) {
                // 我的群
                gList.add(item);
            } else {
                // 讨论组
                dList.add(item);
            }
        }

        sectionPos.clear();
        mNewContact.clear();

        // No header rows are inserted and sectionPos stays empty, so the adapter gets a flat list:
        // two open groups and one discussion group give three rows, in that order.
        if (gList.size() > 0) {
            mNewContact.addAll(gList);
        }

        if (dList.size() > 0) {
            mNewContact.addAll(dList);
        }

        if (ChooseGroupActivity.this != null) {
            // A new adapter is built on each load rather than notifying the previous one.
            mContactAdapter = new GroupHeaderAdapter(ChooseGroupActivity.this, mNewContact,
                    sectionPos);
            mSectionlistview.setAdapter(mContactAdapter);
        }
    }


    /**
     * EventBus calls this on the main thread for every posted Bundle; only bundles whose
     * "broadcast" value names the group broadcast are acted on.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        String broadcast = bundle.getString("broadcast");
        if (TextUtils.isEmpty(broadcast)) {
            return;
        }

        // 群组广播：相关动作后重新加载群列表
        if (broadcast.equals("net.cylalix.app.eyu.broadcast.Group")) {
            int action = bundle.getInt("action");
            // Actions 1, 3, 4, 6, 8, 9 and 10 reload the list; any other value, including 0 when
            // the key is absent, is ignored.
            switch (action) {
                case 1:
                case 3:
                case 4:
                case 6:
                case 8:
                case 9:
                case 10:
                    GroupTask gTask = new GroupTask();
                    gTask.execute();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // leftBtn's listener is replaced in initUI, so only the cancel text still reaches this
        // switch; both close the activity.
        switch (v.getId()) {
            case R.id.leftBtn:
            case R.id.cancel:
                finish();
                break;
        }

    }

    /**
     * Loads groups off the main thread; the Long parameter is accepted but not read.
     */
    private class GroupTask extends AsyncTask<Long, Integer, List<Group>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Group> doInBackground(Long... params) {
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            GroupDao groupsDao = daoSession.getGroupDao();


            QueryBuilder<Group> gQb = groupsDao.queryBuilder();
            // Keeps groups that are open or whose Often column is 1, sorted by IsOpen descending
            // so that open groups come first.
            gQb.where(gQb.or(GroupDao.Properties.IsOpen.eq(true),GroupDao.Properties.Often.eq(1)));
            gQb.orderDesc(GroupDao.Properties.IsOpen);
            List<Group> list = gQb.list();
            return list;
        }

        @Override
        protected void onPostExecute(List<Group> result) {
            // The loading animation is stopped only while the empty view is showing.
            if (mEmpty_view != null && mEmpty_view.getVisibility() == View.VISIBLE) {
                mEmpty_view.stopAnimation();
            }
            if (result != null && result.size() > 0) {
                setupUI(result);
                mEmpty_view.setVisibility(View.GONE);
            } else {
                dismissdialog();
                // An empty result shows nothing and posts a MsgGroupTask instead; the list fills
                // only when a later reload broadcast or the empty view's retry runs another
                // GroupTask.
                MsgGroupTask task = new MsgGroupTask(ChooseGroupActivity.this, 1);
                task.postMsg();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back always finishes the activity and reports the key as handled; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
