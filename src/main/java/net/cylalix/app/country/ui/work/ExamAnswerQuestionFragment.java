/*
 * Shows one exam question as a page of a quiz pager and records the student's choice in the host
 * activity's shared answer map, which is keyed by paper question id. Single-choice and true/false
 * rows keep one picked index and move the pager forward. Multiple-choice rows keep a local list
 * that is copied into the map on every change. Only the last page shows a commit bar. Committing
 * compares the answer count with the question count, asks for confirmation, and sends the whole
 * map through ExamAnswerManager. On success it posts a Bundle on EventBus, finishes the activity
 * and opens the student's analysis screen.
 */
package net.cylalix.app.country.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ExamBean;
import net.cylalix.app.country.entity.ExamOptionBean;
import net.cylalix.app.country.entity.ExamQuestionBean;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.ExamAnswerManager;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.utils.URLImageParser;
import net.cylalix.app.country.widget.MyCheckBox;

import org.json.JSONObject;

/**
 * One instance per question page, created through newInstance. The host must be an
 * ExamAnswerQuestionActivity, because onCreate casts to it and the listeners read its mAnswerMap
 * and mUserId.
 */
public class ExamAnswerQuestionFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds mAnswerMap, which every question fragment shares, so a choice saved here is what the
     * commit path counts and sends.
     */
    private ExamAnswerQuestionActivity mActivity;
    private TextView mQuestionTitleTv;
    private LinearLayout mQuestionOptionLayout;
    private RelativeLayout mBottomLayout;
    private Button mCommitBtn;
    
    private ExamBean mExamBean;
    private ExamQuestionBean mQuestionBean;
    /**
     * Option indexes 0..n-1 in this list are the values stored as answers, not the option letters.
     */
    private List<ExamOptionBean> mOptionList;          //选项列表
    
    /**
     * Key for this question's entry in mActivity.mAnswerMap.
     */
    private String mPaperQuestionId;                   //试卷题目id
    private LayoutInflater mInflater;        
    /**
     * Filled in option order for single-choice and true/false, so list position equals the option
     * index the listeners compare against.
     */
    private List<MyCheckBox> mCheckBoxList = new ArrayList<MyCheckBox>();
    /**
     * Current multiple-choice selection; each change is written back to the map as a fresh Integer
     * array.
     */
    private List<Integer> mAnswerCheckedList = new ArrayList<Integer>();
    
    /**
     * Set before a submit request and cleared in OnError or OnEnd, so repeated taps send only one
     * request at a time.
     */
    private boolean isRequesting;
    
    private WebView mWebView;
    /**
     * Zero-based page position, compared with getQuestionNum() - 1 to find the last page.
     */
    private int mIndex;
    
    /**
     * The keys must match those read in initData. For example, index 4 in a five-question exam
     * marks the page that shows the commit bar.
     */
    public static Fragment newInstance(ExamBean examBean, ExamQuestionBean questionBean, int index) {
        ExamAnswerQuestionFragment fragment = new ExamAnswerQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ExamBean", examBean);
        bundle.putSerializable("QuestionBean", questionBean);
        bundle.putInt("Index", index);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (ExamAnswerQuestionActivity)getActivity();
        // Runs before onCreateView, which is required because initViews reads mQuestionBean,
        // mOptionList and mExamBean.
        initData();
        initParams();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view recreation rebuilds the option rows. The builders clear their lists and
        // reload checked state from the answer map, so choices survive page recycling.
        View view = inflater.inflate(R.layout.exam_answer_question_fragment, null);
        initViews(view);
        return view;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only when the page becomes visible. The toast appears on the last page unless the
        // activity's getFromPageFromLast flag is set, and never in a one-question exam. The flag
        // is then cleared so it affects a single page change. Example: with 10 questions, reaching
        // index 9 normally shows the toast.
        if (isVisibleToUser) {
            if (isLastQuestion(mIndex)
                    && !mActivity.getFromPageFromLast()
                    && mExamBean.getQuestionNum() != 1) {
                Toast.makeText(mActivity, "已是最后一题", Toast.LENGTH_SHORT).show();
            }
            mActivity.setFromPageFromLast(false);
        }
    }
    
    private void initData() {
        Bundle bundle = getArguments();
        // Fields stay unset without arguments; newInstance always supplies all three keys.
        if (bundle != null) {
            mExamBean = (ExamBean)bundle.getSerializable("ExamBean");
            mQuestionBean = (ExamQuestionBean)bundle.getSerializable("QuestionBean");
            mIndex = bundle.getInt("Index");
            // Answers are keyed by the question's id rather than by pager index.
            mPaperQuestionId = mQuestionBean.getId();
            mOptionList = mQuestionBean.getOptionList();
        }
    }
    
    private void initParams() {
        mInflater = LayoutInflater.from(getActivity());
    }
    
    private void initViews(View view) {
        mWebView = (WebView)view.findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mQuestionTitleTv = (TextView)view.findViewById(R.id.tv_question_title);
        mQuestionOptionLayout = (LinearLayout)view.findViewById(R.id.layout_question_option);
        mBottomLayout = (RelativeLayout)view.findViewById(R.id.layout_bottom);
        mCommitBtn = (Button)view.findViewById(R.id.btn_commit);
        mCommitBtn.setOnClickListener(this);
        // The commit bar appears only on the final page.
        if (isLastQuestion(mIndex)) {
            mBottomLayout.setVisibility(View.VISIBLE);
        } else {
            mBottomLayout.setVisibility(View.GONE);
        }
        
        // Type 0 is single choice, 1 is multiple choice and 2 is true/false. Any other value gets
        // no prefix and no option rows.
        String questionTypeStr = "";
        int questionType = mQuestionBean.getType();
        if (questionType == 0) {
            questionTypeStr = "(单选) ";
            createRadioItem(mQuestionBean.getContent());
        } else if (questionType == 1) {
            questionTypeStr = "(多选) ";
            createCheckBoxItem(mQuestionBean.getContent());
        } else if (questionType == 2) {
            questionTypeStr = "(判断) ";
            createTfngItem();
        }
        URLImageParser parser = new URLImageParser(mQuestionTitleTv);
        // Builds the title as a grey type prefix followed by the question HTML, such as "(多选) "
        // before the content. URLImageParser is passed as the image getter for img tags in the
        // content.
        Spanned htmlSpan = Html.fromHtml("<font color='#a1a1a1'>" + questionTypeStr + "</font>" + mQuestionBean.getContent(), parser, null);
        mQuestionTitleTv.setText(htmlSpan);
    }
    
    //创建判断题答案列表
    private void createTfngItem() {
        // The two options are built locally instead of from mOptionList, so the stored answer is 0
        // for 对 and 1 for 错.
        List<ExamOptionBean> tempOptionList = new ArrayList<ExamOptionBean>();
        for (int i = 0; i < 2; i++) {
            ExamOptionBean optionBean = new ExamOptionBean();
            if (i == 0) {
                optionBean.setOrderABC("A");
                optionBean.setContent("对");
            } else {
                optionBean.setOrderABC("B");
                optionBean.setContent("错");
            }
            optionBean.setOrderNum(i);
            tempOptionList.add(optionBean);
        }
        
        // Null when the question has no saved answer yet; otherwise the saved index array is used
        // to pre-check a row.
        Integer[] answerArray = mActivity.mAnswerMap.get(mPaperQuestionId);
        mCheckBoxList.clear();
        for (int i = 0; i < tempOptionList.size(); i++) {
            ExamOptionBean optionBean = tempOptionList.get(i);
            String optionAbc = optionBean.getOrderABC();
            String optionContent = optionBean.getContent();
            View optionItem = mInflater.inflate(R.layout.exam_question_option_item, null);
            MyCheckBox myCheckbox = (MyCheckBox)optionItem.findViewById(R.id.check_box);
            myCheckbox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            myCheckbox.setIndexText(optionAbc);
            myCheckbox.setText(optionContent);
            if (answerArray != null) {
                for (int j = 0; j < answerArray.length; j++) {
                    if (i == answerArray[j]) {
                        myCheckbox.setChecked(true);
                        break;
                    }
                }
            }
            
            // Captures the loop index for the listener.
            final int answerIndex = i;
            myCheckbox.setOnMyCheckBoxClickListener(new MyCheckBox.OnMyCheckBoxClickListener() {
                
                @Override
                public void onMyCheckBoxClick(View v, boolean isChecked) {
                    // Checking a row replaces the map entry with a one-element array and unchecks
                    // every other row, so only one stays checked, then advances the pager.
                    // Unchecking removes the entry, so the question counts as unanswered again.
                    if (isChecked) {
                        //先移除此题的记录
                        mActivity.mAnswerMap.remove(mPaperQuestionId);
                        Integer[] answerCheckedArray = new Integer[1];
                        answerCheckedArray[0] = answerIndex;
                        mActivity.mAnswerMap.put(mPaperQuestionId, answerCheckedArray);
                        
                        for (int i = 0; i < mCheckBoxList.size(); i++) {
                            if (answerIndex == i) {
                                mCheckBoxList.get(i).setChecked(true);
                            } else {
                                mCheckBoxList.get(i).setChecked(false);
                            }
                        }
                        // Moves to the next page; on the last page setViewPagerItem does nothing.
                        setViewPagerItem(mIndex);
                    } else {
                        mActivity.mAnswerMap.remove(mPaperQuestionId);
                        for (int i = 0; i < mCheckBoxList.size(); i++) {
                            mCheckBoxList.get(i).setChecked(false);
                        }
                    }
                }
            });
            mCheckBoxList.add(myCheckbox);
            mQuestionOptionLayout.addView(optionItem);
        }
    }
    
    //创建单选题答案列表
    private void createRadioItem(String question) {
        RadioGroup radioGroup = new RadioGroup(getActivity());
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        
        // Same restore and selection logic as createTfngItem, but the options and stored indexes
        // come from mOptionList.
        Integer[] answerArray = mActivity.mAnswerMap.get(mPaperQuestionId);
        mCheckBoxList.clear();
        for (int i = 0; i < mOptionList.size(); i++) {
            ExamOptionBean optionBean = mOptionList.get(i);
            String optionAbc = optionBean.getOrderABC();
            String optionContent = optionBean.getContent();
            View optionItem = mInflater.inflate(R.layout.exam_question_option_item, null);
            MyCheckBox myCheckbox = (MyCheckBox)optionItem.findViewById(R.id.check_box);
            myCheckbox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            myCheckbox.setIndexText(optionAbc);
            myCheckbox.setText(optionContent);
            if (answerArray != null) {
                for (int j = 0; j < answerArray.length; j++) {
                    if (i == answerArray[j]) {
                        myCheckbox.setChecked(true);
                        break;
                    }
                }
            }
            
            final int answerIndex = i;
            myCheckbox.setOnMyCheckBoxClickListener(new MyCheckBox.OnMyCheckBoxClickListener() {
                
                @Override
                public void onMyCheckBoxClick(View v, boolean isChecked) {
                    // Same single-selection rule as the true/false listener: the entry is replaced
                    // on check and removed on uncheck.
                    if (isChecked) {
                        //先移除此题的记录
                        mActivity.mAnswerMap.remove(mPaperQuestionId);
                        Integer[] answerCheckedArray = new Integer[1];
                        answerCheckedArray[0] = answerIndex;
                        mActivity.mAnswerMap.put(mPaperQuestionId, answerCheckedArray);
                        
                        for (int i = 0; i < mCheckBoxList.size(); i++) {
                            if (answerIndex == i) {
                                mCheckBoxList.get(i).setChecked(true);
                            } else {
                                mCheckBoxList.get(i).setChecked(false);
                            }
                        }
                        setViewPagerItem(mIndex);
                    } else {
                        mActivity.mAnswerMap.remove(mPaperQuestionId);
                        for (int i = 0; i < mCheckBoxList.size(); i++) {
                            mCheckBoxList.get(i).setChecked(false);
                        }
                    }
                }
            });
            mCheckBoxList.add(myCheckbox);
            mQuestionOptionLayout.addView(optionItem);
        }
    }
    
    //创建多选题答案列表
    private void createCheckBoxItem(String question) {
        // Cleared first because the view can be rebuilt; the list is then reloaded from the shared
        // map.
        mAnswerCheckedList.clear();
        Integer[] answerArray = mActivity.mAnswerMap.get(mPaperQuestionId);
        if (answerArray != null) {
            for (int i = 0; i < answerArray.length; i++) {
                mAnswerCheckedList.add(answerArray[i]);
            }
        }
        for (int i = 0; i < mOptionList.size(); i++) {
            ExamOptionBean optionBean = mOptionList.get(i);
            String optionAbc = optionBean.getOrderABC();
            String optionContent = optionBean.getContent();
            View optionItem = mInflater.inflate(R.layout.exam_question_option_item, null);
            MyCheckBox myCheckbox = (MyCheckBox)optionItem.findViewById(R.id.check_box);
            myCheckbox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            myCheckbox.setIndexText(optionAbc);
            myCheckbox.setText(optionContent);
            // Pre-checks this row if its index is in the restored selection.
            for (int j = 0; j < mAnswerCheckedList.size(); j++) {
                if (i == mAnswerCheckedList.get(j)) {
                    myCheckbox.setChecked(true);
                    break;
                }
            }
            
            final int answerIndex = i;
            myCheckbox.setOnMyCheckBoxClickListener(new MyCheckBox.OnMyCheckBoxClickListener() {
                
                @Override
                public void onMyCheckBoxClick(View v, boolean isChecked) {
                    // No auto-advance for multiple choice. Example: checking 0 then 2 stores [0,
                    // 2]; unchecking 0 stores [2]; unchecking 2 removes the entry. The contains
                    // test keeps an index from being added twice.
                    if (isChecked) {
                        if (!mAnswerCheckedList.contains(answerIndex)) {
                            mAnswerCheckedList.add(answerIndex);
                            
                            //保存选择答案的记录
                            Integer[] answerCheckedArray = mAnswerCheckedList.toArray(new Integer[mAnswerCheckedList.size()]);
                            mActivity.mAnswerMap.put(mPaperQuestionId, answerCheckedArray);
                        }
                    } else {
                        if (mAnswerCheckedList.contains(answerIndex)) {
                            // The Integer cast selects remove(Object); without it, remove(int)
                            // would drop the element at that position instead of that value.
                            mAnswerCheckedList.remove((Integer)answerIndex);
                        }
                        
                        // An empty selection removes the entry, so isAnswerFinished counts the
                        // question as unanswered.
                        if (mAnswerCheckedList.isEmpty()) {
                            mActivity.mAnswerMap.remove(mPaperQuestionId);
                        } else {
                            Integer[] answerCheckedArray = mAnswerCheckedList.toArray(new Integer[mAnswerCheckedList.size()]);
                            mActivity.mAnswerMap.put(mPaperQuestionId, answerCheckedArray);
                        }
                    }
                }
            });
            mQuestionOptionLayout.addView(optionItem);
        }
    }
    
    private boolean isLastQuestion(int index) {
        // Example: with 5 questions, index 4 is last.
        return index == mExamBean.getQuestionNum() - 1;
    }
    
    //跳转下一题
    private void setViewPagerItem(int index) {
        // There is no page after the last one, so nothing moves.
        if (isLastQuestion(index)) {
            return;
        }
        mActivity.setViewPagerCurItem(index + 1);
    }
    
    //是否已回答所有问题
    private boolean isAnswerFinished() {
        // Counts entries in the shared map against the question list size. This count is accurate
        // only because empty selections are removed rather than stored. Example: 10 questions and
        // 7 entries show "还有3道题未完成".
        if (mActivity.mAnswerMap.size() != mExamBean.getQuestionList().size()) {
            int unFinishNum = mExamBean.getQuestionList().size() - mActivity.mAnswerMap.size();
            Toast.makeText(mActivity, String.format("还有%d道题未完成，请完成后提交", unFinishNum), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    
    private void sendAnswer() {
        // Returns at once while a request is in flight.
        if (isRequesting) {
            return;
        } else {
            isRequesting = true;
        }
        
        ExamAnswerManager manager = new ExamAnswerManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                // The progress dialog shown here is dismissed in OnError or OnEnd.
                mActivity.showDialog("正在提交");
            }

            @Override
            public void OnError(String error) {
                // Cleared before the activity check, so the flag resets even when the screen is
                // gone.
                isRequesting = false;
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                mActivity.dismissdialog();
            }

            @Override
            public void OnEnd(String result) {
                // The dialog is dismissed only while the activity is alive, but the flag is reset
                // in every case.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    mActivity.dismissdialog();
                }
                isRequesting = false;
                
                try {
                    // A null result ends handling with no message. The response must contain the
                    // string fields desc and result; if either is missing, getString throws and
                    // the catch block handles it.
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        String desc = jsonObject.getString("desc");
                        String resultStr = jsonObject.getString("result");
                        
                        Log.e("ExamAnswer", "sendAnswer, result = " + resultStr + " desc = " + desc);
                        
                        // "000000" is the success code. The result event is posted before finish,
                        // then the analysis screen opens with this student and mExamBean's id.
                        if (resultStr.equals("000000")) {
                            //回答问题成功
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            int rightNum = dataObj.getInt("rightNum");
                            sendSubmitSuccessMsg(rightNum);
                            getActivity().finish();
                            Intent intent = new Intent(getActivity(), ExamAnalyzeDetailStudentActivity.class);
                            intent.putExtra("StudentId", mActivity.mUserId);
                            intent.putExtra("PaperId", mExamBean.getId());
                            startActivity(intent);
                        } else {
                            // Any other code shows the server's desc text.
                            Toast.makeText(getActivity(), desc, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch(Exception e) {
                    Log.e("ExamAnswer", "sendAnswer, handle result failed", e);
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Toast.makeText(getActivity(), "提交结果异常，请稍后确认提交状态", Toast.LENGTH_SHORT).show();
                    }
                    
                }
            }});
        // The paper id comes from the first question, so the question list must not be empty.
        String paperId = mExamBean.getQuestionList().get(0).getPaperId();
        // Sends every stored answer, not just this page's.
        manager.send(mActivity.mUserId, paperId, mActivity.mAnswerMap);
    }
    
    //发送解答试卷记录给上个页面
    private void sendSubmitSuccessMsg(int rightNum) {
        // Subscribers read these keys from the Bundle; hasSubmit is set to 2 and rightNum comes
        // from the server response.
        Bundle bundle = new Bundle();
        bundle.putBoolean("exam_submitSuccess", true);
        bundle.putString("hwId", mExamBean.getId());
        bundle.putString("classId", mExamBean.getClassId());
        bundle.putInt("rightNum", rightNum);
        bundle.putInt("hasSubmit", 2);
        // Delivered to EventBus subscribers that accept a Bundle.
        EventBus.getDefault().post(bundle);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_commit:
            // When all questions are answered, a confirmation dialog appears and only its right
            // button sends. Otherwise isAnswerFinished has already shown how many remain, and the
            // pager is asked for mIndex + 1.
            if (isAnswerFinished()) {
                final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
                dialogBuilder
                    .withTitle("提交后将不可更改，确认提交？")
                    .withMessage(null)
                    .withDividerColor(null)
                    .withButtonLeftText("取消")
                    .withButtonRightText("确定")
                    .setButtonLeftClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                        }
                    })
                    .setButtonRightClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                            sendAnswer();
                        }
                    })
                    .show();
            } else {
                mActivity.setViewPagerCurItem(mIndex + 1);
            }
            break;
        default:
            break;
        }
    }
}
