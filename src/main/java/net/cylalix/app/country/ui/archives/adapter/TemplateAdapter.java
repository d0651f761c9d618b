/*
 * Lists templates, each row a single text view showing the template's name over a background
 * drawable given by its resource id.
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
import net.cylalix.app.country.entity.TemplateBean;
import net.cylalix.app.country.utils.ViewHolder;

public class TemplateAdapter extends ArrayAdapter<TemplateBean> {

    private LayoutInflater mLayoutInflater;

    public TemplateAdapter(Context context, List<TemplateBean> templates) {
        // Resource 0 is passed because getView inflates archives_item_template itself.
        super(context, 0, templates);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TemplateBean templateBean = getItem(position);
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.archives_item_template, null);
        }

        TextView tv_template = ViewHolder.get(convertView, R.id.tv_template);

        tv_template.setText(templateBean.getName());
        // The background is set on every bind so a recycled row never keeps the previous
        // template's drawable.
        tv_template.setBackgroundResource(templateBean.getResId());
        return convertView;
    }
}
