/*
 * Shows a list of plain strings, one text row per item, and colours the row that matches a chosen
 * title differently from the others. The caller sets the title with setTitle and then refreshes
 * the list; getView reads that title each time it binds a row.
 */
package net.cylalix.app.country.ui.spatial.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.utils.ViewHolder;

public class SpataialFilterAdapter extends ArrayAdapter<String> {

	private LayoutInflater mInflater;
	private String mTitle;
	public SpataialFilterAdapter(Context context, List<String> archives) {
		super(context, 0, archives);
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The title is only read in getView, so rows already on screen keep their old colours until
	 * the list redraws them.
	 */
	public void setTitle(String title){
		this.mTitle = title;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String SpataialFilter = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spataial_item_filter, null);
		}

		TextView tv_name = ViewHolder.get(convertView, R.id.textView1);
		tv_name.setText(SpataialFilter);
		
		// With no title set, the colour is left untouched, so a recycled row keeps whatever colour
		// it was last given.
		if(!TextUtils.isEmpty(mTitle)){
			// The match is exact and case-sensitive; the matching row gets the first colour and
			// every other row the second.
			if(SpataialFilter.equals(mTitle)){
				tv_name.setTextColor(Color.parseColor("#45c018"));
			}else{
				tv_name.setTextColor(Color.parseColor("#212121"));
			}
		}
		return convertView;
	}
}
