/*
 * Shows a student's review of one exam question inside a WebView page loaded from app assets.
 * onCreate reads the arguments packed by newInstance and the signed-in user. onCreateView then
 * builds a JSON description of the question: the options with their right and selected flags, the
 * answer line and an analysis. It Base64-encodes that JSON, hands it to the page's init function
 * once the page finishes loading, and asks ExamGetAnalyzeManager for the question's analysis. The
 * fetched text is kept in analyze, pushed to the page with setAnalyze, and also replaces the
 * bean's analysis in any later init payload.
 */
package net.cylalix.app.country.ui.work;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ExamOptionBean;
import net.cylalix.app.country.entity.ExamQuestionBean;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.ExamGetAnalyzeManager;
import net.cylalix.app.country.utils.Base64;
import net.cylalix.app.country.utils.URLImageParser;

public class ExamAnalyzeQuestionStudentFragment extends Fragment {

    /**
     * Host activity; the cast in onCreate throws ClassCastException if the fragment is attached to
     * any other activity.
     */
    private ExamAnalyzeQuestionActivity mActivity;

    private ExamQuestionBean mQuestionBean;
    private int mIndex;

    private String mPaperQuestionId;
    private int mQuestionType;
    /**
     * For type 2 questions this is the two-option list built from the answer letters, otherwise
     * the bean's own list; the WebView payload is built from the formatted bean instead.
     */
    private List<ExamOptionBean> mOptionList;

    private TextView mQuestionTitleTv;
    private LinearLayout mQuestionOptionLayout;
    private TextView mRightAnswerTv;
    private TextView mAnalyzeTv;

    private LayoutInflater mInflater;

    /**
     * Read from the object the application stored under "eyu.user", in initParams.
     */
    public JyUser mJyUser;
    public String mUserType;

    private WebView mWebView;
    /**
     * Last non-empty analysis returned by the server. As a field of the fragment it outlives a
     * destroyed view, so a recreated view starts with it in its payload.
     */
    private String analyze;
    
    
    /**
     * Packs the question and its position under the keys "QuestionBean" and "Index", which
     * initData reads back; fragment arguments are restored when the fragment is recreated.
     */
    public static Fragment newInstance(ExamQuestionBean bean, int index) {
        Fragment f = new ExamAnalyzeQuestionStudentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("QuestionBean", bean);
        bundle.putInt("Index", index);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (ExamAnalyzeQuestionActivity) getActivity();

        // initParams runs first so the inflater and user exist; initData then fills the question
        // fields that initViews and getAnalyze read in onCreateView.
        initParams();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.exam_analyze_question_student_fragment, null);

        // initViews must come first because it assigns mWebView, which the OnEnd callback started
        // by getAnalyze loads into.
        initViews(view);
        
        getAnalyze();
        
        return view;
    }

    
    /**
     * 获取题目解析
     */
    private void getAnalyze(){
        
        // Requests the analysis by question id. The start and error callbacks do nothing, so after
        // a failed fetch the page keeps the analysis taken from the bean.
        ExamGetAnalyzeManager manager = new ExamGetAnalyzeManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                
            }

            @Override
            public void OnError(String e) {
            }

            @Override
            public void OnEnd(String data) {
                
                // A null or empty response is ignored. Otherwise the text is stored for later init
                // payloads and sent to the page at once; for example it's becomes it\'s before
                // being wrapped in setAnalyze('...').
                if(!TextUtils.isEmpty(data)){
                    analyze = data;
                    // escape for use inside a single-quoted JS string literal
                    String escaped = data.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                    mWebView.loadUrl("javascript:setAnalyze('" + escaped + "');");
                }
            }
            
        });
        manager.request(mQuestionBean.getId());
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mQuestionBean = (ExamQuestionBean) bundle.getSerializable("QuestionBean");
            mIndex = bundle.getInt("Index");
            mPaperQuestionId = mQuestionBean.getId();

            mQuestionType = mQuestionBean.getType();
            // Type 2 options are rebuilt from the right and user answer letters rather than taken
            // from the bean.
            if (mQuestionType == 2) {
                mOptionList = getStudentTfngOptionList();
            } else {
                mOptionList = mQuestionBean.getOptionList();
            }
        }
    }

    private void initParams() {
        mInflater = LayoutInflater.from(getActivity());
        // Expects a user object already saved under "eyu.user"; its user type is copied to
        // mUserType.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserType = mJyUser.getUsertype();
    }
    
    /**
     * 学生端，判断题的选项
     */
    private List<ExamOptionBean> getStudentTfngOptionList(){
        List<ExamOptionBean> tempOptionList = new ArrayList<ExamOptionBean>();
        String answer = mQuestionBean.getAnswer();
        String userAnswer = mQuestionBean.getResult().getUserAnswer();
        
        // Both answers go through WorkUtil.letterToNum; a -1 from either one returns the empty
        // list.
        int rightAnswer = WorkUtil.letterToNum(answer);
        int userAnswser = WorkUtil.letterToNum(userAnswer);
        if(rightAnswer==-1 || userAnswser == -1){
            return tempOptionList;
        }
        
        // Builds exactly two options, A and B, whose orderNum equals the loop index, so the
        // numeric answers are compared with 0 and 1 directly. For example, rightAnswer 1 and
        // userAnswser 0 gives A with isRight 0 and selected 1, and B with isRight 1 and selected
        // 0.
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
            if (i == rightAnswer) {
                optionBean.setIsRight(1);
            } else {
                optionBean.setIsRight(0);
            }
            if (i == userAnswser){
                optionBean.setSelected(1);
            }else{
                optionBean.setSelected(0);
            }
            tempOptionList.add(optionBean);
        }
        return tempOptionList;
    }
    

    private void initViews(View view) {
        mQuestionTitleTv = (TextView) view.findViewById(R.id.tv_question_title);
        mQuestionOptionLayout = (LinearLayout) view.findViewById(R.id.layout_question_option);
        mRightAnswerTv = (TextView) view.findViewById(R.id.tv_answer);
        mAnalyzeTv = (TextView) view.findViewById(R.id.tv_analyze);
        
        // 转换数据
        ExamQuestionBean formatBean = WorkUtil.formatExamQuestionBean(mQuestionBean);
        
        // Each option becomes an object with content, checked (taken from isRight) and selected,
        // in the formatted list's order.
        JsonObject questionObj = new JsonObject();
        JsonArray optionArry = new JsonArray();
        for(ExamOptionBean option:formatBean.getOptionList()){
            JsonObject optionObj = new JsonObject();
            optionObj.addProperty("content", option.getContent());
            optionObj.addProperty("checked", option.getIsRight());
            optionObj.addProperty("selected", option.getSelected());
            optionArry.add(optionObj);
        }
        questionObj.addProperty("type", mQuestionBean.getType());
        questionObj.addProperty("question", mQuestionBean.getContent());
        questionObj.add("options", optionArry);
        questionObj.addProperty("answer", getAnswer(mQuestionBean));
        // analyze is usually still null here, because getAnalyze runs after initViews; it holds
        // text only when the view is recreated after an earlier fetch.
        if(!TextUtils.isEmpty(analyze)){
            questionObj.addProperty("analyze", analyze);
        }else{
            questionObj.addProperty("analyze", mQuestionBean.getAnalysis());
        }
        
        mWebView = (WebView) view.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The bundled page defines init and setAnalyze; the client set below sends it the question
        // data when loading ends.
        mWebView.loadUrl("file:///android_asset/exam/analyzequestionstudent.html");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String encodeJson = "";
                try {
                    // Base64 output has no quotes, backslashes or line breaks, so it fits inside a
                    // single-quoted JS literal without escaping. This runs on every page finish
                    // and sends the latest fetched analysis if there is one.
                    if(!TextUtils.isEmpty(analyze)){
                        questionObj.addProperty("analyze", analyze);
                    }
                    encodeJson = Base64.encodeToString(questionObj.toString().getBytes("UTF-8"), 2);
                    // getBytes with "UTF-8" keeps non-ASCII question text intact through Base64.
                    // If it throws, the error is only logged and init is not called.
                    view.loadUrl("javascript:init('" + encodeJson + "');");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    
    /**
     * Builds an HTML answer line for the page. It always shows the right answer in one font color.
     * When the student's answer differs by equals, so case and spacing count, the student's answer
     * follows in a second color. For example, right "A" with student "C" gives both parts, while
     * "A" with "A" gives only the first.
     */
    private String getAnswer(ExamQuestionBean bean) {
        String answer = "正确答案是  ";
        String rightAnswer = bean.getAnswer();
        String studentAnswer = bean.getResult().getUserAnswer();
        
        if(rightAnswer.equals(studentAnswer)){
            answer += "<font color='#2bc8a0'>" + rightAnswer + "</font>";
        }else{
            answer += "<font color='#2bc8a0'>" + rightAnswer + "</font>" + "    你选择的是  " + "<font color='#ff5a5a'>" + studentAnswer + "</font>";
        }
        return answer;
    }

    /**
     * Inflates one native option row. A right option gets the right icon, with its text colored by
     * whether the student picked it. A wrong pick gets the wrong icon and the same color as an
     * unpicked right option. Any other option shows its letter on the unselected icon.
     */
    private View createOptionItem(ExamOptionBean optionBean) {
        View optionItem = mInflater.inflate(R.layout.exam_analyze_detail_item_option, null);
        TextView optionAbcTv = (TextView) optionItem.findViewById(R.id.tv_option_abc);
        TextView optionContentTv = (TextView) optionItem.findViewById(R.id.tv_option_content);

        int isRight = optionBean.getIsRight();
        int selected = optionBean.getSelected();
        
        if (isRight == 1) {
            // The icon takes the letter's place, so the letter text is cleared.
            optionAbcTv.setText("");
            optionAbcTv.setBackgroundResource(R.drawable.icon_exam_option_right);
            
            if(selected == 1){
                optionContentTv.setTextColor(Color.parseColor("#2bc8a0"));
            }else{
                optionContentTv.setTextColor(Color.parseColor("#fe4343"));
            }
        } else {
            optionAbcTv.setBackgroundResource(R.drawable.icon_exam_option_unselected);
            if(selected == 1){
                optionAbcTv.setText("");
                optionAbcTv.setBackgroundResource(R.drawable.icon_exam_option_wrong);
                optionContentTv.setTextColor(Color.parseColor("#fe4343"));
            }else{
                optionAbcTv.setText(optionBean.getOrderABC());
                optionAbcTv.setBackgroundResource(R.drawable.icon_exam_option_unselected);
                optionContentTv.setTextColor(Color.parseColor("#353535"));
            }
        }
        URLImageParser p = new URLImageParser(optionContentTv);
        // Option content is parsed as HTML, with URLImageParser acting as the image getter for any
        // img tags in it.
        Spanned htmlSpan = Html.fromHtml(optionBean.getContent(), p, null);
        optionContentTv.setText(htmlSpan);

        return optionItem;
    }
}
