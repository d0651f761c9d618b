/*
 * Lets the user edit and post a Sina Weibo message through ShareSDK. launchFromApp builds the
 * default text and passes it with an image URL. onCreate puts the text in an editable field and
 * shows the image with ImageLoader. share sends the current field text and the image URL. The
 * platform listener toasts and closes the screen on success, toasts and stays on error, and
 * ignores cancel.
 */
package net.cylalix.app.country.ui.app.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AppTeachBlog;
import net.cylalix.app.country.entity.AppTeachDetail;
import net.cylalix.app.country.ui.BaseActivity;

/** 分享文章到新浪微博：可改写分享语（标题加链接），配文章图片，发送 */
public class ShareThirdPartWeiboActivity extends BaseActivity {
    private static final String EXTRA_TEXT = "text";
    private static final String EXTRA_IMAGE = "imgUrl";

    private EditText etContent;
    private String imgUrl;

    public static void launchFromApp(Context context, AppTeachDetail detail, AppTeachBlog blog, String imgUrl) {
        Intent intent = new Intent(context, ShareThirdPartWeiboActivity.class);
        // Title and blog URL are joined by one space, so a title A and a URL B give "A B".
        intent.putExtra(EXTRA_TEXT, detail.getTitle() + " " + blog.getUrl());
        intent.putExtra(EXTRA_IMAGE, imgUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_share_weibo);
        ((TextView) findViewById(R.id.title)).setText("分享到新浪微博");
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // rightBtn2 is the title bar's text button, relabelled here as the send action.
        Button rightBtn2 = (Button) findViewById(R.id.rightBtn2);
        rightBtn2.setText("发送");
        rightBtn2.setVisibility(View.VISIBLE);
        rightBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        etContent = (EditText) findViewById(R.id.et_content);
        etContent.setText(getIntent().getStringExtra(EXTRA_TEXT));
        // imgUrl is kept in a field because share reads it again when sending.
        imgUrl = getIntent().getStringExtra(EXTRA_IMAGE);
        ImageLoader.getInstance().displayImage(imgUrl, (ImageView) findViewById(R.id.iv_image),
                EyuApplication.displayOptions(true, true));
    }

    private void share() {
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        // The text is read at send time, so whatever the user typed replaces the default text.
        sp.setText(etContent.getText().toString());
        sp.setImageUrl(imgUrl);
        Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
        sina.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // Only success closes the screen. On failure the edited text stays so the user can
                // send again.
                toast("分享成功！", true);
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                toast("分享失败！", false);
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        sina.share(sp);
    }

    /** 分享回调可能不在主线程 */
    private void toast(final String text, final boolean finish) {
        // runOnUiThread posts the work to the main thread, or runs it immediately if already
        // there. Both the toast and finish therefore happen on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
                if (finish) {
                    finish();
                }
            }
        });
    }
}
