/*
 * Supplies one row per id in a list of failed sends. Each row uses the same fixed layout and no
 * per-item data is bound, so only the list's size affects what is drawn. setIds swaps in a new
 * list, which the list view picks up after notifyDataSetChanged.
 */
package net.cylalix.app.country.ui.archives.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.cylalix.app.country.R;

public class ArchivesSendFailureAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> archivesShowsSendFailureIds;

	/**
	 * Replaces the list reference without notifying observers.
	 */
	public void setIds(List<String> archivesShowsSendFailureIds) {
		this.archivesShowsSendFailureIds = archivesShowsSendFailureIds;
	}

	public ArchivesSendFailureAdapter(Context context, List<String> archivesShowsSendFailureIds) {
		this.archivesShowsSendFailureIds = archivesShowsSendFailureIds;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return archivesShowsSendFailureIds.size();
	}

	@Override
	public Object getItem(int position) {
		return archivesShowsSendFailureIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new view is inflated on every call and convertView is ignored, which is workable only
		// because every row is identical.
		convertView = mInflater.inflate(R.layout.archives_send_failure_item, null);

		return convertView;
	}

}
