/*
 * Lists sync-class resources by name, with a label for whether each has been pushed.
 */
package net.cylalix.app.country.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ResourceEntity;

/** 同步课堂资源列表：资源名与是否已推送 */
public class AppSynAdapter extends ArrayAdapter<ResourceEntity> {
    private LayoutInflater mInflater;

    public AppSynAdapter(Context context, List<ResourceEntity> resources) {
        super(context, 0, resources);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; both text fields are set on every call, so no value is left
        // over from the row it showed before.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.app_syn_item, null);
        }
        ResourceEntity res = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(res.getResourceName());
        ((TextView) convertView.findViewById(R.id.tv_state)).setText(res.getStatus() == 1 ? "已推送" : "未推送");
        return convertView;
    }
}
