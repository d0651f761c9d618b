/*
 * Shows one question's details in a WebView whose page comes from a bundled HTML asset, and lets
 * the teacher toggle whether the question joins the paper. The question bean and its index arrive
 * through the launch intent, and a server request then fills in the question's analysis text.
 * setWebData pushes the bean's current state into the page's init function, and the page calls
 * back through the "jslistener" interface to toggle the join flag or report its content height.
 * Leaving the screen compares the join flag with its value on entry and posts an EventBus Bundle
 * only when it changed.
 */
package net.cylalix.app.country.ui.work;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.WorkQualityQuestionBean;
import net.cylalix.app.country.entity.WorkQuatilyQuestionOptionBean;
import net.cylalix.app.country.entity.WorkResponse;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.WorkExamManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.utils.Base64;
import net.cylalix.app.country.utils.DisplayUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 习题分析
 */
public class WorkExamAnalysisActivity extends BaseActivity implements View.OnClickListener {
    private WebView mWebView;
    private WorkQualityQuestionBean mQuestionBean;
    private int mDefaultJoin;
    private int mIndex;

    /**
     * The bean goes as a Serializable extra and the index as an int; initData reads both back
     * under the same keys.
     */
    public static void launch(Context context, WorkQualityQuestionBean bean, int index) {
        Intent intent = new Intent(context, WorkExamAnalysisActivity.class);
        intent.putExtra("WorkQualityQuestionBean", bean);
        intent.putExtra("Index", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.work_exam_analysis_activity);
        initData();
        initTitleView();
        initWebView();
        getQuestionDetailData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mQuestionBean = (WorkQualityQuestionBean) intent.getSerializableExtra("WorkQualityQuestionBean");
            // -1 marks a missing index; it is passed to the page unchanged as questionIndex.
            mIndex = intent.getIntExtra("Index", -1);
            // Snapshot of the join flag on entry, compared in doBack to decide whether a change
            // message is needed.
            mDefaultJoin = mQuestionBean.getIsJoin();
        }
    }

    private void initTitleView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.leftBtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText("题目详情");
    }

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page's init can only be called once the page's script has loaded, so data is
                // pushed here; the detail request pushes it again when it returns, and whichever
                // happens last leaves the page with the full data.
                setWebData();

            }
        });
        JavaScriptInterface jsInterface = new JavaScriptInterface();
        // JavaScript in the page reaches the methods of JavaScriptInterface under the name
        // "jslistener".
        mWebView.addJavascriptInterface(jsInterface, "jslistener");
        mWebView.loadUrl("file:///android_asset/exam/teacherSendQuestioCheckAnalysis.html");
    }

    private void getQuestionDetailData() {
        WorkExamManager manager = new WorkExamManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {

            @Override
            public void OnStart() {
                showDialog("请稍候");
            }

            @Override
            public void OnError(String error) {
                if (!isFinishing()) {
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                if (!isFinishing()) {
                    dismissdialog();
                }
                // Only the "quesComment" field of the response is used; it becomes the "analysis"
                // value sent to the page.
                if (result != null && result.getResult() != null && result.getResult().equals("000000")) {
                    String data = result.getData();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String quesComment = jsonObject.optString("quesComment");
                        mQuestionBean.setQuesComment(quesComment);
                        setWebData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        manager.getQuestionDetailById(mQuestionBean.getQuesId());
    }

    /**
     * Rebuilds the whole payload from the bean on every call, so each call sends the complete
     * current state, including the join flag.
     */
    private void setWebData() {
        if (mWebView != null) {
            try {
                List<WorkQuatilyQuestionOptionBean> optList = mQuestionBean.getOptionList();
                JsonObject json = new JsonObject();
                json.addProperty("content", mQuestionBean.getQuesContent());
                json.addProperty("difficult", WorkQualityQuestionBean.transformDegreeForJS(mQuestionBean.getDegree()));
                json.addProperty("isJoin", mQuestionBean.getIsJoin());
                json.addProperty("questionId", mQuestionBean.getQuesId());
                json.addProperty("questionIndex", mIndex);
                json.addProperty("type", WorkQualityQuestionBean.transformQuestionTypeForJS(mQuestionBean.getQuestypeId()));
                json.addProperty("answer", mQuestionBean.getAnswers());
                json.addProperty("analysis", mQuestionBean.getQuesComment());
                JsonArray optionList = new JsonArray();
                for (int i = 0; i < optList.size(); i++) {
                    WorkQuatilyQuestionOptionBean optBean = optList.get(i);
                    JsonObject optJson = new JsonObject();
                    optJson.addProperty("content", optBean.getOpt());
                    optJson.addProperty("orderABC", optBean.getOptTag());
                    optionList.add(optJson);
                }
                json.add("optionList", optionList);

                // 2: no line wrapping
                String encodeJson = Base64.encodeToString(json.toString().getBytes("UTF-8"),
                        2);
                // Base64 output holds only letters, digits, '+', '/' and '=', so the JSON cannot
                // break out of the single-quoted JavaScript string, whatever quotes or newlines
                // the question text contains.
                mWebView.loadUrl("javascript:init('" + encodeJson + "');");
            } catch (Exception e) {
                // Failures are only logged, and the page is left as it was.
                Log.e("json", e.getMessage());
            }
        }
    }

    class JavaScriptInterface {
        public JavaScriptInterface() {

        }

        //选中加入试卷
        @JavascriptInterface
        public void onJoinClicked(final String result) {
            // WebView calls interface methods on its own background thread, so the bean and the
            // WebView are touched only inside runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject obj1 = new JSONObject(result);
                        String questionIndex = obj1.optString("questionIndex");
                        String questionId = obj1.optString("questionId");
                        int isJoin = mQuestionBean.getIsJoin();
                        // Flips the flag: 0 becomes 1 and any other value becomes 0. The page is
                        // then redrawn from the bean so it shows the new state.
                        if (isJoin == 0) {
                            mQuestionBean.setIsJoin(1);
                        } else {
                            mQuestionBean.setIsJoin(0);
                        }
                        setWebData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onWebViewHeight(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The page reports its height as an integer string; it is treated as dp,
                    // converted with dip2px, and applied to a full-width WebView.
                    int height = Integer.parseInt(result);
                    mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(
                            WorkExamAnalysisActivity.this, height)));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                doBack();
                break;
            default:
                break;
        }
    }

    /**
     * The system back key and the title back button both go through doBack, so either exit sends
     * the change message when needed.
     */
    @Override
    public void onBackPressed() {
        doBack();
    }

    private void doBack() {
        int isJoin = mQuestionBean.getIsJoin();
        // Compares against the value on entry, so toggling twice sends nothing, while a single
        // toggle from 0 sends IsAddQuestion true.
        if (mDefaultJoin != isJoin) {
            sendQuestionChangedMsg(isJoin == 1 ? true : false, mQuestionBean.getQuesId());
        }
        finish();
    }

    /**
     * Posted as a Bundle flagged "IsChangedQuestionChecked", carrying the new join state and the
     * question id.
     */
    private void sendQuestionChangedMsg(boolean isAdd, String questionId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsChangedQuestionChecked", true);
        bundle.putBoolean("IsAddQuestion", isAdd);
        bundle.putString("QuestionId", questionId);
        EventBus.getDefault().post(bundle);
    }
}
