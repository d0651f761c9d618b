/*
 * Lists chat messages that match a search term. Each row shows the sender's head image, the
 * sender's name with a formatted time, and the content with every occurrence of the term colored.
 * For each message it picks whose name and id to show from the message direction and group flag.
 * When that name is empty, it falls back to the conversation title. The term and title are fixed
 * at construction.
 */
package net.cylalix.app.country.ui.contact.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.widget.RoundedImageView;

/**
 * 某会话（title）中含关键字 key 的聊天记录：发送人头像、发送人、时间和高亮了关键字的内容。
 */
public class MessageHisAdapter extends BaseAdapter {
	private static final String HEAD_URL = "http://api.messenger.example/edu_messenger/usermanage/queryHead?diandino=";

	private Context mContext;
	private String title;
	private List<Message> mList;
	private String key;

	public MessageHisAdapter(Context context, String title, List<Message> list, String key) {
		mContext = context;
		this.title = title;
		mList = list;
		this.key = key;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_item, null);
			holder = new ViewHolder();
			holder.headimg = (RoundedImageView) convertView.findViewById(R.id.search_headimg);
			holder.name = (TextView) convertView.findViewById(R.id.search_name);
			holder.detailName = (TextView) convertView.findViewById(R.id.search_detailName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Message message = mList.get(position);
		// 收到的单聊消息把对方存在 to* 字段（与 ChatAdapter 一致），其余消息的发送人在 from* 字段
		boolean partner = message.getFromOrTo() == Constant.MsgWay.RECEIVE && message.getIsGroup() != 1;
		String fromName = partner ? message.getToName() : message.getFromName();
		long createTime = message.getCreateTime();
		String time = DateUtil.getDateStr(mContext, createTime);
		// With no sender name, the conversation title stands in, followed by two spaces and the
		// formatted time.
		holder.name.setText((TextUtils.isEmpty(fromName) ? title : fromName) + "  " + time);
		holder.detailName.setText(highlight(message.getContent()));
		String fromId = partner ? message.getToId() : message.getFromId();
		// An empty id passes null instead of the bare endpoint, leaving empty-URI handling to the
		// display options.
		ImageLoader.getInstance().displayImage(
				TextUtils.isEmpty(fromId) ? null : HEAD_URL + fromId, holder.headimg,
				ChatPinnedAdapter.displayOptions());
		return convertView;
	}

	/**
	 * 内容中每处关键字标蓝。
	 */
	private CharSequence highlight(String content) {
		// Null or empty content gives an empty text without building a span.
		if (TextUtils.isEmpty(content)) {
			return "";
		}
		SpannableString span = new SpannableString(content);
		// Skipping an empty key also avoids an endless loop, because indexOf of an empty string
		// matches at the same index again without advancing.
		if (!TextUtils.isEmpty(key)) {
			// Example: content "abab" with key "ab" colors 0–2 and 2–4. Each search resumes after
			// the previous match, so matches never overlap, and the loop ends when indexOf returns
			// -1.
			int index = content.indexOf(key);
			while (index >= 0) {
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#2e8ae6")), index,
						index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				index = content.indexOf(key, index + key.length());
			}
		}
		return span;
	}

	static class ViewHolder {
		RoundedImageView headimg;
		TextView name;
		TextView detailName;
	}
}
