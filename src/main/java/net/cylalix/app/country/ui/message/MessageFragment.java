package net.cylalix.app.country.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.ui.BaseFragment;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.ui.app.AppTeachPushActivity;
import net.cylalix.app.country.ui.app.SynClassActivity;
import net.cylalix.app.country.ui.contact.adapter.ChatPinnedAdapter;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.work.MessageListActivity;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.widget.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面“消息”页：历史记录表中每个会话（单聊、群聊）和每类通知一行，按置顶、时间倒序，带未读数；
 * IM 与推送任务更新历史或消息表后重新读取。点一行打开该类消息的界面。
 */
public class MessageFragment extends BaseFragment {

	private static final Integer[] CHAT_TYPES = {0, 1, 2, 17, 18, 82, 254};
	private static final Integer[] NOTICE_TYPES = {7, 8, 9, 19, 28, 84};
	private static final Integer[] EXCITING_TYPES = {21, 23, 26, 27};

	private ListView listview;
	private TextView emptyView;
	private HistoryAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.message_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		EventBus.getDefault().register(this);
		((TextView) getView().findViewById(R.id.title)).setText("消息");
		listview = (ListView) getView().findViewById(R.id.listview);
		emptyView = (TextView) getView().findViewById(R.id.no_data);
		adapter = new HistoryAdapter(getActivity());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(adapter.getItem(position).history);
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				delDialog(adapter.getItem(position).history);
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		new LoadTask().execute();
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * 历史表或消息表有变化（新消息、已读、删除）或收到任一 MsgPush 时重新读取。
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		String table = bundle.getString("table");
		if ("history".equals(table) || "message".equals(table)
				|| "net.cylalix.app.eyu.broadcast.MsgPush".equals(bundle.getString("broadcast"))) {
			new LoadTask().execute();
		}
	}

	private static boolean isChat(int type) {
		for (Integer t : CHAT_TYPES) {
			if (t == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 按消息类型打开对应界面（与通知栏点击的去向一致）。
	 */
	private void open(Message history) {
		Context context = getActivity();
		int type = history.getType();
		Intent intent = null;
		if (isChat(type)) {
			intent = new Intent(context, ChatActivity.class);
			intent.putExtra("chatId", history.getToId());
			intent.putExtra("chatName", history.getToName());
			intent.putExtra("isGroup", history.getIsGroup());
			if (history.getIsGroup() == 1) {
				intent.putExtra("isOpen", history.getIsOpen());
			} else {
				intent.putExtra("chatUserType", history.getUserType());
			}
		} else {
			switch (type) {
			case 7:
			case 8:
			case 9:
			case 16:
			case 19:
			case 28:
			case 84:
				intent = new Intent(context, NotifyCenterActivity.class);
				break;
			case 10:
				intent = new Intent(context, SynClassActivity.class);
				break;
			case 11:
			case 12:
				intent = new Intent(context, AppTeachPushActivity.class);
				intent.putExtra("subType", history.getSubType());
				intent.putExtra("subTypeName", history.getSubTypeName());
				break;
			case 20:
				intent = new Intent(context, SystemNofityListActivity.class);
				break;
			case 21:
			case 23:
			case 26:
			case 27:
				intent = new Intent(context, ExcitingActivityActivity.class);
				break;
			case 22:
				intent = new Intent(context, ReplyNofityActivity.class);
				break;
			case 24:
			case 25:
				intent = new Intent(context, SubnumberActivity.class);
				break;
			case 91:
				intent = new Intent(context, MessageListActivity.class);
				break;
			default:
				// 没有单独界面的类型：点开即视为已读
				new ReadTask().execute(history);
				break;
			}
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	private void delDialog(final Message history) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
		dialogBuilder.withMessage("您确定要删除该消息记录吗？");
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
						new DeleteTask().execute(history);
					}
				}).show();
	}

	/**
	 * 该历史记录对应的收到的未读消息（ReadTime 为 0 或空）。
	 */
	private static QueryBuilder<Message> unreadQuery(MessageDao dao, Message history) {
		QueryBuilder<Message> qb = dao.queryBuilder();
		qb.where(qb.or(MessageDao.Properties.ReadTime.eq(0L), MessageDao.Properties.ReadTime.isNull()),
				MessageDao.Properties.FromOrTo.eq(Constant.MsgWay.RECEIVE));
		int type = history.getType();
		WhereCondition condition;
		if (isChat(type)) {
			qb.where(MessageDao.Properties.ToId.eq(history.getToId()),
					MessageDao.Properties.IsGroup.eq(history.getIsGroup()));
			condition = MessageDao.Properties.Type.in((Object[]) CHAT_TYPES);
		} else if (type == 16 || type == 7 || type == 8 || type == 9 || type == 19 || type == 28
				|| type == 84) {
			condition = MessageDao.Properties.Type.in((Object[]) NOTICE_TYPES);
		} else if (type == 21 || type == 23 || type == 26 || type == 27) {
			condition = MessageDao.Properties.Type.in((Object[]) EXCITING_TYPES);
		} else if ((type == 11 || type == 12 || type == 80) && history.getSubType() != null) {
			qb.where(MessageDao.Properties.SubType.eq(history.getSubType()));
			condition = MessageDao.Properties.Type.eq(type);
		} else {
			condition = MessageDao.Properties.Type.eq(type);
		}
		qb.where(condition);
		return qb;
	}

	private static String getKeyValue(String content, String key) {
		if (TextUtils.isEmpty(content)) {
			return "";
		}
		try {
			JSONObject json = new JSONObject(content);
			String value = json.optString(key);
			if (TextUtils.isEmpty(value) && json.optJSONObject("notice") != null) {
				value = json.optJSONObject("notice").optString(key);
			}
			return value;
		} catch (JSONException e) {
			return content;
		}
	}

	private static String titleOf(Context context, Message m) {
		int type = m.getType();
		if (isChat(type)) {
			return m.getToName();
		}
		switch (type) {
		case 7:
			return "作业通知";
		case 8:
		case 28:
			return "班级通知";
		case 9:
			return "成绩通知";
		case 16:
			return "通知公告";
		case 19:
			return "学校通知";
		case 20:
			return "系统通知";
		case 21:
		case 23:
		case 26:
		case 27:
			return "精彩活动";
		case 22:
			return "客服";
		case 24:
		case 25:
			return "公众号";
		case 38:
			return "课堂记录";
		case 91:
			return "作业消息";
		case 11:
		case 12:
		case 80:
			if (!TextUtils.isEmpty(m.getSubTypeName())) {
				return m.getSubTypeName();
			}
		default:
			return context.getString(R.string.app_name);
		}
	}

	private static String contentOf(Message m) {
		String content = m.getContent();
		switch (m.getType()) {
		case 0:
			return m.getIsGroup() == 1 && m.getFromOrTo() == Constant.MsgWay.RECEIVE
					? m.getFromName() + ":" + content : content;
		case 1:
			return "[语音]";
		case 2:
			return "[图片]";
		case 17:
			return "[文章]";
		case 18:
			return m.getFromName() + ":上传文件";
		case 82:
			return "[文件]";
		case 254:
		case 22:
			return content;
		default:
			String title = getKeyValue(content, "title");
			return TextUtils.isEmpty(title) ? getKeyValue(content, "content") : title;
		}
	}

	static class Row {
		Message history;
		long unread;
	}

	private class LoadTask extends AsyncTask<Void, Integer, List<Row>> {
		@Override
		protected List<Row> doInBackground(Void... params) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			QueryBuilder<Message> hQb = daoSession.getHistoryDao().queryBuilder();
			hQb.orderDesc(HistoryDao.Properties.TopTime, HistoryDao.Properties.CreateTime);
			List<Row> rows = new ArrayList<Row>();
			MessageDao messageDao = daoSession.getMessageDao();
			for (Message history : hQb.list()) {
				Row row = new Row();
				row.history = history;
				row.unread = unreadQuery(messageDao, history).count();
				rows.add(row);
			}
			return rows;
		}

		@Override
		protected void onPostExecute(List<Row> rows) {
			if (getActivity() == null || adapter == null) {
				return;
			}
			adapter.setList(rows);
			emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			long total = 0;
			for (Row r : rows) {
				total += r.unread;
			}
			if (getActivity() instanceof MainActivity) {
				TextView tip = ((MainActivity) getActivity()).tipView;
				if (tip != null) {
					showCount(tip, total);
				}
			}
		}
	}

	private static void showCount(TextView tip, long count) {
		if (count <= 0) {
			tip.setVisibility(View.GONE);
			return;
		}
		tip.setVisibility(View.VISIBLE);
		tip.setBackgroundResource(count <= 9 ? R.drawable.reddot : R.drawable.reddot2);
		tip.setText(count > 99 ? "99+" : String.valueOf(count));
	}

	/**
	 * 把一条历史记录对应的未读消息标为已读。
	 */
	private class ReadTask extends AsyncTask<Message, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Message... params) {
			MessageDao dao = EyuApplication.I.getDaoSession().getMessageDao();
			List<Message> list = unreadQuery(dao, params[0]).list();
			for (Message m : list) {
				m.setReadTime(System.currentTimeMillis());
			}
			dao.updateInTx(list);
			return !list.isEmpty();
		}

		@Override
		protected void onPostExecute(Boolean changed) {
			if (changed) {
				new LoadTask().execute();
			}
		}
	}

	/**
	 * 删除历史记录（会话本身的消息保留），其未读消息标为已读。
	 */
	private class DeleteTask extends AsyncTask<Message, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Message... params) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao dao = daoSession.getMessageDao();
			List<Message> list = unreadQuery(dao, params[0]).list();
			for (Message m : list) {
				m.setReadTime(System.currentTimeMillis());
			}
			dao.updateInTx(list);
			daoSession.getHistoryDao().delete(params[0]);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Bundle bundle = new Bundle();
			bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
			bundle.putString("operate", "update");
			bundle.putString("table", "history");
			EventBus.getDefault().post(bundle);
		}
	}

	private static class HistoryAdapter extends BaseAdapter {
		private Context context;
		private List<Row> list = new ArrayList<Row>();

		HistoryAdapter(Context context) {
			this.context = context;
		}

		void setList(List<Row> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Row getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, null);
				holder = new ViewHolder();
				holder.photo = (RoundedImageView) convertView.findViewById(R.id.msg_photo);
				holder.name = (TextView) convertView.findViewById(R.id.msg_name);
				holder.time = (TextView) convertView.findViewById(R.id.msg_time);
				holder.content = (TextView) convertView.findViewById(R.id.msg_content);
				holder.unread = (TextView) convertView.findViewById(R.id.msg_unread);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Row row = list.get(position);
			Message m = row.history;
			holder.name.setText(titleOf(context, m));
			holder.content.setText(contentOf(m));
			holder.time.setText(DateUtil.getDateStr(context, m.getCreateTime()));
			showCount(holder.unread, row.unread);
			if (isChat(m.getType())) {
				ImageLoader.getInstance().displayImage(
						"http://api.messenger.example/edu_messenger/usermanage/queryHead?diandino="
								+ m.getToId(), holder.photo, ChatPinnedAdapter.displayOptions());
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.photo);
				holder.photo.setImageResource(m.getType() == 22 ? R.drawable.ic_launcher_small
						: R.drawable.menu_notify);
			}
			return convertView;
		}

		static class ViewHolder {
			RoundedImageView photo;
			TextView name;
			TextView time;
			TextView content;
			TextView unread;
		}
	}
}
