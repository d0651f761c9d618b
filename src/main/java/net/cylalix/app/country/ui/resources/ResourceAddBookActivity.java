/*
 * Lets the user pick a school stage with a subject and then an edition with a volume, in two
 * bottom-sheet pickers, and submits that choice as a textbook to add. The stage list is filled
 * locally. Subjects, editions and volumes are fetched by GET requests keyed by the parent id, and
 * each fetch refills its shared list in place and refreshes the right-hand adapter. Each picker
 * tracks taps in a pair of UI indexes, which are copied into the committed indexes only when OK is
 * pressed; the committed indexes drive the summary texts and the submit request. A stage and
 * subject must be committed before the edition and volume picker opens, and a successful add posts
 * a Bundle on EventBus and closes the screen.
 */
package net.cylalix.app.country.ui.resources;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.WorkBookBean;
import net.cylalix.app.country.entity.WorkChooseBookBean;
import net.cylalix.app.country.entity.WorkChooseEditionsBean;
import net.cylalix.app.country.entity.WorkChoosePeriodsBean;
import net.cylalix.app.country.entity.WorkChooseSubjectBean;
import net.cylalix.app.country.entity.WorkChooseVolumesBean;
import net.cylalix.app.country.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.manager.WorkQueryPeriodsManager;
import net.cylalix.app.country.manager.WorkSaveBookManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two selections, stage/subject and edition/volume, each as a left and right index into the
 * shared lists; it also serves as click listener for the two choice rows and the add button.
 */
public class ResourceAddBookActivity extends BaseActivity implements
		OnClickListener {

	private LayoutInflater mInflater;
	private int mScreenWidth;
	private int mScreenHeight;
	private TextView mSubjectTv;// 所选学段科目
	private TextView mBookTv;// 所选版本册别

	/**
	 * Replaced each time a picker opens; the network callbacks refresh mRightAdapter, so they
	 * update whichever picker was built last, and do nothing before the first picker is opened.
	 */
	private MyAdapter mLeftAdapter;
	private MyAdapter mRightAdapter;
	/**
	 * Committed indexes: a right index of -1 means nothing is chosen yet, and every read of the
	 * summary or submit data checks for that before indexing the lists.
	 */
	private int mSubjectLeftIndex = 0;// 选择的左边索引
	private int mSubjectRightIndex = -1;// 选择的右边索引
	private int mBookLeftIndex = 0;// 选择的左边索引
	private int mBookRightIndex = -1;// 选择的右边索引
	/**
	 * Working copies used while a picker is open; MyAdapter highlights rows from these, and OK
	 * copies them into the committed fields above.
	 */
	private int mUISubjectLeftIndex = 0;// UI的左边索引
	private int mUISubjectRightIndex = -1;// UI的右边索引
	private int mUIBookLeftIndex = 0;// UI的左边索引
	private int mUIBookRightIndex = -1;// UI的右边索引
	private JyUser mJyUser;
	private String mUserId;
	private String mUserName;

	/**
	 * Each list object lives as long as the activity and is cleared and refilled in place, so an
	 * adapter holding the reference sees new rows after notifyDataSetChanged.
	 */
	private List<WorkChoosePeriodsBean> mPeriodList = new ArrayList<WorkChoosePeriodsBean>();
	private List<WorkChooseSubjectBean> mSubjectList = new ArrayList<WorkChooseSubjectBean>();
	private List<WorkChooseEditionsBean> mEditionList = new ArrayList<WorkChooseEditionsBean>();
	private List<WorkChooseVolumesBean> mVolumList = new ArrayList<WorkChooseVolumesBean>();

	/**
	 * TYPE_CHOOSE_* select which picker showSelectDialog builds; TYPE_UI_* are MyAdapter modes
	 * compared only against MyAdapter.type, so the shared values 1 and 2 never meet.
	 */
	private static final int TYPE_CHOOSE_SUBJECT = 1;
	private static final int TYPE_CHOOSE_BOOK = 2;
	private static final int TYPE_UI_SUBJECT_LEFT = 1;
	private static final int TYPE_UI_SUBJECT_RIGHT = 2;
	private static final int TYPE_UI_BOOK_LEFT = 3;
	private static final int TYPE_UI_BOOK_RIGHT = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_add_book_activity);
		// initParams must run before initViews and showSelectDialog because it sets mInflater and
		// mScreenHeight, and initPeriodList must run before the subject fetch, which reads entry
		// 0.
		initParams();
		initTitleViews();
		initViews();
		initPeriodList();
		// Preloads subjects for the first stage, matching the default mSubjectLeftIndex of 0, so
		// the subject picker can show them on first open.
		getSubjectData(mPeriodList.get(0).getPeriodId());
	}

	/** 学段列表固定写入 */
	private void initPeriodList() {
		// Clearing first keeps a repeated call from appending a second set of stages.
		mPeriodList.clear();
		WorkChoosePeriodsBean bean1 = new WorkChoosePeriodsBean();
		bean1.setPeriodName("小学");
		bean1.setPeriodId("001");
		bean1.setSortNum(1);

		WorkChoosePeriodsBean bean2 = new WorkChoosePeriodsBean();
		bean2.setPeriodName("初中");
		bean2.setPeriodId("002");
		bean2.setSortNum(2);

		WorkChoosePeriodsBean bean3 = new WorkChoosePeriodsBean();
		bean3.setPeriodName("高中");
		bean3.setPeriodId("003");
		bean3.setSortNum(3);

		// Insertion order fixes the left-column positions: index 0, 1 and 2 in the picker map to
		// these three beans in this order.
		mPeriodList.add(bean1);
		mPeriodList.add(bean2);
		mPeriodList.add(bean3);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads the screen size and the signed-in user; the user's id, name and platform code are
	 * later copied into the submit body.
	 */
	private void initParams() {
		mInflater = LayoutInflater.from(this);
		// 屏幕宽高
		mScreenWidth = DisplayUtil.getScreenWidth(this);
		mScreenHeight = DisplayUtil.getScreenHeight(this);
		// The user object is read from application storage under the key "eyu.user" and cast to
		// JyUser.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserId = mJyUser.getPersonid();
		mUserName = mJyUser.getName();
	}

	private void initTitleViews() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("添加教材");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		LinearLayout layout_choose_subject = (LinearLayout) findViewById(R.id.layout_choose_subject);
		LinearLayout layout_choose_book = (LinearLayout) findViewById(R.id.layout_choose_book);
		Button btn_add = (Button) findViewById(R.id.btn_add);

		mSubjectTv = (TextView) findViewById(R.id.tv_subject_name);
		mBookTv = (TextView) findViewById(R.id.tv_book_name);

		layout_choose_subject.setOnClickListener(this);
		layout_choose_book.setOnClickListener(this);
		btn_add.setOnClickListener(this);
	}

	/**
	 * Rebuilds the two summary texts from the committed indexes; for example, left 1 and right 2
	 * give the stage name at 1 followed directly by the subject name at 2, with no separator. Each
	 * text is written only when its right index is set and its lists are non-empty, otherwise it
	 * keeps its current text.
	 */
	private void setChooseText() {
		if (!mPeriodList.isEmpty() && !mSubjectList.isEmpty()
				&& mSubjectRightIndex != -1) {
			mSubjectTv.setText(mPeriodList.get(mSubjectLeftIndex).getPeriodName() + mSubjectList.get(mSubjectRightIndex).getSubjectName());
		}

		if (!mSubjectList.isEmpty() && !mEditionList.isEmpty()
				&& !mVolumList.isEmpty() && mBookRightIndex != -1) {
			mBookTv.setText(mEditionList.get(mBookLeftIndex).getEditionName() + mVolumList.get(mBookRightIndex).getVolumeName());
		}
	}

	/**
	 * Replaces the local stage list with the server's list and, when that list is non-empty,
	 * chains into getSubjectData for its first stage.
	 */
	private void getPeriodsData() {
		WorkQueryPeriodsManager manager = new WorkQueryPeriodsManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String e) {
				if (!isFinishing()) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(String result) {
				if (null != result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000")) {
							JSONArray array = jsonObject.optJSONArray("data");
							mPeriodList.clear();
							mPeriodList.addAll(WorkChoosePeriodsBean
									.paserList(array));
							if (!mPeriodList.isEmpty()) {
								getSubjectData(mPeriodList.get(0).getPeriodId());
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		manager.send();
	}

	/** 获取科目列表 */
	private void getSubjectData(final String periodId) {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				// Both onCreate and a left-column tap call this, so the wait dialog is shown only
				// when none is already up, to avoid stacking two.
				if (!isDialogShowing()) {
					showDialog("请稍候");
				}
			}

			@Override
			public void OnError(String e) {
				if (!isFinishing()) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(String result) {
				// Dismissed before parsing, so the dialog closes even when the body is not valid
				// JSON.
				if (!isFinishing()) {
					dismissdialog();
				}
				if (null != result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Only a result code equal to "000000" replaces the list; any other code
						// leaves the previous subjects in place.
						if (jsonObject.optString("result").equals("000000")) {
							JSONArray array = jsonObject.optJSONArray("data");
							mSubjectList.clear();
							mSubjectList.addAll(WorkChooseSubjectBean
									.paserList(array));
							// The adapter is null until the first picker has been opened, so the
							// list update then happens silently.
							if (mRightAdapter != null) {
								mRightAdapter.notifyDataSetChanged();
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		manager.startLoadGet(HttpActions.RES_GET_SUBJECT + periodId, null);
	}

	/** 获取版本列表 */
	private void getEditionData(final String subjectId) {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String e) {
				if (!isFinishing()) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(String result) {
				// Dismissed here whatever the answer; getVolumData, when it runs next, shows its
				// own wait dialog and dismisses it.
				if (!isFinishing()) {
					dismissdialog();
				}
				if (null != result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000")) {
							JSONArray array = jsonObject.optJSONArray("data");
							mEditionList.clear();
							mEditionList.addAll(WorkChooseEditionsBean
									.paserList(array));
							// With no editions, volumes are not requested and mVolumList keeps its
							// previous rows.
							if (!mEditionList.isEmpty()) {
								String mPeriodId = mPeriodList.get(
										mSubjectLeftIndex).getPeriodId();
								String mSubjectId = mSubjectList.get(
										mSubjectRightIndex).getSubjectId();
								String mEditionId = mEditionList.get(0)
										.getEditionId();

								getVolumData(mEditionId);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		manager.startLoadGet(HttpActions.RES_GET_EDITION + subjectId, null);
	}

	/** 获取册别列表 */
	private void getVolumData(final String editionId) {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				if (!isDialogShowing()) {
					showDialog("请稍候");
				}
			}

			@Override
			public void OnError(String e) {
				if (!isFinishing()) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(String result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				if (null != result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000")) {
							JSONArray array = jsonObject.optJSONArray("data");
							mVolumList.clear();
							mVolumList.addAll(WorkChooseVolumesBean
									.paserList(array));
						}
						// Sits outside the result-code check, so the right column is redrawn even
						// when the list was not replaced.
						if (mRightAdapter != null) {
							mRightAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		manager.startLoadGet(HttpActions.RES_GET_VOLUME + editionId, null);
	}

	/** 提交添加教材请求 */
	private void getBookId() {
		final BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String e) {
				if (!isFinishing()) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(String result) {
				// On success the EventBus notice is posted before finish so that it can read the
				// summary TextViews; on failure the server's desc text, when non-empty, is shown
				// as a toast.
				if (null != result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000")) {
							notifyAddBookSuccess();
							Toast.makeText(ResourceAddBookActivity.this,
									"添加教材成功", Toast.LENGTH_SHORT).show();
							finish();
						} else{
							String desc = jsonObject.optString("desc");
							if (!TextUtils.isEmpty(desc)) {
								Toast.makeText(ResourceAddBookActivity.this, desc,
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (!isFinishing()) {
					dismissdialog();
				}
			}
		});

		// Stage and subject are checked before edition and volume, so the user is prompted in the
		// same order as the two pickers.
		if (mSubjectRightIndex == -1 || mPeriodList.isEmpty() || mSubjectList.isEmpty()) {
			Toast.makeText(this, "请选择学段和科目", Toast.LENGTH_SHORT).show();
		} else if (mBookRightIndex == -1 || mEditionList.isEmpty() || mVolumList.isEmpty()) {
			Toast.makeText(this, "请选择版本和册别", Toast.LENGTH_SHORT).show();
		} else {

			// Every value comes from the committed indexes, not the UI ones, so taps in a picker
			// closed without OK are never sent.
			final String periodId = mPeriodList.get(mSubjectLeftIndex)
					.getPeriodId();
			final String periodName = mPeriodList.get(mSubjectLeftIndex)
					.getPeriodName();

			String subjectId = mSubjectList.get(mSubjectRightIndex)
					.getSubjectId();
			String subjectName = mSubjectList.get(mSubjectRightIndex)
					.getSubjectName();

			final String editionId = mEditionList.get(mBookLeftIndex)
					.getEditionId();
			final String editionName = mEditionList.get(mBookLeftIndex)
					.getEditionName();

			String volumeId = mVolumList.get(mBookRightIndex).getVolumeId();
			String volumeName = mVolumList.get(mBookRightIndex).getVolumeName();
			// A second guard that rejects a selected row whose id is empty, with the same two
			// prompts.
			if (TextUtils.isEmpty(periodId)
					|| TextUtils.isEmpty(subjectId)) {
				Toast.makeText(this, "请选择学段和科目", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(editionId)
					|| TextUtils.isEmpty(volumeId)) {
				Toast.makeText(this, "请选择版本和册别", Toast.LENGTH_SHORT).show();
			} else {
				// The body carries the user's id, name and platform code plus the id and name of
				// each of the four chosen levels.
				JSONObject jsonParms = new JSONObject();
				try {
					jsonParms.put("userId", mJyUser.getPersonid());
					jsonParms.put("userName", mJyUser.getName());
					jsonParms.put("platformCode", mJyUser.getPlatformCode());
					jsonParms.put("periodId", periodId);
					jsonParms.put("periodName", periodName);
					jsonParms.put("subjectId", subjectId);
					jsonParms.put("subjectName", subjectName);
					jsonParms.put("editionId", editionId);
					jsonParms.put("editionName", editionName);
					jsonParms.put("volumeId", volumeId);
					jsonParms.put("volumeName", volumeName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				manager.startJsonLoad(HttpActions.RES_ADD_TEXTBOOK, jsonParms);
			}
		}
	}

	/** 保存所获得的教材 */
	private void saveBook(final WorkChooseBookBean bean) {
		WorkSaveBookManager manager = new WorkSaveBookManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String e) {
				if (!isFinishing()) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(String result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				if (null != result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000")) {
							// The data object is passed to WorkBookBean.paserBean, and its return
							// value is not kept.
							JSONObject jsonObject3 = jsonObject
									.optJSONObject("data");
							WorkBookBean.paserBean(jsonObject3);
							notifyAddBookSuccess();
							Toast.makeText(ResourceAddBookActivity.this,
									"添加教材成功", Toast.LENGTH_SHORT).show();
							finish();
						} else{
                            String desc = jsonObject.optString("desc");
                            if (!TextUtils.isEmpty(desc)) {
                                Toast.makeText(ResourceAddBookActivity.this, desc,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
		String textbookId = bean.getTextbookId();
		String textbookName = bean.getTextbookName();
		String periodId = bean.getPeriodId();
		String periodName = bean.getPeriodName();
		String subjectId = bean.getSubjectId();
		String subjectName = bean.getSubjectName();
		String editionId = bean.getEditionId();
		String editionName = bean.getEditionName();
		String volumeId = bean.getVolumeId();
		String volumeName = bean.getVolumeName();


		manager.save(mUserId, mUserName, textbookId, textbookName, periodId,
				periodName, subjectId, subjectName, editionId, editionName,
				volumeId, volumeName);
	}

	/**
	 * Posts a Bundle carrying a success flag and the two summary strings shown on screen, so
	 * subscribers receive the text exactly as it was displayed.
	 */
	private void notifyAddBookSuccess() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("ResourcesAddBookSuccess", true);
		bundle.putString("subject", mSubjectTv.getText().toString());
		bundle.putString("book", mBookTv.getText().toString());
		bundle.putBoolean("ResourcesAddBookSuccess", true);
		// 用EventBus通知添加教材成功
		EventBus.getDefault().post(bundle);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view id; the title's back button has its own listener and
		// never reaches here.
		switch (v.getId()) {
		case R.id.btn_add:
			//添加教材
			getBookId();

			break;
		case R.id.layout_choose_subject:

			// The subject picker opens only when there are stages to show in its left column.
			if (!mPeriodList.isEmpty()) {
				showSelectDialog(TYPE_CHOOSE_SUBJECT);
			}
			break;
		case R.id.layout_choose_book:
			// The book picker needs a committed subject, because the edition and volume lists are
			// loaded only after one is committed.
			if (mSubjectRightIndex != -1) {
				showSelectDialog(TYPE_CHOOSE_BOOK);
			} else {
				ToastUtil.showLongToast(this, "请先选择学段和科目");
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 选择dialog
	 * 
	 * @param chooseType
	 */
	public void showSelectDialog(final int chooseType) {
		final Dialog dialog = new Dialog(this, R.style.ActionSheet);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.work_add_subject_layout, null);

		layout.setMinimumWidth(10000);
		// The sheet takes half the screen height.
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mScreenHeight / 2));
		ImageView iv_close = (ImageView) layout.findViewById(R.id.iv_close);
		TextView btn_ok = (TextView) layout.findViewById(R.id.btn_ok);
		iv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK copies the UI indexes into the committed fields, then returns with the dialog
				// still open if no right row was picked, so the user can choose one.
				if (chooseType == TYPE_CHOOSE_SUBJECT) {
					mSubjectLeftIndex = mUISubjectLeftIndex;
					mSubjectRightIndex = mUISubjectRightIndex;
					if (mSubjectRightIndex == -1) {
						Toast.makeText(ResourceAddBookActivity.this, "请选择科目",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// A new subject invalidates the book choice: the edition resets to row 0, the
					// volume to none, and the book text is cleared.
					mBookLeftIndex = 0;
					mBookRightIndex = -1;
					mBookTv.setText("");
					setChooseText();
					// Loading editions for the committed subject also loads the volumes of edition
					// 0 through getEditionData's chain.
					if (!mSubjectList.isEmpty()) {
						String mPeriodId = mPeriodList.get(mSubjectLeftIndex)
								.getPeriodId();
						String mSubjectId = mSubjectList.get(
								mSubjectRightIndex).getSubjectId();
						getEditionData(mSubjectId);
					}
				} else {
					mBookLeftIndex = mUIBookLeftIndex;
					mBookRightIndex = mUIBookRightIndex;

					if (mBookRightIndex == -1) {
						Toast.makeText(ResourceAddBookActivity.this, "请选择册别",
								Toast.LENGTH_SHORT).show();
						return;
					}
					setChooseText();
				}

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		FrameLayout layout_left_panel = (FrameLayout) layout
				.findViewById(R.id.layout_panel_left);
		ListView listView1 = (ListView) layout.findViewById(R.id.listView1);
		ListView listView2 = (ListView) layout.findViewById(R.id.listView2);
		// The left column is set to a narrower fixed width for stages than for editions.
		if (chooseType == TYPE_CHOOSE_SUBJECT) {
			layout_left_panel.setLayoutParams(new LinearLayout.LayoutParams(
					DisplayUtil.dip2px(this, 85),
					LinearLayout.LayoutParams.MATCH_PARENT));
		} else {
			layout_left_panel.setLayoutParams(new LinearLayout.LayoutParams(
					DisplayUtil.dip2px(this, 169),
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// The UI indexes are seeded from the committed ones, so the picker opens with the current
		// choice highlighted.
		if (chooseType == TYPE_CHOOSE_SUBJECT) {
			mUISubjectLeftIndex = mSubjectLeftIndex;
			mUISubjectRightIndex = mSubjectRightIndex;
			mLeftAdapter = new MyAdapter<WorkChoosePeriodsBean>(mPeriodList,
					TYPE_UI_SUBJECT_LEFT);
			mRightAdapter = new MyAdapter<WorkChooseSubjectBean>(mSubjectList,
					TYPE_UI_SUBJECT_RIGHT);
		} else {
			mUIBookLeftIndex = mBookLeftIndex;
			mUIBookRightIndex = mBookRightIndex;
			mLeftAdapter = new MyAdapter<WorkChooseEditionsBean>(mEditionList,
					TYPE_UI_BOOK_LEFT);
			mRightAdapter = new MyAdapter<WorkChooseVolumesBean>(mVolumList,
					TYPE_UI_BOOK_RIGHT);
		}
		listView1.setAdapter(mLeftAdapter);
		listView2.setAdapter(mRightAdapter);
		// A left tap moves the left highlight, preselects right row 0, and reloads the shared
		// right list for that row; for example, tapping stage 2 sets left to 2 and right to 0 and
		// fetches the subjects of stage 2.
		listView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (chooseType == TYPE_CHOOSE_SUBJECT) {
					mUISubjectLeftIndex = position;
					mUISubjectRightIndex = 0;
					getSubjectData(mPeriodList.get(position).getPeriodId());
				} else {
					mUIBookLeftIndex = position;
					mUIBookRightIndex = 0;
					String mPeriodId = mPeriodList.get(mSubjectLeftIndex)
							.getPeriodId();
					String mSubjectId = mSubjectList.get(mSubjectRightIndex)
							.getSubjectId();
					String mEditionId = mEditionList.get(position)
							.getEditionId();
					getVolumData(mEditionId);
				}
				// Redraws the left column so the highlight moves to the tapped row.
				if (mLeftAdapter != null) {
					mLeftAdapter.notifyDataSetChanged();
				}
			}
		});
		// A right tap changes only the UI right index; nothing is fetched.
		listView2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (chooseType == TYPE_CHOOSE_SUBJECT) {
					mUISubjectRightIndex = position;
				} else {
					mUIBookRightIndex = position;
				}
				if (mRightAdapter != null) {
					mRightAdapter.notifyDataSetChanged();
				}
			}
		});

		// Anchors the dialog window to the bottom of the screen, and a touch outside it closes it.
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = -1000;
		wl.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			// OK also dismisses the dialog, but by then the UI and committed left indexes are
			// equal, so no reload happens on that path.
			@Override
			public void onDismiss(DialogInterface d) {
				// Closed without OK after another left row was picked: reload the shared right
				// list for the committed left row.
				if (chooseType == TYPE_CHOOSE_SUBJECT) {
					if (mUISubjectLeftIndex != mSubjectLeftIndex) {
						getSubjectData(mPeriodList.get(mSubjectLeftIndex).getPeriodId());
					}
				} else if (mUIBookLeftIndex != mBookLeftIndex && !mEditionList.isEmpty()) {
					getVolumData(mEditionList.get(mBookLeftIndex).getEditionId());
				}
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}

	/**
	 * One adapter serves all four columns; type chooses the bean class to cast to, the name to
	 * show, and which UI index marks the selected row.
	 */
	class MyAdapter<T> extends BaseAdapter {

		class ViewHolder {
			RelativeLayout item;
			View line;
			TextView nameTv;
		}

		private List<T> list;
		private int type;

		/**
		 * Keeps a reference to the activity's list, so refilling that list and calling
		 * notifyDataSetChanged updates the column.
		 */
		public MyAdapter(List<T> list, int type) {
			super();
			this.list = list;
			this.type = type;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, since selection is tracked by index.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates the row once and stores its views in a holder tag, so recycled rows skip
			// the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.work_add_layout_item,
						null);
				holder.item = (RelativeLayout) convertView
						.findViewById(R.id.layout_item);
				holder.line = (View) convertView.findViewById(R.id.line);
				holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Cleared first, so a recycled row never shows a stale name if type matches none of
			// the branches.
			holder.nameTv.setText("");

			int selectedIndex = -1;
			if (type == TYPE_UI_SUBJECT_LEFT) {
				WorkChoosePeriodsBean bean = (WorkChoosePeriodsBean) list
						.get(position);
				selectedIndex = mUISubjectLeftIndex;
				holder.nameTv.setText(bean.getPeriodName());
			} else if (type == TYPE_UI_SUBJECT_RIGHT) {
				WorkChooseSubjectBean bean = (WorkChooseSubjectBean) list
						.get(position);
				selectedIndex = mUISubjectRightIndex;
				holder.nameTv.setText(bean.getSubjectName());
			} else if (type == TYPE_UI_BOOK_LEFT) {
				WorkChooseEditionsBean bean = (WorkChooseEditionsBean) list
						.get(position);
				selectedIndex = mUIBookLeftIndex;
				holder.nameTv.setText(bean.getEditionName());
			} else if (type == TYPE_UI_BOOK_RIGHT) {
				WorkChooseVolumesBean bean = (WorkChooseVolumesBean) list
						.get(position);
				selectedIndex = mUIBookRightIndex;
				holder.nameTv.setText(bean.getVolumeName());
			}

			// Left columns mark the selected row with its own background, a visible divider line
			// and a highlight text colour; right columns always hide the line and change only the
			// text colour.
			if (type == TYPE_UI_SUBJECT_LEFT || type == TYPE_UI_BOOK_LEFT) {
				if (selectedIndex == position) {
					holder.item.setBackgroundColor(Color.parseColor("#ffffff"));
					holder.line.setVisibility(View.VISIBLE);
					holder.nameTv.setTextColor(Color.parseColor("#45c018"));
				} else {
					holder.item.setBackgroundColor(Color.parseColor("#eae9ed"));
					holder.line.setVisibility(View.GONE);
					holder.nameTv.setTextColor(Color.parseColor("#888888"));
				}

			} else {
				holder.line.setVisibility(View.GONE);
				if (selectedIndex == position) {
					holder.nameTv.setTextColor(Color.parseColor("#45c018"));
				} else {
					holder.nameTv.setTextColor(Color.parseColor("#212121"));
				}
			}
			return convertView;
		}
	}

}
