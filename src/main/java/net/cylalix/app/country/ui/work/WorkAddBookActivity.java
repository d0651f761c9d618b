/*
 * Lets the user pick a school period and subject, then an edition and volume, through a two-column
 * bottom-sheet dialog, and saves the resulting textbook for the current user. Loading is chained:
 * onCreate fetches periods and then the subjects of the first period, and confirming a subject
 * fetches editions and then the volumes of the first edition. The add button first queries the
 * matching book, then saves it, posts the saved bean on EventBus and closes the screen. Two sets
 * of indices are shared across all of this: committed ones, used for labels and requests, and mUI
 * ones, which the open dialog edits and copies over only when OK is pressed. The four lists are
 * filled in place, so adapters that hold them show new data after notifyDataSetChanged, and one
 * loading dialog is carried across each chained request until the last request dismisses it.
 */
package net.cylalix.app.country.ui.work;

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
import android.view.ViewGroup.LayoutParams;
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
import net.cylalix.app.country.manager.WorkQueryEditionsManager;
import net.cylalix.app.country.manager.WorkQueryPeriodsManager;
import net.cylalix.app.country.manager.WorkQuerySubjectManager;
import net.cylalix.app.country.manager.WorkQueryVolumesManager;
import net.cylalix.app.country.manager.WorkSaveBookManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.utils.DisplayUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the subject row, the book row and the add button all reach the
 * single onClick switch.
 */
public class WorkAddBookActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Values passed to showSelectDialog: subject mode lists periods beside subjects, book mode
	 * lists editions beside volumes.
	 */
	private static final int TYPE_CHOOSE_SUBJECT = 1;
	private static final int TYPE_CHOOSE_BOOK = 2;
	
	/**
	 * Tell MyAdapter which bean type its list holds and which mUI index marks the selected row;
	 * the two LEFT types also get background and divider styling.
	 */
	private static final int TYPE_UI_SUBJECT_LEFT = 1;
	private static final int TYPE_UI_SUBJECT_RIGHT = 2;
	private static final int TYPE_UI_BOOK_LEFT = 3;
	private static final int TYPE_UI_BOOK_RIGHT = 4;
	
	
	private LayoutInflater mInflater;
	private JyUser mJyUser;
	private String mUserId;
	private String mUserName;
	
	private int mScreenWidth;
	private int mScreenHeight;
	
	//选择的Subject时候用的坐标
	private int mSubjectLeftIndex = 0;
	/**
	 * A right index of -1 means nothing is chosen yet, and setChooseText and getBookId treat it as
	 * incomplete; left indices start at 0, so the first period or edition is preselected.
	 */
	private int mSubjectRightIndex = -1;
	private int mBookLeftIndex = 0;
	private int mBookRightIndex = -1;

	//UI点击的时候用的坐标
	private int mUISubjectLeftIndex = 0;
	/**
	 * Edited while a dialog is open and copied into the committed fields only on OK, so closing
	 * the dialog without OK leaves the committed choice unchanged.
	 */
	private int mUISubjectRightIndex = -1;
	private int mUIBookLeftIndex = 0;
	private int mUIBookRightIndex = -1;

	private TextView mBookTv;
	private TextView mSubjectTv;
	
	/**
	 * Only ever cleared and refilled, never reassigned, so an adapter built in showSelectDialog
	 * keeps pointing at the live contents.
	 */
	private List<WorkChoosePeriodsBean> mPeriodList = new ArrayList<WorkChoosePeriodsBean>();
	private List<WorkChooseSubjectBean> mSubjectList = new ArrayList<WorkChooseSubjectBean>();
	private List<WorkChooseEditionsBean> mEditionList = new ArrayList<WorkChooseEditionsBean>();
	private List<WorkChooseVolumesBean> mVolumList = new ArrayList<WorkChooseVolumesBean>();
	
	/**
	 * Rebuilt each time a dialog opens; network callbacks call notifyDataSetChanged on
	 * mRightAdapter when it is non-null, so the open dialog refreshes.
	 */
	private MyAdapter mLeftAdapter;
	private MyAdapter mRightAdapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_add_book_activity);
        
        initParams();
        initTitleViews();
        initViews();
        // Runs last, after initViews, because the chained callbacks update views and adapters.
        getPeriodsData();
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
	 * The stored user object must be present, because its id and name are read at once; both are
	 * later sent by saveBook.
	 */
	private void initParams() {
		mInflater = LayoutInflater.from(this);
		mScreenWidth = DisplayUtil.getScreenWidth(this);
		mScreenHeight = DisplayUtil.getScreenHeight(this);
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserId = mJyUser.getPersonid();
		mUserName = mJyUser.getName();
	}
		
	private void initTitleViews() {
		((TextView) findViewById(R.id.title)).setText("添加教材");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
	}

	private void initViews(){
		LinearLayout chooeseSubject = (LinearLayout) findViewById(R.id.layout_choose_subject); 
		LinearLayout chooseBook = (LinearLayout) findViewById(R.id.layout_choose_book);
		Button addBtn = (Button) findViewById(R.id.btn_add);
		
		mSubjectTv = (TextView) findViewById(R.id.tv_subject_name);
		mBookTv = (TextView) findViewById(R.id.tv_book_name);
		
		chooeseSubject.setOnClickListener(this);
		chooseBook.setOnClickListener(this);
		addBtn.setOnClickListener(this);
	}
	
	/**
	 * Each label is set only when both of its lists are non-empty and its right index is chosen;
	 * the text is the two names joined, so period "A" and subject "B" give "AB".
	 */
	private void setChooseText(){
		if(!mPeriodList.isEmpty()  && !mSubjectList.isEmpty()  && mSubjectRightIndex != -1 ){
			String periodName =  mPeriodList.get(mSubjectLeftIndex).getPeriodName();
			String subjectName = mSubjectList.get(mSubjectRightIndex).getSubjectName();
			mSubjectTv.setText(periodName + subjectName);
		}
		
		if(!mVolumList.isEmpty()  && !mEditionList.isEmpty()  && mBookRightIndex != -1 ){
			String editionName =  mEditionList.get(mBookLeftIndex).getEditionName();
			String volumeName = mVolumList.get(mBookRightIndex).getVolumeName();
			mBookTv.setText(editionName + volumeName);
		}
	}
	
	
	/**
	 * On success with a non-empty list it chains into getSubjectData for the first period and
	 * returns without dismissing, so the loading dialog stays up; that period matches the initial
	 * mSubjectLeftIndex of 0. Every other outcome dismisses the dialog here.
	 */
	private void getPeriodsData(){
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
			public void OnEnd(String data) {
				if (data != null) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						String resultCode = jsonObject.optString("result");
						if (resultCode.equals("000000")) {
							JSONArray array = jsonObject.optJSONArray("data");
							mPeriodList.clear();
							mPeriodList.addAll(WorkChoosePeriodsBean.paserList(array));
							if(!mPeriodList.isEmpty()){
								getSubjectData(mPeriodList.get(0).getPeriodId());
								return;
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
		manager.send();
	}
	/**
	 * Ends the chain started by getPeriodsData, so OnStart shows the dialog only if it is not
	 * already up and OnEnd dismisses it first. It is also called from dialog clicks and on
	 * dismiss, and it replaces mSubjectList for whichever period it is given.
	 */
	private void getSubjectData(String periodId){
		WorkQuerySubjectManager manager = new WorkQuerySubjectManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				if(!isDialogShowing()){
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
			public void OnEnd(String data) {
				if (!isFinishing()) {
					dismissdialog();
				}
				if (data != null) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						String resultCode = jsonObject.optString("result");
						if (resultCode.equals("000000")) {
							JSONArray array = jsonObject.optJSONArray("data");
							mSubjectList.clear();
							mSubjectList.addAll(WorkChooseSubjectBean
									.paserList(array));
							
							// Refreshes the open subject dialog; this is null until a dialog has
							// been opened once.
							if(mRightAdapter != null){
								mRightAdapter.notifyDataSetChanged();
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		manager.send(periodId);
	}
	
	/**
	 * The chained volume request reads period and subject from the committed indices, not from its
	 * own parameters, and always uses the first edition, which matches the edition index of 0 set
	 * when a subject is confirmed.
	 */
	private void getEditionData(String periodId,String subjectId){
		WorkQueryEditionsManager manager = new WorkQueryEditionsManager();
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
			public void OnEnd(String data) {
				if (data != null) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						String resultCode = jsonObject.optString("result");
						if (resultCode.equals("000000")) {
							JSONArray array = jsonObject.optJSONArray("data");
							mEditionList.clear();
							mEditionList
									.addAll(WorkChooseEditionsBean.paserList(
											array));
							// Keeps the dialog up and returns, so getVolumData takes over
							// dismissing it; an empty edition list or a failure dismisses it
							// below.
							if (!mEditionList.isEmpty()) {
								String periodIdEnd = mPeriodList
										.get(mSubjectLeftIndex).getPeriodId();
								String subjectIdEnd = mSubjectList.get(
										mSubjectRightIndex).getSubjectId();
								String edisionId = mEditionList.get(0).getEditionId();
								getVolumData(periodIdEnd, subjectIdEnd, edisionId);
								return;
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
		manager.send(periodId,subjectId);
	}
	
	/**
	 * Closes the edition chain and also serves clicks on editions in the book dialog; it dismisses
	 * the loading dialog first and replaces mVolumList only on a success code.
	 */
	private void getVolumData(String periodId,String subjectId,String editionId){
		WorkQueryVolumesManager manager = new WorkQueryVolumesManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				if(!isDialogShowing()){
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
			public void OnEnd(String data) {
				if (!isFinishing()) {
					dismissdialog();
				}
				if (data != null) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						String resultCode = jsonObject.optString("result");
						if (resultCode.equals("000000")) {
							JSONArray array = jsonObject.optJSONArray("data");
							mVolumList.clear();
							mVolumList.addAll(WorkChooseVolumesBean.paserList(array));
						} 
						
						// Runs for any parsed response, success or not, so the open dialog redraws
						// with whatever mVolumList now holds.
						if(mRightAdapter != null){
							mRightAdapter.notifyDataSetChanged();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		manager.send(periodId,subjectId,editionId);
	}
	
	/**
	 * The listener is attached first, but the request is sent only after every check below passes,
	 * so a toast return starts no request and shows no dialog. A successful query chains into
	 * saveBook without dismissing, and saveBook's OnEnd closes the dialog.
	 */
	private void getBookId(){
		
		WorkSaveBookManager manager = new WorkSaveBookManager();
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
			public void OnEnd(String data) {
				if (data != null) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						String resultCode = jsonObject.optString("result");
						// Only the first returned book is used; an empty list falls through and
						// dismisses the dialog.
						if (resultCode.equals("000000")) {
							JSONArray array = jsonObject.optJSONArray("data");
							List<WorkChooseBookBean> list = WorkChooseBookBean.paserList(array);
							if (!list.isEmpty()) {
								WorkChooseBookBean bean = list.get(0);
								saveBook(bean);
								return;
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
		
		// The empty if-branch means "valid"; the check lives in the else-branch, which shows a
		// toast and stops.
		if( mSubjectRightIndex != -1 && !mPeriodList.isEmpty() && !mSubjectList.isEmpty()){
			
		}else{
			Toast.makeText(this, "请选择学段和科目", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The same pattern for the book side: a volume must be chosen and both lists must be
		// loaded.
		if( mBookRightIndex != -1 && !mEditionList.isEmpty() && !mVolumList.isEmpty()){
			
		}else{
			Toast.makeText(this, "请选择版本和册别", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String periodId =  mPeriodList.get(mSubjectLeftIndex).getPeriodId();
		String subjectId =  mSubjectList.get(mSubjectRightIndex).getSubjectId();
		String editionId =  mEditionList.get(mBookLeftIndex).getEditionId();
		String volumeId =  mVolumList.get(mBookRightIndex).getVolumeId();
		
		// A second check rejects selections whose ids came back empty from the server, even when
		// the indices are valid.
		if (TextUtils.isEmpty(periodId) || TextUtils.isEmpty(subjectId)) {
			Toast.makeText(this, "请选择学段和科目", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (TextUtils.isEmpty(editionId) || TextUtils.isEmpty(volumeId)) {
			Toast.makeText(this, "请选择版本和册别", Toast.LENGTH_SHORT).show();
			return;
		}
		
		manager.query(periodId,subjectId,editionId,volumeId);
	}
	
	//保存书籍
	private void saveBook(WorkChooseBookBean bean){
		// OnStart is empty because getBookId already showed the loading dialog. On success the
		// returned object is parsed, posted, confirmed with a toast and the activity finishes; on
		// any other code the server's "desc" is shown if it is non-empty.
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
			public void OnEnd(String data) {
				if (!isFinishing()) {
					dismissdialog();
				}
				if (data != null) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						String resultCode = jsonObject.optString("result");
						if (resultCode.equals("000000")) {
							JSONObject object = jsonObject.optJSONObject("data");	
							WorkBookBean bean = WorkBookBean.paserBean(object);
							notifyAddBookSuccess(bean);
							Toast.makeText(WorkAddBookActivity.this, "添加教材成功", Toast.LENGTH_SHORT).show();
							finish();
						}else{
							String desc = jsonObject.optString("desc");
							if(!TextUtils.isEmpty(desc)){
								Toast.makeText(WorkAddBookActivity.this, desc, Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// All ten values come from the bean returned by the query, not from the local lists, so
		// the server's names and ids are what get saved alongside mUserId and mUserName.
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
		
		manager.save(mUserId,mUserName,
				textbookId,textbookName,
				periodId,periodName,
				subjectId,subjectName,
				editionId,editionName,
				volumeId,volumeName);
	}
	
	
	/**
	 * Listeners on the default EventBus can tell this Bundle apart by the true
	 * "WorkAddBookSuccess" flag and read the saved bean under "WorkBookBean"; it is posted before
	 * finish() runs.
	 */
	private void notifyAddBookSuccess(WorkBookBean bean){
		Bundle bundle = new Bundle();
		bundle.putBoolean("WorkAddBookSuccess", true);
		bundle.putSerializable("WorkBookBean", bean);
		EventBus.getDefault().post(bundle);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_choose_subject:
			// The subject dialog opens only once periods have loaded, while the book dialog below
			// opens without any check, so its lists may be empty.
			if(!mPeriodList.isEmpty()){
				showSelectDialog(TYPE_CHOOSE_SUBJECT);
			}
			
			break;
		case R.id.layout_choose_book:
			showSelectDialog(TYPE_CHOOSE_BOOK);
			break;
		case R.id.btn_add:
			getBookId();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Builds a fresh bottom sheet on each call, seeds the mUI indices from the committed ones, and
	 * binds new adapters to the shared lists. Tapping a left item reloads the right list, tapping
	 * a right item only moves the highlight, and OK copies the mUI indices back.
	 */
	public void showSelectDialog(final int chooseType) {
		final Dialog dialog = new Dialog(this, R.style.ActionSheet);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.work_add_subject_layout, null);
		// A minimum width larger than any screen makes the sheet stretch across the whole window;
		// its height is half the screen, so a 1920px screen gives 960px.
		layout.setMinimumWidth(10000);
		LayoutParams layouParams = new LayoutParams(LayoutParams.MATCH_PARENT,mScreenHeight/2);
		layout.setLayoutParams(layouParams);
		final ImageView closeImg = (ImageView) layout.findViewById(R.id.iv_close);
		TextView okBtn = (TextView) layout.findViewById(R.id.btn_ok);
		closeImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In subject mode the committed indices are overwritten before the check, and a
				// missing subject leaves the dialog open with a toast.
				if(chooseType == TYPE_CHOOSE_SUBJECT){
					mSubjectLeftIndex = mUISubjectLeftIndex;
					mSubjectRightIndex = mUISubjectRightIndex;
					if(mSubjectRightIndex == -1){
						Toast.makeText(WorkAddBookActivity.this, "请选择科目", Toast.LENGTH_SHORT).show();
						return;
					}else{
						// A new subject clears the book choice, with edition 0, no volume and an
						// empty label, because editions and volumes depend on the subject.
						mBookLeftIndex = 0;
						mBookRightIndex = -1;
						mBookTv.setText("");
						setChooseText();
					}
					
					// Loads editions, and through them the volumes, for the newly committed period
					// and subject.
					if(!mSubjectList.isEmpty()){
						String periodId = mPeriodList.get(mSubjectLeftIndex).getPeriodId();
						String subjectId = mSubjectList.get(mSubjectRightIndex).getSubjectId();
					    getEditionData(periodId,subjectId);
					}
                  
				}else{
					mBookLeftIndex = mUIBookLeftIndex;
					mBookRightIndex = mUIBookRightIndex;
					
					
					// Without a volume the dialog stays open, so the dismiss step below is
					// skipped.
					if(mBookRightIndex == -1){
						Toast.makeText(WorkAddBookActivity.this, "请选择册别", Toast.LENGTH_SHORT).show();
						return;
					}else{
						setChooseText();
					}
				}
				
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				
			}
		});
		
		FrameLayout layoutPanel = (FrameLayout) layout.findViewById(R.id.layout_panel_left);
		ListView listView1 = (ListView) layout.findViewById(R.id.listView1);
		ListView listView2 = (ListView) layout.findViewById(R.id.listView2);
		
        
		// The left column is 85dp wide for periods and 169dp wide for editions; dip2px converts
		// these to pixels.
		if(chooseType == TYPE_CHOOSE_SUBJECT){
			layoutPanel.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(WorkAddBookActivity.this, 85), LayoutParams.MATCH_PARENT));	
		}else{
			layoutPanel.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(WorkAddBookActivity.this, 169), LayoutParams.MATCH_PARENT));	
		}
        	
        	if(chooseType == TYPE_CHOOSE_SUBJECT){
        		// Starting from the committed values lets the dialog highlight the current choice
        		// and lets the dismiss listener detect uncommitted browsing.
        		mUISubjectLeftIndex = mSubjectLeftIndex;
        		mUISubjectRightIndex = mSubjectRightIndex;
        		
        		mLeftAdapter = new MyAdapter<WorkChoosePeriodsBean>(mPeriodList,TYPE_UI_SUBJECT_LEFT);
    			mRightAdapter = new MyAdapter<WorkChooseSubjectBean>(mSubjectList,TYPE_UI_SUBJECT_RIGHT);
        	}else{
        		mUIBookLeftIndex = mBookLeftIndex;
        		mUIBookRightIndex = mBookRightIndex;
        		
        		mLeftAdapter = new MyAdapter<WorkChooseEditionsBean>(mEditionList,TYPE_UI_BOOK_LEFT);
    			mRightAdapter = new MyAdapter<WorkChooseVolumesBean>(mVolumList,TYPE_UI_BOOK_RIGHT);
        	}
        	listView1.setAdapter(mLeftAdapter);
        	listView2.setAdapter(mRightAdapter);
        	
			listView1.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
						if(chooseType == TYPE_CHOOSE_SUBJECT){
							mUISubjectLeftIndex = position;
							// Switching period highlights the first subject and fetches that
							// period's subjects into mSubjectList, which the right adapter shows
							// once notified.
							mUISubjectRightIndex = 0;
							String periodId = mPeriodList.get(position).getPeriodId();
							getSubjectData(periodId);
						}else{
							mUIBookLeftIndex = position;
							mUIBookRightIndex = 0;
							
							// The volume request uses the committed period and subject together
							// with the tapped edition.
							String periodId = mPeriodList.get(mSubjectLeftIndex).getPeriodId();
							String subjectId = mSubjectList.get(mSubjectRightIndex).getSubjectId();
							String editionId = mEditionList.get(position).getEditionId();
							getVolumData(periodId, subjectId, editionId);
						}
					// Redraws the left column so the highlight follows the new mUI left index.
					if(mLeftAdapter != null){
						mLeftAdapter.notifyDataSetChanged();
					}
				}
			});
			// A right-column tap changes only the mUI index and sends no request; the choice takes
			// effect on OK.
			listView2.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(chooseType == TYPE_CHOOSE_SUBJECT){
						mUISubjectRightIndex = position;
					}else{
						mUIBookRightIndex = position;
					}
					if(mRightAdapter != null){
						mRightAdapter.notifyDataSetChanged();
					}
	            }
			});
		
		
		
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;// 新位置X坐标
		lp.y = -1000;// 新位置Y坐标

		// BOTTOM gravity anchors the sheet to the lower edge; the changed attributes are applied
		// through onWindowAttributesChanged.
		lp.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);
		// If the user browsed to another period without committing, mSubjectList holds that
		// period's subjects, so closing reloads the committed period's subjects. For example, with
		// period 0 committed and period 2 tapped, closing refetches period 0. After OK the two
		// indices are equal, so nothing is reloaded.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface di) {
				if (chooseType == TYPE_CHOOSE_SUBJECT && mUISubjectLeftIndex != mSubjectLeftIndex
						&& !isFinishing()) {
					mUISubjectLeftIndex = mSubjectLeftIndex;
					getSubjectData(mPeriodList.get(mSubjectLeftIndex).getPeriodId());
				}
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}
	
	
	/**
	 * Holds a reference to one of the activity's lists; type chooses the cast and which mUI index
	 * counts as selected, and that index is read at draw time, so notifyDataSetChanged moves the
	 * highlight.
	 */
	class MyAdapter<T> extends BaseAdapter{
		
		private int type;
		private List<T> list;
		
		public MyAdapter(List<T> list,int type){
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
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their ViewHolder from the tag instead of looking the child views
			// up again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.work_add_layout_item	, null);
				holder.item = (RelativeLayout) convertView.findViewById(R.id.layout_item);
				holder.line = (View) convertView.findViewById(R.id.line);
				holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Cleared first so that an unknown type, which sets no text in the switch, does not
			// keep a recycled row's old label.
			holder.nameTv.setText("");
			int index = -1;
			switch (type) {
			case TYPE_UI_SUBJECT_LEFT:
				WorkChoosePeriodsBean bean = (WorkChoosePeriodsBean) list.get(position);
				index = mUISubjectLeftIndex;
				holder.nameTv.setText(bean.getPeriodName());
				break;
			case TYPE_UI_SUBJECT_RIGHT:
				WorkChooseSubjectBean bean2 = (WorkChooseSubjectBean) list.get(position);
				index = mUISubjectRightIndex;
				holder.nameTv.setText(bean2.getSubjectName());
				break;
			case TYPE_UI_BOOK_LEFT:
				WorkChooseEditionsBean bean3 = (WorkChooseEditionsBean) list.get(position);
				index = mUIBookLeftIndex;
				holder.nameTv.setText(bean3.getEditionName());
				break;
			case TYPE_UI_BOOK_RIGHT:
				WorkChooseVolumesBean bean4= (WorkChooseVolumesBean) list.get(position);
				index = mUIBookRightIndex;
				holder.nameTv.setText(bean4.getVolumeName());
				break;
			default:
				break;
			}
			
			// In the left column the selected row gets its own background, a visible divider line
			// and the highlight text color, and every other row gets another background, a hidden
			// line and grey text.
			if(type == TYPE_UI_SUBJECT_LEFT || type == TYPE_UI_BOOK_LEFT){
				if(index == position){
					holder.item.setBackgroundColor(Color.parseColor("#ffffff"));
					holder.line.setVisibility(View.VISIBLE);
					holder.nameTv.setTextColor(Color.parseColor("#45c018"));
				}else{
					holder.item.setBackgroundColor(Color.parseColor("#eae9ed"));
					holder.line.setVisibility(View.GONE);
					holder.nameTv.setTextColor(Color.parseColor("#888888"));
				}
			}else{
				// In the right column the line is always hidden and only the text color marks the
				// selected row.
				holder.line.setVisibility(View.GONE);
				if(index == position){
					holder.nameTv.setTextColor(Color.parseColor("#45c018"));
				}else{
					holder.nameTv.setTextColor(Color.parseColor("#212121"));
				}
			}
			return convertView;
		}
		/**
		 * Caches the row's three child views so getView can restyle a recycled row without calling
		 * findViewById again.
		 */
		class ViewHolder{
			RelativeLayout item;
			View line;
			TextView nameTv;
		}
		
	}
	
}
