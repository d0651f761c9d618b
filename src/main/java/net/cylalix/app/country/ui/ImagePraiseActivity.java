/*
 * Full-screen gallery of the image URLs from an AppTeachDetail passed in the intent, opened at the
 * "index" extra, with a back button and a "current/total" counter. onCreate must call initTitle
 * and initView before setupView, because setupView uses titlecount and mGalleryViewPager, which
 * those two look up. UrlPagerAdapter loads the image list, and each page selection rewrites the
 * counter.
 */
package net.cylalix.app.country.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AppTeachDetail;
import net.cylalix.app.country.entity.ArchivesPraiseItem;
import net.cylalix.app.country.widget.touchgallery.gallerywidget.GalleryViewPager;
import net.cylalix.app.country.widget.touchgallery.gallerywidget.UrlPagerAdapter;

public class ImagePraiseActivity extends BaseActivity implements
        View.OnClickListener {
    private ViewPager viewPager;
    private List<ArchivesPraiseItem> mArchivesPraiseItems;
    private int page;
    private ImageButton leftBtn;
    private ImageButton rightBtn;
    private TextView tv_count;
    private TextView title, titlecount;
    private AppTeachDetail mAppTeachDetail;
    private GalleryViewPager mGalleryViewPager;
    private View titleView, layout_praise;
    private int pos;
    private boolean isWebp = false;//是否保存为webP 格式

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.a_image_praise_activity);
        // Zero-based start page, also used for the first counter text.
        page = getIntent().getIntExtra("index", 0);
        mAppTeachDetail = (AppTeachDetail) getIntent().getSerializableExtra(
                "appteach");
        pos = getIntent().getIntExtra("pos", 0);
        initTitle();
        initView();
        setupView();
    }

    private void setupView() {
        final List<String> imgs = mAppTeachDetail.getImgList();
        UrlPagerAdapter adapter = new UrlPagerAdapter(ImagePraiseActivity.this, imgs, isWebp);
        // Keeps up to three pages on each side of the current one alive, so nearby images are not
        // reloaded when the user swipes back.
        mGalleryViewPager.setOffscreenPageLimit(3);
        mGalleryViewPager.setAdapter(adapter);
        mGalleryViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int page) {
                        // Example: the third of five images shows "3/5".
                        titlecount.setText((page + 1) + "/" + imgs.size());

                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {


                    }
                });
        mGalleryViewPager.setCurrentItem(page);
        // The counter is also written here because setCurrentItem to the page already shown, such
        // as 0, fires no onPageSelected.
        titlecount.setText((page + 1) + "/" + imgs.size());
    }

    private void initTitle() {
        title = (TextView) findViewById(R.id.title);
        title.setText(mAppTeachDetail.getTitle());
        titlecount = (TextView) findViewById(R.id.titlecount);
        // Placeholder text that setupView replaces with the counter.
        titlecount.setText(mAppTeachDetail.getTitle());
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mGalleryViewPager = (GalleryViewPager) findViewById(R.id.view_pager);
        layout_praise = (View) findViewById(R.id.layout_praise);
        tv_count = (TextView) findViewById(R.id.tv_count);
    }

    @Override
    public void onClick(View v) {
    }

}
