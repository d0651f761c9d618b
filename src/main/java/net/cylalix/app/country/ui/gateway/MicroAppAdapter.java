/*
 * Grid adapter that shows micro-app entries as icon-and-title cells and sends a tap either to a
 * native screen or to a web page. The constructor reads the current user once. getCount pads the
 * list to whole rows of four. getView fills each real cell from its MicroappsBean, attaches a
 * click listener and blanks the padding cells. The listener routes entries that have an appid
 * through the NativeAppConstant ids to fixed activities, and routes entries without one to
 * CrossWalkActivity with a portal URL built from that user.
 */
package net.cylalix.app.country.ui.gateway;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dtr.zbar.scan.CaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.whty.app.educloud.EduCloudActivity;

import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.app.AppClassCreateActivity;
import net.cylalix.app.country.ui.app.AppClassListActivity;
import net.cylalix.app.country.ui.app.NoticeResultActivity;
import net.cylalix.app.country.ui.archives.ArchivesActivity;
import net.cylalix.app.country.ui.message.NotifyCenterActivity;
import net.cylalix.app.country.ui.work.WorkTeacherHomeActivity;

public class MicroAppAdapter extends BaseAdapter {
    private Context context;
    private List<GatewayNativeBean.MicroappsBean> list;
    /**
     * Set only in the constructor and may be null; branches that need user data check for null,
     * and changes to the stored user after construction are not seen here.
     */
    private JyUser jyUser;

    public MicroAppAdapter(Context context, List<GatewayNativeBean.MicroappsBean> list) {
        jyUser = (JyUser)EyuApplication.I.readObject("eyu.user");
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Pad the count up to a full row of 4 cells
        if (list == null) {
            return 0;
        } else {
            if (list.size() % 4 == 0) {
                return list.size();
            } else {
                // Example: 6 entries give (6 / 4 + 1) * 4 = 8, so two blank cells complete the
                // second row; 8 entries stay 8 and an empty list gives 0.
                return (list.size() / 4 + 1) * 4;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        if (list == null) {
            return null;
        } else {
            // Indexes the unpadded list directly.
            return list.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so the adapter offers no per-item ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating with a null parent drops the root layout parameters of grid_item_microapp;
            // the holder stored as the tag lets recycled views skip the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_microapp, null);
            holder = new ViewHolder();
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.layoutApp = (LinearLayout) convertView.findViewById(R.id.layout_app);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Cells past the end of the list only fill out the last row, and any data or click handler
        // left from a recycled view is cleared from them here.
        if (position < list.size()) {
            final GatewayNativeBean.MicroappsBean bean = list.get(position);
            ImageLoader.getInstance().displayImage(bean.getLogourl(), holder.imgIcon, EyuApplication.defaultOptions());
            holder.textTitle.setText(bean.getName());
            // A new listener is made on each bind so it captures the bean for the current
            // position; a listener left on a recycled view would otherwise open the app from its
            // earlier position.
            holder.layoutApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-empty appid selects a native screen, and an appid matching none of the
                    // constants below does nothing; the web fallback runs only when appid is empty
                    // or null.
                    if (!TextUtils.isEmpty(bean.getAppid())) {
                        Log.e("peng", "appId = " + bean.getAppid());

                        if (bean.getAppid().equals(NativeAppConstant.APP_ARCHIVES)) { //电子档案

                            Intent intent = new Intent(context, ArchivesActivity.class);
                            context.startActivity(intent);
                        } else if (bean.getAppid().equals(NativeAppConstant.APP_EDUCLOUND) && jyUser != null) { //教育云

                            // Passes the user's id, name, type, class id and class name as extras.
                            // When jyUser is null this branch and the class branch are skipped, no
                            // other id matches, and the tap is ignored.
                            Intent intent = new Intent(context, EduCloudActivity.class);
                            intent.putExtra("userId", jyUser.getPersonid());
                            intent.putExtra("userName", jyUser.getName());
                            intent.putExtra("userType", jyUser.getUsertype());
                            intent.putExtra("classId", jyUser.getClassid());
                            intent.putExtra("className", jyUser.getClassname());
                            context.startActivity(intent);
                        } else if (bean.getAppid().equals(NativeAppConstant.APP_SCORES)) { //成绩查询
                            Intent intent = new Intent(context, NoticeResultActivity.class);
                            context.startActivity(intent);
                        } else if (bean.getAppid().equals(NativeAppConstant.APP_CLASSES) && jyUser != null) { //我的班级

                            // Teachers go to class creation and parents to the class list; any
                            // other user type gets no screen.
                            if (jyUser.getUsertype().equals(UserType.TEACHER.toString())) { //老师端,创建班级
                                Intent intent = new Intent(context, AppClassCreateActivity.class);
                                context.startActivity(intent);
                            } else if (jyUser.getUsertype().equals(UserType.PARENT.toString())) { //家长端
                                Intent intent = new Intent(context, AppClassListActivity.class);
                                context.startActivity(intent);
                            }

                        } else if (bean.getAppid().equals(NativeAppConstant.APP_QRCODE)) { //二维码
                            Intent intent = new Intent(context, CaptureActivity.class);
                            context.startActivity(intent);
                        } else if (bean.getAppid().equals(NativeAppConstant.APP_ANNOUNCEMENT)) { //通知公告

                            Intent intent = new Intent(context, NotifyCenterActivity.class);
                            context.startActivity(intent);
                        } else if (bean.getAppid().equals(NativeAppConstant.APP_HOMEWORK)) { //电子作业
                            Intent intent = new Intent(context, WorkTeacherHomeActivity.class);
                            context.startActivity(intent);
                        }
                    } else if (jyUser != null) {
                        // Example: appportalurl "portal", platform code "P1" and person id 42 give
                        // "portal?platformCode=P1&personId=42".
                        String url = bean.getAppportalurl() + "?platformCode=" + jyUser.getPlatformCode() + "&personId=" + jyUser.getPersonid();
                        Log.i("peng", "gateway native url = " + url);
                        Intent intent = new Intent(context, CrossWalkActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run even when context is not
                        // an Activity; none of the native branches above set it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("title", bean.getSummary());
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            // Cancelling the pending load stops an image requested for the view's earlier position
            // from appearing in this padding cell after the drawable is cleared.
            ImageLoader.getInstance().cancelDisplayTask(holder.imgIcon);
            holder.imgIcon.setImageDrawable(null);
            holder.textTitle.setText("");
            holder.layoutApp.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Caches the three child views of a cell so a recycled view is rebound without searching its
     * hierarchy again.
     */
    private static class ViewHolder {
        ImageView imgIcon;
        TextView textTitle;
        LinearLayout layoutApp;
    }
}
