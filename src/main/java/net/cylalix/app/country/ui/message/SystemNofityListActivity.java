/*
 * Concrete message list for system notices. It supplies the title, the single type, an adapter
 * that reads each notice's JSON content, and the detail screen opened on a tap. NotifyAdapter
 * draws rows from the inherited messages list, so LoadTask's refills show up in it.
 */
package net.cylalix.app.country.ui.message;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.widget.SimpleBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统通知: the system notices (messages of type 20), newest first. A tap marks the notice read
 * and opens it in SystemNofityActivity.
 */
public class SystemNofityListActivity extends MessageTypeListActivity {

	@Override
	protected String getListTitle() {
		return "系统通知";
	}

	@Override
	protected Object[] getTypes() {
		return new Object[] {20};
	}

	@Override
	protected SimpleBaseAdapter<Message> createAdapter() {
		return new NotifyAdapter();
	}

	@Override
	protected void onMessageClick(Message message) {
		Intent intent = new Intent(this, SystemNofityActivity.class);
		// The whole Message is passed as an extra under message, so the detail screen needs no
		// second query.
		intent.putExtra("message", message);
		startActivity(intent);
	}

	/**
	 * Null or empty content gives "", and a missing key gives optString's "". Content that is not
	 * JSON comes back unchanged, so a plain-text notice shows its full text both as the body and
	 * as the title.
	 */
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

		/**
		 * One formatter per adapter. Times print to the minute on a 24-hour clock.
		 */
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
			// An empty or missing title falls back to the screen title.
			titleView.setText(TextUtils.isEmpty(title) ? "系统通知" : title);
			TextView contentView = holder.getView(R.id.notify_content);
			contentView.setText(getKeyValue(content, "content"));
			TextView timeView = holder.getView(R.id.notify_time);
			timeView.setText(format.format(new Date(message.getCreateTime())));
			ImageView dot = holder.getView(R.id.notify_dot);
			Long readTime = message.getReadTime();
			// INVISIBLE rather than GONE keeps the dot's space, so read and unread rows stay
			// aligned.
			dot.setVisibility(readTime == null || readTime == 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
