/*
 * Wraps an emoji-capable edit box with a character counter that appears near or past a maximum
 * length. A TextWatcher on the edit box re-evaluates the length after every change. It toggles the
 * counter's visibility and colour and tells an optional EditTextListener whether the text is
 * empty. setMaxCount changes the limit and its label, and a new limit is applied at the next edit.
 */
package net.cylalix.app.country.ui.spatial.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.cylalix.app.country.R;
import net.cylalix.app.country.widget.EmojiEditText;

public class SpatialEditTextLayout extends RelativeLayout {

	private static final int DEFAULT_MAX_COUNT = 1000;
	private EmojiEditText mEditTv;
	private TextView mCountTv;
	private TextView mMaxCountTv;

	private LinearLayout mLimitLayout;

	private Context mContext = null;

	private int mMaxCount = DEFAULT_MAX_COUNT;
	
	private EditTextListener mEditTextListener;
	
	/**
	 * Added to the edit box in init, so it runs from the first keystroke; only afterTextChanged
	 * does any work.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s != null) {
				int currentCount = s.length();
				// Within the limit the listener hears "not empty", and the counter stays hidden
				// until the text is within 100 characters of the maximum.
				if(currentCount > 0 && currentCount <= mMaxCount) {
					if(mEditTextListener != null) {
						mEditTextListener.onEditTextOutOfLimit(false);
					}
					
					// With the default maximum of 1000, the threshold is 899, so the counter first
					// appears at 900 characters.
					if(currentCount > mMaxCount - 101) {
						mLimitLayout.setVisibility(View.VISIBLE);
						mCountTv.setText(String.valueOf(currentCount));
						mCountTv.setTextColor(Color.parseColor("#888888"));
					} else{
						mLimitLayout.setVisibility(View.INVISIBLE);
					}
				} else if(currentCount == 0) {
					if(mEditTextListener != null) {
						mEditTextListener.onEditTextOutOfLimit(true);
					}
					mLimitLayout.setVisibility(View.INVISIBLE);
				} else{
					if(mEditTextListener != null) {
						mEditTextListener.onEditTextOutOfLimit(false);
					}
					mLimitLayout.setVisibility(View.VISIBLE);
					mCountTv.setText(String.valueOf(currentCount));
					mCountTv.setTextColor(Color.parseColor("#E14326"));
				}
				
			}
		}
	};

	public void setEditTextListener(EditTextListener listener) {
		this.mEditTextListener = listener;
	}

	public SpatialEditTextLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public SpatialEditTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public SpatialEditTextLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.spatial_edittext_layout, this);
		mEditTv = (EmojiEditText) findViewById(R.id.edit);
		mLimitLayout = (LinearLayout) findViewById(R.id.tv_limit_layout);
		mCountTv = (TextView) findViewById(R.id.tv_count);
		mMaxCountTv = (TextView) findViewById(R.id.tv_max_count);
		mEditTv.addTextChangedListener(mTextWatcher);
	}

	public void showLimit() {
		mLimitLayout.setVisibility(View.VISIBLE);
	}
	public void hideLimit() {
		mLimitLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Only updates the stored limit and its label; the current text is not re-checked until it
	 * next changes.
	 */
	public void setMaxCount(int maxCount) {
		this.mMaxCount = maxCount;
		mMaxCountTv.setText(mMaxCount + "");
	}

	/**
	 * The flag is true only when the text length is zero.
	 */
	public interface EditTextListener {
		public void onEditTextOutOfLimit(boolean isEmpty);
	}

}
