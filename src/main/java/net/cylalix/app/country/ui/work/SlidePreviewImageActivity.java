/*
 * Shows a swipeable, full-screen preview of the images in the ImagePackage from the intent,
 * starting at the page given by the "index" extra. PhotoViewAdapter builds one
 * SlidePreviewImageFragment per URL. Each page change updates mIndex and the title bar. When
 * action is "InteractiveclassAnswer" (in any case), it also updates a bottom panel with that
 * page's answer. The title shows a file name, a position counter or the package title, depending
 * on what the package holds.
 */
package net.cylalix.app.country.ui.work;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ImagePackage;
import net.cylalix.app.country.entity.InteractiveClassCAnswer;
import net.cylalix.app.country.widget.photoview.HackyViewPager;

/**
 * 图片滑动预览界面
 * 
 */
public class SlidePreviewImageActivity extends FragmentActivity implements View.OnClickListener{

	private HackyViewPager mViewPager; // HackyViewPager

	private RelativeLayout mTopBar; // 标题栏

	private ImageButton mBackBtn; // 返回按钮

	private TextView mTitleTv; // 标题TextView

	private List<String> mUrls; // 图片链接集合
	private List<String> mFileNameList; // 图片名称集合

	/**
	 * Current page: onPageSelected updates it and setTitleView reads it.
	 */
	private int mIndex = 0; // 图片位置

	private ImagePackage mImagePackage;
	
	/**
	 * Any non-empty value shows the answer panel, but only "InteractiveclassAnswer" fills it.
	 */
	private String action;//由什么调用
	List<InteractiveClassCAnswer> answerList;
	TextView mAnswerTView, mRearView, mRateView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_preview_image_activity);
		initData();
		initViews();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mImagePackage = (ImagePackage) intent.getSerializableExtra("imagePackage");
			// Defaults to the first page when there is no "index" extra.
			mIndex = intent.getIntExtra("index", 0);
			action =intent.getStringExtra("action");
			mUrls = mImagePackage.getUrls();
			mFileNameList = mImagePackage.getFileNameList();
		}
	}

	private void initViews() {
		mViewPager = (HackyViewPager) findViewById(R.id.viewpage);
		mTopBar = (RelativeLayout) findViewById(R.id.top_bar_layout);
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mTitleTv = (TextView) findViewById(R.id.title);
		// Hidden at first; setTitleView shows it when the package has a title.
		mBackBtn.setVisibility(View.GONE);
		mBackBtn.setOnClickListener(this);
		
		mAnswerTView = (TextView) findViewById(R.id.item_interactive_child_answer);
		mRearView = (TextView) findViewById(R.id.item_interactive_child_answer_rear);
		mRateView = (TextView) findViewById(R.id.item_interactive_answer_rate);
		setTitleView(mIndex);
		if(!TextUtils.isEmpty(action)){
			if(action.equalsIgnoreCase("InteractiveclassAnswer")){
				// setBottomView falls back to the package content for pages past the end of this
				// list.
				answerList = mImagePackage.getObjectList();
				setBottomView(mIndex);
			}
		}

		mViewPager.setAdapter(new PhotoViewAdapter(getSupportFragmentManager(), mUrls));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// The HackyViewPager is given the selected index here on every change, as well as
				// once at start.
				mViewPager.setCurrentIndex(index);
				mIndex = index;
				setTitleView(mIndex);
				if(!TextUtils.isEmpty(action)){
					if(action.equalsIgnoreCase("InteractiveclassAnswer")){
						setBottomView(mIndex);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The start page is set after the adapter is attached; the pager count comes from mUrls.
		mViewPager.setCurrentItem(mIndex);
		mViewPager.setCurrentIndex(mIndex);
		mViewPager.setPagerCount(mUrls.size());
		if(!TextUtils.isEmpty(action)){
			findViewById(R.id.childAnswerRelativeLayout).setVisibility(View.VISIBLE);
		}
	}

	/** 设置标题栏显示 */
	private void setTitleView(int index) {
		// Without file names, one image hides the bar. More than one shows the photo_size string
		// with a 1-based position: index 2 of 5 passes 3 and 5. With file names, the name at index
		// is shown.
		if (mFileNameList == null) {
			if (mUrls.size() == 1) {
				mTopBar.setVisibility(View.GONE);
				mTitleTv.setText("");
			} else {
				mTopBar.setVisibility(View.VISIBLE);
				mTitleTv.setText(getString(R.string.photo_size, index + 1, mUrls.size()));
			}
			
		} else {
			mTopBar.setVisibility(View.VISIBLE);
			String fileName = mFileNameList.get(index);
			mTitleTv.setText(fileName);
		}

		// A package title replaces the text set above and shows the back button. One image shows
		// the title alone. Several images append "(position/total)" from mIndex, e.g.
		// "Title(3/5)". An empty URL list keeps the earlier text.
		if (!TextUtils.isEmpty(mImagePackage.getTitle())) {
			mBackBtn.setVisibility(View.VISIBLE);
			
			String title = mImagePackage.getTitle() + "(%s/%s)";
			if(mUrls.size()==1){
				mTitleTv.setText(mImagePackage.getTitle());
			}else if(mUrls.size()>1){
				mTitleTv.setText(mImagePackage.getTitle() + String.format("(%s/%s)",String.valueOf(mIndex+1),String.valueOf(mUrls.size())));
			}
		}
	}
	
	/**
	 * Uses answerList at index if it has that entry, otherwise the package content. When
	 * getMetanswer equals getAnswerbingo, the answer turns green with a "correct" marker.
	 * Otherwise it turns red and shows the correct answer, or a "none" text if that is empty. The
	 * rate line joins getMetaclassrate and getClassbingorate with ':'.
	 */
	private void setBottomView(int index){
		InteractiveClassCAnswer mInteractiveClassCAnswer = null;
		if(answerList!=null&&index<answerList.size())
			mInteractiveClassCAnswer = answerList.get(index);
		else{
			mInteractiveClassCAnswer = mImagePackage.getContent();
		}
		if(mInteractiveClassCAnswer!=null){
			
			if(mInteractiveClassCAnswer.getMetanswer().equals(mInteractiveClassCAnswer.getAnswerbingo())){
				mAnswerTView.setTextColor(Color.parseColor("#2ac69e"));
				if(!TextUtils.isEmpty(mInteractiveClassCAnswer.getMetanswer()))
					mAnswerTView.setText(mInteractiveClassCAnswer.getMetanswer());
				mRearView.setText("（回答正确）");
			}else{
				mAnswerTView.setTextColor(Color.parseColor("#fd585c"));
				if(!TextUtils.isEmpty(mInteractiveClassCAnswer.getMetanswer()))
					mAnswerTView.setText(mInteractiveClassCAnswer.getMetanswer());
				if(!TextUtils.isEmpty(mInteractiveClassCAnswer.getAnswerbingo()))
					mRearView.setText("（正确答案"+mInteractiveClassCAnswer.getAnswerbingo()+")");
				else
					mRearView.setText("（正确答案无)");
			}
			mRateView.setText(mInteractiveClassCAnswer.getMetaclassrate()+":"+mInteractiveClassCAnswer.getClassbingorate());
		}
	}

	/**
	 * PhotoViewPager适配器
	 * 
	 */
	class PhotoViewAdapter extends FragmentStatePagerAdapter {

		private List<String> urlList;

		public PhotoViewAdapter(FragmentManager fm, List<String> urlList) {
			super(fm);
			this.urlList = urlList;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page fragment receives only its URL, so the fragment can be rebuilt from that
			// URL alone.
			return SlidePreviewImageFragment.newInstance(urlList.get(position));
		}

		@Override
		public int getCount() {
			return urlList.size();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reachable only when setTitleView has shown the button, which happens when the package
		// has a title.
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

}
