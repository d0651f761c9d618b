/*
 * Shows publish types as rows of a label and an icon, where the icon is fetched by URL through the
 * shared ImageLoader.
 */
package net.cylalix.app.country.ui.archives.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ArchivesPublishType;
import net.cylalix.app.country.utils.ViewHolder;

public class TagAdapter extends ArrayAdapter<ArchivesPublishType> {

    /**
     * Chooses between the two row layouts; it is fixed for the adapter's life, which keeps
     * recycled rows on the same layout. The two-argument constructor sets it to false.
     */
    private boolean mIsFilter;
    private LayoutInflater mLayoutInflater;

    public TagAdapter(Context context, List<ArchivesPublishType> templates) {
        this(context, templates, false);
    }

    public TagAdapter(Context context, List<ArchivesPublishType> templates, boolean isFilter) {
        super(context, 0, templates);
        mLayoutInflater = LayoutInflater.from(context);
        mIsFilter = isFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArchivesPublishType archivesPublishType = getItem(position);
        // The layout is chosen only when a new row is inflated; both layouts must contain tv_tag
        // and iv_tag for the lookups below.
        if (convertView == null) {
            if (mIsFilter) {
                convertView = mLayoutInflater.inflate(R.layout.archives_item_tag_h, null);
            } else {
                convertView = mLayoutInflater.inflate(R.layout.archives_item_tag, null);
            }
        }
        TextView tv_tag = ViewHolder.get(convertView,R.id.tv_tag);
        ImageView iv_tag = ViewHolder.get(convertView,R.id.iv_tag);

        tv_tag.setText(archivesPublishType.getPublishType());
        // Loads the icon straight into the row's ImageView with the application default options.
        ImageLoader.getInstance().displayImage(archivesPublishType.getUrl(),iv_tag, EyuApplication.defaultOptions());
        return convertView;
    }
}
