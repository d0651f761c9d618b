/*
 * Shows each ArchivesFilter in the list as a single text row holding its name. Rows are inflated
 * once and recycled, and the ViewHolder utility looks up the text view on the reused view.
 */
package net.cylalix.app.country.ui.archives.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ArchivesFilter;
import net.cylalix.app.country.utils.ViewHolder;

public class ArchivesFilterAdapter extends ArrayAdapter<ArchivesFilter> {

	private LayoutInflater mInflater;

	public ArchivesFilterAdapter(Context context, List<ArchivesFilter> archives) {
		// Resource id 0 is passed because getView is overridden and inflates its own layout, so
		// ArrayAdapter's default row layout is never used.
		super(context, 0, archives);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArchivesFilter archivesFilter = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.archives_item_filter, null);
		}

		TextView tv_name = ViewHolder.get(convertView, R.id.textView1);

		tv_name.setText(archivesFilter.getName());

		return convertView;
	}

}
