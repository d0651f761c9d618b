/*
 * Shows each item's sName next to an avatar image whose URL is built from the item's sid, in rows
 * inflated from the layout given by getItemResource.
 */
package net.cylalix.app.country.ui.work.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.HomeWorUncommitkItem;
import net.cylalix.app.country.ui.work.WorkUtil;
import net.cylalix.app.country.widget.SimpleBaseAdapter;

public class UnCommitAdapter  extends SimpleBaseAdapter<HomeWorUncommitkItem> {

    public UnCommitAdapter (Context context, List data) {
        super(context, data);
    }

    @Override
    public int getItemResource() {
        return R.layout.item_confirm_layout;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        HomeWorUncommitkItem item =data.get(position);
        TextView tv= (TextView) holder.getView(R.id.tv_name);
        ImageView iv_photo=(ImageView) holder.getView(R.id.iv_photo);
        tv.setText(item.getsName());
        // The sid is concatenated straight into the query string, and ImageLoader fetches the
        // image into iv_photo asynchronously.
        String url = "http://open.eduyun.cn/edu_messenger/usermanage/queryHeadSmall?diandino="+item.getSid();
        ImageLoader.getInstance().displayImage(url,iv_photo, WorkUtil.defaultOptions());
        // The row's views come from the holder, and convertView is returned as received.
        return convertView;
    }

}
