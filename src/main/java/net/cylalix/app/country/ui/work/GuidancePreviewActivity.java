/*
 * Shows one guidance attachment from the launch intent: a web preview when it has a file URL, or
 * an icon, name and size card when it has none. From there the user can download, open, forward,
 * share or collect it. onCreate reads the extras, initParameters records the screen size and picks
 * the mode, and initView wires the views and loads whichever mode was picked. Downloads run
 * through xUtils HttpUtils into a path under the work guidance directory; progress updates the bar
 * directly and the size text through a Handler message. downloadFile, downloadCancel and
 * downloadEnd each reset the visibility of the download, continue, open and progress views, so the
 * bottom bar shows whichever of them ran last.
 */
package net.cylalix.app.country.ui.work;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.GuidanceExtraBean;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.GuidanceShareManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.app.AppChooseContactActivity;
import net.cylalix.app.country.ui.archives.ArchivesShareExtraActivity;
import net.cylalix.app.country.utils.FileUtil;
import net.cylalix.app.country.widget.ActionSheet;

public class GuidancePreviewActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {
    private static final String FILE_NAME = "name";
    private static final String EXTRA_URL = "extra_url";
    private ImageButton mLeftbButton, mRightButton, mDownloadCancelButton;
    private WebView mWebView;
    /**
     * x1 and y1 hold the ACTION_DOWN position and x2 and y2 the ACTION_UP position; onTouch
     * compares them to tell a tap from a drag, then resets x1 and y1 to 0.
     */
    private float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
    /**
     * Screen size in pixels from initParameters; openFile may shrink these fields by MAX_WIDTH and
     * MAX_HEIGH before putting them into the preview URL.
     */
    private int mScreenWidth, mScreenHeigh;
    /**
     * True only when the bean has a non-empty file URL; it picks the web preview over the info
     * card and is the only mode in which onTouch reacts.
     */
    private boolean isDisplayTitle;
    /**
     * Subtracted from the screen width in openFile, but only when the result stays above zero; the
     * same holds for MAX_HEIGH and the height.
     */
    private static final int MAX_WIDTH = 320;
    private static final int MAX_HEIGH = 630;
    private ProgressBar mOpenLoadingBar, mProgressBar;
    /**
     * Cleared while the WebView reports progress below 100 and set again at 100, so taps made
     * while the page loads toggle nothing.
     */
    private boolean isOnTouch = true;
    private TextView mTitTextView, mDownLoadText, mOpenFileText, mGoonDownLoadText, mUploadSize;
    private GuidanceExtraBean mExtraBean;
    /**
     * Read from the "IsExist" extra and used only by bottomDislpay to choose between the download
     * and open buttons.
     */
    private boolean isFileExist;
    private TextView mName, mSize;
    /**
     * Total size formatted once in initView and reused in the download button label and in every
     * "下载中" progress text.
     */
    private String mExtraSize;
    private ImageView mIconView;
    private RelativeLayout mGuidanceInfoLayout, mShareLayout, mDownLayout;
    private LinearLayout mDownload_bottom_info_layout;
    private HttpUtils mHttpUtils;
    /**
     * Handle of the most recently started download; it stays null until downloadFile starts one,
     * and downloadCancel and onDestroy check it before cancelling.
     */
    private HttpHandler<File> mDownloadHandler;
    /**
     * Indexes of the share action sheet buttons as matched in addAttachs; any other index does
     * nothing.
     */
    private static final int FORWORD_TO_PEOPLE = 0;
    private static final int SHARE_CLASS_CIRCLE = 1;
    private static final int COLLECT = 2;
    /**
     * Read from the "isDisplayCollect" extra, default true, and passed to the action sheet.
     */
    private boolean isDisplayCollect = true;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.work_guidance);
        // The extras are read before initParameters, which checks mExtraBean, and initView reads
        // the bean with no null check, so a launch must supply it.
        isFileExist = getIntent().getBooleanExtra("IsExist", false);
        isDisplayCollect = getIntent().getBooleanExtra("isDisplayCollect", true);
        mExtraBean = (GuidanceExtraBean) getIntent().getSerializableExtra("GuidanceExtraBean");
        // Must run before initView, which branches on isDisplayTitle and whose openFile path uses
        // the screen size.
        initParameters();
        initView();
    }

    private void initView() {
        mTitTextView = (TextView) findViewById(R.id.title);
        // TextUtils.isEmpty covers both null and "", and either one gives the fixed fallback
        // title.
        mTitTextView.setText(TextUtils.isEmpty(mExtraBean.getResourceName()) ? "导学预览" : mExtraBean.getResourceName());
        mIconView = (ImageView) findViewById(R.id.iv_extra_icon);
        mName = (TextView) findViewById(R.id.name);
        mSize = (TextView) findViewById(R.id.size);
        mUploadSize = (TextView) findViewById(R.id.uploadsize);
        mLeftbButton = (ImageButton) findViewById(R.id.leftBtn);
        mLeftbButton.setOnClickListener(this);
        mRightButton = (ImageButton) findViewById(R.id.rightBtn2);
        // The share button starts hidden; the share sheet opens from the share layout that a tap
        // on the preview shows.
        mRightButton.setVisibility(View.GONE);
        mRightButton.setOnClickListener(this);

        mDownLoadText = (TextView) findViewById(R.id.download);
        mExtraSize = WorkExtraUtil.formetFileSize(mExtraBean.getResourceSize());
        mDownLoadText.setText("下载(" + mExtraSize + ")");
        mDownLoadText.setOnClickListener(this);
        mGoonDownLoadText = (TextView) findViewById(R.id.download_next);
        mGoonDownLoadText.setOnClickListener(this);
        mOpenFileText = (TextView) findViewById(R.id.open_file);
        mOpenFileText.setOnClickListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
        mDownloadCancelButton = (ImageButton) findViewById(R.id.download_cacel);
        mDownloadCancelButton.setOnClickListener(this);
        mDownload_bottom_info_layout = (LinearLayout) findViewById(R.id.download_bottom_info_layout);
        mGuidanceInfoLayout = (RelativeLayout) findViewById(R.id.guidanceInfoLayot);
        mShareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
        mShareLayout.setOnClickListener(this);
        mDownLayout = (RelativeLayout) findViewById(R.id.downloadLayout);
        mDownload_bottom_info_layout.setOnClickListener(this);
        mOpenLoadingBar = (ProgressBar) findViewById(R.id.myProgressBar);

        mWebView = (WebView) findViewById(R.id.guidancewebview);
        // Scripts, local file access and plugins are switched on for the page loaded from the file
        // URL.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        mWebView.setWebChromeClient(new WebChromeClient() {
            // At 100 the loading bar hides and tap toggling is re-enabled; any lower value shows
            // the bar if it is hidden, sets its progress and blocks toggling.
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d("T9", "newProgress = " + newProgress);
                if (newProgress == 100) {
                    isOnTouch = true;
                    mOpenLoadingBar.setVisibility(View.INVISIBLE);
                } else {
                    isOnTouch = false;
                    if (View.INVISIBLE == mOpenLoadingBar.getVisibility()) {
                        mOpenLoadingBar.setVisibility(View.VISIBLE);
                    }
                    mOpenLoadingBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // onTouch always returns false, so the WebView still receives every event for scrolling
        // and clicks.
        mWebView.setOnTouchListener(this);

        // isDisplayTitle was set in initParameters from the file URL, so this picks preview or
        // info card exactly once.
        if (isDisplayTitle) {
            openFile();
        } else {
            initGuidanceInfo();
        }
        // 判断是否存在，来设置显示
        bottomDislpay();
    }

    private void openFile() {
        // With a 1080x1920 screen this gives 760 and 1290, and the URL gains
        // "&playWidth=760&playHeight=1290"; a screen 320 pixels wide or narrower keeps its width.
        // The fields themselves are overwritten, and openFile runs once, from initView.
        int width = mScreenWidth - MAX_WIDTH;
        int heigh = mScreenHeigh - MAX_HEIGH;
        if (width > 0)
            mScreenWidth = width;
        if (heigh > 0)
            mScreenHeigh = heigh;
        // The parameters are joined with "&", so the file URL is expected to already carry a query
        // string.
        String newUrl = mExtraBean.getFileUrl() + "&playWidth=" + mScreenWidth + "&playHeight=" + mScreenHeigh;
        mWebView.loadUrl(newUrl);
    }

    private void bottomDislpay() {
        // The continue button is hidden in both branches; only downloadCancel shows it.
        if (isFileExist) {
            mDownLoadText.setVisibility(View.GONE);
            mGoonDownLoadText.setVisibility(View.GONE);
            mOpenFileText.setVisibility(View.VISIBLE);
        } else {
            mDownLoadText.setVisibility(View.VISIBLE);
            mGoonDownLoadText.setVisibility(View.GONE);
            mOpenFileText.setVisibility(View.GONE);
        }
    }

    /**
     * 没有预览地址时显示导学信息
     */
    private void initGuidanceInfo() {
        mWebView.setVisibility(View.GONE);
        mGuidanceInfoLayout.setVisibility(View.VISIBLE);
        String extName = mExtraBean.getResourceExt();
        // Extensions are compared exactly as stored, so an upper-case "PDF" falls through to the
        // generic icon.
        if ("ppt".equals(extName) || "pptx".equals(extName)) {
            mIconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_ppt));
        } else if ("doc".equals(extName) || "docx".equals(extName)) {
            mIconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_doc));
        } else if ("xls".equals(extName) || "xlsx".equals(extName)) {
            mIconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_xls));
        } else if ("pdf".equals(extName)) {
            mIconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_pdf));
        } else if ("html".equals(extName)) {
            mIconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_html));
        } else if ("txt".equals(extName)) {
            mIconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_txt));
        } else if ("zip".equals(extName)) {
            mIconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_zip));
        } else {
            mIconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_other));
        }

        String name = mExtraBean.getResourceName();
        mName.setText(name);
        long size = mExtraBean.getResourceSize();
        mSize.setText(WorkExtraUtil.formetFileSize(size));
    }

    @Override
    protected void onDestroy() {
        // A download still running (its cancel button still shown) is cancelled, and its partial
        // file removed as the cancel button does, so a later open does not take it as complete.
        if (mDownloadHandler != null && mDownloadCancelButton.getVisibility() == View.VISIBLE) {
            // Cancelling comes before super.onDestroy, and the WebView is destroyed last, after
            // the activity teardown.
            mDownloadHandler.cancel();
            deleteFile();
        }
        super.onDestroy();
        mWebView.destroy();
    }

    private void initParameters() {
        DisplayMetrics dm = new DisplayMetrics();
        // Size of the default display in pixels, which openFile later uses as the preview play
        // size.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mScreenWidth = dm.widthPixels;
        mScreenHeigh = dm.heightPixels;
        if (mExtraBean != null) {
            Log.d("T9", " fileUrl = " + mExtraBean.getFileUrl());
            // A null bean or an empty file URL leaves isDisplayTitle false, which selects the info
            // card.
            if (!TextUtils.isEmpty(mExtraBean.getFileUrl())) {
                isDisplayTitle = true;
            }
        }
    }

    public static void launch(Context context, GuidanceExtraBean mExtraBean, boolean isFileExist,
            boolean isDisplayCollect) {
        Intent intent = new Intent(context, GuidancePreviewActivity.class);
        intent.putExtra("GuidanceExtraBean", mExtraBean);
        intent.putExtra("IsExist", isFileExist);
        intent.putExtra("isDisplayCollect", isDisplayCollect);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper, which
     * lets download callbacks update the size text through it. It overrides dispatchMessage, so
     * every message it receives is treated as a progress update.
     */
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // A message without the "downloadSize" key reads as 0.
            long size = msg.getData().getLong("downloadSize");
            Log.e("T9", "dispatchMessage =" + size);
            mUploadSize.setVisibility(View.VISIBLE);
            mUploadSize
                    .setText("下载中...(" + WorkExtraUtil.formetFileSize(size) + "/" + mExtraSize + ")");
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isDisplayTitle) {
            if (isOnTouch) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    x2 = event.getX();
                    y2 = event.getY();
                    Log.d("T9", " x2 = " + x2 + " x1 = " + x1 + " y2 = " + y2 + " y1=" + y1);
                    // A tap means both deltas lie strictly within ±20 px. For example, down at
                    // (100,200) and up at (110,195) gives deltas of 10 and -5, so each layout
                    // flips its own visibility. A 50 px swipe hides both layouts.
                    if ((x2 - x1 < 20 && x2 - x1 > -20) && (y2 - y1 < 20 && y2 - y1 > -20)) {
                        if (mShareLayout.getVisibility() == View.VISIBLE) {
                            mShareLayout.setVisibility(View.GONE);
                        } else {
                            mShareLayout.setVisibility(View.VISIBLE);
                        }
                        if (mDownLayout.getVisibility() == View.VISIBLE) {
                            mDownLayout.setVisibility(View.GONE);
                        } else {
                            mDownLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mShareLayout.setVisibility(View.GONE);
                        mDownLayout.setVisibility(View.GONE);
                    }
                    x1 = 0;
                    y1 = 0;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x1 = event.getX();
                    y1 = event.getY();
                }
            }
        }
        // The event is never consumed here, so the WebView still scrolls and handles links.
        return false;
    }

    @Override
    public void onClick(View v) {
        // The download and continue buttons both call downloadFile, which starts a new request
        // each time.
        if (v.getId() == R.id.download) {
            downloadFile();
        } else if (v.getId() == R.id.download_next) {
            downloadFile();
        } else if (v.getId() == R.id.download_cacel) {
            downloadCancel();
        } else if (v.getId() == R.id.leftBtn) {
            finish();
        } else if (v.getId() == R.id.rightBtn2 || v.getId() == R.id.shareLayout) {
            showSheetDialog();
        } else if (v.getId() == R.id.open_file) {
            openGuidanceFile();
        }

    }

    private void showSheetDialog() {
        // The student flag and isDisplayCollect decide which entries the sheet offers; the chosen
        // index goes to addAttachs.
        ActionSheet.showSheetByShare(this, new ActionSheet.OnActionSheetSelected() {
            @Override
            public void onClick(int whichButton) {
                addAttachs(whichButton);
            }
        }, null, isDisplayCollect, isStudentAccount());
    }

    private boolean isStudentAccount() {
        // Reads the user stored under "eyu.user" and compares its type string with
        // UserType.STUDENT.toString().
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        return user.getUsertype().equals(UserType.STUDENT.toString());
    }

    private void addAttachs(int whichButton) {
        if (whichButton == FORWORD_TO_PEOPLE)
            forwordToFriend();
        else {
            if (SHARE_CLASS_CIRCLE == whichButton) {
                ArchivesShareExtraActivity.launch(this, mExtraBean);
            } else if (COLLECT == whichButton) {
                addCollection();
            }
        }
    }

    private void forwordToFriend() {
        // The bean is handed to the contact picker under the "extraBean" key.
        Intent intent = new Intent(this, AppChooseContactActivity.class);
        intent.putExtra("extraBean", mExtraBean);
        startActivity(intent);
    }

    private void addCollection() {
        // A new manager and listener are made per request. Results "1", "2" and "3" show the
        // success, already collected and failure toasts; any other result, the start event and
        // errors show nothing.
        GuidanceShareManager shareManager = new GuidanceShareManager();
        shareManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
            }

            @Override
            public void OnEnd(String t) {
                Log.d("T9", " collect result = " + t);
                if ("1".equals(t)) {
                    Toast.makeText(GuidancePreviewActivity.this, R.string.setting_col_succeed, Toast.LENGTH_SHORT)
                            .show();
                } else if ("2".equals(t)) {
                    Toast.makeText(GuidancePreviewActivity.this, R.string.setting_col_repeat, Toast.LENGTH_SHORT)
                            .show();
                } else if ("3".equals(t)) {
                    Toast.makeText(GuidancePreviewActivity.this, R.string.setting_col_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The collection is saved under the person id held in EyuPreference.
        shareManager.addCollection(EyuPreference.I().getPersonId(), mExtraBean);
    }

    private String getGuidanceSavePath() {
        String baseDir = FileUtil.getWorkGuidanceFilePath();
        // The resource id and name are joined with no separator, e.g. id 42 and name "a.pdf" give
        // "<base>/42a.pdf".
        String path = baseDir + File.separator + mExtraBean.getResourceId() + mExtraBean.getResourceName();
        try {
            // Both the base directory and the target are resolved to canonical form. A name whose
            // ".." segments would lead outside the base directory, or any IOException, returns
            // null, and every caller treats null as having no usable path.
            String basePath = new File(baseDir + File.separator).getCanonicalPath();
            // The prefix ends with a separator so that a sibling directory whose name merely
            // starts with the base name does not pass the check.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!new File(path).getCanonicalPath().startsWith(prefix)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return path;
    }

    private void openGuidanceFile() {
        String path = getGuidanceSavePath();
        Log.d("T9", " file path = " + path);
        // With no usable path the tap does nothing, with no message to the user.
        if (path == null) {
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(new File(path));
            // Used for any extension not matched below, including an empty or null one.
            String dateType = "application/msword";
            String extName = mExtraBean.getResourceExt();

            if ("ppt".equals(extName) || "pptx".equals(extName)) {
                dateType = "application/vnd.ms-powerpoint";
            } else if ("doc".equals(extName) || "docx".equals(extName)) {
                dateType = "application/msword";
            } else if ("xls".equals(extName) || "xlsx".equals(extName)) {
                dateType = "application/vnd.ms-excel";
            } else if ("pdf".equals(extName)) {
                dateType = "application/pdf";
            } else if ("html".equals(extName)) {
                dateType = "text/html";
            } else if ("txt".equals(extName) || "xml".equals(extName)) {
                dateType = "text/plain";
            } else if ("zip".equals(extName)) {
                dateType = "application/x-zip-compressed";
            } else if ("apk".equals(extName)) {
                dateType = "application/vnd.android.package-archive";
            } else if ("jar".equals(extName)) {
                dateType = "application/java-archive";
            } else if ("tgz".equals(extName)) {
                dateType = "application/x-compressed";
            } else if ("wps".equals(extName)) {
                dateType = "application/vnd.ms-works";
            } else if ("flv".equals(extName)) {
                dateType = "video/x-flv";
            } else if ("gif".equals(extName)) {
                dateType = "image/gif";
            }

            // If no installed app handles the type, startActivity throws; the catch below only
            // logs it.
            intent.setDataAndType(uri, dateType);
            startActivity(intent);
        } catch (Exception e) {
            Log.d("T9", " e = " + e.getMessage());
        }

    }

    private void downloadEnd() {
        // Called from onSuccess; hiding the cancel button here also stops onDestroy from deleting
        // the finished file.
        mDownload_bottom_info_layout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mUploadSize.setVisibility(View.GONE);
        mDownloadCancelButton.setVisibility(View.GONE);
        mDownLoadText.setVisibility(View.GONE);
        mGoonDownLoadText.setVisibility(View.GONE);
        mOpenFileText.setVisibility(View.VISIBLE);
    }

    private void downloadCancel() {
        // mDownloadHandler is null if no download was ever started; the views are reset either
        // way, and the continue button appears.
        if (mDownloadHandler != null) {
            mDownloadHandler.cancel();
            // The partial file is removed, so continuing downloads again into the same path rather
            // than reusing any bytes.
            deleteFile();
        }
        mDownload_bottom_info_layout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mUploadSize.setVisibility(View.GONE);
        mDownloadCancelButton.setVisibility(View.GONE);
        mGoonDownLoadText.setVisibility(View.VISIBLE);
    }

    // 取消后，判断删除文件
    private void deleteFile() {
        // Uses the same path rule as the download, so a null path means nothing is deleted.
        String saveFilePath = getGuidanceSavePath();
        if (!TextUtils.isEmpty(saveFilePath)) {
            File mf = new File(saveFilePath);
            if (mf.exists()) {
                mf.delete();
            }
        }
    }

    private void downloadFile() {
        // The views switch to the downloading state before the bean, URL and path are checked;
        // with a null bean nothing else happens.
        mDownLoadText.setVisibility(View.GONE);
        mGoonDownLoadText.setVisibility(View.GONE);
        mDownload_bottom_info_layout.setVisibility(View.VISIBLE);
        mUploadSize.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mDownloadCancelButton.setVisibility(View.VISIBLE);
        if (mExtraBean != null) {
            String url = mExtraBean.getDownloadUrl();
            Log.d("T9", " url = " + url);
            // A new HttpUtils replaces mHttpUtils on every call.
            mHttpUtils = new HttpUtils();
            String saveFilePath = getGuidanceSavePath();
            if (!TextUtils.isEmpty(url) && saveFilePath != null) {
                // The maximum and the progress are both byte counts cast to int, so the bar fills
                // as the bytes arrive.
                mProgressBar.setMax((int) mExtraBean.getResourceSize());
                mDownloadHandler = mHttpUtils.download(url,
                        saveFilePath,
                        new RequestCallBack<File>() {
                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                Log.d("T9", " onSuccess ");
                                downloadEnd();
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                Log.d("T9", " onFailure =  " + msg);
                                Toast.makeText(GuidancePreviewActivity.this, " 下载失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                                super.onLoading(total, current, isUploading);
                                Log.e("T9", "onLoading, total=" + total + " current = " + current);
                                mProgressBar.setProgress((int) current);
                                sendMessage(current);
                            }
                        });
            } else {
                Toast.makeText(this, " 下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void sendMessage(long current) {
        // Wraps the byte count in a Bundle under "downloadSize", the key the handler reads back.
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putLong("downloadSize", current);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
