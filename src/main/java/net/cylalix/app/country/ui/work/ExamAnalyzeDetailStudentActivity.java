/*
 * Shows one student's graded result for one paper. The student and paper ids from the launching
 * intent drive a single ExamAnalyzeManager request. On a success code, the response refills
 * mQuestionList and fills the header text and a collapsible grid of numbered cells, each coloured
 * by that question's result status. A bundled HTML page renders the full questions: the page load
 * and the network response can finish in either order, and each ends in loadNet, which pushes data
 * only once both are done. Tapping a cell opens ExamAnalyzeQuestionActivity on that question, with
 * the whole list passed as JSON.
 */
package net.cylalix.app.country.ui.work;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ExamAnalyzeBean;
import net.cylalix.app.country.entity.ExamAnalyzeMemberBean;
import net.cylalix.app.country.entity.ExamOptionBean;
import net.cylalix.app.country.entity.ExamPaperBean;
import net.cylalix.app.country.entity.ExamQuestionBean;
import net.cylalix.app.country.entity.ExamRequestAnalyzeBean;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.ExamAnalyzeManager;
import net.cylalix.app.country.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.country.ui.work.adapter.ExamAnalyzeDetailAdapter;
import net.cylalix.app.country.utils.Base64;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

public class ExamAnalyzeDetailStudentActivity extends SwipeBackActivity implements View.OnClickListener {

    // 获取作业信息
    private String             mStudentId;
    private String             mPaperId;

    // 屏幕参数
    private int                mScreenWidth;
    private int                mScreenHeight;

    // 布局相关
    private LayoutInflater     mInflater;
    private TextView           mTitleTv;

    // header相关
    private View               mHeaderLayout;
    private TextView           mHeaderDescTv;
    private TextView           mDateTv;
    private TextView           mTeacherNameTv;
    private TextView           mSubjectTv;
    private TextView           mRightNumTv;
    private LinearLayout       mAllQuestionLayout;
    private TextView           mExpandTv;
    private View               mExpandLine;
    private ArchivesPullToRefreshAutoLoadListView mScrollView;
    private WebView            mWebView;
    /**
     * Set by the WebViewClient once the asset page has loaded; loadNet checks it together with a
     * non-empty question list.
     */
    private boolean            isPageFinished;

    private JyUser             mJyUser;
    private String             mUserType;
    private ExamAnalyzeDetailAdapter mAdapter;

    /**
     * Guards requestData against starting a second request while one is running; both OnError and
     * OnEnd clear it.
     */
    private boolean            isRequesting   = false;

    private ExamAnalyzeBean   mExamAnalyzeBean;
    /**
     * Cleared and refilled in place on each successful response, so the grid, the cell click
     * handler and loadNet all read the same list instance.
     */
    private List<ExamQuestionBean>   mQuestionList    = new ArrayList<ExamQuestionBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_analyze_detail_student_activity);

        // Order matters: requestData needs the ids set by initData, and the views from initViews
        // must exist before a response can fill them.
        initData();
        initParams();
        initViews();
        requestData();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave the ids null, and they are still sent to the request as they
            // are.
            mStudentId = intent.getStringExtra("StudentId");
            mPaperId = intent.getStringExtra("PaperId");
        }
    }

    private void initParams() {

        mInflater = LayoutInflater.from(this);
        mScreenWidth = DisplayUtil.getScreenWidth(this);
        mScreenHeight = DisplayUtil.getScreenHeight(this);

        // Reads the logged-in user saved under the key "eyu.user"; getUsertype is called on it
        // directly, so that object must have been saved before this screen opens.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserType = mJyUser.getUsertype();
    }

    private void initViews() {

        initTitleView();
        initHeaderView();
        initWevView();
    }

    private void initTitleView() {

        mTitleTv = (TextView) findViewById(R.id.title);
        mTitleTv.setText("作业详情");

        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);

    }

    private void initHeaderView() {

        mHeaderLayout = findViewById(R.id.headview);
        mHeaderDescTv = (TextView) mHeaderLayout.findViewById(R.id.tv_header_desc);
        mDateTv = (TextView) mHeaderLayout.findViewById(R.id.tv_date);
        mTeacherNameTv = (TextView) mHeaderLayout.findViewById(R.id.tv_teacher_name);
        mSubjectTv = (TextView) mHeaderLayout.findViewById(R.id.tv_subject);
        mRightNumTv = (TextView) mHeaderLayout.findViewById(R.id.tv_finish_info);
        mExpandTv = (TextView) mHeaderLayout.findViewById(R.id.tv_more);
        mExpandTv.setOnClickListener(this);
        mAllQuestionLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.layout_question_all);
        mExpandLine = mHeaderLayout.findViewById(R.id.view_expand_line);
        // The grid starts collapsed, so the first tap on tv_more expands it.
        mAllQuestionLayout.setVisibility(View.GONE);
        mExpandLine.setVisibility(View.GONE);
    }

    private void initWevView() {

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // onPageFinished is one of the two triggers for loadNet; if the response has not arrived
        // yet, loadNet returns on the empty list and the response path calls it later.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isPageFinished = true;
                loadNet();
            }
        });
        mWebView.loadUrl("file:///android_asset/exam/analyzedetailstudent.html");

    }

    /**
     * 设置作业头部信息及题目格子
     */
    private void setHeaderData() {

        // Called only after a successful response, with mQuestionList already refilled; each call
        // appends a fresh set of rows to mAllQuestionLayout.
        ExamPaperBean paperBean = mExamAnalyzeBean.getPaper();
        ExamAnalyzeMemberBean memberBean = mExamAnalyzeBean.getMember();

        final String title = paperBean.getTitle();

        mHeaderDescTv.setText(title);
        mSubjectTv.setText(paperBean.getSubjectName());
        mTeacherNameTv.setText(paperBean.getCreaterName());
        mDateTv.setText(DateUtil.parserWorkDate(paperBean.getCreateTime()));

        // The summary is styled in three spans: for 12 questions with 9 right, head is "全部12题
        // 正确" and num is "9", so exam_num2 covers just the "9" while exam_num1 covers the text
        // before it and the final "题".
        String head = String.format("全部%d题    正确", mQuestionList.size());
        String num = String.valueOf(memberBean.getRightNum());

        String headNum = head + num + "题";
        SpannableString sp = new SpannableString(headNum);
        sp.setSpan(new TextAppearanceSpan(this, R.style.exam_num1), 0, head.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new TextAppearanceSpan(this, R.style.exam_num2), head.length(), (head + num)
                .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new TextAppearanceSpan(this, R.style.exam_num1), (head + num).length(), headNum
                .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mRightNumTv.setText(sp, TextView.BufferType.SPANNABLE);

        // Five fixed-size cells fit per row between two side paddings. Example at 1080 px width
        // and density 3: itemWidth 111 and padding 51 give spacing (1080 - 555 - 102) / 4 = 105
        // with integer division and margin 52, so two neighbouring cells sit 104 px apart.
        int itemWidth = DisplayUtil.dip2px(this, 37f);
        int padding = DisplayUtil.dip2px(this, 17f);
        int spacing = (mScreenWidth - itemWidth * 5 - padding * 2) / 4; // 左右边均有padding值
        int margin = spacing / 2;// 平均左右各占一边

        int totalSize = mQuestionList.size();
        int lineMaxNum = 5; // 每行最多题数

        // The row count rounds up: 12 questions give ceil(2.4) = 3 rows, and an empty list gives 0
        // rows and no cells.
        int lineNum = (int) Math.ceil((float) totalSize / (float) lineMaxNum);

        for (int i = 0; i < lineNum; i++) {

            LinearLayout lineLayout = new LinearLayout(this); // 行容器
            LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT); // 列容器宽度跟父容器一样就可以在居中对齐时整体居中对齐
            if (i == 0) {
                lineParams.topMargin = 0; // 第一行没有上边距
            } else {
                lineParams.topMargin = DisplayUtil.dip2px(this, 20f); // 行与行之间的距离
            }

            lineLayout.setLayoutParams(lineParams);
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);

            // End index for row i. With 12 questions, rows 0 and 1 end at 5 and 10, and the last
            // row ends at 10 + 12 % 5 = 12; with 10 questions the last row's remainder is 0, so it
            // ends at 10 as a full row.
            int lastNum; // 本行结束位置（不含）
            if (lineNum == 1) {
                lastNum = totalSize;
            } else {
                if (i == lineNum - 1) {
                    if (totalSize % lineMaxNum == 0) {
                        lastNum = (i + 1) * lineMaxNum;
                    } else {
                        lastNum = i * lineMaxNum + totalSize % lineMaxNum;
                    }
                } else {
                    lastNum = (i + 1) * lineMaxNum;
                }
            }

            int t = i * lineMaxNum;
            for (int j = t; j < lastNum; j++) {
                // getResult must be non-null for every question, here and in getAnswer.
                int status = mQuestionList.get(j).getResult().getStatus();
                lineLayout.addView(createQuestionItem(j, status, title, itemWidth, margin));
            }

            mAllQuestionLayout.addView(lineLayout);
        }

    }

    /**
     * Builds one square numbered cell; title is captured for the click handler.
     */
    private View createQuestionItem(final int index, int status, final String title, int itemWidth,
            int margin) {

        TextView tv = new TextView(this);
        LayoutParams params = new LayoutParams(itemWidth, itemWidth);

        // Edge margins depend on index % 5, which matches the column because every row starts at a
        // multiple of 5. Column 0 has no left margin and column 4 has no right margin, so the
        // outer cells line up with the row edges.
        if (index % 5 == 0) {
            params.leftMargin = 0;
            params.rightMargin = margin;
        } else if (index % 5 == 4) {
            params.leftMargin = margin;
            params.rightMargin = 0;
        } else {
            params.leftMargin = margin;
            params.rightMargin = margin;
        }

        tv.setLayoutParams(params);
        tv.setText(String.valueOf(index + 1));
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setGravity(Gravity.CENTER);

        // Status 1 gets the green background; 2 and any other value get the red one.
        if (status == 1) {// 正确
            tv.setBackgroundResource(R.drawable.icon_exam_green_selector);
        } else if (status == 2) {// 错误
            tv.setBackgroundResource(R.drawable.icon_exam_red_selector);
        } else {

            tv.setBackgroundResource(R.drawable.icon_exam_red_selector);
        }

        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 启动问题详细页面
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<ExamQuestionBean>>() {
                }.getType();
                String questionListStr = gson.toJson(mQuestionList, listType);

                Intent intent = new Intent(ExamAnalyzeDetailStudentActivity.this,
                        ExamAnalyzeQuestionActivity.class);
                intent.putExtra("QuestionListStr", questionListStr);
                intent.putExtra("PagerIndex", index);
                intent.putExtra("Title", title);
                startActivity(intent);
            }
        });

        return tv;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.tv_more:
                // Toggles the grid and its divider together and swaps the label and arrow to match
                // the new state.
                if (mAllQuestionLayout.getVisibility() == View.VISIBLE) {
                    mAllQuestionLayout.setVisibility(View.GONE);
                    mExpandLine.setVisibility(View.GONE);
                    mExpandTv.setText("展开");
                    mExpandTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                            .getDrawable(R.drawable.icon_exam_arrow_down), null);
                } else {
                    mAllQuestionLayout.setVisibility(View.VISIBLE);
                    mExpandLine.setVisibility(View.VISIBLE);
                    mExpandTv.setText("收起");
                    mExpandTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                            .getDrawable(R.drawable.icon_exam_arrow_up), null);
                }
                break;

            default:
                break;
        }
    }

    private void requestData() {

        // A call made while a request is in flight is ignored.
        if (isRequesting) {
            return;
        }
        isRequesting = true;

        ExamAnalyzeManager manager = new ExamAnalyzeManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ExamRequestAnalyzeBean>() {

            @Override
            public void OnStart() {

                showDialog("请稍候");
            }

            @Override
            public void OnError(String result) {

                // Error text is toasted only when it is non-empty, and UI calls are skipped if the
                // activity is already finishing; the flag is reset in all cases.
                if (!TextUtils.isEmpty(result)) {
                    if (!ExamAnalyzeDetailStudentActivity.this.isFinishing()) {
                        Toast.makeText(ExamAnalyzeDetailStudentActivity.this, result,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                if (!ExamAnalyzeDetailStudentActivity.this.isFinishing()) {
                    dismissdialog();
                }
                isRequesting = false;
            }

            @Override
            public void OnEnd(ExamRequestAnalyzeBean result) {

                if (!ExamAnalyzeDetailStudentActivity.this.isFinishing()) {
                    dismissdialog();
                }

                // Only the result code "000000" counts as success; a null response or null code
                // shows nothing and just clears the flag.
                if (result != null && result.getResult() != null) {
                    if (result.getResult().equals("000000")) {
                        mExamAnalyzeBean = result.getBean();
                        mQuestionList.clear();
                        mQuestionList.addAll(mExamAnalyzeBean.getQuestionList());

                        // loadNet only posts its work, so setHeaderData runs first; the delayed
                        // script then reads the same refilled list.
                        loadNet();
                        setHeaderData();
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(ExamAnalyzeDetailStudentActivity.this, "获取数据失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }

                isRequesting = false;

            }
        });

        manager.request(mStudentId, mPaperId);
    }

    private void loadNet() {

        // Returns early until the question list is filled and the page is loaded, so whichever of
        // the two finishes last triggers the push.
        if (mQuestionList == null || mQuestionList.size() < 1) {
            return;
        }
        // Until the page loaded in initWevView has finished, init does not exist yet; the page's
        // onPageFinished calls this again.
        if (!isPageFinished) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // The call runs 200 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    // Each question becomes an object with type, question, options, answer and
                    // analyze. The options come from the bean returned by
                    // WorkUtil.formatExamQuestionBean, while the other fields are read from the
                    // original bean.
                    JsonArray questionArry = new JsonArray();
                    for (ExamQuestionBean bean : mQuestionList) {
                        ExamQuestionBean formatBean = WorkUtil.formatExamQuestionBean(bean);
                        JsonObject questionObj = new JsonObject();
                        JsonArray optionArry = new JsonArray();
                        for (ExamOptionBean option : formatBean.getOptionList()) {
                            JsonObject optionObj = new JsonObject();
                            optionObj.addProperty("content", option.getContent());
                            optionObj.addProperty("checked", option.getIsRight());
                            optionObj.addProperty("selected", option.getSelected());
                            optionArry.add(optionObj);
                        }
                        questionObj.addProperty("type", bean.getType());
                        questionObj.addProperty("question", bean.getContent());
                        questionObj.add("options", optionArry);
                        questionObj.addProperty("answer", getAnswer(bean));
                        questionObj.addProperty("analyze", bean.getAnalysis());
                        questionArry.add(questionObj);
                    }

                    // The JSON is encoded as UTF-8 bytes and then as Base64, whose alphabet has no
                    // quote characters, so quotes in question text cannot close the single-quoted
                    // argument of init early.
                    String encodeJson = Base64.encodeToString(questionArry.toString().getBytes(
                            "UTF-8"), 2);
                    mWebView.loadUrl("javascript:init('" + encodeJson + "');");

                } catch (Exception e) {
                    Log.e("json", e.getMessage());
                }

            }
        }, 200);
    }

    /**
     * Returns an HTML fragment for the page, with the correct answer in green and, when the
     * student's answer differs, the student's answer after it in red. Example: answer "B" and user
     * answer "C" give "正确答案是  <font color='#2bc8a0'>B</font>    你选择的是  <font
     * color='#ff5a5a'>C</font>". bean.getAnswer must be non-null because equals is called on it.
     */
    private String getAnswer(ExamQuestionBean bean) {

        String answer = "正确答案是  ";
        String rightAnswer = bean.getAnswer();
        String useAnswer = bean.getResult().getUserAnswer();

        if (rightAnswer.equals(useAnswer)) {
            answer += "<font color='#2bc8a0'>" + rightAnswer + "</font>";
        } else {
            answer += "<font color='#2bc8a0'>" + rightAnswer + "</font>    你选择的是  <font color='#ff5a5a'>"
                    + useAnswer + "</font>";
        }

        return answer;
    }

}
