/*
 * Shows one notice in detail, either a school notice built from the JSON text in the "content"
 * extra (when no "id" extra is given) or a class notice fetched from the server by "id". For class
 * notices a cached copy is shown at once and then replaced when the request returns. Both paths
 * render attachments through setExtraResItems: voice clips are downloaded to a local file named
 * from the URL's hash and played by SpeechManager, and images open a viewer. The fields animImage
 * and audioplayerState track the playing clip; player callbacks reach voiceHandler, which starts
 * or stops the speaker animation. When the screen is destroyed, an EventBus bundle marks the
 * notice as read.
 */
package net.cylalix.app.country.ui.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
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
import net.cylalix.app.country.entity.AppNoticeObjects;
import net.cylalix.app.country.entity.AppNoticeObjectsList;
import net.cylalix.app.country.entity.ClassNotifiDetail;
import net.cylalix.app.country.entity.ClassNotifyItem;
import net.cylalix.app.country.entity.ImagePackage;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.Organize;
import net.cylalix.app.country.entity.OrganizeMember;
import net.cylalix.app.country.entity.WorkMessageItem;
import net.cylalix.app.country.entity.WorkResVo;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.AppNoticeDetailManager;
import net.cylalix.app.country.manager.SchoolNotifiManager;
import net.cylalix.app.country.speech.AutoPlayListener;
import net.cylalix.app.country.speech.SpeechManager;
import net.cylalix.app.country.ui.work.WorkExtraUtil;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.utils.EduTools;
import net.cylalix.app.country.utils.LocalFileControl;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AppClassDetailActivity extends SwipeBackActivity implements
		View.OnClickListener {

	/**
	 * Recipients grouped by class. Filled either by getTree or from the notice's objects, then
	 * read by the member summary and passed whole to ShowMemberActivity.
	 */
	private ArrayList<Organize> organizes;
	public static final int MIC_STATE_PRESSED = 1;
	public static final int MIC_STATE_DISABLED = 2;
	private static int microphoneState = MIC_STATE_DISABLED;
	public static final int PLAYER_STATE_PLAY = 1;
	public static final int PLAYER_STATE_STOP = 2;
	private ImageView animImage;
	/**
	 * 播放状态
	 */
	private int audioplayerState = PLAYER_STATE_STOP;

	/**
	 * 描述:音频播放器
	 */
	private SpeechManager speech = new SpeechManager();

	/**
	 * Class notice id from the intent extras. It is also part of the cache key and of the read
	 * event.
	 */
	private String id;
	private Handler mHandler = new Handler();
	/**
	 * Cleared in onCreate when no id extra is present. Every branch between the school-notice path
	 * and the class-notice path tests this flag.
	 */
	private boolean isClassNotice = true;
	/**
	 * Screen width in pixels. It sizes the voice bars and the image thumbnails.
	 */
	private int width;
	private int height;
	/**
	 * JSON text from the intent. It is read only on the school-notice path, both for display and
	 * for the receipt request.
	 */
	private String content;

	private ClassNotifyItem classNotifyItem;
	private TextView tv_theme;
	private TextView tv_content;
	private TextView tv_attach;
	private TextView tv_people;
	private TextView tv_members;
	private LinearLayout layout_members;
	private LinearLayout layout_send_classs;
	private LinearLayout layout_send_people;
	private LinearLayout extraPicLayout;
	private LinearLayout extraVoiceLayout;
	private JyUser jyUser;
	private ImageButton leftBtn;
	private TextView title;
	/**
	 * 描述:当前播放的语音项
	 */
	public WorkMessageItem workMessageItemflag = null;
	/**
	 * Kept so the image click listener can hand an Activity context to WorkExtraUtil.openPic.
	 */
	private Context mContext;
	private AppNotice appNotice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		WindowManager wm = this.getWindowManager();

		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

		// The stored user must be present, because its user type and person id are dereferenced
		// below without a null check.
		jyUser = (JyUser) EyuApplication.I
				.readObject("eyu.user");
		id = getIntent().getStringExtra("id");
		content = getIntent().getStringExtra("content");
		if (TextUtils.isEmpty(id)) {
			isClassNotice = false;
		}
		String userType = jyUser.getUsertype();
		// A user type of "1" (marked as teacher further down) selects the teacher layout. Every
		// other value, null included, gets the second layout.
		if ("1".equals(userType)) {
			setContentView(R.layout.app_class_detail);
		} else {
			setContentView(R.layout.app_class_detail2);
		}

		// initTitle runs before initView. On the school path it already sends the receipt, which
		// needs only content. loadDetail must come after initView because it writes into the views
		// found there.
		initTitle();
		initView();
		loadDetail();
		// The listener is attached after loadDetail has started an asynchronous request. It is in
		// place before any clip can be tapped, because taps need rendered items.
		speech.setPlayListener(autoPlayListener);

		// 读取缓存的通知详情
		AppNoticeDetail mAppNoticeDetail = (AppNoticeDetail) EyuApplication.I
				.readObject(jyUser.getPersonid()
						+ ".type1." + id, null);
		//若果有缓存做展示
		if(mAppNoticeDetail!=null){
			//加载数据
			setupAppNoticeDetail(mAppNoticeDetail);
		}
		
		
		
		// Records an analytics event tagged with the user type and the "detail" action each time
		// the screen is created.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("usertype", EyuPreference.I().getUserType());
		map.put("type", "detail");
		MobclickAgent.onEvent(this, "action_class", map);
	}

	/**
	 * For school notices this also sends the read receipt, because that path never calls the
	 * server for details.
	 */
	private void initTitle() {
		title = (TextView) findViewById(R.id.title);
		if (isClassNotice) {
			title.setText(R.string.app_class_notify);
		} else {
			title.setText(R.string.app_school_notify);
			response2Web();
		}
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 描述:通知应答网络请求
	 */
	private void response2Web() {
		// Tells the server that the school notice was received. The listener only logs the reply,
		// and errors are ignored.
		SchoolNotifiManager manager = new SchoolNotifiManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String errorMsg) {

			}

			@Override
			public void OnEnd(String result) {
				Log.d("SchoolNotifiManager-->" + result);
			}
		});
		try {
			JSONObject contentOb = new JSONObject(content);
			String noticeId = contentOb.optString("schoolnotificationid");
			// The receipt is sent only when the content JSON carries a non-empty
			// schoolnotificationid. Malformed JSON is caught and logged, so no receipt is sent.
			if (!TextUtils.isEmpty(noticeId)) {
				manager.receipt(noticeId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		tv_theme = (TextView) findViewById(R.id.tv_theme);
		tv_attach = (TextView) findViewById(R.id.tv_attach);
		tv_people = (TextView) findViewById(R.id.tv_people);
		tv_members = (TextView) findViewById(R.id.tv_members);
		tv_content = (TextView) findViewById(R.id.tv_content);
		layout_send_classs = (LinearLayout) findViewById(R.id.layout_send_class);
		layout_send_people = (LinearLayout) findViewById(R.id.layout_send_people);
		layout_members = (LinearLayout) findViewById(R.id.layout_members);
		extraVoiceLayout = (LinearLayout) findViewById(R.id.layout_voice_extra);
		extraPicLayout = (LinearLayout) findViewById(R.id.layout_pic_extra);
		layout_members.setOnClickListener(this);

		// A long press copies the body text to the clipboard. Returning true consumes the event
		// even when the text is empty.
		tv_content.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				String content = tv_content.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					/**
					 * 描述:直接复制
					 */
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(content);
					Toast.makeText(getBaseContext(), "已复制!", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
	}

	/**
	 * Fills the screen either directly from the content JSON or by an asynchronous request whose
	 * listener shows and dismisses the progress dialog.
	 */
	private void loadDetail() {
		if (!isClassNotice) {
			extraPicLayout.removeAllViews();
			extraVoiceLayout.removeAllViews();
			layout_send_classs.setVisibility(View.GONE);
			try {
				// optString returns an empty string for missing keys, so absent fields show as
				// blank text rather than failing.
				JSONObject contentOb = new JSONObject(content);
				tv_theme.setText(contentOb.optString("title"));
				tv_people.setText(contentOb.optString("senderName"));
				tv_content.setText(contentOb.optString("content"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			AppNoticeDetailManager manager = new AppNoticeDetailManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppNoticeDetail>() {

				@Override
				public void OnStart() {
					showDialog();

				}

				@Override
				public void OnError(String errorMsg) {
					dismissdialog();
					if (!TextUtils.isEmpty(errorMsg)) {
						Toast.makeText(getBaseContext(), errorMsg,
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void OnEnd(AppNoticeDetail result) {
					dismissdialog();
					// Only a non-null result whose code equals this string is rendered. Any other
					// outcome shows a failure toast and closes the screen, even if a cached copy
					// is on display.
					if (result != null && "000000".equals(result.getCode())) {
						// The cached render may already have added attachment views, so both
						// containers are cleared before rendering again. Otherwise every
						// attachment would appear twice.
						extraPicLayout.removeAllViews();
						extraVoiceLayout.removeAllViews();
						setupAppNoticeDetail(result);
					} else {
						Toast.makeText(getBaseContext(), "查询失败！",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}

			});

			manager.loadAppNoticeDetail(id);
		}

	}

	/**
	 * Renders the older ClassNotifiDetail form. Recipients come from a JSON tree string and
	 * resources from its own list.
	 */
	private void setupView(ClassNotifiDetail classNotifiDetail) {
		tv_theme.setText(classNotifiDetail.getNotificationName());
		tv_content.setText(classNotifiDetail.getNotificationcontent());
		if (jyUser.getUsertype().equals("1")) {// 老师
			layout_send_people.setVisibility(View.GONE);
			layout_send_classs.setVisibility(View.VISIBLE);

		} else {
			layout_send_people.setVisibility(View.VISIBLE);
			layout_send_classs.setVisibility(View.GONE);
		}
		tv_people
				.setText(!TextUtils.isEmpty(classNotifiDetail.getTeacherName()) ? classNotifiDetail
						.getTeacherName() : "班主任");
		getTree(classNotifiDetail.getTreeStr());
		if (organizes != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < organizes.size(); i++) {
				Organize organize = organizes.get(i);
				String num = organize.getOrganizeNumber();
				if (TextUtils.isEmpty(num)) {
					sb.append(organize.getOrganizeName());
					sb.append(",");
				} else {
					// A non-empty organize number must be numeric, or parseInt throws.
					int count = Integer.parseInt(num);
					List<OrganizeMember> organizeMembers = organize.getList();
					if (count == organizeMembers.size())// 全部
					{
						sb.append(organize.getOrganizeName());
						sb.append(",");
					} else {
						for (int j = 0; j < organizeMembers.size(); j++) {
							sb.append(organizeMembers.get(j).getName());
							sb.append(",");
						}

					}
				}
			}
			// Strips the trailing comma left by the loop above.
			tv_members.setText(sb.substring(0, sb.length() - 1));
		}

		layout_members.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppClassDetailActivity.this,
						ShowMemberActivity.class);
				intent.putExtra("organize", organizes);
				startActivity(intent);
			}
		});
		setExtraResItems(classNotifiDetail.getResList());
	}

	/**
	 * Renders a notice result and saves it under the key personid + ".type1." + id (for example
	 * "p1.type1.42"). onCreate reads that same key to show the cached copy before the network
	 * reply arrives.
	 */
	private void setupAppNoticeDetail(AppNoticeDetail result) {
		AppNoticeData appNoticeData = result.getData();
		if (appNoticeData != null) {
			//保存数据
			EyuApplication.I.saveObject(result, jyUser.getPersonid()
					+ ".type1." + id);
			tv_theme.setText(appNoticeData.getTitle());
			tv_content.setText(appNoticeData.getContent());
			if (jyUser.getUsertype().equals("1")) {// 老师
				layout_send_people.setVisibility(View.GONE);
				layout_send_classs.setVisibility(View.VISIBLE);

			} else {
				layout_send_people.setVisibility(View.VISIBLE);
				layout_send_classs.setVisibility(View.GONE);
			}
			tv_people.setText(appNoticeData.getPublishername());
			List<AppNoticeAttach> appNoticeAttachs = appNoticeData.getAttach();
			if (appNoticeAttachs != null) {
				List<WorkResVo> workResVos = new ArrayList<WorkResVo>();
				for (AppNoticeAttach appNoticeAttach : appNoticeAttachs) {
					String type = appNoticeAttach.getType();
					WorkResVo workResVo = new WorkResVo();
					// Only "pcm" (case-sensitive) becomes a voice item, and png, jpg and gif (any
					// case) become images. Other attachment types are dropped, so they are neither
					// shown nor counted.
					if ("pcm".equals(type)) {

						workResVo.setSoundFileUrl(appNoticeAttach.getUrl());
						workResVo.setSoundLength(appNoticeAttach.getLength());
						workResVos.add(workResVo);
					} else if ("png".equalsIgnoreCase(type)
							|| "jpg".equalsIgnoreCase(type)
							|| "gif".equalsIgnoreCase(type)) {
						workResVo.setSmallLogoUrl(appNoticeAttach
								.getThumbUrl());
						workResVo.setLargeLogoUrl(appNoticeAttach.getUrl());
						workResVos.add(workResVo);
					}
				}

				setExtraResItems(workResVos);
			}
			List<AppNoticeObjectsList> appNoticeObjectsLists = appNoticeData
					.getObjects();
			if (appNoticeObjectsLists != null) {
				// This local list shadows the field until it is assigned below. If the notice has
				// no objects, the field keeps whatever an earlier render stored.
				ArrayList<Organize> organizes = new ArrayList<Organize>();
				for (AppNoticeObjectsList appNoticeObjectsList : appNoticeObjectsLists) {
					Organize organize = new Organize();
					organize.setOrganizeId(appNoticeObjectsList.getClassid());
					organize.setOrganizeName(appNoticeObjectsList
							.getClassname());
					List<AppNoticeObjects> apList = appNoticeObjectsList
							.getObject();
					List<OrganizeMember> organizeMembers = new ArrayList<OrganizeMember>();
					for (AppNoticeObjects appNoticeObjects : apList) {
						OrganizeMember organizeMember = new OrganizeMember();
						organizeMember.setAccount(appNoticeObjects.getId());
						organizeMember.setName(appNoticeObjects.getName());
						organizeMember.setName(appNoticeObjects.getName());
						organizeMember.setPersonid(appNoticeObjects.getId());
						organizeMembers.add(organizeMember);
					}
					organize.setList(organizeMembers);
					organizes.add(organize);
				}
				this.organizes = organizes;
			}
		}
		// This reads the field. Each class adds its name when its number is empty or equals its
		// member count, and otherwise adds each member's name. For example, a class "A" with
		// number "3" and 3 members gives "A", while number "5" with members Li and Wang gives
		// "Li,Wang".
		if (organizes != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < organizes.size(); i++) {
				Organize organize = organizes.get(i);
				String num = organize.getOrganizeNumber();
				if (TextUtils.isEmpty(num)) {
					sb.append(organize.getOrganizeName());
					sb.append(",");
				} else {
					int count = Integer.parseInt(num);
					List<OrganizeMember> organizeMembers = organize.getList();
					if (count == organizeMembers.size())// 全部
					{
						sb.append(organize.getOrganizeName());
						sb.append(",");
					} else {
						for (int j = 0; j < organizeMembers.size(); j++) {
							sb.append(organizeMembers.get(j).getName());
							sb.append(",");
						}

					}
				}
			}
			// Drops the trailing comma. If no class added any text, the label is set to an empty
			// string.
			tv_members.setText(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");
		}
	}

	private void getTree(String treeStr) {
		if (!TextUtils.isEmpty(treeStr)) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Organize>>() {
			}.getType();
			// Gson builds a java.util.ArrayList for a List type, which is what makes this cast
			// hold.
			organizes = (ArrayList<Organize>) gson.fromJson(treeStr, type);

		}
	}

	/**
	 * The badge shows the total count of voice and image items together. With no resources it
	 * becomes INVISIBLE, so it still takes up its space.
	 */
	private void setExtraResItems(final List<WorkResVo> resList) {
		if (resList != null && resList.size() != 0) {

			tv_attach.setText(resList.size() + "");
			tv_attach.setVisibility(View.VISIBLE);
			// 如果有web端的附件,将遍历附件将附近数量显示在ui上
			for (int j = 0; j < resList.size(); j++) {
				setExtraResItem(resList.get(j), resList);
			}
		} else {
			tv_attach.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A non-empty soundLength makes the resource a voice item; anything else is treated as an
	 * image. soundLength must be numeric text, because it is parsed with Long.parseLong further
	 * down.
	 */
	private void setExtraResItem(final WorkResVo workResVo,
			final List<WorkResVo> resVos) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		if (!TextUtils.isEmpty(workResVo.soundLength)) {
			extraVoiceLayout.setVisibility(View.VISIBLE);
			View item = layoutInflater.inflate(
					R.layout.app_class_ntf_voice_item, null);
			final ImageView iv_read;
			// animImage is overwritten for each inflated voice item. After setup it points at the
			// last clip's icon until a tap reassigns it.
			animImage = (ImageView) item.findViewById(R.id.icon_sound);
			AnimationDrawable anim = (AnimationDrawable) animImage
					.getDrawable();
			// Makes sure the freshly inflated icon starts idle.
			if (anim.isRunning()) {
				anim.stop();
			}

			iv_read = (ImageView) item.findViewById(R.id.icon_sound_no_read);
			TextView tv_length = (TextView) item
					.findViewById(R.id.tv_time_length);
			ImageButton iv_delete = (ImageButton) item
					.findViewById(R.id.btn_delete);
			iv_delete.setVisibility(View.GONE);
			final String pcmFile = workResVo.getSoundFileUrl();
			// 本地路径
			String fileName = String.format("%08x.pcm", String.valueOf(pcmFile).hashCode());
			final File audioFile = new File(LocalFileControl.getInstance(this)
					.getAudioPath(), fileName);
			// The unread dot is shown only while no local copy exists. Any earlier successful
			// download therefore counts as read.
			if (audioFile.exists()) {
				iv_read.setVisibility(View.GONE);
			} else {
				iv_read.setVisibility(View.VISIBLE);
			}
			tv_length.setText(EduTools.getVoicetimeDesc(Long
					.parseLong(workResVo.getSoundLength())));
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AnimationDrawable anim = (AnimationDrawable) animImage
							.getDrawable();
					if (anim.isRunning()) {
						anim.stop();
					}
					// Tapping the item that is currently playing acts as a
					// stop toggle. Any other tap while playing stops the current track first, then
					// falls through to start this one.
					if (audioplayerState == PLAYER_STATE_PLAY
							&& animImage == v.findViewById(R.id.icon_sound)) {
						audioplayerState = PLAYER_STATE_STOP;
						speech.stopAudioTrack();
					} else {
						if (audioplayerState == PLAYER_STATE_PLAY
								&& animImage != v.findViewById(R.id.icon_sound)) {
							audioplayerState = PLAYER_STATE_STOP;
							speech.stopAudioTrack();
						}

						workMessageItemflag = (WorkMessageItem) v.getTag();
						animImage = (ImageView) v.findViewById(R.id.icon_sound);

						// If the track has ended on its own, the stale PLAY state is reset here.
						// The tap then starts playback instead of acting as a stop.
						if (!speech.getAudioTrackRunState()) {
							audioplayerState = PLAYER_STATE_STOP;
						}

						if (audioplayerState == PLAYER_STATE_STOP) {
							audioplayerState = PLAYER_STATE_PLAY;

							// A URL that is null, empty or the literal text "null" cannot be
							// downloaded. In that case the state returns to STOP and a retry
							// message is shown.
							if (pcmFile != null && !pcmFile.equals("")
									&& !pcmFile.equals("null")) {
								EyuPreference.I().getInt(
										"streamType", AudioManager.STREAM_MUSIC);
								android.util.Log.d(getClass().toString(),
										"read pcm file name:" + pcmFile);
								if (audioFile.exists()) {
									iv_read.setVisibility(View.GONE);
									speech.startAudioTrack(audioFile.getPath());
								} else {
									iv_read.setVisibility(View.VISIBLE);
									// The clip is downloaded straight to the cache path, so later
									// taps and later screens play it from disk.
									FinalHttp finalHttp = new FinalHttp();
									finalHttp.download(pcmFile,
											audioFile.getPath(),
											new AjaxCallBack<File>() {

												@Override
												public void onSuccess(File t) {
													super.onSuccess(t);
													// Playback starts after the download only if the
													// state is still PLAY. A stop tap during the
													// download therefore suppresses it.
													if (t != null && audioplayerState == PLAYER_STATE_PLAY) {
														iv_read.setVisibility(View.GONE);
														speech.startAudioTrack(t
																.getPath());
													}
												}

												@Override
												public void onFailure(
														Throwable t,
														int errorNo,
														String strMsg) {
													super.onFailure(t,
															errorNo, strMsg);
													// Resetting to STOP lets the next tap try the
													// download again.
													audioplayerState = PLAYER_STATE_STOP;
													Toast.makeText(getApplicationContext(),
															"语音下载失败，请稍后重试", Toast.LENGTH_SHORT)
															.show();
												}

											});
								}
							} else {
								audioplayerState = PLAYER_STATE_STOP;
								Toast.makeText(getApplicationContext(),
										"正在加载语音，请稍后重试...", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							audioplayerState = PLAYER_STATE_STOP;
							speech.stopAudioTrack();
						}
					}
				}
			});
			FrameLayout.LayoutParams layoutParams = null;
			// Voice bar width scales with duration. At 1080 px width and 3x density, the offset is
			// 72 px, so imgwidth = 504 and the step is 504/60 = 8 px (integer division). A
			// soundLength of 20000 gives time 20 and a width of 160 px, which the 60 dp minimum
			// (180 px) raises to 180.
			int offsetpx = DisplayUtil.dip2px(getBaseContext(), 24);
			int imgwidth = (int) Math.floor((width - offsetpx) / 2d);
			final long time = Long.parseLong(workResVo.getSoundLength()) / 1000;
			long length = imgwidth / 60 * time;
			length = Math.max(length, DisplayUtil.dip2px(getBaseContext(), 60));
			android.util.Log.i("test", time + "***" + imgwidth / 60 + "***"
					+ length);
			layoutParams = new FrameLayout.LayoutParams((int) length,
					FrameLayout.LayoutParams.WRAP_CONTENT);// width, height
			// The margin is in raw pixels, not dp.
			layoutParams.leftMargin = 12;
			extraVoiceLayout.addView(item, layoutParams);
		} else {
			extraPicLayout.setVisibility(View.VISIBLE);
			View item = layoutInflater.inflate(
					R.layout.app_homework_extra_image_item, null);
			ImageView iv_logo = (ImageView) item.findViewById(R.id.iv_logo);
			// Thumbnails are square at a quarter of the width left after a 30 dp offset, so four
			// fit in a row.
			int offsetpx = DisplayUtil.dip2px(getBaseContext(), 30);
			int imgwidth = (int) Math.floor((width - offsetpx) / 4d);
			iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv_logo.setBackgroundColor(Color.parseColor("#e0e0e0"));
			iv_logo.setLayoutParams(new FrameLayout.LayoutParams(imgwidth,
					imgwidth));
			ImageButton iv_delete = (ImageButton) item
					.findViewById(R.id.btn_delete);
			iv_delete.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(workResVo.getSmallLogoUrl(),
					iv_logo, EyuApplication.displayOptions(true, true));
			// The tag carries the resource so the click listener can find this image's large URL.
			item.setTag(workResVo);
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImagePackage imagePackage = new ImagePackage();
					List<String> urls = new ArrayList<String>();
					int position;
					// Builds the viewer list from image resources only, in the same order as the
					// resource list, so indexes skip over voice items.
					for (int i = 0; i < resVos.size(); i++) {
						WorkResVo reVo = resVos.get(i);
						if (TextUtils.isEmpty(reVo.getSoundLength())) {
							urls.add(reVo.getLargeLogoUrl());
						}
					}
					position = 0;
					// The tapped image's index in that list is found by matching large URLs. A
					// null URL throws here, the exception is caught, and the viewer opens at index
					// 0.
					try {
						for (int i = 0; i < urls.size(); i++) {
							if (((WorkResVo)v.getTag()).getLargeLogoUrl().equals(urls.get(i))) {
								position = i;
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					imagePackage.setUrls(urls);
					WorkExtraUtil.openPic(mContext, imagePackage, position);
				}
			});
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);// width, height
			extraPicLayout.addView(item, layoutParams);
		}
	}

	private void finishActivity() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// The read event is posted before the superclass teardown.
		sendEvent();
		
		super.onDestroy();
		// A track that has finished on its own is treated as stopped, so stopAudioTrack is called
		// only for one still marked as playing.
		if (!speech.getAudioTrackRunState()) {
			audioplayerState = PLAYER_STATE_STOP;
		}

		if (audioplayerState == PLAYER_STATE_PLAY) {
			speech.stopAudioTrack();
		}
	}
	
	
	
	

	/**
	 * Handles the members row, which is registered with this activity in initView. setupView
	 * replaces that listener with its own.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_members:
			showMembers();
			break;
		}
	}

	private void showMembers() {
		Intent intent = new Intent(AppClassDetailActivity.this,
				ShowMemberActivity.class);
		intent.putExtra("organize", organizes);
		startActivity(intent);
	}

	/**
	 * 语音播放动画的状态消息
	 */
	private static final int MSG_STATE_PLAYING = 0X01;
	private static final int MSG_STATE_STOP = 0X02;
	/**
	 * Created while the activity is constructed, so it runs on the main thread. This lets player
	 * callbacks change the animation whatever thread they come from.
	 */
	private Handler voiceHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_STATE_STOP:
				if (animImage != null) {
					AnimationDrawable anim = (AnimationDrawable) animImage
							.getDrawable();
					if (anim.isRunning()) {
						anim.stop();
					}
				}
				break;
			// Any message other than STOP, which in practice is PLAYING, starts the animation of
			// the current animImage.
			default:
				if (animImage != null) {
					AnimationDrawable anim = (AnimationDrawable) animImage
							.getDrawable();
					anim.start();
				}
				break;
			}

		};
	};
	/**
	 * 描述:音频播放监听器
	 */
	public AutoPlayListener autoPlayListener = new AutoPlayListener() {

		@Override
		public void stop() {
			Message message = voiceHandler.obtainMessage();
			message.what = MSG_STATE_STOP;
			voiceHandler.sendMessage(message);
		}

		@Override
		public void playing() {
			Message message = voiceHandler.obtainMessage();
			message.what = MSG_STATE_PLAYING;
			voiceHandler.sendMessage(message);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Leaving the screen stops both the animation and the audio and resets the state. A later tap
	 * then starts fresh instead of toggling.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			Message message = voiceHandler.obtainMessage();
			message.what = MSG_STATE_STOP;
			voiceHandler.sendMessage(message);
			audioplayerState = PLAYER_STATE_STOP;
			speech.stopAudioTrack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		
		// Back press closes the screen through the same path as the title's left button.
		finishActivity();
	}

	/**
	 * Posts a Bundle holding a broadcast name and an AppNotice with this id and isread set to 1.
	 * Any EventBus subscriber for Bundle receives it.
	 */
	private void sendEvent() {
		Bundle bundle = new Bundle();
		bundle.putString("broadcast",
				"net.cylalix.app.eyu.broadcast.AppClassList");
		appNotice = new AppNotice();
		appNotice.setNoticeid(id);
		appNotice.setIsread(1);
		bundle.putSerializable("notice_class", appNotice);
		
		
		EventBus.getDefault().post(bundle);
	}

}
