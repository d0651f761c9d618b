/*
 * Three-page guide shown in a ViewPager, with each page inflated for one image, a
 * ColorAnimationView tied to the pager, and a RadioGroup as the page indicator. Each page change
 * checks the matching radio button, and the group is hidden on the page whose index equals its
 * last child. The start button on the third page opens LoginActivity or MainActivity depending on
 * the stored ifhaslogin flag, unless the launching intent set "gone", and the guide finishes
 * either way.
 */
package net.cylalix.app.country.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.widget.ColorAnimationView;

public class GuideActivity extends BaseActivity {

    private ViewPager viewPager;
    private ColorAnimationView colorAnimationView;
    private int[] resource = new int[]{R.drawable.guide_01,R.drawable.guide_02,R.drawable.guide_03};
    private RadioGroup radioGroup;
    /**
     * True when the activity was opened with the "gone" extra, in which case the start button only
     * closes the guide.
     */
    private boolean gone = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_view);
        initUI();
    }

    private void initUI() {
        gone = getIntent().getBooleanExtra("gone",false);
        colorAnimationView = (ColorAnimationView) findViewById(R.id.colorAnimationView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new GuideAdapter());
        colorAnimationView.setmViewPager(viewPager,resource.length);
        // The page listener is handed to colorAnimationView, not to viewPager directly.
        colorAnimationView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // radioGroup is assigned only after this listener is installed, hence the null
                // check.
                if(radioGroup!=null){
                    // Example: with three radio children, selecting position 2 hides the group,
                    // while positions 0 or 1 show it and check that child.
                    if(position == radioGroup.getChildCount()-1){
                        radioGroup.setVisibility(View.GONE);
                    }else{
                        radioGroup.setVisibility(View.VISIBLE);
                        ((RadioButton)radioGroup.getChildAt(position)).setChecked(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
    }

    private class GuideAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return resource.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == (View) object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and then added to the container at the end of this method.
            View v = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_item, null);
            ImageView image = (ImageView) v.findViewById(R.id.guideImage);
            ImageButton start = (ImageButton) v.findViewById(R.id.start);
            image.setBackgroundResource(resource[position]);
            // Position 2 is the last of the three resources and the only page that shows the start
            // button, so changing the number of resources means changing this literal too.
            start.setVisibility(position==2?View.VISIBLE:View.GONE);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When "gone" is set, no next screen is started.
                    if(!gone){
                        if (!EyuPreference.I().getBoolean("ifhaslogin", false)) { // 第一次登录都是用本地的登录界面
                            Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    }
                    finish();
                }
            });
            ((ViewPager)container).addView(v);
            return v;
        }
    }
}
