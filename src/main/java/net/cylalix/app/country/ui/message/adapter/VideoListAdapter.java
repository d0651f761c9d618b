/*
 * Shows one list row for each entry of an InteractiveClass's comma-separated video list, and plays
 * each one in a JCVideoPlayer. The constructor splits the class's big-image, small-image, size,
 * time and res-id strings on commas into arrays that line up by row position. Each newly inflated
 * row's player is also kept in a list, so releaseVideoPlayerSurfaceHolder can release every
 * player's surface holder at once and then forget them.
 */
package net.cylalix.app.country.ui.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.InteractiveClass;
import net.cylalix.app.country.entity.InteractivePraiseDetailBean;
import net.cylalix.app.country.ui.message.InteractiveClassPraiseInterface;
import net.cylalix.app.country.widget.videoplayer.JCVideoPlayer;

public class VideoListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Players are added only when a row is inflated, and recycled rows reuse their own player, so
     * each player appears once. The list is emptied by releaseVideoPlayerSurfaceHolder.
     */
    private List<JCVideoPlayer> mJCVideoPlayerList = new ArrayList<>();

    private String[] videoUrls;
    private String[] videoThumbs;
    private String[] size;
    private String[] time;
    private String[] resIds;

    private InteractiveClass mInteractiveClass;
    private InteractivePraiseDetailBean mPraiseInfoBean;
    private InteractiveClassPraiseInterface mOnInfoClickLlistener;

    public VideoListAdapter(Context context, InteractiveClass mInteractiveClass) {
        this.context = context;
        this.mInteractiveClass = mInteractiveClass;
        // The arrays line up by position, so entry i of each describes video i; for example, "a,b"
        // gives two entries. Each getter must return a non-null string because split is called on
        // it directly.
        videoUrls = this.mInteractiveClass.getBigImage().split(",");
        videoThumbs = this.mInteractiveClass.getSmallImage().split(",");
        size = this.mInteractiveClass.getSize().split(",");
        time = this.mInteractiveClass.getTime().split(",");
        resIds = this.mInteractiveClass.getResId().split(",");
        mInflater = LayoutInflater.from(context);
    }

    public void setOnInfoClickLlistener(InteractiveClassPraiseInterface mOnInfoClickLlistener) {
        this.mOnInfoClickLlistener = mOnInfoClickLlistener;
    }

    public void setPraiseInfo(InteractivePraiseDetailBean mPraiseInfoBean) {
        this.mPraiseInfoBean = mPraiseInfoBean;
    }

    public void releaseVideoPlayerSurfaceHolder() {
        if (mJCVideoPlayerList != null) {
            // Clearing after the loop means a second call does not release the same players again.
            // Rows inflated later add fresh players.
            for (JCVideoPlayer jcVideoPlayer : mJCVideoPlayerList) {
                Log.e("peng", "releaseVideoPlayerSurfaceHolder---> jcVideoPlayer = " + jcVideoPlayer);
                jcVideoPlayer.releaseVideoPlayerSurfaceHolder();
            }
            mJCVideoPlayerList.clear();
        }
    }

    @Override
    public int getCount() {
        // The row count comes from the URL array alone. The thumbnail and time arrays are read at
        // the same position in getView, so they need at least as many entries.
        return videoUrls.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_video_list, null);
            viewHolder.jcVideoPlayer = (JCVideoPlayer) convertView.findViewById(R.id.videoplayer);
            viewHolder.layout_bottom = (RelativeLayout) convertView.findViewById(R.id.layout_bottom);
            viewHolder.item_video_time = (TextView) convertView.findViewById(R.id.item_video_time);
            mJCVideoPlayerList.add(viewHolder.jcVideoPlayer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The full URL array is passed along with this row's own URL and thumbnail.
        viewHolder.jcVideoPlayer.setUp(videoUrls[position], videoThumbs[position], mInteractiveClass.getTitle(), false, videoUrls);
        // The test is on the whole time string, not this row's entry; when that string is
        // non-empty, the row's entry is parsed as whole seconds.
        if (TextUtils.isEmpty(mInteractiveClass.getTime())) {
            viewHolder.item_video_time.setVisibility(View.GONE);
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
            // Seconds become milliseconds, and the default zone's raw offset is subtracted so that
            // formatting in that zone shows the duration itself: "75" gives 75000 ms and prints
            // 01:15. Only minutes and seconds are shown, so 3675 also prints 01:15.
            String hms = formatter.format(Integer.valueOf(time[position]).intValue()*1000-TimeZone.getDefault().getRawOffset());
            viewHolder.item_video_time.setText(hms);
        }
        return convertView;
    }

    /**
     * Attached to each inflated row through setTag, so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        JCVideoPlayer jcVideoPlayer;
        RelativeLayout layout_bottom;
        Chronometer mChronometer;
        TextView item_video_time;
    }
}
