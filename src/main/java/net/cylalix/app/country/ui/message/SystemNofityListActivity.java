package net.cylalix.app.country.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.widget.SimpleBaseAdapter;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统通知: the system notices (messages of type 20), newest first. A tap marks the notice read
 * and opens it in SystemNofityActivity.
 */
public class SystemNofityListActivity extends SwipeBackActivity {

	private static final int TYPE_SYSTEM = 20;

	private ListView listview;
	private TextView emptyView;
	private List<Message> messages = new ArrayList<Message>();
	private NotifyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_notify_list_view);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("系统通知");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyView = (TextView) findViewById(R.id.emptyView);
		emptyView.setText("暂无系统通知");
		listview = (ListView) findViewById(R.id.listview);
		adapter = new NotifyAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Message message = adapter.getItem(position);
				new UpdateTask().execute(message);
				Intent intent = new Intent(SystemNofityListActivity.this, SystemNofityActivity.class);
				intent.putExtra("message", message);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		new LoadTask().execute();
	}

	private static String getKeyValue(String content, String key) {
		if (!TextUtils.isEmpty(content)) {
			try {
				return new JSONObject(content).optString(key);
			} catch (JSONException e) {
				return content;
			}
		}
		return "";
	}

	private class NotifyAdapter extends SimpleBaseAdapter<Message> {

		private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		NotifyAdapter() {
			super(SystemNofityListActivity.this, messages);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_system_notify;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			Message message = getItem(position);
			String content = message.getContent();
			String title = getKeyValue(content, "title");
			TextView titleView = holder.getView(R.id.notify_title);
			titleView.setText(TextUtils.isEmpty(title) ? "系统通知" : title);
			TextView contentView = holder.getView(R.id.notify_content);
			contentView.setText(getKeyValue(content, "content"));
			TextView timeView = holder.getView(R.id.notify_time);
			timeView.setText(format.format(new Date(message.getCreateTime())));
			ImageView dot = holder.getView(R.id.notify_dot);
			Long readTime = message.getReadTime();
			dot.setVisibility(readTime == null || readTime == 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}

	private class LoadTask extends AsyncTask<Void, Integer, List<Message>> {

		@Override
		protected List<Message> doInBackground(Void... params) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			QueryBuilder<Message> qb = daoSession.getMessageDao().queryBuilder();
			qb.where(MessageDao.Properties.Type.eq(TYPE_SYSTEM));
			qb.orderDesc(MessageDao.Properties.CreateTime);
			return qb.list();
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			messages.clear();
			if (result != null) {
				messages.addAll(result);
			}
			emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
			listview.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Marks a notice read (once) and tells the message list to refresh its unread counts.
	 */
	private class UpdateTask extends AsyncTask<Message, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Message... params) {
			Message message = params[0];
			Long readTime = message.getReadTime();
			if (readTime != null && readTime != 0) {
				return false;
			}
			message.setReadTime(System.currentTimeMillis());
			EyuApplication.I.getDaoSession().getMessageDao().updateInTx(message);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				adapter.notifyDataSetChanged();
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "history");
				EventBus.getDefault().post(bundle);
			}
		}
	}
}
