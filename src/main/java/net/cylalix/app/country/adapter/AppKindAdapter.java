/*
 * Shows each TeachKind's type name in a grid cell built from app_kind_item.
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
import net.cylalix.app.country.entity.TeachKind;

/** 文章分类宫格 */
public class AppKindAdapter extends ArrayAdapter<TeachKind> {
    private LayoutInflater mInflater;

    public AppKindAdapter(Context context, List<TeachKind> kinds) {
        super(context, 0, kinds);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused and only its text is reset. A new view is inflated with a null
        // root, so the item root's layout_ attributes are dropped and the parent applies default
        // layout params.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.app_kind_item, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(position).getTypeName());
        return convertView;
    }
}
