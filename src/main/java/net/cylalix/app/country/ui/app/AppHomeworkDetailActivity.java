/*
 * Loads one homework notice by its "id" extra and shows its title, publisher, text and image
 * attachments. onCreate binds the views and then calls loadDetail. loadDetail's listener fills the
 * views through setupView only when the request succeeds; on failure it shows a toast and closes
 * the screen. Tapping a thumbnail opens an image viewer at that index. Only a teacher sees a
 * button with the parents' confirmation count, which opens the confirmation screen with the
 * already-loaded detail.
 */
package net.cylalix.app.country.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AppNoticeAttach;
import net.cylalix.app.country.entity.AppNoticeData;
import net.cylalix.app.country.entity.AppNoticeDetail;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.AppNoticeDetailManager;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.archives.ArchivesImagePraiseActivity;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

/**
 * 作业通知详情（"id" 为作业消息 id）：标题、发布人、内容和图片。老师可查看家长确认情况。
 */
public class AppHomeworkDetailActivity extends SwipeBackActivity {
    /**
     * Taken from the "id" extra. It is sent with the detail request and passed on to the
     * confirmation screen.
     */
    private String workmessageid;
    private TextView tvTitle, tvName, tvContent;
    private LinearLayout layoutPic;
    private Button btnParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_homework_detail);
        workmessageid = getIntent().getStringExtra("id");
        ((TextView) findViewById(R.id.title)).setText("作业通知");
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvContent = (TextView) findViewById(R.id.tv_content);
        layoutPic = (LinearLayout) findViewById(R.id.layout_pic);
        btnParent = (Button) findViewById(R.id.btn_parent);
        // Called last because the success callback writes into the views bound just above.
        loadDetail();
    }

    private void loadDetail() {
        AppNoticeDetailManager manager = new AppNoticeDetailManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppNoticeDetail>() {
            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                dismissdialog();
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(AppNoticeDetail result) {
                dismissdialog();
                // Success needs three things: a non-null result, code "000000" and a data object.
                // Anything else shows a toast and closes the screen, so a half-empty page is never
                // shown.
                if (result != null && "000000".equals(result.getCode()) && result.getData() != null) {
                    setupView(result);
                } else {
                    Toast.makeText(getBaseContext(), "查询失败！", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        manager.loadAppNoticeDetail(workmessageid);
    }

    private void setupView(final AppNoticeDetail detail) {
        AppNoticeData data = detail.getData();
        tvTitle.setText(data.getTitle());
        tvName.setText(data.getPublishername());
        tvContent.setText(data.getContent());

        // Declared final because the click listeners capture it. All thumbnails share this one
        // list, so each tap opens the viewer with the full set of images.
        final ArrayList<String> urls = new ArrayList<String>();
        if (data.getAttach() != null) {
            for (AppNoticeAttach attach : data.getAttach()) {
                String type = attach.getType();
                // Only png, jpg and gif attachments are kept, compared without regard to case, so
                // "JPG" also matches. A null or other type is skipped.
                if ("png".equalsIgnoreCase(type) || "jpg".equalsIgnoreCase(type) || "gif".equalsIgnoreCase(type)) {
                    urls.add(attach.getUrl());
                }
            }
        }
        // Clears earlier thumbnails so that a repeated setupView call does not add duplicates.
        layoutPic.removeAllViews();
        for (int i = 0; i < urls.size(); i++) {
            // A final copy of the loop counter for the listener. For example, the third thumbnail
            // opens the viewer at index 2.
            final int index = i;
            ImageView iv = (ImageView) LayoutInflater.from(this).inflate(R.layout.archives_detail_pic_item, layoutPic, false);
            ImageLoader.getInstance().displayImage(urls.get(i), iv, EyuApplication.displayOptions(true, true));
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AppHomeworkDetailActivity.this, ArchivesImagePraiseActivity.class);
                    intent.putStringArrayListExtra("imgurls", urls);
                    intent.putExtra("index", index);
                    startActivity(intent);
                }
            });
            layoutPic.addView(iv);
        }

        // The stored user type is compared with the string form of TEACHER. Any other value,
        // including null, hides the button.
        if (UserType.TEACHER.toString().equals(EyuPreference.I().getUserType())) {
            btnParent.setVisibility(View.VISIBLE);
            // For example, confirmnum 12 and sendnum 30 give "家长确认 12/30".
            btnParent.setText("家长确认 " + data.getConfirmnum() + "/" + data.getSendnum());
            btnParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AppHomeworkDetailActivity.this, AppHomeworkParentActivity.class);
                    intent.putExtra("workmessageid", workmessageid);
                    // The next screen receives both the message id and the detail object that was
                    // already loaded here.
                    intent.putExtra("appNoticeDetail", detail);
                    startActivity(intent);
                }
            });
        } else {
            btnParent.setVisibility(View.GONE);
        }
    }
}
