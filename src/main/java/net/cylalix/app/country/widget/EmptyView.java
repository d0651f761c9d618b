/*
 * Placeholder shown when there is no data, with a refresh button and a tip line. Clicking the
 * button calls the OnLoadListener and switches to the loading tip. The isRoating flag blocks
 * further onLoad calls until stopAnimation restores the empty tip.
 */
package net.cylalix.app.country.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.cylalix.app.country.R;

public class EmptyView extends RelativeLayout {

	private Context context = null;
	private ImageView refreshBtn;
	private TextView tip;
	/**
	 * True between startAnimation and stopAnimation; while it is set, clicks do not reach the
	 * listener.
	 */
	private boolean isRoating = false;

	OnLoadListener mOnLoadListener;

	public EmptyView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {

		LayoutInflater.from(context).inflate(R.layout.empty_view, this);
		refreshBtn = (ImageView) findViewById(R.id.refreshBtn);
		tip = (TextView) findViewById(R.id.tip);
		setTip("暂无数据\n点击刷新");
		refreshBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnLoadListener != null && !isRoating) {
					mOnLoadListener.onLoad();
				}
				// Runs on every click, so a click while loading only resets the tip to the loading
				// text.
				startAnimation();
			}
		});

	}

	/**
	 * Only the flag and the tip change here. The first vararg, if given, replaces the default
	 * loading tip, and any further ones are ignored.
	 */
	public void startAnimation(String... tip) {
		isRoating = true;
		if(tip!=null&&tip.length>0){
			setTip(tip[0]);
		}else{
			setTip("正在加载");
		}
	}

	public void stopAnimation(String... tip) {
		isRoating = false;
		if(tip!=null&&tip.length>0){
			setTip(tip[0]);
		}else{
			setTip("暂无数据\n点击刷新");
		}
		
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		mOnLoadListener = onLoadListener;
	}

	public ImageView getRefreshBtn() {
		return refreshBtn;
	}

	public void setTip(String tip) {
		// Null or empty tips are ignored, keeping the previous text.
		if(!TextUtils.isEmpty(tip)){
			this.tip.setText(tip);
		}
	}

	public void setRefreshEnable(boolean enable) {
		if (refreshBtn != null) {
			refreshBtn.setEnabled(enable);
		}
	}
	/**
	 * Takes a View visibility constant such as View.GONE.
	 */
	public void setRefreshVisiblity(int enable) {
		if (refreshBtn != null) {
			refreshBtn.setVisibility(enable);
		}
	}

	public interface OnLoadListener {
		void onLoad();
	}

}
