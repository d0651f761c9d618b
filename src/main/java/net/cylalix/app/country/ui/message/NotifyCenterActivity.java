/*
 * Shows locally stored notification messages of a fixed set of types in a list, oldest first, and
 * lets the user narrow it with the filter held in type. Each onResume runs LoadTask. LoadTask
 * queries the message table on a background thread, refills the shared messages list that the
 * adapter reads and scrolls to the newest row. It then stamps a read time on every unread row it
 * loaded and posts a Bundle on EventBus so listeners can refresh their history view. UpdateTask
 * and DeleteTask follow the same pattern for a single message: change the database in the
 * background, then update the list and post the same event.
 */
package net.cylalix.app.country.ui.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.entity.AppResultScore;
import net.cylalix.app.country.entity.Zhxy;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.ui.app.AppClassDetailActivity;
import net.cylalix.app.country.ui.app.AppHomeworkDetailActivity;
import net.cylalix.app.country.ui.app.AppWebViewActivity;
import net.cylalix.app.country.ui.app.ClassNotifyDetailActivity;
import net.cylalix.app.country.ui.app.ResultDetailActivity;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.message.adapter.NotifyCenterAdapter;
import net.cylalix.app.country.widget.CustomEmptyView;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知消息中心
 */
public class NotifyCenterActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private ListView listview;
	/**
	 * Backing list handed to NotifyCenterAdapter. It is only cleared and refilled in place, never
	 * reassigned, so the adapter keeps seeing the current rows.
	 */
	private List<Message> messages = new ArrayList<Message>();

	private NotifyCenterAdapter notifyCenterAdapter;

	private TextView title;
	private ImageButton leftBtn;
	private ImageButton rightBtn;
	private PopupWindow popupWindow;
	/**
	 * Current filter, used by LoadTask: 0 is all types, 1 and 2 are class notices only, 3 is
	 * scores only, and 4 is unread rows among all types. It is saved in onSaveInstanceState and
	 * restored across recreation.
	 */
	int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_center_view);
		initUI();
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("通知公告");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		
		rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		rightBtn.setImageResource(R.drawable.ico_more_edu);
		rightBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.GONE);

		listview = (ListView) findViewById(R.id.listview);

		initPopWindow();
		notifyCenterAdapter = new NotifyCenterAdapter(this, messages);
		CustomEmptyView emptyView = (CustomEmptyView)findViewById(R.id.emptyLayout);  
		// ListView shows this empty view whenever the adapter reports zero rows, for example after
		// a load that finds nothing.
		listview.setEmptyView(emptyView); 
		listview.setAdapter(notifyCenterAdapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("type", type);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onStart and before onResume, so the LoadTask started in onResume already
		// uses the restored filter.
		type = savedInstanceState.getInt("type");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the foreground, so read times or deletions made while another
		// screen was open show up here.
		new LoadTask().execute(type);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@SuppressLint("InflateParams")
	private void initPopWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.notify_center_pop, null);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// PopupWindow only dismisses on an outside touch when it has a background, so an empty
		// ColorDrawable is set to give it one.
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		Button allBtn = (Button) view.findViewById(R.id.allBtn);
		Button wdBtn = (Button) view.findViewById(R.id.wdBtn);
		Button zyBtn = (Button) view.findViewById(R.id.zyBtn);
		Button bjBtn = (Button) view.findViewById(R.id.bjBtn);
		Button cjBtn = (Button) view.findViewById(R.id.cjBtn);
		
		// All five filter buttons report to this activity's onClick, which closes the popup and
		// switches type.
		allBtn.setOnClickListener(this);
		wdBtn.setOnClickListener(this);
		zyBtn.setOnClickListener(this);
		bjBtn.setOnClickListener(this);
		cjBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	/**
	 * Refreshes the preview text of the history row of type 16. It finds the newest remaining
	 * message among the listed types, newest first by creation time, and copies its content into
	 * the first such history row. DeleteTask calls this after its delete, so the deleted message
	 * can no longer be picked.
	 */
	private void updateHistoryTable(Message message) {
		if (message != null) {
			List<Integer> inValues = new ArrayList<Integer>();
			inValues.clear();
			inValues.add(8);// 班级通知
			inValues.add(28);// 班级通知
			inValues.add(9);// 成绩
			inValues.add(19);// 学校通知(放到通知公告)
			inValues.add(84);// 学校通知(放到通知公告)

			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			mQb.where(MessageDao.Properties.Type.in(inValues));
			mQb.orderDesc(MessageDao.Properties.CreateTime);

			String msg = "";
			List<Message> messages = mQb.list();

			// With no messages left, the preview falls back to a fixed prompt. If the newest
			// message has empty content, msg is empty and the history row is left unchanged.
			if (messages != null && messages.size() > 0) {
				Message firstMsg = messages.get(0);
				msg = firstMsg.getContent();
			}else {
				msg = "点击查看消息内容";
			}
			
			if (!TextUtils.isEmpty(msg)) {
				HistoryDao historyDao = daoSession.getHistoryDao();
				QueryBuilder<Message> mHistoryQb = historyDao.queryBuilder();
				mHistoryQb.where(MessageDao.Properties.Type
						.in(16));
				List<Message> historyMsg = mHistoryQb.list();
				if (historyMsg != null && historyMsg.size() > 0) {
					Message firstMsg = historyMsg.get(0);
					firstMsg.setContent(msg);
					historyDao.update(firstMsg);
				}
			}
		}
	}
	
	
	/**
	 * Marks every loaded message whose read time is still zero as read now, using one transaction
	 * per message. It then posts the history update event whenever the list is non-empty, even if
	 * nothing changed. Because this runs after the list is shown, rows loaded by the unread filter
	 * stay visible until the next load.
	 */
	private void updateMsgReadTime(){
		if (messages != null && messages.size()>0) {
			int size = messages.size();
			for (int i = 0; i < size; i++) {
				Message message = messages.get(i);
				
				if (message.getReadTime() == 0) {
					message.setReadTime(System.currentTimeMillis());
					
					DaoSession daoSession = EyuApplication.I.getDaoSession();
					MessageDao messageDao = daoSession.getMessageDao();
					messageDao.updateInTx(message);
				}
			}
			
			Bundle bundle = new Bundle();
			bundle.putString("broadcast",
					"net.cylalix.app.eyu.broadcast.MsgPush");
			bundle.putString("operate", "update");
			bundle.putString("table", "history");
			EventBus.getDefault().post(bundle);
		}
	}

	/**
	 * Opens a detail screen chosen by the message type, passing ids pulled from the JSON content
	 * by getKeyValue. The message is marked read in the background before the screen is started.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			Message message = (Message) parent.getAdapter().getItem(position);
			Intent intent = null;// 消息详情
			
			int type = message.getType();
			String content = message.getContent();
			
			// Types 28 and 8 read classnotificationid. Type 9 builds an AppResultScore from
			// scoreid and title, and type 7 reads workmessageid. Type 19 passes the whole message,
			// and type 84 parses the content with Gson and opens its notice URL in a web view.
			switch (type) {
			case 28:
				intent = new Intent(NotifyCenterActivity.this,
						ClassNotifyDetailActivity.class);
				intent.putExtra("from_type", 0);
				intent.putExtra("id", getKeyValue(content, "classnotificationid"));
				intent.putExtra("message", message);
				break;
			case 9:
				intent = new Intent(NotifyCenterActivity.this,
						ResultDetailActivity.class);
				AppResultScore appResultScore = new AppResultScore();
				appResultScore.setScoreviewid(getKeyValue(content , "scoreid"));
				appResultScore.setTitle(getKeyValue(content , "title"));
				intent.putExtra("appResultScore", appResultScore);
				break;
			case 8:
				intent = new Intent(NotifyCenterActivity.this,
						AppClassDetailActivity.class);
				intent.putExtra("id", getKeyValue(content , "classnotificationid"));
				intent.putExtra("content", content);
				break;
			case 7:
				intent = new Intent(NotifyCenterActivity.this,
						AppHomeworkDetailActivity.class);
				intent.putExtra("id", getKeyValue(content , "workmessageid"));
				break;
			case 19:
				intent = new Intent(NotifyCenterActivity.this,
					SchoolNofityActivity.class);
				intent.putExtra("message", message);
				break;
			case 84:
				Gson gson = new Gson();
				Zhxy zhxy = gson.fromJson(content, Zhxy.class);
				intent = new Intent(NotifyCenterActivity.this,
						AppWebViewActivity.class);
				intent.putExtra("title", "学校通知");
				intent.putExtra("isExciting", false);
				intent.putExtra("url", zhxy.getNotice().getAppMessageUrl());
				break;

			default:
				break;
			}
			new UpdateTask().execute(message);
			
			startActivity(intent);
		}
	};
	
	/**
	 * A long press asks whether to delete the message. Returning true consumes the event, so no
	 * item click follows.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			final Message message = (Message) parent.getAdapter().getItem(
					position);
			delHistoryDialog(message);
			return true;
		}
	};
	
	/**
	 * Returns the string value of key from the JSON object in params, or an empty string when the
	 * key is missing or empty. An empty params, or one that is not valid JSON, is returned
	 * unchanged. For example, {"scoreid":"12"} with key scoreid gives 12, and with key title gives
	 * an empty string.
	 */
	private String getKeyValue(String params , String key){
		if(!TextUtils.isEmpty(params)){
			try {
				JSONObject jsonObject = new JSONObject(params);
				if (jsonObject != null) {
					String id = jsonObject.optString(key);
					if (TextUtils.isEmpty(id)) {
						params = "";
					} else {
						params = id;
					}
				}
				return params;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return params;
	}
	
	/**
	 * Shows a custom dialog whose only action, del_tv, closes it and deletes the message through
	 * DeleteTask. Title, message and divider are cleared so only the custom view shows.
	 */
	private void delHistoryDialog(final Message message) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);

		@SuppressLint("InflateParams")
		View view = LayoutInflater.from(this).inflate(
				R.layout.msg_del_dialog_view, null);

		TextView del_tv = (TextView) view.findViewById(R.id.del_tv);
		del_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				new DeleteTask().execute(message);
			}
		});

		dialogBuilder.setCustomView(view, this);
		dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null)
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.rightBtn:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAsDropDown(v, 0, 0);
			}
			break;
		case R.id.allBtn:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// Reloads only when the filter actually changes; tapping the current filter just
			// closes the popup.
			if (type != 0) {
				type = 0;
				new LoadTask().execute(type);
			}
			break;
		case R.id.zyBtn:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (type != 1) {
				type = 1;
				new LoadTask().execute(type);
			}
			break;
		case R.id.bjBtn:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (type != 2) {
				type = 2;
				new LoadTask().execute(type);
			}
			break;
		case R.id.cjBtn:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (type != 3) {
				type = 3;
				new LoadTask().execute(type);
			}
			break;
		case R.id.wdBtn:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (type != 4) {
				type = 4;
				new LoadTask().execute(type);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Marks one message read in the background. It returns true only if the read time was zero and
	 * has now been written, so an already read message causes no refresh and no event.
	 */
	private class UpdateTask extends AsyncTask<Message , Integer , Boolean>{

		@Override
		protected Boolean doInBackground(Message... params) {
			if (params != null && params.length != 0) {
				Message message = params[0];
				if (message.getReadTime() == 0) {
					message.setReadTime(System.currentTimeMillis());
					
					DaoSession daoSession = EyuApplication.I.getDaoSession();
					MessageDao messageDao = daoSession.getMessageDao();
					messageDao.updateInTx(message);
					return true;
				}
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {
				if (notifyCenterAdapter != null) {
					notifyCenterAdapter.notifyDataSetChanged();
				}
				Bundle bundle = new Bundle();
				bundle.putString("broadcast",
						"net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "history");
				EventBus.getDefault().post(bundle);
			}
			
		}
	}

	
	/**
	 * Deletes one message by key and refreshes the history preview in the background, then removes
	 * the message from the shown list.
	 */
	private class DeleteTask extends AsyncTask<Message, Integer, Boolean> {

		/**
		 * Kept from doInBackground so that onPostExecute knows which object to drop from messages.
		 */
		Message message = null;

		@Override
		protected Boolean doInBackground(Message... params) {
			if (params != null && params.length != 0) {
				this.message = params[0];
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				messageDao.deleteByKey(message.getId());
				updateHistoryTable(message);
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				if (messages != null && message != null) {
					messages.remove(message);
				}
				if (notifyCenterAdapter != null) {
					notifyCenterAdapter.notifyDataSetChanged();
				}
				Bundle bundle = new Bundle();
				bundle.putString("broadcast",
						"net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "history");
				EventBus.getDefault().post(bundle);
			}
		}
	}

	private class LoadTask extends AsyncTask<Integer, Integer, List<Message>> {
		@Override
		protected void onPreExecute() {
			showDialog();
		}
		
		@Override
		protected List<Message> doInBackground(Integer... params) {
			// Builds the set of message types to query from the filter: 1 and 2 give 8, 3 gives 9,
			// and 0, 4 or any other value give 8, 28, 9, 19 and 84.
			if (params != null && params.length != 0) {
				int type = params[0];
				List<Integer> inValues = new ArrayList<Integer>();
				switch (type) {
				case 1://作业
					inValues.clear();
					inValues.add(8);
					break;
				case 2://班级
					inValues.clear();
					inValues.add(8);
					break;
				case 3://成绩
					inValues.clear();
					inValues.add(9);
					break;
				case 0:
				case 4:
					inValues.clear();
					inValues.add(8);// 班级通知
					inValues.add(28);// 班级通知
					inValues.add(9);// 成绩
					inValues.add(19);// 学校通知(放到通知公告)
					inValues.add(84);// 校讯通
					break;
				default:
					inValues.clear();
					inValues.add(8);// 班级通知
					inValues.add(28);// 班级通知
					inValues.add(9);// 成绩
					inValues.add(19);// 学校通知(放到通知公告)
					inValues.add(84);// 校讯通
					break;
				}

				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				QueryBuilder<Message> mQb = messageDao.queryBuilder();
				mQb.where(MessageDao.Properties.Type.in(inValues));
				// Filter 4 adds a second condition, joined to the type condition by AND, that
				// keeps only rows whose read time is zero or null.
				if (type == 4) {
					mQb.where(mQb.or(MessageDao.Properties.ReadTime.eq(0L),MessageDao.Properties.ReadTime.isNull()));
				}
				// Ascending creation time puts the newest message last, which is why onPostExecute
				// scrolls to the final row.
				mQb.orderAsc(MessageDao.Properties.CreateTime);

				return mQb.list();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			dismissdialog();
			// A null result, which comes from an empty parameter array, is treated as an empty
			// list so the shown list is cleared.
			if (result == null)
				result = new ArrayList<Message>();
			
			messages.clear();
			messages.addAll(result);
			
			if (notifyCenterAdapter != null) {
				notifyCenterAdapter.notifyDataSetChanged();
			}
			if (listview != null) {
				listview.setSelection(listview.getAdapter().getCount() - 1);
			}
			
			updateMsgReadTime();
		}
	}
}
