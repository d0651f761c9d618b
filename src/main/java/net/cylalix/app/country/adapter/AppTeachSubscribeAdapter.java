/*
 * Lists article categories, each row showing an image, a name, a title and a button whose label
 * and click action depend on the category's subscribed flag. Clicks go to the OnSubscribeListener
 * set through setOnSubscribeListener. The adapter itself never changes the flag on click. A caller
 * reports the new state through updateArticle, which copies the flag onto the matching list item
 * and redraws the list.
 */
package net.cylalix.app.country.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ArticleType;

public class AppTeachSubscribeAdapter extends ArrayAdapter<ArticleType> {

	public void setOnSubscribeListener(
			net.cylalix.app.country.adapter.AppTeachSubscribeAdapter.OnSubscribeListener onSubscribeListener) {
		// Each click reads this field only when it happens, so the listener may be set at any
		// time. With no listener set, button clicks do nothing.
		mOnSubscribeListener = onSubscribeListener;
	}

	// 监听器
	private OnSubscribeListener mOnSubscribeListener;
	// 布局加载器
	private LayoutInflater mLayoutInflater;

	public AppTeachSubscribeAdapter(Context context, List<ArticleType> objects) {
		super(context, 0, objects);
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * 监听器
	 *
	 */
	public interface OnSubscribeListener {
		void onSubscribe(ArticleType articleType);

		void onUnSubscribe(ArticleType articleType);
	}

	/**
	 * 更新数据
	 * 
	 * @param articleType
	 */
	public void updateArticle(ArticleType articleType) {
		// 找到相应数据源
		for (int i = 0; i < getCount(); i++) {
			// Items are matched by category id, not by object, so a separate instance with the
			// same id still updates the list item. A duplicate id updates every match and redraws
			// once per match.
			ArticleType artType = getItem(i);
			if (artType.getArticleTypeId()
					.equals(articleType.getArticleTypeId())) {
				// 已经订阅
				artType.setIsSubscribe(articleType.getIsSubscribe());
				// 更新
				notifyDataSetChanged();
			}
		}

	}

	/**
	 * Rows are recycled, so both branches below reset the text, color and click listener.
	 * Otherwise a reused row would keep the previous category's button state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 拿到文章分类对象
		final ArticleType articleType = getItem(position);
		// 若视图为null
		if (convertView == null) {
			// 获取布局加载器调用加载方法返回布局
			convertView = mLayoutInflater.inflate(
					R.layout.app_teach_subscribe_item, null);
		}

		// 初始化控件
		ImageView iv_subcribe = (ImageView) convertView
				.findViewById(R.id.iv_subscribe);
		TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
		TextView tv_des = (TextView) convertView.findViewById(R.id.tv_des);
		TextView btn_subscribe = (TextView) convertView
				.findViewById(R.id.btn_subscribe);

		// 为控件赋值
		tv_type.setText(articleType.getArticleTypeName());
		tv_des.setText(articleType
				.getArticleTitle());
		// 使用universalimageloader来加载图片
		ImageLoader.getInstance().displayImage(
				articleType.getArticleSubImage(), iv_subcribe,
				EyuApplication.defaultOptions());

		// 若为已订阅
		if (articleType.getIsSubscribe()) {
			btn_subscribe.setText("取消");
			btn_subscribe.setTextColor(Color.parseColor("#bebebe"));

			// The listener captures the category for this position, so the callback receives the
			// category shown when the row was bound.
			btn_subscribe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != mOnSubscribeListener) {
						mOnSubscribeListener.onUnSubscribe(articleType);
					}

				}
			});

		} else {
			// 若为未订阅
			btn_subscribe.setText("订阅");
			btn_subscribe.setTextColor(Color.parseColor("#596c96"));

			btn_subscribe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != mOnSubscribeListener) {
						mOnSubscribeListener.onSubscribe(articleType);
					}
				}
			});
		}

		return convertView;
	}

}
