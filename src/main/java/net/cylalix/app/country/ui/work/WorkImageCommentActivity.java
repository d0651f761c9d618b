/*
 * Screen where a user types an annotation on one answer and sends it to the server. initParams
 * reads a WorkImagePackage from the launching Intent. By its type it keeps either a
 * student-submission list (type 0) or a guidance-answer list (type 1), plus the user and answer
 * indexes that pick one answer in that list. The send button stays disabled until the text is
 * non-empty; a click checks the length limit, then calls the manager that matches the type. When
 * the reply's result equals "000000", the new comment is inserted at the head of that answer's
 * comment list in memory, the whole list is posted on the default EventBus inside a Bundle, and
 * the screen finishes.
 */
package net.cylalix.app.country.ui.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.NewWorkGuidanceAnswerBean;
import net.cylalix.app.country.entity.NewWorkGuidanceCommentBean;
import net.cylalix.app.country.entity.NewWorkGuidanceUserAnswerBean;
import net.cylalix.app.country.entity.NewWorkStudentSubmitAnswerBean;
import net.cylalix.app.country.entity.NewWorkStudentSubmitBean;
import net.cylalix.app.country.entity.NewWorkStudentSubmitCommentBean;
import net.cylalix.app.country.entity.WorkImagePackage;
import net.cylalix.app.country.entity.WorkResponse;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.NewHomeWorkDetailCommentManager;
import net.cylalix.app.country.manager.WorkGuidanceDetailAddCommentManager;
import net.cylalix.app.country.ui.BaseActivity;

public class WorkImageCommentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Compared with String.length() in clickComment when Send is pressed. Longer text is refused
	 * with a toast, and the screen stays open.
	 */
	private static int COMMENT_LIMIT = 140;//"最多输入140字"
	
	private WorkImagePackage<?> mWorkImagePackage;
	
	/**
	 * Index of the user in the chosen list and of the answer within that user's answers. Both
	 * default to 0 and must be in range, since get() is called on the lists without checks.
	 */
	private int mUserIndex = 0;
    private int mAnswerIndex = 0;
    /**
     * Stays -1 unless the package sets it. Only 0 and 1 have branches, so any other type makes
     * Send do nothing beyond hiding the keyboard.
     */
    private int mWorkType = -1;
	
    /**
     * Identity of the commenting user. It is sent with the request and also stored as the owner of
     * the locally added comment.
     */
    private String mUserType;
    private String mUserId;
    private String mUserName;
    
    private Button mCancelBtn, mSendBtn;
    private EditText mEditText;
    
    /**
     * At most one of these is filled, chosen by mWorkType. They are the list objects the package
     * carried; the new comment is added into them before they are posted on the bus.
     */
    private List<NewWorkStudentSubmitBean> mWorkUserList;
    private List<NewWorkGuidanceUserAnswerBean> mWorkGuidanceUserList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_image_comment_activity);
        
        this.initParams();
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            mWorkImagePackage = (WorkImagePackage<?>) intent.getSerializableExtra("WorkImagePackage");
            
            // Without a package every field keeps its default, including type -1 and both lists
            // null.
            if (mWorkImagePackage != null) {
                mAnswerIndex = mWorkImagePackage.getAnswerIndex();
                mUserIndex = mWorkImagePackage.getUserIndex();
                mWorkType = mWorkImagePackage.getType();
                mUserType = mWorkImagePackage.getUserType();
                mUserId = mWorkImagePackage.getUserId();
                mUserName = mWorkImagePackage.getUserName();

                // These casts are unchecked, so the elements must really be of the class the type
                // code implies. A mismatch shows up as a ClassCastException where elements are
                // read, not here.
                switch (mWorkType) {
                    case 0:
                        mWorkUserList = (List<NewWorkStudentSubmitBean>) mWorkImagePackage.getList();
                        break;
                    case 1:
                        mWorkGuidanceUserList = (List<NewWorkGuidanceUserAnswerBean>) mWorkImagePackage.getList();
                        break;
                }
            }
        }
    }
    
    private void initViews() {
        ((TextView)findViewById(R.id.title)).setText("作业批注");
        mCancelBtn = (Button)findViewById(R.id.leftBtn2);
        mSendBtn = (Button)findViewById(R.id.rightBtn2);
        mEditText = (EditText)findViewById(R.id.edit);
        
        mCancelBtn.setText("取消");
        mSendBtn.setText("发送");
        mCancelBtn.setVisibility(View.VISIBLE);
        mSendBtn.setVisibility(View.VISIBLE);
        // Starts disabled because the field starts empty; only the watcher below enables it.
        mSendBtn.setEnabled(false);
        mSendBtn.setTextColor(getResources().getColor(R.color.font_gray));
        
        mCancelBtn.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        
        mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text, even just spaces, enables Send. The length limit is not
				// checked here.
				if (s == null || s.length() <= 0) {
					mSendBtn.setEnabled(false);
					mSendBtn.setTextColor(getResources().getColor(R.color.font_gray));
				} else {
					mSendBtn.setEnabled(true);
					mSendBtn.setTextColor(getResources().getColor(R.color.green_d));
				} 
			}
		});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn2:
            	// Both buttons hide the keyboard first, using the EditText's window token, before
            	// the screen finishes or the request starts.
            	hideInputMethod();
                finish();
                break;
            case R.id.rightBtn2:
            	hideInputMethod();
            	clickComment();
                break;
        }
    }
    
    private void clickComment() {
        //如果批注内容超过 多少字限制
        if (mEditText.getText().toString().length() > COMMENT_LIMIT) {
            Toast.makeText(this, "批注内容不能超过"+COMMENT_LIMIT+"字", Toast.LENGTH_SHORT).show();
        } else{
            // 发送批注（调用接口），成功后关闭界面
            switch (mWorkType) {
                case 0:
                    sendWorkComment();
                    break;
                case 1:
                    sendWorkGuidanceComment();
                    break;
            }
        }
    }
	
	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager)mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
    
    private void sendWorkComment() {
        // The progress dialog is dismissed in both OnError and OnEnd, and only while the activity
        // is not finishing.
        showDialog("正在发送");
        // The answer bean is resolved once and captured as final. The callback adds the comment to
        // this bean, and its getAid, getSid and getHwId supply the request fields below.
        final List<NewWorkStudentSubmitAnswerBean> answerList = mWorkUserList.get(mUserIndex).getAnswers();
        final NewWorkStudentSubmitAnswerBean answerBean = answerList.get(mAnswerIndex);
        NewHomeWorkDetailCommentManager manager = new NewHomeWorkDetailCommentManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                Log.e("lin", "homeWorkDetailComment, error = " + error);
                // On error only the dialog is dismissed. No message is shown, and the screen stays
                // open with the text, so Send can be pressed again.
                if (!isFinishing()) {
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                if (!isFinishing()) {
                    dismissdialog();
                }
                if (result != null) {
                    Log.e("lin", "homeWorkDetailComment, result = " + result.getResult());
                    // Any other code leaves the screen open with nothing added. The text is read
                    // again here, so the stored comment is what the field holds when the reply
                    // arrives.
                    if (result.getResult().equals("000000")) {
                        // 将批注加入本地列表，通知刷新并关闭界面
                        addWorkComment(answerBean, result.getData(), mEditText.getText().toString());
                        postEventBus();
                        finish();
                    }
                }
            }
        });
        
        String aid = answerBean.getAid();
        String studentId = answerBean.getSid();
        // This path always sends hwType "t1".
        String hwType = "t1";
        String hwId = answerBean.getHwId();
        String evaluationContent = mEditText.getText().toString();
        manager.homeWorkDetailComment(mUserId, mUserName, aid, evaluationContent, hwId, hwType, mUserType, studentId);
    }
    
    private void addWorkComment(NewWorkStudentSubmitAnswerBean answerBean, String eid, String evaluationContent) {
        List<NewWorkStudentSubmitCommentBean> evaluations = answerBean
                .getEvaluations();
        NewWorkStudentSubmitCommentBean bean = new NewWorkStudentSubmitCommentBean();
        bean.setAid(answerBean.getAid());
        bean.setEid(eid);
        bean.setOwnerId(mUserId);
        bean.setOwnerName(mUserName);
        bean.setEvaluationContent(evaluationContent);
        // Index 0 puts the new comment first in the list. getEvaluations must return a mutable,
        // non-null list for this add to work.
        evaluations.add(0, bean);
    }
    
    private void sendWorkGuidanceComment() {
        showDialog("正在发送");
        // Mirrors sendWorkComment, but the request is keyed only by the answer's id.
        final List<NewWorkGuidanceAnswerBean> answerList = mWorkGuidanceUserList.get(mUserIndex).getAnswerList();
        final NewWorkGuidanceAnswerBean answerBean = answerList.get(mAnswerIndex);
        WorkGuidanceDetailAddCommentManager manager = new WorkGuidanceDetailAddCommentManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                Log.e("lin", "homeWorkDetailComment, error = " + error);
                if (!isFinishing()) {
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                if (!isFinishing()) {
                    dismissdialog();
                }
                if (result != null) {
                    Log.e("lin", "sendComment, result = " + result.getResult());
                    if (result.getResult().equals("000000")) {
                        // Here result.getData() becomes the new comment's id.
                        addWorkGuidanceComment(answerBean, result.getData(), mEditText.getText().toString());
                        postEventBus();
                        finish();
                    } 
                }
            }
        });
        String answerId = answerBean.getId();
        String commentContent = mEditText.getText().toString();
        manager.send(answerId, commentContent, mUserId, mUserName);
    }
    
    private void addWorkGuidanceComment(NewWorkGuidanceAnswerBean answerBean, String commentId, String commentContent) {
        List<NewWorkGuidanceCommentBean> commentList = answerBean.getCommentList();
        NewWorkGuidanceCommentBean commentBean = new NewWorkGuidanceCommentBean();
        commentBean.setId(commentId);
        commentBean.setAnswerid(answerBean.getId());
        commentBean.setCommentcontent(commentContent);
        commentBean.setUserid(mUserId);
        commentBean.setUsername(mUserName);
        // As with evaluations, the new comment goes first, and getCommentList must return a
        // mutable, non-null list.
        commentList.add(0, commentBean);
    }
    
    private void postEventBus() {
        // Subscribers receive a Bundle with "WorkCommentAdd" set to true, plus "WorkType" and,
        // under "WorkUserList", the list just changed. For any other type only the flag is put.
        Bundle bundle = new Bundle();
        bundle.putBoolean("WorkCommentAdd", true);
        switch (mWorkType) {
            case 0:
                bundle.putInt("WorkType", 0);
                // The Serializable cast throws ClassCastException if the list's class does not
                // implement Serializable.
                bundle.putSerializable("WorkUserList", (Serializable)mWorkUserList);
                break;
            case 1:
                bundle.putInt("WorkType", 1);
                bundle.putSerializable("WorkUserList", (Serializable)mWorkGuidanceUserList);
                break;
        }
        EventBus.getDefault().post(bundle);
    }
}
