/*
 * Lists locally stored push messages for the subscription picked in the hosting
 * AppTeachPushActivity. It reads that activity's fields by casting getActivity(), so it only works
 * inside that activity. onActivityCreated binds DaliyAdapter to the messages list and may add a
 * welcome header. Every onResume runs LoadTask, which queries MessageDao off the main thread and
 * refills that same list. When the query finds nothing, the empty layout is shown and delSubData
 * removes the HistoryDao row for the same subType.
 */
package net.cylalix.app.country.ui.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.entity.ArticleType;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.manager.AppTeachPushManager;
import net.cylalix.app.country.ui.app.views.AppPushView;
import net.cylalix.app.country.utils.DateUtil;

public class FragmentTeachDaliy extends Fragment {
	/**
	 * The adapter holds this exact list, so LoadTask changes it with clear and addAll instead of
	 * replacing it, then notifies the adapter.
	 */
	private List<Message> messages = new ArrayList<Message>();
	private ListView listview;
	private DaliyAdapter adapter;
	private String subType;
	private int type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View cView = inflater.inflate(R.layout.app_fragment_daliy, null);
		return cView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listview = (ListView) getView().findViewById(R.id.listview);
		ArticleType mArticleType = ((AppTeachPushActivity) getActivity()).mArticleType;
		// The header appears only when an article type exists and its lock flag is false or null;
		// a null flag counts as unlocked.
		if (mArticleType != null&&(mArticleType.getIsLock()==null?true:!mArticleType.getIsLock())) {
            LinearLayout headerLayout = (LinearLayout) LayoutInflater.from(
    				getActivity()).inflate(R.layout.app_teach_list_header, null);
    		TextView header = (TextView) headerLayout
    				.findViewById(R.id.app_teach_tv_header);
    		String subTypeName = ((AppTeachPushActivity) getActivity()).subTypeName;
    		header.setText("您好，欢迎关注" + subTypeName + "公众号。");
    		// The header is added before setAdapter is called below, the order ListView required
    		// before API level 19.
    		listview.addHeaderView(headerLayout);
        }

		adapter = new DaliyAdapter(getActivity(), messages);
		listview.setAdapter(adapter);
		subType = ((AppTeachPushActivity) getActivity()).subType;
		type = ((AppTeachPushActivity) getActivity()).type;
		// A null subType is turned into "" so LoadTask can call length() on it without failing.
		if (TextUtils.isEmpty(subType)) {
			subType = "";
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the list picks up messages stored while the fragment was not
		// shown.
		new LoadTask().execute(subType);
	}

	public void delSubData() {
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		HistoryDao historyDao = daoSession.getHistoryDao();
		QueryBuilder<Message> qb = historyDao.queryBuilder();
		qb.where(HistoryDao.Properties.SubType.eq(subType));
		// unique() gives null when no history row matches, and in that case nothing is deleted.
		Message subMsg = qb.unique();
		if (subMsg != null) {
			historyDao.delete(subMsg);
		}
	}

	private class LoadTask extends AsyncTask<String, Integer, List<Message>> {

		@Override
		protected List<Message> doInBackground(String... params) {
			if (params == null) {
				return null;
			}
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			// A non-empty subType filters by SubType, and an empty one filters by the activity's
			// type. For example, subType "" with type 2 returns all messages of type 2.
			if (params[0].length() > 0) {
				mQb.where(MessageDao.Properties.SubType.eq(params[0]));
			} else {
				mQb.where(MessageDao.Properties.Type.eq(type));
			}
			// Oldest first, ordered by CreateTime.
			mQb.orderAsc(MessageDao.Properties.CreateTime);
			List<Message> messages = mQb.list();
			return messages;
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			// A null result comes only from null params and leaves the list as it was.
			if (result != null) {
				if (result.size() > 0) {
					getView().findViewById(R.id.emptyLayout).setVisibility(
							View.GONE);
					messages.clear();
					messages.addAll(result);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					messages.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					getView().findViewById(R.id.emptyLayout).setVisibility(
							View.VISIBLE);
					// An empty result also drops the history entry for this subType.
					delSubData();
				}
			}
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private class DaliyAdapter extends ArrayAdapter<Message> {
		private Context context;

		public DaliyAdapter(Context context, List<Message> eventMessages) {
			// The base class never inflates layout id 0, since getView is overridden to inflate
			// its own row layout.
			super(context, 0, eventMessages);
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Message message = getItem(position);
			ViewHolder holder;
			// Each row is inflated once and its views are kept in a ViewHolder tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.app_teach_notifi_list_item, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.appPushView = (AppPushView) convertView
						.findViewById(R.id.app_push);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.time.setText(DateUtil.getDateStr(context,
					message.getCreateTime()));
			String json = message.getContent();
			// The JSON content is parsed again on every bind and shown together with the message
			// id.
			holder.appPushView.setAppPushViews(
					AppTeachPushManager.paserAppTeachPushs(json),
					message.getMsgId());
			return convertView;
		}

		class ViewHolder {
			public TextView time;
			public AppPushView appPushView;
		}
	}
}
