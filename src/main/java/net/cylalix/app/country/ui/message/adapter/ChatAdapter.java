/*
 * Renders a list of chat Message rows for a ListView. It picks one of eleven row layouts from each
 * message's type code and direction, and binds the row through a per-layout holder kept in the row
 * view's tag. Before binding, getView stores on each Message the time gap to the previous one,
 * which every holder reads to decide whether to show a timestamp. Holders also fetch the avatar
 * over HTTP and wire click, long-press and resend handlers. Voice rows share one playback state:
 * clicks go through playVoice and the SpeechManager, whose callbacks return through voiceHandler
 * to animate the current bubble. The constructor registers with EventBus so image-upload progress
 * bundles update messages in the list the caller passed in.
 */
package net.cylalix.app.country.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.ArchivesShow;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.db.ContactDao;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.db.User;
import net.cylalix.app.country.entity.GuidanceExtraBean;
import net.cylalix.app.country.entity.ImagePackage;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.task.UserMsgTask;
import net.cylalix.app.country.manager.JyUserPaserManager;
import net.cylalix.app.country.speech.AutoPlayListener;
import net.cylalix.app.country.speech.SpeechManager;
import net.cylalix.app.country.ui.app.AppTeachDetailActivity;
import net.cylalix.app.country.ui.app.AppWebViewActivity;
import net.cylalix.app.country.ui.app.ClassNotifyDetailActivity;
import net.cylalix.app.country.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.country.ui.archives.ArchivesImagePraiseActivity;
import net.cylalix.app.country.ui.message.ChatActivity;
import net.cylalix.app.country.ui.message.GroupFileActivity;
import net.cylalix.app.country.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.country.ui.settings.UserInfoActivity;
import net.cylalix.app.country.ui.work.GuidancePreviewActivity;
import net.cylalix.app.country.ui.work.WorkExtraUtil;
import net.cylalix.app.country.ui.work.WorkUtil;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.utils.FileUtil;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.ImageUtil;
import net.cylalix.app.country.widget.AnimImageView;
import net.cylalix.app.country.widget.EmojiTextView;
import net.cylalix.app.country.widget.FillProgressBar;
import net.cylalix.app.country.widget.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面adapter
 */
public class ChatAdapter extends BaseAdapter {


    /**
     * Row view types. ListView requires getItemViewType to return values from 0 to
     * getViewTypeCount() - 1, so these stay contiguous from 0. A new type must be added before
     * TYPE_MAX_COUNT is derived from the last one. The holders also pass these same numbers as the
     * mType argument of the long-press popup callback, so the popup learns which kind of bubble
     * was pressed.
     */
    public static final int TYPE_TEXT_L = 0;
    public static final int TYPE_TEXT_R = 1;
    public static final int TYPE_VOICE_L = 2;
    public static final int TYPE_VOICE_R = 3;
    public static final int TYPE_IMAGE_L = 4;
    public static final int TYPE_IMAGE_R = 5;
    public static final int TYPE_ARTICLE_L = 6;
    public static final int TYPE_ARTICLE_R = 7;
    public static final int TYPE_TIP = 8;
    public static final int TYPE_FORWORD_FILE_L = 9;
    public static final int TYPE_FORWORD_FILE_R = 10;
    /**
     * One past the highest type, so 11 with the constants above; getViewTypeCount returns it, and
     * it bounds the number of recycle pools ListView keeps.
     */
    public static final int TYPE_MAX_COUNT = TYPE_FORWORD_FILE_R + 1;
    //播放状态
    public final static int PLAYER_STATE_PLAY = 1;
    /**
     * Both values double as the audioplayerState field and as the what code of the messages
     * autoPlayListener sends to voiceHandler.
     */
    public final static int PLAYER_STATE_STOP = 2;
    /**
     * The voice bubble whose animation voiceHandler starts and stops. The click listener fills it
     * on the very first click, and playVoice replaces it with the clicked bubble each time
     * playback begins.
     */
    private AnimImageView animImage;
    /**
     * PLAYER_STATE_PLAY while the adapter believes a clip is playing. playVoice sets it back to
     * STOP whenever the SpeechManager reports its track is not running, so a clip that ends by
     * itself does not leave it stuck on PLAY.
     */
    private int audioplayerState = PLAYER_STATE_STOP;
    private ResendCallback mResendCallback;
    private OnItemLongClickPopListener clickPopListener;
    /**
     * Contact groups loaded by getUserPhote from application storage; every call to that method
     * overwrites it with a fresh read.
     */
    private ArrayList<ArrayList<Contact>> mItemList;
    /**
     * Called on a long press of a bubble with the message, the pressed view, its on-screen
     * rectangle and the TYPE_ constant of the row. The popup must call onClosePopListener when it
     * closes, so that the holder can put the normal bubble background back after the highlight.
     */
    public interface OnItemLongClickPopListener {
        void onItemLongClickPopListener (Message message,
                                         View view, Rect rect, int mType,ChatActivity.OnClickPopStatusListener popStatusListener);
    }

    /**
     * Only the right-hand image holder resends through this callback; the right-hand text, voice
     * and article holders post a clone through UserMsgTask themselves.
     */
    public interface ResendCallback {
        void sendMessage(Message message);
    }

    public SpeechManager speech;
    private LayoutInflater mLayoutInflater;
    private int isGroup;

    private Context mContext;
    /**
     * The caller's list, held by reference and not copied, so add, update and onEventMainThread
     * change the very list the caller owns.
     */
    private List<Message> messages;

    /**
     * autoPlayListener and voiceHandler are field initializers, which run before this body, so the
     * listener handed to speech already exists here. The Handler is created during construction
     * and so is bound to the looper of the constructing thread. Registering with EventBus is what
     * lets onEventMainThread receive upload progress.
     */
    public ChatAdapter(Context mContext, List<Message> messages, int isGroup, SpeechManager speech) {
        super();
        this.mContext = mContext;
        this.messages = messages;
        this.isGroup = isGroup;
        this.speech = speech;
        speech.setPlayListener(autoPlayListener);
        EventBus.getDefault().register(this);
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Without a listener, long presses are still consumed but neither highlight the bubble nor
     * open a popup.
     */
    public void setClickPopListener(OnItemLongClickPopListener clickPopListener) {
        this.clickPopListener = clickPopListener;
    }

    /**
     * Without a callback, tapping the resend icon on an own image only swaps in the sending
     * animation and sends nothing.
     */
    public void setResendCallback(ResendCallback mResendCallback) {
        this.mResendCallback = mResendCallback;
    }

    /**
     * 追加新消息
     */
    public synchronized void add(List<Message> msges) {

        // msges is treated as the full list, whose first messages.size() entries are already
        // shown; only its tail is appended. Example: with 20 rows shown and 25 passed, indices 20
        // to 24 are copied. Passing 20 or fewer adds nothing, but the list is still refreshed.
        for (int i = messages.size(); i < msges.size(); i++) {
            messages.add(msges.get(i));
        }

        notifyDataSetChanged();
    }

    /**
     * 刷新
     */
    public synchronized void update(List<Message> msges) {
        // Replaces the whole contents, so positions, and with them the item ids, restart from the
        // new list's order.
        messages.clear();
        messages.addAll(msges);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }


    @Override
    public Object getItem(int position) {
        // Returns the stored Message itself, so the setDifferTime call in getView changes the
        // object in the list.
        return messages.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout depends on two fields: the type code picks text, voice, image, article, tip
        // or file, and the direction picks the left or right column.
        Message message = (Message) getItem(position);
        int type = message.getType();
        //消息方向
        int msgWay = message.getFromOrTo();
        int viewType = TYPE_TEXT_L;
        // Any direction other than Constant.MsgWay.RECEIVE is drawn in the right-hand column.
        // Unknown type codes fall back to the text layout on their side, so the row still shows
        // its raw content.
        if (msgWay == Constant.MsgWay.RECEIVE) {
            switch (type) {
                // Codes 0 and 18 share the text layout; the text holders react to a tap only on
                // type 18 rows, which open the group file list.
                case 0:
                case 18:
                    viewType = TYPE_TEXT_L;
                    break;
                case 1:
                    viewType = TYPE_VOICE_L;
                    break;
                case 2:
                    viewType = TYPE_IMAGE_L;
                    break;
                case 17:
                    viewType = TYPE_ARTICLE_L;
                    break;
                // Code 254 maps to the same centred layout for both directions.
                case 254:
                    //提示消息
                    viewType = TYPE_TIP;
                    break;
                case 82:
                    viewType = TYPE_FORWORD_FILE_L;
                    break;
                default:
                    viewType = TYPE_TEXT_L;
                    break;
            }
        } else {
            switch (type) {
                case 0:
                case 18:
                    viewType = TYPE_TEXT_R;
                    break;
                case 1:
                    viewType = TYPE_VOICE_R;
                    break;
                case 2:
                    viewType = TYPE_IMAGE_R;
                    break;
                case 17:
                    viewType = TYPE_ARTICLE_R;
                    break;
                case 254:
                    //提示消息
                    viewType = TYPE_TIP;
                    break;
                case 82:
                    viewType = TYPE_FORWORD_FILE_R;
                    break;
                default:
                    viewType = TYPE_TEXT_R;
                    break;
            }
        }
        return viewType;
    }

    /**
     * Milliseconds from the previous message's creation time to this one's, and 0 for the first
     * row. Holders hide the timestamp only when the gap is strictly between 0 and 60000, so the
     * first row always shows it. Example: previous at 10:00:00.000 and current at 10:00:45.000
     * give 45000, so the time is hidden. A gap of exactly 60000, or a negative one from
     * out-of-order messages, shows it.
     */
    public long getDiffer(int position) {
        long differ = 0;
        if (position > 0) {
            Message curMessage = messages.get(position);
            Message preMessage = messages.get(position - 1);
            long curTime = curMessage.getCreateTime();
            long preTime = preMessage.getCreateTime();
            differ = curTime - preTime;
        }
        return differ;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not stay with a message when rows are inserted or the
        // list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Message message = (Message) getItem(position);
        // The gap must be stored on the message before setData runs, because every holder reads
        // getDifferTime and never looks at the position.
        long differ = getDiffer(position);
        message.setDifferTime(differ);
        int viewType = getItemViewType(position);
        // A new row inflates the layout for its type without a parent and builds the holder. The
        // holder binds the message and is kept in the tag, so later reuse skips the findViewById
        // lookups.
        if (convertView == null) {
            switch (viewType) {
                case TYPE_TEXT_L:
                    convertView = mLayoutInflater.inflate(R.layout.chatting_item_from, null);
                    ViewHolderTextL textHolderL = new ViewHolderTextL(convertView);
                    textHolderL.setData(message);
                    convertView.setTag(textHolderL);
                    break;
                case TYPE_IMAGE_L:
                    convertView = mLayoutInflater.inflate(R.layout.chatting_item_from_picture, null);
                    ViewHolderImageL imageHolderL = new ViewHolderImageL(convertView);
                    imageHolderL.setData(message);
                    convertView.setTag(imageHolderL);
                    break;
                case TYPE_TEXT_R:
                    convertView = mLayoutInflater.inflate(R.layout.chatting_item_to, null);
                    ViewHolderTextR textHolderR = new ViewHolderTextR(convertView);
                    textHolderR.setData(message);
                    convertView.setTag(textHolderR);
                    break;
                case TYPE_IMAGE_R:
                    convertView = mLayoutInflater.inflate(R.layout.chatting_item_to_picture, null);
                    ViewHolderImageR imageHolderR = new ViewHolderImageR(convertView);
                    imageHolderR.setData(message);
                    convertView.setTag(imageHolderR);
                    break;
                case TYPE_VOICE_L:
                    convertView = mLayoutInflater.inflate(R.layout.chatting_item_from_voice, null);
                    ViewHolderVoiceL voiceHolderL = new ViewHolderVoiceL(convertView);
                    voiceHolderL.setData(message);
                    convertView.setTag(voiceHolderL);
                    break;
                case TYPE_VOICE_R:
                    convertView = mLayoutInflater.inflate(R.layout.chatting_item_to_voice, null);
                    ViewHolderVoiceR voiceHolderR = new ViewHolderVoiceR(convertView);
                    voiceHolderR.setData(message);
                    convertView.setTag(voiceHolderR);
                    break;
                case TYPE_ARTICLE_L:
                    convertView = mLayoutInflater.inflate(R.layout.chatting_item_from_article, null);
                    ViewHolderArticleL articleHolderL = new ViewHolderArticleL(convertView);
                    articleHolderL.setData(message);
                    convertView.setTag(articleHolderL);
                    break;
                case TYPE_ARTICLE_R:
                    convertView = mLayoutInflater.inflate(R.layout.chatting_item_to_article, null);
                    ViewHolderArticleR articleHolderR = new ViewHolderArticleR(convertView);
                    articleHolderR.setData(message);
                    convertView.setTag(articleHolderR);
                    break;
                case TYPE_TIP:
                    convertView = mLayoutInflater.inflate(R.layout.chatting_item_tip, null);
                    ViewHolderTip tipHolder = new ViewHolderTip(convertView);
                    tipHolder.setData(message);
                    convertView.setTag(tipHolder);
                    break;
                case TYPE_FORWORD_FILE_L:
                    convertView = mLayoutInflater.inflate(R.layout.chat_guidance_file_from, null);
                    ViewHolderGuidanceFileL guidanceHolderL = new ViewHolderGuidanceFileL(convertView);
                    guidanceHolderL.setData(message);
                    convertView.setTag(guidanceHolderL);
                    break;
                case TYPE_FORWORD_FILE_R:
                    convertView = mLayoutInflater.inflate(R.layout.chat_guidance_file_to, null);
                    ViewHolderGuidanceFileR guidanceHolderR = new ViewHolderGuidanceFileR(convertView);
                    guidanceHolderR.setData(message);
                    convertView.setTag(guidanceHolderR);
                    break;

            }
        } else {
            // ListView only hands back a recycled view that was built for the same view type, so
            // the tag's holder class matches viewType and each cast below lines up.
            switch (viewType) {
                case TYPE_TEXT_L:
                    ViewHolderTextL textHolderL = (ViewHolderTextL) convertView.getTag();
                    textHolderL.setData(message);
                    break;
                case TYPE_IMAGE_L:
                    ViewHolderImageL imageHolderL = (ViewHolderImageL) convertView.getTag();
                    imageHolderL.setData(message);
                    break;
                case TYPE_TEXT_R:
                    ViewHolderTextR textHolderR = (ViewHolderTextR) convertView.getTag();
                    textHolderR.setData(message);
                    break;
                case TYPE_IMAGE_R:
                    ViewHolderImageR imageHolderR = (ViewHolderImageR) convertView.getTag();
                    imageHolderR.setData(message);
                    break;
                case TYPE_VOICE_L:
                    ViewHolderVoiceL voiceHolderL = (ViewHolderVoiceL) convertView.getTag();
                    voiceHolderL.setData(message);
                    break;
                case TYPE_VOICE_R:
                    ViewHolderVoiceR voiceHolderR = (ViewHolderVoiceR) convertView.getTag();
                    voiceHolderR.setData(message);
                    break;
                case TYPE_ARTICLE_L:
                    ViewHolderArticleL articleHolderL = (ViewHolderArticleL) convertView.getTag();
                    articleHolderL.setData(message);
                    break;
                case TYPE_ARTICLE_R:
                    ViewHolderArticleR articleHolderR = (ViewHolderArticleR) convertView.getTag();
                    articleHolderR.setData(message);
                    break;
                case TYPE_TIP:
                    ViewHolderTip tipHolder = (ViewHolderTip) convertView.getTag();
                    tipHolder.setData(message);
                    break;
                case TYPE_FORWORD_FILE_L:
                    ViewHolderGuidanceFileL guidanceHolderL = (ViewHolderGuidanceFileL) convertView.getTag();
                    guidanceHolderL.setData(message);
                    break;
                case TYPE_FORWORD_FILE_R:
                    ViewHolderGuidanceFileR guidanceHolderR = (ViewHolderGuidanceFileR) convertView.getTag();
                    guidanceHolderR.setData(message);
                    break;

            }
        }

        // Every value getItemViewType can return has a case above, so convertView is set by the
        // time it is returned.
        return convertView;
    }

    /**
     * Click handler for a voice bubble. It starts or stops playback through playVoice and, for
     * received messages, stores voiceRead so the unread marker disappears after the refresh.
     */
    private class AnimImageClickListener implements View.OnClickListener {
        private Message message;

        public AnimImageClickListener(Message message) {
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            // Only fills animImage when it is still empty; playVoice then makes the clicked bubble
            // current when it starts playing.
            if (animImage == null) {
                animImage = (AnimImageView) v;
            }
            // The tag is the voice content string that the voice holders set in setData; it is
            // used as the file to play.
            playVoice((AnimImageView) v, v.getTag().toString());

            if (message != null) {
                int fromOrTo = message.getFromOrTo();
                // Only received clips are marked; own voice rows hide the marker regardless.
                if (fromOrTo == Constant.MsgWay.RECEIVE) {
                    //标记语音已读
                    new AsyncTask<Message, Integer, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Message... params) {

                            DaoSession daoSession = EyuApplication.I.getDaoSession();
                            MessageDao messageDao = daoSession.getMessageDao();
                            if (params != null && params.length > 0) {
                                // The flag is set on the same Message object held in messages, so
                                // the row rebuilt by notifyDataSetChanged sees it as read. The
                                // insert-or-replace write runs on the background thread.
                                params[0].setVoiceRead(true);
                                messageDao.insertOrReplaceInTx(params[0]);
                            }
                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            // doInBackground always returns true, so the list is refreshed after
                            // every write.
                            if (aBoolean) {
                                ChatAdapter.this.notifyDataSetChanged();
                            }
                        }
                    }.execute(message);
                }
            }
        }
    }

    /**
     * Finds the photo for pid. It looks first in the contact groups cached under the current
     * person id followed by contactList, then in database contacts whose Account equals the chat
     * currently open. The break leaves only the inner loop, so if several groups hold pid, the
     * last matching group's photo wins. Returns an empty string when neither source has a photo;
     * all lookups run synchronously on the caller's thread.
     */
    private String getUserPhote(String pid) {
        String photo = "";

        // The logged-in user is read back from the object stored under eyu.user on every call; its
        // person id selects the cached contact list.
        JyUser mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mItemList = (ArrayList<ArrayList<Contact>>) EyuApplication.I.readObject(mJyUser.getPersonid() + "contactList");
        for (int i = 0; i < mItemList.size(); i++) {
            ArrayList<Contact> contacts = mItemList.get(i);

            for (int j = 0; j < contacts.size(); j++) {
                Contact contact = contacts.get(j);
                if (contact.getPersonId().equals(pid)) {
                    photo = contact.getPhoto();
                    Log.d("T9", " photo = " + photo);
                    break;
                }

            }
        }

        // The database is searched only when the cached groups gave no photo or an empty one.
        if (TextUtils.isEmpty(photo)) {
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            ContactDao contactDao = daoSession.getContactDao();
            ArrayList<ContactDao> contactDaoArrayList = new ArrayList<ContactDao>();
            QueryBuilder<Contact> queryBuilder = contactDao.queryBuilder();
            // Only contacts stored for the chat id the application reports as open are considered.
            queryBuilder.where(ContactDao.Properties.Account.eq(EyuApplication.I.getChatingId()));
            List<Contact> contacts = queryBuilder.list();
            for (int j = 0; j < contacts.size(); j++) {
                Contact contact = contacts.get(j);
                if (contact.getPersonId().equals(pid)) {
                    photo = contact.getPhoto();
                    Log.d("T9", " photo2 = " + photo);
                    break;
                }
            }
        }
        return photo;
    }

    /**
     * Formats a voice length in milliseconds as whole seconds followed by a double quote, always
     * between 1 and 60. Under one second shows 1. From one second up to under a minute, a
     * remainder above 500 ms rounds up. One minute or more shows 60. Examples: 800 gives 1", 2500
     * gives 2", 2600 gives 3", 59600 gives 60".
     */
    public String getVoicetimeDesc(long timespan) {
        String desc = "";
        if (timespan < 1000) {
            desc = "1\"";
        } else if (timespan < 60 * 1000) {
            int sec = (int) (timespan / 1000);
            if (timespan % 1000 > 500) {
                sec++;
            }
            desc = sec + "\"";
        } else {
            desc = "60" + "\"";
        }
        return desc;
    }


    /**
     * 转换为转发文件实体
     *
     * @param content
     * @return
     */
    private GuidanceExtraBean convertToGuidanceExtraBean(String content) {
        // Returns null for empty content; otherwise fills the bean from JSON keys, with missing
        // text keys giving empty strings and a missing size giving 0. The resource id is read from
        // the key spelled reSourceId. Each getKeyValue call parses the JSON text again, so one
        // conversion parses it six times.
        GuidanceExtraBean bean = null;
        if (!TextUtils.isEmpty(content)) {
            bean = new GuidanceExtraBean();
            String fileName = getKeyValue(content, "fileName");
            long fileSize = getFileSize(content, "fileSize");
            String fileViewUrl = getKeyValue(content, "fileViewUrl");
            String fileDownUrl = getKeyValue(content, "fileDownUrl");
            String fileType = getKeyValue(content, "fileType");
            String resourceId = getKeyValue(content, "reSourceId");

            bean.setResourceId(resourceId);
            bean.setResourceName(fileName);
            bean.setResourceSize(fileSize);
            bean.setFileUrl(fileViewUrl);
            bean.setDownloadUrl(fileDownUrl);
            bean.setResourceExt(fileType);

            Log.d("T12", " fileName = " + fileName + " fileSize = " + fileSize + " fileViewUrl =" + fileViewUrl + " fileDownUrl = " + fileDownUrl + " fileType = " + fileType);
        }
        return bean;
    }

    /**
     * Reads one string field from a JSON object text. A missing key gives an empty string. Content
     * that is not JSON comes back unchanged, because str starts out as params. Null or empty
     * params are returned as they came.
     */
    private String getKeyValue(String params, String key) {
        String str = params;

        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject != null) {
                    str = jsonObject.optString(key);
                    if (TextUtils.isEmpty(str)) {
                        str = "";
                    }
                }
            } catch (JSONException e) {
                net.cylalix.app.country.log.Log.d("消息json异常");
            }
        }
        return str;
    }

    /**
     * The numeric counterpart of getKeyValue: 0 when params is empty, not JSON or lacks the key.
     * optLong also accepts a number written as a JSON string.
     */
    private long getFileSize(String params, String key) {
        long size = 0L;
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject != null) {
                    size = jsonObject.optLong(key);
                }
            } catch (JSONException e) {
                net.cylalix.app.country.log.Log.d("消息json异常");
            }
        }
        return size;
    }

    /**
     * Holder for received plain-text rows. hasInit stays false only when it is built with a null
     * view, and then setData returns at once.
     */
    class ViewHolderTextL {

        private boolean hasInit = false;
        public FrameLayout chatting_frame;
        public TextView senderuser;
        public EmojiTextView emojiTextView;
        public TextView timetv;
        public ImageView iv_state;

        public RoundedImageView photoView;

        public ViewHolderTextL(View parent) {
            if (parent != null) {
                chatting_frame = (FrameLayout) parent.findViewById(R.id.chatting_frame);
                emojiTextView = (EmojiTextView) parent.findViewById(R.id.chatting_content_itv);
                photoView = (RoundedImageView) parent.findViewById(R.id.chatting_avatar_iv);
                senderuser = (TextView) parent.findViewById(R.id.chatting_user_tv);
                timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
                iv_state = (ImageView) parent.findViewById(R.id.chatting_state_iv);
                hasInit = true;
            }
        }

        public void setData(final Message message) {
            if (!hasInit) {
                return;
            }
            final String content = message.getContent();
            int isGroup = message.getIsGroup();
            String fromId = message.getFromId();
            String fromName = message.getFromName();
            String toId = message.getToId();
            String toName = message.getToName();
            long createTime = message.getCreateTime();
            // In groups, content starting with the five-character prefix 上传文件： gets everything
            // after the prefix coloured blue_light. The span starts at index 5, just past the
            // prefix, and runs to the end. Other content is shown as plain emoji text.
            if (isGroup == 1 && content.startsWith("上传文件：")) {
                SpannableString spannableString = new SpannableString(content);
                spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue_light)), 5, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                emojiTextView.setEmojiText(spannableString);
            } else {
                emojiTextView.setEmojiText(content);
            }


            // In a group, the sender's name and avatar are shown; an empty name is looked up with
            // getRealName. In a one-to-one chat, the avatar and the hidden label come from the to
            // fields instead.
            if (isGroup == 1) {
                if (TextUtils.isEmpty(fromName)) {
                    fromName = EyuApplication.I.getRealName(fromId);
                }
                senderuser.setText(fromName);
                getUserPhoto(fromId, photoView);
                senderuser.setVisibility(View.VISIBLE);
                // The avatar tag decides whose profile a tap opens, and it is reset on every bind
                // so a recycled row points at the new message's person.
                photoView.setTag(fromId);

            } else {
                getUserPhoto(toId, photoView);
                senderuser.setText(toName);
                photoView.setTag(toId);
                senderuser.setVisibility(View.GONE);
            }

            //消息时间显示
            long differ = message.getDifferTime();
            if (differ < 60 * 1000 && differ > 0) {
                timetv.setVisibility(View.GONE);
            } else {
                timetv.setVisibility(View.VISIBLE);
                timetv.setText(DateUtil.getDateStr(mContext, createTime));
            }


            // Long press highlights the bubble and hands the popup a screen rectangle.
            // getDrawingRect supplies the width and height, and the on-screen location moves it
            // into place. Example: an unscrolled 300 by 120 bubble at screen (40, 500) gives left
            // 40, top 500, right 340 and bottom 620. Returning true consumes the press so no click
            // follows.
            chatting_frame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickPopListener != null) {
                        chatting_frame.setBackgroundResource(R.drawable.chat_from_long_click_bg);
                        Rect rect = new Rect();
                        v.getDrawingRect(rect);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        rect.left = location[0];
                        rect.top = location[1];
                        rect.right = rect.right + location[0];
                        rect.bottom = rect.bottom + location[1];
                        // The close callback puts back the normal background; without it the
                        // bubble would stay highlighted after the popup goes away.
                        clickPopListener.onItemLongClickPopListener(message, v, rect, 0, new ChatActivity.OnClickPopStatusListener() {
                            @Override
                            public void onClosePopListener() {
                                chatting_frame.setBackgroundResource(R.drawable.chat_from_bg);
                            }
                        });
                    }
                    return true;
                }
            });

            // A tap does nothing except on type 18 rows, which open GroupFileActivity with the
            // message's toId as the chat id.
            chatting_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (message.getType() == 18) {
                        Intent intent = new Intent(mContext, GroupFileActivity.class);
                        intent.putExtra("chatId", message.getToId());
                        mContext.startActivity(intent);
                    }
                }
            });
            // Dims the avatar to 180 of 255 while pressed and restores full opacity on release.
            // Returning false leaves the event to the click listener below.
            photoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        photoView.setAlpha(180);
                    } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                        photoView.setAlpha(255);
                    }
                    return false;
                }
            });
            // The tapped avatar's tag decides the target. The current user's own id opens the
            // growth archive with the first child's id. Anyone else opens OtherUserInfoActivity
            // with a User built from the tag, the sender label and the message's user type. The
            // label text is used even while hidden, so in one-to-one chats it holds toName. Only
            // this holder also fills the photo, via getUserPhote, which reads storage and the
            // database on the main thread.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fromId = (String) photoView.getTag();
                    String fromName = senderuser.getText().toString();
                    if (fromId.equals(EyuPreference.I().getPersonId())) {
                        ArchivesGroupUpActivity.launch(mContext, fromId, message.getUserType(), fromName, getChildId());
                    } else {

                        User contact = new User();
                        contact.setPersonId(fromId);
                        contact.setName(fromName);
                        contact.setUserType(message.getUserType());
                        contact.setPhoto(getUserPhote(fromId));
                        Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                        intent.putExtra("user", contact);
                        mContext.startActivity(intent);
                    }
                }
            });


        }

    }

    /**
     * Holder for the current user's own text rows. They show the avatar for fromId and keep the
     * sender label hidden.
     */
    class ViewHolderTextR {

        private boolean hasInit = false;
        public FrameLayout chatting_frame;
        public TextView senderuser;
        public EmojiTextView emojiTextView;
        public TextView timetv;
        public ImageView iv_state;

        public RoundedImageView photoView;

        public ViewHolderTextR(View parent) {
            if (parent != null) {
                chatting_frame = (FrameLayout) parent.findViewById(R.id.chatting_frame);
                emojiTextView = (EmojiTextView) parent.findViewById(R.id.chatting_content_itv);
                photoView = (RoundedImageView) parent.findViewById(R.id.chatting_avatar_iv);
                senderuser = (TextView) parent.findViewById(R.id.chatting_user_tv);
                timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
                iv_state = (ImageView) parent.findViewById(R.id.chatting_state_iv);
                hasInit = true;
            }
        }

        public void setData(final Message message) {
            if (!hasInit) {
                return;
            }
            String content = message.getContent();
            int isGroup = message.getIsGroup();
            String fromId = message.getFromId();
            String fromName = message.getFromName();
            long createTime = message.getCreateTime();
            int state = message.getState();

            if (isGroup == 1 && content.startsWith("上传文件：")) {
                SpannableString spannableString = new SpannableString(content);
                spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue_light)), 5, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                emojiTextView.setEmojiText(spannableString);
            } else {
                emojiTextView.setEmojiText(content);
            }

            getUserPhoto(fromId, photoView);
            photoView.setTag(fromId);
            senderuser.setVisibility(View.GONE);
            //消息时间显示
            long differ = message.getDifferTime();
            if (differ < 60 * 1000 && differ > 0) {
                timetv.setVisibility(View.GONE);
            } else {
                timetv.setVisibility(View.VISIBLE);
                timetv.setText(DateUtil.getDateStr(mContext, createTime));
            }

            // The sending state picks the icon: 0 shows the sending_load animation and starts it,
            // 2 shows the resend icon, and any other value hides the icon.
            if (state == 0) {
                iv_state.setImageDrawable(mContext.getResources().getDrawable(R.anim.sending_load));
                iv_state.setVisibility(View.VISIBLE);
                Drawable drawable = iv_state.getDrawable();
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.start();
                }

            } else if (state == 2) {
                iv_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_resending));
                iv_state.setVisibility(View.VISIBLE);
            } else {
                iv_state.setVisibility(View.GONE);
            }

            // The state is read again when tapped, so only a row still in state 2 resends. The
            // msgId must parse as a long; it goes to UserMsgTask together with a clone, so the
            // displayed message is not modified.
            iv_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int state = message.getState();
                    if (state == 2) {
                        String msgId = message.getMsgId();
                        if (TextUtils.isEmpty(msgId)) {
                            Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        iv_state.setImageDrawable(mContext.getResources().getDrawable(R.anim.sending_load));
                        long cmsgId = Long.valueOf(msgId);
                        Message msg = message.clone();
                        String toId = message.getToId();
                        // When the stored message is addressed to the current user, the clone's
                        // from and to sides are swapped, so the resent copy goes out from the
                        // current user to the other party.
                        if(toId.equals(EyuPreference.I().getPersonId())){
                            String fromId = message.getFromId();
                            String fromName = message.getFromName();
                            String toName = message.getToName();
                            msg.setToId(fromId);
                            msg.setToName(fromName);
                            msg.setFromId(toId);
                            msg.setFromName(toName);
                        }
                        UserMsgTask userMsgTask = new UserMsgTask(mContext, msg, cmsgId);
                        userMsgTask.postMsg();
                    }
                }
            });

            chatting_frame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickPopListener != null) {
                        chatting_frame.setBackgroundResource(R.drawable.chat_to_long_click_bg);
                        Rect rect = new Rect();
                        v.getDrawingRect(rect);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        rect.left = location[0];
                        rect.top = location[1];
                        rect.right = rect.right + location[0];
                        rect.bottom = rect.bottom + location[1];
                        clickPopListener.onItemLongClickPopListener(message, v, rect, 1, new ChatActivity.OnClickPopStatusListener() {
                            @Override
                            public void onClosePopListener() {
                                chatting_frame.setBackgroundResource(R.drawable.chat_to_bg);
                            }
                        });
                    }
                    return true;
                }
            });


            chatting_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (message.getType() == 18) {
                        Intent intent = new Intent(mContext, GroupFileActivity.class);
                        intent.putExtra("chatId", message.getToId());
                        mContext.startActivity(intent);
                    }
                }
            });
            photoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        photoView.setAlpha(180);
                    } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                        photoView.setAlpha(255);
                    }
                    return false;
                }
            });
            // The user's own avatar opens UserInfoActivity; any other opens OtherUserInfoActivity
            // without a photo.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fromId = (String) photoView.getTag();
                    String fromName = senderuser.getText().toString();
                    if (fromId.equals(EyuPreference.I().getPersonId())) {
                        gotoUserInfoActivity();
                        return;
                    }
                    User contact = new User();
                    contact.setPersonId(fromId);
                    contact.setName(fromName);
                    contact.setUserType(message.getUserType());
                    Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                    intent.putExtra("user", contact);
                    mContext.startActivity(intent);
                }
            });
        }


    }

    /**
     * Holder for received image rows. The bubble is sized from the dimensions carried in the
     * content.
     */
    class ViewHolderImageL {


        private boolean hasInit = false;
        public FrameLayout chatting_frame;
        public TextView senderuser;
        public TextView timetv;
        public ImageView iv_state;
        public RoundedImageView photoView;

        RoundedImageView svgImageView;


        public ViewHolderImageL(View parent) {
            if (parent != null) {
                chatting_frame = (FrameLayout) parent.findViewById(R.id.chatting_frame);
                svgImageView = (RoundedImageView) parent.findViewById(R.id.chatting_content_iv);
                photoView = (RoundedImageView) parent.findViewById(R.id.chatting_avatar_iv);
                senderuser = (TextView) parent.findViewById(R.id.chatting_user_tv);
                timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
                iv_state = (ImageView) parent.findViewById(R.id.chatting_state_iv);
                hasInit = true;
            }
        }

        public void setData(final Message message) {
            if (!hasInit) {
                return;
            }
            String content = message.getContent();
            int isGroup = message.getIsGroup();
            String fromId = message.getFromId();
            String fromName = message.getFromName();

            String toId = message.getToId();
            String toName = message.getToName();

            long createTime = message.getCreateTime();
            int state = message.getState();

            //显示尺寸
            String imgUrl = content;
            int img_w = 0;
            int img_h = 0;
            if (imgUrl.startsWith("http")) {
                String[] urls = imgUrl.split(",");
                if (urls.length > 0) {
                    imgUrl = urls[0];
                }
                if (urls.length > 1) {
                    img_w = Integer.parseInt(urls[1]);
                }
                if (urls.length > 2) {
                    img_h = Integer.parseInt(urls[2]);
                }
            } else {
                imgUrl = "file://" + content;
            }



            // The bubble is resized only when both dimensions are known; otherwise it keeps
            // whatever layout params the view already had. A null scale returns before the avatar,
            // sender, time and listeners are bound.
            if (img_w != 0 && img_h != 0) {
                ImageSize scaleSize = ImageUtil.getRealScaleSize(img_w, img_h, false);
                if (scaleSize == null)
                    return;
                svgImageView.setLayoutParams(new FrameLayout.LayoutParams(scaleSize.getWidth(), scaleSize.getHeight()));
            }
            ImageLoader.getInstance().displayImage(imgUrl, svgImageView, EyuApplication.displayOptionsForChatImg(true, true, false));

            if (isGroup == 1) {
                if (TextUtils.isEmpty(fromName)) {
                    fromName = EyuApplication.I.getRealName(fromId);
                }
                senderuser.setText(fromName);
                getUserPhoto(fromId, photoView);
                photoView.setTag(fromId);
                senderuser.setVisibility(View.VISIBLE);

            } else {
                getUserPhoto(toId, photoView);
                photoView.setTag(toId);
                senderuser.setText(toName);
                senderuser.setVisibility(View.GONE);
            }


            //消息时间显示
            long differ = message.getDifferTime();
            if (differ < 60 * 1000 && differ > 0) {
                timetv.setVisibility(View.GONE);
            } else {
                timetv.setVisibility(View.VISIBLE);
                timetv.setText(DateUtil.getDateStr(mContext, createTime));
            }

            chatting_frame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickPopListener != null) {
                        chatting_frame.setBackgroundResource(R.drawable.chat_from_long_click_bg);
                        Rect rect = new Rect();
                        v.getDrawingRect(rect);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        rect.left = location[0];
                        rect.top = location[1];
                        rect.right = rect.right + location[0];
                        rect.bottom = rect.bottom + location[1];
                        // The right-hand argument after the rectangle is TYPE_IMAGE_L, so the
                        // popup knows it was raised from a received image.
                        clickPopListener.onItemLongClickPopListener(message, v, rect, 4, new ChatActivity.OnClickPopStatusListener() {
                            @Override
                            public void onClosePopListener() {
                                chatting_frame.setBackgroundResource(R.drawable.chat_from_bg);
                            }
                        });
                    }
                    return true;
                }
            });


            chatting_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the image viewer over the conversation's images, starting at
                    // this one.
                    previewPhoto(message);

                }
            });
            photoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        photoView.setAlpha(180);
                    } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                        photoView.setAlpha(255);
                    }
                    return false;
                }
            });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fromId = (String) photoView.getTag();
                    String fromName = senderuser.getText().toString();
                    if (fromId.equals(EyuPreference.I().getPersonId())) {
                        ArchivesGroupUpActivity.launch(mContext, fromId, message.getUserType(), fromName, getChildId());
                    } else {
                        User contact = new User();
                        contact.setPersonId(fromId);
                        contact.setName(fromName);
                        contact.setUserType(message.getUserType());
                        Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                        intent.putExtra("user", contact);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

    }

    /**
     * Holder for the current user's image rows. Besides the image, it shows upload progress over
     * the picture and a resend icon when the upload failed.
     */
    class ViewHolderImageR {


        private boolean hasInit = false;
        public FrameLayout chatting_frame;
        public TextView senderuser;
        public TextView timetv;
        public ImageView iv_state;

        public RoundedImageView photoView;

        public LinearLayout rootLayout;
        RoundedImageView svgImageView;
        public FillProgressBar picProgress;


        public ViewHolderImageR(View parent) {
            if (parent != null) {
                chatting_frame = (FrameLayout) parent.findViewById(R.id.chatting_frame);
                svgImageView = (RoundedImageView) parent.findViewById(R.id.chatting_content_iv);
                photoView = (RoundedImageView) parent.findViewById(R.id.chatting_avatar_iv);
                senderuser = (TextView) parent.findViewById(R.id.chatting_user_tv);
                timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
                iv_state = (ImageView) parent.findViewById(R.id.chatting_state_iv);
                picProgress = (FillProgressBar) parent.findViewById(R.id.progressBar2);
                rootLayout = (LinearLayout) parent.findViewById(R.id.pic_item_root);
                hasInit = true;
            }
        }

        public void setData(final Message message) {
            if (!hasInit) {
                return;
            }
            // oldContent wins when it is non-empty; otherwise the message's content is used.
            String content = message.getOldContent();

            if (TextUtils.isEmpty(content)) {
                content = message.getContent();
            } else {
                content = message.getOldContent();
            }


            int isGroup = message.getIsGroup();
            String fromId = message.getFromId();
            String fromName = message.getFromName();
            long createTime = message.getCreateTime();
            int state = message.getState();
            final float progress = message.getPicProgress();

            // The upload status comes from isImgSendSuccess, which the loadend event sets. A null
            // status keeps the default of 1. Status 1 hides the progress and the icon; 2 shows the
            // resend icon; any other value shows the progress overlay and the animated sending
            // icon.
            int uploadSuccess = 1;
            try {
                if (message.isImgSendSuccess() != null) {
                    uploadSuccess = message.isImgSendSuccess();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (uploadSuccess == 1) {
                picProgress.setVisibility(View.GONE);
                iv_state.setVisibility(View.GONE);
            } else if (uploadSuccess == 2) {
                picProgress.setVisibility(View.GONE);
                iv_state.setVisibility(View.VISIBLE);
                iv_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_resending));
            } else {
                picProgress.setVisibility(View.VISIBLE);
                iv_state.setImageDrawable(mContext.getResources().getDrawable(R.anim.sending_load));
                iv_state.setVisibility(View.VISIBLE);
                Drawable drawable = iv_state.getDrawable();
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.start();
                }
            }


            //显示尺寸
            String imgUrl = content;
            int img_w = 0;
            int img_h = 0;
            if (imgUrl.startsWith("http")) {
                String[] urls = imgUrl.split(",");
                if (urls.length > 0) {
                    imgUrl = urls[0];
                }
                if (urls.length > 1) {
                    img_w = Integer.parseInt(urls[1]);
                }
                if (urls.length > 2) {
                    img_h = Integer.parseInt(urls[2]);
                }

            } else {
                ImageSize localSize = ImageUtil.getLocalImgSize(imgUrl);
                imgUrl = "file://" + content;
                if (localSize != null) {
                    img_w = localSize.getWidth();
                    img_h = localSize.getHeight();
                }

            }


            // Unlike the received holder, this one always computes the scale, even when both sizes
            // are 0. A null result returns before the image, avatar, time and listeners are bound.
            ImageSize scaleSize = ImageUtil.getRealScaleSize(img_w, img_h, false);

            if (scaleSize == null)
                return;
            svgImageView.setLayoutParams(new FrameLayout.LayoutParams(scaleSize.getWidth(), scaleSize.getHeight()));
            // When the image finishes loading, the progress overlay is sized to the image and
            // given the progress captured at bind time. onEventMainThread updates picProgress and
            // refreshes the list, which binds the row again with the new value.
            ImageLoader.getInstance().displayImage(imgUrl, svgImageView, EyuApplication.displayOptionsForChatImg(true, true, true), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    picProgress.setLayoutParams(new FrameLayout.LayoutParams(scaleSize.getWidth(), scaleSize.getHeight()));
                    picProgress.setProgress(progress);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            getUserPhoto(fromId, photoView);
            photoView.setTag(fromId);
            senderuser.setVisibility(View.GONE);

            //消息时间显示
            long differ = message.getDifferTime();
            if (differ < 60 * 1000 && differ > 0) {
                timetv.setVisibility(View.GONE);
            } else {
                timetv.setVisibility(View.VISIBLE);
                timetv.setText(DateUtil.getDateStr(mContext, createTime));
            }

            // A non-empty msgId is enough here: the icon switches to the sending animation, and
            // the original message goes to mResendCallback if one is set.
            iv_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String msgId = message.getMsgId();
                    if (TextUtils.isEmpty(msgId)) {
                        Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    iv_state.setImageDrawable(mContext.getResources().getDrawable(R.anim.sending_load));
                    if (mResendCallback != null) {
                        mResendCallback.sendMessage(message);
                    }
                }
            });

            chatting_frame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickPopListener != null) {
                        chatting_frame.setBackgroundResource(R.drawable.chat_to_long_click_bg);
                        Rect rect = new Rect();
                        v.getDrawingRect(rect);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        rect.left = location[0];
                        rect.top = location[1];
                        rect.right = rect.right + location[0];
                        rect.bottom = rect.bottom + location[1];
                        // 5 is TYPE_IMAGE_R, telling the popup the bubble is an own image.
                        clickPopListener.onItemLongClickPopListener(message, v, rect, 5, new ChatActivity.OnClickPopStatusListener() {
                            @Override
                            public void onClosePopListener() {
                                chatting_frame.setBackgroundResource(R.drawable.chat_to_bg);
                            }
                        });
                    }
                    return true;
                }
            });

            chatting_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewPhoto(message);
                }
            });
            photoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        photoView.setAlpha(180);
                    } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                        photoView.setAlpha(255);
                    }
                    return false;
                }
            });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fromId = (String) photoView.getTag();
                    String fromName = senderuser.getText().toString();
                    if (fromId.equals(EyuPreference.I().getPersonId())) {
                        gotoUserInfoActivity();
                        return;
                    }
                    User contact = new User();
                    contact.setPersonId(fromId);
                    contact.setName(fromName);
                    contact.setUserType(message.getUserType());
                    Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                    intent.putExtra("user", contact);
                    mContext.startActivity(intent);
                }
            });
        }


    }

    /**
     * Holder for received voice rows: the length label, the unread marker and a play handler bound
     * to the row's message.
     */
    class ViewHolderVoiceL {


        private boolean hasInit = false;
        public FrameLayout chatting_frame;
        public TextView senderuser;
        public AnimImageView animImageView;
        public TextView timetv;
        public ImageView iv_state;
        public View voiceRead;
        public TextView timespanTextView;

        public RoundedImageView photoView;


        public ViewHolderVoiceL(View parent) {
            if (parent != null) {
                chatting_frame = (FrameLayout) parent.findViewById(R.id.chatting_frame);
                animImageView = (AnimImageView) parent.findViewById(R.id.chatting_voice_play_anim_tv);
                timespanTextView = (TextView) parent.findViewById(R.id.chatting_content_timspan);
                voiceRead = parent.findViewById(R.id.voice_read_flag);
                photoView = (RoundedImageView) parent.findViewById(R.id.chatting_avatar_iv);
                senderuser = (TextView) parent.findViewById(R.id.chatting_user_tv);
                timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
                iv_state = (ImageView) parent.findViewById(R.id.chatting_state_iv);
                hasInit = true;
            }
        }

        public void setData(final Message message) {
            if (!hasInit) {
                return;
            }
            String content = message.getContent();
            int isGroup = message.getIsGroup();
            String fromId = message.getFromId();
            String fromName = message.getFromName();

            String toId = message.getToId();
            String toName = message.getToName();

            long createTime = message.getCreateTime();
            int state = message.getState();

            final boolean flag = message.getVoiceRead();

            // The voice length in milliseconds is carried in the message's metaData field.
            long timespan = message.getMetaData();

            if (timespanTextView != null) {
                timespanTextView.setText(getVoicetimeDesc(timespan));
            }
            if (animImageView != null) {
                // The tag carries the voice content that AnimImageClickListener passes to
                // playVoice as the file to play.
                animImageView.setTag(content);

                // width is 50 dp plus a share of one third of the screen, proportional to the
                // length over one minute, and capped at one third for clips over a minute.
                // Example: on a 1080 px screen a 30000 ms clip adds 1080 * 30000 / 3 / 60000 = 180
                // px.
                int width = DisplayUtil.dip2px(mContext, 50);
                if (timespan > 60 * 1000) {
                    width = width + DisplayUtil.getScreenWidth(mContext) / 3;
                } else {
                    width = (int) (width + (DisplayUtil.getScreenWidth(mContext) * timespan / 3 / (60 * 1000)));
                }
                // A new listener on each bind carries this row's message, so a recycled bubble
                // marks the right message as read.
                animImageView.setOnClickListener(new AnimImageClickListener(message));
            }

            if (isGroup == 1) {

                if (TextUtils.isEmpty(fromName)) {
                    fromName = EyuApplication.I.getRealName(fromId);
                }
                senderuser.setText(fromName);
                getUserPhoto(fromId, photoView);
                photoView.setTag(fromId);
                senderuser.setVisibility(View.VISIBLE);
            } else {
                getUserPhoto(toId, photoView);
                photoView.setTag(toId);
                senderuser.setText(toName);
                senderuser.setVisibility(View.GONE);
            }

            //消息时间显示
            long differ = message.getDifferTime();
            if (differ < 60 * 1000 && differ > 0) {
                timetv.setVisibility(View.GONE);
            } else {
                timetv.setVisibility(View.VISIBLE);
                timetv.setText(DateUtil.getDateStr(mContext, createTime));
            }

            // The unread marker stays until voiceRead is set, which AnimImageClickListener does
            // when a received clip is tapped.
            voiceRead.setVisibility(flag ? View.GONE : View.VISIBLE);




            // The long press is taken on the voice bubble itself, whose click plays audio; 2 is
            // TYPE_VOICE_L.
            animImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickPopListener != null) {
                        chatting_frame.setBackgroundResource(R.drawable.chat_from_long_click_bg);
                        Rect rect = new Rect();
                        v.getDrawingRect(rect);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        rect.left = location[0];
                        rect.top = location[1];
                        rect.right = rect.right + location[0];
                        rect.bottom = rect.bottom + location[1];
                        clickPopListener.onItemLongClickPopListener(message, v, rect, 2, new ChatActivity.OnClickPopStatusListener() {
                            @Override
                            public void onClosePopListener() {
                                chatting_frame.setBackgroundResource(R.drawable.chat_from_bg);
                            }
                        });
                    }
                    return true;
                }
            });
            photoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        photoView.setAlpha(180);
                    } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                        photoView.setAlpha(255);
                    }
                    return false;
                }
            });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fromId = (String) photoView.getTag();
                    String fromName = senderuser.getText().toString();
                    if (fromId.equals(EyuPreference.I().getPersonId())) {
                        ArchivesGroupUpActivity.launch(mContext, fromId, message.getUserType(), fromName, getChildId());
                    } else {
                        User contact = new User();
                        contact.setPersonId(fromId);
                        contact.setName(fromName);
                        contact.setUserType(message.getUserType());
                        Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                        intent.putExtra("user", contact);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

    }

    /**
     * Holder for the current user's voice rows. The unread marker is hidden here, and the
     * sending-state icon and resend behave as in the right-hand text holder.
     */
    class ViewHolderVoiceR {


        private boolean hasInit = false;
        public FrameLayout chatting_frame;
        public TextView senderuser;
        public AnimImageView animImageView;
        public TextView timetv;
        public ImageView iv_state;
        public View voiceRead;
        public TextView timespanTextView;

        public RoundedImageView photoView;


        public ViewHolderVoiceR(View parent) {
            if (parent != null) {
                chatting_frame = (FrameLayout) parent.findViewById(R.id.chatting_frame);
                animImageView = (AnimImageView) parent.findViewById(R.id.chatting_voice_play_anim_tv);
                timespanTextView = (TextView) parent.findViewById(R.id.chatting_content_timspan);
                voiceRead = parent.findViewById(R.id.voice_read_flag);

                photoView = (RoundedImageView) parent.findViewById(R.id.chatting_avatar_iv);
                senderuser = (TextView) parent.findViewById(R.id.chatting_user_tv);
                timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
                iv_state = (ImageView) parent.findViewById(R.id.chatting_state_iv);
                hasInit = true;
            }
        }

        public void setData(final Message message) {
            if (!hasInit) {
                return;
            }
            final String content = message.getContent();
            String fromId = message.getFromId();
            String fromName = message.getFromName();
            long createTime = message.getCreateTime();
            int state = message.getState();
            long timespan = message.getMetaData();
            if (timespanTextView != null) {
                timespanTextView.setText(getVoicetimeDesc(timespan));
            }
            if (animImageView != null) {
                animImageView.setTag(content);

                int width = DisplayUtil.dip2px(mContext, 50);
                if (timespan > 60 * 1000) {
                    width = width + DisplayUtil.getScreenWidth(mContext) / 3;
                } else {
                    width = (int) (width + (DisplayUtil.getScreenWidth(mContext) * timespan / 3 / (60 * 1000)));
                }
                animImageView.setOnClickListener(new AnimImageClickListener(message));

            }

            getUserPhoto(fromId, photoView);
            photoView.setTag(fromId);
            senderuser.setVisibility(View.GONE);

            //消息时间显示
            long differ = message.getDifferTime();
            if (differ < 60 * 1000 && differ > 0) {
                timetv.setVisibility(View.GONE);
            } else {
                timetv.setVisibility(View.VISIBLE);
                timetv.setText(DateUtil.getDateStr(mContext, createTime));
            }

            voiceRead.setVisibility(View.GONE);

            if (state == 0) {
                iv_state.setImageDrawable(mContext.getResources().getDrawable(R.anim.sending_load));
                iv_state.setVisibility(View.VISIBLE);
                Drawable drawable = iv_state.getDrawable();
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.start();
                }

            } else if (state == 2) {
                iv_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_resending));
                iv_state.setVisibility(View.VISIBLE);
            } else {
                iv_state.setVisibility(View.GONE);
            }

            // Same resend path as the right-hand text holder: only a row still in state 2 resends
            // a clone, with from and to swapped when the message is addressed to the current user.
            iv_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int state = message.getState();
                    if (state == 2) {
                        String msgId = message.getMsgId();
                        if (TextUtils.isEmpty(msgId)) {
                            Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        iv_state.setImageDrawable(mContext.getResources().getDrawable(R.anim.sending_load));
                        long cmsgId = Long.valueOf(msgId);
                        Message msg = message.clone();
                        String toId = message.getToId();
                        if(toId.equals(EyuPreference.I().getPersonId())){
                            String fromId = message.getFromId();
                            String fromName = message.getFromName();
                            String toName = message.getToName();
                            msg.setToId(fromId);
                            msg.setToName(fromName);
                            msg.setFromId(toId);
                            msg.setFromName(toName);
                        }
                        UserMsgTask userMsgTask = new UserMsgTask(mContext, msg, cmsgId);
                        userMsgTask.postMsg();
                    }
                }
            });


            animImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickPopListener != null) {
                        chatting_frame.setBackgroundResource(R.drawable.chat_to_long_click_bg);
                        Rect rect = new Rect();
                        v.getDrawingRect(rect);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        rect.left = location[0];
                        rect.top = location[1];
                        rect.right = rect.right + location[0];
                        rect.bottom = rect.bottom + location[1];
                        // 3 is TYPE_VOICE_R, passed so the popup knows an own voice bubble was
                        // pressed.
                        clickPopListener.onItemLongClickPopListener(message, v, rect, 3, new ChatActivity.OnClickPopStatusListener() {
                            @Override
                            public void onClosePopListener() {
                                chatting_frame.setBackgroundResource(R.drawable.chat_to_bg);
                            }
                        });
                    }
                    return true;
                }
            });
            photoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        photoView.setAlpha(180);
                    } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                        photoView.setAlpha(255);
                    }
                    return false;
                }
            });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fromId = (String) photoView.getTag();
                    String fromName = senderuser.getText().toString();
                    if (fromId.equals(EyuPreference.I().getPersonId())) {
                        gotoUserInfoActivity();
                    } else {
                        User contact = new User();
                        contact.setPersonId(fromId);
                        contact.setName(fromName);
                        contact.setUserType(message.getUserType());
                        Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                        intent.putExtra("user", contact);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

    }

    /**
     * Holder for received article cards built from a JSON payload.
     */
    class ViewHolderArticleL {


        private boolean hasInit = false;
        public FrameLayout chatting_frame;
        public LinearLayout chat_article_item;

        public TextView senderuser;
        public TextView chatting_article_title;
        public ImageView chatting_article_iv;
        public TextView chatting_article_content;

        public TextView timetv;
        public ImageView iv_state;

        public RoundedImageView photoView;


        public ViewHolderArticleL(View parent) {
            if (parent != null) {
                chatting_frame = (FrameLayout) parent.findViewById(R.id.chatting_frame);
                chat_article_item = (LinearLayout) parent.findViewById(R.id.chat_article_item);
                chatting_article_title = (TextView) parent.findViewById(R.id.chatting_article_title);
                chatting_article_iv = (ImageView) parent.findViewById(R.id.chatting_article_iv);
                chatting_article_content = (TextView) parent.findViewById(R.id.chatting_article_content);
                photoView = (RoundedImageView) parent.findViewById(R.id.chatting_avatar_iv);
                senderuser = (TextView) parent.findViewById(R.id.chatting_user_tv);
                timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
                iv_state = (ImageView) parent.findViewById(R.id.chatting_state_iv);
                hasInit = true;
            }
        }

        public void setData(final Message message) {
            if (!hasInit) {
                return;
            }
            String content = message.getContent();
            int isGroup = message.getIsGroup();
            String fromId = message.getFromId();
            String fromName = message.getFromName();
            String toId = message.getToId();
            String toName = message.getToName();
            long createTime = message.getCreateTime();
            int state = message.getState();


            // The content is a JSON object whose title, img and content fields fill the card, with
            // the title trimmed. Content that is not JSON is only logged, and the card keeps
            // whatever text and image it showed before.
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject != null) {
                        String a_title = jsonObject.optString("title");
                        String a_img = jsonObject.optString("img");
                        String a_content = jsonObject.optString("content");
                        String a_url = jsonObject.optString("url");
                        chatting_article_title.setText(a_title.trim());
                        chatting_article_content.setText(a_content);
                        ImageLoader.getInstance().displayImage(a_img, chatting_article_iv, EyuApplication.displayOptions(true, false));
                        // The chat_article_item view carries the raw JSON text as its tag.
                        chat_article_item.setTag(content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (isGroup == 1) {
                if (TextUtils.isEmpty(fromName)) {
                    fromName = EyuApplication.I.getRealName(fromId);
                }
                senderuser.setText(fromName);
                getUserPhoto(fromId, photoView);
                photoView.setTag(fromId);
                senderuser.setVisibility(View.VISIBLE);

            } else {
                getUserPhoto(toId, photoView);
                photoView.setTag(toId);
                senderuser.setText(toName);
                senderuser.setVisibility(View.GONE);
            }

            //消息时间显示
            long differ = message.getDifferTime();
            if (differ < 60 * 1000 && differ > 0) {
                timetv.setVisibility(View.GONE);
            } else {
                timetv.setVisibility(View.VISIBLE);
                timetv.setText(DateUtil.getDateStr(mContext, createTime));
            }

            chatting_frame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickPopListener != null) {
                        chatting_frame.setBackgroundResource(R.drawable.chat_from_long_click_bg);
                        Rect rect = new Rect();
                        v.getDrawingRect(rect);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        rect.left = location[0];
                        rect.top = location[1];
                        rect.right = rect.right + location[0];
                        rect.bottom = rect.bottom + location[1];
                        clickPopListener.onItemLongClickPopListener(message, v, rect, 6, new ChatActivity.OnClickPopStatusListener() {
                            @Override
                            public void onClosePopListener() {
                                chatting_frame.setBackgroundResource(R.drawable.chat_from_bg);
                            }
                        });
                    }
                    return true;
                }
            });


            // A tap parses the content again. A non-empty artId opens the in-app article with its
            // id, user type and image. Otherwise the url goes to the web view, as an empty string
            // if missing. Any exception is swallowed, so a tap on non-JSON content does nothing.
            chatting_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String article_content = message.getContent();
                        JSONObject jsonObject = new JSONObject(article_content);
                        String artId = jsonObject.optString("artId");
                        String userType = jsonObject.optString("userType");
                        String url = jsonObject.optString("url");
                        String img = jsonObject.optString("img");
                        if (!TextUtils.isEmpty(artId)) {
                            Intent intent = new Intent(mContext, AppTeachDetailActivity.class);
                            intent.putExtra("img", img);
                            intent.putExtra("id", artId);
                            intent.putExtra("type", userType);
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, AppWebViewActivity.class);
                            intent.putExtra("url", url);
                            mContext.startActivity(intent);
                        }
                    } catch (Exception e) {

                    }
                }
            });

            photoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        photoView.setAlpha(180);
                    } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                        photoView.setAlpha(255);
                    }
                    return false;
                }
            });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String fromId = (String) photoView.getTag();
                    String fromName = senderuser.getText().toString();
                    if (fromId.equals(EyuPreference.I().getPersonId())) {
                        ArchivesGroupUpActivity.launch(mContext, fromId, message.getUserType(), fromName, getChildId());
                    } else {
                        User contact = new User();
                        contact.setPersonId(fromId);
                        contact.setName(fromName);
                        contact.setUserType(message.getUserType());
                        Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                        intent.putExtra("user", contact);
                        mContext.startActivity(intent);
                    }
                }
            });

        }

    }

    /**
     * Holder for the current user's article cards. Parsing and taps match the received card; the
     * sending state and resend match the right-hand text holder, and a long press reports 7.
     */
    class ViewHolderArticleR {


        private boolean hasInit = false;
        public FrameLayout chatting_frame;
        public LinearLayout chat_article_item;

        public TextView senderuser;
        public TextView chatting_article_title;
        public ImageView chatting_article_iv;
        public TextView chatting_article_content;

        public TextView timetv;
        public ImageView iv_state;

        public RoundedImageView photoView;


        public ViewHolderArticleR(View parent) {
            if (parent != null) {
                chatting_frame = (FrameLayout) parent.findViewById(R.id.chatting_frame);
                chat_article_item = (LinearLayout) parent.findViewById(R.id.chat_article_item);
                chatting_article_title = (TextView) parent.findViewById(R.id.chatting_article_title);
                chatting_article_iv = (ImageView) parent.findViewById(R.id.chatting_article_iv);
                chatting_article_content = (TextView) parent.findViewById(R.id.chatting_article_content);
                photoView = (RoundedImageView) parent.findViewById(R.id.chatting_avatar_iv);
                senderuser = (TextView) parent.findViewById(R.id.chatting_user_tv);
                timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
                iv_state = (ImageView) parent.findViewById(R.id.chatting_state_iv);
                hasInit = true;
            }
        }

        public void setData(final Message message) {
            if (!hasInit) {
                return;
            }
            String content = message.getContent();
            int isGroup = message.getIsGroup();
            String fromId = message.getFromId();
            String fromName = message.getFromName();

            long createTime = message.getCreateTime();
            int state = message.getState();


            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject != null) {
                        String a_title = jsonObject.optString("title");
                        String a_img = jsonObject.optString("img");
                        String a_content = jsonObject.optString("content");
                        String a_url = jsonObject.optString("url");
                        chatting_article_title.setText(a_title.trim());
                        chatting_article_content.setText(a_content);
                        ImageLoader.getInstance().displayImage(a_img, chatting_article_iv, EyuApplication.displayOptions(true, false));
                        chat_article_item.setTag(content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            getUserPhoto(fromId, photoView);
            photoView.setTag(fromId);
            senderuser.setVisibility(View.GONE);

            //消息时间显示
            long differ = message.getDifferTime();
            if (differ < 60 * 1000 && differ > 0) {
                timetv.setVisibility(View.GONE);
            } else {
                timetv.setVisibility(View.VISIBLE);
                timetv.setText(DateUtil.getDateStr(mContext, createTime));
            }


            // Same state mapping as the other own rows: 0 animates the sending icon, 2 shows
            // resend, and anything else hides it.
            if (state == 0) {
                iv_state.setImageDrawable(mContext.getResources().getDrawable(R.anim.sending_load));
                iv_state.setVisibility(View.VISIBLE);
                Drawable drawable = iv_state.getDrawable();
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.start();
                }

            } else if (state == 2) {
                iv_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_resending));
                iv_state.setVisibility(View.VISIBLE);
            } else {
                iv_state.setVisibility(View.GONE);
            }

            iv_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int state = message.getState();
                    if (state == 2) {
                        String msgId = message.getMsgId();
                        if (TextUtils.isEmpty(msgId)) {
                            Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        iv_state.setImageDrawable(mContext.getResources().getDrawable(R.anim.sending_load));
                        long cmsgId = Long.valueOf(msgId);
                        Message msg = message.clone();
                        String toId = message.getToId();
                        if(toId.equals(EyuPreference.I().getPersonId())){
                            String fromId = message.getFromId();
                            String fromName = message.getFromName();
                            String toName = message.getToName();
                            msg.setToId(fromId);
                            msg.setToName(fromName);
                            msg.setFromId(toId);
                            msg.setFromName(toName);
                        }
                        UserMsgTask userMsgTask = new UserMsgTask(mContext, msg, cmsgId);
                        userMsgTask.postMsg();
                    }
                }
            });

            chatting_frame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickPopListener != null) {
                        chatting_frame.setBackgroundResource(R.drawable.chat_to_long_click_bg);
                        Rect rect = new Rect();
                        v.getDrawingRect(rect);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        rect.left = location[0];
                        rect.top = location[1];
                        rect.right = rect.right + location[0];
                        rect.bottom = rect.bottom + location[1];
                        clickPopListener.onItemLongClickPopListener(message, v, rect, 7, new ChatActivity.OnClickPopStatusListener() {
                            @Override
                            public void onClosePopListener() {
                                chatting_frame.setBackgroundResource(R.drawable.chat_to_bg);
                            }
                        });
                    }
                    return true;
                }
            });


            chatting_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String article_content = message.getContent();
                        JSONObject jsonObject = new JSONObject(article_content);
                        String artId = jsonObject.optString("artId");
                        String userType = jsonObject.optString("userType");
                        String url = jsonObject.optString("url");
                        String img = jsonObject.optString("img");
                        if (!TextUtils.isEmpty(artId)) {
                            Intent intent = new Intent(mContext, AppTeachDetailActivity.class);
                            intent.putExtra("id", artId);
                            intent.putExtra("type", userType);
                            intent.putExtra("img", img);
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, AppWebViewActivity.class);
                            intent.putExtra("url", url);
                            mContext.startActivity(intent);
                        }
                    } catch (Exception e) {

                    }
                }
            });

            photoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        photoView.setAlpha(180);
                    } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                        photoView.setAlpha(255);
                    }
                    return false;
                }
            });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fromId = (String) photoView.getTag();
                    String fromName = senderuser.getText().toString();
                    if (fromId.equals(EyuPreference.I().getPersonId())) {
                        gotoUserInfoActivity();
                        return;
                    }
                    User contact = new User();
                    contact.setPersonId(fromId);
                    contact.setName(fromName);
                    contact.setUserType(message.getUserType());
                    Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                    intent.putExtra("user", contact);
                    mContext.startActivity(intent);
                }
            });

        }

    }


    /**
     * 语音监听
     */
    public AutoPlayListener autoPlayListener = new AutoPlayListener() {

        // SpeechManager reports playback start and stop here. Both are posted to voiceHandler, so
        // the animation changes run on the handler's looper thread whatever thread the callback
        // arrives on.
        @Override
        public void stop() {
            android.os.Message message = voiceHandler.obtainMessage();
            message.what = PLAYER_STATE_STOP;
            voiceHandler.sendMessage(message);
        }

        @Override
        public void playing() {
            android.os.Message message = voiceHandler.obtainMessage();
            message.what = PLAYER_STATE_PLAY;
            voiceHandler.sendMessage(message);
        }
    };

    /**
     * STOP stops the current bubble's animation; the only other code autoPlayListener sends is
     * PLAY, which starts it. animImage can be null before the first voice click, hence the checks.
     */
    private Handler voiceHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case PLAYER_STATE_STOP:
                    if (animImage != null) {
                        animImage.stopAnim();
                    }
                    break;
                default:
                    if (animImage != null) {
                        animImage.startAnim();
                    }
                    break;
            }
        }
    };

    /**
     * Toggles voice playback and is synchronized on the adapter. When stopped, the clicked bubble
     * becomes current and its file plays; an empty path or the literal text null resets the state
     * and shows a toast instead. When playing, the track and the current animation stop. A tap on
     * the same bubble ends there, while a tap on a different one waits and calls this method
     * again.
     */
    private synchronized void playVoice(AnimImageView animImeageUtil, String pcmFile) {
        // Syncs with the real player first, so a clip that ended on its own counts as stopped and
        // the next tap starts playback instead of stopping.
        if (!speech.getAudioTrackRunState()) {
            audioplayerState = PLAYER_STATE_STOP;
        }
        //停止当前播放  重新开始播放
        if (audioplayerState == PLAYER_STATE_STOP) {
            //不在播放 开始播放
            this.audioplayerState = PLAYER_STATE_PLAY;
            // The bubble is recorded before the track starts, so the PLAY callback animates the
            // bubble that was tapped.
            ChatAdapter.this.animImage = animImeageUtil;
            if (pcmFile != null && !pcmFile.equals("") && !pcmFile.equals("null") ) {
                EyuPreference.I().getInt("streamType", AudioManager.STREAM_MUSIC);
                speech.startAudioTrack(pcmFile);
            } else {
                this.audioplayerState = PLAYER_STATE_STOP;
                Toast.makeText(mContext, "正在加载语音，请稍后重试...", Toast.LENGTH_SHORT).show();
            }
        } else {
            //正在播放
            // 停止当前播放
            this.audioplayerState = PLAYER_STATE_STOP;
            speech.stopAudioTrack();
            if (this.animImage != null)
                this.animImage.stopAnim();
            // 点击的是另一条语音时稍等后重新播放
            if (ChatAdapter.this.animImage != animImeageUtil) {
                // animImage has not been replaced yet, so the comparison above tells whether the
                // tap hit the bubble already playing. Example: clip A plays and B is tapped, so A
                // stops, the calling thread sleeps 200 ms, and the recursive call finds STOP and
                // plays B. Tapping A again only stops it.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                playVoice(animImeageUtil, pcmFile);
            }
        }
    }

    /**
     * Tip rows show the raw content as one line, with no avatar, timestamp or listeners.
     */
    class ViewHolderTip {
        private boolean hasInit = false;
        public TextView chatting_tip;

        public ViewHolderTip(View parent) {
            if (parent != null) {
                chatting_tip = (TextView) parent.findViewById(R.id.chatting_tip);
                hasInit = true;
            }
        }

        public void setData(Message message) {
            if (!hasInit)
                return;

            String content = message.getContent();
            chatting_tip.setText(content);
        }
    }

    /**
     * Opens the image viewer on every type 2 message with the same toId and group flag, oldest
     * first. The database query runs on the calling thread. Empty contents are skipped, and the
     * width and height suffix is cut off each url. The position is the index, in the url list,
     * of the last message whose content equals this one; it is 0 when none does.
     */
    private void previewPhoto(Message message) {
        final ImagePackage imagePackage = new ImagePackage();
        List<String> urls = new ArrayList<>();
        int isGroup = message.getIsGroup();
        String toId = message.getToId();

        final DaoSession daoSession = EyuApplication.I.getDaoSession();
        MessageDao messageDao = daoSession.getMessageDao();
        QueryBuilder<Message> mQb = messageDao.queryBuilder();
        mQb.where(MessageDao.Properties.ToId.eq(toId));
        mQb.where(MessageDao.Properties.Type.eq(2));
        mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
        mQb.orderAsc(MessageDao.Properties.CreateTime);
        int position = 0;
        List<Message> mList = mQb.list();
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                Message m = mList.get(i);
                String content = m.getContent();
                if (TextUtils.isEmpty(content))
                    continue;
                if (content.equals(message.getContent())) {
                    position = urls.size();
                }
                urls.add(getActUrl(content));
            }
        }
        imagePackage.setUrls(urls);
        WorkExtraUtil.openPic(mContext, imagePackage, position);
    }

    /**
     * 截取图片内容中的url（逗号前部分）
     */
    private String getActUrl(String imgContent) {
        // For content ending in ,800,600 only the part before the first comma is returned. A local
        // path with no comma comes back unchanged, and null or empty input is returned as it came.
        if (TextUtils.isEmpty(imgContent)) {
            return imgContent;
        }
        if (imgContent.contains(",")) {
            String[] arr = imgContent.split(",");
            return arr[0];
        } else {
            return imgContent;
        }
    }

    /**
     * Reads the logged-in user from application storage on each call and returns the person id of
     * the first entry in its parsed child list. Returns an empty string when that list is null or
     * empty. Used when an avatar tap opens the user's own growth archive.
     */
    private String getChildId() {
        JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        String childId = "";
        List<JyUser> jyUsers = JyUserPaserManager.parser(jyUser.getChilds());
        if (jyUsers == null || jyUsers.size() == 0)
            return childId;
        JyUser childJyUser = jyUsers.get(0);
        childId = childJyUser.getPersonid();
        return childId;
    }

    /**
     * Opens the current user's own profile; the own-row holders and the file holders call it when
     * the tapped avatar carries the user's own id.
     */
    private void gotoUserInfoActivity() {
        Intent intent = new Intent(mContext, UserInfoActivity.class);
        mContext.startActivity(intent);
    }

    private class PhotoTask extends AsyncTask<Message, Integer, List<String>> {

        int total;
        int position = 0;

        @Override
        protected List<String> doInBackground(Message... messages) {
            // With no message passed, the empty list makes onPostExecute open nothing.
            List<String> urls = new ArrayList<String>();
            if (messages == null || messages.length == 0) {
                return urls;
            }
            Message message = messages[0];
            int isGroup = message.getIsGroup();
            String toId = message.getToId();

            final DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            QueryBuilder<Message> mQb = messageDao.queryBuilder();
            mQb.where(MessageDao.Properties.ToId.eq(toId));
            mQb.where(MessageDao.Properties.Type.eq(2));
            mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
            mQb.orderAsc(MessageDao.Properties.CreateTime);

            List<Message> mList = mQb.list();
            if (mList != null && mList.size() > 0) {
                total = mList.size();
                for (int i = 0; i < total; i++) {
                    Message m = mList.get(i);
                    String content = m.getContent();
                    if (TextUtils.isEmpty(content))
                        continue;
                    urls.add(content.startsWith("http") ? content : "file://" + content);
                    if (content.equals(message.getContent())) {
                        // position is the query index of the last message whose content equals the
                        // given one; it stays 0 when none does.
                        position = i;
                    }
                }
            }
            return urls;
        }

        @Override
        protected void onPostExecute(List<String> list) {
            if (list != null && list.size() > 0) {
                Gson gson = new Gson();

                Intent i = new Intent(mContext, ArchivesImagePraiseActivity.class);
                ArchivesShow as = new ArchivesShow();
                // The url list is written as a Gson JSON array into the picUrl field of the
                // ArchivesShow passed to the viewer.
                as.setPicUrl(gson.toJson(list));
                i.putExtra("index", position);
                i.putExtra(ArchivesShow.class.getSimpleName(), as);
                mContext.startActivity(i);
            }

        }
    }


    /**
     * Asks the server for the avatar url of personId, using a new FinalHttp for each call. A
     * non-empty response body is used as the image URI and loaded into the view. A failure leaves
     * the view's current image in place. Every bind of a row issues one such request.
     */
    private void getUserPhoto(String personId, final RoundedImageView iv_photo) {
        FinalHttp http = new FinalHttp();
        String url = HttpActions.GET_USER_PHOTO + "&id=" + personId;

        http.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (!TextUtils.isEmpty(t))
                    ImageLoader.getInstance().displayImage(t, iv_photo, EyuApplication.defaultOptions());
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * EventBus delivers posted Bundles to this method on the main thread, as the onEventMainThread
     * name requests. Bundles whose upload_img_progress value is neither onLoading nor loadend are
     * ignored.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            String tag = bundle.getString("upload_img_progress");
            // onLoading carries cmsId and a progress float. The first message whose msgId equals
            // cmsId written as text gets the progress, and the refresh binds its row again so
            // ViewHolderImageR shows it. Example: cmsId 1234 matches msgId "1234".
            if (!TextUtils.isEmpty(tag) && tag.equals("onLoading")) {
                long cmsId = bundle.getLong("cmsId");
                float progress = bundle.getFloat("progress");
                if (messages != null) {
                    int size = messages.size();
                    for (int i = 0; i < size; i++) {
                        Message message = messages.get(i);
                        if (message.getMsgId().equals(String.valueOf(cmsId))) {
                            message.setPicProgress(progress);
                            notifyDataSetChanged();
                            return;
                        }
                    }
                }

            } else if (!TextUtils.isEmpty(tag) && tag.equals("loadend")) {
                // loadend stores the status as imgSendSuccess, which ViewHolderImageR reads as 1
                // for done and 2 for failed with resend; only the first matching message is
                // updated.
                long cmsId = bundle.getLong("cmsId");
                int status = bundle.getInt("status");

                if (messages != null) {
                    int size = messages.size();
                    for (int i = 0; i < size; i++) {
                        Message message = messages.get(i);
                        if (message.getMsgId().equals(String.valueOf(cmsId))) {
                            message.setImgSendSuccess(status);
                            notifyDataSetChanged();
                            return;
                        }
                    }
                }


            }
        }
    }


    /**
     * Holder for received file rows. Unlike the other holders it has no init flag, so setData
     * assumes every view was found.
     */
    class ViewHolderGuidanceFileL {

        public ImageView icon;
        public TextView title;
        public TextView size;
        public RoundedImageView photoView;
        public TextView timetv;
        public RelativeLayout fromLayout;

        public ViewHolderGuidanceFileL(View parent) {
            if (parent != null) {
                icon = (ImageView) parent.findViewById(R.id.iv_image);
                title = (TextView) parent.findViewById(R.id.tv_title);
                size = (TextView) parent.findViewById(R.id.size);
                photoView = (RoundedImageView) parent.findViewById(R.id.chatting_avatar_iv);
                timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
                fromLayout = (RelativeLayout) parent.findViewById(R.id.file_layout);

            }
        }

        public void setData(final Message message) {
            final String content = message.getContent();
            String extName = getKeyValue(content, "fileType");
            Log.d("T12", " extName = " + extName);
            // Maps the file extension to an icon. Matching is exact and case-sensitive, so PDF in
            // capitals, an empty type or an unlisted one all get the generic icon.
            if ("ppt".equals(extName) || "pptx".equals(extName)) {
                icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_work_extra_ppt));
            } else if ("doc".equals(extName) || "docx".equals(extName)) {
                icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_work_extra_doc));
            } else if ("xls".equals(extName) || "xlsx".equals(extName)) {
                icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_work_extra_xls));
            } else if ("pdf".equals(extName)) {
                icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_work_extra_pdf));
            } else if ("html".equals(extName)) {
                icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_work_extra_html));
            } else if ("txt".equals(extName)) {
                icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_work_extra_txt));
            } else if ("zip".equals(extName)) {
                icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_work_extra_zip));
            } else {
                icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_work_extra_other));

            }

            GuidanceExtraBean guidanceExtraBean = convertToGuidanceExtraBean(content);
            // bean is null only for empty content, and then the title, size, avatar, time and
            // listeners are not bound.
            if (guidanceExtraBean != null) {
                title.setText(guidanceExtraBean.getResourceName());
                size.setText(WorkExtraUtil.formetFileSize(guidanceExtraBean.getResourceSize()));
                //是否是群聊
                int isGroup = message.getIsGroup();
                String fromId = message.getFromId();
                final String fromName = message.getFromName();
                String toId = message.getToId();
                String toName = message.getToName();
                long createTime = message.getCreateTime();

                // The avatar always shows the sender, in groups and one-to-one chats alike.
                getUserPhoto(fromId, photoView);
                photoView.setTag(fromId);


                //消息时间显示
                long differ = message.getDifferTime();
                if (differ < 60 * 1000 && differ > 0) {
                    timetv.setVisibility(View.GONE);
                } else {
                    timetv.setVisibility(View.VISIBLE);
                    timetv.setText(DateUtil.getDateStr(mContext, createTime));
                }
                final GuidanceExtraBean finalGuidanceExtraBean = guidanceExtraBean;
                fromLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The local copy is looked for at the guidance folder plus the resource id
                        // directly followed by the file name. Whether it exists is passed to
                        // GuidancePreviewActivity with the bean.
                        String filePath = FileUtil.getWorkGuidanceFilePath() + File.separator + finalGuidanceExtraBean.getResourceId() + finalGuidanceExtraBean.getResourceName();
                        boolean isExist = FileUtil.checkFileExist(filePath);
                        GuidancePreviewActivity.launch(mContext, finalGuidanceExtraBean, isExist, true);
                    }
                });

                photoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            photoView.setAlpha(180);
                        } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                            photoView.setAlpha(255);
                        }
                        return false;
                    }
                });
                // The profile opened for another user takes the fromName captured at bind time,
                // since these layouts have no sender label.
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String fromId = (String) photoView.getTag();
                        if (fromId.equals(EyuPreference.I().getPersonId())) {
                            gotoUserInfoActivity();
                            return;
                        }
                        User contact = new User();
                        contact.setPersonId(fromId);
                        contact.setName(fromName);
                        contact.setUserType(message.getUserType());
                        Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                        intent.putExtra("user", contact);
                        mContext.startActivity(intent);
                    }
                });

            }

        }

    }

    /**
     * Holder for the current user's file rows, using the same icon mapping, avatar, timestamp and
     * click targets as the received file holder.
     */
    class ViewHolderGuidanceFileR {

        public ImageView icon;
        public TextView title;
        public TextView size;
        public RoundedImageView photoView;
        public TextView timetv;
        public RelativeLayout toLayout;

        public ViewHolderGuidanceFileR(View parent) {
            if (parent != null) {
                icon = (ImageView) parent.findViewById(R.id.iv_image);
                title = (TextView) parent.findViewById(R.id.tv_title);
                size = (TextView) parent.findViewById(R.id.size);
                photoView = (RoundedImageView) parent.findViewById(R.id.chatting_avatar_iv);
                timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
                toLayout = (RelativeLayout) parent.findViewById(R.id.file_layout);

            }
        }

        public void setData(final Message message) {
            final String content = message.getContent();
            String extName = getKeyValue(content, "fileType");
            Log.d("T12", " extName = " + extName);
            if ("ppt".equals(extName) || "pptx".equals(extName)) {
                icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_work_extra_ppt));
            } else if ("doc".equals(extName) || "docx".equals(extName)) {
                icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_work_extra_doc));
            } else if ("xls".equals(extName) || "xlsx".equals(extName)) {
                icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_work_extra_xls));
            } else if ("pdf".equals(extName)) {
                icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_work_extra_pdf));
            } else if ("html".equals(extName)) {
                icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_work_extra_html));
            } else if ("txt".equals(extName)) {
                icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_work_extra_txt));
            } else if ("zip".equals(extName)) {
                icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_work_extra_zip));
            } else {
                icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_work_extra_other));
            }


            // The bean is used right away, so its fields set the title and the formatted size
            // before the avatar and time are bound.
            final GuidanceExtraBean guidanceExtraBean = convertToGuidanceExtraBean(content);
            title.setText(guidanceExtraBean.getResourceName());
            size.setText(WorkExtraUtil.formetFileSize(guidanceExtraBean.getResourceSize()));


            int isGroup = message.getIsGroup();
            String fromId = message.getFromId();
            Log.d("T12", " fromId = " + fromId);
            final String fromName = message.getFromName();
            String toId = message.getToId();
            String toName = message.getToName();
            long createTime = message.getCreateTime();
            Log.d("T12", " isGroup = " + isGroup);
            getUserPhoto(fromId, photoView);
            photoView.setTag(fromId);
            //消息时间显示
            long differ = message.getDifferTime();
            if (differ < 60 * 1000 && differ > 0) {
                timetv.setVisibility(View.GONE);
            } else {
                timetv.setVisibility(View.VISIBLE);
                timetv.setText(DateUtil.getDateStr(mContext, createTime));
            }

            toLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String filePath = FileUtil.getWorkGuidanceFilePath() + File.separator + guidanceExtraBean.getResourceId() + guidanceExtraBean.getResourceName();
                    boolean isExist = FileUtil.checkFileExist(filePath);
                    GuidancePreviewActivity.launch(mContext, guidanceExtraBean, isExist, true);
                }
            });

            photoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        photoView.setAlpha(180);
                    } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                        photoView.setAlpha(255);
                    }
                    return false;
                }
            });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fromId = (String) photoView.getTag();
                    if (fromId.equals(EyuPreference.I().getPersonId())) {
                        gotoUserInfoActivity();
                        return;
                    }
                    User contact = new User();
                    contact.setPersonId(fromId);
                    contact.setName(fromName);
                    contact.setUserType(message.getUserType());
                    Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
                    intent.putExtra("user", contact);
                    mContext.startActivity(intent);
                }
            });

        }

    }

    /**
     * Holder for class-notification cards. It reads the JSON keys title, content, senderName and
     * classnotificationid from the content through getKeyValue.
     */
    class ViewHolderNotice {

        public LinearLayout layoutMain;
        public RoundedImageView appIcon;
        public View divide;
        public View leftBlank;
        public TextView time;
        public TextView appName;
        public TextView notifyTitle;
        public ImageView img;
        public TextView notifyContent;
        public TextView attach;
        public TextView tail;
        public LinearLayout lookdetail;


        public ViewHolderNotice(View parent) {
            layoutMain = (LinearLayout) parent.findViewById(R.id.layout_main);
            appIcon = (RoundedImageView) parent.findViewById(R.id.img_appicon);
            divide = (View) parent.findViewById(R.id.view_divide);
            leftBlank = (View) parent.findViewById(R.id.view_leftblank);
            time = (TextView) parent.findViewById(R.id.text_time);
            appName = (TextView) parent.findViewById(R.id.text_appname);
            notifyTitle = (TextView) parent.findViewById(R.id.text_title);
            img = (ImageView) parent.findViewById(R.id.img_pic);
            notifyContent = (TextView) parent.findViewById(R.id.text_content);
            attach = (TextView) parent.findViewById(R.id.text_attach);
            tail = (TextView) parent.findViewById(R.id.text_tail);
            lookdetail = (LinearLayout) parent.findViewById(R.id.layout_lookdetail);
        }


        public void setData(final Message message) {
            final String content = message.getContent();
            final String title = getKeyValue(content, "title");//标题
            final String des = getKeyValue(content, "content");//内容
            final String name = getKeyValue(content, "senderName");//发送者
            final String notifyId = getKeyValue(content, "classnotificationid");
            long createTime = message.getCreateTime();

            // Same timestamp rule as the chat rows: hidden only for a gap strictly between 0 and
            // one minute.
            long differ = message.getDifferTime();
            if (differ < 60 * 1000 && differ > 0) {
                time.setVisibility(View.GONE);
            } else {
                time.setVisibility(View.VISIBLE);
                time.setText(DateUtil.getDateStr(mContext, createTime));
            }

            appName.setText("班级通知");//应用名称
            notifyTitle.setText(title);//消息标题
            notifyContent.setText(des);//消息内容

            // The tail reads the sender name, three spaces, then the creation time formatted with
            // WorkUtil.format3.
            tail.setText(name + "   " + WorkUtil.formatDate(message.getCreateTime().longValue(), WorkUtil.format3));//尾部内容

            // A long press greys the card only when a popup listener is set, and it is always
            // consumed, so no click follows.
            layoutMain.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickPopListener != null) {
                        layoutMain.setBackgroundResource(R.drawable.bg_new_notify_item_gray);
                        Rect rect = new Rect();
                        v.getDrawingRect(rect);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        rect.left = location[0];
                        rect.top = location[1];
                        rect.right = rect.right + location[0];
                        rect.bottom = rect.bottom + location[1];
                    }
                    return true;
                }
            });

            // Both the card and the detail link open ClassNotifyDetailActivity with the
            // notification id and the message.
            layoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ClassNotifyDetailActivity.class);
                    intent.putExtra("from_type", 0);//0：点击消息内容进入
                    intent.putExtra("id", notifyId);
                    intent.putExtra("message", message);
                    mContext.startActivity(intent);
                }
            });

            lookdetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, ClassNotifyDetailActivity.class);
                    intent.putExtra("from_type", 0);//0：点击消息内容进入
                    intent.putExtra("id", notifyId);
                    intent.putExtra("message", message);
                    mContext.startActivity(intent);
                }
            });
        }

    }
}
