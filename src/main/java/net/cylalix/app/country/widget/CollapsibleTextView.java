/*
 * Stacks one description TextView over one toggle TextView. setDesc shows the full text first, and
 * a posted check then decides from the laid-out line count whether to cap it and show the toggle.
 * Clicks flip mSpread, change the line cap and refresh the toggle through showToggle before
 * notifying the listener.
 */
package net.cylalix.app.country.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开/收起的长文本：文字行数超过 showMaxLineCount 时只显示 defaultLineCount 行，
 * 下面出现“展开”文字；展开后显示全部，下面变成“收起”。行数不超过的文本全部显示，不出现切换文字。
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

	private final TextView mDescTv;
	private final TextView mToggleTv;
	private int mDefaultLineCount = 3;
	private int mShowMaxLineCount = 3;
	private CharSequence mShrinkupText = "收起";
	private CharSequence mSpreadText = "展开";
	private int mShrinkupColor = 0xff353535;
	private int mSpreadColor = 0xff81be6b;
	/**
	 * Reset to collapsed on every setDesc.
	 */
	private boolean mSpread;
	private OnCollapsibleListener mListener;

	public interface OnCollapsibleListener {
		void onSpreadChanged();

		void onShrinkupChaged();
	}

	public CollapsibleTextView(Context context) {
		this(context, null);
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mDescTv = new TextView(context);
		mDescTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mDescTv.setTextColor(0xff353535);
		addView(mDescTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mToggleTv = new TextView(context);
		mToggleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		mToggleTv.setPadding(0, pad, 0, pad);
		mToggleTv.setVisibility(GONE);
		mToggleTv.setOnClickListener(this);
		addView(mToggleTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setDefaultLineCount(int count) {
		mDefaultLineCount = count;
	}

	public void setShowMaxLineCount(int count) {
		mShowMaxLineCount = count;
	}

	public void setShrinkupText(CharSequence text) {
		mShrinkupText = text;
	}

	public void setShrinkupColor(int color) {
		mShrinkupColor = color;
	}

	public void setSpreadText(CharSequence text) {
		mSpreadText = text;
	}

	public void setSpreadColor(int color) {
		mSpreadColor = color;
	}

	public void setOnCollapsibleListener(OnCollapsibleListener listener) {
		mListener = listener;
	}

	/** 设置文本，先整段显示，排版出行数后再决定是否收起。 */
	public void setDesc(CharSequence desc) {
		// Clearing the cap first makes getLineCount report the full text's lines rather than a
		// previously capped count.
		mSpread = false;
		mDescTv.setMaxLines(Integer.MAX_VALUE);
		mDescTv.setText(desc);
		mToggleTv.setVisibility(GONE);
		// The line count needs the text's layout, which is not ready right after setText, so the
		// posted runnable reads it after the current message. Example: 5 lines with showMax 3 and
		// default 3 caps the text at 3 lines and shows the spread text; 3 lines stay uncapped with
		// no toggle.
		mDescTv.post(new Runnable() {
			@Override
			public void run() {
				if (mDescTv.getLineCount() > mShowMaxLineCount) {
					mDescTv.setMaxLines(mDefaultLineCount);
					mToggleTv.setVisibility(VISIBLE);
					showToggle();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		mSpread = !mSpread;
		// Spreading removes the cap; collapsing restores mDefaultLineCount.
		mDescTv.setMaxLines(mSpread ? Integer.MAX_VALUE : mDefaultLineCount);
		showToggle();
		if (mListener != null) {
			if (mSpread) {
				mListener.onSpreadChanged();
			} else {
				mListener.onShrinkupChaged();
			}
		}
	}

	private void showToggle() {
		// Collapsed shows the spread text in the spread color; expanded shows the shrink-up text
		// in the shrink-up color.
		mToggleTv.setText(mSpread ? mShrinkupText : mSpreadText);
		mToggleTv.setTextColor(mSpread ? mShrinkupColor : mSpreadColor);
	}
}
