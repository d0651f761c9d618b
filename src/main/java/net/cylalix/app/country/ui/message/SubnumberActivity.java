package net.cylalix.app.country.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.db.Subnumber;
import net.cylalix.app.country.db.SubnumberDao;
import net.cylalix.app.country.entity.AppTeachPush;
import net.cylalix.app.country.entity.ArticleType;
import net.cylalix.app.country.manager.AppTeachPushManager;
import net.cylalix.app.country.ui.app.AppTeachPushActivity;
import net.cylalix.app.country.ui.contact.PublicNoSubscribedActivity;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.widget.EmojiTextView;
import net.cylalix.app.country.widget.RoundedImageView;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubnumberActivity extends SwipeBackActivity implements View.OnClickListener {
	private TextView title;
	private ImageButton leftBtn;
	private ImageButton rightBtn;
	
	private ListView listview;
	private SubnumberAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subnumber);
		EventBus.getDefault().registerSticky(this);
		initUI();
		new FilterTask().execute();
	}
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			String subcribe = bundle.getString("subcribe");
			final ArticleType articleType = (ArticleType) bundle.getSerializable("articleType");
			if (!TextUtils.isEmpty(subcribe)) {
				new SubcribeTask(subcribe).execute(articleType);
			}
			
			String operate = bundle.getString("operate");
			String table = bundle.getString("table");
			if (!TextUtils.isEmpty(operate) && !TextUtils.isEmpty(table)) {
				if (table.equals("history")) {
					new FilterTask().execute();
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	private void initUI() {
		title = (TextView) this.findViewById(R.id.title);
		title.setText("公众号");
		
		leftBtn = (ImageButton) this.findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.VISIBLE);
		
		rightBtn = (ImageButton) this.findViewById(R.id.rightBtn);
		rightBtn.setImageResource(R.drawable.pop_right);
		rightBtn.setVisibility(View.GONE);
		rightBtn.setOnClickListener(this);
		
		listview = (ListView) this.findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Subnumber subnumber = (Subnumber) adapter.getItem(position);
				new UpdateReadCountTask().execute(subnumber.getSubType());
				Intent intent = new Intent(SubnumberActivity.this, AppTeachPushActivity.class);
				
				ArticleType articleType = new ArticleType();
				articleType.setArticleTypeId(subnumber.getSubType());
				articleType.setArticleTypeName(subnumber.getSubTypeName());
				articleType.setArticleSubImage(subnumber.getPhoto());
				articleType.setArticleTitle(msgContent2Digest(subnumber.getSubTitle()));

				intent.putExtra("articleType", articleType);
				SubnumberActivity.this.startActivity(intent);
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				Subnumber subnumber = (Subnumber) adapter.getItem(position);
				
				delSubnumberDialog(subnumber);
				return true;
			}
		});
		adapter = new SubnumberAdapter(this);
		listview.setAdapter(adapter);
	}
	
	private void delSubnumberDialog(final Subnumber subnumber) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        View view = LayoutInflater.from(this).inflate(R.layout.msg_del_dialog_view, null);
        TextView del_tv = (TextView) view.findViewById(R.id.del_tv);
        del_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				new DeleteTask().execute(subnumber);
				
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				EventBus.getDefault().post(bundle);
			}
		});
        dialogBuilder.setCustomView(view, this);
		dialogBuilder
       	.withTitle(null)
       	.withMessage(null)
       	.withDividerColor(null)
       	.show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			this.finish();
			break;
		case R.id.rightBtn:
			Intent intent = new Intent(this, PublicNoSubscribedActivity.class);
			startActivity(intent);
			break;
		}
	}
	private class SubcribeTask extends AsyncTask<ArticleType, Void, Void> {
		private String subcribe;
		public SubcribeTask(String subcribe) {
			this.subcribe = subcribe;
		}

		@Override
		protected Void doInBackground(ArticleType... paras) {
			ArticleType articleType = paras[0];
			if (articleType != null) {
				String subType = articleType.getArticleTypeId();
				if (!TextUtils.isEmpty(subType)) {
					DaoSession daoSession = EyuApplication.I.getDaoSession();
					SubnumberDao subnumberDao = daoSession.getSubnumberDao();
					if (subcribe.equals("0")) {
						QueryBuilder<Subnumber> qb= subnumberDao.queryBuilder();
						qb.where(SubnumberDao.Properties.SubType.eq(subType));
						Subnumber subnumber = qb.unique();
						if (subnumber != null) {
							new DeleteTask().execute(subnumber);
							Bundle bundle = new Bundle();
							bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
							EventBus.getDefault().post(bundle);
						}
					} else if (subcribe.equals("1")) {
						Subnumber mySb = new Subnumber();
						mySb.setSubType(subType);
						mySb.setSubTypeName(articleType.getArticleTypeName());
						mySb.setSubTitle("您好，欢迎关注" + articleType.getArticleTypeName() + "公众号。");
						mySb.setPhoto(articleType.getArticleTypeImage());
						mySb.setCreateTime(System.currentTimeMillis());
						
						subnumberDao.insertOrReplace(mySb);
						
						new FilterTask().execute();
						EventBus.getDefault().removeAllStickyEvents();
					}
				}
			}
			return null;
		}
	}
	private class UpdateReadCountTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... paras) {
			
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			// 更新Message
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			mQb.where(MessageDao.Properties.SubType.eq(paras[0]));
			mQb.where(mQb.or(MessageDao.Properties.ReadTime.eq(0L)
					, MessageDao.Properties.ReadTime.isNull()));
			List<Message> mList = mQb.list();
			if(mList != null && mList.size()>0) {
				for(Message m :mList) {
					m.setReadTime(System.currentTimeMillis());
				}
				messageDao.updateInTx(mList);
			}
			
			Bundle bundle = new Bundle();
			bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
			bundle.putString("operate", "update");
			bundle.putString("table", "history");
			EventBus.getDefault().post(bundle);
			
			return null;
		}

	}  
	private class UpdateTask extends AsyncTask<Subnumber, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Subnumber... paras) {
			if(paras == null || paras.length == 0) {
				return false;
			}
			Subnumber subnumber = paras[0];
			subnumber.setUnReadCount(0L);
			
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			// 更新Message
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			mQb.where(mQb.or(MessageDao.Properties.ReadTime.eq(0L)
					, MessageDao.Properties.ReadTime.isNull()));
			mQb.where(MessageDao.Properties.SubType.eq(subnumber.getSubType()));
			List<Message> mList = mQb.list();
			if(mList != null && mList.size()>0) {
				for(Message m :mList) {
					m.setReadTime(System.currentTimeMillis());
				}
				messageDao.updateInTx(mList);
			}
			
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(result && adapter != null) {
				adapter.notifyDataSetChanged();
			}

			Bundle bundle = new Bundle();
			bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
			bundle.putString("operate", "update");
			bundle.putString("table", "history");
			EventBus.getDefault().post(bundle);
		}

	}
	private class DeleteTask extends AsyncTask<Subnumber, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Subnumber... paras) {
			if(paras == null || paras.length == 0) {
				return false;
			}
			Subnumber subnumber = paras[0];
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			SubnumberDao subnumberDao = daoSession.getSubnumberDao();
			subnumberDao.delete(subnumber);
			new UpdateTask().execute(subnumber);
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(result && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	}
	private class FilterTask extends AsyncTask<Void, Void, List<Subnumber>> {

		@Override
		protected List<Subnumber> doInBackground(Void... paras) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			SubnumberDao subnumberDao = daoSession.getSubnumberDao();
			MessageDao messageDao = daoSession.getMessageDao();
			
			QueryBuilder<Subnumber> qb = subnumberDao.queryBuilder();
			qb.orderDesc(SubnumberDao.Properties.CreateTime);
			List<Subnumber> list = qb.list();
			if(list != null && list.size()>0) {
				for(Subnumber sub : list) {
					QueryBuilder<Message> mQb = messageDao.queryBuilder();
					mQb.where(MessageDao.Properties.SubType.eq(sub.getSubType()));
					mQb.where(mQb.or(MessageDao.Properties.ReadTime.eq(0L)
							, MessageDao.Properties.ReadTime.isNull()));
					sub.setUnReadCount(mQb.buildCount().count());
				}
			}
			return list;
		}
		@Override
		protected void onPostExecute(List<Subnumber> result) {
			super.onPostExecute(result);
			if(result != null && result.size() > 0) {
				adapter.setList(result);
			}
		}

	}
	private String msgContent2SubTitle(String msgContent) {
		String subTitle = msgContent;
		List<AppTeachPush> appTeachPushs = AppTeachPushManager.paserAppTeachPushs(msgContent);
		if (appTeachPushs != null && appTeachPushs.size()>0) {
			AppTeachPush appTeachPush = appTeachPushs.get(0);
			if(appTeachPush != null) {
				subTitle = appTeachPush.getTitle();
			}
		}
		return subTitle;
	}
	public static String msgContent2Digest(String msgContent) {
		String postTitle = msgContent;
		try {
			JSONArray array = new JSONArray(msgContent);
			JSONObject object = array.getJSONObject(0);
			postTitle = object.getString("title");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return postTitle;
	}
	private static class ViewHolder {
		EmojiTextView content;
		TextView name;
		RoundedImageView photo;
		TextView time;
		TextView tip;
	}
	private class SubnumberAdapter extends BaseAdapter {
		private Context context;
		private List<Subnumber> list;
		public SubnumberAdapter(Context context) {
			this.context = context;
		}

		public void setList(List<Subnumber> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.subnumber_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.tip = (TextView) convertView.findViewById(R.id.tip);
				holder.content = (EmojiTextView) convertView.findViewById(R.id.content);
				holder.photo = (RoundedImageView) convertView.findViewById(R.id.photo);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Subnumber subnumber = list.get(position);
			
			holder.name.setText(subnumber.getSubTypeName());
			holder.content.setText(msgContent2SubTitle(subnumber.getSubTitle()));
			long createTime = subnumber.getCreateTime();
			if(createTime>0) {
				holder.time.setText(DateUtil.getDateStr(SubnumberActivity.this,createTime));
			}
			
			long unreadCount = subnumber.getUnReadCount();
			if (unreadCount > 0) {
				String str = unreadCount>99 ? "99+" : String.valueOf(unreadCount);
				holder.tip.setText(str);
				holder.tip.setVisibility(View.VISIBLE);
			}else {
				holder.tip.setText("");
				holder.tip.setVisibility(View.GONE);
			}
			
			ImageLoader.getInstance().displayImage(subnumber.getPhoto(), holder.photo, displayOptions());
			
			return convertView;
		}
		public DisplayImageOptions displayOptions() {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.considerExifParams(true);
			builder.showImageForEmptyUri(R.drawable.icon_subscribe_default);
			builder.showImageOnFail(R.drawable.icon_subscribe_default);// 设置图片加载失败时显示的图片
			builder.bitmapConfig(Bitmap.Config.RGB_565);
			DisplayImageOptions options = builder.build();
			return options;
		}


	}
	
}
