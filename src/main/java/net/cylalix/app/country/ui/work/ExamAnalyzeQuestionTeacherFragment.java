/*
 * Shows a teacher's class-wide review of one exam question in a WebView page loaded from app
 * assets. newInstance packs the question and the class size as arguments. onCreateView turns them
 * into a JSON payload: for each option, whether it is right, how many students picked it and that
 * count as a share of the class, plus the answer line, the analysis and the average correct rate.
 * The payload is Base64-encoded and passed to the page's init function on load. The analysis
 * fetched by getAnalyze is pushed with setAnalyze and kept for later payloads.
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
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ExamOptionBean;
import net.cylalix.app.country.entity.ExamQuestionBean;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.ExamGetAnalyzeManager;
import net.cylalix.app.country.utils.Base64;
import net.cylalix.app.country.utils.URLImageParser;

public class ExamAnalyzeQuestionTeacherFragment extends Fragment {

    private ExamAnalyzeQuestionActivity mActivity;

    private ExamQuestionBean mQuestionBean;
    /**
     * Class size, used as the divisor for every option's pick share.
     */
    private int mStudentNum;
    private int mIndex;

    private String mPaperQuestionId;
    private int mQuestionType;
    private List<ExamOptionBean> mOptionList;

    private TextView mQuestionTitleTv;
    private LinearLayout mQuestionOptionLayout;
    private TextView mRightAnswerTv;
    private TextView mCorrectTv;
    private TextView mAnalyzeTv;

    private LayoutInflater mInflater;

    private WebView mWebView;
    /**
     * Last non-empty analysis from the server. It is kept on the fragment, so a view rebuilt later
     * includes it from the start.
     */
    private String analyze;

    /**
     * Stores the question, class size and position under "QuestionBean", "StudentNum" and "Index"
     * for initData to read back.
     */
    public static Fragment newInstance(ExamQuestionBean bean, int studentNum, int index) {
        Fragment f = new ExamAnalyzeQuestionTeacherFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("QuestionBean", bean);
        bundle.putInt("StudentNum", studentNum);
        bundle.putInt("Index", index);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (ExamAnalyzeQuestionActivity) getActivity();

        initParams();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.exam_analyze_question_teacher_fragment, null);

        // Must precede getAnalyze, since the OnEnd callback loads into mWebView, which initViews
        // assigns.
        initViews(view);

        getAnalyze();
        
        return view;
    }

    /**
     * 获取题目解析
     */
    private void getAnalyze(){
        // The start and error callbacks are empty, so a failed fetch leaves the page with the
        // bean's own analysis.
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
                
                // Only non-empty text is used. It is stored for later init payloads and escaped
                // for the single-quoted setAnalyze call; for example, a line break becomes the two
                // characters \n.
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
            mStudentNum = bundle.getInt("StudentNum");
            mIndex = bundle.getInt("Index");
            mPaperQuestionId = mQuestionBean.getId();

            mQuestionType = mQuestionBean.getType();
            // Unlike the student view, type 2 questions keep the bean's option list here; the
            // payload is built from the formatted bean regardless.
            mOptionList = mQuestionBean.getOptionList();
        }
    }

    private void initParams() {
        mInflater = LayoutInflater.from(getActivity());
    }

    private void initViews(View view) {
        mQuestionTitleTv = (TextView) view.findViewById(R.id.tv_question_title);
        mQuestionOptionLayout = (LinearLayout) view.findViewById(R.id.layout_question_option);
        mRightAnswerTv = (TextView) view.findViewById(R.id.tv_answer);
        mCorrectTv = (TextView) view.findViewById(R.id.tv_correct);
        mAnalyzeTv = (TextView) view.findViewById(R.id.tv_analyze);
        
        // 转换数据
        ExamQuestionBean formatBean = WorkUtil.formatExamQuestionBean(mQuestionBean);
        
        JsonObject questionObj = new JsonObject();
        JsonArray optionArry = new JsonArray();
        for(ExamOptionBean option:formatBean.getOptionList()){
            JsonObject optionObj = new JsonObject();
            optionObj.addProperty("content", option.getContent());
            optionObj.addProperty("checked", option.getIsRight());
            optionObj.addProperty("selectedNum", option.getResultSize());
            // The cast to double avoids integer division: 3 picks out of 12 students gives 0.25
            // rather than 0, and that value goes to decimalToPercent with the pattern "0%". With
            // mStudentNum 0 the quotient is Infinity, or NaN when nobody picked the option.
            optionObj.addProperty("percent", WorkUtil.decimalToPercent((double)option.getResultSize() / mStudentNum, "0%"));
            optionArry.add(optionObj);
        }
        questionObj.addProperty("type", mQuestionBean.getType());
        questionObj.addProperty("question", mQuestionBean.getContent());
        questionObj.add("options", optionArry);
        questionObj.addProperty("answer", getAnswer(mQuestionBean));
        // analyze is normally null at this point, as getAnalyze runs after initViews; it holds
        // text only when the view is recreated after a fetch.
        if(!TextUtils.isEmpty(analyze)){
            questionObj.addProperty("analyze", analyze);
        }else{
            questionObj.addProperty("analyze", mQuestionBean.getAnalysis());
        }
        // The average correct rate is formatted with the same "0%" pattern as the option shares.
        String correctContent = WorkUtil.decimalToPercent(mQuestionBean.getAvgCorrectRate(), "0%");
        questionObj.addProperty("correct", correctContent);
        
        mWebView = (WebView) view.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The bundled page provides init and setAnalyze; the client below calls init when loading
        // ends.
        mWebView.loadUrl("file:///android_asset/exam/analyzequestionteacher.html");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String encodeJson = "";
                try {
                    // Base64 output has no quotes or line breaks, so it fits inside the
                    // single-quoted JS literal. The payload carries the latest fetched analysis.
                    if(!TextUtils.isEmpty(analyze)){
                        questionObj.addProperty("analyze", analyze);
                    }
                    // The page receives the latest fetched analysis if one arrived before loading
                    // ended, otherwise the bean's analysis set above.
                    encodeJson = Base64.encodeToString(questionObj.toString().getBytes("UTF-8"), 2);
                    view.loadUrl("javascript:init('" + encodeJson + "');");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The teacher's answer line shows only the right answer in its highlight color, with no
     * student answer beside it.
     */
    private String getAnswer(ExamQuestionBean bean) {
        String answer = "正确答案是  ";
        String rightAnswer = bean.getAnswer();
        answer += "<font color='#2bc8a0'>" + rightAnswer + "</font>";
        return answer;
    }

    /**
     * Builds one native option row. The right option gets the right icon and highlighted text, and
     * every other option shows its letter on the unselected icon. Below that, the row shows the
     * pick count with a 人 suffix and the share in parentheses, computed the same way as in
     * initViews.
     */
    private View createOptionItem(ExamOptionBean optionBean) {
        View optionItem = mInflater.inflate(R.layout.exam_analyze_detail_teacher_item_option, null);
        TextView optionAbcTv = (TextView) optionItem.findViewById(R.id.tv_option_abc);
        TextView optionContentTv = (TextView) optionItem.findViewById(R.id.tv_option_content);
        TextView selectedNumTv = (TextView) optionItem.findViewById(R.id.tv_selected_num);
        TextView selectedCorrectTv = (TextView) optionItem.findViewById(R.id.tv_selected_correct);

        if (optionBean.getIsRight() == 1) {
            optionAbcTv.setText("");
            optionAbcTv.setBackgroundResource(R.drawable.icon_exam_option_right);
            optionContentTv.setTextColor(Color.parseColor("#2bc8a0"));
        } else {
            optionAbcTv.setText(optionBean.getOrderABC());
            optionAbcTv.setBackgroundResource(R.drawable.icon_exam_option_unselected);
            optionContentTv.setTextColor(Color.parseColor("#353535"));
        }
        URLImageParser p = new URLImageParser(optionContentTv);
        Spanned htmlSpan = Html.fromHtml(optionBean.getContent(), p, null);
        optionContentTv.setText(htmlSpan);

        int selectedNum = optionBean.getResultSize();
        selectedNumTv.setText(selectedNum + "人");
        String percent = WorkUtil.decimalToPercent((double) selectedNum / mStudentNum, "0%");
        selectedCorrectTv.setText("(" + percent + ")");

        return optionItem;
    }
}
