/*
 * Lets a teacher page through each student's analysis of one paper. The intent supplies the member
 * list, the starting index and the paper id. A SpringBackViewPager shows one
 * ExamAnalyzeDetailTeacherFragment per member, and each page change updates the title to that
 * member's name. A guide overlay shows until the first tap on it, after which a stored preference
 * hides it on later visits.
 */
package net.cylalix.app.country.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ExamMemberBean;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.widget.SpringBackViewPager;

public class ExamAnalyzeDetailTeacherActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Preference key for the guide overlay: an absent value means show, and it is stored as false
     * once the guide is dismissed.
     */
    private static String SHOW_GUIDE = "ANALYZE_STUDENT_GUIDE_SHOW";

    private int             mPagerIndex;
    private List<ExamMemberBean> mExamMemberList;
    private String          mPaperId;

    // 屏幕参数
    public int              mScreenWidth;
    public int              mScreenHeight;

    // 布局相关
    private TextView        mTitleTv;
    private RelativeLayout  mGuideLayout;
    private SpringBackViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_analyze_detail_teacher_activity);

        initData();
        initParams();
        initViews();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            mPagerIndex = intent.getIntExtra("Index", 0);
            mPaperId = intent.getStringExtra("PaperId");
            // The member list must be present and non-empty, and Index must be within its range,
            // because initTitleView and initViewPager index into the list without checks.
            mExamMemberList = (List<ExamMemberBean>) intent.getSerializableExtra("MemberList");
        }
    }

    private void initParams() {

        mScreenWidth = DisplayUtil.getScreenWidth(this);
        mScreenHeight = DisplayUtil.getScreenHeight(this);
    }

    private void initViews() {

        initTitleView();
        initViewPager();
    }

    private void initTitleView() {

        mTitleTv = (TextView) findViewById(R.id.title);
        // The title starts as the name of the member at the starting index; onPageSelected keeps
        // it in step afterwards.
        setTitleTv(mExamMemberList.get(mPagerIndex).getUserName());

        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);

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
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // The adapter is set before setCurrentItem so the pager has pages to jump to; the
        // SpringBackViewPager is also given the current index and the page count.
        mViewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), mExamMemberList));
        mViewPager.setOffscreenPageLimit(3); // 缓存3页
        mViewPager.setCurrentItem(mPagerIndex); // 指定默认显示的页面
        mViewPager.setCurrentIndex(mPagerIndex);
        mViewPager.setPagerCount(mExamMemberList.size());
    }

    class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        private List<ExamMemberBean> examMemberList;

        public MyViewPagerAdapter(FragmentManager fm, List<ExamMemberBean> examMemberList) {

            super(fm);
            this.examMemberList = examMemberList;
        }

        @Override
        public Fragment getItem(int position) {

            // Each page is built from the member's user id and the shared paper id.
            // FragmentStatePagerAdapter may destroy pages outside the offscreen limit and call
            // this again when they return.
            ExamMemberBean examMemberBean = examMemberList.get(position);
            return ExamAnalyzeDetailTeacherFragment.newInstance(examMemberBean.getUserId(),
                    mPaperId);
        }

        @Override
        public int getCount() {

            return examMemberList.size();
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageSelected(int arg0) {

            // Keeps mPagerIndex, the pager's own index and the title on the selected member.
            mPagerIndex = arg0;
            mViewPager.setCurrentIndex(arg0);
            setTitleTv(mExamMemberList.get(arg0).getUserName());
        }

        public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {

        }

        public void onPageScrollStateChanged(int arg0) {

        }
    };

    public void setTitleTv(String name) {

        if (mTitleTv != null) {
            mTitleTv.setText(name);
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
            // Storing false hides the guide on every later opening of this screen.
            EyuPreference.I().putBoolean(SHOW_GUIDE, false);
            break;

        default:
            break;
        }
    }

}
