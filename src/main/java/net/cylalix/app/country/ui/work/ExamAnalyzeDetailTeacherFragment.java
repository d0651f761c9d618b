/*
 * Fetches one student's analysis of one exam paper and shows its questions in a bundled HTML page
 * inside a WebView, with a right-count and score header for teachers. onCreate reads the ids and
 * starts the request; onCreateView builds the views and starts loading the page. Two asynchronous
 * events, request success and page finish, both call loadNet, which sends data to the page only
 * once the question list is filled and isPageFinished is true, so whichever comes second triggers
 * the script call. On failure the scroll view is hidden and a refresh layout is shown, whose tap
 * reruns the request; isRequesting allows one request at a time.
 */
package net.cylalix.app.country.ui.work;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ExamAnalyzeBean;
import net.cylalix.app.country.entity.ExamAnalyzeMemberBean;
import net.cylalix.app.country.entity.ExamOptionBean;
import net.cylalix.app.country.entity.ExamQuestionBean;
import net.cylalix.app.country.entity.ExamRequestAnalyzeBean;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.ExamAnalyzeManager;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.work.adapter.ExamAnalyzeDetailAdapter;
import net.cylalix.app.country.utils.Base64;

/**
 * 考试分析详情教师界面
 */
public class ExamAnalyzeDetailTeacherFragment extends Fragment implements OnClickListener {
    private ExamAnalyzeDetailTeacherActivity mActivity;
    private LayoutInflater mInflater;

    private View mHeaderLayout;
    private ExamAnalyzeDetailAdapter mAdapter;
    private WebView mWebView;
    private RelativeLayout mRefreshLayout;
    private ScrollView mScrollView;
    private TextView mRightNumTv, mScoreTv;
    private JyUser mJyUser;
    private String mUserType;
    private String mStudentId;
    private String mPaperId;
    private boolean isRequesting = false;
    private boolean isVisibleToUser;
    private boolean isPageFinished;

    private List<ExamQuestionBean> mQuestionList = new ArrayList<ExamQuestionBean>();
    private ExamAnalyzeBean mExamAnalyzeBean;

    /**
     * Stores the ids under "StudentId" and "PaperId", the same keys initData reads back, so the
     * two must stay in step.
     */
    public static Fragment newInstance(String studentId, String paperId) {
        ExamAnalyzeDetailTeacherFragment examAnalyzeDetailTeacherFragment = new ExamAnalyzeDetailTeacherFragment();
        Bundle b = new Bundle();
        b.putString("StudentId", studentId);
        b.putString("PaperId", paperId);
        examAnalyzeDetailTeacherFragment.setArguments(b);
        return examAnalyzeDetailTeacherFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the fragment to be hosted by ExamAnalyzeDetailTeacherActivity.
        // initData runs first so the ids are set before requestData uses them, and initParams sets
        // the user type that initHeaderView reads later.
        mActivity = (ExamAnalyzeDetailTeacherActivity) getActivity();
        initData();
        initParams();
        requestData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.exam_analyze_detail_teacher_fragment, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The stored flag gates the progress dialog and error toasts, so only a fragment reported
        // as visible shows them.
        this.isVisibleToUser = isVisibleToUser;
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mStudentId = bundle.getString("StudentId");
            mPaperId = bundle.getString("PaperId");
        }
    }

    private void initParams() {
        mInflater = LayoutInflater.from(mActivity);
        // The stored user object decides which header views get bound; its user type is compared
        // against UserType names.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserType = mJyUser.getUsertype();
    }

    private void initViews(View rootView) {
        mRefreshLayout = (RelativeLayout) rootView.findViewById(R.id.layout_refresh);
        mRefreshLayout.setOnClickListener(this);
        initHeaderView(rootView);
        initWevView(rootView);
    }

    private void initHeaderView(View rootView) {
        // The header text views are looked up only for teacher users; for other user types
        // mRightNumTv and mScoreTv stay null.
        if (mUserType.equals(UserType.TEACHER.toString())) {
            mHeaderLayout = rootView.findViewById(R.id.headview);
            mRightNumTv = (TextView) mHeaderLayout.findViewById(R.id.tv_right_num);
            mScoreTv = (TextView) mHeaderLayout.findViewById(R.id.tv_score);
        }
    }

    private void initWevView(View rootView) {
        mWebView = (WebView) rootView.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Reset before loading so a recreated view waits for its own page to finish before loadNet
        // pushes data.
        isPageFinished = false;
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Set before calling loadNet so its page check passes; if the request already
                // succeeded, this call is the one that sends the data.
                isPageFinished = true;
                loadNet();
            }
        });
        mWebView.loadUrl("file:///android_asset/exam/analyzedetailteacher.html");
        mScrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
    }

    /**
     * Builds a text like "正确8/10题" for 8 right out of 10 questions: span [0,2) gets exam_num1,
     * [2,3) around the number gets exam_num2, and [3,7) gets exam_num1 again. The total comes from
     * mQuestionList, so this must run after the list is refilled.
     */
    private void setHeaderData() {
        ExamAnalyzeMemberBean examAnalyzeMemberBean = mExamAnalyzeBean.getMember();
        int rightNum = examAnalyzeMemberBean.getRightNum();
        int questionNum = mQuestionList.size();
        String rightNumStr1 = "正确";
        String rightNumStr2 = "/" + questionNum + "题";
        String rightNumStr = rightNumStr1 + rightNum + rightNumStr2;
        SpannableString builder = new SpannableString(rightNumStr);
        builder.setSpan(new TextAppearanceSpan(mActivity, R.style.exam_num1), 0, rightNumStr1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new TextAppearanceSpan(mActivity, R.style.exam_num2), rightNumStr1.length(), (rightNumStr1 + rightNum).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new TextAppearanceSpan(mActivity, R.style.exam_num1), (rightNumStr1 + rightNum).length(), rightNumStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRightNumTv.setText(builder, BufferType.SPANNABLE);
        mScoreTv.setText(String.valueOf(examAnalyzeMemberBean.getScore()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_refresh:
                requestData();
                break;
        }
    }

    private void requestData() {
        // A tap on refresh while a request is in flight is ignored; the flag is cleared in both
        // OnError and OnEnd.
        if (!isRequesting) {
            isRequesting = true;
            ExamAnalyzeManager examAnalyzeManager = new ExamAnalyzeManager();
            examAnalyzeManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ExamRequestAnalyzeBean>() {

                @Override
                public void OnStart() {
                    if (isVisibleToUser) {
                        mActivity.showDialog("请稍候");                        
                    }
                }

                @Override
                public void OnError(String errorMsg) {
                    if (mActivity != null && !mActivity.isFinishing() && isVisibleToUser) {
                        mActivity.dismissdialog();
                        Toast.makeText(mActivity, "获取数据失败", Toast.LENGTH_SHORT).show();                        
                    }
                    mScrollView.setVisibility(View.GONE);
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    isRequesting = false;
                }

                @Override
                public void OnEnd(ExamRequestAnalyzeBean examRequestAnalyzeBean) {
                    if (!mActivity.isFinishing() && isVisibleToUser) {
                        mActivity.dismissdialog();
                    }
                    // A null response or a null result code counts as failure but shows no toast,
                    // unlike the other failure branch.
                    if (examRequestAnalyzeBean == null || examRequestAnalyzeBean.getResult() == null) {
                        mScrollView.setVisibility(View.GONE);
                        mRefreshLayout.setVisibility(View.VISIBLE);                        
                    } else if (examRequestAnalyzeBean.getResult().equals("000000")) {
                        mScrollView.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                        mExamAnalyzeBean = examRequestAnalyzeBean.getBean();
                        // Clearing before addAll makes a refresh replace the list rather than
                        // append to it.
                        mQuestionList.clear();
                        mQuestionList.addAll(mExamAnalyzeBean.getQuestionList());
                        setHeaderData();
                        // Covers the case where the page finished loading before the data arrived.
                        loadNet();
                    } else {
                        if (mActivity != null && !mActivity.isFinishing() && isVisibleToUser) {
                            Toast.makeText(mActivity, "获取数据失败", Toast.LENGTH_SHORT).show();                            
                        }
                        mScrollView.setVisibility(View.GONE);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                    }
                    // Cleared in every branch so the refresh layout can start another request.
                    isRequesting = false;
                }
            });
            examAnalyzeManager.request(mStudentId, mPaperId);
        }
    }

    private void loadNet() {
        // With no questions there is nothing to send, and the page keeps waiting for a later call.
        if (mQuestionList == null || mQuestionList.size() < 1) {
            return;
        }
        // Until the page loaded in initWevView has finished, init does not exist yet; the page's
        // onPageFinished calls this again.
        if (!isPageFinished) {
            return;
        }
        // A Handler on the main looper makes sure the WebView is touched from the UI thread, even
        // when loadNet is called from a callback.
        Handler handler = new Handler(Looper.getMainLooper());
        // The script call runs on the main thread 200 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonArray questionArry = new JsonArray();
                    for (ExamQuestionBean question : mQuestionList) {
                        // The options come from the formatted copy, while type and question text
                        // come from the raw question. Each option becomes an object with content,
                        // checked (from isRight) and selected.
                        ExamQuestionBean formatQuestion = WorkUtil.formatExamQuestionBean(question);
                        JsonObject questionObj = new JsonObject();
                        JsonArray optionArry = new JsonArray();
                        for (ExamOptionBean option : formatQuestion.getOptionList()) {
                            JsonObject optionObj = new JsonObject();
                            optionObj.addProperty("content", option.getContent());
                            optionObj.addProperty("checked", option.getIsRight());
                            optionObj.addProperty("selected", option.getSelected());
                            optionArry.add(optionObj);
                        }
                        questionObj.addProperty("type", question.getType());
                        questionObj.addProperty("question", question.getContent());
                        questionObj.add("options", optionArry);
                        questionArry.add(questionObj);
                    }
                    // flag 2: encode without line breaks
                    String encodeJson = Base64.encodeToString(questionArry.toString().getBytes("UTF-8"), 2);
                    // Base64 keeps the quotes and line breaks inside the JSON from breaking the
                    // single-quoted JavaScript string literal; the page's init receives the
                    // encoded text.
                    mWebView.loadUrl("javascript:init('" + encodeJson + "');");
                } catch (Exception e) {
                    // Any failure while building or sending the JSON is only logged, so the page
                    // stays without data.
                    Log.e("json", e.getMessage());
                }
            }
        }, 200);
    }
}
