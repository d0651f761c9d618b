/*
 * Loads a resource's liveUrl into a WebView with JavaScript, file access and plugins enabled, and
 * shows a progress bar while the page loads. The chrome client's progress callback drives both the
 * bar and the isOnTouch flag. onTouch uses that flag so that taps only count once loading reaches
 * 100. A short tap on the page calls onAttacher on the hosting ResourcesDetailDefaultActivity.
 * resourceInfo comes from the arguments bundle set by newInstance and must be present before
 * onActivityCreated calls openFile.
 */
package net.cylalix.app.country.ui.resources;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.resources.bean.ResourcesBean;

public class ResourcesDetailPreviewFragment extends Fragment implements View.OnTouchListener {

    private BaseActivity mActivity;

    private View mParentView;

    private WebView mWebView;
    private ProgressBar mOpenLoadingBar;

    private JyUser mJyUser;

    /**
     * openFile subtracts these from the screen size; a difference is stored only when it is
     * positive.
     */
    private final static int MAX_WIDTH = 320;
    private final static int MAX_HEIGH = 630;

    private int mScreenHeigh;
    private int mScreenWidth;

    /**
     * The ACTION_DOWN position is kept in x1/y1 and the ACTION_UP position in x2/y2; onTouch
     * compares the two to tell a tap from a drag.
     */
    private float x1 =0;
    private float x2=0;
    private float y1 =0;
    private float y2=0;

    /**
     * Starts true, becomes false while a load is under 100 percent, and turns true again at 100;
     * while it is false, onTouch records and reports nothing.
     */
    private boolean isOnTouch = true;

    ResourcesBean resourceInfo;

    public static ResourcesDetailPreviewFragment newInstance(ResourcesBean resourceInfo) {
        ResourcesDetailPreviewFragment fragment = new ResourcesDetailPreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("resourceInfo", resourceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            resourceInfo = (ResourcesBean) getArguments().getSerializable("resourceInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.resources_detail_preview_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mActivity = (BaseActivity) getActivity();
        mParentView = getView();

        // The raw display size in pixels is read here so openFile can work from it.
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeigh = dm.heightPixels;

        mWebView = (WebView) mParentView.findViewById(R.id.webview);
        mOpenLoadingBar = (ProgressBar) mParentView.findViewById(R.id.myProgressBar);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d("T9", "newProgress = " + newProgress);
                // At 100 the bar is hidden and taps are accepted again. Any lower value shows the
                // bar if it was hidden, blocks taps and updates the bar's progress.
                if (newProgress == 100) {
                    isOnTouch = true;
                    mOpenLoadingBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == mOpenLoadingBar.getVisibility()) {
                        mOpenLoadingBar.setVisibility(View.VISIBLE);
                    }
                    isOnTouch = false;
                    mOpenLoadingBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            // Returning true after loading the URL in this same WebView keeps every link
            // navigation inside the fragment instead of handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel() stops the load on any certificate error, so a page with a bad
                // certificate never displays.
                handler.cancel();
            }

        });
        // The page load starts before the touch listener is set, and the progress callback has
        // already cleared isOnTouch by the time taps arrive during loading.
        openFile();
        mWebView.setOnTouchListener(this);
    }

    private void openFile() {
        // For example, a 1080x1920 screen gives differences 760 and 1290, which replace width and
        // height. A 300-pixel-wide screen gives -20, so its width stays 300.
        int widthDif = mScreenWidth - MAX_WIDTH;
        int heightDif = mScreenHeigh - MAX_HEIGH;

        if (widthDif > 0) {
            mScreenWidth = widthDif;
        }

        if (heightDif > 0) {
            mScreenHeigh = heightDif;
        }

        mWebView.loadUrl(resourceInfo.liveUrl);
    }

    @Override
    public void onPause() {
        // The current page is reloaded each time the fragment pauses, so it starts over when the
        // user comes back.
        mWebView.reload();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isOnTouch) {
            // A tap is an UP within 20 pixels of the DOWN on both axes. DOWN at (100,200) and UP
            // at (110,215) differ by 10 and 15, so it counts; UP at (130,200) differs by 30 in x
            // and does not.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                Log.d("T9", " x2 = " + x2 + " x1 = " + x1 + " y2 = " + y2 + " y1=" + y1);
                if (Math.abs(x2 - x1) < 20 && Math.abs(y2 - y1) < 20) {
                    // Only that activity type exposes onAttacher, so other hosts get no callback.
                    if (mActivity instanceof ResourcesDetailDefaultActivity) {
                        ((ResourcesDetailDefaultActivity) mActivity).onAttacher();
                    }
                }

                // Clearing the start point means an UP without a recorded DOWN is measured from
                // (0,0).
                x1 = 0;
                y1 = 0;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();
                y1 = event.getY();
            }
        }
        // Returning false leaves the event unconsumed, so the WebView still scrolls and follows
        // links normally.
        return false;
    }

}
