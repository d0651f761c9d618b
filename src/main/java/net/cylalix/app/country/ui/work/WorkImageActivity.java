/*
 * Shows the answer images of one submitter in a swipeable pager and lets the viewer like or unlike
 * each image. Teachers can also add or delete an annotation on each image. initParams reads a
 * WorkImagePackage from the launching intent, picks the submitter at mUserIndex from one of two
 * list kinds chosen by the type value, and collects one image URL per answer; the pager then opens
 * at mAnswerIndex. Like and delete actions change the shared answer beans in place, call a
 * manager, and roll back on failure. Each kept change is posted on the default EventBus as a
 * Bundle carrying the whole list, and incoming Bundles flagged as comment additions replace the
 * list and redraw the bars.
 */
package net.cylalix.app.country.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.NewWorkExtraBean;
import net.cylalix.app.country.entity.NewWorkGuidanceAnswerBean;
import net.cylalix.app.country.entity.NewWorkGuidanceCommentBean;
import net.cylalix.app.country.entity.NewWorkGuidancePraiseBean;
import net.cylalix.app.country.entity.NewWorkGuidanceUserAnswerBean;
import net.cylalix.app.country.entity.NewWorkStudentSubmitAnswerBean;
import net.cylalix.app.country.entity.NewWorkStudentSubmitBean;
import net.cylalix.app.country.entity.NewWorkStudentSubmitCommentBean;
import net.cylalix.app.country.entity.WorkImagePackage;
import net.cylalix.app.country.entity.WorkResponse;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.NewHomeWorkDetailDeleteCommentManager;
import net.cylalix.app.country.manager.NewHomeWorkDetailPraiseManager;
import net.cylalix.app.country.manager.WorkGuidanceDetailAddPraiseManager;
import net.cylalix.app.country.manager.WorkGuidanceDetailDeleteCommentManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.widget.photoview.HackyViewPager;

/**
 * Acts as the click listener for the back button, the like area and the annotation area. The top
 * bar and bottom root layout get this listener too, but onClick has no case for their ids, so taps
 * there run nothing.
 */
public class WorkImageActivity extends BaseActivity implements View.OnClickListener{
	
	private String mSubmitUserName;
	private String mUserType,mUserId,mUserName;
	/**
	 * mUserIndex selects the submitter in the list. mAnswerIndex is the answer, and pager page,
	 * now shown; the page change listener updates it.
	 */
	private int mUserIndex = 0,mAnswerIndex = 0;
	/**
	 * 0 selects the student-submission list and 1 the guidance list. The default -1 matches no
	 * switch case, so without a package no list is loaded and refreshBarLayout and clickPraise do
	 * nothing.
	 */
	private int mWorkType = -1;
	private int mPageSize = 0;
	/**
	 * Only one of these two lists is filled, depending on mWorkType. Both hold the beans by
	 * reference, so the praise and comment edits below change the same objects that postEventBus
	 * sends.
	 */
	private List<NewWorkStudentSubmitBean> mWorkUserList;
	private List<NewWorkGuidanceUserAnswerBean> mWorkGuidanceUserList;
	/**
	 * Holds one image URL per answer of the selected submitter, in answer order, so pager page i
	 * shows answer i. The pager adapter keeps this same list object.
	 */
	private List<String> urls = new ArrayList<String>();
	
	private WorkImagePackage<?> mWorkImagePackage;
	
	private HackyViewPager viewPager;
	private RelativeLayout mBarLayout,mTopBarLayout,mBottomBarLayout;
	private LinearLayout mBottomRootLayout;
	private ImageButton mBackBtn;
	private TextView mTitleTv,mCommentContentTv;
	private LinearLayout mPraiseLayout,mCommentLayout,mPraiseNumLayout;
	private TextView mPraiseTv,mCommentTv,mPraiseNumTv;
	private ImageView mPraiseImg,mCommentImg,mPraiseNumImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_image_activity);
		// Registered so that onEventMainThread receives posted Bundles; the matching unregister
		// happens in onDestroy.
		EventBus.getDefault().register(this);
		// initParams must run first: initBarLayout reads mUserType, and setTitle reads urls and
		// mSubmitUserName. initViews may call refreshBarLayout, which needs the views bound by
		// initBarLayout, so the bar setup must come before it.
		initParams();
		initBarLayout();
		initViews();
	}
	
	
	@Override
	protected void onDestroy() {
		// Emptied before leaving, since the pager adapter shares this list object.
		urls.clear();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}


	private void initParams(){
		Intent intent = getIntent();
		if(intent!=null){
			// The key must match the one sendComment uses when it starts the annotation screen.
			mWorkImagePackage = (WorkImagePackage<?>) intent.getSerializableExtra("WorkImagePackage");
			if(mWorkImagePackage!=null){
				mAnswerIndex = mWorkImagePackage.getAnswerIndex();
				mUserIndex = mWorkImagePackage.getUserIndex();
				mWorkType = mWorkImagePackage.getType();
				mUserType = mWorkImagePackage.getUserType();
				mUserId = mWorkImagePackage.getUserId();
				mUserName = mWorkImagePackage.getUserName();
				switch (mWorkType) {
				case 0:
					// For type 0, the title name comes from the submitter bean. Each answer adds
					// the URL of the first element of its file resource list, cast to
					// NewWorkExtraBean, so every answer must carry at least one file resource.
					mWorkUserList = (List<NewWorkStudentSubmitBean>) mWorkImagePackage.getList();
					mSubmitUserName = mWorkUserList.get(mUserIndex).getsName();
					List<NewWorkStudentSubmitAnswerBean> answerList = mWorkUserList.get(mUserIndex).getAnswers();
					for(int i=0;i<answerList.size();i++){
						NewWorkStudentSubmitAnswerBean answerBean = answerList.get(i);
						String url = ((NewWorkExtraBean) answerBean.getFileResources().get(0)).getFileUrl();
						urls.add(url);
					}
					break;
				case 1:
					// For type 1, the name is taken from the first answer in the loop, so with an
					// empty answer list mSubmitUserName stays null.
					mWorkGuidanceUserList = (List<NewWorkGuidanceUserAnswerBean>) mWorkImagePackage.getList();
					List<NewWorkGuidanceAnswerBean> answerList2 = mWorkGuidanceUserList.get(mUserIndex).getAnswerList();
					for(int i=0;i<answerList2.size();i++){
						NewWorkGuidanceAnswerBean answerBean = answerList2.get(i);
						String url = answerBean.getFile().getResourcePath();
						urls.add(url);
						if(i==0){
							mSubmitUserName = answerBean.getUserName();
						}
					}
					break;	
				}
			}
		}
	}
	
	private void initViews() {
		viewPager = (HackyViewPager) findViewById(R.id.viewpage);
		// The adapter gets the same urls object, so its page count is the number of URLs collected
		// in initParams.
		viewPager.setAdapter(new PhotoViewAdapter(getSupportFragmentManager(),urls));
		// The listener is attached before moving to mAnswerIndex. As a result, a move to a
		// non-zero page fires onPageSelected, which sets the title and fills the bars.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setCurrentItem(mAnswerIndex);
		viewPager.setCurrentIndex(mAnswerIndex);
		viewPager.setPagerCount(urls.size());
		// ViewPager fires no selection when it is already on page 0, so the bars for the first
		// answer are drawn here explicitly.
		if(mAnswerIndex==0) refreshBarLayout();
	}
	
	
	
	private void initBarLayout() {
		mBarLayout = (RelativeLayout) findViewById(R.id.bar_layout);
		mTopBarLayout = (RelativeLayout) findViewById(R.id.top_bar_layout);
		mBottomRootLayout = (LinearLayout) findViewById(R.id.bottom_root_layout);
		mBottomBarLayout = (RelativeLayout) findViewById(R.id.bottom_bar_layout);
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mTitleTv = (TextView) findViewById(R.id.title);
		mCommentContentTv = (TextView) findViewById(R.id.comment_content_tv);
		// Lets a long annotation scroll inside its own TextView.
		mCommentContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		mPraiseLayout = (LinearLayout) findViewById(R.id.praise_layout);
		mPraiseImg = (ImageView) findViewById(R.id.praise_iv);
		mPraiseTv = (TextView) findViewById(R.id.praise_tv);
		mCommentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		mCommentImg = (ImageView) findViewById(R.id.comment_iv);
		mCommentTv = (TextView) findViewById(R.id.comment_tv);
		mPraiseNumLayout = (LinearLayout) findViewById(R.id.praise_num_layout);
		mPraiseNumImg = (ImageView) findViewById(R.id.praise_num_iv);
		mPraiseNumTv = (TextView) findViewById(R.id.praise_num_tv);
		
		mTopBarLayout.setOnClickListener(this);
		mBottomRootLayout.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mPraiseLayout.setOnClickListener(this);
		mCommentLayout.setOnClickListener(this);
		// Only teachers see the annotation button and can long-press the annotation text to delete
		// it. Other user types only read the annotation.
		if(mUserType.equals(UserType.TEACHER.toString())){
			mCommentLayout.setVisibility(View.VISIBLE);
			mCommentContentTv.setOnLongClickListener(new View.OnLongClickListener(){

				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so it is not treated as a normal
					// click as well.
					deleteWorkComment();
					return true;
				}
			});
		}else{
			mCommentLayout.setVisibility(View.GONE);
		}
		setTitle();
	}
	
	/**
	 * With one URL, the title is just the name. Otherwise it adds the 1-based position and the
	 * total; for example, mAnswerIndex 1 of 3 URLs gives "name(2/3)". Zero URLs also take the
	 * second branch.
	 */
	private void setTitle(){
		if(urls.size()==1){
			mTitleTv.setText(mSubmitUserName);
		}else{
			String title = "%s(%s/%s)";
			mTitleTv.setText(String.format(title, mSubmitUserName, String.valueOf(mAnswerIndex+1),String.valueOf(urls.size())));
		}
	}
	
	/**
	 * Redraws the like button, like count and annotation for answer mAnswerIndex of submitter
	 * mUserIndex directly from the beans. It must run after every change to those beans or to
	 * mAnswerIndex. Only the first annotation in the list is ever shown.
	 */
	private void refreshBarLayout(){
		switch (mWorkType) {
		case 0:
			List<NewWorkStudentSubmitAnswerBean> answerList = mWorkUserList.get(mUserIndex).getAnswers();
			NewWorkStudentSubmitAnswerBean answerBean = answerList.get(mAnswerIndex);
			// Type 0 stores the praised state as an int, where 0 means not praised, and keeps its
			// own count field, which addPraise and delPraise maintain.
			int isPraised = answerBean.getIsPraised();
			int praiseNum = answerBean.getPraisedNum();
			List<NewWorkStudentSubmitCommentBean> commentList = answerBean.getEvaluations();
			if(isPraised==0){
				mPraiseImg.setImageResource(R.drawable.icon_work_image_praise_uncheck);
				mPraiseTv.setText("赞");
			}else{
				mPraiseImg.setImageResource(R.drawable.icon_work_image_praise_check);
				mPraiseTv.setText("取消");
			}
			// A count of zero hides the number with INVISIBLE rather than GONE, so the view keeps
			// its space in the layout.
			mPraiseNumTv.setText(""+praiseNum);//设置赞数目
			if(praiseNum==0) mPraiseNumTv.setVisibility(View.INVISIBLE);
			else mPraiseNumTv.setVisibility(View.VISIBLE);
			// The button label and icon change only for teachers, but everyone sees the annotation
			// text whenever one exists. onClick later uses this visibility to choose between
			// deleting and adding, and hideBar uses it to choose the padding.
			if(commentList!=null&&!commentList.isEmpty()){
				if(mUserType.equals(UserType.TEACHER.toString())){
					mCommentTv.setText("取消批注");
					mCommentImg.setImageResource(R.drawable.icon_work_image_comment_check);
				}
				mCommentContentTv.setVisibility(View.VISIBLE);
				NewWorkStudentSubmitCommentBean commentBean = commentList.get(0);
				String commentName = commentBean.getOwnerName();
				String commentContent = commentBean.getEvaluationContent();
				String comment = commentName+"老师批注："+commentContent;
				mCommentContentTv.setText(comment);
			}else{
				if(mUserType.equals(UserType.TEACHER.toString())){
					mCommentTv.setText("批注");
					mCommentImg.setImageResource(R.drawable.icon_work_image_comment_uncheck);
				}
				mCommentContentTv.setVisibility(View.GONE);
			}
			break;
		case 1:
			List<NewWorkGuidanceAnswerBean> answerList2 = mWorkGuidanceUserList.get(mUserIndex).getAnswerList();
			NewWorkGuidanceAnswerBean answerBean2 = answerList2.get(mAnswerIndex);
			// Type 1 keeps the praised state as a string, where "0" means not praised. It derives
			// the count from the size of the praise list, so addGuidancePraise and
			// delGuidancePraise only touch the list and the flag.
			String isPraised2 = answerBean2.getIsPraise();
			int praiseNum2 = answerBean2.getPraiseList().size();
			List<NewWorkGuidanceCommentBean> commentList2 = answerBean2.getCommentList();
			if(isPraised2.equals("0")){
				mPraiseImg.setImageResource(R.drawable.icon_work_image_praise_uncheck);
				mPraiseTv.setText("赞");
			}else{
				mPraiseImg.setImageResource(R.drawable.icon_work_image_praise_check);
				mPraiseTv.setText("取消");
			}
			mPraiseNumTv.setText(""+praiseNum2);//设置赞数目
			if(praiseNum2==0) mPraiseNumTv.setVisibility(View.INVISIBLE);
			else mPraiseNumTv.setVisibility(View.VISIBLE);
			if(commentList2!=null&&!commentList2.isEmpty()){
				if(mUserType.equals(UserType.TEACHER.toString())){
					mCommentTv.setText("取消批注");
					mCommentImg.setImageResource(R.drawable.icon_work_image_comment_check);
				}
				mCommentContentTv.setVisibility(View.VISIBLE);
				NewWorkGuidanceCommentBean commentBean = commentList2.get(0);
				String commentName = commentBean.getUsername();
				String commentContent = commentBean.getCommentcontent();
				String comment = commentName+"老师批注："+commentContent;
				mCommentContentTv.setText(comment);
			}else{
				if(mUserType.equals(UserType.TEACHER.toString())){
					mCommentTv.setText("批注");
					mCommentImg.setImageResource(R.drawable.icon_work_image_comment_uncheck);
				}
				mCommentContentTv.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.praise_layout:
			clickPraise();
			break;
		case R.id.comment_layout:
			// A visible annotation means the current answer has one, so the button asks to delete
			// it. Otherwise, it opens the annotation editor.
			if(mCommentContentTv.getVisibility()==View.VISIBLE){
				deleteWorkComment();
			}else{
				sendComment();
			}
			break;
		}
	}
	
	/**
	 * Flips the visibility of the whole bar layout; hiding also adjusts the bottom padding.
	 */
	public void toggleBar(){
		if(mBarLayout.getVisibility()==View.VISIBLE){
			hideBar();
		}else{
			showBar();
		}
	}
	
	private void showBar(){
		mBarLayout.setVisibility(View.VISIBLE);
		// The bottom root keeps only a top padding, given as 5 through DisplayUtil.dip2px, while
		// the bars are shown.
		mBottomRootLayout.setPadding(0, DisplayUtil.dip2px(this, 5), 0, 0);
	}
	
	private void hideBar(){
		mBarLayout.setVisibility(View.GONE);
		// With the bars hidden, the bottom root keeps a top padding (5) and a bottom padding (10),
		// both through dip2px, only while annotation text is shown. Otherwise, all of its padding
		// is dropped to zero.
		if(mCommentContentTv.getVisibility()==View.VISIBLE){
			mBottomRootLayout.setPadding(0, DisplayUtil.dip2px(this, 5), 0, DisplayUtil.dip2px(this, 10));
		}else{
			mBottomRootLayout.setPadding(0, 0, 0, 0);
		}
	}
	
	/**
	 * Chooses between adding and removing a like from the current answer's stored flag. The
	 * methods it calls flip that flag at once, so once the click lock is released, the next tap
	 * does the opposite.
	 */
	private void clickPraise(){
		switch (mWorkType) {
		case 0:
			List<NewWorkStudentSubmitAnswerBean> answerList = mWorkUserList.get(mUserIndex).getAnswers();
			NewWorkStudentSubmitAnswerBean answerBean = answerList.get(mAnswerIndex);
			int isPraised = answerBean.getIsPraised();
			if(isPraised==0){
				sendWorkPraise(answerBean);
			}else{
				deleteWorkPraise(answerBean);
			}
			break;
		case 1:
			List<NewWorkGuidanceAnswerBean> answerList2 = mWorkGuidanceUserList.get(mUserIndex).getAnswerList();
			NewWorkGuidanceAnswerBean answerBean2 = answerList2.get(mAnswerIndex);
			if(answerBean2.getIsPraise().equals("0")){
				sendWorkGuidancePraise(answerBean2);
			}else{
				deleteWorkGuidancePraise(answerBean2);
			}
			break;
		}
	}
	
	/**
	 * Sends the whole list, not just the changed answer, under "WorkUserList". This Activity also
	 * receives this Bundle in onEventMainThread but ignores it there, because it carries no
	 * "WorkCommentAdd" flag. If mWorkType is neither 0 nor 1, only the flag is sent.
	 */
	private void postEventBus() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("WorkPraiseOrCommentChanged", true);
		switch (mWorkType) {
		case 0:
			bundle.putSerializable("WorkUserList", (Serializable)mWorkUserList);
			break;
		case 1:
			bundle.putSerializable("WorkUserList", (Serializable)mWorkGuidanceUserList);
			break;
		}
		EventBus.getDefault().post(bundle);
	}
	
	/**
	 * Marks the answer as liked and redraws before the request is made. Four view tags on
	 * mPraiseImg link the request and the icon animation. tag_praise_click blocks new taps until
	 * both finish. tag_praise_network is true while the request runs, and tag_praise_anim is true
	 * while the animation runs. tag_praise_success records the outcome. Whichever of the animation
	 * and the request ends last releases the click lock.
	 */
	private void sendWorkPraise(final NewWorkStudentSubmitAnswerBean answerBean){
		// A missing tag counts as unlocked, so the first tap always passes this check.
		if (mPraiseImg.getTag(R.id.tag_praise_click) == null
				|| !(Boolean) mPraiseImg.getTag(R.id.tag_praise_click)) {
			mPraiseImg.setTag(R.id.tag_praise_click, true);
			addPraise(answerBean);
			refreshBarLayout();
			NewHomeWorkDetailPraiseManager manager = new NewHomeWorkDetailPraiseManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {

				@Override
				public void OnStart() {
					// The network flag is raised before the animation starts. The anim flag is set
					// right after startAnimation is called.
					mPraiseImg.setTag(R.id.tag_praise_network, true);
					mPraiseImg.setImageResource(R.drawable.icon_work_detail_item_check);
					Animation anim = AnimationUtils.loadAnimation(WorkImageActivity.this, R.anim.anim_small);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// This undo covers an error that arrived during the animation. OnError
							// set network and success to false but could not undo, because the
							// anim flag was still true. For example, with an error at 100 ms and
							// the animation ending at 300 ms, this branch removes the like and
							// unlocks.
							if(!WorkImageActivity.this.isFinishing()){
								mPraiseImg.setTag(R.id.tag_praise_anim, false);
								if (mPraiseImg.getTag(R.id.tag_praise_network) != null
										&& !(Boolean) mPraiseImg
												.getTag(R.id.tag_praise_network)) {
									if (mPraiseImg.getTag(R.id.tag_praise_success) != null
											&& !(Boolean) mPraiseImg
													.getTag(R.id.tag_praise_success)) {
										delPraise(answerBean);
										refreshBarLayout();
									}
									// Unlocks only once the request has finished. While it is
									// still running, OnEnd or OnError releases the lock instead.
									mPraiseImg.setTag(R.id.tag_praise_click, false);
								}
							}
						}
					});
					mPraiseImg.startAnimation(anim);
					mPraiseImg.setTag(R.id.tag_praise_anim, true);
				}

				@Override
				public void OnError(String error) {
					Log.e("dev", "sendPraise, error = " + error);
					// If the animation has already ended (anim tag false), nothing else will
					// react, so the undo and the unlock happen here. Otherwise, onAnimationEnd
					// does them.
					if(!WorkImageActivity.this.isFinishing()){
						mPraiseImg.setTag(R.id.tag_praise_network, false);
						mPraiseImg.setTag(R.id.tag_praise_success, false);
						if (mPraiseImg.getTag(R.id.tag_praise_anim) != null
								&& !(Boolean) mPraiseImg
										.getTag(R.id.tag_praise_anim)) {
							delPraise(answerBean);
							refreshBarLayout();
							mPraiseImg.setTag(R.id.tag_praise_click, false);
						}
					}
				}

				@Override
				public void OnEnd(WorkResponse result) {
					if(!WorkImageActivity.this.isFinishing()){
						mPraiseImg.setTag(R.id.tag_praise_network, false);
						// A result other than "000000" is undone right away, and the success tag
						// is set to null. onAnimationEnd only undoes when that tag is exactly
						// false, so the like is not removed twice. A null result leaves both the
						// like and the success tag as they were.
						if (result != null) {
							if (result.getResult().equals("000000")) {
								mPraiseImg.setTag(R.id.tag_praise_success, true);
							}else{
								delPraise(answerBean);
								refreshBarLayout();
								mPraiseImg.setTag(R.id.tag_praise_success, null);
							}
						}
						if (mPraiseImg.getTag(R.id.tag_praise_anim) != null
								&& !(Boolean) mPraiseImg
										.getTag(R.id.tag_praise_anim)) {
							mPraiseImg.setTag(R.id.tag_praise_click, false);
						}
					}
					// This sits outside the isFinishing check, so a kept like is still posted even
					// while this screen is closing.
					if (result != null) {
						Log.e("dev", "sendPraise, result = " + result.getResult());
						if (result.getResult().equals("000000")) {
							postEventBus();
						}
					}
				}
			});
			String aid = answerBean.getAid();
			String hwId = answerBean.getHwId();
			// The request is sent only after the listener is attached, so OnStart cannot be
			// missed.
			manager.praise(mUserId, mUserName, aid, hwId);
		}
	}
	
	/**
	 * Follows the same flow and tag rules as sendWorkPraise, but for guidance answers. It also
	 * does nothing when the answer's flag is already "1".
	 */
	private void sendWorkGuidancePraise(final NewWorkGuidanceAnswerBean answerBean){
		if(!answerBean.getIsPraise().equals("1")){
			if (mPraiseImg.getTag(R.id.tag_praise_click) == null
					|| !(Boolean) mPraiseImg.getTag(R.id.tag_praise_click)) {
				mPraiseImg.setTag(R.id.tag_praise_click, true);
				addGuidancePraise(answerBean);
				refreshBarLayout();
				WorkGuidanceDetailAddPraiseManager manager = new WorkGuidanceDetailAddPraiseManager();
				manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
					
					@Override
					public void OnStart() {
						mPraiseImg.setTag(R.id.tag_praise_network, true);
						mPraiseImg.setImageResource(R.drawable.icon_work_detail_item_check);
						Animation anim = AnimationUtils.loadAnimation(WorkImageActivity.this, R.anim.anim_small);
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								if(!WorkImageActivity.this.isFinishing()){
									mPraiseImg.setTag(R.id.tag_praise_anim, false);
									if (mPraiseImg.getTag(R.id.tag_praise_network) != null
											&& !(Boolean) mPraiseImg
											.getTag(R.id.tag_praise_network)) {
										if (mPraiseImg.getTag(R.id.tag_praise_success) != null
												&& !(Boolean) mPraiseImg
												.getTag(R.id.tag_praise_success)) {
											delGuidancePraise(answerBean);
											refreshBarLayout();
										}
										mPraiseImg.setTag(R.id.tag_praise_click, false);
									}
								}
							}
						});
						mPraiseImg.startAnimation(anim);
						mPraiseImg.setTag(R.id.tag_praise_anim, true);
					}
					
					@Override
					public void OnError(String error) {
						if(!WorkImageActivity.this.isFinishing()){
							mPraiseImg.setTag(R.id.tag_praise_network, false);
							mPraiseImg.setTag(R.id.tag_praise_success, false);
							if (mPraiseImg.getTag(R.id.tag_praise_anim) != null
									&& !(Boolean) mPraiseImg
									.getTag(R.id.tag_praise_anim)) {
								delGuidancePraise(answerBean);
								refreshBarLayout();
								mPraiseImg.setTag(R.id.tag_praise_click, false);
							}
						}
					}
					
					@Override
					public void OnEnd(WorkResponse result) {
						if(!WorkImageActivity.this.isFinishing()){
							mPraiseImg.setTag(R.id.tag_praise_network, false);
							if (result != null) {
								if (result.getResult().equals("000000")) {
									mPraiseImg.setTag(R.id.tag_praise_success, true);
								}else{
									delGuidancePraise(answerBean);
									refreshBarLayout();
									mPraiseImg.setTag(R.id.tag_praise_success, null);
								}
							}
							if (mPraiseImg.getTag(R.id.tag_praise_anim) != null
									&& !(Boolean) mPraiseImg
									.getTag(R.id.tag_praise_anim)) {
								mPraiseImg.setTag(R.id.tag_praise_click, false);
							}
						}
						if (result != null) {
							Log.e("dev", "sendPraise, result = " + result.getResult());
							if (result.getResult().equals("000000")) {
								postEventBus();
							}
						}
					}
				});
				// The guidance request identifies the answer by its own id, together with the user
				// id and name.
				manager.send(answerBean.getId(), mUserId, mUserName);
			}
		}
	}
	
	/**
	 * Works like sendWorkPraise in reverse: it removes the like first and shows the unchecked
	 * icon. On an error, or on a result other than "000000", it adds the like back. The same tag
	 * rules decide where the restore and the unlock happen.
	 */
	private void deleteWorkPraise(final NewWorkStudentSubmitAnswerBean answerBean){
		if (mPraiseImg.getTag(R.id.tag_praise_click) == null
				|| !(Boolean) mPraiseImg.getTag(R.id.tag_praise_click)) {
			mPraiseImg.setTag(R.id.tag_praise_click, true);
			delPraise(answerBean);
			refreshBarLayout();
			NewHomeWorkDetailPraiseManager manager = new NewHomeWorkDetailPraiseManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {

				@Override
				public void OnStart() {
					mPraiseImg.setTag(R.id.tag_praise_network, true);
					mPraiseImg.setImageResource(R.drawable.icon_work_detail_item_uncheck);
					Animation anim = AnimationUtils.loadAnimation(WorkImageActivity.this, R.anim.anim_small);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if(!WorkImageActivity.this.isFinishing()){
								mPraiseImg.setTag(R.id.tag_praise_anim, false);
								if (mPraiseImg.getTag(R.id.tag_praise_network) != null
										&& !(Boolean) mPraiseImg
												.getTag(R.id.tag_praise_network)) {
									if (mPraiseImg.getTag(R.id.tag_praise_success) != null
											&& !(Boolean) mPraiseImg
													.getTag(R.id.tag_praise_success)) {
										addPraise(answerBean);
										refreshBarLayout();
									}
									mPraiseImg.setTag(R.id.tag_praise_click, false);
								}
							}
						}
					});
					mPraiseImg.startAnimation(anim);
					mPraiseImg.setTag(R.id.tag_praise_anim, true);
				}

				@Override
				public void OnError(String error) {
					Log.e("dev", "sendDelPraise, error = " + error);
					if(!WorkImageActivity.this.isFinishing()){
						mPraiseImg.setTag(R.id.tag_praise_network, false);
						mPraiseImg.setTag(R.id.tag_praise_success, false);
						if (mPraiseImg.getTag(R.id.tag_praise_anim) != null
								&& !(Boolean) mPraiseImg
									.getTag(R.id.tag_praise_anim)) {
							addPraise(answerBean);
							refreshBarLayout();
							mPraiseImg.setTag(R.id.tag_praise_click, false);
						}
					}
				}

				@Override
				public void OnEnd(WorkResponse result) {
					if(!WorkImageActivity.this.isFinishing()){
						mPraiseImg.setTag(R.id.tag_praise_network, false);
						if (result != null) {
							if (result.getResult().equals("000000")) {
								mPraiseImg.setTag(R.id.tag_praise_success, true);
							}else{
								addPraise(answerBean);
								refreshBarLayout();
								mPraiseImg.setTag(R.id.tag_praise_success, null);
							}
						}
						if (mPraiseImg.getTag(R.id.tag_praise_anim) != null
								&& !(Boolean) mPraiseImg
									.getTag(R.id.tag_praise_anim)) {
							mPraiseImg.setTag(R.id.tag_praise_click, false);
						}
					}
					if (result != null) {
						Log.e("dev", "sendDelPraise, result = " + result.getResult());
						if (result.getResult().equals("000000")) {
							postEventBus();
						}
					}
				}
			});
			String aid = answerBean.getAid();
			String hwId = answerBean.getHwId();
			// Removal sends the user id, answer id and homework id, but no user name.
			manager.delPraise(mUserId, aid, hwId);
		}
	}
	
	/**
	 * The guidance counterpart of deleteWorkPraise. It runs only when the flag is not "0", and it
	 * uses the same manager class, calling sendDelPraise.
	 */
	private void deleteWorkGuidancePraise(final NewWorkGuidanceAnswerBean answerBean){
		if(!answerBean.getIsPraise().equals("0")){
			if (mPraiseImg.getTag(R.id.tag_praise_click) == null
					|| !(Boolean) mPraiseImg.getTag(R.id.tag_praise_click)) {
				mPraiseImg.setTag(R.id.tag_praise_click, true);
				delGuidancePraise(answerBean);
				refreshBarLayout();
				WorkGuidanceDetailAddPraiseManager manager = new WorkGuidanceDetailAddPraiseManager();
				manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
					
					@Override
					public void OnStart() {
						mPraiseImg.setTag(R.id.tag_praise_network, true);
						mPraiseImg.setImageResource(R.drawable.icon_work_detail_item_uncheck);
						Animation anim = AnimationUtils.loadAnimation(WorkImageActivity.this, R.anim.anim_small);
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								if(!WorkImageActivity.this.isFinishing()){
									mPraiseImg.setTag(R.id.tag_praise_anim, false);
									if (mPraiseImg.getTag(R.id.tag_praise_network) != null
											&& !(Boolean) mPraiseImg
											.getTag(R.id.tag_praise_network)) {
										if (mPraiseImg.getTag(R.id.tag_praise_success) != null
												&& !(Boolean) mPraiseImg
												.getTag(R.id.tag_praise_success)) {
											addGuidancePraise(answerBean);
											refreshBarLayout();
										}
										mPraiseImg.setTag(R.id.tag_praise_click, false);
									}
								}
							}
						});
						mPraiseImg.startAnimation(anim);
						mPraiseImg.setTag(R.id.tag_praise_anim, true);
					}
					
					@Override
					public void OnError(String error) {
						if(!WorkImageActivity.this.isFinishing()){
							mPraiseImg.setTag(R.id.tag_praise_network, false);
							mPraiseImg.setTag(R.id.tag_praise_success, false);
							if (mPraiseImg.getTag(R.id.tag_praise_anim) != null
									&& !(Boolean) mPraiseImg
									.getTag(R.id.tag_praise_anim)) {
								addGuidancePraise(answerBean);
								refreshBarLayout();
								mPraiseImg.setTag(R.id.tag_praise_click, false);
							}
						}
					}
					
					@Override
					public void OnEnd(WorkResponse result) {
						if(!WorkImageActivity.this.isFinishing()){
							mPraiseImg.setTag(R.id.tag_praise_network, false);
							if (result != null) {
								if (result.getResult().equals("000000")) {
									mPraiseImg.setTag(R.id.tag_praise_success, true);
								}else{
									addGuidancePraise(answerBean);
									refreshBarLayout();
									mPraiseImg.setTag(R.id.tag_praise_success, null);
								}
							}
							if (mPraiseImg.getTag(R.id.tag_praise_anim) != null
									&& !(Boolean) mPraiseImg
										.getTag(R.id.tag_praise_anim)) {
								mPraiseImg.setTag(R.id.tag_praise_click, false);
							}
						}
						if (result != null) {
							Log.e("dev", "sendPraise, result = " + result.getResult());
							if (result.getResult().equals("000000")) {
								postEventBus();
							}
						}
					}
				});
				manager.sendDelPraise(answerBean.getId(), mUserId);
			}
		}
	}
	
	/**
	 * Appends the current user's name and raises the count, with no check for an existing entry.
	 * For example, a count of 2 with names [A, B] becomes 3 with [A, B, me].
	 */
	private void addPraise(NewWorkStudentSubmitAnswerBean answerBean){
		int praiseNum = answerBean.getPraisedNum();
		List<String> praiseNames = answerBean.getPraisedNames();
		praiseNames.add(mUserName);
		praiseNum++;
		answerBean.setPraisedNum(praiseNum);
		answerBean.setPraisedNames(praiseNames);
		answerBean.setIsPraised(1);
	}
	
	/**
	 * Removes one occurrence of the user's name if present. It lowers the count only while the
	 * count is above zero, so it never goes negative. The flag is cleared in every case.
	 */
	private void delPraise(NewWorkStudentSubmitAnswerBean answerBean){
		int praiseNum = answerBean.getPraisedNum();
		List<String> praiseNames = answerBean.getPraisedNames();
		if(praiseNames.contains(mUserName)){
			praiseNames.remove(mUserName);
		}
		if(praiseNum>0){
			praiseNum--;
			answerBean.setPraisedNum(praiseNum);
		}
		answerBean.setPraisedNames(praiseNames);
		answerBean.setIsPraised(0);
	}
	
	/**
	 * This type has no count field, and refreshBarLayout counts the list. Adding a bean that holds
	 * only the user name is therefore enough to raise the shown number.
	 */
	private void addGuidancePraise(NewWorkGuidanceAnswerBean answerBean){
		List<NewWorkGuidancePraiseBean> praiseList = answerBean.getPraiseList();
		NewWorkGuidancePraiseBean praiseBean = new NewWorkGuidancePraiseBean();
		praiseBean.setUserName(mUserName);
		praiseList.add(praiseBean);
		answerBean.setIsPraise("1");
	}
	
	/**
	 * Removes the first bean whose name equals mUserName and stops at once, since a for-each loop
	 * must not continue after its list changes. If no name matches, only the flag is reset.
	 */
	private void delGuidancePraise(NewWorkGuidanceAnswerBean answerBean){
		List<NewWorkGuidancePraiseBean> praiseList = answerBean.getPraiseList();
		for(NewWorkGuidancePraiseBean praiseBean:praiseList){
			if(praiseBean.getUserName().equals(mUserName)){
				praiseList.remove(praiseBean);
				break;
			}
		}
		answerBean.setIsPraise("0");
	}
	
	/**
	 * Passes the same list objects, indexes and user fields to WorkImageCommentActivity under the
	 * same "WorkImagePackage" key that initParams reads. This screen waits for no result. It
	 * updates only when a Bundle flagged "WorkCommentAdd" arrives in onEventMainThread.
	 */
	private void sendComment(){
		Intent intent = new Intent(this, WorkImageCommentActivity.class);
		switch (mWorkType) {
		case 0:
			WorkImagePackage<NewWorkStudentSubmitBean> workImagePackage1 = new WorkImagePackage<NewWorkStudentSubmitBean>();
			workImagePackage1.setType(0);
			workImagePackage1.setList(mWorkUserList);
			workImagePackage1.setUserIndex(mUserIndex);
			workImagePackage1.setAnswerIndex(mAnswerIndex);
			workImagePackage1.setUserType(mUserType);
			workImagePackage1.setUserId(mUserId);
			workImagePackage1.setUserName(mUserName);
			intent.putExtra("WorkImagePackage", workImagePackage1);
			break;
		case 1:
			WorkImagePackage<NewWorkGuidanceUserAnswerBean> workImagePackage2 = new WorkImagePackage<NewWorkGuidanceUserAnswerBean>();
			workImagePackage2.setType(1);
			workImagePackage2.setList(mWorkGuidanceUserList);
			workImagePackage2.setUserIndex(mUserIndex);
			workImagePackage2.setAnswerIndex(mAnswerIndex);
			workImagePackage2.setUserType(mUserType);
			workImagePackage2.setUserId(mUserId);
			workImagePackage2.setUserName(mUserName);
			intent.putExtra("WorkImagePackage", workImagePackage2);
			break;
		}
		startActivity(intent);
	}
	
	/**
	 * Asks for confirmation first. Only the right button sends the deletion, choosing the request
	 * by mWorkType, and both buttons dismiss the dialog.
	 */
	private void deleteWorkComment(){
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle("确定取消批注？")
                .withMessage("如果取消批注，则会删除此批注的内容")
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
                        switch (mWorkType) {
						case 0:
							sendDeleteWorkComment();
							break;
						case 1:
							sendDeleteWorkGuidanceComment();
							break;
						}
                    }
                }).show();
	}
	
	private void deleteWorkGuidanceComment(){
		
	}
	
	/**
	 * Targets the first evaluation of the current answer, which is the one refreshBarLayout shows.
	 * That list must be non-empty; both callers act only while the annotation text is visible.
	 */
	private void sendDeleteWorkComment(){
		List<NewWorkStudentSubmitAnswerBean> answerList = mWorkUserList.get(mUserIndex).getAnswers();
		final NewWorkStudentSubmitAnswerBean answerBean = answerList.get(mAnswerIndex);
		// The progress dialog is closed in OnEnd and in OnError while the screen is still open.
		showDialog("正在删除");
		NewHomeWorkDetailDeleteCommentManager manager = new NewHomeWorkDetailDeleteCommentManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
			
			@Override
			public void OnStart() {
				return;
			}
			
			@Override
			public void OnError(String error) {
				Log.e("dev", "homeWorkDetailComment, error = " + error);
				if(!WorkImageActivity.this.isFinishing()){
					dismissdialog();
				}
			}
			
			@Override
			public void OnEnd(WorkResponse result) {
				if(!WorkImageActivity.this.isFinishing()){
					dismissdialog();
				}
				// Local beans change only after a "000000" result. The entry removed is the first
				// whose id equals the id that was sent. After that, the bars are redrawn and the
				// list is posted.
				if (result != null) {
					Log.e("dev", "sendComment, result = " + result.getResult());
					if (result.getResult().equals("000000")) {
						String deleteCommentId = answerBean.getEvaluations().get(0).getEid();
						List<NewWorkStudentSubmitCommentBean> commentList = answerBean.getEvaluations();
						for(NewWorkStudentSubmitCommentBean commentBean:commentList){
							String commentId = commentBean.getEid();
							if(commentId.equals(deleteCommentId)){
								commentList.remove(commentBean);
								break;
							}
						}
						refreshBarLayout();
						postEventBus();
					}
				}
			}
		});
		manager.send(answerBean.getEvaluations().get(0).getEid());
	}
	
	/**
	 * The guidance version of sendDeleteWorkComment, keyed by the first comment's id rather than
	 * an evaluation id.
	 */
	private void sendDeleteWorkGuidanceComment(){
		List<NewWorkGuidanceAnswerBean> answerList = mWorkGuidanceUserList.get(mUserIndex).getAnswerList();
		final NewWorkGuidanceAnswerBean answerBean = answerList.get(mAnswerIndex);
		showDialog("正在删除");
		WorkGuidanceDetailDeleteCommentManager manager = new WorkGuidanceDetailDeleteCommentManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
			
			@Override
			public void OnStart() {
				return;
			}
			
			@Override
			public void OnError(String error) {
				if(!WorkImageActivity.this.isFinishing()){
					dismissdialog();
				}
			}
			
			@Override
			public void OnEnd(WorkResponse result) {
				if(!WorkImageActivity.this.isFinishing()){
					dismissdialog();
				}
				if (result != null) {
					Log.e("dev", "sendComment, result = " + result.getResult());
					if (result.getResult().equals("000000")) {
						String deleteCommentId = answerBean.getCommentList().get(0).getId();
						List<NewWorkGuidanceCommentBean> commentList = answerBean.getCommentList();
						for(NewWorkGuidanceCommentBean commentBean:commentList){
							String commentId = commentBean.getId();
							if(commentId.equals(deleteCommentId)){
								commentList.remove(commentBean);
								break;
							}
						}
						refreshBarLayout();
						postEventBus();
					}
				}
			}
		});
		manager.send(answerBean.getCommentList().get(0).getId());
	}
	
	/**
	 * EventBus calls this on the main thread for each posted Bundle, and only Bundles flagged
	 * "WorkCommentAdd" are handled. A missing "WorkType" reads as 0. The incoming list replaces
	 * the field for that type, and refreshBarLayout then indexes it with mUserIndex and
	 * mAnswerIndex, so it must keep the same order. Reposting through postEventBus passes the
	 * change on without the flag, so it does not come back here.
	 */
	public void onEventMainThread(Bundle bundle){
		if(bundle!=null){
			boolean workCommentAdd = bundle.getBoolean("WorkCommentAdd", false);
			if(workCommentAdd){
				int workType = bundle.getInt("WorkType");
				switch (workType) {
				case 0:
					mWorkUserList = (List<NewWorkStudentSubmitBean>) bundle.getSerializable("WorkUserList");
					break;
				case 1:
					mWorkGuidanceUserList = (List<NewWorkGuidanceUserAnswerBean>)bundle.getSerializable("WorkUserList");
					break;
				}
				refreshBarLayout();
				postEventBus();
			}
		}
	}
	
	
	/**
	 * Builds each page from its URL alone through WorkImageFragment.newInstance.
	 * FragmentStatePagerAdapter may destroy fragments for pages that are off screen and create
	 * them again later.
	 */
	class PhotoViewAdapter extends FragmentStatePagerAdapter{
		
		private List<String> urlList;
		
		public PhotoViewAdapter(FragmentManager fm,List<String> list) {
			super(fm);
			urlList = list;
		}

		@Override
		public Fragment getItem(int position) {
			return WorkImageFragment.newInstance(urlList.get(position));
		}
		
		@Override
		public int getCount() {
			return urlList.size();
		}
		
	}
	
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {}
		
		@Override
		public void onPageSelected(int position) {
			// Keeps mAnswerIndex equal to the page shown, since the title, the bars, likes and
			// annotations all look up the answer by it.
			viewPager.setCurrentIndex(position);
			mAnswerIndex = position;
			setTitle();
			refreshBarLayout();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// arg2 is the pixel offset of the current page, so any positive value means a swipe is
			// in progress and the bars are hidden. Nothing here shows them again.
			if(arg2>0) hideBar();
		}
		
	}
	
}
