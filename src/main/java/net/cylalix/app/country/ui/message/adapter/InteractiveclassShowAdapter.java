/*
 * Shows one row per ClassShowBean, with its key as the label and its value followed by a unit
 * suffix chosen by the key.
 */
package net.cylalix.app.country.ui.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ClassShowBean;

public class InteractiveclassShowAdapter extends BaseAdapter {
	private Context context;
	private List<ClassShowBean> list;

	public InteractiveclassShowAdapter(Context context,List<ClassShowBean> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int index, View convertView, ViewGroup parent) {
		ClassShowBean mClassShowBean = list.get(index);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.class_show, null);
			holder = new ViewHolder();
			holder.typeName = (TextView) convertView
					.findViewById(R.id.class_show_name);
			holder.number = (TextView) convertView
					.findViewById(R.id.class_show_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.typeName.setText(mClassShowBean.key);
		// Only the exact key "team" gets the first suffix, so a team value of 12 shows "12分" while
		// any other key with value 3 shows "3次".
		if(mClassShowBean.key.equals("team")){
			holder.number.setText(mClassShowBean.value+"分");
		}else{
			holder.number.setText(mClassShowBean.value+"次");
		}
		return convertView;
	}
	
	/**
	 * Caches the two text views in the row tag so they are looked up once per inflated row.
	 */
	private static class ViewHolder {
		TextView typeName,number;
	}

}
