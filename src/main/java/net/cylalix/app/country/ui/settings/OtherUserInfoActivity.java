/*
 * Shows another user's profile, starting from a User passed as the serializable extra "user".
 * Cached fields and the avatar are shown at once. loadData then posts the person id to fetch an
 * OtherUser record, and setupView overwrites the school, the class or subject row and the account
 * from it. The image loader's callbacks set mLoadHeadFlag, and only once it is true does tapping
 * the photo open the single-image viewer. The chat and letter rows launch other screens.
 * getFourPicData and setFourPicData request the person's four latest pictures and lay them out as
 * thumbnails.
 */
package net.cylalix.app.country.ui.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.ArchivesShow;
import net.cylalix.app.country.db.User;
import net.cylalix.app.country.entity.OtherUser;
import net.cylalix.app.country.entity.PersonFourPictures;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.country.ui.archives.ArchivesImageActivity;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.message.ChatActivity;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.widget.RoundedImageView;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;

public class OtherUserInfoActivity extends SwipeBackActivity implements
        View.OnClickListener {

    /**
     * Profile passed in by the caller; onCreate dereferences it straight away, so the extra must
     * be present.
     */
    private User user;
    private TextView title, person_name, person_account, extra_tv,
            home_tv, s_extra, tv_school;
    private View layoutHomePage, layoutClass, layout_extra;
    private LinearLayout li_chat, li_phone;
    private ImageView person_type;
    private LinearLayout mContentLL;
    private PersonFourPictures mFourPictures;
    private ImageButton leftBtn;
    private OtherUser otherUser;
    private String personId;
    private String name, utype;
    private RoundedImageView iv_photo;
    /**
     * Avatar URL built in onCreate; it is used both for loading the avatar and as the only image
     * handed to the viewer.
     */
    private String mUserPhotoUrl;
    /**
     * Stays false until the image loader reports completion, so taps on the placeholder are
     * ignored.
     */
    private boolean mLoadHeadFlag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_settings_info);
        user = (User) getIntent().getSerializableExtra("user");
        personId = user.getPersonId();
        name = user.getName();
        // The URL is plain concatenation: prefix plus photo name, and a null photo becomes the
        // text "null".
        mUserPhotoUrl = HttpActions.CONTACTS_PHOTO_PREFIX + user.getPhoto();
        initUI();
    }

    private void initUI() {
        mContentLL = (LinearLayout) findViewById(R.id.other_list_four_pic);
        person_account = (TextView) findViewById(R.id.other_person_account);
        person_type = (ImageView) findViewById(R.id.other_person_type);
        person_name = (TextView) findViewById(R.id.other_person_name);
        title = (TextView) findViewById(R.id.title);
        li_chat = (LinearLayout) findViewById(R.id.other_li_chat);
        li_phone = (LinearLayout) findViewById(R.id.other_li_phone);
        li_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        OtherUserInfoActivity.this,
                        SettingPreviewH5Activity.class);
                // The phone row opens the letter page in the web preview rather than dialing.
                intent.putExtra("h5_url", HttpActions.STATION_LETTER);
                startActivity(intent);
            }
        });
        li_chat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtherUserInfoActivity.this,
                        ChatActivity.class);
                // Chat is opened with the person's id, name and user type, and with isGroup passed
                // as the int 0.
                intent.putExtra("chatId", user.getPersonId());
                String realName = user.getName();
                intent.putExtra("chatName", realName);
                intent.putExtra("chatUserType", user.getUserType());
                intent.putExtra("isGroup", 0);
                startActivity(intent);
            }
        });

        // The title depends on whether a name was passed in; the name view is only filled when the
        // name is non-empty.
        if (!TextUtils.isEmpty(name)) {
            title.setText("个人资料");
            person_name.setText(name);
        } else {
            title.setText("他的资料");
        }
        if (!TextUtils.isEmpty(user.getAccount())) {
            person_account.setText(user.getAccount());
        }
        person_type.setVisibility(View.GONE);
        // The zone row is hidden, so the click listeners set on it below cannot fire while it
        // stays GONE.
        findViewById(R.id.other_zone_linear).setVisibility(View.GONE);

        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OtherUserInfoActivity.this.finish();
            }
        });

        findViewById(R.id.other_zone_linear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toGrowUp();
            }
        });

        findViewById(R.id.other_zone_linear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toGrowUp();
            }
        });

        iv_photo = (RoundedImageView) findViewById(R.id.other_iv_photo);

        // The photo dims to alpha 180 (of 255) on press and returns to 255 on release or cancel. Returning
        // false passes the event on, so the click listener below still fires.
        iv_photo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    iv_photo.setAlpha(180);
                } else if (MotionEvent.ACTION_UP == event.getAction()
                        || MotionEvent.ACTION_CANCEL == event.getAction()) {
                    iv_photo.setAlpha(255);
                }
                return false;
            }
        });

        iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoadHeadFlag) {
                    // The viewer takes its images as a JSON array in ArchivesShow's picUrl. Here
                    // the array holds only the avatar URL, with index 0 and displayNum 1.
                    List<String> new_images = new ArrayList<String>();
                    new_images.add(mUserPhotoUrl);
                    Gson gson = new Gson();
                    Intent intent = new Intent(OtherUserInfoActivity.this,
                            ArchivesImageActivity.class);
                    ArchivesShow ap = new ArchivesShow();
                    ap.setPicUrl(gson.toJson(new_images));
                    intent.putExtra("index", 0);
                    intent.putExtra("displayNum", 1);
                    intent.putExtra(
                            ArchivesShow.class.getSimpleName(),
                            ap);
                    startActivity(intent);
                }
            }
        });

        home_tv = (TextView) findViewById(R.id.other_home_tv);
        tv_school = (TextView) findViewById(R.id.other_s_school);
        tv_school.setText(user.getOrganame());

        layoutHomePage = findViewById(R.id.other_settings_homepage);
        layoutClass = findViewById(R.id.other_settings_extra);
        extra_tv = (TextView) findViewById(R.id.other_extra_tv);
        s_extra = (TextView) findViewById(R.id.other_s_extra);
        layout_extra = findViewById(R.id.other_layout_settings_extra);

        home_tv.setText("个人主页");

        layoutHomePage.setOnClickListener(this);
        // On completion the flag opens the viewer and the placeholder background is cleared; a
        // failure closes the viewer again.
        ImageLoader.getInstance().displayImage(mUserPhotoUrl, iv_photo, EyuApplication.defaultOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                mLoadHeadFlag = false;
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                mLoadHeadFlag = true;
                iv_photo.setBackgroundDrawable(null);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        // loadData runs last because setupView writes into views that were only bound above.
        loadData();
    }

    void toGrowUp() {
        ArchivesGroupUpActivity.launch(OtherUserInfoActivity.this, user.getPersonId(), "1", user.getName());
    }

    /**
     * Posts personId. A non-empty reply is parsed into otherUser and shown through setupView. A
     * parse error is only printed and a network failure is ignored; in both cases the values from
     * the intent stay on screen.
     */
    private void loadData() {
        AjaxParams params = new AjaxParams();
        params.put("personId", personId);
        FinalHttp finalHttp = new FinalHttp();
        System.out.println("--http://open.school-platform.example/edu_messenger/dataService/getUserInfoById");
        System.out.println("--" + params.toString());
        finalHttp.post("http://open.school-platform.example/edu_messenger/dataService/getUserInfoById",
                params, new AjaxCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String t) {
                        Log.d(t);
                        if (!TextUtils.isEmpty(t)) {

                            try {
                                otherUser = OtherUser.parseJSON(t);
                                setupView();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                    }

                });
    }

    /**
     * For user type "1", the subject label is shown and the class row becomes clickable. For "2",
     * the class name is shown and the row's compound drawables are removed. Any other non-empty
     * type hides the row, and an empty type leaves it unchanged.
     */
    private void setupView() {
        if (otherUser != null) {

            tv_school.setText(otherUser.getOrganame());

            String userType = otherUser.getUsertype();
            if (!TextUtils.isEmpty(userType)) {
                if (userType.equals("1")) { // 老师
                    extra_tv.setText(R.string.settings_extra);
                    layoutClass.setOnClickListener(this);
                } else if (userType.equals("2")) {
                    extra_tv.setText(R.string.settings_extra1);
                    s_extra.setText(otherUser.getClassname());
                    s_extra.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    layout_extra.setVisibility(View.GONE);
                }
            }
            if (otherUser != null
                    && !TextUtils.isEmpty(otherUser.getAccount())) {
                person_account.setText(otherUser.getAccount());
            }

        }
    }

    /**
     * 获取最新四张图片
     */
    void getFourPicData() {

        // Asks for the pictures of this publisher, with num set to "4".
        AjaxParams params = new AjaxParams();
        params.put("publisherId", personId);
        params.put("num", "4");

        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post(HttpActions.USER_LATEST_FOUR_PIC,
                params, new AjaxCallBack<String>() {
                    @Override
                    public void onStart() {
                        // The progress dialog is shown on start and dismissed on both success and
                        // failure.
                        showDialog();
                    }

                    @Override
                    public void onSuccess(String t) {
                        dismissdialog();
                        Log.d(t);

                        if (!TextUtils.isEmpty(t)) {
                            Gson mgGson = new Gson();
                            mFourPictures = mgGson.fromJson(t, PersonFourPictures.class);
                            setFourPicData();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        dismissdialog();
                        Toast.makeText(OtherUserInfoActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                });
    }

    /**
     * 设置四张图片到界面上
     */
    void setFourPicData() {
        // Returns without touching the layout when the reply had no URL list or an empty one.
        if (mFourPictures == null || mFourPictures.getUrls() == null || mFourPictures.getUrls().size() == 0) {
            return;
        }

        // Each URL gets a 100x100 pixel view with 12 px side margins and 4 px vertical margins, so
        // four pictures take 4 × 124 = 496 px of width. Views are appended, so a second call adds
        // to the existing thumbnails instead of replacing them.
        for (String str : mFourPictures.getUrls()) {
            ImageView imageview = new ImageView(this);
            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A grey background stands in until the image arrives.
            imageview.setBackgroundColor(Color.parseColor("#e0e0e0"));
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(100, 100);
            param.leftMargin = 12;
            param.rightMargin = 12;
            param.topMargin = 4;
            param.bottomMargin = 4;
            imageview.setLayoutParams(param);
            ImageLoader.getInstance().displayImage(str, imageview);
            mContentLL.addView(imageview);
        }

    }

    @Override
    public void onClick(View v) {
        // The class row gets this listener only in setupView, after otherUser has been parsed, so
        // otherUser is set whenever this case runs.
        switch (v.getId()) {
            case R.id.other_settings_extra:
                Intent intent0 = new Intent(this, ClassSubjectActivity.class);
                intent0.putExtra("teachesubjectlist",
                        otherUser.getTeachesubjectlist());
                startActivity(intent0);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation and then starts ACTION_CALL with a tel: URI; ACTION_CALL needs the
     * CALL_PHONE permission. Cancel only dismisses the dialog.
     */
    private void showTelDialog(final String mobnum) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
                .getInstance(OtherUserInfoActivity.this);
        dialogBuilder.withTitle("警告").withMessage(getString(R.string.contact_tel_content))
                .withDividerColor(null).withButtonLeftText("取消")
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
                        Uri uri = Uri.parse("tel:" + mobnum);
                        startActivity(new Intent(android.content.Intent.ACTION_CALL, uri));
                    }
                }).show();
    }
}
