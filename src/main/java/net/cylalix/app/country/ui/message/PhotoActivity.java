/*
 * Shows a swipeable, zoomable gallery of every image message in the same conversation as the
 * Message passed in the intent extra named message, opening at that image. PhotoTask queries the
 * database on a background thread and collects the image URIs in creation order, along with the
 * index of the passed message. setupUI then builds the ViewPager and the page counter from them.
 * When no image is found, the pager gets no adapter.
 */
package net.cylalix.app.country.ui.message;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.widget.subscaleview.ImageSource;
import net.cylalix.app.country.widget.subscaleview.SubsamplingScaleImageView;

public class PhotoActivity extends FragmentActivity{
	private ViewPager mViewPager;
	private TouchImageAdapter mAdapter;
	private Message message;
	private TextView title;
	private ImageButton leftBtn;
	private TextView pageCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_photo_view);
		initUI();
	}

	private void initUI() {
		mViewPager = (ViewPager) findViewById(R.id.viewpage);
		// Keeps three pages on each side of the current one built, so nearby images are already
		// loaded when the user swipes to them.
		mViewPager.setOffscreenPageLimit(3); // 预先加载图片数
		
		title = (TextView) findViewById(R.id.title);
		title.setText("图片浏览");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhotoActivity.this.finish();
			}
		});
		
		message = (Message) getIntent().getSerializableExtra("message");
		pageCount = (TextView) findViewById(R.id.pageCount);
		new PhotoTask().execute(message);
	}

	/**
	 * The page listener keeps the counter in step with swipes. The counter is also set directly
	 * after setCurrentItem to cover the starting page, for example position 0, where no page
	 * change occurs.
	 */
	private void setupUI(final List<String> urls, int total, int position) {
		// 对ViewPager进行适配
		mAdapter = new TouchImageAdapter(urls);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Counter arguments are 1-based: page index 2 of 5 urls passes 3 and 5 to
				// photo_size.
				pageCount.setText(getString(R.string.photo_size, position+1, urls.size()));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mViewPager.setCurrentItem(position);
		pageCount.setText(getString(R.string.photo_size, position+1, urls.size()));
	}

	/**
	 * viewPager适配器
	 */
	private class TouchImageAdapter extends PagerAdapter {

		private List<String> urls;

		public TouchImageAdapter(List<String> urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls == null ? 0 : urls.size();
		}

		/**
		 * Creates a fresh zoomable view for each page from its URI string and returns that view as
		 * the page key, which isViewFromObject compares by identity.
		 */
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			SubsamplingScaleImageView mScaleImageView = new SubsamplingScaleImageView(container.getContext());
			mScaleImageView.setImage(ImageSource.uri(urls.get(position)));  
			
			container.addView(mScaleImageView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			return mScaleImageView;
		}

		/**
		 * Pages beyond the offscreen limit are removed here and rebuilt if the user swipes back to
		 * them.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	
	private class PhotoTask extends AsyncTask<Message, Integer, List<String>> {
		/**
		 * Index into the returned urls of the passed message's image; it stays 0 if no content
		 * matches.
		 */
		int position = 0;
		/**
		 * Number of rows the query returned, including rows with empty content that are not added
		 * to urls.
		 */
		int total = 0;

		@Override
		protected List<String> doInBackground(Message... params) {
			List<String> urls = new ArrayList<String>();
			if (params != null && params.length != 0) {
				Message message = params[0];
				int isGroup = message.getIsGroup();
				String toId = message.getToId();
				
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				QueryBuilder<Message> mQb = messageDao.queryBuilder();
				// The same recipient id, image type 2 and the same group flag together select the
				// images of one conversation, oldest first.
				mQb.where(MessageDao.Properties.ToId.eq(toId));
				// 图片消息
				mQb.where(MessageDao.Properties.Type.eq(2));
				mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
				mQb.orderAsc(MessageDao.Properties.CreateTime);
				
				List<Message> mList = mQb.list();
				if (mList != null && mList.size() > 0) {
					total = mList.size();
					for (int i = 0; i < total; i++) {
						Message m = mList.get(i);

						String content = m.getContent();
						// Empty contents are skipped, so position counts entries in urls rather
						// than query rows. For example, contents a, empty, b with the passed
						// message b give urls a, b and position 1. If the same content appears
						// twice, the later index wins.
						if (!TextUtils.isEmpty(content)) {
							urls.add(content);

							if (content.equals(message.getContent())) {
								position = urls.size() - 1;
							}
						}
					}
				}
			}
			return urls;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			// With no images, setupUI is not called and the screen stays without pages.
			if (result != null && result.size()>0) {
				setupUI(result, total, position);
			}
		}
	}
}
