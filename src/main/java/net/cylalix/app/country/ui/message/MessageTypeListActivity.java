/*
 * Base screen for a list of stored messages filtered by type. onCreate sets up the title, back
 * button, empty text and the subclass's adapter. Every onResume reloads the rows from the database
 * through LoadTask. A row tap starts UpdateTask to stamp the read time and then passes the message
 * to the subclass. The shared messages list is refilled in place, so the adapter built over it
 * always sees current data.
 */
package net.cylalix.app.country.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.widget.SimpleBaseAdapter;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

/**
 * The stored messages of some types, newest first, under a title (系统通知, 精彩活动). A tap marks the
 * message read (once), tells the message list to refresh its unread counts, and opens what the
 * subclass opens for it.
 */
public abstract class MessageTypeListActivity extends SwipeBackActivity {

	private ListView listview;
	private TextView emptyView;
	/**
	 * Subclass adapters are built over this same list. It is only ever cleared and refilled, never
	 * replaced, so their reference stays valid.
	 */
	protected List<Message> messages = new ArrayList<Message>();
	private SimpleBaseAdapter<Message> adapter;

	/** The screen's title; the empty list says "暂无" and the title. */
	protected abstract String getListTitle();

	/** The message types listed. */
	protected abstract Object[] getTypes();

	/**
	 * Called once, in onCreate. The adapter should read from messages, because LoadTask only
	 * refills that list and then notifies the adapter.
	 */
	protected abstract SimpleBaseAdapter<Message> createAdapter();

	protected abstract void onMessageClick(Message message);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_notify_list_view);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getListTitle());
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyView = (TextView) findViewById(R.id.emptyView);
		// For a title of 系统通知 the empty text reads 暂无系统通知.
		emptyView.setText("暂无" + getListTitle());
		listview = (ListView) findViewById(R.id.listview);
		adapter = createAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Message message = adapter.getItem(position);
				// The read-marking task is started before onMessageClick, so the next screen may
				// open while the read time is still being saved.
				new UpdateTask().execute(message);
				onMessageClick(message);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume, not only in onCreate, means rows read on another screen lose
		// their unread mark when the user comes back.
		new LoadTask().execute();
	}

	private class LoadTask extends AsyncTask<Void, Integer, List<Message>> {

		@Override
		protected List<Message> doInBackground(Void... params) {
			QueryBuilder<Message> qb = EyuApplication.I.getDaoSession().getMessageDao().queryBuilder();
			// Keeps only the subclass's types and sorts by creation time, newest first. The whole
			// result is loaded at once, with no paging.
			qb.where(MessageDao.Properties.Type.in(getTypes()));
			qb.orderDesc(MessageDao.Properties.CreateTime);
			return qb.list();
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			// A null result is treated as empty, so no stale rows remain next to the empty view.
			messages.clear();
			if (result != null) {
				messages.addAll(result);
			}
			// Exactly one of the empty view and the list is visible at a time.
			emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
			listview.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	private class UpdateTask extends AsyncTask<Message, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Message... params) {
			Message message = params[0];
			Long readTime = message.getReadTime();
			// A read time of null or 0 means unread. An already read message returns false, so
			// repeated taps neither write to the database nor post an event.
			if (readTime != null && readTime != 0) {
				return false;
			}
			// The time is set on the same object the adapter holds, so notifyDataSetChanged below
			// redraws that row as read without a reload.
			message.setReadTime(System.currentTimeMillis());
			EyuApplication.I.getDaoSession().getMessageDao().updateInTx(message);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				adapter.notifyDataSetChanged();
				// Posted only after a real change. Subscribers receive a Bundle whose operate is
				// update and whose table is history.
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "history");
				EventBus.getDefault().post(bundle);
			}
		}
	}
}
