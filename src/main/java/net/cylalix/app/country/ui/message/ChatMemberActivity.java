/*
 * Shows the members of one discussion group as a list sectioned by initial letter, with an index
 * bar, and offers a name search over the same members in a popup. On creation the group id is read
 * from the launching intent and the DAO session is fetched. A background task then reads the
 * group's member ids, loads the matching users and derives each name's pinyin initial. It hands
 * the result to setupUI on the UI thread. Tapping the search bar slides the content up, opens the
 * popup, dims the window and raises the keyboard, and each text change reruns a database query
 * limited to the group and the typed fragment.
 */
package net.cylalix.app.country.ui.message;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.Group;
import net.cylalix.app.country.db.GroupDao;
import net.cylalix.app.country.db.User;
import net.cylalix.app.country.db.UserDao;
import net.cylalix.app.country.entity.ContactEducator;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.contact.adapter.ChatPinnedAdapter;
import net.cylalix.app.country.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.country.ui.settings.UserInfoActivity;
import net.cylalix.app.country.utils.HanziConver;
import net.cylalix.app.country.utils.StringFunction;
import net.cylalix.app.country.widget.RoundedImageView;
import net.cylalix.app.country.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.country.widget.pinnedlistview.PinnedSectionListView;

/**
 * 讨论组成员
 */

public class ChatMemberActivity extends BaseActivity implements OnClickListener{
	
	// 组成员按照字母区分section
	private List<Integer> mSectionPos = new ArrayList<Integer>();
	// 讨论组成员
	private List<Contact>mMembersList = new ArrayList<Contact>();
	private ImageButton leftBtn;  //返回
	private TextView title;     //标题
	private PinnedSectionListView listview; //讨论组成员列表
	private ChatPinnedAdapter mMemberAdapter;
	private IndexBarView mIndexbarView;
	
	//搜索
	private PopupWindow popupWindow;
	private ListAdapter adapter;//搜索结果列表adapter
	private List<User> mContacts;//搜索结果列表数据
	private EditText mEditText;
	private LinearLayout searchView; //搜索布局
	private ListView mHeaderListView;
	/**
	 * Set once in initDb before initUI runs; search queries use groupDao and daoSession, while the
	 * loading task fetches its own DAOs.
	 */
	DaoSession daoSession ;
	UserDao  userDao;
	GroupDao groupDao;
	private InputMethodManager imm;// 输入法管理器
	private String keySearchWord;// 搜索关键字
	private ImageButton RightIcon;// 右边图标：清空，语音
	private RelativeLayout tip; //无数据的提示
	
	
	/**
	 * Read from the "chatId" extra and used by both the loading task and the search to find the
	 * group row; without that extra it is null.
	 */
	private String groupId = "";
	/**
	 * Passed to LoadUserTask, which only checks that it received parameters; the member ids
	 * actually come from the stored group row.
	 */
	private String members = "";//传入成员id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_view);
		
		// initDb runs first so the DAO fields are set before any search can query them.
		initDb();
		initUI();
	}
	
	
	
	void initDb(){
		daoSession = EyuApplication.I.getDaoSession();
		userDao = daoSession.getUserDao();
		groupDao = daoSession.getGroupDao();
	}

	private void initUI() {
		
		groupId = getIntent().getStringExtra("chatId");
		members = getIntent().getStringExtra("members");
		
		title = (TextView)findViewById(R.id.title);
		title.setText("讨论组成员");
		leftBtn = (ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.VISIBLE);
		
		listview = (PinnedSectionListView)findViewById(R.id.pinsectionlistview);
		// The adapter wraps the same mMembersList and mSectionPos instances that setupUI later
		// refills, so it starts out empty.
		mMemberAdapter = new ChatPinnedAdapter(
				ChatMemberActivity.this, mMembersList,mSectionPos);
		mIndexbarView = (IndexBarView) findViewById(R.id.indexbar);
		listview.setAdapter(mMemberAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// position indexes mMembersList directly, including the duplicated row that opens
				// each section, so both copies of a member open the same profile.
				Contact contact = mMembersList.get(position);
				String diandino = contact.getPersonId();
				if (!TextUtils.isEmpty(diandino)) {
					// Tapping your own entry opens the own profile screen with no extras; anyone
					// else is passed on as a User built by structureUser.
					if (diandino.equals(EyuPreference.I().getPersonId())) {
						Intent i = new Intent(ChatMemberActivity.this,
								UserInfoActivity.class);
						startActivity(i);
					} else {
						Intent i = new Intent(ChatMemberActivity.this,
								OtherUserInfoActivity.class);
						i.putExtra("user", structureUser(contact));
						startActivity(i);
					}
				}
			}

		});
		findViewById(R.id.message_search_RelativeLayout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
	                      
						// Slides the whole content view up by the back button's height over 150
						// ms. fillAfter keeps it there until the popup's dismiss handler slides it
						// back, and the popup opens only once this slide ends.
						TranslateAnimation anim = new TranslateAnimation(0.0f,
								0.0f, 0.0f,
								-leftBtn.getHeight());
						anim.setDuration(150);
                        anim.setFillAfter(true);
						anim.setAnimationListener(new Animation.AnimationListener() {
		        			@Override
							public void onAnimationStart(Animation animation) { }
		        	
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
		        	
							@Override
							public void onAnimationEnd(Animation animation) {
								showPopupWindow();		
							}
		        	});
		        	
		        	getRootView(ChatMemberActivity.this).startAnimation(anim);
					}
				});
		
		//获取群成员
		 new LoadUserTask().execute(members);
		
	}
	
	/**
	 * Copies only id, name, phone number, user type and account into a new User; pinyin and
	 * initial letter are not carried over.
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
	 * 排序，赋值，
	 * 更新UI
	 * 
	 * @param result
	 */
	private void setupUI(List<Contact> result) {

		// Both lists are refilled in place because the adapter and the index bar hold these same
		// instances.
		mMembersList.clear();
		mSectionPos.clear();

		// 排序
		Collections.sort(result, ContactEducator.comparator);
		
		//按照字母分组
		
		Contact bean=new Contact();
		// Sorted contacts are grouped by initial letter. A member whose letter differs from the
		// previous member's is added twice, and the index of the first copy goes into mSectionPos.
		// For letters A, A, B the list becomes A1, A1, A2, B1, B1, with section positions 0 and 3.
		for (Contact member : result) {
			String pinyin = member.getZimu();
			if(!TextUtils.isEmpty(bean.getZimu()) && bean.getZimu().equals(pinyin))
			{
				bean=member;
				mMembersList.add(member);
			}else{
				bean=member;
				mMembersList.add(member);
				// indexOf finds the copy just appended, provided no equal contact was added
				// earlier, so the recorded index is mMembersList.size() - 1.
				mSectionPos.add(mMembersList.indexOf(member));
				mMembersList.add(member);
			}
			
		}
		    
			
		
			
		// mMemberAdapter is created in initUI before the task starts, so this check passes
		// whenever setupUI runs from onPostExecute.
		if(mMemberAdapter!=null){
			mMemberAdapter.setList(mMembersList);
		}
		// 索引条
		mIndexbarView.setData(listview, mMembersList, mSectionPos);
		listview.setIndexbarView(mIndexbarView);

	}
	
	
	
	/**
	 * Takes string parameters, publishes no progress, and returns the group's members as contacts
	 * carrying pinyin sort keys.
	 */
	private class LoadUserTask extends AsyncTask<String,Integer,List<Contact>>{

		@Override
		protected List<Contact> doInBackground(String... params) {
			// Only the presence of parameters is checked; the group is looked up through the
			// groupId field, not through the passed value.
			if(params == null || params.length == 0){
				return null;
			}
			
			 List<Contact> memberList =new ArrayList<Contact>();
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			GroupDao groupDao = daoSession.getGroupDao();
			
			QueryBuilder<Group> gQb = groupDao.queryBuilder();  
		    gQb.where(GroupDao.Properties.GroupId.eq(groupId));  
		    
		    // unique() throws if several groups share this id. With none, an empty list is
		    // returned and onPostExecute skips setupUI.
		    Group group = gQb.unique();  
		    
		    if(group != null ){
		    	String ms = group.getMembers();
		    	// Member ids are stored as one string on the group row and split into a list for
		    	// the IN condition.
		    	List<String> inValues = StringFunction.stringToArray(ms);
		    	  UserDao userDao = daoSession.getUserDao();
		    	  QueryBuilder<User> uQb = userDao.queryBuilder();  
		    	    uQb.where(UserDao.Properties.PersonId.in(inValues));  
		    	    // Ordering by row id only fixes the load order; setupUI re-sorts the contacts
		    	    // with its comparator.
		    	    uQb.orderAsc(UserDao.Properties.Id);  
		    	  List<User> mList =   	uQb.list();
		    	  
		    	  HanziConver hanziconver=HanziConver.getInst(EyuApplication.I);
		    	  
		    	  for (User u : mList) {

						// 建立联系人
						Contact contact = new Contact();
						String diandino = u.getPersonId();
						String account = u.getAccount();
						String name = u.getName();
						String usertype=u.getUserType();
						
						contact.setPersonId(diandino);
						contact.setAccount(account);
						contact.setName(name);
						
						// 取得该联系人姓名的拼音
						String allPingYin = hanziconver.getPinYinFromFile(name)[0]
								.toUpperCase(Locale.getDefault());
						String pinYin = allPingYin;
						String zimu  = "";
						if (pinYin.length()>0)
							zimu = pinYin.substring(0, 1);
						contact.setPinYin(pinYin);
						contact.setZimu(zimu);
						
						contact.setUserType(usertype);
						
						memberList.add(contact);
			
					}
		    	  
		    }
			return memberList;
		}

		@Override
		protected void onPostExecute(List<Contact> result) {
			// 耗时的方法结束后,执行该方法,主要是进行一些UI操作
			if (result != null && result.size() > 0) {
						setupUI(result);
			}
		}
		
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	
	

	
	
	

	@Override
	public void onClick(View v) {

		// Only the back button is registered with this listener; other ids fall through.
		switch (v.getId()) {

		case R.id.leftBtn:
			this.finish();
			break;
		
		default:
			break;

		}

	}
	
	
	
	
	/**
	 * 加载搜索布局
	 */
	@SuppressLint("NewApi")
	private void showPopupWindow() {

		// 利用layoutInflater获得View
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.search_bar_view, null);

		// A new popup is created each time the search opens. It is built with focusable false and
		// then made focusable so the search field can take input.
		popupWindow = new PopupWindow(view,
				ActionBar.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, false);
		// 设置popWindow获取焦点
		popupWindow.setFocusable(true);
		// 设置popWindow背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		//设置输入法模式
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// On dismiss the dim is removed and the content slides back down over 500 ms, undoing the
		// 150 ms slide started by the search bar click.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
				TranslateAnimation anim = new TranslateAnimation(
						0.0f, 0.0f, -leftBtn.getHeight(), 0.0f);  
        		        anim.setDuration(500);
        		        anim.setFillAfter(true);
        		        anim.setAnimationListener(new Animation.AnimationListener() {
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
        	
        		getRootView(ChatMemberActivity.this).startAnimation(anim);
    		
			}
		});
		
		//设置popWindow的显示位置 
				
         popupWindow.showAsDropDown(leftBtn, 0, -leftBtn.getHeight());
        	 
		// Dims the activity window to half opacity while the popup is open.
		backgroundAlpha(0.5f);
		// mContacts must exist before a text change calls search, which adds query results into
		// it.
		initDao();
		initSearchUI(view);
		// 弹出键盘
		popupInputMethodWindow();
	}
	
	private static View getRootView(Activity context) {
		  // Returns the first child of the content frame, which is the view set by setContentView,
		  // so the animations move the whole screen content.
		  return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);  
		}

	/**
	 * 弹出输入法窗口
	 */
	private void popupInputMethodWindow() {
		// Posting with zero delay runs the toggle after the current message, once the popup is
		// shown. It also assigns imm, which the search-action handler needs set before it runs.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput shows the keyboard when it is hidden and would hide it if it
				// were already showing.
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}, 0);
	}
	
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 1 is fully opaque; 0.5 dims the window while searching.
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
	
	private void initDao() {
		// A fresh list is made each time the popup opens; search clears and refills this same
		// instance, and ListAdapter wraps it.
		mContacts = new ArrayList<User>();
		
	}

	private void initSearchUI(View view){
		RightIcon = (ImageButton) view.findViewById(R.id.search_right_icon);
		tip = (RelativeLayout) view.findViewById(R.id.tv_null_tip);
		mEditText = (EditText) view.findViewById(R.id.search);
		view.findViewById(R.id.search_cacel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				popupWindow.dismiss();
			}
		});
		RightIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with length 0, which only swaps the icon
				// back. The old results are therefore removed here by dropping the adapter.
				mEditText.setText("");
		
				if(mHeaderListView != null){
					mHeaderListView.setAdapter(null);
				}
				
				
			}
		});
		
		
		
		mEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is handled; other actions return false so
				// default handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mEditText.requestFocus();
					imm.hideSoftInputFromWindow(
							mEditText.getWindowToken(), 0);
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
				// Each non-empty change reruns the full query, so results follow every keystroke.
				// Emptying the field this way keeps the last results on screen.
				if (s.length() > 0) {
					RightIcon
							.setBackgroundResource(R.drawable.search_clear);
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
			public void afterTextChanged(Editable s)
			{

			}
		});
		mHeaderListView = (ListView) view.findViewById(R.id.pinnedListView);
		mHeaderListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				// ListAdapter wraps mContacts itself, so position maps straight to the user shown
				// in that row.
				User user = (User) mContacts.get(position);
				String diandino = user.getPersonId();
				if (!TextUtils.isEmpty(diandino)) {
					if (diandino.equals(EyuPreference.I().getPersonId())) {
						Intent i = new Intent(ChatMemberActivity.this,
								UserInfoActivity.class);
						startActivity(i);
					} else {
						Intent i = new Intent(ChatMemberActivity.this,
								OtherUserInfoActivity.class);
						i.putExtra("user", user);
						startActivity(i);
					}
				}
				
			}
		});
		
		mHeaderListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the results hides the keyboard; returning false still lets
				// scrolling and clicks proceed.
				if (imm != null&&imm.isActive()) {
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(),
							0);
				}
				return false;
			}
		});
	}
	
	private void search(String keyWord)
	{
		// Results are cleared first so each keyword shows only its own matches.
		if (mContacts!=null) mContacts.clear();
		queryContacts(keyWord);
		setData(keyWord);
	}

	private void queryContacts(String value) {
		  
		
		 
		QueryBuilder<Group> gQb = groupDao.queryBuilder();  
	    // Same group lookup as LoadUserTask, but run on the UI thread for every keystroke.
	    gQb.where(GroupDao.Properties.GroupId.eq(groupId));  
	    
	    Group group = gQb.unique();
	    
	    if(group != null){
	    	
	    	String ms = group.getMembers();
	    	List<String> inValues = StringFunction.stringToArray(ms);
	    	  UserDao userDao = daoSession.getUserDao();
	    	  QueryBuilder<User> uQb = userDao.queryBuilder();  
	    	    uQb.where(UserDao.Properties.PersonId.in(inValues));

	    	    // Both where conditions apply together, so a match must be a group member whose
	    	    // name contains the keyword anywhere. A % or _ typed by the user acts as a
	    	    // wildcard.
	    	    uQb.where(UserDao.Properties.Name.like("%" + value + "%"));
	    	    uQb.orderAsc(UserDao.Properties.Id);  
	    	  if(uQb.list()!=null){
					mContacts.addAll(uQb.list());	  
	    	  }
	    	  
		    
	    }
	    }

	/**
	 * 显示搜索结果，无结果时显示提示
	 */
	private void setData(String keyWord) {
		// With no matches the popup height is set to 500 pixels, the tip is shown and the list is
		// hidden.
		if (mContacts.size() == 0) {
			popupWindow.setHeight(500);
			tip.setVisibility(View.VISIBLE);
			mHeaderListView.setVisibility(View.GONE);
		} else {
			tip.setVisibility(View.GONE);
			mHeaderListView.setVisibility(View.VISIBLE);
			// A new adapter is built over mContacts each time results arrive.
			mHeaderListView.setAdapter(new ListAdapter(this, mContacts));
		}
	}
	
	
	// 适配器
	private class ListAdapter extends ArrayAdapter<User> {
		private Context context;

		public ListAdapter(Context context, List<User> mContacts) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, mContacts);

			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			User user = getItem(position);

			ViewHolder holder = null;
			// Rows are inflated only when no recycled view is given; the holder stored in the tag
			// saves the findViewById lookups on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.contact_child_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.headimg = (RoundedImageView) convertView.findViewById(R.id.headimg);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		
			String diadino = user.getPersonId();
			String name = user.getName();
			String type = user.getUserType();
			
			
			// The avatar is requested by person id through the image loader. The default icon
			// shows while loading, on failure, or for an empty URI.
			String header_icon = "http://head.service.example/edu_messenger/usermanage/queryHead?diandino=" + diadino;
			
			ImageLoader.getInstance().displayImage(header_icon, holder.headimg,displayOptions());
			holder.name.setText(name);
			
			// Types 0 and 1 both get the teacher badge and 2 gets the parent badge; any other or
			// empty type sets no badge in this call.
			if (!TextUtils.isEmpty(type)) {
				if("0".equals(type)){
					holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ico_teacher, 0);	
				}else if("1".equals(type)){
					holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ico_teacher, 0);		
				}else if("2".equals(type)){
					holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ico_parent, 0);		
				}
				
			}
			
			return convertView;
		}

		

		public DisplayImageOptions displayOptions() {
			
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.considerExifParams(true);
			builder.resetViewBeforeLoading(true);
			builder.showImageOnLoading(R.drawable.ico_user_default);
			builder.showImageForEmptyUri(R.drawable.ico_user_default);
			builder.showImageOnFail(R.drawable.ico_user_default);
			// RGB_565 uses two bytes per pixel instead of four and stores no transparency.
			builder.bitmapConfig(Bitmap.Config.RGB_565);
			DisplayImageOptions options = builder.build();
			
			
			return options;
		}

		class ViewHolder {
			public RoundedImageView headimg;
			public TextView name;

		}

	}
	
	/** 去重 */
	public void removeDuplicate(List list){ 
		// Copying through a HashSet drops entries that are equal by equals and hashCode. The list
		// then takes the set's iteration order, not its original order.
		HashSet h = new HashSet(list); 
		list.clear(); 
		list.addAll(h); 
	}

}
