/*
 * Shows the signed-in user's contacts as a letter-sectioned list with pinned headers and an index
 * bar, filterable by class through a drop-down popup under the title. initUI posts the contact
 * request. A successful reply is kept in the field contact, and setupUI builds the sectioned rows
 * from it. Half a second after creation the popup is built and the user's classes are read, which
 * fills archivesFilters and sets the title's look. Picking a class in the popup redraws the list
 * through onClickFilter and setupUI2, which only act once contact has loaded.
 */
package net.cylalix.app.country.ui.contact;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.db.User;
import net.cylalix.app.country.entity.ArchivesFilter;
import net.cylalix.app.country.entity.ClassEntity;
import net.cylalix.app.country.entity.ContactClass;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.manager.ClassEntitysManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.archives.adapter.ArchivesFilterAdapter;
import net.cylalix.app.country.ui.contact.adapter.PinnedHeaderAdapter;
import net.cylalix.app.country.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.country.ui.settings.UserInfoActivity;
import net.cylalix.app.country.widget.EmptyView;
import net.cylalix.app.country.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.country.widget.pinnedlistview.PinnedSectionListView;

public class ParentActivity extends BaseActivity {

	private TextView title;

	private EmptyView empty_view;

	private ImageButton leftBtn;

	private List<ClassEntity> mClassEntities;

	private PopupWindow mFilterPopupWindow;

	/**
	 * Class filters filled once by initClass, with no all-classes entry; initTitleFilter reads
	 * them to decide whether the title works as a filter button.
	 */
	private List<ArchivesFilter> archivesFilters = new ArrayList<ArchivesFilter>();

	private JyUser jyUser;
	private ListView expandListView;
	private PinnedSectionListView sectionlistview;
	/**
	 * Last parsed server reply; it stays null until a load succeeds, and onClickFilter does
	 * nothing while it is null.
	 */
	private ContactClass contact;
	private PinnedHeaderAdapter contactAdapter;
	/**
	 * Rows given to both the adapter and the index bar, where each section's first contact appears
	 * twice: once for the header, once as an item.
	 */
	private List<Contact> newContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_contact_view);
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		initDb();
		initUI();

		// initFilterMenu must run before initClass, because initClass calls showFilterMenu, which
		// sets an adapter on the expandListView that initFilterMenu creates.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				initFilterMenu();

				initClass();
			}
		}, 500);

	}

	private void initDb() {

	}

	private void initUI() {
		// The progress dialog opened here is closed by whichever path of the contact request's
		// callback runs, including setupUI on success.
		showDialog();
		findViewById(R.id.contact_ti_parent).setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);

		sectionlistview = (PinnedSectionListView) findViewById(R.id.pinsectionlistview);
		sectionlistview.setShadowVisible(false);// 去掉阴影不好看

		sectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Contact contactItem = (Contact) parent.getAdapter().getItem(
						position);

				String personId = contactItem.getPersonId();
				// Rows without a personId ignore the tap. The user's own row opens
				// UserInfoActivity; any other row opens OtherUserInfoActivity with a User copied
				// from the row's id, name, mobile number and user type, under the extra "user".
				if (!TextUtils.isEmpty(personId)) {
					if (personId.equals(EyuPreference.I().getPersonId())) {// 本人，跳转自己的个人信息
						Intent intent = new Intent(ParentActivity.this,
								UserInfoActivity.class);
						startActivity(intent);
					} else {
						// 跳转个人信息
						User contact = new User();
						contact.setPersonId(contactItem.getPersonId());
						contact.setName(contactItem.getName());
						contact.setMobnum(contactItem.getMobnum());
						contact.setUserType(contactItem.getUserType());
						Intent intent = new Intent(ParentActivity.this,
								OtherUserInfoActivity.class);
						intent.putExtra("user", contact);
						startActivity(intent);
					}
				}

			}

		});

		// 无数据时显示的界面
		empty_view = (EmptyView) findViewById(R.id.empty_view);
		empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {

			@Override
			public void onLoad() {
				// Retrying from the empty view rebinds the title's click handler and resets the
				// title text before the list reloads.
				initTitleFilter();
				loadNetContact();
			}
		});

		empty_view.startAnimation();// 开始加载时，转圈动画启动
		loadContact();
	}

	private void loadContact() {

		loadNetContact();
	}

	/**
	 * 加载联系人数据
	 */
	private void loadNetContact() {

		// Posts the user's personId, the fixed type "1", and the stored user's usertype only when
		// a user object was saved; the timeout is 60 seconds.
		AjaxParams params = new AjaxParams();
		params.put("personId", EyuPreference.I().getPersonId());
		params.put("type", "1");
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		if (user != null) {
			params.put("userType", user.getUsertype());
		}
		FinalHttp http = new FinalHttp();
		http.configTimeout(60 * 1000);
		http.post("http://api.service.example/edu_messenger/UserData/getUserData", params,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
					}


					@Override
					public void onSuccess(String t) {

						// If parsing yields null, the dialog closes and the empty view shows with
						// retry. If the body is empty, the dialog closes, the spinner stops and the
						// empty view stays visible. A failed request does the same as a null parse.
						Log.d(t);

						if (!TextUtils.isEmpty(t)) {
							contact = ContactClass.parseJson(t);

							if (contact != null) {
								setupUI(contact);
							} else {
								dismissdialog();
								empty_view.setVisibility(View.VISIBLE);
								empty_view.stopAnimation();
							}
						} else {
							dismissdialog();
							empty_view.stopAnimation();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						dismissdialog();
						empty_view.setVisibility(View.VISIBLE);
						empty_view.stopAnimation();
					}

				});

	}


	/**
	 * Closes the dialog and rebuilds the sectioned rows from the parent list. Sections are opened
	 * by comparing each zimu only with the previous section's, so the list must arrive grouped by
	 * letter, or a letter seen again starts a second section.
	 */
	private void setupUI(ContactClass cp) {
		dismissdialog();

		List<Contact> parent = cp.getmParentList();
		List<Integer> sectionPos = new ArrayList<Integer>();
		Contact pre = new Contact();
		EyuPreference.I().getUserType();
		newContact = new ArrayList<Contact>();
		for (Contact p : parent) {
			// pre starts as a blank Contact, so the first contact opens a section unless its zimu
			// equals the blank one's. A change of letter adds the contact twice and records the
			// first copy's index; for letters A, A, B the rows are A1, A1, A2, B1, B1 with section
			// positions 0 and 3.
			if (pre != null && p.getZimu().equals(pre.getZimu())) {
				newContact.add(p);
				continue;
			} else {
				newContact.add(p);
				sectionPos.add(newContact.indexOf(p));
				newContact.add(p);
				pre = p;
			}
        }

		contactAdapter = new PinnedHeaderAdapter(this, newContact, sectionPos,
				false);
		sectionlistview.setAdapter(contactAdapter);

		// With no rows, the empty view stays visible, stops spinning, hides its refresh control
		// and shows the no-contacts tip.
		if (contactAdapter.getCount() > 0) {
			empty_view.setVisibility(View.GONE);
		} else {
			empty_view.setVisibility(View.VISIBLE);
			empty_view.stopAnimation();
			empty_view.setRefreshVisiblity(View.GONE);
			empty_view.setTip("暂无联系人");
		}
		// The index bar gets the same rows and section positions as the adapter, which keeps the
		// two in step.
		IndexBarView indexbarView = (IndexBarView) findViewById(R.id.indexbar);
		indexbarView.setData(sectionlistview, newContact, sectionPos);
		sectionlistview.setIndexbarView(indexbarView);

	}
	/**
	 * Id "-1" is the all-classes entry added by initTitleFilter, and it redraws the full list from
	 * the field contact. Any other id keeps only the contacts whose classid matches, then groups
	 * them the same way setupUI does.
	 */
	private void setupUI2(ContactClass cp, String classId) {
		dismissdialog();
		if (classId.equals("-1")) {
			setupUI(contact);
		}else{
			List<Contact> parent = cp.getmParentList();
			List<Contact> mtempParent = new ArrayList<Contact>();
			for (Contact contact : parent) {
				if (classId.equals(contact.getClassid())) {
					mtempParent.add(contact);
				}
			}
			List<Integer> sectionPos = new ArrayList<Integer>();
			Contact pre = new Contact();
			EyuPreference.I().getUserType();
			newContact = new ArrayList<Contact>();
			for (Contact p : mtempParent) {
				if (pre != null && p.getZimu().equals(pre.getZimu())) {
					newContact.add(p);
					continue;
				} else {
					newContact.add(p);
					sectionPos.add(newContact.indexOf(p));
					newContact.add(p);
					pre = p;
				}
			}

			contactAdapter = new PinnedHeaderAdapter(this, newContact, sectionPos,
					false);
			sectionlistview.setAdapter(contactAdapter);

			if (contactAdapter.getCount() > 0) {
				empty_view.setVisibility(View.GONE);
			} else {
				empty_view.setVisibility(View.VISIBLE);
				empty_view.stopAnimation();
				empty_view.setRefreshVisiblity(View.GONE);
				empty_view.setTip("暂无联系人");
			}
			IndexBarView indexbarView = (IndexBarView) findViewById(R.id.indexbar);
			indexbarView.setData(sectionlistview, newContact, sectionPos);
			sectionlistview.setIndexbarView(indexbarView);
		}
	}
	/**
	 * Builds the full-screen popup that holds the class list; expandListView exists only after
	 * this runs.
	 */
	private void initFilterMenu() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View menuView = layoutInflater.inflate(
				R.layout.archives_filter_panel, null);
		expandListView = ((ListView) menuView.findViewById(R.id.listView1));
		mFilterPopupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		/*菜单监听事件*/
		expandListView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				// Menu or Back closes the popup on the first press of the key; returning false
				// leaves the key for other handlers.
				if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getRepeatCount() == 0) {
					// 让弹出菜单消失
					if (mFilterPopupWindow != null
							&& mFilterPopupWindow.isShowing())
						mFilterPopupWindow.dismiss();
				}
				return false;
			}
		});

		mFilterPopupWindow.setTouchable(true);
		mFilterPopupWindow.setFocusable(true);

		// 点击列表以外区域时关闭弹出菜单
		menuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch points are in menuView's coordinates and are tested against the list's hit
				// rectangle, so lifting a finger anywhere outside the list closes the popup;
				// returning true consumes every touch on the panel.
				View view = (View) menuView.findViewById(R.id.listView1);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect frame = new Rect();
				view.getHitRect(frame);

				if (event.getAction() == MotionEvent.ACTION_UP
						&& !frame.contains(x, y)) {
					if (mFilterPopupWindow != null
							&& mFilterPopupWindow.isShowing())
						mFilterPopupWindow.dismiss();
				}
				return true;
			}
		});

		mFilterPopupWindow.setOutsideTouchable(true);
		mFilterPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mFilterPopupWindow.update();
		// Dismissing the popup restores the filter arrow beside the title text.
		mFilterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				title.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.icon_zone_filter),
						null);
			}
		});
	}

	/**
	 * Builds one filter per class parsed from the user read in onCreate, binds them to the popup's
	 * list, then sets up the title from the resulting count.
	 */
	private void initClass() {
		mClassEntities = ClassEntitysManager
				.paserClassEntities(jyUser.getClassEntitys());
		for (ClassEntity classEntity : mClassEntities) {
			ArchivesFilter archivesFilter = new ArchivesFilter();
			archivesFilter.setId(classEntity.getClassId());
			archivesFilter.setName(classEntity.getClassName());
			archivesFilters.add(archivesFilter);
		}
		showFilterMenu(archivesFilters);
		initTitleFilter();
	}

	/**
	 * 显示菜单
	 */
	private void showFilterMenu(final List<ArchivesFilter> archivesFilters) {
		ArchivesFilterAdapter adapter = new ArchivesFilterAdapter(this,
				archivesFilters);
		expandListView.setAdapter(adapter);
		// The listener reads from the list passed in, so positions match whichever filtered list
		// was shown last.
		expandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				mFilterPopupWindow.dismiss();
				onClickFilter(archivesFilters.get(position).getName(), archivesFilters.get(position).getId());
			}
		});
	}


	/**
	 * 筛选
	 *
	 * @param titleName
	 */
	void onClickFilter(String titleName, String classId) {
		// Before the first successful load there is nothing to filter, so the title keeps its
		// current text.
		if (contact == null) {
			return;
		}

		title.setText(titleName);
		setupUI2(contact, classId);

	}

	/**
	 * 初始化筛选
	 */
	void initTitleFilter() {
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap rebuilds the choices from mClassEntities, adds the all-classes entry
				// only when there are at least two classes, and drops the entry whose name matches
				// the title. With classes X and Y and the title "全部班级", the menu shows X and Y;
				// with the title X, it shows Y and 全部班级.
				List<ArchivesFilter> archivesFilters = new ArrayList<ArchivesFilter>();
				List<ArchivesFilter> archivesFilterstemp = new ArrayList<ArchivesFilter>();
				for (ClassEntity classEntity : mClassEntities) {
					ArchivesFilter archivesFilter = new ArchivesFilter();
					archivesFilter.setId(classEntity.getClassId());
					archivesFilter.setName(classEntity.getClassName());
					archivesFilters.add(archivesFilter);
				}
				ArchivesFilter archivesAllFilter = new ArchivesFilter();
				archivesAllFilter.setId("-1");// 全班id定义为  -1
				archivesAllFilter.setName("全部班级");

				if (archivesFilters.size() > 1) {
					archivesFilters.add(archivesAllFilter);
				}


				for(int i=0;i<archivesFilters.size();i++){
					if(!archivesFilters.get(i).getName().equals(title.getText().toString())){
						archivesFilterstemp.add(archivesFilters.get(i));
					}
				}
				showFilterMenu(archivesFilterstemp);
				mFilterPopupWindow.showAsDropDown(title);
			}
		});

		// This decides from the field list filled by initClass. With one class, its name is
		// shown; with none, the title stays empty.
		if (archivesFilters.size() > 1) {
			title.setBackgroundResource(R.drawable.button_selector);
			title.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.icon_zone_filter),
					null);
			title.setText("全部班级");
		} else {
			title.setClickable(false);
			title.setText(archivesFilters.isEmpty() ? "" : archivesFilters.get(0).getName());
		}
	}
}
