/*
 * Shows an exam's questions one per page in a swipeable pager, starting at a given index, with a
 * "(current/total)" counter and a guide overlay that appears until it is tapped once. The intent
 * carries the question list as a JSON string, plus the start index, title and student count, and
 * Gson turns the list back into ExamQuestionBean objects. The adapter builds a teacher or student
 * fragment for each page depending on the stored user type. The page listener keeps mPagerIndex,
 * the pager's own index and the counter in step.
 */
package net.cylalix.app.country.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ExamQuestionBean;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.widget.SpringBackViewPager;

/**
 * 考试分析答案界面
 */
public class ExamAnalyzeQuestionActivity extends BaseActivity implements OnClickListener {
    private RelativeLayout mGuideLayout;
    private TextView mIndexTv;
    private SpringBackViewPager mViewPager;
    private QuestionAdapter mAdapter;
    private List<ExamQuestionBean> mQuestionList;
    private int mPagerIndex;
    private int mStudentNum;
    private String mTitle;
    /**
     * Preference key for the guide overlay; it defaults to true, and a tap on the overlay stores
     * false so later launches skip it.
     */
    private static String SHOW_GUIDE = "ANALYZE_QUESTION_GUIDE_SHOW";
    private int mScreenWidth;
    public JyUser mJyUser;
    public String mUserType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_analyze_question_activity);
        initData();
        initParams();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        Intent data = getIntent();
        if (data != null) {
            String questionListStr = data.getStringExtra("QuestionListStr");
            // Missing extras fall back to page 0 and a student count of 0.
            mPagerIndex = data.getIntExtra("PagerIndex", 0);
            mTitle = data.getStringExtra("Title");
            mStudentNum = data.getIntExtra("StudentNum", 0);
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<ExamQuestionBean>>() {
            }.getType();
            // The extra must hold the JSON of an ExamQuestionBean list; the TypeToken keeps the
            // element type so Gson builds beans rather than generic maps.
            mQuestionList = gson.fromJson(questionListStr, listType);
        }
    }

    private void initParams() {
        mScreenWidth = DisplayUtil.getScreenWidth(this);
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserType = mJyUser.getUsertype();
    }

    private void initViews() {
        initTitleView();
        initViewPager();
        // For any other start index the counter is set by onPageSelected, which fires when
        // setCurrentItem moves away from page 0; staying on page 0 fires no selection, so the
        // counter is set here.
        if (mPagerIndex == 0) {
            setTopIndex();
        }
    }

    private void initTitleView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.leftBtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.title);
        titleTv.setGravity(Gravity.CENTER);
        // The title is limited to half the screen width and centered vertically in its row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mScreenWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        titleTv.setLayoutParams(lp);
        titleTv.setText(mTitle);
        mIndexTv = (TextView) findViewById(R.id.tv_index);
        mGuideLayout = (RelativeLayout) findViewById(R.id.layout_guide);
        mGuideLayout.setOnClickListener(this);
        if (EyuPreference.I().getBoolean(SHOW_GUIDE, true)) {
            mGuideLayout.setVisibility(View.VISIBLE);            
        } else {
            mGuideLayout.setVisibility(View.GONE);
        }
    }

    private void initViewPager() {
        mViewPager = (SpringBackViewPager) findViewById(R.id.viewPager);
        // The listener is attached before setCurrentItem so the initial jump to mPagerIndex
        // reaches it.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mAdapter = new QuestionAdapter(this.getSupportFragmentManager(), mQuestionList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mPagerIndex);
        mViewPager.setCurrentIndex(mPagerIndex);
        mViewPager.setPagerCount(mQuestionList.size());
    }

    private void setTopIndex() {
        if (mIndexTv != null) {
            // For mPagerIndex 2 and 10 questions this gives "(3/10)", because the displayed
            // position is 1-based.
            String topIndexStr = String.format("(%d/%d)", mPagerIndex + 1, mQuestionList.size());
            mIndexTv.setText(topIndexStr);
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int position) {
            // The current position is kept in both the field and the pager so that the counter and
            // the pager's own index agree.
            mPagerIndex = position;
            mViewPager.setCurrentIndex(position);
            setTopIndex();
        }
    }

    /**
     * As a FragmentStatePagerAdapter it may destroy pages and later call getItem again, so each
     * page is rebuilt from its bean and position.
     */
    class QuestionAdapter extends FragmentStatePagerAdapter {
        private List<ExamQuestionBean> questionList;

        public QuestionAdapter(FragmentManager fm, List<ExamQuestionBean> questionList) {
            super(fm);
            this.questionList = questionList;
        }

        @Override
        public Fragment getItem(int position) {
            // Teachers also get the student count; students and parents share the student
            // fragment, which gets only the question and its position.
            if (mUserType.equals(UserType.TEACHER.toString())) {
                return ExamAnalyzeQuestionTeacherFragment.newInstance(questionList.get(position), mStudentNum, position);
            } else if (mUserType.equals(UserType.STUDENT.toString()) || mUserType.equals(UserType.PARENT.toString())) {
                return ExamAnalyzeQuestionStudentFragment.newInstance(questionList.get(position), position);    
            }
            return null;
        }

        @Override
        public int getCount() {
            return questionList.size();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.layout_guide:
                mGuideLayout.setVisibility(View.GONE);
                // Saving false here keeps the guide hidden on later launches, as read in
                // initTitleView.
                EyuPreference.I().putBoolean(SHOW_GUIDE, false);
                break;
        }
    }
}
