/*
 * Binds stored school notices to list rows with a holder pattern. For each row, getKeyValue parses
 * the message's JSON content three times, for the title, the body and the sender. createTime is
 * rendered in two formats, one for the time field and one for the tail. refresh refills the list
 * given at construction and then redraws.
 */
package net.cylalix.app.country.ui.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.ui.work.WorkUtil;
import net.cylalix.app.country.utils.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校通知（类型 19）列表。内容 JSON 的 title、content、senderName 显示在行中；未读的标题加粗。
 * 列表对象由构造时传入，refresh 在原列表上替换内容，所以宿主对该列表的增删会反映到界面。
 */
public class SchoolNotifyAdapter extends BaseAdapter {
	private Context context;
	private List<Message> messages;

	public SchoolNotifyAdapter(Context context, List<Message> messages) {
		this.context = context;
		this.messages = messages;
	}

	/**
	 * Skipping clear when the caller passes back the adapter's own list is required. Clearing
	 * first would empty the source as well, and addAll would then add nothing.
	 */
	public void refresh(List<Message> list) {
		if (list != messages) {
			messages.clear();
			messages.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay stable across refreshes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent. The picture and score areas are hidden once here, and
			// recycled rows keep them hidden because nothing else shows them.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_notify, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.text_time);
			holder.title = (TextView) convertView.findViewById(R.id.text_title);
			holder.content = (TextView) convertView.findViewById(R.id.text_content);
			holder.tail = (TextView) convertView.findViewById(R.id.text_tail);
			convertView.findViewById(R.id.img_pic).setVisibility(View.GONE);
			convertView.findViewById(R.id.layout_score).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Message message = messages.get(position);
		String content = message.getContent();
		long createTime = message.getCreateTime();
		holder.time.setText(DateUtil.getDateStr(context, createTime));
		holder.title.setText(getKeyValue(content, "title"));
		Long readTime = message.getReadTime();
		// Unread means a read time of null or 0. Bold is set on every bind because a recycled row
		// keeps the previous row's paint state.
		holder.title.getPaint().setFakeBoldText(readTime == null || readTime == 0);
		String des = getKeyValue(content, "content");
		// Both branches set visibility, so a recycled row that was hidden for an empty body is
		// shown again.
		if (TextUtils.isEmpty(des)) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(des);
		}
		String senderName = getKeyValue(content, "senderName");
		String date = WorkUtil.formatDate(createTime, WorkUtil.format3);
		// With a sender the tail reads the sender, three spaces, then the date. Without one it
		// shows only the date.
		holder.tail.setText(TextUtils.isEmpty(senderName) ? date : senderName + "   " + date);
		return convertView;
	}

	/**
	 * Empty content, invalid JSON and a missing key all yield "", which the callers treat as
	 * absent.
	 */
	private String getKeyValue(String content, String key) {
		if (TextUtils.isEmpty(content)) {
			return "";
		}
		try {
			return new JSONObject(content).optString(key);
		} catch (JSONException e) {
			return "";
		}
	}

	static class ViewHolder {
		TextView time;
		TextView title;
		TextView content;
		TextView tail;
	}
}
