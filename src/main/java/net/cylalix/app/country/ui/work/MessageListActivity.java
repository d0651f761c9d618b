/*
 * Shows the stored homework messages as a list. Each Message row with type 91 is parsed from its
 * JSON content into a HomeworkMsgItem, ordered by creation time and given to the adapter; then
 * every unread row of that type is stamped with a read time. InitTask rebuilds the list when the
 * screen is created and whenever an EventBus Bundle reports an operation on the "homework" table.
 * DeleteTask removes one row or all rows of that type and reruns InitTask when it succeeds.
 * Clicking an exam item asks the server whether the paper was submitted, then opens either the
 * analysis screen or the answering screen.
 */
package net.cylalix.app.country.ui.work;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.entity.HomeworkMsgItem;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.ExamHasSubmitManager;
import net.cylalix.app.country.manager.HomeWorkFilePathManager;
import net.cylalix.app.country.manager.JyUserPaserManager;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.work.adapter.MessageListAdapter;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

public class MessageListActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private MessageListAdapter adapter;
	/**
	 * Shared result buffer: InitTask clears and refills this same instance and passes it to the
	 * adapter.
	 */
	private List<HomeworkMsgItem> items = new ArrayList<>();
	private ListView listview;
	private JyUser mJyUser;
	private Button rightBtn;
	/**
	 * Extra from the launching intent; when it equals "MainActivity", leaving this screen starts
	 * MainActivity first.
	 */
	private String nextActivity;
	/**
	 * Lets only one submit-status request run at a time; OnError and OnEnd both reset it.
	 */
	private boolean isRequesting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagelist);
		// User read from application storage under the key "eyu.user"; onBack reads its user type.
		mJyUser =  (JyUser) EyuApplication.I.readObject("eyu.user");
		Intent intent = getIntent();
		if(intent != null){
			nextActivity = intent.getStringExtra("nextActivity");
		}
		initUI();
		// onEventMainThread only receives Bundles while registered; onDestroy removes the
		// registration.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification with this fixed id each time the screen becomes visible,
		// including on return from another screen.
		notificationManager.cancel(541324225);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread for each posted Bundle. A reload happens only when
	 * "operate" is non-empty and "table" is "homework", e.g. operate "insert" with table
	 * "homework" runs InitTask, while table "exam" is ignored.
	 */
	public void onEventMainThread(Bundle bundle) { // 接收到消息
		if (bundle != null) {
			String operate = bundle.getString("operate");
			String table = bundle.getString("table");
			if (!TextUtils.isEmpty(operate) && !TextUtils.isEmpty(table)
					&& table.equals("homework")) {
				// 当有数据操作的时候
				new InitTask().execute();
			}
		}

	}

	private void initUI() {
		((TextView) findViewById(R.id.title)).setText("作业消息");
		ImageButton b1 = (ImageButton) findViewById(R.id.leftBtn);
		b1.setVisibility(View.VISIBLE);
		b1.setOnClickListener(this);

		rightBtn = (Button) findViewById(R.id.rightBtn3);
		rightBtn.setVisibility(View.GONE);

		// The adapter gets MyMessageListener, so exam item clicks reach onExamClicked.
		adapter = new MessageListAdapter(MessageListActivity.this,
				new MyMessageListener());
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);

		// First load; it runs after the adapter is attached so that onPostExecute has something to
		// fill.
		new InitTask().execute();
	}

	/**
	 * Shared by the title back button and the system back key. When launched with nextActivity
	 * "MainActivity", it starts MainActivity with tabIndex 0 for a student and 1 for any other
	 * user type. In every case it then finishes this activity.
	 */
	void onBack(){
		if(!TextUtils.isEmpty(nextActivity)&&nextActivity.equals("MainActivity")){
			Intent intent = new Intent(this,MainActivity.class);
			if(mJyUser.getUsertype().equals(UserType.STUDENT.toString())){
				intent.putExtra("tabIndex", 0);
			}else{
				intent.putExtra("tabIndex", 1);
			}
			startActivity(intent);
		}
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBack();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	/**
	 * Shows a progress dialog and asks HomeWorkFilePathManager for the path of resID. The path
	 * arrives later in OnEnd, which opens it with WorkExtraUtil.openVideo; OnError only closes the
	 * dialog.
	 */
	private String getVideoUrl(String resID) {
		showDialog("正在获取资源");
		String playUrl = null;
		HomeWorkFilePathManager pManager = new HomeWorkFilePathManager();
		pManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String message) {
				dismissdialog();
			}

			@Override
			public void OnEnd(String response) {
				dismissdialog();
				WorkExtraUtil.openVideo(MessageListActivity.this, response);
			}
		});
		pManager.getFilePath(resID);
		return playUrl;
	}

	/**
	 * Asks for confirmation before deleting. A null or empty id asks to clear the list, and
	 * DeleteTask then runs with no argument. Any other id deletes only the row with that message
	 * id. The left button only dismisses the dialog.
	 */
	private void delDialog(final String id) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		if (TextUtils.isEmpty(id)) {
			dialogBuilder.withMessage("您确定要清空列表吗？");
		} else {
			dialogBuilder.withMessage("您确定要删除吗？");
		}
		dialogBuilder.withTitle("提示").withDividerColor(null)
				.withButtonLeftText("取消").withButtonRightText("删除")
				.setButtonLeftClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setButtonRightClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						if (TextUtils.isEmpty(id)) {
							new DeleteTask().execute();
						} else {
							new DeleteTask().execute(id);
						}
					}
				}).show();
	}

	/**
	 * Runs the type-91 query off the main thread and builds items, oldest first by CreateTime.
	 */
	private class InitTask extends AsyncTask<Void, Void, List<HomeworkMsgItem>> {

		@Override
		protected List<HomeworkMsgItem> doInBackground(Void... params) {
			items.clear();

			DaoSession mDaoSession = EyuApplication.I.getDaoSession();
			MessageDao dao = mDaoSession.getMessageDao();
			QueryBuilder<Message> qb = dao.queryBuilder();
			qb.where(MessageDao.Properties.Type
					.eq(91));
			qb.orderAsc(MessageDao.Properties.CreateTime);

			List<Message> list = qb.list();
			if (list != null && list.size() > 0) {

				// One token serves for every row, since each row's content is a single JSON
				// object.
				Type itemType = new TypeToken<HomeworkMsgItem>() {
				}.getType();
				for (Message m : list) {
					HomeworkMsgItem item = new Gson().fromJson(m.getContent(),
							itemType);
					// Send time, sender name and message id come from the database row and replace
					// any values parsed from the JSON.
					item.setSendtime(m.getCreateTime());
					item.setRealname(m.getFromName());
					item.setMsgid(m.getMsgId());
					items.add(item);
				}
			}

			return items;
		}

		@Override
		protected void onPostExecute(List<HomeworkMsgItem> result) {
			super.onPostExecute(result);
			adapter.setList(result);
			if (listview != null) {
				// Scrolls to the last and newest entry, because the query sorts in ascending
				// order.
				listview.setSelection(listview.getAdapter().getCount() - 1);
			}

			// Runs after the list is shown, so the rows loaded in this pass become read.
			updateMsgReadTime();
		}

		/**
		 * Sets ReadTime to the current time on each type-91 row whose ReadTime is 0 or null, then
		 * writes them all in one transaction. Rows that already have a read time keep it.
		 */
		private void updateMsgReadTime() {
			// 更新消息的阅读时间
			DaoSession mDaoSession = EyuApplication.I.getDaoSession();
			MessageDao dao = mDaoSession.getMessageDao();
			QueryBuilder<Message> qb = dao.queryBuilder();
			qb.where(MessageDao.Properties.Type
					.eq(91));

			// This second where is ANDed with the first: type = 91 AND (ReadTime = 0 OR ReadTime
			// IS NULL).
			qb.where(qb.or(MessageDao.Properties.ReadTime.eq(0L),
					MessageDao.Properties.ReadTime.isNull()));

			List<Message> msgs = qb.list();

			if (msgs != null && msgs.size() > 0) {
				for (Message msg : msgs) {
					msg.setReadTime(System.currentTimeMillis());
				}
				dao.updateInTx(msgs);
			}
		}
	}

	/**
	 * Marks unread type-91 rows as read with the same query and update as updateMsgReadTime, but
	 * on a background thread.
	 */
	private class ReadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			DaoSession mDaoSession = EyuApplication.I.getDaoSession();
			MessageDao dao = mDaoSession.getMessageDao();
			QueryBuilder<Message> qb = dao.queryBuilder();
			qb.where(MessageDao.Properties.Type
					.eq(91));
			qb.where(qb.or(MessageDao.Properties.ReadTime.eq(0L),
					MessageDao.Properties.ReadTime.isNull()));

			List<Message> msgs = qb.list();

			if (msgs != null && msgs.size() > 0) {
				for (Message msg : msgs) {
					msg.setReadTime(System.currentTimeMillis());
				}
				dao.updateInTx(msgs);
			}

			return null;
		}
	}

	/**
	 * Deletes type-91 rows in one transaction and returns true only if at least one row matched.
	 */
	private class DeleteTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			DaoSession mDaoSession = EyuApplication.I.getDaoSession();
			MessageDao dao = mDaoSession.getMessageDao();
			QueryBuilder<Message> qb = dao.queryBuilder();
			qb.where(MessageDao.Properties.Type
					.eq(91));

			// execute() with no arguments gives an empty params array, so every type-91 row is
			// deleted; one argument narrows the match to that MsgId.
			if (params != null && params.length > 0) {
				qb.where(MessageDao.Properties.MsgId.eq(params[0]));
			}
			List<Message> list = qb.list();
			boolean result = false;
			if (list != null && list.size() > 0) {
				dao.deleteInTx(list);
				result = true;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The list reloads only when rows were deleted; a delete that matches nothing leaves
			// the screen as it is.
			if (result) {
				new InitTask().execute();
			}
		}

	}

	/**
	 * 列表中的点击
	 */
	class MyMessageListener implements MessageListAdapter.MessageClickListener {

		/**
		 * For a parent account, the student id becomes the person id of the first child parsed
		 * from getChilds. If no child parses, the parent's own id is used. ExamHasSubmitManager
		 * reports whether that student submitted paper hwId. True opens
		 * ExamAnalyzeDetailStudentActivity with StudentId and PaperId; false opens
		 * ExamAnswerQuestionActivity with PaperId only.
		 */
		@Override
		public void onExamClicked(final String hwId) {
			if (isRequesting) {
				return;
			}
			isRequesting = true;
			final JyUser mJyUser = (JyUser) EyuApplication.I
					.readObject("eyu.user");
			String mUserId = mJyUser.getPersonid();
			String mUserType = mJyUser.getUsertype();

			if (mUserType.equals(UserType.PARENT.toString())) {
				List<JyUser> childJyUser_ = JyUserPaserManager.parser(mJyUser
						.getChilds());
				if (childJyUser_ != null && childJyUser_.size() != 0) {
					JyUser childJyUser = childJyUser_.get(0);
					mUserId = childJyUser.getPersonid();
				}
			}
			final String studentId = mUserId;

			ExamHasSubmitManager manager = new ExamHasSubmitManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<Boolean>() {

				@Override
				public void OnStart() {
					showDialog("请稍候");
				}

				@Override
				public void OnError(String message) {
					isRequesting = false;
					// The dialog is dismissed only while the activity is still alive.
					if (!isFinishing()) {
						dismissdialog();
					}
				}

				@Override
				public void OnEnd(Boolean response) {
					isRequesting = false;
					if (!isFinishing()) {
						dismissdialog();
					}
					if (response) {
						Intent intent = new Intent(MessageListActivity.this,
								ExamAnalyzeDetailStudentActivity.class);
						intent.putExtra("StudentId", studentId);
						intent.putExtra("PaperId", hwId);
						MessageListActivity.this.startActivity(intent);
					} else {
						Intent intent = new Intent(MessageListActivity.this,
								ExamAnswerQuestionActivity.class);
						intent.putExtra("PaperId", hwId);
						MessageListActivity.this.startActivity(intent);
					}
				}
			});
			// mUserId already holds the child's id here for a parent, so it equals studentId.
			manager.request(mUserId, hwId);
		}

	}
}
