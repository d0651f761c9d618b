/*
 * Runs one exam-answering screen: the paper's questions are fetched from the server, turned into a
 * JSON payload and handed to a local HTML page in a WebView, which draws and tracks the answers.
 * The page reports back through the "jslistener" bridge: which questions are answered (for the
 * bottom number grid), the current slide, the draft answers to save in preferences, and the final
 * answer set to submit. Loading needs both the finished page and the fetched ExamBean, so loadNet
 * is called from both sides and only the second call does the work. Fetching and submitting share
 * the isRequesting flag, so only one of them runs at a time.
 */
package net.cylalix.app.country.ui.work;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ExamBean;
import net.cylalix.app.country.entity.ExamOptionBean;
import net.cylalix.app.country.entity.ExamQuestionBean;
import net.cylalix.app.country.entity.ExamRequestBean;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.ExamAnswerDetailManager;
import net.cylalix.app.country.manager.ExamAnswerManager;
import net.cylalix.app.country.manager.JyUserPaserManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.utils.Base64;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.DisplayUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 考试答题
 */

public class ExamAnswerQuestionActivity extends BaseActivity implements View.OnClickListener
{
    private TextView mQuestionCurIndexTv;
    private TextView mQuestionNumTv;

    private String mPaperId;
    /**
     * Person id sent with every request; for a parent account initParams replaces it with the
     * first child's id.
     */
    public String mUserId;
    private String mUserType;
    private ExamBean mExamBean;

    /**
     * Set by requestData and sendAnswer and cleared in their callbacks, so a second tap while a
     * call is pending returns at once.
     */
    private boolean isRequesting = false;

    private RelativeLayout mRefreshLayout;
    
    private LinearLayout mBottomLayout;
    private RelativeLayout mBottomMoreLayout;
    
    private GridView mGridView;
    private MyGridAdapter mGridAdapter;
    
    private View mCoverView;
    private TextView mCommitTv;
    
    private JyUser mJyUser;

    private List<ExamQuestionBean> mQuestionList;
    
    private String nextActivity;  //判断由哪个Activity到达本Activity
    
    private RelativeLayout mGuideLayout;  //引导页
    
    private static String SHOW_GUIDE = "ANSWER_QUESTION_GUIDE_SHOW";
    
    //js插件
    private WebView mWebView;
    /**
     * Set once the local page has loaded; before that the page's JavaScript functions cannot be
     * called, and loadNet does nothing.
     */
    private boolean isPageFinished;
    private RelativeLayout mWebLayout;
    
    /**
     * Ids of answered questions, as last reported by the page through getAnswerData; the grid
     * adapter colours these cells.
     */
    private List<String> mAnsweredQuestionList = new ArrayList<String>();
    /**
     * Zero-based slide index restored from preferences in loadNet and passed to setJsPageIndex.
     */
    private int mLastIndex;
    
    /**
     * Answer set to submit, filled by the bridge's submit callback: question id mapped to the
     * chosen option indexes, sent as is by sendAnswer.
     */
    public HashMap<String, Integer[]> mAnswerMap = new HashMap<String, Integer[]>();

    /**
     * Only written and read through setFromPageFromLast and getFromPageFromLast.
     */
    public boolean mPrePageFromLast = false;

    public ExamAnswerQuestionActivity()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exam_answer_question_activity);
        // The order matters: initParams needs no views, and requestData's callbacks touch views
        // that initViews has already looked up.
        initData();
        initParams();
        initViews();
        requestData();
    }

    @Override
    protected void onPause() {
        // Asks the page for its draft answers; the page replies through getAnswerData2, which
        // writes them to preferences, so leaving the screen keeps the progress for the next visit.
        getJsAnswerData2();
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Paper id for the detail request; nextActivity decides in onBack whether MainActivity
            // is reopened.
            mPaperId = intent.getStringExtra("PaperId");
            nextActivity = intent.getStringExtra("nextActivity");
        }
    }

    private void initParams() {
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserType = mJyUser.getUsertype();
        mUserId = mJyUser.getPersonid();
        // Parents answer on behalf of a child: when the child list parses to at least one entry,
        // the first child's id is used; with no children the parent's own id stays.
        if (mUserType.equals(UserType.PARENT.toString())) {
            List<JyUser> chillist = JyUserPaserManager.parser(mJyUser.getChilds());
            if (chillist != null && chillist.size() != 0) {
                JyUser chilUser = chillist.get(0);
                mUserId = chilUser.getPersonid();
            }
        }
    }

    private void initViews() {
        initTitleView();
        initWebView();
        initBottomView();
    }
    
    private void initWebView(){
    	mWebView = (WebView) findViewById(R.id.webview);
    	// JavaScript must be on for the init, setCurIndex and commit calls made through loadUrl.
    	mWebView.getSettings().setJavaScriptEnabled(true);
    	mWebView.setWebViewClient(new WebViewClient() {
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			super.onPageFinished(view, url);
    			isPageFinished = true;
    			// If the exam data has not arrived yet, mExamBean is still null and loadNet
    			// returns without doing anything; OnEnd calls it again once the data is in, and by
    			// then isPageFinished is true.
    			loadNet(mExamBean);
    		}
    	});
    	mWebView.loadUrl("file:///android_asset/exam/answerquestion.html");
    	// The page calls back through this name, for example jslistener.submit(...); each public
    	// @JavascriptInterface method below is one such entry point.
    	mWebView.addJavascriptInterface(new JavaScriptInterface(), "jslistener");
    }
    
    private void initTitleView() {
        ImageButton mBackBtn = (ImageButton) findViewById(R.id.leftBtn);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);

        TextView mTitleTv = (TextView) findViewById(R.id.title);
        mTitleTv.setText("作业详情");

        mGuideLayout = (RelativeLayout) findViewById(R.id.layout_guide);
        mGuideLayout.setOnClickListener(this);
        // The guide shows until it is tapped once; the click handler then stores false under the
        // same key.
        boolean isShow = EyuPreference.I().getBoolean(SHOW_GUIDE, true);
        if (isShow) {
            mGuideLayout.setVisibility(View.VISIBLE);
        }
        else {
            mGuideLayout.setVisibility(View.GONE);
        }
    }

    private void initBottomView() {
        mRefreshLayout = (RelativeLayout) findViewById(R.id.layout_refresh);
        mWebLayout = (RelativeLayout) findViewById(R.id.layout_web);
        mBottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        mCoverView = findViewById(R.id.view_cover);
        mCommitTv = (TextView) findViewById(R.id.tv_commit);
        mBottomMoreLayout = (RelativeLayout) findViewById(R.id.layout_bottom_more);
        mQuestionCurIndexTv = (TextView) findViewById(R.id.tv_bottom_cur_index);
        mQuestionNumTv = (TextView) findViewById(R.id.tv_bottom_count);

        mGridView = (GridView) findViewById(R.id.gridView);
        mBottomLayout.setVisibility(View.GONE);
        
        mRefreshLayout.setOnClickListener(this);
        mCommitTv.setOnClickListener(this);
        mCoverView.setOnClickListener(this);
        mBottomMoreLayout.setOnClickListener(this);

        
        int screenWidth = DisplayUtil.getScreenWidth(this);
        int itemWidht = DisplayUtil.dip2px(this, 37f);
        int width = DisplayUtil.dip2px(this, 17f);
        // Splits the width left after five 37dp cells and two 17dp side margins over four gaps.
        // For example, if the screen is 1080 px and dip2px gives 111 and 51, that is (1080 - 555 -
        // 102) / 4 = 105 px, with integer division dropping the remainder.
        int horizontalSpacing = (screenWidth - itemWidht * 5 - width * 2) / 4;
        mGridView.setHorizontalSpacing(horizontalSpacing);
        
        mGridAdapter = new MyGridAdapter(this);
        mGridView.setAdapter(mGridAdapter);

        // The grid starts collapsed; the bottom bar itself stays GONE until the page reports
        // loadDataFinish.
        hideBottomView();
    }

    private void notifyGridAdapter() {
        if (mGridAdapter != null) {
            mGridAdapter.notifyDataSetChanged();
        }
    }

    private void setQuestionNum(int num) {
        // Shows the total as "/n", next to the current number set by setQuestionCurIndex.
        mQuestionNumTv.setText("/" + String.valueOf(num));
    }
    
    private void setQuestionCurIndex(int num) {
        mQuestionCurIndexTv.setText(String.valueOf(num));
    }

    private void setJsPageIndex(int index) {
    	// The page takes a zero-based index while the label counts from one, so index 0 shows "1".
    	mWebView.loadUrl("javascript:setCurIndex(" + index + ");");
    	setQuestionCurIndex(index+1);
    }
    
    private void getJsAnswerData(){
    	// The page answers by calling getAnswerData with the ids of answered questions, which then
    	// recolours the grid.
    	mWebView.loadUrl("javascript:getJsAnswerData();");
    }
    
    private void getJsAnswerData2(){
    	if(mWebView != null){
    		// Null-checked because onPause can come before the WebView is set up.
    		mWebView.loadUrl("javascript:getJsAnswerData2();");
    	}
    }
    
    private void clickCommit(){
    	// The page then reports either unfinish with a count of open questions or submit with the
    	// answer JSON.
    	mWebView.loadUrl("javascript:commit();");
    }
    
    private void saveAnswerData(String data, int lastIndex){
    	// Drafts are keyed by exam id and the logged-in user's own person id, so each paper and
    	// account keeps its own draft.
    	EyuPreference.I().putString("AnswerData_" + mExamBean.getId() + "_" + mJyUser.getPersonid(), data);
    	EyuPreference.I().putInt("AnswerLastIndex_" + mExamBean.getId() + "_" + mJyUser.getPersonid(), lastIndex);
    }
    
    /**
     * Defaults to 0, the first slide, when nothing has been saved.
     */
    private int readAnswerLastIndex(){
    	return EyuPreference.I().getInt("AnswerLastIndex_" + mExamBean.getId() + "_" + mJyUser.getPersonid(), 0);
    }
    
    private HashMap<String, Integer[]> readAnswerData(){
    	HashMap<String, Integer[]> answerMap = new HashMap<String, Integer[]>();
    	String str = EyuPreference.I().getString("AnswerData_" + mExamBean.getId() + "_" + mJyUser.getPersonid(), "");
    	// Expects a JSON array like [{"id":"q1","answer":[0,2]}], which becomes q1 → {0, 2}. An
    	// empty string gives an empty map; on a JSONException, entries read before the bad one are
    	// kept.
    	if(!TextUtils.isEmpty(str)){
    		try {
				JSONArray arry = new JSONArray(str);
				for(int i=0; i<arry.length(); i++){
					JSONObject obj = arry.getJSONObject(i);
					JSONArray answerArry = obj.optJSONArray("answer");
					Integer[] answerInArry = new Integer[answerArry.length()];
					for(int j=0; j<answerArry.length(); j++){
						answerInArry[j] = answerArry.getInt(j);
					}
					answerMap.put(obj.optString("id"), answerInArry);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	Log.i("peng", "readAnswerData----> answerDataStr = " + str);
    	return answerMap;
    }
    
    private void showBottomView(){
        if (mGridView.getVisibility() != View.VISIBLE) {
            // Asks the page for the answered ids before showing the grid, so cell colours update
            // shortly after it opens.
            getJsAnswerData();
            mGridView.setVisibility(View.VISIBLE);
            mCoverView.setVisibility(View.VISIBLE);
            // With more than 30 questions the grid needs more room, so web and bottom areas split
            // the height 4:6; otherwise the web area takes almost everything and the bottom wraps
            // its content.
            if(mQuestionList != null && mQuestionList.size() > 30){
            	mWebLayout.setLayoutParams(new LinearLayout.LayoutParams(
    					LinearLayout.LayoutParams.MATCH_PARENT,0,4));
            	mBottomLayout.setLayoutParams(new LinearLayout.LayoutParams(
    					LinearLayout.LayoutParams.MATCH_PARENT,0,6));
            }else{
            	mWebLayout.setLayoutParams(new LinearLayout.LayoutParams(
    					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,500));
            	mBottomLayout.setLayoutParams(new LinearLayout.LayoutParams(
    					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
            }
        }
    }

    private void hideBottomView(){
        // Restores the same proportions as the small-paper case of showBottomView; the visibility
        // check skips the work when the grid is already hidden.
        if (mGridView.getVisibility() != View.GONE) {
            mGridView.setVisibility(View.GONE);
            mCoverView.setVisibility(View.GONE);
            mWebLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,500));
        	mBottomLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
        }
    }

    public void setViewPagerCurItem(int item) {
    }

    public void setFromPageFromLast(boolean isFromLast) {
        mPrePageFromLast = isFromLast;
    }

    public boolean getFromPageFromLast() {
        return mPrePageFromLast;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
            onBack();
            break;
        case R.id.layout_guide:
            mGuideLayout.setVisibility(View.GONE);
            // Stored false so the guide is not shown again on later visits.
            EyuPreference.I().putBoolean(SHOW_GUIDE, false);
            break;
        
        case R.id.layout_refresh:
            requestData();
            break;
        case R.id.view_cover:
            hideBottomView();
            break;
        case R.id.tv_commit:
            clickCommit();
            break;
        case R.id.layout_bottom_more:
            showBottomView();
            break;
        default:
            break;
        }
    }

    private void requestData() {

        // A refresh tap during a running fetch or submit is ignored.
        if (isRequesting)
            return;
        isRequesting = true;
        ExamAnswerDetailManager manager = new ExamAnswerDetailManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ExamRequestBean>() {

            @Override
            public void OnStart() {
                showDialog("请稍候");
            }

            @Override
            public void OnError(String msg) {
                if (!TextUtils.isEmpty(msg) && !ExamAnswerQuestionActivity.this.isFinishing()) {
                  Toast.makeText(ExamAnswerQuestionActivity.this, msg, Toast.LENGTH_SHORT).show();  
                }
                
                if (!ExamAnswerQuestionActivity.this.isFinishing()) {
                    dismissdialog();
                }
                // The refresh bar is the retry path; tapping it calls requestData again.
                mRefreshLayout.setVisibility(View.VISIBLE);
                isRequesting = false;
            }

            @Override
            public void OnEnd(ExamRequestBean result) {
                if (result != null && result.getResult() != null){

                    // Only this result code loads the exam; any other code shows the refresh bar
                    // and a toast. The wait dialog is not dismissed here but when the page calls
                    // loadDataFinish after init.
                    if (result.getResult().equals("000000")) {
                        mRefreshLayout.setVisibility(View.GONE);
                        mExamBean = result.getBean();
                        mQuestionList = mExamBean.getQuestionList();
                        // If the page is still loading, this call does nothing and onPageFinished
                        // starts the load instead.
                        loadNet(mExamBean);
                        setQuestionNum(mExamBean.getQuestionNum());
                        setQuestionCurIndex(1);
                        notifyGridAdapter();
                    }
                    else {
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(ExamAnswerQuestionActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        dismissdialog();
                    }
                }
                // A null result, or one without a result code, changes nothing on screen, but the
                // flag is still cleared so a retry is possible.
                isRequesting = false;
            }
        });
        manager.request(mUserId, mPaperId);

    }

    /**
     * Builds the page payload on the main looper 200 ms later, so every WebView call runs on the
     * UI thread. Any exception is only logged, and then the page never gets init or a page index.
     * Until the page loaded in initWebView has finished, init does not exist yet, so nothing is
     * posted; the page's onPageFinished calls this again.
     */
    private void loadNet(final ExamBean examBean) {
    	if(examBean != null && isPageFinished){
	    	Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try {
						HashMap<String, Integer[]> answerMap = readAnswerData();
						// Draft answers and last slide are read here, so what getAnswerData2 saved
						// on pause is restored into the payload.
						mLastIndex = readAnswerLastIndex();
						
						JsonObject examObj = new JsonObject();
						JsonArray questionArry = new JsonArray();
						
						for( ExamQuestionBean bean : mQuestionList){
		    				ExamQuestionBean formatBean = WorkUtil.formatExamQuestionBean(bean);
		    				JsonObject questionObj = new JsonObject();
		    				JsonArray optionArry = new JsonArray();
			    				
		    				Integer[] selectedIndexArray = null;
		    				String id = bean.getId();
		    				// A saved entry marks options by index. For example, saved {0, 2} with
		    				// four options gives "selected":"1" on options 0 and 2 only; questions
		    				// without an entry get no marks.
		    				if(answerMap.containsKey(id)){
		    					selectedIndexArray = answerMap.get(id);
		    				}
		    				
		    				for(int i=0; i<formatBean.getOptionList().size(); i++){
		    					ExamOptionBean option = (ExamOptionBean) formatBean.getOptionList().get(i);
		    					JsonObject optionObj = new JsonObject();
		    					optionObj.addProperty("content", option.getContent());
		    					if(selectedIndexArray != null && selectedIndexArray.length > 0){
			    					for(int j=0; j<selectedIndexArray.length; j++){
			    						if(selectedIndexArray[j] == i){
			    							optionObj.addProperty("selected", "1");
			    							break;
			    						}
			    					}
		    					}
		    					optionArry.add(optionObj);
		    				}
	
		    				questionObj.addProperty("type", bean.getType());
		    				questionObj.addProperty("question", bean.getContent());
		    				questionObj.addProperty("id", bean.getId());
		    				questionObj.add("options", optionArry);
		    				questionArry.add(questionObj);
	    				}
						examObj.add("questions", questionArry);
						examObj.addProperty("chapterName", examBean.getChapterName());
		    			// The non-breaking spaces are HTML entities, so the page is expected to
		    			// render this text as HTML.
		    			examObj.addProperty("detail", examBean.getSubjectName() + "&nbsp;&nbsp;&nbsp;" 
		    								+ examBean.getCreaterName());
	                    examObj.addProperty("time", DateUtil.parserWorkDate(examBean.getCreateTime()));
	                    Log.i("peng", "-----> examObj = " + examObj.toString());
	                    // The JSON is sent as Base64 inside a quoted JavaScript string, so quotes
	                    // or line breaks in question text cannot break the injected call.
	                    String encodeJson = Base64.encodeToString(examObj.toString().getBytes("UTF-8"), 2);
		    			mWebView.loadUrl("javascript:init('" + encodeJson + "');");
			    		// Sent after init so the page can open at the restored slide; it also sets
			    		// the bottom label to that index plus one.
			    		setJsPageIndex(mLastIndex);
	                    
					} catch (Exception e) {
						net.cylalix.app.country.log.Log.e("json", e.getMessage());
					}
				}
			},200);
    	}
    }

    
    private void sendAnswer() {
        // Shares the flag with requestData, so a submit is dropped while a fetch or another submit
        // is pending.
        if (isRequesting)
            return;
        isRequesting = true;
        ExamAnswerManager manager = new ExamAnswerManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                showDialog("正在提交");
            }

            @Override
            public void OnError(String msg) {
                isRequesting = false;
                dismissdialog();
            }

            @Override
            public void OnEnd(String jsonObject) {
                // The response is expected to be JSON with "result" and "desc"; on the success
                // code, data.rightNum is also read. A parse failure is swallowed, and the flag is
                // still cleared below.
                dismissdialog();
                if (jsonObject != null) {
                    try {
                        JSONObject jb = new JSONObject(jsonObject);
                        String message = jb.getString("desc");
                        String result = jb.getString("result");
                        Log.e("peng", "sendAnswer, result = " + result + " desc = " + message);
                        if (result.equals("000000")) {
                        	// The score goes out in the EventBus message before this screen closes
                        	// and the analysis screen opens for the same student and exam.
                        	int rightNum = jb.getJSONObject("data").getInt("rightNum");
                        	sendSubmitSuccessMsg(rightNum);
                            finish();
                            Intent intent = new Intent(ExamAnswerQuestionActivity.this,ExamAnalyzeDetailStudentActivity.class);
                            intent.putExtra("StudentId", mUserId);
                            intent.putExtra("PaperId", mExamBean.getId());
                            startActivity(intent);
                        } else
                            Toast.makeText(ExamAnswerQuestionActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {}
                }
                // Cleared on every non-error reply, including failures, so the user can tap commit
                // again.
                isRequesting = false;
            }
        });

        // The paper id comes from the first question, so this needs a non-empty question list; the
        // analysis screen later gets mExamBean.getId() instead.
        String paperId = ((ExamQuestionBean) mExamBean.getQuestionList().get(0)).getPaperId();
        manager.send(mUserId, paperId, mAnswerMap);
    }

    private void sendSubmitSuccessMsg(int rightNum) {
        Bundle bundle = new Bundle();
        // Subscribers on the default EventBus receive a plain Bundle, so these keys are the
        // contract they read: the exam id, its class, the score and the hasSubmit value.
        bundle.putBoolean("exam_submitSuccess", true);
        bundle.putString("hwId", mExamBean.getId());
        bundle.putString("classId", mExamBean.getClassId());
        bundle.putInt("rightNum", rightNum);
        bundle.putInt("hasSubmit", 2);
        EventBus.getDefault().post(bundle);
    }

    /**
     * Number grid at the bottom: one cell per question, coloured by whether the page reported it
     * answered, and tapping a cell jumps the page to that question.
     */
    class MyGridAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public MyGridAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Gives zero cells before the exam data arrives, so the grid can be attached in
            // initBottomView before any data exists.
            return mQuestionList == null ? 0 : mQuestionList.size();
        }

        @Override
        public Object getItem(int position) {
            return mQuestionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(
                        R.layout.exam_answer_question_bottom_grid_item, null);

                holder.tv_question_item = (TextView) convertView.findViewById(R.id.tv_question_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            setView(position, holder);
            return convertView;
        }

        private void setView(final int position, final ViewHolder holder) {

            holder.tv_question_item.setText(String.valueOf(position + 1));
            
            // A linear search of the answered-id list for each cell; ids come from the page's
            // getAnswerData report.
            if (mAnsweredQuestionList.contains(mQuestionList.get(position).getId())) {
                holder.tv_question_item.setBackgroundResource(R.drawable.icon_exam_bottom_check_selector);
                holder.tv_question_item.setTextColor(Color.parseColor("#ffffff"));
            }
            else {
                holder.tv_question_item.setBackgroundResource(R.drawable.icon_exam_bottom_uncheck_selector);
                holder.tv_question_item.setTextColor(Color.parseColor("#999999"));
            }
            
            holder.tv_question_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The cell position is the zero-based question index, so it goes straight to
                    // setJsPageIndex before the grid collapses.
                    holder.tv_question_item.setSelected(true);
                    setJsPageIndex(position);
                	hideBottomView();
                }
            });
        }

        class ViewHolder {
            TextView tv_question_item;
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    void onBack() {
        // Only when opened with nextActivity "MainActivity" is MainActivity started again: tab 0
        // for students, tab 1 for every other user type.
        if (!TextUtils.isEmpty(nextActivity) && nextActivity.equals("MainActivity")) {
            Intent intent = new Intent(ExamAnswerQuestionActivity.this, MainActivity.class);
            if (mJyUser.getUsertype().equals(UserType.STUDENT.toString())) {

                intent.putExtra("tabIndex", 0);
            } else {
                intent.putExtra("tabIndex", 1);
            }
            startActivity(intent);
        }
        // Runs in both cases, so the back button and the title button always close this screen.
        finish();
    }
    
    /**
     * Methods the page calls through "jslistener". They run on a WebView thread, not the UI
     * thread, which is why the view updates below go through runOnUiThread.
     */
    private class JavaScriptInterface {  
    	public JavaScriptInterface() { 
        }
	    
        @JavascriptInterface
	    public void submit(String data){
        	Log.i("peng", "submit---> result = " + data);
	    	// An empty payload is ignored; otherwise the previous answer set is replaced, not
	    	// merged.
	    	if(!TextUtils.isEmpty(data)){
	    		// Each entry has the same {"id", "answer"} shape that readAnswerData parses for
	    		// drafts.
	    		mAnswerMap.clear();
                try {
                    JSONArray arry = new JSONArray(data);
                    for(int i=0; i<arry.length(); i++){
                        JSONObject obj = arry.getJSONObject(i);
                        JSONArray answerArry = obj.optJSONArray("answer");
                        Integer[] answerInArry = new Integer[answerArry.length()];
                        for(int j=0; j<answerArry.length(); j++){
                            answerInArry[j] = answerArry.getInt(j);
                        }
                        mAnswerMap.put(obj.optString("id"), answerInArry);
                    }
                    // Sending waits for the right-hand button of this confirmation dialog; the
                    // left one only closes it.
                    final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(ExamAnswerQuestionActivity.this);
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
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
	    	}
	    }  
	    

    	@JavascriptInterface
	    public void loadDataFinish(){
    		// Called by the page once init has rendered; it closes the wait dialog left open by
    		// requestData and shows the bottom bar.
    		if(!isFinishing()){
    			runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissdialog();
			    		mBottomLayout.setVisibility(View.VISIBLE);
					}
				});
    		}
	    }
    	
    	@JavascriptInterface
	    public void unfinish(int number){
    		Toast.makeText(ExamAnswerQuestionActivity.this, 
    				String.format("还有%d道题未完成，请完成后提交", number), Toast.LENGTH_SHORT).show();
	    }
    	
    	@JavascriptInterface
	    public void lastone(){
    		Toast.makeText(ExamAnswerQuestionActivity.this, "已是最后一题", Toast.LENGTH_SHORT).show();
	    }
    	
    	@JavascriptInterface
	    public void onSlideChaged(final int index){
    		Log.i("peng", "onSlideChaged------> index = " + index);
    		runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setQuestionCurIndex(index);
				}
			});
	    }
    	
    	@JavascriptInterface
	    public void getAnswerData(String result){
    		Log.i("peng", "getAnswerData------> result = " + result);
    		// Built off the UI thread and swapped in whole on the UI thread, so the adapter never
    		// sees a half-filled list; empty ids are dropped.
    		final List<String> answeredList = new ArrayList<String>();
    		try {
				JSONArray arry = new JSONArray(result);
				String questionId;
				for(int i=0; i<arry.length(); i++){
					questionId = arry.optString(i);
					if(!TextUtils.isEmpty(questionId)){
						answeredList.add(questionId);
					}
				}

				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mAnsweredQuestionList.clear();
						mAnsweredQuestionList.addAll(answeredList);
						if(mGridAdapter != null){
							mGridAdapter.notifyDataSetChanged();
						}
					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
    	
    	@JavascriptInterface
	    public void getAnswerData2(String data, int lastIndex){
    		Log.i("peng", "getAnswerData2------>lastIndex = " + lastIndex + ", result = " + data);
    		saveAnswerData(data, lastIndex);
	    }
    } 

}
