/*
 * A list adapter for rows that all share one layout. getView inflates a row from getItemResource
 * only when the list passes no recycled view, stores a ViewHolder in the row's tag, and then lets
 * the subclass fill the row through getItemView. The holder caches each child view by id, so a row
 * looks a child up with findViewById only until it is found. The list given to the constructor is
 * kept and changed in place by replaceAll, not copied.
 */
package net.cylalix.app.country.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一行布局的列表适配器：子类给出行布局 getItemResource()，在 getItemView 里用 holder 填行。
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> data;

	public SimpleBaseAdapter(Context context, List<T> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 用 elem 的内容替换现有数据并刷新（elem 可以就是适配器自己的数据列表）。 */
	public void replaceAll(List<T> elem) {
		// The copy is taken before clearing because elem may be this same list; clearing first
		// would leave nothing to add back.
		List<T> copy = new ArrayList<T>(elem);
		data.clear();
		data.addAll(copy);
		notifyDataSetChanged();
	}

	public abstract int getItemResource();

	public abstract View getItemView(int position, View convertView, ViewHolder holder);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getItemResource(), parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// Every row reaching this branch was inflated by the branch above, so its tag holds
			// this adapter's holder.
			holder = (ViewHolder) convertView.getTag();
		}
		return getItemView(position, convertView, holder);
	}

	public class ViewHolder {
		private final SparseArray<View> views = new SparseArray<View>();
		private final View convertView;

		public ViewHolder(View convertView) {
			this.convertView = convertView;
		}

		@SuppressWarnings("unchecked")
		public <V extends View> V getView(int resId) {
			View v = views.get(resId);
			if (v == null) {
				v = convertView.findViewById(resId);
				views.put(resId, v);
			}
			return (V) v;
		}
	}
}
