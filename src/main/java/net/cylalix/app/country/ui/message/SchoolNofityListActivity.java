/*
 * Lists school notices stored locally as messages of type 19, newest first, and lets the user open
 * or delete them. onResume starts LoadTask, which queries the database off the main thread and
 * hands the rows to the adapter, showing an empty view when none exist. Tapping a notice opens the
 * detail screen while UpdateTask marks it read; a long press opens a dialog whose delete action
 * runs DeleteTask. After a change, both write tasks post a Bundle on the default EventBus naming
 * the history table.
 */
package net.cylalix.app.country.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.message.adapter.SchoolNotifyAdapter;
import net.cylalix.app.country.widget.CustomEmptyView;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校通知
 * 
 */
public class SchoolNofityListActivity extends SwipeBackActivity {

	private TextView title;
	private ListView listview;
	private ImageButton leftBtn;
	private CustomEmptyView emptyLayout;
	private SchoolNotifyAdapter schoolNotifyAdapter;
	/**
	 * This list instance is handed to the adapter in initUI, and DeleteTask removes entries from
	 * it directly.
	 */
	private List<Message> messages = new ArrayList<Message>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_center_view);
		initUI();
		Map<String,String> kv = new HashMap<String, String>();
		kv.put("usertype", EyuPreference.I().getUserType());
		// Records an analytics event tagged with the current user type each time the screen is
		// created.
		MobclickAgent.onEvent(this, "action_scholl",kv);
	}
	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("学校通知");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(onItemClickListener);
		listview.setOnItemLongClickListener(onItemLongClickListener);
		schoolNotifyAdapter = new SchoolNotifyAdapter(SchoolNofityListActivity.this, messages);
		listview.setAdapter(schoolNotifyAdapter);
		emptyLayout = (CustomEmptyView) findViewById(R.id.emptyLayout);
	}

	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View parent,
				int position, long id) {
			Message message = (Message) adapterView.getAdapter().getItem(position);
			Intent intent = null;
			// Only type 19 builds an Intent, carrying the message as a serializable extra.
			int type = message.getType();
			switch (type) {
				case 19:
					intent =new Intent(SchoolNofityListActivity.this, SchoolNofityActivity.class);
					intent.putExtra("message", message);
					break;
				default:
					break;
			}
			// The read-mark update is started before the detail screen opens and runs in the
			// background.
			new UpdateTask().execute(message);
			startActivity(intent);
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener=new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View parent,
				int position, long id) {
			Message message = (Message) adapterView.getAdapter().getItem(position);
			delHistoryDialog(message);
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up read times set by UpdateTask and messages stored
		// while the screen was away.
		new LoadTask().execute(19);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Gives the value at key, an empty string when that value is missing or empty, and params
	 * unchanged when it is empty or not JSON.
	 */
	private String getKeyValue(String params, String key) {
		if(!TextUtils.isEmpty(params)) {
			try {
				JSONObject jsonObject = new JSONObject(params);
				if (jsonObject != null) {
                    String json = jsonObject.optString(key);
					if (TextUtils.isEmpty(json)) 
						return "";
					return json;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return params;
	}
	
	private class LoadTask extends AsyncTask<Integer, Integer, List<Message>> {

		@Override
		protected void onPreExecute() {
			// showDialog runs before the query starts and dismissdialog runs first thing in
			// onPostExecute, so the dialog spans the whole load.
			showDialog();
		}


		@Override
		protected List<Message> doInBackground(Integer... types) {
			List<Message> list = null;
			// With no type arguments the query is skipped and null is returned, which
			// onPostExecute treats like an empty result.
			if (types != null && types.length != 0) {
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				QueryBuilder<Message> mQb = messageDao.queryBuilder();
				// Matches any of the passed types, e.g. execute(19) selects type 19 only, and
				// sorts by CreateTime descending.
				mQb.where(MessageDao.Properties.Type.in(types));
				mQb.orderDesc(MessageDao.Properties.CreateTime);
				list = mQb.list();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			dismissdialog();
			if (result == null || result.isEmpty()) {
				// A null result is replaced by an empty list so the adapter is always refreshed
				// with a list object.
				result = new ArrayList<Message>();
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.GONE);
			}
			schoolNotifyAdapter.refresh(result);
		}
	}

	private class UpdateTask extends AsyncTask<Message, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Message... messages) {
			boolean isOk = false;
			if (messages != null && messages.length != 0) {
				Message message = messages[0];
				// A read time of 0 means unread; an already read message is left untouched and the
				// task returns false, so no refresh or event follows.
				if (message.getReadTime() == 0) {
					// The message is stamped in place before the database write, in the same
					// transaction call as the update.
					message.setReadTime(System.currentTimeMillis());
					DaoSession daoSession = EyuApplication.I.getDaoSession();
					MessageDao messageDao = daoSession.getMessageDao();
					messageDao.updateInTx(message);
					isOk = true;
				}
			}
			return isOk;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				if(schoolNotifyAdapter != null)
					schoolNotifyAdapter.notifyDataSetChanged();
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "history");
				// The bundle reports an update to the history table; subscribers to Bundle events
				// on the default EventBus receive it.
				EventBus.getDefault().post(bundle);
			}
		}
	}
	private void delHistoryDialog(final Message message){
		final NiftyDialogBuilder dialogBuilder= NiftyDialogBuilder.getInstance(this);
		LayoutInflater inflater = LayoutInflater
				.from(this);
		final View view = inflater.inflate(
				R.layout.msg_del_dialog_view, null);
		TextView del_tv = (TextView) view
				.findViewById(R.id.del_tv);
		del_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				dialogBuilder.dismiss();
				// Posting to a Handler defers the delete to a later message on this thread, after
				// the dialog dismissal in this click has been handled.
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						new DeleteTask().execute(message);
					}
				});
			}
		});
		dialogBuilder.setCustomView(view, this);
		dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null)
				.show();
	}
	private class DeleteTask extends AsyncTask<Message, Integer, Boolean> {
		/**
		 * Set in doInBackground and read in onPostExecute to remove the deleted entry from the
		 * displayed list.
		 */
		Message message = null;
		@Override
		protected Boolean doInBackground(Message... messages) {
			boolean isOk = false;
			if (messages != null && messages.length != 0) {
				message = messages[0];
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				// The message row is deleted by primary key, then history rows whose MsgId equals
				// the message's msgId are deleted too.
				messageDao.deleteByKey(message.getId());
				
				HistoryDao historyDao = daoSession.getHistoryDao();
				QueryBuilder<Message> hQb = historyDao.queryBuilder();
				hQb.where(HistoryDao.Properties.MsgId.eq(message.getMsgId()));
				List<Message> hList = hQb.list();
				// The bulk delete runs only if the query finds at least one matching history row.
				if (hList != null && hList.size() > 0) {
					hQb.buildDelete().executeDeleteWithoutDetachingEntities();
				}
				isOk = true;
			}
			return isOk;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Here messages is the activity's list field, not the varargs parameter of
				// doInBackground.
				if ( messages != null && message != null) {
					messages.remove(message);
				}
				if(schoolNotifyAdapter != null)
					schoolNotifyAdapter.notifyDataSetChanged();
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "history");
				EventBus.getDefault().post(bundle);
			}
		}
	}
}
