/*
 * Shows the user's groups in a sectioned list and opens a group chat when a row is tapped.
 * GroupTask reads the groups from the local database off the main thread, and setupUI turns them
 * into Contact rows under up to two section headers. If the table has no matching groups, the list
 * is emptied and MsgGroupTask is posted. Group broadcasts from the EventBus, and the empty view's
 * reload callback, start the same load again. The activity registers with the EventBus in onCreate
 * and unregisters in onDestroy.
 */
package net.cylalix.app.country.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.contact.adapter.GroupHeaderAdapter;
import net.cylalix.app.country.ui.message.ChatActivity;
import net.cylalix.app.country.utils.HanziConver;
import net.cylalix.app.country.widget.EmptyView;
import net.cylalix.app.country.widget.pinnedlistview.PinnedSectionListView;

public class GroupActivity extends BaseActivity {
	private PinnedSectionListView sectionlistview;
	private EmptyView empty_view;
	private TextView title;
	private ImageButton leftBtn;
	private GroupHeaderAdapter contactAdapter;
	/**
	 * Rows handed to the adapter, headers included; setupUI clears and refills it on every load,
	 * so the adapter keeps a reference to this same list.
	 */
	private List<Contact> newContact = new ArrayList<Contact>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_contact_view);
		EventBus.getDefault().register(this);
		initUI();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops later Group broadcasts from starting a GroupTask while the
		// activity is being torn down.
		EventBus.getDefault().unregister(this);
		newContact.clear();
		super.onDestroy();
	}

	/**
	 * Delivered on the main thread; only a bundle whose "broadcast" matches the Group string and
	 * whose "action" is one of the listed values starts a reload, and any other action is ignored.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			String broadcast = bundle.getString("broadcast");
			if (!TextUtils.isEmpty(broadcast)) {
				if (broadcast.equals("net.cylalix.app.eyu.broadcast.Group")) {
					// 获取任务类型
					int action = bundle.getInt("action");
					switch (action) {
					case 1:
					case 3:
					case 4:
					case 6:
					case 8:
					case 9:
					case 10:
						new GroupTask().execute();
						// 根据返回的结果集生成新的UI布局
						break;
					}
				}
			}
		}
	}

	private void initUI() {
		// The dialog stays up until the first GroupTask finishes and setupUI dismisses it.
		showDialog();
		findViewById(R.id.contact_ti_parent).setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("群组");

		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);

		sectionlistview = (PinnedSectionListView) findViewById(R.id.pinsectionlistview);
		sectionlistview.setShadowVisible(false);
		sectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Contact contact = (Contact) parent.getAdapter().getItem(position);
				String personId = contact.getPersonId();
				// Header rows built in setupUI are never given a personId, and the user's own id
				// is also skipped, so neither opens a chat.
				if (!TextUtils.isEmpty(personId) && !personId.equals(EyuPreference.I().getPersonId())) {
					Intent intent = new Intent(GroupActivity.this, ChatActivity.class);
					intent.putExtra("chatId", personId);
					String realName =  contact.getName();
					intent.putExtra("chatName",realName);
					intent.putExtra("chatUserType", "");
					boolean isOpen = contact.getIsOpen();
					intent.putExtra("isOpen", isOpen);
					// The tapped Contact is a group, so isGroup is fixed at 1 and the chat id is
					// the group id.
					intent.putExtra("isGroup", 1);					
					
					startActivity(intent);
				}
			}
		});

		empty_view = (EmptyView) findViewById(R.id.empty_view);
		empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {
			@Override
			public void onLoad() {
				new GroupTask().execute(8L);
			}
		});

		new GroupTask().execute(8L);
	}

	/**
	 * Must run on the main thread because it replaces the list adapter; an empty list leaves
	 * newContact empty and installs an adapter with no rows.
	 */
	private void setupUI(List<Group> groupList) {
		dismissdialog();
		List<Contact> gList = new ArrayList<Contact>();
		List<Contact> dList = new ArrayList<Contact>();
		Contact item = null;
		HanziConver hanzi = HanziConver.getInst(EyuApplication.I);
		for (Group group : groupList) {
			item = new Contact();
			String name = group.getGroupName();
			String pinYin = "";
			String zimu = "";
			String personId = group.getGroupId();
			int isGroup = 1;
			boolean isOpen = group.getIsOpen();			
			// The section label, not the group name, feeds the pinyin lookup, so every row in a
			// section gets the same pinYin and zimu.
			String orgName = "我的群";
			if(!isOpen){
				orgName = "我的常用讨论组";
			}
			// Only the first element of the converter's result is used, upper-cased; zimu is its
			// first letter, or the empty string when the pinyin is empty.
			pinYin = hanzi.getPinYinFromFile(orgName)[0].toUpperCase(Locale.getDefault());
			
			if (pinYin.length() > 0) {
				zimu = pinYin.substring(0, 1);
			} else {
				zimu = pinYin;
			}
			String photo = group.getPhoto();
			String state = group.getState();
			item.setName(name);
			item.setPinYin(pinYin);
			item.setZimu(zimu);
			item.setPersonId(personId);
			item.setIsGroup(isGroup);
			item.setIsOpen(isOpen);
			item.setPhoto(photo);				
			item.setState(state);
			// Open groups and discussion groups are split here whatever order the query returned
			// them in.
			if(isOpen){
				gList.add(item);
			}else{
				dList.add(item);
			}
					
		}
		// sectionPos holds the index of each header row in newContact; for example, two open
		// groups and one discussion group give [header, g1, g2, header, d1] with positions [0, 3].
		List<Integer> sectionPos = new ArrayList<Integer>();
		sectionPos.clear();
		newContact.clear();

		if (gList.size() > 0) {
			Contact contact = new Contact();
			contact.setZimu("g");
			contact.setName("我的群");
			newContact.add(contact);
			// The header is the last element added, so indexOf returns its position.
			sectionPos.add(newContact.indexOf(contact));
			newContact.addAll(gList);
		}
		
		if (dList.size() > 0) {
			Contact contact = new Contact();
			contact.setZimu("d");
			contact.setName("我的常用讨论组");
			newContact.add(contact);
			sectionPos.add(newContact.indexOf(contact));
			newContact.addAll(dList);
		}

		if (this != null) {
			contactAdapter = new GroupHeaderAdapter(this, newContact, sectionPos);
			sectionlistview.setAdapter(contactAdapter);
		}
	}

	private class GroupTask extends AsyncTask<Long, Integer, List<Group>> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<Group> doInBackground(Long... param) {
			DaoSession session = EyuApplication.I.getDaoSession();
			GroupDao groupDao = session.getGroupDao();
			QueryBuilder<Group> gQb = groupDao.queryBuilder();			
			// A row qualifies when IsOpen is true or Often equals 1; sorting by IsOpen descending
			// puts open groups first.
			gQb.where(gQb.or(GroupDao.Properties.IsOpen.eq(true), GroupDao.Properties.Often.eq(1)));
			gQb.orderDesc(GroupDao.Properties.IsOpen);
			List<Group> groupList = gQb.list();
			return groupList;
		}

		@Override
		protected void onPostExecute(List<Group> result) {
			// Stops the reload animation that the empty view's onLoad started.
			if (empty_view != null && empty_view.getVisibility() == View.VISIBLE) {
				empty_view.stopAnimation();
			}
			// When the local table is empty, the list is cleared and the group list is requested
			// with MsgGroupTask.
			if (result != null && result.size() > 0) {
				setupUI(result);
				empty_view.setVisibility(View.GONE);
			} else {
				// A null result is replaced by an empty list so setupUI still clears stale rows
				// and dismisses the dialog; the empty view is left visible here.
				setupUI(result != null ? result : new ArrayList<Group>());
				Log.e("开始获取群组列表");
				MsgGroupTask task = new MsgGroupTask(GroupActivity.this, 1);
				task.postMsg();
			}
		}
	}
}
