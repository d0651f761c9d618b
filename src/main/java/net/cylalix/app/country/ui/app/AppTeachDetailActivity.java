/*
 * Shows one article by its "id" extra, with an optional header image from "img", and lets the user
 * like it, comment on it and add it to favourites. onCreate starts the detail load and the comment
 * load without ordering them. Both loads go through request, which wraps a BaseWebLoadManager and
 * hands the raw body to a ResultHandler, or null on error. The parsed detail is kept in a field
 * that praise later updates in place. Favourites use a separate manager with their own reply
 * codes. All button clicks are routed through onClick by view id.
 */
package net.cylalix.app.country.ui.app;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AppTeachDetail;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.AppTeachAddColManager;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.JSONUtils;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章详情（"id"，题图 "img"）：正文、评论、点赞、收藏。从我的收藏进来（"isfrom"）时不再显示收藏。
 */
public class AppTeachDetailActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Taken from the "id" extra. It is sent as "articleId" with every request made by this screen.
     */
    private String articleId;
    /**
     * Stays null until loadDetail parses a reply. praise checks it before changing the like count.
     */
    private AppTeachDetail detail;
    private TextView tvTitle, tvTime, tvContent, tvPraise;
    private LinearLayout layoutComments;
    private EditText etComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_teach_detail);
        articleId = getIntent().getStringExtra("id");
        ((TextView) findViewById(R.id.title)).setText("文章详情");
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        String img = getIntent().getStringExtra("img");
        ImageView ivImage = (ImageView) findViewById(R.id.iv_image);
        if (TextUtils.isEmpty(img)) {
            ivImage.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(img, ivImage, EyuApplication.displayOptions(true, true));
        }
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvPraise = (TextView) findViewById(R.id.btn_praise);
        layoutComments = (LinearLayout) findViewById(R.id.layout_comments);
        etComment = (EditText) findViewById(R.id.et_comment);
        tvPraise.setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        View btnCollect = findViewById(R.id.btn_collect);
        btnCollect.setOnClickListener(this);
        // When the "isfrom" extra is true the favourite button is hidden. The default of false
        // leaves it visible.
        btnCollect.setVisibility(getIntent().getBooleanExtra("isfrom", false) ? View.GONE : View.VISIBLE);
        // These two loads run independently and may finish in either order, which is fine because
        // they write to different views.
        loadDetail();
        loadComments();
    }

    /**
     * Builds a new map on each call, so a caller such as sendComment can add keys without changing
     * the parameters of other requests.
     */
    private Map<String, String> articleParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("articleId", articleId);
        params.put("personId", EyuPreference.I().getPersonId());
        return params;
    }

    /** 请求一个接口，结果交给 onResult（出错时为 null） */
    private void request(String url, Map<String, String> params, boolean post, final ResultHandler handler) {
        // A new manager per call, so overlapping requests never share a listener.
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                // The error text is dropped. Handlers only ever see null, so they cannot tell a
                // network error from any other failure.
                handler.onResult(null);
            }

            @Override
            public void OnEnd(String result) {
                handler.onResult(result);
            }
        });
        // Posting a comment and liking use the JSON POST path; loading the detail and the comments
        // use GET.
        if (post) {
            manager.startJsonLoad(url, params);
        } else {
            manager.startLoadGet(url, params);
        }
    }

    private interface ResultHandler {
        void onResult(String result);
    }

    private void loadDetail() {
        // The dialog is shown here rather than in OnStart, because request's OnStart does nothing.
        // It is dismissed in the handler on both success and error.
        showDialog();
        request(HttpActions.TEACH_DETAIL, articleParams(), false, new ResultHandler() {
            @Override
            public void onResult(String result) {
                dismissdialog();
                // A null body (error), an empty body or a body that is not a JSON object all show
                // the failure toast and leave detail null.
                if (TextUtils.isEmpty(result) || JSONUtils.stringToJsonObject(result) == null) {
                    Toast.makeText(getBaseContext(), "查询失败！", Toast.LENGTH_SHORT).show();
                    return;
                }
                detail = new Gson().fromJson(result, AppTeachDetail.class);
                tvTitle.setText(detail.getTitle());
                // The type name and the creation time are joined with two spaces.
                tvTime.setText(detail.getTypeName() + "  " + detail.getCreateTime());
                // The content is rendered as HTML. Empty or null content becomes an empty string
                // instead of being passed to Html.fromHtml.
                tvContent.setText(TextUtils.isEmpty(detail.getContent()) ? "" : Html.fromHtml(detail.getContent()));
                tvPraise.setText("赞 " + detail.getGoodNum());
            }
        });
    }

    /** 评论：[{realName,content,createTime}...] */
    private void loadComments() {
        request(HttpActions.TEACH_COMMENTS_LIST, articleParams(), false, new ResultHandler() {
            @Override
            public void onResult(String result) {
                JSONArray array = null;
                try {
                    // The body must be a JSON array. A null, empty or malformed body leaves array
                    // null.
                    array = TextUtils.isEmpty(result) ? null : new JSONArray(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clears the comment area before the array is checked, so a failed load leaves no
                // comments on screen, and a reload after posting replaces the old rows instead of
                // appending to them.
                layoutComments.removeAllViews();
                // Checking for a null array in the loop condition gives zero iterations when
                // parsing failed.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject comment = array.optJSONObject(i);
                    TextView tv = new TextView(AppTeachDetailActivity.this);
                    tv.setPadding(0, 8, 0, 8);
                    // Each comment is shown as one line in the form name, a full-width colon, then
                    // the content.
                    tv.setText(comment.optString("realName") + "：" + comment.optString("content"));
                    layoutComments.addView(tv);
                }
            }
        });
    }

    private void sendComment() {
        // The input is trimmed, so text made only of spaces counts as empty and no request is
        // sent.
        String content = etComment.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getBaseContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = articleParams();
        params.put("realName", EyuPreference.I().getRealName());
        params.put("content", content);
        request(HttpActions.TEACH_ADD_COMMENTS, params, true, new ResultHandler() {
            @Override
            public void onResult(String result) {
                // Only a body of exactly "1" after trimming counts as success. On success the
                // input is cleared and the whole comment list is fetched again. A null or any
                // other body keeps the typed text and shows the failure toast.
                if ("1".equals(result == null ? null : result.trim())) {
                    etComment.setText("");
                    loadComments();
                } else {
                    Toast.makeText(getBaseContext(), "评论失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void praise() {
        request(HttpActions.TEACH_PRAISE, articleParams(), true, new ResultHandler() {
            @Override
            public void onResult(String result) {
                // A "1" reply raises the shown count by one; for example, 5 becomes "赞 6". If
                // detail has not loaded yet, the failure toast is shown even when the reply is
                // "1".
                if ("1".equals(result == null ? null : result.trim()) && detail != null) {
                    detail.setGoodNum(detail.getGoodNum() + 1);
                    tvPraise.setText("赞 " + detail.getGoodNum());
                } else {
                    Toast.makeText(getBaseContext(), "点赞失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** 收藏："1" 成功，"2" 已收藏过 */
    private void collect() {
        // Uses its own manager instead of request, and its replies are compared without trimming.
        AppTeachAddColManager manager = new AppTeachAddColManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                Toast.makeText(getBaseContext(), R.string.setting_col_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnEnd(String result) {
                // "1" means the article was added and "2" means it was already in favourites. Any
                // other body, and any error, shows the failure message.
                if ("1".equals(result)) {
                    Toast.makeText(getBaseContext(), R.string.setting_col_succeed, Toast.LENGTH_SHORT).show();
                } else if ("2".equals(result)) {
                    Toast.makeText(getBaseContext(), R.string.setting_col_repeat, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getBaseContext(), R.string.setting_col_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        manager.addCollection(articleId, EyuPreference.I().getPersonId());
    }

    @Override
    public void onClick(View v) {
        // Each of the four ids maps to one action; clicks from any other view do nothing.
        switch (v.getId()) {
        case R.id.leftBtn:
            finish();
            break;
        case R.id.btn_praise:
            praise();
            break;
        case R.id.btn_send:
            sendComment();
            break;
        case R.id.btn_collect:
            collect();
            break;
        }
    }
}
