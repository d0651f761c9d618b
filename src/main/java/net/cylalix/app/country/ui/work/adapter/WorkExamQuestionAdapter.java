/*
 * Shows each exam question as a list row holding a WebView that loads a local HTML page and is
 * then handed the question as Base64-encoded JSON through a JavaScript init call. getView inflates
 * a row and creates a WebViewClientExt that holds the row's current bean and index. Recycled rows
 * reuse that client through mWebViewClients, so new data is sent at once if the page has finished
 * loading, or else when onPageFinished fires. The page calls back through the "jslistener"
 * interface. Join and analysis clicks are forwarded on the UI thread to OnBtnClickedListener, and
 * height reports resize the WebView.
 */
package net.cylalix.app.country.ui.work.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.WorkQualityQuestionBean;
import net.cylalix.app.country.entity.WorkQuatilyQuestionOptionBean;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.country.utils.Base64;
import net.cylalix.app.country.utils.DisplayUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkExamQuestionAdapter extends ArchivesAutoLoadAdapter<WorkQualityQuestionBean>{
	
	
	
	private LayoutInflater mLayoutInflater;
	private List<WorkQualityQuestionBean> mList;
	private Context mContext;
	private OnBtnClickedListener mOnBtnClickedListener;
	/**
	 * Links each row's WebView to the client made for it in initWebView, so a recycled view's
	 * client can be given new data; in this class entries are only ever added.
	 */
	private Map<WebView,WebViewClientExt> mWebViewClients=new HashMap<WebView,WebViewClientExt>();
	
	public WorkExamQuestionAdapter(Context context,List<WorkQualityQuestionBean> list,OnBtnClickedListener l){
		super(context,list);
		mLayoutInflater=LayoutInflater.from(context);
		mContext=context;
		mList=list;
		mOnBtnClickedListener=l;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows rather than failing.
		return mList==null?0:mList.size();
	}

	@Override
	public WorkQualityQuestionBean getItem(int position) {
		return mList==null?null:mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		
		final WorkQualityQuestionBean bean=mList.get(position);
		ViewHolder holder;
		if(v==null){
			
			v=mLayoutInflater.inflate(R.layout.work_exam_question_list_item, null);
			holder=new ViewHolder();
			holder.webView=(WebView)v.findViewById(R.id.webView);
			holder.webView.setTag(bean.getQuesId());
			// Registering the interface before initWebView starts the load lets the page reach
			// jslistener.
			setWebJsListener(holder.webView);
			initWebView(holder.webView,bean,position);
			v.setTag(holder);	
			
			
		}else{
			
			// the page may still be loading in a recycled view; the client pushes the new data
			// now if loaded, or once loading finishes
			holder=(ViewHolder)v.getTag();
			holder.webView.setTag(bean.getQuesId());
			setWebJsListener(holder.webView);
			// With no stored client for this view, the data is sent straight to the page, which
			// assumes it has already loaded.
			WebViewClientExt client=mWebViewClients.get(holder.webView);
			if(client!=null){
				client.setData(bean,position);
			}else{
				setWebData(holder.webView,bean,position);
			}
			
		}
		return v;
	}
	

	class ViewHolder{
		
		WebView webView;
	} 
	
	/**
	 * Turns on JavaScript, hides the scrollbars and starts loading the asset page. Data is not
	 * sent here but from the client once the page finishes.
	 */
	private void initWebView(WebView webView,WorkQualityQuestionBean bean,int index){
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		// The client keeps the bean and index passed here, or later given to setData, and sends
		// those once loading finishes.
		WebViewClientExt webViewClient=new WebViewClientExt(webView,bean,index);
		webView.setWebViewClient(webViewClient);
		mWebViewClients.put(webView,webViewClient);
		webView.loadUrl("file:///android_asset/exam/teacherSendQuestionList.html");
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setWebJsListener(WebView webView){
		// removeJavascriptInterface exists only from HONEYCOMB on, so older devices skip the
		// removal.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			webView.removeJavascriptInterface("jslistener");
		}
        webView.addJavascriptInterface(new JavaScriptInterface(webView), "jslistener");
	}
	
	/**
	 * Builds the JSON the page's init function reads: content, difficulty, join state, id, list
	 * index, type and an optionList. For a bean with two options, optionList holds two objects,
	 * each with content and orderABC. The index is included so the page can echo it back in its
	 * click callbacks. Any exception, such as a null option list, is logged and the row is left
	 * without data.
	 */
	private void setWebData(WebView webView,WorkQualityQuestionBean questionBean,int index){
		try{
			
			List<WorkQuatilyQuestionOptionBean> optList=questionBean.getOptionList();
			
			JsonObject json=new JsonObject();
			json.addProperty("content", questionBean.getQuesContent());
			json.addProperty("difficult", WorkQualityQuestionBean.transformDegreeForJS(questionBean.getDegree()));
			json.addProperty("isJoin", questionBean.getIsJoin());
			json.addProperty("questionId", questionBean.getQuesId());
			json.addProperty("questionIndex", index);
			json.addProperty("type", WorkQualityQuestionBean.transformQuestionTypeForJS(questionBean.getQuestypeId()));

			JsonArray optionList=new JsonArray();
			for(int i=0;i<optList.size();i++){
				
				WorkQuatilyQuestionOptionBean optBean=optList.get(i);
				JsonObject opt=new JsonObject();
				opt.addProperty("content", optBean.getOpt());
				opt.addProperty("orderABC", optBean.getOptTag());
				optionList.add(opt);
			}
			json.add("optionList", optionList);
			
			// Base64 keeps the JSON safe inside the quoted JS string argument
			String encodeJson = Base64.encodeToString(json.toString().getBytes("UTF-8"), 2);
			webView.loadUrl("javascript:init('"+encodeJson+"');");
			
			
		}catch(Exception e){
			Log.e("json", e.getMessage());
		}
	}



	
	
	////////////////////////WebView////////////////////////////////

	
	class WebViewClientExt extends WebViewClient{

		
		private WebView webView;
		private WorkQualityQuestionBean questionBean;
		private int index;
		/**
		 * Becomes true on the first onPageFinished and is never reset, so every later setData call
		 * pushes straight to the page.
		 */
		private boolean pageFinished;
		
		/**
		 * Replaces the stored question. While the page is still loading, nothing is sent now, and
		 * onPageFinished sends whatever was stored last.
		 */
		void setData(WorkQualityQuestionBean questionBean,int index){
			this.questionBean=questionBean;
			this.index=index;
			if(pageFinished){
				setWebData(webView,questionBean,index);
			}
		}
		
		public WebViewClientExt(WebView webView,WorkQualityQuestionBean questionBean,int index){
			this.webView=webView;
			this.questionBean=questionBean;
			this.index=index;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pageFinished=true;
			// Sends the stored bean, which setData may have replaced during loading, so a recycled
			// row shows its newest question.
			setWebData(webView,questionBean,index);
		}
		
	}
	
	/**
	 * The page calls these methods on a WebView thread rather than the UI thread, so each method
	 * hops to the UI thread through mContext. That requires the context to be an Activity.
	 */
	class JavaScriptInterface {
		private WebView webView;
		
		public JavaScriptInterface(WebView webView){
			this.webView=webView;
		}

        @JavascriptInterface
        public void onJoinClicked(final String result) {
        	((Activity)mContext).runOnUiThread(new Runnable() {
        	    @Override
        	    public void run() {
        	    	// The result is JSON such as {"questionIndex":"3","questionId":"q"}, which
        	    	// leads to onAddOrDeleteBtnClicked(3, "q").
        	    	if(mOnBtnClickedListener!=null&&result!=null){
        	    		try {
							JSONObject json=new JSONObject(result);
							String questionIndex=json.optString("questionIndex");
							String questionId=json.optString("questionId");
							mOnBtnClickedListener.onAddOrDeleteBtnClicked(Integer.parseInt(questionIndex), questionId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
        	    	}
        	    }
        	});
        }
        
        @JavascriptInterface
        public void onAnalysisClicked(final String result) {
        	((Activity)mContext).runOnUiThread(new Runnable() {
        	    @Override
        	    public void run() {
        	    	// Parses the result the same way as onJoinClicked, but reports an analysis
        	    	// click instead.
        	    	if(mOnBtnClickedListener!=null&&result!=null){
        	    		try {
							JSONObject json=new JSONObject(result);
							String questionIndex=json.optString("questionIndex");
							String questionId=json.optString("questionId");
							mOnBtnClickedListener.onAnalysisClicked(Integer.parseInt(questionIndex), questionId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
        	    	}
        	    }
        	});
        }
        
        @JavascriptInterface
        public void onWebViewHeight(final String result) {
        	((Activity)mContext).runOnUiThread(new Runnable() {
        	    @Override
        	    public void run() {
        	    	// The page reports its content height in dip. It is converted to pixels and
        	    	// set as the WebView's height, so the row fits the question without inner
        	    	// scrolling.
        	    	int height=Integer.parseInt(result);
        	    	webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, height)));
            	    
        	    }
        	});
        }
    }
	
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return 0;
	}
	
	/**
	 * The index and id come from the values setWebData sent to the page, echoed back when a button
	 * is pressed.
	 */
	public interface OnBtnClickedListener{
		public void onAddOrDeleteBtnClicked(int index,String questionId);
		public void onAnalysisClicked(int index,String questionId);
	}

}
