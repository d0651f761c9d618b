/*
 * Shows who has not yet submitted or confirmed a piece of work, and lets the user send those
 * people a reminder. The mode comes from the int extra under IS_GUIDANCE. Guidance and exam modes
 * read the member list from the launching intent, and every other value loads the list through
 * HomeWorkUnCommitManager using hwId and cid. Names are drawn as TextViews in a FlowLayout.
 * Tapping the tips view opens a prefilled editor, and sending posts a JSON payload plus
 * comma-joined receiver ids through HomeWorkSendRemindManager, closing the screen when the reply
 * is "200".
 */
package net.cylalix.app.country.ui.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ExamMemberBean;
import net.cylalix.app.country.entity.HomeWorUncommitkItem;
import net.cylalix.app.country.entity.HomeWorkUncommitList;
import net.cylalix.app.country.entity.NewWorkGuidanceStudentBean;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.HomeWorkSendRemindManager;
import net.cylalix.app.country.manager.HomeWorkUnCommitManager;
import net.cylalix.app.country.widget.EmojiEditText;
import net.cylalix.app.country.widget.FlowLayout;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未提交名单，并可向未提交人发送提醒
 */

public class WorkUncommittedActivity extends SwipeBackActivity implements
		View.OnClickListener{
	
	public static final String EXAM_UNCOMMITED_LIST = "exam_uncommited_list";
    public static final String GUIDANCE_UNCOMMITED_LIST = "guidance_uncommited_list";
    /**
     * Key for the mode int, not a boolean. The launchers here put -1, 1 or nothing, and any value
     * other than 1 or 2 takes the default homework path.
     */
    public static final String IS_GUIDANCE = "is_guidance";
    /**
     * Suffixes appended after the quoted content in initEditText; TYPE_T4 is chosen when mHwType
     * is "t4".
     */
    private static final String TYPE_DEF=" 要记得及时完成哦";
    private static final String TYPE_T4=" 要记得及时确认哦";
    public static int TIPS_TYPE_DEF=0;
    public static int TIPS_TYPE_FOR_GUIDANCE=1;
    public static int TIPS_TYPE_FOR_EXAM=2;
	private TextView mDesTextView,mtitTextView;
	private ImageButton mLeftButton;
	private Button mSendButton;
	private TextView mTipsTextView;
	private ImageView mLineImageView;
	/**
	 * mHwContent is overwritten with the decorated reminder text in initEditText, while
	 * mHwContentDes keeps the raw content for the short description sent in sendMessage.
	 */
	private String mHwid,mCid,mHwType,mHwContent,mHwContentDes;
	
	private EmojiEditText mEditText;
	private View mSendView;
	private FrameLayout mFrameLayout;
	
	private FlowLayout mUnsubmitLayout;	
	/**
	 * Default-mode list; it is replaced only when the server returns a non-empty list.
	 */
	private List<HomeWorUncommitkItem> mUncommitkItems = new ArrayList<HomeWorUncommitkItem>();
	private List<NewWorkGuidanceStudentBean> mUnJoinList=new ArrayList<NewWorkGuidanceStudentBean>();
	private List<ExamMemberBean> mExamList=new ArrayList<ExamMemberBean>();
	private String mCourseName;
	/**
	 * Holds 1 (guidance), 2 (exam) or any other value (default homework), read from the
	 * IS_GUIDANCE extra.
	 */
	private int mTipsType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_uncommit);
		Intent intent=getIntent();
		if(intent!=null){
			Bundle mBundle=intent.getExtras();
			mHwid=mBundle.getString("hwId");
			mCid=mBundle.getString("cid");
			mHwType=mBundle.getString("hwType");
			mHwContent=mBundle.getString("hwContent");
			mHwContentDes=mHwContent;
			// Bundle.getInt returns 0 when the key is absent, which selects the default path.
			mTipsType=mBundle.getInt(IS_GUIDANCE);
			if(mTipsType==TIPS_TYPE_FOR_GUIDANCE){
			    mCourseName=mBundle.getString("courseName");
			    mUnJoinList=(List<NewWorkGuidanceStudentBean>) intent.getSerializableExtra(GUIDANCE_UNCOMMITED_LIST);
			}else if(mTipsType==TIPS_TYPE_FOR_EXAM){				
                mCourseName=mBundle.getString("courseName");
                mExamList=(List<ExamMemberBean>) intent.getSerializableExtra(EXAM_UNCOMMITED_LIST);
			}
		}
		// Must run after the extras are read, because it branches on mHwType and mTipsType and
		// starts loading the list.
		ininUI();
	}

	private void ininUI() {
		mtitTextView = (TextView) findViewById(R.id.title);
		mDesTextView = (TextView) findViewById(R.id.uncommit);
		// The "t4" type is worded as confirmation; for it the description label is set later by
		// updateDes with a count.
		if ("t4".equals(mHwType)) {
			mtitTextView.setText("未确认详情");
		} else {
			mtitTextView.setText("未提交详情");
			mDesTextView.setText("未提交人");
		}
		mLeftButton = (ImageButton) findViewById(R.id.leftBtn);
		
		mSendView=findViewById(R.id.send_layout);
		mTipsTextView=(TextView) findViewById(R.id.tips);
		mSendButton=(Button) findViewById(R.id.sendBtn);
		mFrameLayout=(FrameLayout) findViewById(R.id.frameLayout);
		mEditText=(EmojiEditText) findViewById(R.id.msg_edit);
		mLineImageView=(ImageView) findViewById(R.id.line);
		mUnsubmitLayout = (FlowLayout) findViewById(R.id.layout_unsubmit);
		mEditText.setOnClickListener(this);
		mLeftButton.setOnClickListener(this);
		mTipsTextView.setOnClickListener(this);
		mSendButton.setOnClickListener(this);
		// Any touch on the frame hides the keyboard.
		mFrameLayout.setOnTouchListener(onTouchListener);
		// Called last, since rendering the list needs the views found above.
		getUnCommitList();
	}
	/**
	 * Builds the reminder text from mHwContent. Default mode, non-t4, with content "ABCDEFGHIJ"
	 * (10 chars) gives "\"ABCDEFGH...\" 要记得及时完成哦". Exam mode wraps the full content without
	 * truncation. Guidance mode leaves empty content as it is. Because mHwContent itself is
	 * rewritten, the text is built once for each tap on the tips view, and that view is hidden by
	 * the same tap.
	 */
	public void initEditText(){
		mEditText.requestFocus();
		mEditText.setFocusable(true);
		showSoftInput();
		if(mTipsType==TIPS_TYPE_FOR_GUIDANCE){
            if(!TextUtils.isEmpty(mHwContent)){
                mHwContent="\""+mHwContent+"\"任务要记得及时完成哦";
            }
		}else if(mTipsType==TIPS_TYPE_FOR_EXAM){
		    mHwContent="\""+mHwContent+"\""+TYPE_DEF;
		}else{
		    // Only content longer than 8 characters is cut to its first 8 and marked with "...".
		    if(!TextUtils.isEmpty(mHwContent)&& mHwContent.length()>8){
	            if("t4".equals(mHwType)){
	                mHwContent="\""+mHwContent.substring(0, 8)+"...\""+TYPE_T4;
	            }else{
	                mHwContent="\""+mHwContent.substring(0, 8)+"...\""+TYPE_DEF;
	            }
	        }else{
	            if("t4".equals(mHwType)){
	                mHwContent="\""+mHwContent+"\""+TYPE_T4;
	            }else{
	                mHwContent="\""+mHwContent+"\""+TYPE_DEF;
	            }
	        }
		}
		mEditText.setFocusableInTouchMode(true);
		mEditText.setText(mHwContent);
		// Puts the cursor after the prefilled text.
		mEditText.setSelection(mHwContent.length());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * 根据hwid获取未提交名单
	 */
	private void getUnCommitList() {
	    // Guidance and exam lists already arrived with the intent, so they render at once; the
	    // default mode waits for the asynchronous load.
	    if(mTipsType==TIPS_TYPE_FOR_GUIDANCE){
	        setUnsubmitLayout();
	        updateReceiveIds();
	        updateDes((mUnJoinList.size()));
	    }else if(mTipsType==TIPS_TYPE_FOR_EXAM){
            setUnsubmitLayout();
            updateReceiveIds();
            // The count is the whole exam list, including entries with a nonzero status that
            // setUnsubmitLayout does not show.
            updateDes((mExamList.size()));
	    }else{
	        HomeWorkUnCommitManager manager = new HomeWorkUnCommitManager();
	        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<HomeWorkUncommitList>() {

	            @Override
	            public void OnStart() {

	            }

	            @Override
	            public void OnError(String error) {
	                if (!TextUtils.isEmpty(error)) {
	                    Toast.makeText(WorkUncommittedActivity.this, error, Toast.LENGTH_LONG)
	                            .show();
	                }
	            }

	            @Override
	            public void OnEnd(HomeWorkUncommitList result) {
	                // A null result changes nothing; an empty list only sets the count to 0 and
	                // keeps the previous items.
	                if (result != null) {
	                    if (result.getUncommitkItems() != null
	                            && result.getUncommitkItems().size() > 0) {
	                        mUncommitkItems = result.getUncommitkItems();
	                        setUnsubmitLayout();
	                        updateReceiveIds();
	                        updateDes((mUncommitkItems.size()));
	                    } else {
	                        updateDes(0);
	                    }
	                }
	            }
	        });
	        manager.homeWork(mHwid, mCid);
	    }


	}
	
	/**
	 * Only the "t4" type shows a count; other types keep the "未提交人" label set in ininUI.
	 */
	public void updateDes(int num){
		if("t4".equals(mHwType)){
			mDesTextView.setText(num+"人未确认");
		}
	}
	/**
	 * 设置按行设置显示的未提交人昵称
	 */
	private void setUnsubmitLayout() {
	    // Each branch clears the layout first, so a repeated call does not duplicate names.
	    if(mTipsType==TIPS_TYPE_FOR_GUIDANCE){
	        mUnsubmitLayout.removeAllViews();
            for (int i = 0; i < mUnJoinList.size(); i++) {
                NewWorkGuidanceStudentBean information = mUnJoinList.get(i);
                String name = information.getUserName();
                TextView copyText = new TextView(this);
                copyText.setText(name);
                // Opaque dark grey text at 16sp, the same style in all three branches.
                copyText.setTextColor(0xff353535);
                copyText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                mUnsubmitLayout.addView(copyText);
            }
	    }else if(mTipsType==TIPS_TYPE_FOR_EXAM){
            mUnsubmitLayout.removeAllViews();
            for (int i = 0; i < mExamList.size(); i++) {
                ExamMemberBean information = mExamList.get(i);
                // In exam mode only members with status 0 are listed.
                if (information.getStatus()==0) {
                    String name = information.getUserName();
                    TextView copyText = new TextView(this);
                    copyText.setText(name);
                    copyText.setTextColor(0xff353535);
                    copyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    mUnsubmitLayout.addView(copyText);
                }
            }   
        }else{
    	    mUnsubmitLayout.removeAllViews();
            for (int i = 0; i < mUncommitkItems.size(); i++) {
                HomeWorUncommitkItem information = mUncommitkItems.get(i);
                String name = information.getsName();
                TextView copyText = new TextView(this);
                copyText.setText(name);
                copyText.setTextColor(0xff353535);
                copyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                mUnsubmitLayout.addView(copyText);
            }   
	    }

	}
	/**
	 * Joins the receiver ids of the active mode with commas, for example 3, 5 and 9 become
	 * "3,5,9". It yields "" for a null or empty list. Only sendMessage uses the returned string;
	 * the calls from getUnCommitList discard it.
	 */
	private String updateReceiveIds() {
		String myIds = "";
		if(mTipsType==TIPS_TYPE_FOR_GUIDANCE){
	        if (mUnJoinList != null) {
	            int size = mUnJoinList.size();
	            if (size > 0) {
	                StringBuffer stringBuffer = new StringBuffer();
	                for (int i = 0; i < size; i++) {
	                    NewWorkGuidanceStudentBean bean = mUnJoinList.get(i);
	                    stringBuffer.append(bean.getStudentId());
	                    // Index-based separator: a comma after every id except the last.
	                    if (i != (size - 1)) {
	                        stringBuffer.append(",");
	                    }
	                }
	                myIds = stringBuffer.toString();
	            }
	        } 		    
		}else if(mTipsType==TIPS_TYPE_FOR_EXAM){
            if (mExamList != null) {
                int size = mExamList.size();
                if (size > 0) {
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < size; i++) {
                        ExamMemberBean bean = mExamList.get(i);
                        if (bean.getStatus()==0) {
                            // The separator goes before each id after the first, because skipped
                            // entries make an index check unreliable. For statuses [1,0,0] with
                            // ids a,b,c, this gives "b,c".
                            if (stringBuffer.length() > 0) {
                                stringBuffer.append(",");
                            }
                            stringBuffer.append(bean.getUserId());
                        }
                    }
                    myIds = stringBuffer.toString();
                }
            } 		    
	    }else{
	    	if (mUncommitkItems != null) {
	            int size = mUncommitkItems.size();
	            if (size > 0) {
	                StringBuffer stringBuffer = new StringBuffer();
	                for (int i = 0; i < size; i++) {
	                    HomeWorUncommitkItem bean = mUncommitkItems.get(i);
	                    stringBuffer.append(bean.getSid());
	                    if (i != (size - 1)) {
	                        stringBuffer.append(",");
	                    }
	                }
	                myIds = stringBuffer.toString();
	            }
	        }	    	
	    }

		
		return myIds;
	}

	@Override
	public void onClick(View v) {
	    if (v.getId() == R.id.leftBtn) {
	        finish();
	    } else if (v.getId() == R.id.sendBtn) {
	        // Blocks sending an empty reminder.
	        if (TextUtils.isEmpty(mEditText.getText())) {
	            Toast.makeText(this, "请输入提醒内容", Toast.LENGTH_LONG).show();
	        } else {
	            // The dialog is shown and the button disabled before the request; both are
	            // restored in the reply callbacks, so one tap sends one request.
	            showDialog();
	            mSendButton.setEnabled(false);
	            sendMessage();
	        }
	    } else if (v.getId() == R.id.tips) {
	        // Swaps the tip and divider for the send panel and prefills the editor.
	        mTipsTextView.setVisibility(View.GONE);
	        mLineImageView.setVisibility(View.GONE);
	        mSendView.setVisibility(View.VISIBLE);
	        initEditText();
	    } else if (v.getId() == R.id.msg_edit) {
	        mEditText.setFocusable(true);
	        mEditText.setFocusableInTouchMode(true);
	        mEditText.requestFocus();
	    }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	
	/**
	 * 隐藏键盘的触屏监听
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideSoftInput();
			// Returning false lets the touch continue to be handled normally.
			return false;
		}

	};


	/**
	 * 隐藏键盘
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A focused view is needed for the window token.
		if (imm != null && imm.isActive() && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * show键盘
	 */
	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the keyboard only when something has focus; initEditText requests focus on the
		// editor before calling this.
		if (imm != null && imm.isActive() && getCurrentFocus() != null) {
						
			imm.showSoftInput(mEditText, 0);
		}
	}

	/**
	 * Puts -1 under IS_GUIDANCE to select the default homework mode. FLAG_ACTIVITY_NEW_TASK lets a
	 * non-activity context start the screen.
	 */
	public static void launchForWorkNotify(Context ctx,String hwId,String cid,String hwType,String content) {
		Intent i= new Intent(ctx,
				WorkUncommittedActivity.class);
		Bundle mBundle=new Bundle();
		mBundle.putString("hwId", hwId);
		mBundle.putString("cid", cid);
		mBundle.putString("hwType", hwType);
		mBundle.putString("hwContent", content);
		//添加一个标记
		mBundle.putInt(WorkUncommittedActivity.IS_GUIDANCE, -1);
		i.putExtras(mBundle);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
	}
	/**
	 * Builds the same intent as launchForWorkNotify.
	 */
	public static void launch(Context ctx,String hwId,String cid,String hwType,String content) {
        Intent i= new Intent(ctx,
                WorkUncommittedActivity.class);
        Bundle mBundle=new Bundle();
        mBundle.putString("hwId", hwId);
        mBundle.putString("cid", cid);
        mBundle.putString("hwType", hwType);
        mBundle.putString("hwContent", content);
        //添加一个标记
        mBundle.putInt(WorkUncommittedActivity.IS_GUIDANCE, -1);
        i.putExtras(mBundle);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }
	
	/**
	 * Yields a single space for empty input, and the first 39 characters for input longer than 40.
	 * A 50-char text becomes 39 chars, and a 40-char text is kept whole.
	 */
	private String interceptionText(String mHwContentDes){
		String desc=mHwContentDes;
		
		if(TextUtils.isEmpty(mHwContentDes)){
			desc=" ";
		}else if(mHwContentDes.length()>40){
			desc=mHwContentDes.substring(0, 39);			
		}
		return desc;
	}
	/**
	 * 发送提醒信息
	 */
	private void sendMessage() {
		// The category id is 6 for guidance, 7 for exam and 2 otherwise. Guidance and exam send
		// subtype "t0", and the default mode sends the homework type.
		JSONObject msgJsonObject=new JSONObject();
		try {
		    if(mTipsType==TIPS_TYPE_FOR_GUIDANCE){
                msgJsonObject.put("catagoryid", 6);
                msgJsonObject.put("subtype", "t0");
		    }else if(mTipsType==TIPS_TYPE_FOR_EXAM){
                msgJsonObject.put("catagoryid", 7);
                msgJsonObject.put("subtype", "t0");     
            }else{
                msgJsonObject.put("catagoryid", 2);
                msgJsonObject.put("subtype", mHwType);         
            }
		    msgJsonObject.put("msgdesc",
		            mEditText.getText().toString());
		    msgJsonObject.put("headiconid",
		            EyuPreference.I().getPersonId());
		    msgJsonObject.put("headiconurl", "headiconurl");
		    msgJsonObject.put("workid", mHwid);
		    msgJsonObject
		    .put("catagoryname", "提醒作业");
		    msgJsonObject.put("workiconurl",
		            "aaa");
		    msgJsonObject.put("cid", mCid);
		    // mCourseName is set only in guidance and exam modes; org.json removes a key whose
		    // value is null, so the default payload has no coursename.
		    msgJsonObject.put("coursename", mCourseName);
		    // Uses the raw content kept in mHwContentDes, not the decorated editor text.
		    String desc=interceptionText(mHwContentDes);
		    msgJsonObject.put("jobcontforshort", desc);
		} catch (JSONException e) {
			// On JSONException the request is still sent, with whatever fields were already added.
			e.printStackTrace();
		}
		HomeWorkSendRemindManager mRemindManager=new HomeWorkSendRemindManager();
		mRemindManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				
			}

			@Override
			public void OnError(String error) {
				mSendButton.setEnabled(true);
				dismissdialog();
				if(!TextUtils.isEmpty(error)){
					Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void OnEnd(String result) {
				mSendButton.setEnabled(true);
				dismissdialog();
				if(!TextUtils.isEmpty(result)){
					// Only the reply "200" reports success and closes the screen; any other reply
					// just re-enables sending.
					if("200".equals(result)){
						Toast.makeText(getApplicationContext(), "发送提醒成功", Toast.LENGTH_LONG).show();	
						dismissdialog();
						finish();						
					}
				}
			}
		});
		// Receiver ids are rebuilt at send time from the current list.
		mRemindManager.sendRemind(updateReceiveIds(), msgJsonObject.toString());
	}

	/**
	 * The gid is stored under the hwId key. The list is passed as a Serializable, and onCreate
	 * reads it back under GUIDANCE_UNCOMMITED_LIST.
	 */
	public static void launchForGuidanceNotify(Context context, String gid,
			String cid, String hwType, String content, String courseName,
			List<NewWorkGuidanceStudentBean> unJoinList) {
	    Intent i= new Intent(context,
                WorkUncommittedActivity.class);
        Bundle mBundle=new Bundle();
        mBundle.putString("hwId", gid);
        mBundle.putString("cid", cid);
        mBundle.putString("hwType", hwType);
        mBundle.putString("hwContent", content);
        mBundle.putString("courseName", courseName);
        mBundle.putInt(WorkUncommittedActivity.IS_GUIDANCE, TIPS_TYPE_FOR_GUIDANCE);
        mBundle.putSerializable(WorkUncommittedActivity.GUIDANCE_UNCOMMITED_LIST, (Serializable) unJoinList);
        i.putExtras(mBundle);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
	}
}
