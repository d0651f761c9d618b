/*
 * Binds a list of chat messages to four row layouts: text or image, received on the left or sent
 * on the right. getItemViewType maps each message's direction and numeric sub type to a TYPE_
 * constant. getView inflates the matching layout for a new row, stores a holder in its tag, and
 * calls the holder's setData on every bind. The adapter registers with EventBus when built, and
 * onEventMainThread writes upload progress or a final status into the matching message before
 * refreshing, so image rows redraw from message fields. Tapping an image opens a viewer over the
 * image messages held in the local database.
 */
package net.cylalix.app.country.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.db.User;
import net.cylalix.app.country.entity.ImagePackage;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.country.ui.work.WorkExtraUtil;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.ImageUtil;
import net.cylalix.app.country.widget.EmojiTextView;
import net.cylalix.app.country.widget.FillProgressBar;
import net.cylalix.app.country.widget.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyAdapter extends BaseAdapter {

	/**
	 * View type ids. The list view requires them to lie in 0 to getViewTypeCount() minus 1, so
	 * TYPE_MAX_COUNT must stay one above the largest id; here that is 4.
	 */
	public static final int TYPE_TEXT_L = 0;
	public static final int TYPE_TEXT_R = 1;
	public static final int TYPE_IMAGE_L = 2;
	public static final int TYPE_IMAGE_R = 3;
	private static final int TYPE_MAX_COUNT = TYPE_IMAGE_R + 1;
	private List<Message> messages;
	private Context mContext;
	private int isGroup;// 是否是群组

	public ReplyAdapter(Context context, List<Message> messages) {
		mContext = context;
		this.messages = messages;
		EventBus.getDefault().register(this);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		Message cm = (Message) getItem(position);
		// An empty sub type counts as 0, meaning text. A sub type that is not a number makes
		// Integer.parseInt throw NumberFormatException.
		int subType = 0;
		if (!TextUtils.isEmpty(cm.getSubType())) {
			subType = Integer.parseInt(cm.getSubType());
		}
		// The starting value is TYPE_TEXT_R, so any sub type other than 0 or 2 renders as a
		// right-side text row in either direction. For example, a received "5" gives 1, a received
		// "2" gives TYPE_IMAGE_L, and a sent empty sub type gives TYPE_TEXT_R.
		int viewType = 1;
		if (cm.getFromOrTo() == Constant.MsgWay.RECEIVE) {
			// 0 = 文本, 2 = 图片
			switch (subType) {
			case 0:
				viewType = TYPE_TEXT_L;
				break;
			case 2:
				viewType = TYPE_IMAGE_L;
				break;
			}
		} else {
			switch (subType) {
			case 0:
				viewType = TYPE_TEXT_R;
				break;
			case 2:
				viewType = TYPE_IMAGE_R;
				break;
			}
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Message cm = (Message) getItem(position);
		int type = getItemViewType(position);
		// A new row inflates the layout for its type, builds the holder, binds it, and keeps the
		// holder in the tag so a recycled row of the same type can reuse it.
		if (null == convertView) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			switch (type) {
			case TYPE_TEXT_L:
				convertView = layoutInflater.inflate(
						R.layout.chatting_item_from, null);
				ViewHolderTextL textHolderL = new ViewHolderTextL(convertView);
				textHolderL.setData(cm);
				convertView.setTag(textHolderL);
				break;
			case TYPE_TEXT_R:
				convertView = layoutInflater.inflate(R.layout.chatting_item_to,
						null);
				ViewHolderTextR textHolderR = new ViewHolderTextR(convertView);
				textHolderR.setData(cm);
				convertView.setTag(textHolderR);
				break;

			case TYPE_IMAGE_L:
				convertView = layoutInflater.inflate(
						R.layout.chatting_item_from_picture, null);
				// Received images use the same holder class as sent ones. Both picture layouts
				// must therefore carry every id that ViewHolderImageR looks up.
				ViewHolderImageR imageHolderL = new ViewHolderImageR(
						convertView);
				imageHolderL.setData(cm);
				convertView.setTag(imageHolderL);
				break;
			case TYPE_IMAGE_R:
				convertView = layoutInflater.inflate(
						R.layout.chatting_item_to_picture, null);
				ViewHolderImageR imageHolderR = new ViewHolderImageR(
						convertView);
				imageHolderR.setData(cm);
				convertView.setTag(imageHolderR);
				break;
			default:
				convertView = layoutInflater.inflate(R.layout.chatting_item_to,
						null);
				break;
			}

		} else {
			// The list view hands back a recycled row only for the same view type, so the tag cast
			// matches the holder built for that type.
			switch (type) {
			case TYPE_TEXT_L:
				ViewHolderTextL textHolderL = (ViewHolderTextL) convertView
						.getTag();
				textHolderL.setData(cm);
				break;
			case TYPE_TEXT_R:
				ViewHolderTextR textHolderR = (ViewHolderTextR) convertView
						.getTag();
				textHolderR.setData(cm);
				break;
			case TYPE_IMAGE_L:
			case TYPE_IMAGE_R:
				ViewHolderImageR imageHolderR = (ViewHolderImageR) convertView
						.getTag();
				imageHolderR.setData(cm);
				break;
			}
		}
		return convertView;
	}

	/**
	 * Builds the viewer's image list from the database rather than from the adapter's list: every
	 * message with type 22 and sub type "2", oldest first. Only non-empty contents are kept, each
	 * cut to its first comma part. The start index is the slot of the last stored message whose
	 * raw content equals the tapped one. For example, contents "a,b", "" and "c" with a tapped "c"
	 * give urls [a, c] and index 1. With no match the viewer starts at 0.
	 */
	private void previewPhoto(Message cm) {
		ImagePackage imgPack = new ImagePackage();
		List<String> urls = new ArrayList<>();
		final int chatType = cm.getIsGroup();
		final String chatNumber = cm.getToId();
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		MessageDao msgDao = daoSession.getMessageDao();
		QueryBuilder<Message> mQb = msgDao.queryBuilder();
		mQb.where(MessageDao.Properties.Type.eq(22));
		mQb.where(MessageDao.Properties.SubType.eq("2"));
		mQb.orderAsc(MessageDao.Properties.CreateTime);
		List<Message> mList = mQb.list();
		int position = 0;
		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				Message m = mList.get(i);
				String url = m.getContent();
				if (!TextUtils.isEmpty(url)) {
					if (url.equals(cm.getContent())) {
						// Read before the add, so it equals the index the matching url is about to
						// take.
						position = urls.size();
					}
					urls.add(getActUrl(url));
				}
			}
		}
		imgPack.setUrls(urls);
		WorkExtraUtil.openPic(mContext, imgPack, position);
	}

	/**
	 * Keeps the part before the first comma, so "x.jpg,y.jpg" gives "x.jpg". Null, empty or
	 * comma-free input comes back unchanged.
	 */
	private String getActUrl(String imgContent) {
		String url = imgContent;
		if (!TextUtils.isEmpty(imgContent) && imgContent.contains(",")) {
			String[] imgs = imgContent.split(",");
			url = imgs[0];
		}
		return url;
	}

	/**
	 * 自己发送的消息监听上传进度
	 */
	public void onEventMainThread(Bundle bundle) {
		// EventBus calls this on the main thread for each posted Bundle. An "onLoading" bundle
		// carries cmsId and progress; a "loadend" bundle carries cmsId and status. Any other
		// upload_img_progress value, or none, is ignored.
		if (bundle != null) {
			String loadType = bundle.getString("upload_img_progress");
			if(!TextUtils.isEmpty(loadType) && loadType.equals("onLoading")){
				long cmsId = bundle.getLong("cmsId");
				float progress = bundle.getFloat("progress");
				if(messages != null ){
					int size = messages.size();
					for (int i = 0; i < size; i++) {
						Message msg = messages.get(i);
						// The id is compared as text, so cmsId 42 matches msgId "42". Only the
						// first match is updated, then the list refreshes and the row rebinds with
						// the new value.
						if(msg.getMsgId().equals(String.valueOf(cmsId))){
							msg.setPicProgress(progress);
							notifyDataSetChanged();
							break;
						}
					}
				}
			}else if(!TextUtils.isEmpty(loadType) && loadType.equals("loadend")){
				long cmsId = bundle.getLong("cmsId");
				int status = bundle.getInt("status");
				if(messages != null ){
					int size = messages.size();
					for (int i = 0; i < size; i++) {
						Message msg = messages.get(i);
						if(msg.getMsgId().equals(String.valueOf(cmsId))){
							// The status becomes the flag that ViewHolderImageR reads: 1 means
							// sent, 2 means failed, and any other value means still sending.
							msg.setImgSendSuccess(status);
							notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Caches the views of a text row and fills them for each message. It differs from
	 * ViewHolderTextL only in the fallback sender name and the fallback avatar.
	 */
	class ViewHolderTextR {
		/**
		 * Set only when the constructor receives a view; setData does nothing without it.
		 */
		private boolean hasInit = false;
		public EmojiTextView emojiTextView;
		public EmojiTextView emojiTextDes;
		public View line;
		public RoundedImageView photoView;
		public TextView senderuser;
		public TextView timetv;
		public ImageView iv_state;
		public FrameLayout chatting_frame;

		public ViewHolderTextR(View itemView) {
			if (itemView != null) {
				chatting_frame = (FrameLayout) itemView
						.findViewById(R.id.chatting_frame);
				emojiTextView = (EmojiTextView) itemView
						.findViewById(R.id.chatting_content_itv);
				emojiTextDes = (EmojiTextView) itemView
						.findViewById(R.id.chatting_content_des);
				line = itemView.findViewById(R.id.line);
				photoView = (RoundedImageView) itemView
						.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) itemView
						.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) itemView
						.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) itemView
						.findViewById(R.id.chatting_state_iv);
				hasInit = true;
			}
		}

		public void setData(Message cm) {
			if (hasInit) {
				String content = cm.getContent();
				// Content that contains "{" is parsed as JSON with a title and an optional
				// description. For example, {"title":"Hi","content":""} shows "Hi" and hides the
				// divider and the description. If parsing fails, the raw text is shown with both
				// hidden.
				if (!TextUtils.isEmpty(content) && content.contains("{")) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						if (jsonObject != null) {
							String title = jsonObject.optString("title");
							emojiTextView.setText(title);
							String des = jsonObject.optString("content");
							if (!TextUtils.isEmpty(des)) {
								line.setVisibility(View.VISIBLE);
								emojiTextDes.setVisibility(View.VISIBLE);
								emojiTextDes.setText(des);
							} else {
								line.setVisibility(View.GONE);
								emojiTextDes.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						emojiTextView.setText(content);
						line.setVisibility(View.GONE);
						emojiTextDes.setVisibility(View.GONE);
					}
				} else {
					emojiTextView.setText(content);
					line.setVisibility(View.GONE);
					emojiTextDes.setVisibility(View.GONE);
				}
				// Only received messages show a sender name. When the message carries none, a
				// fixed team name is used, chosen by HttpActions.IS_DIANDI.
				if (cm.getFromOrTo() == Constant.MsgWay.RECEIVE) {
					senderuser.setVisibility(View.VISIBLE);
					String fromName = cm.getFromName();
					if (TextUtils.isEmpty(fromName)) {
						if (HttpActions.IS_DIANDI) {
							fromName = "点滴100团队";
						} else {
							fromName = "家校帮团队";
						}
					}
					senderuser.setText(fromName);
					senderuser.setVisibility(View.VISIBLE);
				} else {
					senderuser.setVisibility(View.GONE);
				}
				// Sent messages load the current user's avatar from the head endpoint, keyed by
				// the stored person id. Every other row gets a bundled drawable instead.
				if (photoView != null && cm.getFromOrTo() == Constant.MsgWay.SEND) {
					ImageLoader
							.getInstance()
							.displayImage(
									"http://open.schoolchat.example/edu_messenger/usermanage/queryHead?diandino="
											+ EyuPreference.I().getPersonId(),
									photoView, EyuApplication.defaultOptions());
				} else {
					ImageLoader.getInstance().displayImage("drawable://main_feedback_new_ico", photoView,
							EyuApplication.defaultOptions());
				}
				// The time label is hidden only when differTime is strictly between 0 and 120000
				// ms; 90000 hides it. A value of 0, a negative value, or 120000 and above shows
				// the formatted create time.
				long differTime = cm.getDifferTime();
				if (differTime < 120 * 1000 && differTime > 0) {
					timetv.setVisibility(View.GONE);
				} else {
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext,
							cm.getCreateTime()));
				}
			}

		}
	}

	/**
	 * Binds text rows the same way as ViewHolderTextR. Received rows with no sender name fall back
	 * to a fixed service label, and rows that were not sent show the small launcher icon as the
	 * avatar.
	 */
	class ViewHolderTextL {
		private boolean hasInit = false;
		public EmojiTextView emojiTextView;
		public EmojiTextView emojiTextDes;
		public View line;
		public RoundedImageView photoView;
		public TextView senderuser;
		public TextView timetv;
		public ImageView iv_state;
		public FrameLayout chatting_frame;

		public ViewHolderTextL(View itemView) {
			if (itemView != null) {
				chatting_frame = (FrameLayout) itemView
						.findViewById(R.id.chatting_frame);
				emojiTextView = (EmojiTextView) itemView
						.findViewById(R.id.chatting_content_itv);
				emojiTextDes = (EmojiTextView) itemView
						.findViewById(R.id.chatting_content_des);
				line = itemView.findViewById(R.id.line);
				photoView = (RoundedImageView) itemView
						.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) itemView
						.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) itemView
						.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) itemView
						.findViewById(R.id.chatting_state_iv);
				hasInit = true;
			}
		}

		public void setData(Message cm) {
			if (hasInit) {
				String content = cm.getContent();
				if (!TextUtils.isEmpty(content) && content.contains("{")) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						if (jsonObject != null) {
							String title = jsonObject.optString("title");
							emojiTextView.setText(title);
							String des = jsonObject.optString("content");
							if (!TextUtils.isEmpty(des)) {
								line.setVisibility(View.VISIBLE);
								emojiTextDes.setVisibility(View.VISIBLE);
								emojiTextDes.setText(des);
							} else {
								line.setVisibility(View.GONE);
								emojiTextDes.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						emojiTextView.setText(content);
						line.setVisibility(View.GONE);
						emojiTextDes.setVisibility(View.GONE);
					}
				} else {
					emojiTextView.setText(content);
					line.setVisibility(View.GONE);
					emojiTextDes.setVisibility(View.GONE);
				}
				if (cm.getFromOrTo() == Constant.MsgWay.RECEIVE) {
					senderuser.setVisibility(View.VISIBLE);
					String fromName = cm.getFromName();
					if (TextUtils.isEmpty(fromName)) {
						// This fallback differs from the right-hand holder, which picks a team
						// name instead.
						fromName = "客服";
					}
					senderuser.setText(fromName);
					senderuser.setVisibility(View.VISIBLE);
				} else {
					senderuser.setVisibility(View.GONE);
				}
				if (photoView != null && cm.getFromOrTo() == Constant.MsgWay.SEND) {
					ImageLoader
							.getInstance()
							.displayImage(
									"http://open.schoolchat.example/edu_messenger/usermanage/queryHead?diandino="
											+ EyuPreference.I().getPersonId(),
									photoView, EyuApplication.defaultOptions());
				} else {
					ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_launcher_small, photoView,
							EyuApplication.defaultOptions());
				}
				long differTime = cm.getDifferTime();
				// Same two-minute rule as the right-hand text row, so 119999 ms hides the time and
				// 120000 ms shows it.
				if (differTime < 120 * 1000 && differTime > 0) {
					timetv.setVisibility(View.GONE);
				} else {
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext,
							cm.getCreateTime()));
				}
			}

		}
	}

	/**
	 * Caches and binds an image row for both received and sent images, so each view it looks up
	 * must exist in both picture layouts.
	 */
	class ViewHolderImageR {
		private boolean hasInit = false;
		public RoundedImageView svgImageView, photoView;
		public TextView senderuser;
		public TextView timetv;
		public ImageView iv_state;
		public FillProgressBar picProgress;
		public FrameLayout chatting_frame;
		public LinearLayout rootLayout;

		public ViewHolderImageR(View itemView) {
			if (itemView != null) {
				chatting_frame = (FrameLayout) itemView
						.findViewById(R.id.chatting_frame);
				svgImageView = (RoundedImageView) itemView
						.findViewById(R.id.chatting_content_iv);
				photoView = (RoundedImageView) itemView
						.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) itemView
						.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) itemView
						.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) itemView
						.findViewById(R.id.chatting_state_iv);
				picProgress = (FillProgressBar) itemView
						.findViewById(R.id.progressBar2);
				rootLayout = (LinearLayout) itemView
						.findViewById(R.id.pic_item_root);
				hasInit = true;
			}
		}

		public void setData(final Message cm) {
			if (hasInit) {
				String imgContent = null;
				// Old content, when present, takes priority over content. Either one is read as an
				// image address or a local file path.
				if(TextUtils.isEmpty(cm.getOldContent())){
					imgContent = cm.getContent();
				}else{
					imgContent = cm.getOldContent();
				}
				final int chatType = cm.getIsGroup();
				final String chatNumber = cm.getFromId();
				final String fromName = cm.getFromName();
				final long createTime = cm.getCreateTime();
				final int msgState = cm.getState();
				final float progress = cm.getPicProgress();
				// A missing flag counts as 1, so a message with no upload status shows as sent.
				int imgSendSuccess = 1;
				try {
					imgSendSuccess = cm.isImgSendSuccess() == null ? 1 : cm
							.isImgSendSuccess();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (imgSendSuccess == 1) {// 发送成功
					picProgress.setVisibility(View.GONE);
					iv_state.setVisibility(View.GONE);
				} else if (imgSendSuccess == 2) {// 发送失败
					picProgress.setVisibility(View.GONE);
					iv_state.setVisibility(View.VISIBLE);
					iv_state.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.ico_resending));
				} else {
					picProgress.setVisibility(View.VISIBLE);
					iv_state.setImageDrawable(mContext.getResources()
							.getDrawable(R.anim.sending_load));
					iv_state.setVisibility(View.VISIBLE);
					Drawable mDrawable = iv_state.getDrawable();
					if (null != mDrawable && mDrawable instanceof AnimationDrawable) {
						AnimationDrawable anima = (AnimationDrawable) mDrawable;
						anima.start();
					}
				}
				int msgWidth = 0, msgHeight = 0;
				if (imgContent.startsWith("http")) {
					imgContent = imgContent.split(",")[0];
					msgWidth = DisplayUtil.getScreenWidth(mContext);
					msgHeight = DisplayUtil.getScreenHeight(mContext);
				} else {
					ImageSize locImgSize = ImageUtil.getLocalImgSize(imgContent);
					if (locImgSize != null) {
						msgWidth = locImgSize.getWidth();
						msgHeight = locImgSize.getHeight();
					}
					imgContent = "file://" + imgContent;
				}
				final ImageSize scaleSize = ImageUtil.getRealScaleSize(msgWidth, msgHeight,false);
				// Everything below, including every click listener, is bound only when a scale
				// size comes back. Otherwise the row keeps what an earlier bind set.
				if (scaleSize != null) {
					svgImageView.setLayoutParams(new FrameLayout.LayoutParams(
							scaleSize.getWidth(), scaleSize.getHeight()));
					ImageLoader
							.getInstance()
							.displayImage(
									imgContent,
									svgImageView,
									EyuApplication
											.displayOptionsForChatImg(true,
													true, true), new ImageLoadingListener() {
										
										@Override
										public void onLoadingStarted(String imageUri, View view) {
										}
										
										@Override
										public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
										}
										
										@Override
										public void onLoadingComplete(String imageUri, View view,
												Bitmap loadedImage) {
											// Once the image loads, the progress overlay takes the
											// image's size and the progress captured at bind time.
											// Newer progress arrives through onEventMainThread,
											// which triggers a rebind with the new value.
											picProgress.setLayoutParams(new FrameLayout.LayoutParams(
													scaleSize.getWidth(), scaleSize.getHeight()));
											picProgress.setProgress(progress);
										}
										
										@Override
										public void onLoadingCancelled(String imageUri, View view) {
										}
									});
					// The avatar is keyed by the sender id, unlike text rows, which key it by the
					// current user.
					ImageLoader
							.getInstance()
							.displayImage(
									"http://open.schoolchat.example/edu_messenger/usermanage/queryHead?diandino=" + chatNumber,
									photoView,
									EyuApplication.defaultOptions());
					// The sender id is kept in the tag so the avatar click handler can read it
					// later.
					photoView.setTag(chatNumber);
					senderuser.setVisibility(View.GONE);
					long differTime = cm.getDifferTime();
					// Image rows use a one-minute threshold: 45000 ms hides the time and 60000 ms
					// shows it.
					if (differTime < 60 * 1000 && differTime > 0) {
						timetv.setVisibility(View.GONE);
					} else {
						timetv.setVisibility(View.VISIBLE);
						timetv.setText(DateUtil.getDateStr(mContext,
								createTime));
					}
					iv_state.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Shows a toast when the message has no id, then sets the state icon
							// to the sending animation drawable.
							final String tempId = cm.getMsgId();
							if(TextUtils.isEmpty(tempId)){
								Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
							}
							iv_state.setImageDrawable(mContext.getResources()
									.getDrawable(R.anim.sending_load));
						}
					});
					// Tapping the image frame opens the full-screen viewer, positioned on this
					// message's image.
					chatting_frame.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 查看大图
							previewPhoto(cm);
						}
					});
					photoView.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Dims the avatar while pressed and restores it on release. Returning
							// false lets the click listener still receive the tap.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								photoView.setAlpha(180);
							} else if (MotionEvent.ACTION_UP == event.getAction()) {
								photoView.setAlpha(255);
							}

							return false;
						}
					});
					photoView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Taps on your own avatar do nothing. For anyone else, a User built
							// from the tag id, the sender label and the message's user type is
							// passed to OtherUserInfoActivity.
							String userNo = (String) photoView.getTag();
							String personName = senderuser.getText().toString();
							if (!userNo.equals(EyuPreference.I().getPersonId())) {
								User userInfo = new User();
								userInfo.setPersonId(userNo);
								userInfo.setName(personName);
								userInfo.setUserType(cm.getUserType());
								Intent intent = new Intent(mContext,
										OtherUserInfoActivity.class);
								intent.putExtra("user", userInfo);
								mContext.startActivity(intent);
							}
						}
					});
				}

			}
		}
	}

}
