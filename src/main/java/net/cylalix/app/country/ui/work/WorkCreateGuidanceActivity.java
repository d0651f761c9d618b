/*
 * Lets a teacher compose a guidance assignment and then either save it as a draft or publish it to
 * chosen classes through WorkGuidanceManager. The assignment has a title, a task text, whether and
 * how students answer, and up to eight picture, audio or video attachments. The intent action
 * picks create mode, where the chapter, textbook and subject come as extras, or edit mode, where
 * an id is fetched by getGuidance and copied into the widgets by refreshView. Attachments arrive
 * as EventBus Bundles; each one appends a display bean to mExtraList and the server's resource
 * JSON to mResourceList. The grid shows the first list and every request sends the second. Leaving
 * the screen or opening the guidance list compares the form with its baseline values and offers to
 * save any changes first.
 */
package net.cylalix.app.country.ui.work;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ImagePackage;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.WorkBean;
import net.cylalix.app.country.entity.WorkClassBean;
import net.cylalix.app.country.entity.WorkResponse;
import net.cylalix.app.country.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.country.manager.WorkGuidanceManager;
import net.cylalix.app.country.pick.VideoUtils;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.UseCameraActivity;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.util.Utils;
import net.cylalix.app.country.utils.CustomLengthFilter;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.utils.ToastUtil;
import net.cylalix.app.country.widget.ActionSheet;
import net.cylalix.app.country.widget.GridViewForScrollView;
import net.cylalix.app.country.widget.SimpleViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkCreateGuidanceActivity extends BaseActivity implements OnClickListener{

	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on PICK_FROM_CAMERA,
	 * and any other code falls through to its default branch.
	 */
	private final static int PICK_FROM_CAMERA = 1;
	private final static int PICK_FROM_GALLARY = 2;

	private Button mPublishBtn;
	private EditText mTitleEditText;
	private EditText mContentEditText;
	private CheckBox needAnswerCB;
	private RadioGroup answerTypeRG;
	private TextView typeTipTv;
	
	private ExtraAdapter extraAdapter;
	private CheckBox isOpenCB;
	
	/**
	 * Index of the checked answer-type radio button, 0 to 3. Requests send it as answerType "1" to
	 * "4" (index plus one), so the default 1 matches DEFAULT_ANSWER_TYPE "2".
	 */
	private int workType = 1;
	
	private static final String ACTION_CREATE_GUIDANCE = "ACTION_CREATE_GUIDANCE";
	private static final String ACTION_EDIT_GUIDANCE = "ACTION_EDIT_GUIDANCE";
	private static final int SELECT_MEMBERS = 0;

	/**
	 * Baseline answer settings used on a fresh form and restored by resetCacheData;
	 * needAddGuidance compares the widgets against mNeedAnswer and mAnswerType to spot edits.
	 */
	private static final String DEFAULT_NEED_ANSWER = "1";
	private static final String DEFAULT_ANSWER_TYPE = "2";
	/**
	 * Attachment type codes shared by the action sheet, the EventBus upload Bundles and
	 * WorkBean.extraType; ExtraAdapter turns types 1 to 3 into view types 0 to 2.
	 */
	private static final int HOMEWORK_TYPE_FOR_WORK = 0;
	private static final int HOMEWORK_TYPE_FOR_PIC = 1;
	private static final int HOMEWORK_TYPE_FOR_AUDIO = 2;
	private static final int HOMEWORK_TYPE_FOR_VIDEO = 3;

	/**
	 * Cap on attachments, checked before the picture/video sheet or the voice recorder opens; the
	 * gallery picker gets the remaining room as its limit.
	 */
	public static final int MAX_ATTACHS = 8;

	private JyUser mJyUser;
	private String mUserId;
	private String mGuidanceId;
	/**
	 * Set from the intent action by initData. Every mode branch compares a constant against it, so
	 * it must be set before initViews and before any click handler runs.
	 */
	private String mAction ="";
	/**
	 * Baseline form values: the chapter name and empty text in create mode, or what the server
	 * returned in edit mode. needAddGuidance treats any difference from them as unsaved work.
	 */
	private String mTitle = "";
	private String mContent = "";
	private String mNeedAnswer = DEFAULT_NEED_ANSWER;
	private String mAnswerType = DEFAULT_ANSWER_TYPE;

	private String mSubjectId;
	private String mSubjectName;
	private String mTextbookId;
	private String mTextbookName;
	private String mChapterId;
	private String mChapterName;

	/**
	 * Side length in pixels of each square attachment tile, computed once in initParams and used
	 * by all three tile layouts.
	 */
	private int extraImgwidth;

	/**
	 * Classes chosen for publishing. The single-class path or ClassAdapter's checkboxes fill it,
	 * and the publish requests serialize it.
	 */
	private List<WorkClassBean> mClassBeans = new ArrayList<>();

	/**
	 * Display beans behind the attachment grid; ExtraAdapter holds this same list instance, so
	 * in-place edits show after a notify.
	 */
	private List<WorkBean> mExtraList = new ArrayList<WorkBean>();
	/**
	 * Snapshot of the attachments loaded in edit mode, compared with mExtraList to decide whether
	 * they changed.
	 */
	private List<WorkBean> mTempExtraList = new ArrayList<WorkBean>();
	/**
	 * Server JSON for each uploaded attachment, sent as resourceList with every save or publish.
	 * deleteExtra keeps it aligned with mExtraList by matching resourceUrl.
	 */
	private List<JSONObject> mResourceList = new ArrayList<JSONObject>();

	/**
	 * Opens the screen in create mode; initData reads the extra keys written here, and the chapter
	 * name becomes the default title.
	 */
	public static void launchCreateGuidance(Context context, String chapterId, String chapterName,
											String textbookId, String textbookName, String subjectId, String subjectName) {
		Intent intent = new Intent(context, WorkCreateGuidanceActivity.class);
		intent.setAction(ACTION_CREATE_GUIDANCE);
		intent.putExtra("ChapterId", chapterId);
		intent.putExtra("ChapterName", chapterName);
		intent.putExtra("TextbookId", textbookId);
		intent.putExtra("TextbookName", textbookName);
		intent.putExtra("SubjectId", subjectId);
		intent.putExtra("SubjectName", subjectName);
		context.startActivity(intent);
	}

	/**
	 * Opens the screen in edit mode; only the id is passed, and everything else is loaded from the
	 * server in onCreate or onNewIntent.
	 */
	public static void launchEditGuidance(Context context, String guidanceId) {
		Intent intent = new Intent(context, WorkCreateGuidanceActivity.class);
		intent.setAction(ACTION_EDIT_GUIDANCE);
		intent.putExtra("GuidanceId", guidanceId);
		context.startActivity(intent);
	}

	/**
	 * Handles a new intent delivered to the running instance. setIntent must run before initData
	 * so the new action and extras are read. The views already exist, so in edit mode the widgets
	 * are refilled only when getGuidance calls refreshView.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		clearCacheData();
		initData();

		if(mAction.equals(ACTION_EDIT_GUIDANCE)) {
			// 初始化作业信息
			getGuidance(mGuidanceId);
		}
	}

	/**
	 * The order matters: initData sets mAction and mChapterName, which initViews reads, and
	 * initParams computes extraImgwidth before the adapter draws tiles. EventBus registration here
	 * is undone in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_create_guidance_activity);
		EventBus.getDefault().register(this);

		initData();
		initParams();
		initTitleViews();
		initViews();

		if(mAction.equals(ACTION_EDIT_GUIDANCE)) {
			// 初始化作业信息
			getGuidance(mGuidanceId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Copies the launch extras into fields according to the action. An edit intent carries only
	 * GuidanceId, so the chapter fields are filled later from the server response.
	 */
	private void initData() {
		Intent intent = getIntent();
		if(intent != null) {
			mAction = intent.getAction();
			if(mAction.equals(ACTION_CREATE_GUIDANCE)) {
				mChapterId = intent.getStringExtra("ChapterId");
				mChapterName = intent.getStringExtra("ChapterName");
				mTextbookId = intent.getStringExtra("TextbookId");
				mTextbookName = intent.getStringExtra("TextbookName");
				mSubjectId = intent.getStringExtra("SubjectId");
				mSubjectName = intent.getStringExtra("SubjectName");
				mTitle = mChapterName;
			} else if(mAction.equals(ACTION_EDIT_GUIDANCE)) {
				mGuidanceId = intent.getStringExtra("GuidanceId");
			}
		}
	}

	/**
	 * Reads the stored signed-in user, which supplies the person id for uploads and class data for
	 * publishing. It then sizes the tiles so four fit across the screen. For example, a 1080 px
	 * screen at density 3 gives margin 15 and offset 30, total 30*3+15*2 = 120, so each tile is
	 * (1080-120)/4 = 240 px.
	 */
	private void initParams() {
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserId = mJyUser.getPersonid();

		int mWidth = DisplayUtil.getScreenWidth(this);
		int margin = DisplayUtil.dip2px(this, 5);
		int offset = DisplayUtil.dip2px(this, 10);
		int totalOffset = offset * 3 + margin * 2;
		extraImgwidth = (int) Math.floor((mWidth - totalOffset) / 4.0);
	}
	
	private void initTitleViews(){

		TextView titleTv = (TextView)findViewById(R.id.title);
		TextView rightBtn = (TextView) findViewById(R.id.rightBtn5);
		ImageButton backBtn = (ImageButton) findViewById(R.id.leftBtn);

		rightBtn.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);

		titleTv.setText("布置导学");
		rightBtn.setText("我的导学");
		rightBtn.setTextColor(Color.parseColor("#888888"));
		rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		rightBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}
	
	/**
	 * Binds the form widgets and click targets, wires the answer controls, installs the content
	 * input filters and attaches the grid adapter.
	 */
	private void initViews(){

		mPublishBtn = (Button) findViewById(R.id.btn_publish);
		mTitleEditText = (EditText) findViewById(R.id.et_title);
		mContentEditText = (EditText) findViewById(R.id.et_content);
		answerTypeRG = (RadioGroup) findViewById(R.id.rg_answer_type);
		needAnswerCB = (CheckBox) findViewById(R.id.cb_need_answer);
		typeTipTv = (TextView) findViewById(R.id.tv_type_tip);

		mPublishBtn.setOnClickListener(this);
		findViewById(R.id.iv_clear).setOnClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_voice).setOnClickListener(this);
		findViewById(R.id.btn_video).setOnClickListener(this);
		findViewById(R.id.all_lyt).setOnClickListener(this);

		if(mAction.equals(ACTION_CREATE_GUIDANCE)) {
			mTitleEditText.setText(mChapterName);
		}

		// Keeps workType in step with the checked radio button; the four ids map to 0 to 3 in
		// text, image, voice, video order.
		answerTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				switch (i) {
					case R.id.rb_text:
						workType = 0;
						break;
					case R.id.rb_img:
						workType = 1;
						break;
					case R.id.rb_voice:
						workType = 2;
						break;
					case R.id.rb_video:
						workType = 3;
						break;
				}
			}
		});

		// The answer-type choices are shown only while an answer is required; workType keeps its
		// value while hidden and is still sent.
		needAnswerCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					answerTypeRG.setVisibility(View.VISIBLE);
					typeTipTv.setVisibility(View.VISIBLE);
				} else {
					answerTypeRG.setVisibility(View.GONE);
					typeTipTv.setVisibility(View.GONE);
				}
			}
		});

		// Caps the task text at 600 units; when the cap is hit, the listener shows a toast, and
		// keep does nothing.
		CustomLengthFilter content_filter = new CustomLengthFilter(600);
		mContentEditText.setFilters(new InputFilter[]{content_filter});
		content_filter.setOnFullListener(new CustomLengthFilter.onFullListener() {
			@Override
			public void isFull() {
				ToastUtil.showToast(WorkCreateGuidanceActivity.this, "长度超过300个字");

			}

			@Override
			public void keep(int i) {

			}
		});
		// 过滤表情符号输入
		InputFilter emojiFilter = new InputFilter() {

			// Rejects the whole inserted chunk if any character in it falls in the listed ranges:
			// returning "" drops the input, while null accepts it unchanged. Pasting text that
			// contains one such symbol therefore inserts nothing.
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				Pattern emoji = Pattern.compile(
						"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
						Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

				Matcher emojiMatcher = emoji.matcher(source);
				if (emojiMatcher.find()) {
					return "";
				}
				return null;
			}
		};

		// This replaces the array set above, so the content field ends with both filters: the
		// length filter runs first, then the symbol filter.
		mContentEditText.setFilters(new InputFilter[] { content_filter, emojiFilter });


		GridViewForScrollView gridView = (GridViewForScrollView) findViewById(R.id.gv_input_extra);
		// The adapter shares mExtraList itself, so every add or remove on that list reaches the
		// grid once notifyDataSetChanged runs.
		extraAdapter = new ExtraAdapter(mExtraList);
		gridView.setAdapter(extraAdapter);


	}

	/**
	 * Pushes the cached fields into the widgets. answerType "1" to "4" becomes workType 0 to 3, so
	 * "3" checks the voice button. Any other value leaves workType as it was. Any needAnswer other
	 * than "0" counts as required.
	 */
	private void refreshView() {
		if(mTitle != null) {
			mTitleEditText.setText(mTitle);
		}
		if(mContent != null) {
			mContentEditText.setText(mContent);
		}

		if(mNeedAnswer.equals("0")) {
			needAnswerCB.setChecked(false);
		} else {
			needAnswerCB.setChecked(true);
		}

		if(mAnswerType.equals("1")) {
			workType = 0;
		} else if(mAnswerType.equals("2")) {
			workType = 1;
		} else if(mAnswerType.equals("3")) {
			workType = 2;
		} else if(mAnswerType.equals("4")) {
			workType = 3;
		}
		// This relies on the radio buttons being the group's direct children in text, image,
		// voice, video order; checking one also fires the radio listener, which stores the same
		// workType.
		answerTypeRG.check(answerTypeRG.getChildAt(workType).getId());

		if (extraAdapter!=null){
			extraAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Wipes the create-mode context and the text before a new intent is read, so values from the
	 * previous launch cannot leak into the new one.
	 */
	private void clearCacheData() {
		mExtraList.clear();
		mChapterId = null;
		mChapterName = null;
		mTextbookId = null;
		mTextbookName = null;
		mSubjectId = null;
		mSubjectName = null;
		mTitle = "";
		mContent = "";
	}

	/**
	 * Returns the form to a fresh create state after a draft is saved or discarded: no attachments
	 * or resources, the chapter name as title, and the default answer settings.
	 */
	private void resetCacheData() {
		mExtraList.clear();
		mResourceList.clear();
		mTitle = mChapterName;
		mContent = "";
		mNeedAnswer = DEFAULT_NEED_ANSWER;
		mAnswerType = DEFAULT_ANSWER_TYPE;
	}

	/**
	 * Builds the teacher's class list from the JSON stored on the user and drops repeats through
	 * WorkClassBean equality. With exactly one class it is selected at once and a confirm dialog
	 * follows. Otherwise a bottom sheet lets the teacher tick classes; with no classes the list is
	 * empty and confirm keeps refusing.
	 */
	private void showSelectClassDialog() {
		List<WorkClassBean> tempTeacheClassList = new ArrayList<WorkClassBean>();
		String classEntitys = mJyUser.getClassEntitys();
		if (!TextUtils.isEmpty(classEntitys)) {
			JSONArray classArray;
			try {
				classArray = new JSONArray(classEntitys);
				for (int i = 0; i < classArray.length(); i++) {
					JSONObject classObject = classArray.optJSONObject(i);
					String classId = classObject.optString("classId");
					String className = classObject.optString("className");
					WorkClassBean classVo = new WorkClassBean();
					classVo.setClassId(classId);
					classVo.setClassName(className);
					if (!tempTeacheClassList.contains(classVo)) {
						tempTeacheClassList.add(classVo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if(tempTeacheClassList.size() == 1) {
			mClassBeans.clear();
			mClassBeans.add(tempTeacheClassList.get(0));
			showSendDialog();
		} else {
			mClassBeans.clear();
			final Dialog dlg = new Dialog(this, R.style.ActionSheet);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_publish_work_select_class, null);
			// A very large minimum width makes the sheet stretch across the whole dialog window.
			layout.setMinimumWidth(10000);

			ListView listView = layout.findViewById(R.id.listView);
			ClassAdapter adapter = new ClassAdapter(tempTeacheClassList);
			listView.setAdapter(adapter);
			Button btnPublish = layout.findViewById(R.id.btn_confirm);
			ImageView closeImg = layout.findViewById(R.id.iv_close);

			WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
			lp.x = 0;
			final int cMakeBottom = -1000;
			lp.y = cMakeBottom;
			// Anchors the sheet to the bottom edge of the screen, in the ActionSheet style.
			lp.gravity = Gravity.BOTTOM;
			dlg.onWindowAttributesChanged(lp);
			dlg.setCanceledOnTouchOutside(true);
			dlg.setContentView(layout);
			btnPublish.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The selection lives in mClassBeans and is filled by ClassAdapter's
					// checkboxes. It is cleared when the picker opens, so only the boxes
					// checked now count.
					if (mClassBeans == null || mClassBeans.size() <= 0) {
						Toast.makeText(WorkCreateGuidanceActivity.this, "请至少选择一个班级", Toast.LENGTH_SHORT).show();
						return;
					}
					dlg.dismiss();

					if(mAction.equals(ACTION_CREATE_GUIDANCE)) {
						createAndPushGuidance();
					} else if(mAction.equals(ACTION_EDIT_GUIDANCE)) {
						updateAndPushGuidance();
					}
				}
			});
			closeImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});

			dlg.show();

		}
	}

	/**
	 * Asks whether to save unpublished work. Cancel discards it: it closes the screen when isBack
	 * is true, or else opens the guidance list and resets the form. Save stores a draft through
	 * addGuidance in create mode or updateGuidance otherwise, passing isBack so the callback can
	 * finish the same way.
	 */
	private void showAddGuidanceDialog(final boolean isBack) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(WorkCreateGuidanceActivity.this);
		dialogBuilder
				.withTitle("还没有发布该导学作业，是否保存当前作业内容？")
				.withMessage(null)
				.withDividerColor(null)
				.withButtonLeftText("取消")
				.withButtonRightText("保存")
				.setButtonLeftClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						if (isBack) {
							finish();
						} else {
							WorkMyGuidanceActivity.launch(WorkCreateGuidanceActivity.this, mChapterId, mChapterName);
							resetCacheData();
							refreshView();
						}
					}

				})
				.setButtonRightClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						if(mAction.equals(ACTION_CREATE_GUIDANCE)) {
							addGuidance(isBack);
						} else {
							updateGuidance(isBack);
						}
					}
				}).show();
	}

	/**
	 * Confirm step used only when the teacher has a single class, which is already stored in
	 * mClassBeans; confirming publishes in create or edit mode.
	 */
	private void showSendDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(WorkCreateGuidanceActivity.this);
		dialogBuilder
				.withTitle("立即发布")
				.withMessage(null)
				.withDividerColor(null)
				.withButtonLeftText("取消")
				.withButtonRightText("确认")
				.setButtonLeftClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}

				})
				.setButtonRightClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						if(mAction.equals(ACTION_CREATE_GUIDANCE)) {
							createAndPushGuidance();
						} else if(mAction.equals(ACTION_EDIT_GUIDANCE)) {
							updateAndPushGuidance();
						}
					}
				}).show();
	}

	/**
	 * Broadcasts a success Bundle to other screens. This activity also receives Bundles, but
	 * onEventMainThread ignores this one because it lacks the teacher_guidance_upload key.
	 */
	private void sendSuccessWorkMsg() {
		Bundle mbBundle = new Bundle();
		mbBundle.putString("work_create_success", "success");
		EventBus.getDefault().post(mbBundle);
	}

	/**
	 * Checks the attachment cap and then shows the capture/choose sheet for the type; the chosen
	 * button index goes to addAttachs.
	 */
	private void showSheetDialog(final int attchType) {
		if (mExtraList == null || mExtraList.size() >= MAX_ATTACHS) {
			Toast.makeText(this, "最多只能上传" + MAX_ATTACHS + "个附件", Toast.LENGTH_LONG)
					.show();
			return;
		} else {
			ActionSheet.showSheetByWork(attchType, WorkCreateGuidanceActivity.this, new ActionSheet.OnActionSheetSelected() {
				@Override
				public void onClick(int whichButton) {
					addAttachs(attchType, whichButton);
				}
			}, null);
		}
	}

	/**
	 * Routes the sheet choice. For pictures, 0 opens the camera and 1 the gallery. For video, 0
	 * records and 1 opens the chooser. Audio always opens the recorder and ignores the index.
	 */
	private void addAttachs(final int attchType, int whichButton) {
		if(HOMEWORK_TYPE_FOR_PIC == attchType) {
			if (whichButton == 0) {
				// 照相
				openImageCaptureMenu();
			} else if (whichButton == 1) {
				// 本地
				openCustomGallery();
			}
		} else if(HOMEWORK_TYPE_FOR_AUDIO == attchType) {
			AudioRecordActivity.launchToPublishGuidance(WorkCreateGuidanceActivity.this, mJyUser.getPersonid());
		} else if (HOMEWORK_TYPE_FOR_VIDEO == attchType) {
			if (whichButton == 0) {
				VideoRecordActivity.launchToPublishGuidance(WorkCreateGuidanceActivity.this, mJyUser.getPersonid());
			} else if (whichButton == 1) {
				Intent intent = new Intent(WorkCreateGuidanceActivity.this, VideoChooseActivity.class);
				intent.setAction("PUBLISH_GUIDANCE");
				intent.putExtra("UserId", mJyUser.getPersonid());
				startActivity(intent);
			}
		}
	}

	private void openImageCaptureMenu() {
		// 启动拍照界面
		Intent intent = new Intent(WorkCreateGuidanceActivity.this, UseCameraActivity.class);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	/**
	 * The gallery picker is started by action string and told how many more items fit: with 3
	 * attachments it receives 8 - 3 = 5.
	 */
	private void openCustomGallery() {
		// 跳转到本地相册选择界面
		Intent i = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_GUIDANCE_UPLOAD");
		int justSelectNum = MAX_ATTACHS - mExtraList.size();
		i.putExtra("limit", justSelectNum);
		i.putExtra("UserId", mJyUser.getPersonid());
		startActivityForResult(i, PICK_FROM_GALLARY);
	}
	
	/**
	 * For a camera result, the captured file path goes to ImagePreviewActivity along with the user
	 * id; no attachment is added to the lists here.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("peng", "onActivityResult--------> requestCode = " + requestCode + ", resultCode = " + resultCode);
		
		
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_FROM_CAMERA: {
                    String path=data.getStringExtra("image_path");
                    
					ImagePreviewActivity.launchToPublishGuidance(this, path, mJyUser.getPersonid());
                    
                }
                    break;
                default:
                    break;

            }
        }
    }

	/**
	 * Tells whether the form differs from its baseline. Create mode counts as unchanged when the
	 * title equals the default, the content is empty, there are no attachments and the answer
	 * settings are the defaults. Edit mode compares the content and attachments with what was
	 * loaded. For example, only unticking the answer box gives "0" against "1", so the save prompt
	 * appears.
	 */
	private boolean needAddGuidance() {
		String needAnswer;
		if(needAnswerCB.isChecked()) {
			needAnswer = "1";
		} else {
			needAnswer = "0";
		}
		String answerType = "";
		if(workType == 0) {
			answerType = "1";
		} else if(workType== 1) {
			answerType = "2";
		} else if(workType == 2) {
			answerType = "3";
		} else if(workType == 3) {
			answerType = "4";
		}

		String title = mTitleEditText.getText().toString();
		String content = mContentEditText.getText().toString();

		if(mAction.equals(ACTION_CREATE_GUIDANCE)) {
			if(title.equals(mTitle) && TextUtils.isEmpty(content) && mExtraList.isEmpty() && mAnswerType.equals(answerType) && mNeedAnswer.equals(needAnswer)) {
				return false;
			}
		} else if(mAction.equals(ACTION_EDIT_GUIDANCE)) {
			if(title.equals(mTitle) && content.equals(mContent) && mAnswerType.equals(answerType) && mNeedAnswer.equals(needAnswer)
					&& compareResourceList(mTempExtraList, mExtraList)) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Lists match only with equal sizes and pairwise-equal beans in the same order, so reordered
	 * attachments count as a change.
	 */
	public boolean compareResourceList(List<WorkBean> workBeanList1, List<WorkBean> workBeanList2){
		if(workBeanList1.size() == workBeanList2.size()) {
			for(int i=0; i<workBeanList1.size(); i++) {
				if(!workBeanList1.get(i).equals(workBeanList2.get(i))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Shared by the title back button and the system back key: leaves at once when nothing
	 * changed, or else asks about saving with isBack true.
	 */
	private void doBack() {
		if (needAddGuidance()) {
			showAddGuidanceDialog(true);
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		doBack();
		return;
	}

	/**
	 * Publishing needs non-empty task text; the title is not checked. The voice button checks the
	 * cap itself because it skips the action sheet. The right title button also checks for unsaved
	 * work before showing the guidance list.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leftBtn:
				doBack();
				break;
			case R.id.btn_publish: {
				String content = mContentEditText.getText().toString();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(this, "学习任务不能为空", Toast.LENGTH_SHORT).show();
					break;
				}

				showSelectClassDialog();
			}
				break;
			case R.id.btn_voice:
				if (mExtraList.size() >= MAX_ATTACHS) {
					Toast.makeText(this, "最多只能上传" + MAX_ATTACHS + "个附件", Toast.LENGTH_LONG).show();
					break;
				}
				AudioRecordActivity.launchToPublishGuidance(WorkCreateGuidanceActivity.this, mJyUser.getPersonid());
				break;
			case R.id.btn_camera:
				showSheetDialog(HOMEWORK_TYPE_FOR_PIC);
				break;
			case R.id.btn_video:
				showSheetDialog(HOMEWORK_TYPE_FOR_VIDEO);
				break;
			case R.id.rightBtn5: {
				if (needAddGuidance()) {
					showAddGuidanceDialog(false);
				} else {
					WorkMyGuidanceActivity.launch(WorkCreateGuidanceActivity.this, mChapterId, mChapterName);
				}
			}
				break;
			case R.id.iv_clear:
				mTitleEditText.setText("");
				break;
			default:
				break;
		}
	}

	/**
	 * Publishes a new guidance to the selected classes. The publish button stays disabled from
	 * here until OnError or OnEnd, which blocks a second submission while the request is running.
	 * On the result code "000000" it broadcasts success, opens the teacher work list and closes
	 * this screen.
	 */
	private void createAndPushGuidance() {
		mPublishBtn.setEnabled(false);

		WorkGuidanceManager manager = new WorkGuidanceManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {

			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				mPublishBtn.setEnabled(true);
				// The progress dialog is dismissed only for a non-empty error while the screen is
				// alive; the button is re-enabled in every case.
				if (!TextUtils.isEmpty(error)&&!isFinishing()) {
					Toast.makeText(WorkCreateGuidanceActivity.this, error, Toast.LENGTH_SHORT).show();
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(WorkResponse result) {
				if(!isFinishing()) {
					dismissdialog();
				}
				mPublishBtn.setEnabled(true);
				if (result != null) {
					if (!TextUtils.isEmpty(result.getResult()) && "000000".equals(result.getResult())) {
						// PublishSuccess
						sendSuccessWorkMsg();
						Toast.makeText(WorkCreateGuidanceActivity.this, R.string.app_hw_create_success, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(WorkCreateGuidanceActivity.this, WorkListTeacherActivity.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(WorkCreateGuidanceActivity.this, R.string.app_hw_create_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		String title = mTitleEditText.getText().toString();
		String content = mContentEditText.getText().toString();

		String needAnswer;
		if(needAnswerCB.isChecked()) {
			needAnswer = "1";
		} else {
			needAnswer = "0";
		}
		String answerType = "";
		if(workType == 0) {
			answerType = "1";
		} else if(workType == 1) {
			answerType = "2";
		} else if(workType == 2) {
			answerType = "3";
		} else if(workType == 3) {
			answerType = "4";
		}

		// Each selected class becomes an object with classId and className; a JSON failure leaves
		// the array with the entries added so far.
		JSONArray classList = new JSONArray();
		try {
			for (int i = 0; i < mClassBeans.size(); i++) {
				JSONObject classObject = new JSONObject();
				classObject.put("classId", mClassBeans.get(i).getClassId());
				classObject.put("className", mClassBeans.get(i).getClassName());
				classList.put(classObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Resources are sent in the order they were uploaded, each being the server's own JSON for
		// that attachment.
		JSONArray resourceList = new JSONArray();
		for (int i = 0; i < mResourceList.size(); i++) {
			resourceList.put(mResourceList.get(i));
		}

		manager.createAndPush(mChapterId, mChapterName, mSubjectId, mSubjectName, mTextbookId, mTextbookName, title, content, needAnswer, answerType, classList, resourceList);
	}

	/**
	 * Same flow as createAndPushGuidance, but it identifies the guidance only by mGuidanceId; the
	 * chapter, textbook and subject fields are not sent.
	 */
	private void updateAndPushGuidance() {
		mPublishBtn.setEnabled(false);

		WorkGuidanceManager manager = new WorkGuidanceManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {

			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				mPublishBtn.setEnabled(true);
				if (!TextUtils.isEmpty(error)&&!isFinishing()) {
					Toast.makeText(WorkCreateGuidanceActivity.this, error, Toast.LENGTH_SHORT).show();
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(WorkResponse result) {
				if(!isFinishing()) {
					dismissdialog();
				}
				mPublishBtn.setEnabled(true);
				if (result != null) {
					if (!TextUtils.isEmpty(result.getResult()) && "000000".equals(result.getResult())) {
						// PublishSuccess
						sendSuccessWorkMsg();
						Toast.makeText(WorkCreateGuidanceActivity.this, R.string.app_hw_create_success, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(WorkCreateGuidanceActivity.this, WorkListTeacherActivity.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(WorkCreateGuidanceActivity.this, R.string.app_hw_create_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		String title = mTitleEditText.getText().toString();
		String content = mContentEditText.getText().toString();
		String needAnswer;
		if(needAnswerCB.isChecked()) {
			needAnswer = "1";
		} else {
			needAnswer = "0";
		}
		String answerType = "";
		if(workType == 0) {
			answerType = "1";
		} else if(workType == 1) {
			answerType = "2";
		} else if(workType == 2) {
			answerType = "3";
		} else if(workType == 3) {
			answerType = "4";
		}

		JSONArray classList = new JSONArray();
		try {
			for (int i = 0; i < mClassBeans.size(); i++) {
				JSONObject classObject = new JSONObject();
				classObject.put("classId", mClassBeans.get(i).getClassId());
				classObject.put("className", mClassBeans.get(i).getClassName());
				classList.put(classObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray resourceList = new JSONArray();
		for (int i = 0; i < mResourceList.size(); i++) {
			resourceList.put(mResourceList.get(i));
		}

		manager.updateAndPush(mGuidanceId, title, content, needAnswer, answerType, classList, resourceList);
	}

	/**
	 * Saves the form as a draft with no classes. When leaving (isBack), an error or a null result
	 * still closes the screen. After success it either finishes or opens the guidance list and
	 * resets the form. A non-success result code leaves the screen as it is.
	 */
	private void addGuidance(final boolean isBack) {
		WorkGuidanceManager manager = new WorkGuidanceManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {

			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)&&!isFinishing()) {
					Toast.makeText(WorkCreateGuidanceActivity.this, error, Toast.LENGTH_SHORT).show();
					dismissdialog();
				}
				if(isBack) {
					finish();
				}
			}

			@Override
			public void OnEnd(WorkResponse result) {
				if(!isFinishing()) {
					dismissdialog();
				}
				if (result != null) {
					if (!TextUtils.isEmpty(result.getResult()) && "000000".equals(result.getResult())) {
						// AddSuccess
						if(isBack) {
							finish();
						} else {
							WorkMyGuidanceActivity.launch(WorkCreateGuidanceActivity.this, mChapterId, mChapterName);
							resetCacheData();
							refreshView();
						}
					}
				} else if(isBack) {
					finish();
				}
			}
		});

		String title = mTitleEditText.getText().toString();
		String content = mContentEditText.getText().toString();
		String needAnswer;
		if(needAnswerCB.isChecked()) {
			needAnswer = "1";
		} else {
			needAnswer = "0";
		}
		String answerType = "";
		if(workType == 0) {
			answerType = "1";
		} else if(workType == 1) {
			answerType = "2";
		} else if(workType == 2) {
			answerType = "3";
		} else if(workType == 3) {
			answerType = "4";
		}

		JSONArray resourceList = new JSONArray();
		for (int i = 0; i < mResourceList.size(); i++) {
			resourceList.put(mResourceList.get(i));
		}

		manager.addGuidance(mChapterId, mChapterName, mSubjectId, mSubjectName, mTextbookId, mTextbookName, title, content, needAnswer, answerType, resourceList);
	}

	/**
	 * Draft save for edit mode, keyed by mGuidanceId; its callbacks follow the same leave-or-reset
	 * rules as addGuidance.
	 */
	private void updateGuidance(final boolean isBack) {
		WorkGuidanceManager manager = new WorkGuidanceManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {

			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)&&!isFinishing()) {
					Toast.makeText(WorkCreateGuidanceActivity.this, error, Toast.LENGTH_SHORT).show();
					dismissdialog();
				}
				if(isBack) {
					finish();
				}
			}

			@Override
			public void OnEnd(WorkResponse result) {
				if(!isFinishing()) {
					dismissdialog();
				}
				if (result != null) {
					if (!TextUtils.isEmpty(result.getResult()) && "000000".equals(result.getResult())) {
						// UpdateSuccess
						if(isBack) {
							finish();
						} else {
							WorkMyGuidanceActivity.launch(WorkCreateGuidanceActivity.this, mChapterId, mChapterName);
							resetCacheData();
							refreshView();
						}
					}
				} else if(isBack) {
					finish();
				}
			}
		});

		String title = mTitleEditText.getText().toString();
		String content = mContentEditText.getText().toString();

		String needAnswer;
		if(needAnswerCB.isChecked()) {
			needAnswer = "1";
		} else {
			needAnswer = "0";
		}
		String answerType = "";
		if(workType == 0) {
			answerType = "1";
		} else if(workType == 1) {
			answerType = "2";
		} else if(workType == 2) {
			answerType = "3";
		} else if(workType == 3) {
			answerType = "4";
		}

		JSONArray resourceList = new JSONArray();
		for (int i = 0; i < mResourceList.size(); i++) {
			resourceList.put(mResourceList.get(i));
		}

		manager.updateGuidance(mGuidanceId, title, content, needAnswer, answerType, resourceList);
	}

	/**
	 * Loads a guidance and makes it the baseline. The data is a JSON array whose first object
	 * supplies the text, answer settings, chapter context and resources. Loaded resources become
	 * beans with an empty local URL and their size as the audio length, and mTempExtraList is then
	 * snapshotted so needAddGuidance can detect attachment edits.
	 */
	private void getGuidance(String guidanceId) {
		WorkGuidanceManager manager = new WorkGuidanceManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {

			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)&&!isFinishing()) {
					Toast.makeText(WorkCreateGuidanceActivity.this, error, Toast.LENGTH_SHORT).show();
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(WorkResponse result) {
				if(!isFinishing()) {
					dismissdialog();
				}
				if (result != null) {
					if (!TextUtils.isEmpty(result.getResult()) && "000000".equals(result.getResult())) {
						String data = result.getData();
						try {
							JSONObject jsonObject = new JSONArray(data)
									.optJSONObject(0);

							mTitle = jsonObject.optString("title");
							mContent = jsonObject.optString("content");
							mNeedAnswer = jsonObject.optString("needAnswer");
							mAnswerType = jsonObject.optString("answerType");

							mChapterId = jsonObject.optString("chapterId");
							mChapterName = jsonObject.optString("chapterName");
							mSubjectId = jsonObject.optString("subjectId");
							mSubjectName = jsonObject.optString("subjectName");
							mTextbookId = jsonObject.optString("textbookId");
							mTextbookName = jsonObject.optString("textbookName");

							JSONArray resourceArray = jsonObject.optJSONArray("resourceList");
							if(resourceArray != null) {
								for (int i=0; i<resourceArray.length(); i++) {
									WorkBean bean = new WorkBean();
									JSONObject resourceObject = resourceArray.optJSONObject(i);
									String ext = resourceObject.optString("resourceExt");
									String resourceId = resourceObject.optString("resourceId");
									String size = resourceObject.optString("resourceSize");
									// The file extension decides the attachment type: jpg or png
									// gives 1, mp3 gives 2, and formats accepted by
									// VideoUtils.isSupportVideo give 3. The grid has rows for these
									// three types only, so any other attachment is not listed.
									if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png")) {
										bean.setExtraType(1);
									} else if (ext.equalsIgnoreCase("mp3")) {
										bean.setExtraType(2);
									} else if (VideoUtils.isSupportVideo(ext)) {
										bean.setExtraType(3);
									} else {
										continue;
									}
									bean.setResourceId(resourceId);
									bean.setVoice_lenght(size);
									bean.setUrl("");
									mExtraList.add(bean);
								}
								mTempExtraList.clear();
								mTempExtraList.addAll(mExtraList);
							}
							refreshView();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		manager.getGuidance(mUserId, guidanceId);
	}

	/**
	 * Records an uploaded audio clip. The JSON always goes into mResourceList, while the bean
	 * joins the grid only if resourceUrl is non-empty. The bean's resourceId holds that URL, which
	 * is what deleteExtra matches on.
	 */
	private void createVoiceExtra(Bundle bundle, JSONObject extraObject) {
		String path = bundle.getString("path");
		if (extraObject != null) {
			mResourceList.add(extraObject);
			WorkBean voice = new WorkBean();
			voice.setExtraType(2);
			voice.setResourceId(extraObject.optString("resourceUrl"));
			voice.setUrl(path);
			if (!TextUtils.isEmpty(extraObject.optString("resourceUrl"))) {
				mExtraList.add(voice);
			}
		} else {
			Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Picture counterpart of createVoiceExtra: the local path is used for the thumbnail and the
	 * resourceUrl as the match key.
	 */
	private void createPicExtra(Bundle bundle, JSONObject extraObject) {
		String imgPath = bundle.getString("path");
		if (extraObject != null) {
			mResourceList.add(extraObject);
			WorkBean pic = new WorkBean();
			pic.setExtraType(1);
			pic.setResourceId(extraObject.optString("resourceUrl"));
			pic.setUrl(imgPath);
			if (!TextUtils.isEmpty(extraObject.optString("resourceUrl"))) {
				mExtraList.add(pic);
			}
		} else {
			Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Video counterpart of createVoiceExtra: the local path later feeds loadVideoThumb and the
	 * player.
	 */
	private void createVideoExtra(Bundle bundle, JSONObject extraObject) {
		String path = bundle.getString("path");
		if (extraObject != null) {
			mResourceList.add(extraObject);
			WorkBean video = new WorkBean();
			video.setExtraType(3);
			video.setResourceId(extraObject.optString("resourceUrl"));
			video.setUrl(path);
			if (!TextUtils.isEmpty(extraObject.optString("resourceUrl"))) {
				mExtraList.add(video);
			}
		} else {
			Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Hands the adapter the same list it already holds; the useful effect is the
	 * notifyDataSetChanged inside setExtraList.
	 */
	private void updateExtraGridView() {
		if (mExtraList != null) {
			extraAdapter.setExtraList(mExtraList);
		}
	}

	/**
	 * Removes the bean, then the first resource JSON whose resourceUrl equals the bean's
	 * resourceId. Returning right after the removal stops the loop from indexing the list it just
	 * shortened.
	 */
	private void deleteExtra(WorkBean workExtraUIBean) {
		mExtraList.remove(workExtraUIBean);
		if(!mResourceList.isEmpty()) {
			for(int i=0; i<mResourceList.size(); i++) {
				JSONObject extraObject = mResourceList.get(i);
				String resourceUrl = extraObject.optString("resourceUrl");
				if (resourceUrl.equals(workExtraUIBean.getResourceId())) {
					mResourceList.remove(extraObject);
					return;
				}
			}
		}
	}

	/**
	 * Measures a local audio file on a worker thread by preparing a MediaPlayer; any failure
	 * leaves the duration at 0. The value travels to the UI thread through the view's tag and is
	 * rounded up to whole seconds, so 12345 ms shows as 13''. It is also stored on the bean, so
	 * later binds reuse the text instead of measuring again.
	 */
	private void setAudioDuration(final TextView tv, final String url, final WorkBean workExtraUIBean) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				MediaPlayer player = new MediaPlayer();
				int duration = 0;
				try {
					player.setDataSource(url);
					player.prepare();
					duration = player.getDuration();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					player.stop();
					player.release();
				}
				tv.setTag(duration);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (tv != null) {
							int time = (Integer) tv.getTag();
							String timelong = (int) Math.ceil(time / 1000.0) + "''";
							tv.setText(timelong);
							workExtraUIBean.setVoice_lenght(timelong);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Builds a tile-sized frame thumbnail off the UI thread; an empty path or a null bitmap leaves
	 * the image view unchanged.
	 */
	private void loadVideoThumb(final String url, final ImageView imgView, final int width, final int height) {
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... arg0) {
				return TextUtils.isEmpty(url) ? null : Utils.createVideoThumbnail(url, width, height);
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				if (bm != null) {
					int w = bm.getWidth();
					int h = bm.getHeight();
					Log.e("peng", "loadVideoThumb, w="+w+", h="+h);
					imgView.setImageBitmap(bm);
				}
			}
		}.execute();
	}

	/**
	 * EventBus delivers Bundles here on the main thread. Only upload-success Bundles are used:
	 * extra_info is parsed as the resource JSON, extra_type picks the builder, and the grid is
	 * refreshed. Malformed JSON drops the event after logging.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			String upload = bundle.getString("teacher_guidance_upload");
			if (HomeworkCreateActivity.UPLOAD_SUCCESS.equals(upload)) {
				String extraInfo = bundle.getString("extra_info");
				JSONObject extraObject;
				try {
					extraObject = new JSONObject(extraInfo);
					int extra_type = bundle.getInt("extra_type");
					if (HOMEWORK_TYPE_FOR_AUDIO == extra_type) {
						createVoiceExtra(bundle, extraObject);
					} else if (HOMEWORK_TYPE_FOR_PIC == extra_type) {
						createPicExtra(bundle, extraObject);
					} else if(HOMEWORK_TYPE_FOR_VIDEO == extra_type){
						createVideoExtra(bundle, extraObject);
					}
					updateExtraGridView();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * Grid adapter for attachments; each type inflates its own layout through SimpleViewHolder,
	 * which is why there are three view types.
	 */
	private class ExtraAdapter extends BaseAdapter {

		List<WorkBean> extraList;

		public ExtraAdapter(List<WorkBean> extraList) {
			this.extraList = extraList;
		}

		@Override
		public int getCount() {
			return extraList.size();
		}

		@Override
		public WorkBean getItem(int position) {
			return extraList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Maps extraType 1 to 3 onto view types 0 to 2, so recycled rows are reused only for
			// tiles of the same kind.
			return extraList.get(position).getExtraType() - 1;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}
		
		public void setExtraList(List<WorkBean> list){
			this.extraList = list;
			this.notifyDataSetChanged();
		}

		/**
		 * Chooses the tile layout and binder from the bean's extraType, matching the view-type
		 * mapping above.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = extraList.get(position).getExtraType();
			SimpleViewHolder viewHolder = null;
			switch (type) {
			case HOMEWORK_TYPE_FOR_PIC:
				viewHolder = SimpleViewHolder.get(WorkCreateGuidanceActivity.this, convertView, parent, R.layout.work_detail_extra_image_item);
				initExtraPicView(extraList.get(position), viewHolder);
				break;
			case HOMEWORK_TYPE_FOR_AUDIO:
				viewHolder = SimpleViewHolder.get(WorkCreateGuidanceActivity.this, convertView, parent, R.layout.work_detail_extra_audio_item);
				initExtraAudioView(extraList.get(position), viewHolder);
				break;
			case HOMEWORK_TYPE_FOR_VIDEO:
				viewHolder = SimpleViewHolder.get(WorkCreateGuidanceActivity.this, convertView, parent, R.layout.work_detail_extra_video_item);
				initExtraVideoView(extraList.get(position), viewHolder);
				break;
			default:
				break;
			}
			return viewHolder.getConvertView();
		}

		/**
		 * Shows the local image with a delete button. A tap opens the viewer on all picture URLs
		 * at this tile's position: for pic A, audio, pic B, tapping B gives urls [A, B] and index
		 * 1.
		 */
		private void initExtraPicView(final WorkBean workExtraUIBean, SimpleViewHolder viewHolder) {
			final ImageView iv_logo = (ImageView) viewHolder.getView(R.id.iv_logo);
			ImageView delete = (ImageView) viewHolder.getView(R.id.btn_delete);
			delete.setVisibility(View.VISIBLE);
			iv_logo.setScaleType(ScaleType.CENTER_CROP);
			iv_logo.setLayoutParams(new FrameLayout.LayoutParams(
					extraImgwidth, extraImgwidth));
			ImageLoader.getInstance().displayImage(
					"file://" + workExtraUIBean.getUrl(), iv_logo,
					EyuApplication.displayOptions(true, true));
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					deleteExtra(workExtraUIBean);
					updateExtraGridView();
				}
			});

			viewHolder.getConvertView().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ImagePackage imagePackage = new ImagePackage();
							
							List<String> urls = new ArrayList<String>();
							for(int i=0;i<extraList.size();i++){
								WorkBean workExtraUIBean = extraList.get(i);
								if(workExtraUIBean.getExtraType()==HOMEWORK_TYPE_FOR_PIC){
									urls.add(workExtraUIBean.getUrl());
								}
							}
							int index = 0;
							for(int i=0;i<urls.size();i++){
								if(workExtraUIBean.getUrl().equals(urls.get(i))){
									index=i;
									break;
								}
							}

							imagePackage.setUrls(urls);
							
							WorkExtraUtil.openPic(
									WorkCreateGuidanceActivity.this,
									imagePackage,index);
						}
					});
		}

		/**
		 * Sizes the audio tile, wires delete and playback, and shows the cached length or measures
		 * it in the background if none is stored yet.
		 */
		private void initExtraAudioView(final WorkBean workExtraUIBean, SimpleViewHolder viewHolder) {
			final LinearLayout lay = (LinearLayout) viewHolder.getView(R.id.lay);
			lay.setLayoutParams(new RelativeLayout.LayoutParams(extraImgwidth,
					extraImgwidth));
			ImageView delete = (ImageView) viewHolder.getView(R.id.btn_delete);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					deleteExtra(workExtraUIBean);
					updateExtraGridView();
				}
			});
			TextView timeView = (TextView) viewHolder.getView(R.id.tv_time_length);

			String time_lenght = workExtraUIBean.getVoice_lenght();

			if (TextUtils.isEmpty(time_lenght)) {
				String voice_path = workExtraUIBean.getUrl();
				setAudioDuration(timeView, voice_path, workExtraUIBean);
			} else {
				timeView.setText(time_lenght);
			}

			viewHolder.getConvertView().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WorkExtraUtil.openLocalAudio(WorkCreateGuidanceActivity.this,
									workExtraUIBean.getUrl());
						}
					});

		}

		/**
		 * Sizes the thumbnail and its cover overlay to the tile, wires delete, loads the frame
		 * thumbnail, and opens the video on tap, logging any failure to start it.
		 */
		private void initExtraVideoView(final WorkBean workExtraUIBean, SimpleViewHolder viewHolder) {
			final ImageView iv_logo = (ImageView) viewHolder.getView(R.id.iv_logo);
			iv_logo.setScaleType(ScaleType.CENTER_CROP);
			iv_logo.setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth, extraImgwidth));
			((ImageView) viewHolder.getView(R.id.iv_logo_cover)).setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth, extraImgwidth));
			ImageView delete = (ImageView) viewHolder.getView(R.id.btn_delete);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					deleteExtra(workExtraUIBean);
					updateExtraGridView();
				}
			});
			loadVideoThumb(workExtraUIBean.getUrl(), iv_logo, extraImgwidth, extraImgwidth);

			viewHolder.getConvertView().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								WorkExtraUtil.openVideo(WorkCreateGuidanceActivity.this, workExtraUIBean.getUrl());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * Class picker rows whose checkboxes add to or remove from mClassBeans, the list the publish
	 * requests read.
	 */
	public class ClassAdapter extends BaseAdapter {
		private List<WorkClassBean> classList;
		private LayoutInflater mInflater;

		public ClassAdapter(List<WorkClassBean> classList) {
			this.classList = classList;
			mInflater = LayoutInflater.from(WorkCreateGuidanceActivity.this);
		}

		@Override
		public int getCount() {
			return classList.size();
		}

		@Override
		public Object getItem(int position) {
			return classList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final WorkClassBean clazz = classList.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_archives_range_class, null);
			}
			final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_class);
			cb.setText(clazz.getClassName());
			// The listener is cleared before setting the checked state, so a recycled row's old
			// listener does not add or remove the previous row's class.
			cb.setOnCheckedChangeListener(null);
			// The checked state comes from membership in mClassBeans rather than from the recycled
			// view, so scrolling keeps each row right.
			cb.setChecked(mClassBeans.contains(clazz));
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping anywhere on the row toggles the checkbox, which in turn fires the
					// listener that updates the selection.
					cb.setChecked(!cb.isChecked());
				}
			});
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						if(!mClassBeans.contains(clazz)) {
							mClassBeans.add(clazz);
						}
					} else {
						mClassBeans.remove(clazz);
					}
				}
			});

			return convertView;
		}
	}

}
