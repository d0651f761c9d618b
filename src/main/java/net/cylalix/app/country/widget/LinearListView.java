/*
 * setAdapter moves a DataSetObserver to the new adapter and rebuilds. Every change or invalidation
 * rebuilds all children through setupChildren, which creates each row from getView with a fresh
 * click listener reporting to the optional item listener.
 */
package net.cylalix.app.country.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 不滚动的竖排列表（可放进 ListView 的行里）：适配器的每一项直接作为子控件加进来，
 * 数据变了就整体重建。
 */
public class LinearListView extends LinearLayout {

	private ListAdapter mAdapter;
	private OnItemClickListener mOnItemClickListener;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setupChildren();
		}

		@Override
		public void onInvalidated() {
			setupChildren();
		}
	};

	public interface OnItemClickListener {
		void onItemClick(LinearListView parent, View view, int position, long id);
	}

	public LinearListView(Context context) {
		this(context, null);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Detach from the old adapter so its later changes no longer rebuild this view.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		setupChildren();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	private void setupChildren() {
		// Rows are never reused: every rebuild passes a null convertView, so the adapter creates
		// each view anew.
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// Captured per row; the id is looked up from the adapter at click time.
			final int position = i;
			final View child = mAdapter.getView(i, null, this);
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(LinearListView.this, child, position,
								mAdapter.getItemId(position));
					}
				}
			});
			addView(child);
		}
	}
}
