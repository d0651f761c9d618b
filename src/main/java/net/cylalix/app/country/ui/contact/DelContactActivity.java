/*
 * Lets the user tick members of a group chat for removal. The members arrive as a serializable
 * "contacts" extra. mDefList keeps a full copy for searching and for the final result, while the
 * creator is dropped from the first list shown and can never be ticked. Tapping a row toggles it
 * in mRemoveList and updates the delete button's count, and typing filters mDefList by name.
 * Delete checks the network and the IM connection, then JoinGroupTask sends a remove action. When
 * an EventBus Bundle with operate "insertOrReplace" arrives, the remaining members go back as the
 * activity result and the screen closes.
 */
package net.cylalix.app.country.ui.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.IMConnectorManager;
import net.cylalix.app.country.im.task.MsgGroupTask;
import net.cylalix.app.country.utils.NetWorkUtil;
import net.cylalix.app.country.widget.RoundedImageView;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

/**
 * 
 * 删除群聊成员
 * 
 */
public class DelContactActivity extends SwipeBackActivity implements View.OnClickListener {

    private TextView mTitleTextView;

    private TextView mCancelTextView;

    private TextView mDelBtn;

    private LayoutInflater mLayoutInflater;

    private EditText mEditText;

    /**
     * Full member list including the creator, copied before removeMyself. Searching and clearing
     * the search show it, and the result sent back is this list minus mRemoveList.
     */
    private List<Contact> mDefList = new ArrayList<Contact>();

    /**
     * Contacts ticked for removal, in tap order. It survives filtering, so getView restores each
     * row's checkbox from it.
     */
    private List<Contact> mRemoveList = new ArrayList<Contact>();

    /**
     * The list shown first: the intent's list itself, with the creator taken out by removeMyself.
     */
    private List<Contact> mMembersList = new ArrayList<Contact>();

    private ListView mListView;

    private MemberAdapter mMemberAdapter;

    private String mKeySearchWord;

    /**
     * Group id from the "chatId" extra; it is sent with the removal and returned in the result.
     */
    private String mChatId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.del_contact_view);
        EventBus.getDefault().register(this);
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mChatId = getIntent().getStringExtra("chatId");

        mTitleTextView = (TextView) findViewById(R.id.title);
        mTitleTextView.setText(R.string.chat_members);
        mTitleTextView.setOnClickListener(this);
        mCancelTextView = (TextView) findViewById(R.id.cancel);
        mCancelTextView.setText(R.string.app_cancel);
        mCancelTextView.setOnClickListener(this);
        mDelBtn = (TextView) findViewById(R.id.delBtn);
        mDelBtn.setVisibility(View.VISIBLE);
        mDelBtn.setText(R.string.del_members);
        mDelBtn.setOnClickListener(this);
        // Stays unclickable until at least one member is ticked; the item click handler switches
        // it on and off.
        mDelBtn.setClickable(false);
        mEditText = (EditText) findViewById(R.id.search);
        mEditText.setEnabled(true);

        mMembersList =
            (ArrayList<Contact>) getIntent().getSerializableExtra("contacts");

        // A missing or empty list skips both the copy and the creator removal.
        if (mMembersList != null && mMembersList.size() > 0) {
            // Must run before removeMyself so that mDefList still holds the creator.
            copyData();
            Log.d("T9", " mDefList = " + mDefList.size());
            removeMyself(mMembersList);
        }

        mListView = (ListView) findViewById(R.id.listview);
        mMemberAdapter = new MemberAdapter();
        mMemberAdapter.setList(mMembersList);
        mListView.setAdapter(mMemberAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter's current list, which may be a search result, so
                // the position is resolved through the adapter rather than mMembersList. Taps on
                // the creator are ignored.
                Contact contact = (Contact) parent.getAdapter().getItem(position);
                if (contact.getIsCreater()) return;
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                // The checkbox state decides the toggle: unticking drops the contact and ticking
                // appends it. After two members are ticked, the button reads the del_members text
                // followed by "(2)".
                if (viewHolder.cb.isChecked()) {
                    viewHolder.cb.setChecked(false);
                    if (mRemoveList != null && mRemoveList.size() > 0) {
                        if (mRemoveList.contains(contact)) mRemoveList.remove(contact);
                    }
                } else {
                    mRemoveList.add(contact);
                    viewHolder.cb.setChecked(true);
                }
                int delSize = mRemoveList.size();
                if (delSize > 0) {
                    mDelBtn.setClickable(true);
                    mDelBtn.setText(getResources().getString(R.string.del_members) + "(" + delSize
                        + ")");
                } else {
                    mDelBtn.setClickable(false);
                    mDelBtn.setText(R.string.del_members);
                }

            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text runs a search. Clearing the field shows mDefList rather than
                // mMembersList, so the creator row reappears, still without a checkbox.
                if (s.length() > 0) {
                    mKeySearchWord = s.toString();
                    search(mKeySearchWord);
                } else {
                    noSearchResult();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}

        });
    }

    /**
     * Copies element by element, so removing the creator from mMembersList leaves mDefList intact;
     * the Contact objects themselves are shared.
     */
    private void copyData() {
        for (int i = 0; i < mMembersList.size(); i++) {
            mDefList.add(mMembersList.get(i));
        }
    }

    /**
     * Removes only the first contact flagged as creator. The break right after the removal also
     * stops the index loop on a list that has just shrunk.
     */
    private void removeMyself(List<Contact> list) {
        List<Contact> _list = new ArrayList<Contact>();
        for (int i = 0; i < list.size(); i++) {
            Contact contact = list.get(i);
            if (contact.getIsCreater()) {
                list.remove(contact);
                _list.add(contact);
                break;
            }
        }
    }

    /**
     * Case-sensitive substring match on the full member list; for example, "an" matches "Zhang".
     * Each call builds a new list and swaps it into the adapter.
     */
    private void search(String str) {
        List<Contact> mList = new ArrayList<Contact>();
        for (int i = 0; i < mDefList.size(); i++) {
            Contact contact = mDefList.get(i);
            String name = contact.getName();
            if (name.contains(str)) // 按名字匹配关键字
            {
                mList.add(contact);
            }
        }

        if (mMemberAdapter != null) {
            mMemberAdapter.setList(mList);
        }
    }

    private void noSearchResult() {
        if (mMemberAdapter != null) mMemberAdapter.setList(mDefList);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without setting a result, so the caller gets the default cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            finish();
        } else if (v.getId() == R.id.delBtn) {
            createChat();
        }
    }

    /**
     * Shows a toast and returns when the device is offline or the IM connection is down. Otherwise
     * it starts the task with mDefList, which the task only checks for presence; it reads
     * mRemoveList directly.
     */
    private void createChat() {
        if (!NetWorkUtil.isAvailable(this)) {
            Toast.makeText(DelContactActivity.this, R.string.network_offline,
                Toast.LENGTH_SHORT).show();
            return;
        }
        if (!IMConnectorManager.getInstance().isConnected()) {
            Toast.makeText(DelContactActivity.this, R.string.network_nogood,
                Toast.LENGTH_SHORT).show();
            return;
        }
        new JoinGroupTask().execute(mDefList);
    }

    public class MemberAdapter extends BaseAdapter {

        /**
         * Held by reference, not copied, so it may be mMembersList, mDefList or a search result.
         */
        private List<Contact> selectedList = new ArrayList<Contact>();

        @Override
        public int getCount() {
            return selectedList.size();
        }

        @Override
        public Object getItem(int position) {
            return selectedList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setList(List<Contact> list) {
            this.selectedList = list;
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Contact contact =
                (Contact) getItem(position);
            ViewHolder mHolder = null;

            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.choose_row_item, null);
                mHolder.headimg = (RoundedImageView) convertView.findViewById(R.id.headimg);
                mHolder.name = (TextView) convertView.findViewById(R.id.name);
                mHolder.cb = (CheckBox) convertView.findViewById(R.id.cb);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            String diandino = contact.getPersonId();
            if (mHolder.headimg != null && !TextUtils.isEmpty(diandino)) {
                String userHeadUri =
                    "http://api.messenger.example/edu_messenger/usermanage/queryHead?diandino="
                        + diandino;
                ImageLoader.getInstance().displayImage(userHeadUri, mHolder.headimg,
                    displayOptions());
            }

            String name = contact.getName();
            if (mHolder.name != null) {
                mHolder.name.setText(name);
            }

            // Creator rows hide their checkbox. Every other row shows it and sets it from
            // mRemoveList, which resyncs recycled row views after scrolling or filtering.
            boolean isCreater = contact.getIsCreater();
            if (mHolder.cb != null && isCreater) {
                mHolder.cb.setVisibility(View.INVISIBLE);
            } else {
                mHolder.cb.setVisibility(View.VISIBLE);
                mHolder.cb.setChecked(mRemoveList.contains(contact));
            }

            return convertView;
        }
    }

    /**
     * onPreExecute shows a dialog and disables the delete button. doInBackground joins the ticked
     * person ids with commas, so ids A, B and C become "A,B,C", and posts action 3 with the group
     * id. onPostExecute only dismisses the dialog; the screen closes in onEventMainThread.
     */
    public class JoinGroupTask extends AsyncTask<List<Contact>, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            showDialog();
            mDelBtn.setClickable(false);
        }

        @Override
        protected Boolean doInBackground(List<Contact>... params) {
            // Returns true even when nothing is ticked; the post is skipped in that case.
            if (params == null || params.length == 0) return false;
            if (mRemoveList != null && mRemoveList.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < mRemoveList.size(); i++) {
                    sb.append(mRemoveList.get(i).getPersonId());
                    if (i != mRemoveList.size() - 1) sb.append(",");
                }
                Log.d("T9", " remove name = " + sb.toString());
                MsgGroupTask mgt = new MsgGroupTask(DelContactActivity.this);
                // 3: 移除群成员
                mgt.setAction(3);
                mgt.setDelUserName(sb.toString());
                mgt.setRemoveList(mRemoveList);
                mgt.setGroupId(mChatId);
                mgt.postMsg();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissdialog();
        }

    }

    /**
     * EventBus calls this on the main thread for any posted Bundle while the activity is
     * registered, from onCreate to onDestroy. Only operate "insertOrReplace" acts on it. Removed
     * members are taken out of mDefList, and the rest are wrapped in a new ArrayList to fit
     * putExtra's Serializable overload, with groupname as chatName.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            String _operate = bundle.getString("operate");
            String groupName = bundle.getString("groupname");
            if (!TextUtils.isEmpty(_operate) && _operate.equals("insertOrReplace")) {
                Intent _intent = new Intent();
                mDefList.removeAll(mRemoveList);
                _intent.putExtra("data", new ArrayList<Contact>(mDefList));
                _intent.putExtra("chatName", groupName);
                _intent.putExtra("chatId", mChatId);
                this.setResult(RESULT_OK, _intent);
                DelContactActivity.this.finish();
            }
        }
    }


    /**
     * Row views stored as each row's tag, so getView looks them up once per inflated row.
     */
    public static class ViewHolder {

        public RoundedImageView headimg;

        public TextView name;

        public CheckBox cb;

        public TextView section;
    }

    /**
     * Builds new options on each call. Images are cached in memory and on disk, the small default
     * user icon is shown while loading, for an empty URI and on failure, and bitmaps decode as
     * RGB_565 at 2 bytes per pixel.
     */
    public static DisplayImageOptions displayOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.resetViewBeforeLoading(true);
        builder.showImageOnLoading(R.drawable.ico_user_default_small);
        builder.showImageForEmptyUri(R.drawable.ico_user_default_small);
        builder.showImageOnFail(R.drawable.ico_user_default_small);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate; without it, EventBus would keep delivering to
        // this finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
