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

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.entity.ExcitingActivity;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.ui.app.AppWebViewActivity;
import net.cylalix.app.country.widget.SimpleBaseAdapter;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

/**
 * 精彩活动: the activity messages (types 21, 26 and 27; their content is the activity's JSON:
 * title, content, url, activityImgUrl), newest first. A tap marks one read and opens its page in
 * AppWebViewActivity, which offers sharing for it.
 */
public class ExcitingActivityActivity extends SwipeBackActivity {

	private ListView listview;
	private TextView emptyView;
	private List<Message> messages = new ArrayList<Message>();
	private ActivityAdapter adapter;
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exciting_activity_list_view);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("精彩活动");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyView = (TextView) findViewById(R.id.emptyView);
		emptyView.setText("暂无精彩活动");
		listview = (ListView) findViewById(R.id.listview);
		adapter = new ActivityAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Message message = adapter.getItem(position);
				ExcitingActivity activity = parse(message);
				new UpdateTask().execute(message);
				if (activity == null || TextUtils.isEmpty(activity.getUrl())) {
					return;
				}
				String url = activity.getUrl();
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				Intent intent = new Intent(ExcitingActivityActivity.this, AppWebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "精彩活动");
				intent.putExtra("isExciting", true);
				intent.putExtra("excitingActivity", activity);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		new LoadTask().execute();
	}

	private ExcitingActivity parse(Message message) {
		try {
			return gson.fromJson(message.getContent(), ExcitingActivity.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	private class ActivityAdapter extends SimpleBaseAdapter<Message> {

		ActivityAdapter() {
			super(ExcitingActivityActivity.this, messages);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_exciting_activity;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			Message message = getItem(position);
			ExcitingActivity activity = parse(message);
			TextView titleView = holder.getView(R.id.activity_title);
			TextView contentView = holder.getView(R.id.activity_content);
			ImageView imageView = holder.getView(R.id.activity_img);
			if (activity != null) {
				titleView.setText(activity.getTitle());
				contentView.setText(activity.getContent());
				ImageLoader.getInstance().displayImage(activity.getActivityImgUrl(), imageView);
			} else {
				titleView.setText("精彩活动");
				contentView.setText(message.getContent());
				imageView.setImageDrawable(null);
			}
			ImageView dot = holder.getView(R.id.activity_dot);
			Long readTime = message.getReadTime();
			dot.setVisibility(readTime == null || readTime == 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}

	private class LoadTask extends AsyncTask<Void, Integer, List<Message>> {

		@Override
		protected List<Message> doInBackground(Void... params) {
			QueryBuilder<Message> qb = EyuApplication.I.getDaoSession().getMessageDao().queryBuilder();
			qb.where(MessageDao.Properties.Type.in(21, 26, 27));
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
	 * Marks an activity message read (once) and tells the message list to refresh.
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
