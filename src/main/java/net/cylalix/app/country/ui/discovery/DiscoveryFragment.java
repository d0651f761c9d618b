/*
 * Builds the discovery tab. It picks a layout from the stored user type, wires click handlers, and
 * hides entries based on that type and on the cached user's class and org ids; clicks then route
 * to other screens. The fragment subscribes to the default EventBus in onActivityCreated and
 * unsubscribes in onDestroy, and Bundle events naming the discovery or archive broadcast refresh
 * the red-dot counters kept in EyuPreference. onResume posts its own discovery Bundle and
 * refreshes those counters. The QR code entry goes through a runtime camera permission check
 * before the scanner opens.
 */
package net.cylalix.app.country.ui.discovery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dtr.zbar.scan.CaptureActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.im.task.UserMsgTask;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.app.AppClassCreateActivity;
import net.cylalix.app.country.ui.app.AppClassListActivity;
import net.cylalix.app.country.ui.app.AppTeachListActivity;
import net.cylalix.app.country.ui.app.NoticeResultActivity;
import net.cylalix.app.country.ui.archives.ArchivesActivity;
import net.cylalix.app.country.ui.contact.ContactActivity;
import net.cylalix.app.country.utils.ToastUtil;
import net.cylalix.app.country.widget.RoundedImageView;

public class DiscoveryFragment extends Fragment implements View.OnClickListener
{
    /**
     * Cached user read in initUI; its class id, org id and user type drive visibility and routing,
     * while layout choice uses the type stored in EyuPreference instead.
     */
    private JyUser mJyUser;
    private TextView newCommentTip;
    private TextView newArchiveMessageTip;
    private RoundedImageView rightUserIcon;
    private TextView title;// 标题

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // EventBus does not accept the same subscriber twice, so the check avoids a second
        // register if onActivityCreated runs again for this instance.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        // initUI relies on getView(), which is only set once onCreateView has returned a view.
        initUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = null;
        // Comparing from the constant side means a null stored type simply falls through to the
        // teacher layout in the final else, like any unrecognised type.
        if (UserType.TEACHER.toString().equals(getUserTpye()))
        {
            view = inflater.inflate(R.layout.discovery_teacher_fragment, null);
        }
        else if (UserType.PARENT.toString().equals(getUserTpye()))
        {
            view = inflater.inflate(R.layout.discovery_parent_fragment, null);
        }
        else if (UserType.STUDENT.toString().equals(getUserTpye()))
        {
            view = inflater.inflate(R.layout.discovery_student_fragment, null);
        }
        else
        {
            view = inflater.inflate(R.layout.discovery_teacher_fragment, null);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * EventBus calls this on the main thread, chosen by the method name, so it can touch views
     * directly.
     */
    public void onEventMainThread(Bundle bundle)
    {
        if (bundle != null)
        {
            String broadcast = bundle.getString("broadcast");
            // The bundle posted from onResume carries the discovery name, so this handler also
            // refreshes the counters on each resume, in addition to the direct call there.
            if ("net.cylalix.app.eyu.broadcast.discovery".equals(broadcast)
                    || "net.cylalix.app.eyu.broadcast.Archive".equals(broadcast))
            {
                updateCommentNum();
            }
        }
    }

    /**
     * @Description: 更新新动态的小圆点的数目
     */
    private void updateCommentNum()
    {
        // The archive counter uses one shared key, while the comment counter is keyed per person
        // id; a missing key reads as 0, which hides the dot.
        int archiveNum = EyuPreference.I().getInt(
                UserMsgTask.ALERTARCHIVEMSGDOT, 0);
        int commmentNum = EyuPreference.I().getInt(
                "alertMsg" + EyuPreference.I().getPersonId(), 0);
        if (commmentNum > 0)
        {// 有新消息时，圆点上的 数字（num）显示, 大于9时，圆点图片reddot2
         // 没有新消息时，圆点Gone

            newCommentTip.setVisibility(View.VISIBLE);
            // Counts 1 to 9 use reddot and larger counts use reddot2; for example 5 gives reddot
            // and 12 gives reddot2, and both show the number itself.
            if (commmentNum <= 9)
            {
                newCommentTip.setBackgroundResource(R.drawable.reddot);
            }
            if (commmentNum > 9)
            {
                newCommentTip.setBackgroundResource(R.drawable.reddot2);

            }
            // Concatenating with an empty string turns the count into text; passing the int to
            // setText would look it up as a string resource id instead.
            newCommentTip.setText("" + commmentNum);
        }
        else
        {
            newCommentTip.setVisibility(View.GONE);
        }
        if (archiveNum > 0)
        {
            newArchiveMessageTip.setVisibility(View.VISIBLE);
            // 设置班级秀的新消息提醒头像
            rightUserIcon.setVisibility(View.VISIBLE);
            Log.d("lsw",
                    "http://open.eduyun.cn/edu_messenger/usermanage/queryHead?diandino="
                            + EyuPreference.I().getString(
                                    UserMsgTask.ALERTARCHIVEMSGDOTFROM, ""));
            // Loads the avatar of the last archive message sender, whose id is stored under
            // ALERTARCHIVEMSGDOTFROM and appended to the head-image query, falling back to an
            // empty id.
            ImageLoader.getInstance().displayImage(
                    "http://open.eduyun.cn/edu_messenger/usermanage/queryHead?diandino="
                            + EyuPreference.I().getString(
                                    UserMsgTask.ALERTARCHIVEMSGDOTFROM, ""),
                    rightUserIcon, DiscoveryFragment.displayOptions());
        }
        else
        {
            newArchiveMessageTip.setVisibility(View.GONE);
            rightUserIcon.setVisibility(View.GONE);
        }
    }

    /* 显示图片选项设置 */
    public static DisplayImageOptions displayOptions()
    {
        // A new options object is built on each call.
        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Resetting the view before loading keeps a reused view from briefly showing the previous
        // avatar; EXIF handling keeps photos upright.
        builder.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .resetViewBeforeLoading(true);

        // The same default icon covers loading, empty address and failure, so the view never stays
        // blank.
        builder.showImageOnLoading(R.drawable.ico_user_default_small);
        builder.showImageForEmptyUri(R.drawable.ico_user_default_small);
        builder.showImageOnFail(R.drawable.ico_user_default_small);
        // RGB_565 uses two bytes per pixel with no alpha, half the memory of ARGB_8888.
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        return builder.build();
    }

    private String getUserTpye()
    {
        return EyuPreference.I().getUserType();
    }

    private void initUI()
    {

        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        Log.e("xj", getUserTpye());
        // Not every layout has dis_pai, hence the null check; wherever it exists it is hidden.
        TextView tv_dis_pai = (TextView) getView().findViewById(R.id.dis_pai);// 拍教育

        rightUserIcon = (RoundedImageView) getView().findViewById(
                R.id.dis_right_new_icon);
        if (tv_dis_pai != null)
        {
            tv_dis_pai.setVisibility(View.GONE);
        }
        getView().findViewById(R.id.dis_qrcode).setOnClickListener(this);// 二维码
        getView().findViewById(R.id.contacts).setOnClickListener(this);
        getView().findViewById(R.id.dis_group).setOnClickListener(this);

        getView().findViewById(R.id.dis_campus).setOnClickListener(this);// 微校园

        /* 根据用户类型设置成绩通知、班级通知的点击和显示 */
        if (UserType.TEACHER.toString().equals(getUserTpye()))
        {
            getView().findViewById(R.id.dis_scores_notify).setOnClickListener(
                    this);
            getView().findViewById(R.id.dis_classes_notify)
                    .setOnClickListener(this);

            // A teacher with no class id keeps the listeners but cannot see either notify entry.
            if (TextUtils.isEmpty(mJyUser.getClassid()))
            {
                getView().findViewById(R.id.dis_scores_notify).setVisibility(
                        View.GONE);
                getView().findViewById(R.id.dis_classes_notify)
                        .setVisibility(View.GONE);
            }

        }
        else if (UserType.PARENT.toString().equals(getUserTpye()))
        {
            getView().findViewById(R.id.dis_scores_notify).setOnClickListener(
                    this);
            getView().findViewById(R.id.dis_classes_notify)
                    .setOnClickListener(this);
            getView().findViewById(R.id.dis_pai).setOnClickListener(this);

            // 不能出现 拍教育
            getView().findViewById(R.id.dis_pai).setVisibility(View.GONE);

        }

        /* 班级id 和机构id为空，则不显示通讯录 */
        if ((mJyUser.getClassid() == null || "".equals(mJyUser.getClassid()))
                && (mJyUser.getOrgid() == null || "".equals(mJyUser.getOrgid())))
        {
            getView().findViewById(R.id.contacts).setVisibility(View.GONE);
        }

        /* 游客用户，展示通讯录和成绩通知 */
        if (UserType.VISITOR.toString().equals(getUserTpye())
                || UserType.PVISITOR.toString().equals(getUserTpye())
                || UserType.EDUCATOR.toString().equals(getUserTpye()))
        {

            getView().findViewById(R.id.contacts).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.dis_scores_notify).setOnClickListener(
                    this);
            getView().findViewById(R.id.dis_classes_notify).setOnClickListener(
                    this);

            // This check uses the cached user's own type, so a visitor whose account is a student
            // loses contacts and both notify entries.
            if (mJyUser.getUsertype().equals(UserType.STUDENT.toString()))
            {
                getView().findViewById(R.id.contacts).setVisibility(View.GONE);
                getView().findViewById(R.id.dis_scores_notify).setVisibility(
                        View.GONE);

                getView().findViewById(R.id.dis_classes_notify).setVisibility(
                        View.GONE);
            }

        }

        // The student layout uses its own ids for scores and class notices, routed separately in
        // onClick.
        if (UserType.STUDENT.toString().equals(getUserTpye()))
        {
            getView().findViewById(R.id.dis_score).setOnClickListener(this);
            
            getView().findViewById(R.id.dis_class_notify).setOnClickListener(this);
            // 拍教育
            getView().findViewById(R.id.dis_pai).setOnClickListener(this);
            // 不能出现 拍教育
            getView().findViewById(R.id.dis_pai).setVisibility(View.GONE);
        }
        // 新消息小圆点
        newCommentTip = (TextView) getView().findViewById(R.id.dis_group_tip);
        // 班级秀的新消息提醒
        newArchiveMessageTip = (TextView) getView().findViewById(
                R.id.dis_group_new_tip);
        title = (TextView) getView().findViewById(R.id.title);
        title.setText("发现");
        String userType = EyuPreference.I().getUserType();
        if (UserType.PVISITOR.toString().equals(userType))
        {// 游客身份，学生

            if (UserType.STUDENT.toString().equals(getUserTpye()))
            {
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        switch (v.getId())
        {
        case R.id.dis_group:/* 班级秀 */

            intent = new Intent(getActivity(), ArchivesActivity.class);

            startActivity(intent);
            break;

        case R.id.dis_campus:// 微校园

            Bundle bundle = new Bundle();
            bundle.putString("title_name", "微校园");
            // Title and kind id reach the list screen through toNext, which copies just these two
            // keys.
            bundle.putString("kindId", "97A7038E93B319260995FFEA70932E28");
            toNext(AppTeachListActivity.class, bundle);
            break;
        case R.id.contacts:
            intent = new Intent(getActivity(), ContactActivity.class);
            startActivity(intent);
            break;
        case R.id.dis_scores_notify:
            /* 成绩通知 */
            toNext(NoticeResultActivity.class, null);// 成绩
            break;
        case R.id.dis_classes_notify:
            /* 教师/家长:班级通知 */
            String userType = mJyUser.getUsertype();
            if (userType.equals(UserType.TEACHER.toString()))
                toNext(AppClassCreateActivity.class, null);
            else if (userType.equals(UserType.PARENT.toString()))
                toNext(AppClassListActivity.class, null);
            break;
        case R.id.dis_qrcode:
            // The scanner opens only through the permission path, from checkPermissions or from
            // the result callback.
            checkPermissions(PERMISSION_REQUESTCODE_CAMERA_SAN,permissions_camera);
            
            break;
        case R.id.dis_class_notify:
            /* 学生：班级通知 */
            toNext(AppClassListActivity.class,null);
            break;
        case R.id.dis_score:
            /* 学生成绩通知*/
            toNext(NoticeResultActivity.class, null);

            break;
        }
    }

    // 获取摄像头权限
    final String[] permissions_camera = new String[] { Manifest.permission.CAMERA };
    /**
     * This code ties checkPermissions, onRequestPermissionsResult and the success and failure
     * handlers together; only this value is handled in each switch.
     */
    public static final int PERMISSION_REQUESTCODE_CAMERA_SAN = 100;

    /**
     * Only title_name and kindId are copied from the bundle; other keys are dropped, and a null
     * bundle starts the screen with no extras.
     */
    private void toNext(Class<?> cls, Bundle bundle)
    {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null)
        {
            intent.putExtra("title_name", bundle.getString("title_name"));
            intent.putExtra("kindId", bundle.getString("kindId"));
        }
        startActivity(intent);

    }

    @Override
    public void onResume()
    {

        // Keyed per person id, defaulting to false; the two branches post the same bundle except
        // for the visible flag, and fromDiscoveryOnResume marks where it came from.
        boolean isdot = EyuPreference.I().getBoolean(
                "DiscoveryDot" + mJyUser.getPersonid(), false);
        if (isdot)
        {
            Bundle bundle = new Bundle();
            bundle.putString("broadcast",
                    "net.cylalix.app.eyu.broadcast.discovery");
            bundle.putBoolean("visible", true);
            bundle.putBoolean("fromDiscoveryOnResume", true);
            EventBus.getDefault().post(bundle);
        }
        else
        {
            Bundle bundle = new Bundle();
            bundle.putString("broadcast",
                    "net.cylalix.app.eyu.broadcast.discovery");
            bundle.putBoolean("visible", false);
            bundle.putBoolean("fromDiscoveryOnResume", true);
            EventBus.getDefault().post(bundle);
        }
        // Refreshes the dots directly as well, using the views set in initUI.
        updateCommentNum();
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the register in onActivityCreated so the bus holds no reference to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 检查权限
     */
    protected void checkPermissions(int requestCode, @NonNull String[] permissions)
    {
        // Below Android M, permissions are granted at install, so the code goes straight to
        // success with request false.
        if (shouldCheckPermission())
        {
            for (String p : permissions)
            {
                // The first missing permission triggers a request for the whole array, and the
                // answer arrives in onRequestPermissionsResult with the same request code.
                if (ContextCompat.checkSelfPermission(getActivity(), p) != PackageManager.PERMISSION_GRANTED)
                {
                    //权限缺失，动态申请
                    requestPermissions(permissions, requestCode);
                    return;
                }
            }
            //全部权限通过
            onRequestPermissionsSuccess(false,requestCode);
        }
        else
        {
            //直接执行后续操作
            onRequestPermissionsSuccess(false,requestCode);
        }
    }
    
    private boolean shouldCheckPermission()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    
    /**
     * 处理权限请求结果
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode,
            String[] permissions, int[] grantResults)
    {
        // Codes other than the camera one are ignored.
        switch (permsRequestCode)
        {
            case PERMISSION_REQUESTCODE_CAMERA_SAN:
            {
                // The flag is named for storage but reflects the camera grant.
                boolean storageAccepted = grantResults.length > 0;
                // The result only counts as granted when every entry is granted; an empty
                // grantResults array leaves the flag false, so that case goes to the failure
                // path.
                for (int result : grantResults)
                {
                    if (result != PackageManager.PERMISSION_GRANTED)
                    {
                        storageAccepted = false;
                        break;
                    }
                }
                if (storageAccepted)
                {//全部权限通过
                    onRequestPermissionsSuccess(true,permsRequestCode);
                }
                else
                {
                    onRequestPermissionsFailed(permsRequestCode, grantResults);
                }
                break;
            }
        }
    }
    
    /**
     * 用户权限 申请 通过 
     */
    protected void onRequestPermissionsSuccess(boolean request,int requestCode)
    {
        // The request flag does not change behaviour here: a granted request and an already-held
        // permission both open the scanner.
        switch (requestCode)
        {
            case PERMISSION_REQUESTCODE_CAMERA_SAN:
            {
                Intent intent = new Intent(getActivity(),
                        CaptureActivity.class);
                startActivity(intent);
                break;
            }
        }
    }
    
    /**
     * 用户权限 申请 失败, 提示用户没有摄像头权限
     */
    protected void onRequestPermissionsFailed(int requestCode,
            int[] grantResults)
    {
        switch (requestCode)
        {
            case PERMISSION_REQUESTCODE_CAMERA_SAN:
                // A denied camera request only shows a long toast; the scanner is not opened.
                ToastUtil.showLongToast(getActivity(),
                        R.string.camera_no_permission);
                break;
        }
    }
}
