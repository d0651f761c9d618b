/*
 * Shows the signed-in user's profile screen (account, school, class or subjects, gender and
 * avatar) and lets the user change the password, gender and avatar. onCreate reads the cached
 * JyUser stored under "eyu.user" and wires the views; onResume reads it again, refreshes the
 * gender and asks the server for the avatar address. An avatar change runs from the chooser dialog
 * to the camera or picker activity, then to onActivityResult or onEventMainThread, then to the
 * system crop into tempFile, and finally to compression and upload through UpLoadManager.
 * mLoadHeadFlag and mUserPhotoUrl are written by the avatar fetch and upload callbacks and read
 * when the photo is tapped.
 */
package net.cylalix.app.country.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.ArchivesShow;
import net.cylalix.app.country.db.ArchivesShowDao;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.entity.ImagePackage;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.PersonFourPictures;
import net.cylalix.app.country.entity.UserHeadLogo;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.JyUserPaserManager;
import net.cylalix.app.country.manager.UpLoadManager;
import net.cylalix.app.country.manager.UserSexSettingsManager;
import net.cylalix.app.country.manager.ValidatePasswordManager;
import net.cylalix.app.country.ui.UseCameraActivity;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.country.ui.archives.utils.CompressImage;
import net.cylalix.app.country.ui.archives.views.ArchivesUtil;
import net.cylalix.app.country.ui.work.WorkExtraUtil;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.ImageFile;
import net.cylalix.app.country.utils.LocalFileControl;
import net.cylalix.app.country.widget.ActionSheet;
import net.cylalix.app.country.widget.RoundedImageView;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

public class UserInfoActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell results apart; startActionCrop and
     * startImagePick both use CROP_FROM_IMAGE, so their results reach the same branch.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_FILE = 2;
    private static final int CROP_FROM_IMAGE = 3;

    private LinearLayout settings_photo, settings_sex;
    private TextView extra_tv, s_extra;
    private View layoutHomePage, layoutChangePwd, layoutClass;
    private RoundedImageView iv_photo;
    private ImageButton leftBtn;
    private Dialog imageDialog;
    /**
     * Set by startActionCrop to the crop output file and read when a CROP_FROM_IMAGE result is
     * handled; if it is still null there, the call on it throws inside the try and the user sees
     * the failure toast.
     */
    private File tempFile = null;
    /**
     * Snapshot of the stored user read in onCreate and again in onResume; the gender sheet changes
     * a separate copy, so this field keeps the gender that setUserSex restores on error.
     */
    private JyUser jyUser;
    private TextView title;
    private LinearLayout mContentLL;
    /**
     * True once an avatar address is known from the server fetch or a successful upload; the photo
     * click shows a preview only while it is true.
     */
    private boolean mLoadHeadFlag = false;
    PersonFourPictures mFourPictures;
    /**
     * Either the address returned by getUserPhoto or, after an upload, the local JPEG path; it is
     * the single entry handed to the preview.
     */
    private String mUserPhotoUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets EventBus deliver posted Intents to onEventMainThread; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.settings_user_info);
        // initView and setupView dereference jyUser, so it must be read before they run.
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        initTitle();
        initView();
        setupView();
    }

    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}


	private TextView tv_diandi,tv_jy,tv_school;
    /**
     * Runs from onResume, so the gender row is looked up and refreshed on every return to the
     * screen, using the freshly read user; getGender must be non-null because setSex calls equals
     * on it.
     */
    private void initUserName(){
        settings_sex = (LinearLayout) this.findViewById(R.id.settings_sex);
        settings_sex.setOnClickListener(this);

        sex = (TextView) this.findViewById(R.id.sex_name);
        String gender = jyUser.getGender();
        setSex(gender);
    }

    /**
     * Maps "0" to 女 and "1" to 男; any other value leaves the label unchanged. The sheet passes its
     * button index as text, so index 0 and 1 must mean these two genders.
     */
    private void setSex(String sex_type){
        if(sex_type.equals("0")){
            sex.setText("女");
        } else if(sex_type.equals("1")){
            sex.setText("男");
        }
    }

    /**
     * Assigned in initUserName, which onResume calls after onCreate, so setSex can run only after
     * that.
     */
    private TextView sex;
    private void initTitle() {
        title = (TextView) this.findViewById(R.id.title);
        title.setText(R.string.label_settings_profile);
        leftBtn = (ImageButton)this.findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void initView()
    {

        iv_photo = (RoundedImageView)this.findViewById(R.id.iv_photo);
        // Dims the photo to alpha 180 on press and restores 255 on release; returning false leaves
        // the event unconsumed so the click listener still fires.
        iv_photo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    iv_photo.setAlpha(180);
                }else if (MotionEvent.ACTION_UP == event.getAction()){
                    iv_photo.setAlpha(255);

                }
                return false;
            }
        });
        iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                	// Wraps the single known avatar address in an ImagePackage and opens the
                	// viewer at index 0; without an avatar it only asks the user to set one.
                	if(mLoadHeadFlag){
                		ImagePackage imagePackage = new ImagePackage();
                    	List<String> urls = new ArrayList<String>();
                    	urls.add(mUserPhotoUrl);
                    	imagePackage.setUrls(urls);
                    	WorkExtraUtil.openPic(UserInfoActivity.this, imagePackage, 0);
                	}else {
                		Toast.makeText(UserInfoActivity.this, "头像还没有设置，请先设置头像！", Toast.LENGTH_SHORT).show();
                	}
            }
        });

        settings_photo = (LinearLayout) this.findViewById(R.id.settings_photo);
        settings_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is kept in a field so the button handlers in onClick can dismiss it.
                imageDialog = startImageDialog();
            }
        });

        tv_diandi = (TextView) this.findViewById(R.id.s_dd_account);
        tv_jy = (TextView) this.findViewById(R.id.s_jyy_account);
        tv_school = (TextView) this.findViewById(R.id.s_school);
        layoutHomePage = (View) this.findViewById(R.id.settings_homepage);
        layoutChangePwd = (View) this.findViewById(R.id.settings_change_pwd);
        layoutClass = (View) this.findViewById(R.id.settings_extra);
        extra_tv = (TextView) this.findViewById(R.id.extra_tv);
        s_extra = (TextView) this.findViewById(R.id.s_extra);
        mContentLL = (LinearLayout)findViewById(R.id.list_four_pic);
        // The listener is attached, but the row is set to GONE at the end of this method, so it
        // cannot be tapped.
        findViewById(R.id.zone_linear).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toGrowUp();
			}
		});
        layoutHomePage.setOnClickListener(mSettingClickListener);
        layoutChangePwd.setOnClickListener(mSettingClickListener);
        tv_school.setText(jyUser.getOrganame());
        // Teachers get a tappable extra row that opens ClassSubjectActivity. Parents and students
        // see their class name with the row's compound drawables removed and no listener. Any
        // other user type leaves the row as laid out.
        if (UserType.TEACHER.toString().equals(
                EyuPreference.I().getUserType())) {
            extra_tv.setText(R.string.settings_extra);
            layoutClass.setOnClickListener(mSettingClickListener);
        } else if (UserType.PARENT.toString().equals(
                EyuPreference.I().getUserType())
                || UserType.STUDENT.toString().equals(
                EyuPreference.I().getUserType())) {
            extra_tv.setText(R.string.settings_extra1);
            s_extra.setText(jyUser.getClassname());
            s_extra.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        
      //隐藏动态信息入口
        findViewById(R.id.zone_linear).setVisibility(View.GONE);
    }

    /**
     * One listener serves the homepage, password and extra rows and branches on the view id; the
     * homepage id has no case in the switch.
     */
    private View.OnClickListener mSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.settings_change_pwd:
                    changePassword();
                    break;
                case R.id.settings_extra:
                    Intent intent = new Intent(UserInfoActivity.this, ClassSubjectActivity.class);
                    intent.putExtra("teachesubjectlist",jyUser.getTeachesubjectlist());
                    startActivity(intent);
                    break;
            }
        }
    };
    
    /**
     * Takes the person id of the first child parsed from getChilds, or "" when there are none, and
     * opens the growth archive with the user's id, type and name.
     */
    private void toGrowUp(){
    	String childId = "";
        List<JyUser> jyUsers = JyUserPaserManager.parser(jyUser.getChilds());

        if (jyUsers != null && jyUsers.size() != 0) {
            JyUser childJyUser = jyUsers.get(0);
            childId = childJyUser.getPersonid();
        }
        ArchivesGroupUpActivity.launch(this, jyUser.getPersonid(), jyUser.getUsertype(), jyUser.getName(),childId);
    }
    
    /**
     * 构建成长册数据库的查询条件
     */
    private void queryGroupUpData(){
    	// Builds a query for the newest archive entry: publisher child id equal to the first
    	// child's id (or ""), GroupShowType containing "1" or equal to other, not deleted, from
    	// the network, ordered newest first and limited to one row.
    	daoSession = EyuApplication.I.getDaoSession();
    	mArchivesShowDao = daoSession.getArchivesShowDao();
    	QueryBuilder<ArchivesShow> qb = mArchivesShowDao.queryBuilder();
    	String other = null;
    	List<String> typeList = new ArrayList<String>();
    	typeList.add("6");
    	// Gson turns the one-element list into the JSON text ["6"], which the query compares as an
    	// exact string.
    	other = new Gson().toJson(typeList);
        String childId = "";
        List<JyUser> users = JyUserPaserManager.parser(jyUser.getChilds());
        if(users != null && users.size() != 0){
        	JyUser child = users.get(0);
        	childId = child.getPersonid();
        }
    	qb.where(ArchivesShowDao.Properties.PublisherChildId.eq(childId));
    	qb.where(qb.or(ArchivesShowDao.Properties.GroupShowType.like("%" + "1" + "%"),ArchivesShowDao.Properties.GroupShowType.eq(other)));
    	qb.where(ArchivesShowDao.Properties.Delete.eq(false),ArchivesShowDao.Properties.isFromNet.eq(true));
    	qb.offset(0);
    	qb.limit(1);
    	qb.orderDesc(ArchivesShowDao.Properties.PublishDate);
    }
    
    private DaoSession daoSession;
    private ArchivesShowDao mArchivesShowDao;

    private void changePassword() {

        // show() runs before the content is replaced, so the dialog builds its own views first;
        // the custom dialog_change_pwd layout then takes over the window and the finds search it.
        final AlertDialog delDialog = new AlertDialog.Builder(this).create();
        delDialog.show();
        Window window = delDialog.getWindow();
        window.setContentView(R.layout.dialog_change_pwd);
        final EditText editText = (EditText) window.findViewById(R.id.et_pwd);

        window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delDialog.dismiss();
            }
        });

        window.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = editText.getText().toString();
                validatePassword(delDialog, pwd);
            }
        });

        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = delDialog.getWindow().getAttributes();


        // Sets the dialog to 90% of the display width; for example, a 1080 px wide display gives
        // 972 px.
        layoutParams.width = (int) (d.getWidth() * 0.9);
        delDialog.getWindow().setAttributes(layoutParams);
    }

    private void validatePassword(final AlertDialog delDialog, final String pwd) {
        // An empty entry produces a toast and no request; otherwise the account and typed password
        // go to ValidatePasswordManager.
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this.getBaseContext(), R.string.settings_pwd_not_empty,
                    Toast.LENGTH_SHORT).show();
        } else {
            ValidatePasswordManager manager = new ValidatePasswordManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
                @Override
                public void OnStart() {
                    showDialog();
                }

                @Override
                public void OnError(String error) {
                    // The progress dialog and the toast appear only for a non-empty error message.
                    if (!TextUtils.isEmpty(error)) {
                        dismissdialog();
                        Toast.makeText(UserInfoActivity.this.getBaseContext(), error,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void OnEnd(String result) {
                    dismissdialog();
                    // "1" closes the password dialog and opens ChangePasswordActivity with the old
                    // password as the "pwd" extra; "0" shows the mismatch toast; any other result
                    // only hides the progress dialog.
                    if ("1".equals(result)) {
                        delDialog.dismiss();
                        Intent intent = new Intent(UserInfoActivity.this, ChangePasswordActivity.class);
                        intent.putExtra("pwd", pwd);
                        startActivity(intent);
                    } else if ("0".equals(result)) {
                        Toast.makeText(UserInfoActivity.this.getBaseContext(), R.string.settings_old_pwd_not_validate,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            manager.validate(EyuPreference.I().getAccount(), pwd);
        }
    }


    private Dialog startImageDialog() {

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.photo_popup_window, null);

        // Full-width dialog anchored to the bottom of the screen; its three buttons report to this
        // activity's onClick, which tells them apart by id.
        Dialog dialog = new Dialog(this,
                R.style.ActionSheet);
        Window window = dialog.getWindow();
        window.setContentView(view);


        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(layoutParams);

        dialog.show();

        Button camera_btn = (Button) view.findViewById(R.id.camera_btn);
        Button local_img_btn = (Button) view.findViewById(R.id.local_img_btn);
        Button cancel = (Button) view.findViewById(R.id.cancel);

        camera_btn.setOnClickListener(this);
        local_img_btn.setOnClickListener(this);
        cancel.setOnClickListener(this);

        return dialog;
    }

    private void setupView() {
        // Both account labels are filled with the same stored account value.
        tv_diandi.setText(EyuPreference.I().getAccount());
        tv_jy.setText(EyuPreference.I().getAccount());

        // This local copy hides the field; the school name is read from a second read of the
        // stored user.
        JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

        tv_school.setText(jyUser.getOrganame());

    }
  //获取照片墙数据
    void getFourPicData(){
    	// Posts the user's person id as publisherId and num=4; a non-empty reply is parsed as
    	// PersonFourPictures and drawn by setFourPicData, and a failure shows a toast.
    	AjaxParams params = new AjaxParams();
        params.put("publisherId",jyUser.getPersonid());
        params.put("num", "4");
        FinalHttp http = new FinalHttp();
        http.post(HttpActions.USER_LATEST_FOUR_PIC, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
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
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                dismissdialog();
                Toast.makeText(UserInfoActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    void setFourPicData(){
    	WindowManager manager = getWindowManager();
		int mWidth = manager.getDefaultDisplay().getWidth();
    	// Does nothing when the reply had no URL list or an empty one; otherwise it appends one
    	// ImageView per URL to mContentLL and leaves existing children in place.
    	if(mFourPictures != null && mFourPictures.getUrls() != null && mFourPictures.getUrls().size() != 0){
    		System.out.println("mFourPictures.getUrls()=" + mFourPictures.getUrls().size());
			for(String str: mFourPictures.getUrls()){
				ImageView imageview = new ImageView(this);
				imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageview.setBackgroundColor(Color.parseColor("#e0e0e0"));
				// 设置ImageView对象布局
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				        100, 100);
				int left = 12;
				int top = 4;
				// Margins stay 12 and 4 raw pixels except on a display exactly 960 px wide, where
				// they become dp; at density 2.0 that gives 24 and 8 px. The 100x100 size is raw
				// pixels in every case.
				if (mWidth == 960) {
					left = DisplayUtil.dip2px(this, 12);
					top = DisplayUtil.dip2px(this, 4);
				}
				param.leftMargin = left;
				param.rightMargin = left;
				param.topMargin = top;
				param.bottomMargin = top;
				imageview.setLayoutParams(param);
				ImageLoader.getInstance().displayImage(str, imageview);
				mContentLL.addView(imageview);
				
			}
		}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK, such as a cancelled camera, pick or crop, are ignored.
        if (resultCode == RESULT_OK) {
            String cameraPath = null;
            String path = null;
            switch (requestCode) {
                case PICK_FROM_CAMERA:
                    // The camera activity returns its file path in "image_path"; the same path can
                    // also arrive through onEventMainThread, and both routes go to the crop.
                    cameraPath = data.getStringExtra("image_path");
                    if (cameraPath != null) {
                        startActionCrop(new File(cameraPath));
                    }
                    break;
                case PICK_FROM_FILE:
                    // The app's own picker returns its choice in "single_path"; an empty path
                    // starts no crop.
                    path = data.getStringExtra("single_path");
                    if (!TextUtils.isEmpty(path)) {
                        startActionCrop(new File(path));
                    }
                    break;
                case CROP_FROM_IMAGE:
                    // the cropped image is read from tempFile, the result intent may be null
                    try {
                        // Reads the cropped file from tempFile rather than from data. A compressed
                        // copy is decoded, re-encoded as JPEG bytes, and deleted right after the
                        // upload is started; the upload callback keeps the decoded bitmap.
                        String newPath = CompressImage.newImagesPath(tempFile.getAbsolutePath());

                        Bitmap bitmap = BitmapFactory.decodeFile(newPath);
                        byte[] bytes  = getBitmapByte(bitmap);
                        UserHeadLogo userHeadLogo = new UserHeadLogo();
                        userHeadLogo.setDiandiNo(EyuPreference.I().getPersonId());
                        userHeadLogo.setLargeLogo(bytes);
                        
                        // Password logins send the account and password with the image; logins
                        // without a stored password send the third-party login type and uid from
                        // preferences instead.
                        String pwd = EyuPreference.I().getPwd();
                        if (!TextUtils.isEmpty(pwd)) {
                            userHeadLogo.setUsername(EyuPreference.I().getAccount());
                            userHeadLogo.setPassword(pwd);
                        } else {
                            String opertype = EyuPreference.I().getString("third_login_type", "");
                            String thirdaccount = EyuPreference.I().getString("third_login_uid", "");
                            userHeadLogo.setOpertype(opertype);
                            userHeadLogo.setThirdaccount(thirdaccount);
                        }

                        upLoadHead(userHeadLogo,bitmap);
                        CompressImage.deleteFile(new File(newPath));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(UserInfoActivity.this, "设置头像失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
     /**
      * Sends the logo object as JSON. Only the result "1" counts as success: the screen shows the
      * new bitmap, a JPEG copy is written under the user photo directory as <personId>.jpg, and
      * that path becomes photoUrl. Any other or empty result clears mLoadHeadFlag and shows the
      * failure toast.
      */
     private void upLoadHead(UserHeadLogo userHeadLogo,final Bitmap photo){
    	 UpLoadManager manager = new UpLoadManager();
         manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
             @Override
             public void OnStart() {

                 showDialog();
             }

             @Override
             public void OnError(String error) {

                 if (!TextUtils.isEmpty(error)) {
                     dismissdialog();
                     mLoadHeadFlag = false;
                     Toast.makeText(UserInfoActivity.this,
                    		 "设置头像失败，请稍后再试", Toast.LENGTH_SHORT).show();
                 }
             }

             @Override
             public void OnEnd(String result) {

                 dismissdialog();
                 if (!TextUtils.isEmpty(result)) {
                     
                     if ("1".equals(result)) {	
                    	mLoadHeadFlag = true;
                    	String path = LocalFileControl.getInstance(UserInfoActivity.this).getUserPhotoPath()+"/" +EyuPreference.I().getPersonId() + ".jpg";
                     	iv_photo.setImageBitmap(photo);
                     	ImageFile imgFile = new ImageFile();
         				// The last argument is 50*1024 = 51200, passed through to
         				// ImageFile.writeBitmapToFile.
         				imgFile.writeBitmapToFile(photo, path, Bitmap.CompressFormat.JPEG, 50*1024);
        				EyuPreference.I().putString("photoUrl", path);
        				mUserPhotoUrl = path;
        				//清除imageloader缓存
        				MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
        				DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
        				MemoryCacheUtils.removeFromCache("file://"+path, memoryCache);
        				DiskCacheUtils.removeFromCache("file://"+path, diskCache);
        				MemoryCacheUtils.removeFromCache("http://open.eduyun.cn/edu_messenger/usermanage/queryHead?diandino=" + EyuPreference.I().getPersonId(), memoryCache);
        				DiskCacheUtils.removeFromCache("http://open.eduyun.cn/edu_messenger/usermanage/queryHead?diandino=" + EyuPreference.I().getPersonId(), diskCache);
        				MemoryCacheUtils.removeFromCache("http://open.eduyun.cn/edu_messenger/usermanage/queryHeadSmall?diandino="+ EyuPreference.I().getPersonId(), memoryCache);
        				DiskCacheUtils.removeFromCache("http://open.eduyun.cn/edu_messenger/usermanage/queryHeadSmall?diandino="+ EyuPreference.I().getPersonId(), diskCache);
        				// Tells other EventBus subscribers to refresh after the avatar change.
        				EventBus.getDefault().post(ArchivesUtil.getRefreshMainBundle());
                     } else {
                     	mLoadHeadFlag = false;
                     	Toast.makeText(UserInfoActivity.this, "设置头像失败，请稍后再试", Toast.LENGTH_SHORT).show();
                     }
                 }else {
                	 mLoadHeadFlag = false;
                	 Toast.makeText(UserInfoActivity.this, "设置头像失败，请稍后再试", Toast.LENGTH_SHORT).show();
                	 
                 }
             }
         });
         manager.upload(new Gson().toJson(userHeadLogo));
     }
    
    /**
     * Encodes as PNG; PNG is lossless, so the quality value 100 has no effect on the output.
     */
    public byte[] bitmap2Bytes(Bitmap bm){
    	      ByteArrayOutputStream baos=new ByteArrayOutputStream();
    	      bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
    	      return baos.toByteArray();
    }

    private void startActionCrop(File photoFile) {

        // Asks a crop activity for a square (1:1) crop written to tmpCrop.jpg in the user photo
        // directory; "return-data" is false, so the result is read from that file instead of the
        // returned intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(photoFile), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);

        // tempFile must be assigned before the crop starts, because the CROP_FROM_IMAGE branch
        // reads it when the result comes back.
        tempFile = new File(LocalFileControl.getInstance(this).getUserPhotoPath() + "/tmpCrop.jpg");
        intent.putExtra("output", Uri.fromFile(tempFile));

        intent.putExtra("noFaceDetection", false);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, CROP_FROM_IMAGE);
    }

    private void startActionCamera() {
        // The camera screen answers either with a PICK_FROM_CAMERA result or with an Intent posted
        // to EventBus.
        Intent intent = new Intent(UserInfoActivity.this, UseCameraActivity.class);
        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    private void startImagePick() {
        // Gallery pick that asks for a 1:1 crop scaled to 200x200 with "return-data" true; its
        // result uses the CROP_FROM_IMAGE code.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_FROM_IMAGE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the user again on each resume picks up changes saved elsewhere, such as a new
        // gender; the avatar is also fetched again each time.
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        initUserName();
        getUserPhoto();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.camera_btn:
                if (imageDialog != null && imageDialog.isShowing()) {
                    imageDialog.dismiss();
                }
                startActionCamera();
                break;

            case R.id.local_img_btn:
                if (imageDialog != null && imageDialog.isShowing()) {
                    imageDialog.dismiss();
                }
                // Opens the app's own image picker through a custom action; its result comes back
                // as PICK_FROM_FILE.
                Intent i = new Intent("net.cylalix.app.eyu.ACTION_PICK");
                startActivityForResult(i, PICK_FROM_FILE);
                break;

            case R.id.cancel:
                if (imageDialog != null && imageDialog.isShowing()) {
                    imageDialog.dismiss();
                }
                break;
            case R.id.settings_sex:
                // The chosen button index becomes the gender string. The label and the stored user
                // are updated before the server call, and the jyUser field is left unchanged so
                // that it can serve as the rollback value.
                ActionSheet.showSheetBySettingSexTips(UserInfoActivity.this, new ActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int whichButton) {
                        setSex(String.valueOf(whichButton));
                        JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
                        jyUser.setGender(String.valueOf(whichButton));
                        EyuApplication.I.saveObject(jyUser, "eyu.user");
                        setUserSex(whichButton);
                    }
                });
                break;
        }
    }

    /**
     * OnError writes the gender from the jyUser field back into the stored user and onto the
     * label, undoing the optimistic change made in onClick; OnEnd only logs the result.
     */
    private void setUserSex(int sex) {

        UserSexSettingsManager settingsManager = new UserSexSettingsManager();
        settingsManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                // the gender was stored before the request; put back the one the screen was opened with
                JyUser stored = (JyUser) EyuApplication.I.readObject("eyu.user");
                if (stored != null) {
                    stored.setGender(jyUser.getGender());
                    EyuApplication.I.saveObject(stored, "eyu.user");
                }
                setSex(jyUser.getGender());
                Toast.makeText(UserInfoActivity.this, "设置性别失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnEnd(String result) {

                android.util.Log.d("T9", "setting sex result= " + result);
            }
        });
        settingsManager.setSex(jyUser.getPersonid(), String.valueOf(sex));
    }

    /**
     * EventBus calls this on the main thread for every posted Intent; it acts only when
     * "Use_Camera_flag" is true and an "image_path" is present, and then starts the same crop as a
     * camera result.
     */
    public void onEventMainThread(Intent intent) {
        if (intent != null) {
            boolean flag = intent.getBooleanExtra("Use_Camera_flag", false);
            if (flag) {
                String cameraPath = intent.getStringExtra("image_path");
                if (cameraPath != null) {
                    startActionCrop(new File(cameraPath));
                }
            }
        }
    }
    
    public byte[] getBitmapByte(Bitmap bitmap){
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	// JPEG at quality 100. Closing a ByteArrayOutputStream has no effect, so toByteArray still
    	// returns the full buffer afterwards.
    	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
    	try {
    		out.flush();
    		out.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return out.toByteArray();
    	}

    private void getUserPhoto() {
        FinalHttp http = new FinalHttp();
        // Appends the person id to the photo endpoint. A non-empty reply is treated as the avatar
        // address and displayed with the app's default options; an empty reply or a failure clears
        // mLoadHeadFlag so that taps show the set-avatar toast.
        String url = HttpActions.GET_USER_PHOTO + "&id=" + jyUser.getPersonid();
        http.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);

                if (!TextUtils.isEmpty(s)) {
                    mLoadHeadFlag = true;
                    mUserPhotoUrl = s;
                    ImageLoader.getInstance().displayImage(s, iv_photo, EyuApplication.defaultOptions());
                }else {
                    mLoadHeadFlag = false;

                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mLoadHeadFlag = false;
            }
        });
    }
}
