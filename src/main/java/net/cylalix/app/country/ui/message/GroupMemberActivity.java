/*
 * Shows the members of one group chat as an alphabetically sectioned list with an index bar, and
 * lets the user search them by name in a drop-down popup. The group id arrives as the "chatId"
 * intent extra. LoadUserTask reads the contacts whose account equals that id from the local
 * database off the main thread, and setupUI sorts them and builds the section rows. Tapping the
 * search bar slides the screen up and then opens the popup, where typing filters
 * mCurrentGroupMembers into mSearchResultList. Tapping a member in either list opens the
 * own-profile screen for the signed-in user and the other-user screen for anyone else.
 */
package net.cylalix.app.country.ui.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.db.ContactDao;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.User;
import net.cylalix.app.country.db.UserDao;
import net.cylalix.app.country.entity.ContactEducator;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.contact.adapter.ChatPinnedAdapter;
import net.cylalix.app.country.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.country.ui.settings.UserInfoActivity;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.widget.RoundedImageView;
import net.cylalix.app.country.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.country.widget.pinnedlistview.PinnedSectionListView;

public class GroupMemberActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Reset to a new empty list each time the search popup opens.
	 */
	private List<User> mContacts ;
	/**
	 * Set only when the keyboard is raised after the popup opens; the search key handler calls it
	 * directly, so that step must run first.
	 */
	private InputMethodManager imm;
	private ListAdapter adapter;

	/**
	 * Indexes into mMembersList of the header rows, shared with the adapter and the index bar.
	 */
	private List<Integer> mSectionPos = new ArrayList<Integer>();//记录首字母的位置
	/**
	 * Display rows in which each section's first contact appears twice, once as header and once as
	 * row, so positions here match list positions including headers.
	 */
	private List<Contact> mMembersList = new ArrayList<Contact>();
	private ChatPinnedAdapter mMemberAdapter;
	//分组搜索出来的数据
    private PinnedSectionListView listview;
	//索引条
	private IndexBarView mIndexbarView;
	private TextView title;
	private ImageButton RightIcon, leftBtn;
	private RelativeLayout tip;
	private EditText mEditText;
	private LinearLayout searchView;
	private ListView mHeaderListView;
	private PopupWindow popupWindow;
    private List<Contact> mSearchResultList = new ArrayList<Contact>();// 搜索结果
	private String keySearchWord;
	DaoSession daoSession;
	UserDao userDao;
	ContactDao contactDao;
	/**
	 * Replaced, not appended to, by each load; setupUI sorts this same list in place, so search
	 * results come out in sorted order.
	 */
	private List<Contact> mCurrentGroupMembers = new ArrayList<Contact>();// 根据聊天ID查询出的群成员
	/**
	 * Used as the account value that the contact query matches.
	 */
	private String groupId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.group_member_view);
		// The DAOs must exist before initUI starts the load task that queries contactDao.
		initDb();
		initUI();
	}

	void initDb(){
		daoSession = EyuApplication.I.getDaoSession();
		userDao = daoSession.getUserDao();
		contactDao = daoSession.getContactDao();
	}

	/****************************************** 初始化UI *************************************/
	/**
	 * 初始化UI
	 */
	private void initUI() {
		groupId = getIntent().getStringExtra("chatId");
		title = (TextView) findViewById(R.id.title);
		title.setText("群成员");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.VISIBLE);
		listview = (PinnedSectionListView) findViewById(R.id.pinsectionlistview);
		mMemberAdapter = new ChatPinnedAdapter(this, mMembersList, mSectionPos);
		mIndexbarView = (IndexBarView) findViewById(R.id.indexbar);
		listview.setAdapter(mMemberAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Positions include header rows; a header holds the same Contact as the row under
				// it, so tapping a header opens that section's first member.
				Contact currentUser = mMembersList.get(position);
				//获取该联系人信息
				User user=new User();
				String personId = currentUser.getPersonId();
				user.setPersonId(personId);
				user.setName(currentUser.getName());
				user.setMobnum(currentUser.getMobnum());
				user.setUserType(currentUser.getUserType());
				user.setPhoto(currentUser.getPhoto());
				//查看联系人资料
				if(!TextUtils.isEmpty(personId))
				if(personId.equals(EyuPreference.I().getPersonId())){
					Intent photointent = new Intent(GroupMemberActivity.this,UserInfoActivity.class);
					photointent.putExtra("photo_url",currentUser.getPhoto());
					startActivity(photointent);
				}else{
					Intent intent = new Intent(GroupMemberActivity.this, OtherUserInfoActivity.class);
					intent.putExtra("user", user);
					startActivity(intent);
				}
			}
		});

		findViewById(R.id.message_search_RelativeLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Slides the whole content view up by the back button's height over 150 ms;
				// fillAfter keeps it there while the popup covers the title bar, and the popup is
				// shown only once the slide ends.
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
						-leftBtn.getHeight());

				animation.setDuration(150);
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationEnd(Animation arg0) {
						showPopupWindow();// 展示popView
					}

				});
				final View myView = getRootView(GroupMemberActivity.this);
				myView.startAnimation(animation);
			}
		});
		// Members load after the adapter and listeners exist, since onPostExecute fills them.
		new LoadUserTask().execute(groupId);
	}

	@Override
	protected void onDestroy() {
		// The dismiss listener is removed first, so dismissing here neither resets the window
		// alpha nor starts the slide-back animation on a closing activity.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.setOnDismissListener(null);
			popupWindow.dismiss();
		}
		super.onDestroy();
	}

	/****************************************** 事件监听 *************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leftBtn:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 *	根据Contact结构出用户
	 */
	private User structureUser(Contact contact){
		User user = new User();
		user.setPersonId(contact.getPersonId());
		user.setName(contact.getName());
		user.setMobnum(contact.getMobnum());
		user.setUserType(contact.getUserType());
		user.setAccount(contact.getAccount());
		return user;
	}

	/**
	 * 将查询出来的Contact集合排序后分组
	 * @param result Contact集合
	 */
	private void setupUI(List<Contact> result) {
		// Both lists are rebuilt from scratch, so a repeated load does not stack sections.
		mMembersList.clear();
		mSectionPos.clear();
		Collections.sort(result, ContactEducator.comparator);

		// p2 is the contact that opened the current section, and once one with an empty letter has
		// opened a section, the next contact always opens another. Example: sorted A1, A2, B1 with
		// letters A, A, B give rows [A1, A1, A2, B1, B1] and section positions [0, 3].
		Contact p2 = new Contact();
		for (Contact p : result) {
			if (TextUtils.isEmpty(p2.getZimu())
					|| !p2.getZimu().equals(p.getZimu())) {
				mMembersList.add(p);
				// indexOf finds the header just appended, because the row copy is added after it.
				mSectionPos.add(mMembersList.indexOf(p));
				mMembersList.add(p);
				p2 = p;
			} else {
				mMembersList.add(p);
			}
		}
		if (mMemberAdapter != null) {
			mMemberAdapter.setList(mMembersList);
		}

		// The index bar gets the same row and header lists, so its letters jump to header
		// positions.
		mIndexbarView.setData(listview, mMembersList, mSectionPos);
		listview.setIndexbarView(mIndexbarView);
	}

	@SuppressLint("NewApi")
	private void showPopupWindow() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.search_bar_view, null);
		// Made focusable right after creation so the search field can take keyboard input;
		// INPUT_METHOD_NEEDED and ADJUST_RESIZE let the keyboard show beside it.
		popupWindow = new PopupWindow(contentView,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// On any dismissal the window brightness is restored and the content slides back down over
		// 500 ms from where the opening animation left it.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
				TranslateAnimation animation = new TranslateAnimation(0, 0,
						-leftBtn.getHeight(), 0);

				animation.setDuration(500);
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
					}

				});
				final View myView = getRootView(GroupMemberActivity.this);
				myView.startAnimation(animation);
			}
		});
		// Anchored to the back button with a negative y offset of its height, so the popup sits
		// where the title bar was before it slid away.
		popupWindow.showAsDropDown(leftBtn, 0, -leftBtn.getHeight());
		backgroundAlpha(0.5f);
		initDao();
		//初始化popup页面
		initSearchUI(contentView);
		// 弹出键盘
		popupInputMethodWindow();
	}

	/**
	 * Returns the root of the layout set by setContentView, which is the view both slide
	 * animations move.
	 */
	private static View getRootView(Activity context) {
		return ((ViewGroup) context.findViewById(android.R.id.content))
				.getChildAt(0);
	}

	private void popupInputMethodWindow() {
		// Posting, even with zero delay, defers the keyboard toggle until the current UI work,
		// including showing the popup, has finished.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);

			}
		}, 0);
	}

	/**
	 * 弹出popupWindow时背景变暗淡
	 *
	 * @param bgAlpha
	 *            暗淡度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Window alpha 0.5 dims the activity behind the popup; 1 restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	private void initDao() {
		mContacts = new ArrayList<User>();

	}

	private void initSearchUI(View contentView) {
		RightIcon = (ImageButton) contentView
				.findViewById(R.id.search_right_icon);
		tip = (RelativeLayout) contentView.findViewById(R.id.tv_null_tip);
		mEditText = (EditText) contentView.findViewById(R.id.search);
		contentView.findViewById(R.id.search_cacel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						popupWindow.dismiss();
					}
				});
		RightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text only makes the text watcher swap the icon back, so the old
				// results are removed here by dropping the list adapter.
				mEditText.setText("");

				if (mHeaderListView != null) {
					mHeaderListView.setAdapter(null);
				}
			}
		});
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// The search key hides the keyboard and searches the current text; an empty field
				// matches every member, since every name contains the empty string.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mEditText.requestFocus();
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					keySearchWord = mEditText.getText().toString();
					search(keySearchWord);
					return true;
				}
				return false;
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Each non-empty edit searches at once; an empty field only restores the
				// microphone icon and leaves earlier results on screen.
				if (s.length() > 0) {
					RightIcon.setBackgroundResource(R.drawable.search_clear);
					keySearchWord = s.toString();
					search(keySearchWord);
				} else {
					RightIcon
							.setBackgroundResource(R.drawable.reco_microphone_icon);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mHeaderListView = (ListView) contentView
				.findViewById(R.id.pinnedListView);
		mHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// mSearchResultList is the list the current adapter shows, so positions map
				// directly.
				Contact searchResult =mSearchResultList
						.get(position);
				//获取该联系人信息
				User user=new User();
				String personId = searchResult.getPersonId();
				user.setPersonId(personId);
				user.setName(searchResult.getName());
				user.setMobnum(searchResult.getMobnum());
				user.setUserType(searchResult.getUserType());
				// Unlike the member list, this path also passes the contact's state as the unit
				// name.
				user.setOrganame(searchResult.getState());//设置单位名称
				user.setPhoto(searchResult.getPhoto());
				//查看联系人资料
				if(!TextUtils.isEmpty(personId))
				if(personId.equals(EyuPreference.I().getPersonId())){
					Intent photointent = new Intent(GroupMemberActivity.this,UserInfoActivity.class);
					photointent.putExtra("photo_url",searchResult.getPhoto());
					startActivity(photointent);
				}else{
					Intent intent = new Intent(GroupMemberActivity.this, OtherUserInfoActivity.class);
					intent.putExtra("user", user);
					startActivity(intent);
				}
			}
		});
		// 监听该popWindow滑动事件，用户滑动后取消键盘
		mHeaderListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list still handle the touch and scroll.
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				}
				return false;
			}
		});

	}

	// 搜索
	private void search(String keySearchWord) {
		// 清空以前搜索的结果
		if (mSearchResultList != null)
			mSearchResultList.clear();
		// Clearing first makes each search replace, not add to, the previous matches.
		queryContacts(keySearchWord);
		setData(keySearchWord);
	}

	// 查询用户
	private void queryContacts(String value) {
		// Case-sensitive substring match on the name over all loaded members; for example "Li"
		// matches "Li Wei" but not "li".
		for (int i = 0; i < mCurrentGroupMembers.size(); i++) {
			Contact m =  mCurrentGroupMembers.get(i);
			if (m.getName().contains(value)) {
				mSearchResultList.add(m);
			}
		}
	}

	// 设置数据
	private void setData(String keySearchWord) {
		int size = mSearchResultList.size();
		// With no match the popup height is fixed at 500 pixels to show the empty tip; otherwise a
		// new adapter wraps mSearchResultList itself.
		if (size == 0) {
			popupWindow.setHeight(500);
			tip.setVisibility(View.VISIBLE);
			mHeaderListView.setVisibility(View.GONE);
		} else {
			tip.setVisibility(View.GONE);
			mHeaderListView.setVisibility(View.VISIBLE);
			mHeaderListView.setAdapter(new ListAdapter(this, mSearchResultList));
		}
	}

	/**
	 * Search result adapter; layout id 0 goes to the parent because getView inflates each row
	 * itself.
	 */
	private class ListAdapter extends ArrayAdapter<Contact> {
		private Context context;

		public ListAdapter(Context context, List<Contact> users) {
			super(context, 0, users);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Contact user = getItem(position);
			ViewHolder holder = null;
			// Rows are inflated once and then recycled through the holder stored in the view tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.contact_child_item,null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.headimg = (RoundedImageView) convertView
						.findViewById(R.id.headimg);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String userId = user.getPersonId();
			final String name = user.getName();
			final String userType = user.getUserType();

			// The stored photo value is appended to a fixed prefix; the placeholder in
			// displayOptions covers loading, empty and failed images.
			ImageLoader.getInstance().displayImage(HttpActions.CONTACTS_PHOTO_PREFIX+ user.getPhoto(),
					holder.headimg, displayOptions());
			holder.name.setText(name);
			// User type codes 0, 1 and 2 put a matching role icon to the right of the name; any
			// other value adds none.
			if (!TextUtils.isEmpty(userType)) {
				if ("0".equals(userType)) {
					// 学生
					holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_student, 0);
				} else if ("1".equals(userType)) {
					// 老师
					holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_teacher, 0);
				} else if ("2".equals(userType)) {
					// 家长
					holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_parent, 0);
				}
			}

			return convertView;
		}

		class ViewHolder {
			public RoundedImageView headimg;
			public TextView name;
		}

		/**
		 * 生成ImageLoader的参数设置
		 * 
		 * @return ImageLoader的参数设置
		 */
		public DisplayImageOptions displayOptions() {
			// resetViewBeforeLoading clears a recycled row's old avatar, and RGB_565 stores two
			// bytes per pixel instead of four, halving avatar memory.
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.considerExifParams(true);
			builder.resetViewBeforeLoading(true);
			builder.showImageOnLoading(R.drawable.ico_user_default);
			builder.showImageForEmptyUri(R.drawable.ico_user_default);
			builder.showImageOnFail(R.drawable.ico_user_default);
			builder.bitmapConfig(Bitmap.Config.RGB_565);

			return builder.build();
		}
	}

	/**
	 * Runs the database query off the main thread and hands the members to setupUI on it.
	 */
	private class LoadUserTask extends AsyncTask<String, Integer, List<Contact>> {

		@Override
		protected List<Contact> doInBackground(String... params) {
			// Without a group id argument the task returns null, which onPostExecute ignores.
			if (params != null && params.length != 0) {
				List<Contact> contactList = new ArrayList<Contact>();
				String groupId = params[0];
				List<String> extraPerson=new ArrayList<>();
				QueryBuilder<Contact> contactQb = contactDao.queryBuilder();
				// Members are the contacts whose account field equals the group id.
				contactQb.where(ContactDao.Properties.Account.eq(groupId));
				contactList=contactQb.list();
				return contactList;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final List<Contact> result) {
			// A null or empty result leaves the previously shown list untouched.
			if (result != null && result.size() > 0) {
				if (mCurrentGroupMembers != null) {
					// The old list is cleared, then replaced by the query result, which becomes
					// the list that search filters.
					mCurrentGroupMembers.clear();
				}
				mCurrentGroupMembers = result;
				setupUI(result);
			}
		}
	}

	// 去重
	public void removeDuplicate(List list) {
		// Removes duplicates by equals and hashCode through a HashSet; the order of the remaining
		// items is not kept.
		HashSet h = new HashSet(list);
		list.clear();
		list.addAll(h);
	}
	private void getUserPhoto(final String persionId, final ImageView img){
		// Fetches a photo address for a person id over HTTP and, when the response body is not
		// empty, loads it into the image view; failures only reach the base callback.
		FinalHttp http = new FinalHttp();
		String url = HttpActions.GET_USER_PHOTO+"&id="+persionId;
		http.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String strMsg) {
				super.onSuccess(strMsg);
				if(!TextUtils.isEmpty(strMsg)){
					ImageLoader.getInstance().displayImage(strMsg, img, EyuApplication.defaultOptions());
				}

			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});

	}
}
