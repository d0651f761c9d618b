/*
 * Shows one class notice. The header is filled from the launching intent, either from a chat
 * message whose content is JSON or from a notice-list item. A request by notice id then loads the
 * attachments, which are split into pictures, pcm voice clips and other files, each drawn into its
 * own LinearLayout. Voice clips are cached on disk under a name taken from the URL hash and
 * downloaded on first play. Playback state lives in audioplayerState and mAnimImage; click
 * handlers and SpeechManager callbacks update it, the callbacks through voiceHandler. On destroy,
 * an EventBus bundle marks the notice as read.
 */
package net.cylalix.app.country.ui.app;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AppNotice;
import net.cylalix.app.country.entity.AppNoticeAttach;
import net.cylalix.app.country.entity.AppNoticeData;
import net.cylalix.app.country.entity.AppNoticeDetail;
import net.cylalix.app.country.entity.GuidanceExtraBean;
import net.cylalix.app.country.entity.ImagePackage;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.WorkMessageItem;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.AppNoticeDetailManager;
import net.cylalix.app.country.speech.AutoPlayListener;
import net.cylalix.app.country.speech.SpeechManager;
import net.cylalix.app.country.ui.work.GuidancePreviewActivity;
import net.cylalix.app.country.ui.work.WorkExtraUtil;
import net.cylalix.app.country.ui.work.WorkUtil;
import net.cylalix.app.country.utils.EduTools;
import net.cylalix.app.country.utils.FileUtil;
import net.cylalix.app.country.utils.LocalFileControl;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassNotifyDetailActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * These two values are the player states and also the Message.what codes that voiceHandler
     * switches on, so they must stay distinct.
     */
    public final static int PLAYER_STATE_PLAY = 1;
    public final static int PLAYER_STATE_STOP = 2;
    /**
     * Toggled by voice-item clicks, the download callbacks, voiceHandler and onDestroy; only PLAY
     * and STOP are ever assigned.
     */
    private int audioplayerState = PLAYER_STATE_STOP; //初始播放器状态
    private SpeechManager speech = new SpeechManager();// 语音工具类

    private LayoutInflater mInflater;
    private TextView mTitle;
    private ImageButton mLeftBtn;
    /**
     * Never assigned in this class.
     */
    public WorkMessageItem workMessageItemflag;
    private TextView mName;
    private TextView mTime;
    private TextView mNotityTitle;
    private TextView mDes;
    private LinearLayout mPicLayout;
    private LinearLayout mExtraLayout;
    private LinearLayout mVoiceLayout;
    private TextView mExtraTips;
    private View mLine;

    private JyUser jyUser;

    private int mFromType;

    /**
     * Set only when launched with FROM_CHAT; its content string is JSON that getKeyValue reads for
     * title, sender and body.
     */
    private net.cylalix.app.country.db.Message mMessage;
    /**
     * Set only when launched with FROM_NOTIFY_LIST; its fields fill the header directly.
     */
    private AppNotice mFromNotice;
    /**
     * Passed to the detail request and to the read-notice event, so both launch paths must supply
     * the "id" extra.
     */
    private String mNotifyId;
    private AppNotice appNotice;

    /**
     * Sound icon of the voice item whose animation voiceHandler starts and stops; createChildVoice
     * points it at the newest item, and a click moves it to the clicked item.
     */
    private ImageView mAnimImage;

    /**
     * Replaced by the server's attachment list in setupAppNoticeDetail; after filterData it holds
     * only the attachments that are neither pictures nor voice.
     */
    private List<AppNoticeAttach> mAllAttachs = new ArrayList<AppNoticeAttach>();
    /**
     * Filled by filterData with jpg/png attachments and reused by onResume to redraw the
     * thumbnails.
     */
    private List<AppNoticeAttach> mPicAttachs = new ArrayList<AppNoticeAttach>();
    private List<AppNoticeAttach> mVoiceAttachs = new ArrayList<AppNoticeAttach>();

    /**
     * Intent extra key; a missing value falls back to FROM_CHAT.
     */
    public static final String FROM_TYPE = "from_type";
    public static final int FROM_CHAT = 0;
    public static final int FROM_NOTIFY_LIST = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_class_notify_detail_new);

        Intent intent = getIntent();
        if(intent != null){
            // The extras are read before initView because initView picks its header source from
            // mFromType and the matching object.
            mFromType = intent.getIntExtra(FROM_TYPE, FROM_CHAT);
            mNotifyId = intent.getStringExtra("id");
            if(mFromType == FROM_CHAT) {//从消息列表跳转
                mMessage = (net.cylalix.app.country.db.Message)intent.getSerializableExtra("message");
            }else if(mFromType == FROM_NOTIFY_LIST){//从通知列表跳转
                mFromNotice = (AppNotice)intent.getSerializableExtra("classNotifyItem");
            }
        }

        initView();

        // The header is shown from intent data first; attachments appear only once loadDetail's
        // listener gets a successful result.
        loadDetail();

        // Routes playback start/stop callbacks to voiceHandler so the sound icon animation follows
        // the audio track.
        speech.setPlayListener(autoPlayListener);
        // Analytics event tagged with the user type and "detail".
        HashMap<String,String> map = new HashMap<>();
        map.put("usertype",EyuPreference.I().getUserType());
        map.put("type","detail");
        MobclickAgent.onEvent(this, "action_class",map);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the thumbnails from mPicAttachs only when pictures were already collected;
        // before the detail arrives the list is empty and nothing is drawn.
        if (mPicAttachs != null && mPicAttachs.size() > 0) {
            mPicLayout.removeAllViews();
            int size = mPicAttachs.size();
            for (int i = 0; i < size; i++) {
                View view = createChildPic(mPicAttachs.get(i), mPicAttachs);
                mPicLayout.addView(view);
            }
        }
    }

    private void initView() {

        mInflater = LayoutInflater.from(this);

        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("班级通知");

        mLine = findViewById(R.id.line);

        mNotityTitle = (TextView)findViewById(R.id.notify_title);

        mName = (TextView)findViewById(R.id.name);
        mTime = (TextView)findViewById(R.id.time);
        mDes = (TextView)findViewById(R.id.content);
        mExtraTips = (TextView)findViewById(R.id.extra_name);
        // For a chat message every header field comes from getKeyValue. If the content is not
        // JSON, the raw string itself comes back and is shown for title, sender and body alike.
        if (mFromType == FROM_CHAT) {
            if(mMessage != null){
                String msgContnet = mMessage.getContent();
                mNotityTitle.setText(getKeyValue(msgContnet, "title"));
                mName.setText(getKeyValue(msgContnet, "senderName"));
                String des = getKeyValue(msgContnet, "content");
                // Replaces the student-name placeholder in the body with a generic phrase, because
                // this view has no student name to insert.
                if(!TextUtils.isEmpty(des) && des.contains("{学生姓名}")){
                    des = des.replace("{学生姓名}", "您的孩子");
                }
                mDes.setText(des);
                mTime.setText(WorkUtil.formatDate(mMessage.getCreateTime(), WorkUtil.format3));
            }
        }else if(mFromType == FROM_NOTIFY_LIST){
             if( mFromNotice != null) {
                 mNotityTitle.setText(mFromNotice.getTitle());
                 mName.setText(mFromNotice.getPublishername());
                 mDes.setText(mFromNotice.getContent());
                 // createdate is multiplied by 1000 before formatting, so it is treated as
                 // seconds: a value of 60 becomes 60000 ms.
                 mTime.setText(WorkUtil.formatDate(mFromNotice.getCreatedate() * 1000L, WorkUtil.format3));
             }
        }

        mPicLayout = (LinearLayout) findViewById(R.id.pic_layout);
        mExtraLayout = (LinearLayout) findViewById(R.id.extra_layout);
        mVoiceLayout = (LinearLayout) findViewById(R.id.voice_layout);
        mLeftBtn = (ImageButton) findViewById(R.id.leftBtn);
        mLeftBtn.setVisibility(View.VISIBLE);
        // The back button and onBackPressed both go through finishActivity, so the close path is
        // the same.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

    }

    /**
     * 根据key 获取消息json数据中的值
     * @param params
     * @param key
     * @return
     */
    private String getKeyValue(String params, String key){
        // Three outcomes. Null or empty input is returned unchanged. Input that fails to parse as
        // JSON is also returned unchanged, and only a debug line is logged. Parsed input gives the
        // key's value, or "" when the key is absent or empty. Example: for {"title":"A"}, key
        // "title" gives "A" and key "content" gives "".
        String result = params;
        if(!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                if(jsonObject !=null){
                    String value = jsonObject.optString(key);
                    if(TextUtils.isEmpty(value)){
                        result = "";
                    }else{
                        result = value;
                    }
                }
            } catch (JSONException e) {
                Log.d("消息json异常");
            }
        }
        return result;
    }

    private void loadDetail() {
        // OnStart shows the progress dialog and OnEnd dismisses it, so exactly one of OnEnd or a
        // non-empty OnError should follow the start.
        AppNoticeDetailManager detailManager = new AppNoticeDetailManager();
        detailManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppNoticeDetail>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                // The dialog is dismissed and the toast shown only when the error text is
                // non-empty; an empty message changes nothing on screen.
                if (!TextUtils.isEmpty(error)) {
                    dismissdialog();
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(AppNoticeDetail result) {
                dismissdialog();
                // Only the code string "000000" counts as success. Any other code, or a null
                // result, shows a toast and closes the screen.
                if (result != null && "000000".equals(result.getCode())) {
                    setupAppNoticeDetail(result);
                } else {
                    Toast.makeText(getBaseContext(), "查询失败！", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        detailManager.loadAppNoticeDetail(mNotifyId);
    }

    private void setupAppNoticeDetail(final AppNoticeDetail result) {
        // getData() is used without a null check, so a success response must carry data.
        AppNoticeData appNoticeData = result.getData();

        mAllAttachs = appNoticeData.getAttach();
        // filterData must run before the three loops: it fills the picture and voice lists and
        // strips those entries from mAllAttachs, so each attachment is drawn in one section only.
        filterData();


        if (mPicAttachs != null) {
            // Existing child views are cleared first so that a repeated setup does not stack
            // duplicate thumbnails.
            mPicLayout.removeAllViews();
            int size = mPicAttachs.size();
            android.util.Log.d("T9", "attach pic size = " + size);
            for (int i = 0; i < size; i++) {
                View view = createChildPic(mPicAttachs.get(i), mPicAttachs);
                mPicLayout.addView(view);
            }
        }
        if (mVoiceAttachs != null) {
            mVoiceLayout.removeAllViews();
            int size = mVoiceAttachs.size();
            android.util.Log.d("T9", "attach voc size = " + size);
            for (int i = 0; i < size; i++) {
                View view = createChildVoice(mVoiceAttachs.get(i));
                mVoiceLayout.addView(view);
            }
        }
        if (mAllAttachs != null) {
            mExtraLayout.removeAllViews();
            int size = mAllAttachs.size();
            android.util.Log.d("T9", "attach office size = " + size);
            // The "attachments" label and divider are shown only when at least one non-picture,
            // non-voice attachment is left after filtering.
            if(size > 0){
                mExtraTips.setVisibility(View.VISIBLE);
                mLine.setVisibility(View.VISIBLE);
               for (int i = 0; i < size; i++) {
                    View view = createChildExtraVerticalView(mAllAttachs.get(i), mAllAttachs);
                    mExtraLayout.addView(view);
                }
            }else{
                mExtraTips.setVisibility(View.GONE);
                mLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sorts by exact, case-sensitive type string: "pcm" goes to voice, "jpg" or "png" to pictures,
     * anything else stays. Example: [pcm, jpg, doc] gives voice [pcm], pictures [jpg] and leaves
     * mAllAttachs as [doc]. The sublists are appended to, not cleared, and removeAll drops entries
     * matched through equals.
     */
    private void filterData() {
        if (mAllAttachs != null) {
            int size = mAllAttachs.size();
            for (int i = 0; i < size; i++) {
                AppNoticeAttach extraInfo = mAllAttachs.get(i);
                if ("pcm".equals(extraInfo.getType())) {
                    mVoiceAttachs.add(extraInfo);
                    continue;
                }
                if ("jpg".equals(extraInfo.getType()) || "png".equals(extraInfo.getType())) {
                    mPicAttachs.add(extraInfo);
                    continue;
                }
            }
            if (mPicAttachs != null && mPicAttachs.size() > 0) {
                mAllAttachs.removeAll(mPicAttachs);
            }
            if (mVoiceAttachs != null && mVoiceAttachs.size() > 0) {
                mAllAttachs.removeAll(mVoiceAttachs);
            }
        }
    }

    private View createChildVoice(final AppNoticeAttach extraBean) {
        // Each voice row starts with its animation stopped and its delete button hidden, since
        // this screen only plays clips.
        View item = mInflater.inflate(R.layout.app_class_ntf_voice_item, null);
        mAnimImage = ((ImageView) item.findViewById(R.id.icon_sound));
        AnimationDrawable anim = (AnimationDrawable) mAnimImage.getDrawable();
        if (anim.isRunning()) {
            anim.stop();
        }
        final ImageView iv_read=(ImageView)item.findViewById(R.id.icon_sound_no_read);
        TextView  tv_length= (TextView)item.findViewById(R.id.tv_time_length);
        ImageButton  iv_delete= (ImageButton)item.findViewById(R.id.btn_delete);
        iv_delete.setVisibility(View.GONE);
        final String pcmFile = extraBean.getUrl();
        // The cache file name is the URL's hashCode in eight hex digits. A hash of 255 gives
        // "000000ff.pcm", and a negative hash such as -1 gives "ffffffff.pcm". Two URLs with the
        // same hash would share one cache file.
        String fileName = String.format("%08x.pcm", pcmFile.hashCode());
        final File audioFile = new File(LocalFileControl.getInstance(this).getAudioPath(), fileName);
        // The "not read" marker shows whether the clip has been cached locally; a clip already on
        // disk counts as heard.
        if(audioFile.exists()){
            iv_read.setVisibility(View.GONE);
        }else{
            iv_read.setVisibility(View.VISIBLE);
        }
        // getLength() must be a numeric string, or parseLong throws NumberFormatException while
        // the row is being built.
        tv_length.setText(EduTools.getVoicetimeDesc(Long.parseLong(extraBean.getLength())));

        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Stops whatever animation mAnimImage currently points at before the handler
                // switches to this row's icon.
                AnimationDrawable anim = (AnimationDrawable) mAnimImage.getDrawable();
                if(anim.isRunning()){
                    anim.stop();
                }
                //单击时的状态，播放与停止交替
                if (audioplayerState == PLAYER_STATE_PLAY) {
                    //停止播放
                    audioplayerState = PLAYER_STATE_STOP;
                    speech.stopAudioTrack();
                } else {
                    if (audioplayerState == PLAYER_STATE_PLAY) {
                        audioplayerState = PLAYER_STATE_STOP;
                        speech.stopAudioTrack();//停止先前的语音文件播放
                    }
                    // From here on, voiceHandler animates the clicked row's icon rather than the
                    // one last created.
                    mAnimImage = (ImageView) v.findViewById(R.id.icon_sound);
                    //语音未在播放时重置为停止状态
                    if (!speech.getAudioTrackRunState())
                    {
                        audioplayerState = PLAYER_STATE_STOP;
                    }
                    if (audioplayerState == PLAYER_STATE_STOP) {
                        audioplayerState = PLAYER_STATE_PLAY;
                        // An empty URL or the literal "null" means there is nothing to fetch, so
                        // the state goes back to STOP and the user is asked to retry.
                        if (pcmFile == null || pcmFile.equals("") || pcmFile.equals("null")) {
                            audioplayerState = PLAYER_STATE_STOP;
                            Toast.makeText(getApplicationContext(), "正在加载语音，请稍后重试...", Toast.LENGTH_SHORT).show();
                        } else {
                            EyuPreference.I().getInt("streamType", AudioManager.STREAM_MUSIC);
                            android.util.Log.d(getClass().toString(), "read pcm file name:" + pcmFile);
                            // A cached clip plays at once. Otherwise it is downloaded to the same
                            // cache path and played from the returned file, which makes later
                            // clicks local.
                            if(audioFile.exists()){
                                iv_read.setVisibility(View.GONE);
                                speech.startAudioTrack(audioFile.getPath());
                            }else{
                                iv_read.setVisibility(View.VISIBLE);
                                FinalHttp finalHttp = new FinalHttp();

                                // The download is written straight to the cache path, so the
                                // exists() check finds it on the next click.
                                finalHttp.download(pcmFile, audioFile.getPath(), new AjaxCallBack<File>() {
                                    @Override
                                    public void onSuccess(File t) {
                                        super.onSuccess(t);
                                        if (t != null) {
                                            iv_read.setVisibility(View.GONE);
                                            speech.startAudioTrack(t.getPath());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                                        super.onFailure(t, errorNo, strMsg);
                                        // The state is put back to STOP because no track started;
                                        // the next click tries the download again.
                                        audioplayerState = PLAYER_STATE_STOP;
                                        Toast.makeText(getApplicationContext(), "语音下载失败，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        }
                    } else {
                        audioplayerState = PLAYER_STATE_STOP;
                        speech.stopAudioTrack();
                    }
                }
            }
        });
        return item;
    }

    private View createChildPic(final AppNoticeAttach extraBean,final List<AppNoticeAttach> extraList) {
        // Each thumbnail loads the full-size URL, not the thumb URL, through the shared
        // ImageLoader with the application's default options.
        View item = mInflater.inflate(R.layout.app_notify_extra_image_item, null);

        ImageView iv_logo = (ImageView) item.findViewById(R.id.iv_logo);
        android.util.Log.d("T9", " extraBean.getUrl() = " + extraBean.getUrl() + " small = " + extraBean.getThumbUrl());
        ImageLoader.getInstance().displayImage(extraBean.getUrl(), iv_logo, EyuApplication.defaultOptions());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String extName = extraBean.getType();
                String resourceUrl = extraBean.getPath();
                extraBean.getRealName();
                android.util.Log.d("T9", "extName = " + extName + " resourceUrl  = " + resourceUrl);
                // Only picture types open the viewer; any other type leaves the click without
                // effect.
                if("jpg".equals(extName) || "png".equals(extName)){
                    ImagePackage imagePackage = new ImagePackage();
                    List<String> urls = new ArrayList<String>();
                    List<String> fileNameList = new ArrayList<String>();
                    // Collects the URL and real name of every jpg/png entry, ignoring case. The
                    // index of the clicked URL (first match, or 0 if none) opens the viewer at the
                    // tapped image. Example: [a.jpg, b.png, c.jpg] with c tapped gives index 2.
                    for (int i = 0; i < extraList.size(); i++) {
                        AppNoticeAttach workExtraBean = extraList.get(i);
                        String extraType = workExtraBean.getType();
                        if (extraType.equalsIgnoreCase("jpg") || extraType.equalsIgnoreCase("png")) {
                            String url = extraList.get(i).getUrl();
                            String fName = extraList.get(i).getRealName();
                            urls.add(url);
                            fileNameList.add(fName);
                        }
                    }
                    int index = 0;
                    for (int i = 0; i < urls.size(); i++) {
                        if (extraBean.getUrl().equals(urls.get(i))) {
                            index = i;
                            break;
                        }
                    }
                    imagePackage.setUrls(urls);
                    imagePackage.setFileNameList(fileNameList);
                    WorkExtraUtil.openPic(ClassNotifyDetailActivity.this, imagePackage, index);
                    return;
                }

            }
        });
        return item;
    }

    private View createChildExtraVerticalView(final AppNoticeAttach extraBean,final List<AppNoticeAttach> extraList) {
        View headerExtraVerticalItem = mInflater.inflate(R.layout.work_detail_extra_vertical_item,
                null);
        ImageView extraIcon = (ImageView) headerExtraVerticalItem
                .findViewById(R.id.iv_extra_icon);
        TextView extraName = (TextView) headerExtraVerticalItem
                .findViewById(R.id.tv_extra_name);
        TextView extraSize = (TextView) headerExtraVerticalItem
                .findViewById(R.id.tv_extra_size);
        View line = (View) headerExtraVerticalItem
                .findViewById(R.id.view_line);
        // The bottom divider inside each row is always hidden here.
        line.setVisibility(View.GONE);
        String extName = extraBean.getType();
        // Picks the icon by exact lower-case extension. Types not listed, including upper-case
        // ones, get the generic icon.
        if ("ppt".equals(extName) || "pptx".equals(extName)) {
            extraIcon.setBackgroundDrawable(this.getResources().getDrawable(
                    R.drawable.icon_work_extra_ppt));
        } else if ("doc".equals(extName) || "docx".equals(extName)) {
            extraIcon.setBackgroundDrawable(this.getResources().getDrawable(
                    R.drawable.icon_work_extra_doc));
        } else if ("xls".equals(extName) || "xlsx".equals(extName)) {
            extraIcon.setBackgroundDrawable(this.getResources().getDrawable(
                    R.drawable.icon_work_extra_xls));
        } else if ("pdf".equals(extName)) {
            extraIcon.setBackgroundDrawable(this.getResources().getDrawable(
                    R.drawable.icon_work_extra_pdf));
        } else if ("jpg".equals(extName) || "png".equals(extName)) {
            extraIcon.setBackgroundDrawable(this.getResources().getDrawable(
                    R.drawable.icon_work_extra_image));
        } else if ("mp3".equals(extName)) {
            extraIcon.setBackgroundDrawable(this.getResources().getDrawable(
                    R.drawable.icon_work_extra_audio));
        } else if ("html".equals(extName)) {
            extraIcon.setBackgroundDrawable(this.getResources().getDrawable(
                    R.drawable.icon_work_extra_html));
        } else if ("txt".equals(extName)) {
            extraIcon.setBackgroundDrawable(this.getResources().getDrawable(
                    R.drawable.icon_work_extra_txt));
        } else if ("zip".equals(extName)) {
            extraIcon.setBackgroundDrawable(this.getResources().getDrawable(
                    R.drawable.icon_work_extra_zip));
        } else {
            extraIcon.setBackgroundDrawable(this.getResources().getDrawable(
                    R.drawable.icon_work_extra_other));
        }
        // An empty real name leaves the layout's default text in place.
        String name = extraBean.getRealName();
        if (!TextUtils.isEmpty(name)) {
            extraName.setText(name);
        }
        // Parsed the same way as the voice length, so a non-numeric length throws here as well.
        long size = Long.parseLong(extraBean.getLength());
        extraSize.setText(WorkExtraUtil.formetFileSize(size));

        headerExtraVerticalItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String extName = extraBean.getType();
                String resourceUrl = extraBean.getPath();
                extraBean.getRealName();
                android.util.Log.d("T9", "extName = " + extName + " resourceUrl  = " + resourceUrl);
                // The local copy is expected at the guidance folder, then a separator, then the
                // attachment path joined directly to the real name. Whether that file exists tells
                // the preview screen if a download is needed.
                String resourcePath = FileUtil.getWorkGuidanceFilePath() + File.separator
                        + extraBean.getPath() + extraBean.getRealName();
                boolean isExist = FileUtil.checkFileExist(resourcePath);

                GuidancePreviewActivity.launch(
                        ClassNotifyDetailActivity.this, convertGuidanceBean(extraBean),
                        isExist, true);
            }
        });
        return headerExtraVerticalItem;
    }

    /**
     * Adapts a notice attachment to the bean the preview screen takes: path becomes resource id,
     * real name the name, URL the download URL. The length string is parsed to a long.
     */
    private GuidanceExtraBean convertGuidanceBean(AppNoticeAttach bean){
        GuidanceExtraBean guidanceExtraBean = new GuidanceExtraBean();
        guidanceExtraBean.setResourceId(bean.getPath());
        guidanceExtraBean.setResourceName(bean.getRealName());
        guidanceExtraBean.setResourceSize(Long.parseLong(bean.getLength()));
        guidanceExtraBean.setResourceExt(bean.getType());
        guidanceExtraBean.setDownloadUrl(bean.getUrl());
        return guidanceExtraBean;
    }
    private void finishActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The read event is posted before super.onDestroy, so listeners are told even when the
        // screen closes through finish() after a failed load.
        sendEvent();
        super.onDestroy();
        // If no track is running, the state is forced to STOP so that a stale PLAY does not
        // trigger stopAudioTrack.
        if (!speech.getAudioTrackRunState()) {
            audioplayerState = PLAYER_STATE_STOP;
        }
        if (audioplayerState == PLAYER_STATE_PLAY) {
            speech.stopAudioTrack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Leaving the foreground sends STOP through voiceHandler, which resets the state and
            // stops the icon animation, then halts the track itself. Any exception is only
            // printed, so onStop always completes.
            Message msg = voiceHandler.obtainMessage();
            msg.what = PLAYER_STATE_STOP;
            voiceHandler.sendMessage(msg);
            speech.stopAudioTrack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishActivity, the same path as the title-bar button.
        finishActivity();
    }

    /**
     * Posts a Bundle, not a custom event type, so only EventBus subscribers that take a Bundle
     * receive it. The bundle carries a broadcast name string and an AppNotice holding just this id
     * with isread set to 1.
     */
    private void sendEvent() {
        Bundle b = new Bundle();// 存放数据
        b.putString("broadcast", "net.cylalix.app.eyu.broadcast.AppClassList");
        appNotice=new AppNotice();
        appNotice.setNoticeid(mNotifyId);
        appNotice.setIsread(1);
        b.putSerializable("notice_class", appNotice);
        EventBus.getDefault().post(b);
    }

    /**
     * 监听一段语音播放的状态
     */
    public AutoPlayListener autoPlayListener = new AutoPlayListener() {
        // Called by SpeechManager when a clip ends or is stopped. The handler message both sets
        // the state to STOP and stops the icon animation.
        @Override
        public void stop() {
            Message msg = voiceHandler.obtainMessage();
            msg.what = PLAYER_STATE_STOP;
            voiceHandler.sendMessage(msg);
        }

        @Override
        public void playing() {
            // Called when playback begins; the handler starts the animation on the current
            // mAnimImage.
            Message msg = voiceHandler.obtainMessage();
            msg.what = PLAYER_STATE_PLAY;
            voiceHandler.sendMessage(msg);
        }
    };

    /**
     * 语音播放状态改变UI图的集合
     */
    private Handler voiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // STOP is the only message that changes audioplayerState; PLAY only animates,
                // because the click handler has already set the state.
                case PLAYER_STATE_STOP:
                    audioplayerState = PLAYER_STATE_STOP;
                    if (mAnimImage != null) {
                        AnimationDrawable anim = (AnimationDrawable) mAnimImage.getDrawable();
                        if (anim.isRunning()) {
                            anim.stop();
                        }
                    }
                    break;
                case PLAYER_STATE_PLAY:
                // Every code other than STOP is handled as PLAY.
                default:
                    if (mAnimImage != null) {
                        AnimationDrawable anim = (AnimationDrawable) mAnimImage.getDrawable();
                        anim.start();
                    }
                    break;
            }
        }
    };
}
