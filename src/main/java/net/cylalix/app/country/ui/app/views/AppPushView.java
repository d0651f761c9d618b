/*
 * Builds its rows from a list of AppTeachPush each time setAppPushViews is called, removing the
 * previous rows first so the same view can be rebound to another message. Each row shows a title
 * and an image loaded through ImageLoader. Its click handler passes that row's push to openPush,
 * which picks the target screen and its extras.
 */
package net.cylalix.app.country.ui.app.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AppTeachPush;
import net.cylalix.app.country.ui.app.AppTeachDetailActivity;
import net.cylalix.app.country.ui.app.AppWebViewActivity;

/**
 * 一条公众号推送：第一篇文章大图显示，其余每篇一行。点击有 id 的文章打开文章详情，
 * 没有 id 的打开它的链接。msgId 是这条推送消息的 id（显示时不用）。
 */
public class AppPushView extends LinearLayout {
    public AppPushView(Context context) {
        super(context);
        // Both constructors force vertical orientation. In the XML constructor this overrides any
        // orientation given in the attributes.
        setOrientation(VERTICAL);
    }

    public AppPushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAppPushViews(List<AppTeachPush> pushs, String msgId) {
        removeAllViews();
        // A null list leaves the view empty, and an empty list does the same through the loop.
        if (pushs == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < pushs.size(); i++) {
            // Declared final so the anonymous listener captures this iteration's push.
            final AppTeachPush push = pushs.get(i);
            // Inflated with attachToRoot false so the layout params come from this parent, then
            // added explicitly by addView.
            View item = inflater.inflate(i == 0 ? R.layout.app_push_first_item : R.layout.app_push_item, this, false);
            ((TextView) item.findViewById(R.id.tv_title)).setText(push.getTitle());
            ImageView iv = (ImageView) item.findViewById(R.id.iv_image);
            ImageLoader.getInstance().displayImage(push.getImg(), iv, EyuApplication.displayOptions(true, true));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPush(push);
                }
            });
            addView(item);
        }
    }

    private void openPush(AppTeachPush push) {
        Intent intent;
        // TextUtils.isEmpty treats both null and "" as no id. Such pushes open their URL and title
        // in AppWebViewActivity.
        if (!TextUtils.isEmpty(push.getId())) {
            intent = new Intent(getContext(), AppTeachDetailActivity.class);
            intent.putExtra("id", push.getId());
            intent.putExtra("img", push.getImg());
        } else {
            intent = new Intent(getContext(), AppWebViewActivity.class);
            intent.putExtra("url", push.getUrl());
            intent.putExtra("title", push.getTitle());
        }
        getContext().startActivity(intent);
    }
}
