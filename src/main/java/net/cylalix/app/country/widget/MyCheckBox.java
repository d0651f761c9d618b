/*
 * Builds an index label and a content label in a horizontal row. The checked flag is the only
 * state, and refreshState pushes it into both labels' colors and the view's selected state. A
 * click toggles through setChecked and then reports; setChecked called from code updates the look
 * but notifies no one.
 */
package net.cylalix.app.country.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 选择题的一个选项：左边是选项字母（A、B…），右边是选项内容。点一下切换选中，
 * 再把新的选中状态交给 OnMyCheckBoxClickListener。
 */
public class MyCheckBox extends LinearLayout implements View.OnClickListener {

	/**
	 * Both labels share one color per state.
	 */
	private static final int COLOR_CHECKED = 0xff45c018;
	private static final int COLOR_NORMAL = 0xff212121;

	private final TextView mIndexTv;
	private final TextView mContentTv;
	private boolean mChecked;
	private OnMyCheckBoxClickListener mListener;

	public interface OnMyCheckBoxClickListener {
		void onMyCheckBoxClick(View v, boolean isChecked);
	}

	public MyCheckBox(Context context) {
		this(context, null);
	}

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		setPadding(pad, pad, pad, pad);
		mIndexTv = new TextView(context);
		mIndexTv.setGravity(Gravity.CENTER);
		// A minimum width of three paddings (30dp) keeps the content aligned across options whose
		// letters differ in width.
		mIndexTv.setMinWidth(pad * 3);
		mIndexTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		addView(mIndexTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mContentTv = new TextView(context);
		mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mContentTv.setPadding(pad, 0, 0, 0);
		// Zero width with weight 1 gives the content all the space left after the index.
		addView(mContentTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		setOnClickListener(this);
		// Applies the unchecked colors from the start.
		refreshState();
	}

	public void setIndexText(CharSequence text) {
		mIndexTv.setText(text);
	}

	public void setText(CharSequence text) {
		mContentTv.setText(text);
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		refreshState();
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setOnMyCheckBoxClickListener(OnMyCheckBoxClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// State changes before the listener runs, so isChecked matches the flag passed to it.
		setChecked(!mChecked);
		if (mListener != null) {
			mListener.onMyCheckBoxClick(this, mChecked);
		}
	}

	private void refreshState() {
		int color = mChecked ? COLOR_CHECKED : COLOR_NORMAL;
		mIndexTv.setTextColor(color);
		mContentTv.setTextColor(color);
		// Selecting a ViewGroup also marks its children selected, so state-based drawables on the
		// row and the labels follow.
		setSelected(mChecked);
	}
}
