/*
 * Lists the article types the user has subscribed to, from the local ArticleType table, and
 * refreshes that table from the server. onCreate registers for EventBus Bundles and looks up the
 * DAO, initUI wires the views, and setupUI shows the cached rows and then sends the only startup
 * request. A successful reply is parsed, written to the table and re-queried with the
 * IsSubscribe-true filter. A Bundle event with any non-empty "subcribe" value repeats the query.
 * The right button opens PublicNoSubscribedActivity, and tapping a row opens AppTeachPushActivity
 * for that type.
 */
package net.cylalix.app.country.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.ArticleTypeDao;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.entity.ArticleType;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.app.AppTeachPushActivity;
import net.cylalix.app.country.widget.EmptyView;
import net.cylalix.app.country.widget.RoundedImageView;

/**
 * 公众号页面
 *
 */
public class PublicSubscribedActivity extends BaseActivity {

	private TextView title;
	private ImageButton leftBtn, rightBtn;
	private ListView listview;

	/**
	 * Rows from the last queryLocalDb call; item clicks index this list directly, so its order
	 * must match the adapter's.
	 */
	private List<ArticleType> subcribedList;

	private EmptyView empty_view;//加载框
	private LinearLayout mRelativeLayout;
	private DaoSession daoSession;
	private ArticleTypeDao mArticleTypeDao;

	private ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_publicnum_view);
		// Plain registration receives only Bundles posted after this call; no earlier sticky event
		// is delivered.
		EventBus.getDefault().register(this);
		daoSession = EyuApplication.I.getDaoSession();
		mArticleTypeDao = daoSession.getArticleTypeDao();

		initUI();
		setupUI();
	}

	/**
	 * 用EventBus收取数据库更新的消息
	 * @param bundle
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			String broadcast = bundle.getString("subcribe");
			// Any non-empty value triggers a refresh. The adapter is rebuilt whenever the list is
			// non-null, so an empty result clears the screen, whereas setListAdapter would keep
			// the old rows.
			if (!TextUtils.isEmpty(broadcast)) {
					queryLocalDb();
					if (subcribedList!=null) {
						adapter = new ListAdapter(PublicSubscribedActivity.this, subcribedList);
						listview.setAdapter(adapter);
					}
			}
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the bus from delivering events to this activity and from holding a
		// reference to it.
		EventBus.getDefault().unregister(this);
	}

	private void initUI() {
		showDialog();
		title = (TextView) findViewById(R.id.title);
		mRelativeLayout = (LinearLayout) findViewById(R.id.emptyLayout);
		title.setText("公众号");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);

		rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		// The right button opens the screen listing types that are not yet subscribed.
		rightBtn.setImageResource(R.drawable.pop_right);
		rightBtn.setVisibility(View.VISIBLE);
		
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PublicSubscribedActivity.this,PublicNoSubscribedActivity.class);
				startActivity(intent);
			}
		});
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes subcribedList, the same list the current adapter was built
				// from. Its id, name and the whole object are passed as "subType", "subTypeName"
				// and "articleType".
				if (subcribedList!=null&&subcribedList.size()>0) {
					Intent intent = new Intent(PublicSubscribedActivity.this,AppTeachPushActivity.class);
					intent.putExtra("subType", subcribedList.get(position).getArticleTypeId());
					intent.putExtra("subTypeName", subcribedList.get(position).getArticleTypeName());
					intent.putExtra("articleType", (Serializable)subcribedList.get(position));
					startActivity(intent);
				}
				
				
			}
			
		});

		empty_view = (EmptyView) findViewById(R.id.empty_view);
		// Retrying from the empty view reruns the same request.
		empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {
			@Override
			public void onLoad() {
				loadSubscribe();
			}
		});

		// 开始显示活动控件
		empty_view.startAnimation();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void loadSubscribe(){
		
		AjaxParams params = new AjaxParams();
		// The stored person id and real user type decide which article types the server returns.
		params.put("userId", EyuPreference.I().getPersonId());
		params.put("userType", EyuPreference.I().getRealType());

		FinalHttp http = new FinalHttp();
		http.post("http://open.eduyun.cn/edu_messenger/articleManage/getArticleTypeList", params, new AjaxCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String t) {
						Log.d(t);
						if (!TextUtils.isEmpty(t)) {
							Gson gson = new Gson();
							// The TypeToken keeps the generic type, so Gson builds ArticleType
							// objects.
							Type type = new TypeToken<List<ArticleType>>() {
							}.getType();
							List<ArticleType> subcribeList = gson.fromJson(t, type);
							// Replacing rows by key inside one transaction keeps repeated loads
							// from adding duplicates; the re-query then keeps only subscribed
							// rows.
							mArticleTypeDao.insertOrReplaceInTx(subcribeList);
							queryLocalDb();
							setListAdapter();
						}
						// This runs whether or not the body was empty.
						empty_view.stopAnimation();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						empty_view.stopAnimation();
						Toast.makeText(PublicSubscribedActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	void setListAdapter() {
		// A null or empty list leaves the previous adapter on screen.
		if (subcribedList != null && subcribedList.size() > 0) {
			adapter = new ListAdapter(this, subcribedList);
			listview.setAdapter(adapter);
		} 
	}

	private void setupUI() {
		// Cached rows are shown before the network request; initUI does not send one, so this is
		// the only startup request.
		dismissdialog();
		queryLocalDb();
		setListAdapter();
		loadSubscribe();
	}

	void queryLocalDb() {
		QueryBuilder<ArticleType> qb = mArticleTypeDao.queryBuilder();
		// Selects only rows whose IsSubscribe flag is true, the opposite filter to the
		// unsubscribed screen.
		qb.where(ArticleTypeDao.Properties.IsSubscribe.eq(true));
		subcribedList = qb.list();
	}

	private class ListAdapter extends ArrayAdapter<ArticleType> {

		public ListAdapter(Context context, List<ArticleType> objects) {
			// Resource id 0 is passed because getView inflates its own layout.
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ArticleType articleType = getItem(position);

			ViewHolder holder;
			// Recycled rows reuse the cached view references from their tag instead of looking
			// them up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.tab_publicnum_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.subTitle = (TextView) convertView
						.findViewById(R.id.subTitle);

				holder.rImageView = (RoundedImageView) convertView
						.findViewById(R.id.riv);
				holder.subscribeBtn = (ImageButton) convertView.findViewById(R.id.subscribeBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(articleType.getArticleTypeName());
			holder.subTitle.setText(articleType.getArticleTitle());
			// An empty URI or a failed load shows the default subscribe icon.
			ImageLoader.getInstance().displayImage(
					articleType.getArticleSubImage(), holder.rImageView,
					displayOptions());
			return convertView;
		}

		/**
		 * New options are built on every getView call. Memory and disk caching let rows that
		 * scroll back into view reuse the loaded image, and EXIF orientation is applied.
		 */
		public DisplayImageOptions displayOptions() {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.considerExifParams(true);
			builder.showImageForEmptyUri(R.drawable.icon_subscribe_default);
			builder.showImageOnFail(R.drawable.icon_subscribe_default);
			// RGB_565 stores 2 bytes per pixel: for example, 80x80 is 12,800 bytes instead of
			// 25,600.
			builder.bitmapConfig(Bitmap.Config.RGB_565);
			return builder.build();
		}

		class ViewHolder {
			public TextView title;
			public TextView subTitle;
			public ImageButton subscribeBtn;
			public RoundedImageView rImageView;

		}
	}

}
