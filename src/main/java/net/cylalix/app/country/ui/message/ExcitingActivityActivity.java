/*
 * Lists activity messages through the MessageTypeListActivity hooks: getTypes selects the message
 * types, createAdapter supplies a row adapter over the inherited messages list, and onMessageClick
 * handles taps. Rows and taps both parse the message content into ExcitingActivity with one shared
 * Gson instance, and when parsing fails a row falls back to the raw content.
 */
package net.cylalix.app.country.ui.message;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.entity.ExcitingActivity;
import net.cylalix.app.country.ui.app.AppWebViewActivity;
import net.cylalix.app.country.widget.SimpleBaseAdapter;

/**
 * 精彩活动: the activity messages (types 21, 26 and 27; their content is the activity's JSON:
 * title, content, url, activityImgUrl), newest first. A tap marks one read and opens its page in
 * AppWebViewActivity, which offers sharing for it.
 */
public class ExcitingActivityActivity extends MessageTypeListActivity {

	private Gson gson = new Gson();

	@Override
	protected String getListTitle() {
		return "精彩活动";
	}

	@Override
	protected Object[] getTypes() {
		return new Object[] {21, 26, 27};
	}

	@Override
	protected SimpleBaseAdapter<Message> createAdapter() {
		return new ActivityAdapter();
	}

	@Override
	protected void onMessageClick(Message message) {
		// Taps are ignored when the content does not parse or carries no url.
		ExcitingActivity activity = parse(message);
		if (activity == null || TextUtils.isEmpty(activity.getUrl())) {
			return;
		}
		String url = activity.getUrl();
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		Intent intent = new Intent(this, AppWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "精彩活动");
		intent.putExtra("isExciting", true);
		intent.putExtra("excitingActivity", activity);
		startActivity(intent);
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
				// Clearing the drawable keeps a recycled row from showing the previous item's
				// image.
				imageView.setImageDrawable(null);
			}
			ImageView dot = holder.getView(R.id.activity_dot);
			Long readTime = message.getReadTime();
			// The dot marks unread rows, where readTime is null or 0.
			dot.setVisibility(readTime == null || readTime == 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
