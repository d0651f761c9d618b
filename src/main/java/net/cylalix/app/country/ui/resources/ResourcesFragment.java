/*
 * Hosts a two-page ViewPager of resource lists, a tab header that tracks the selected page, an
 * upload action sheet and a back button for directory navigation. onActivityCreated registers with
 * EventBus, publishes the instance in the static self, then wires the views before building the
 * pager. onDestroyView undoes the registration and clears self. Much of the public API delegates
 * to the held NetdiskFragment and MyResourcesFragment, so callers reach those child states through
 * this fragment. Bundle events posted on EventBus refresh the netdisk list when resources change.
 */
package net.cylalix.app.country.ui.resources;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.ResClassfication;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.resources.adapter.BaseFragmentPagerAdapter;
import net.cylalix.app.country.ui.resources.bean.ResourcesBean;
import net.cylalix.app.country.ui.resources.bean.ResourcesChapterNode;
import net.cylalix.app.country.utils.ToastUtil;

public class ResourcesFragment extends Fragment implements View.OnClickListener {
    public final static int PAGE_SIZE = 1000;

    /**
     * Set in onActivityCreated and cleared in onDestroyView, so it is non-null only while this
     * fragment has a live view.
     */
    public static ResourcesFragment self;

    public final static int TYPE_TEXTBOOKS = 1;

    public final static int TYPE_RES_ALL = 0;
    public final static int TYPE_RES_UPLOAD = 1;
    public final static int TYPE_RES_BUY = 2;
    public final static int TYPE_RES_COLLECT = 3;
    public final static int TYPE_RES_REPORT = 4;
    public final static int TYPE_RES_PUBLISH = 5;

    public static final int TYPE_CUSTOM_CLASSIFICATION = 0;
    /**
     * getTitleString indexes this array by curResType, so its order must match the TYPE_RES_*
     * values 0 to 5.
     */
    public final String[] TYPE_RES_TITLES = {"全部资源", "我上传的", "我购买的", "我收藏的", "我上报的", "我发布的"};

    /**
     * Parallel to TYPE_FILTER_LIST: entry i of the titles names type TYPE_FILTER_LIST[i]. For
     * example, index 1 pairs with TYPE_RES_BUY, so the two arrays must be reordered together.
     */
    public String[] TYPE_FILTER_TITLES = {"全部资源", "我购买的", "我上传的", "我上报的", "我发布的", "我收藏的"};
    public int[] TYPE_FILTER_LIST = {TYPE_RES_ALL, TYPE_RES_BUY, TYPE_RES_UPLOAD, TYPE_RES_REPORT, TYPE_RES_PUBLISH, TYPE_RES_COLLECT};

    private BaseActivity mActivity;
    private View mParentView;

    private TextView tabLeftTv;
    private TextView tabRightTv;
    private ImageView tabLeftLine;
    private ImageView tabRightLine;
    private View btnUpload;
    private ViewPager viewPager;
    private ImageButton leftBtn;

    private FrameLayout tab_left;
    private FrameLayout tab_right;

    /**
     * Starting at -1 guarantees that the first pageSelected call, whatever its position, passes
     * the change check and paints the tabs.
     */
    int curTabIndex = -1;

    public List<ResClassfication> classficationList = new ArrayList<ResClassfication>();

    /**
     * Both children exist as soon as this fragment is constructed. netdiskFragment becomes page 1
     * of the pager, while myResourcesFragment is only read through the getters and the upload
     * check here.
     */
    MyResourcesFragment myResourcesFragment = new MyResourcesFragment();
    NetdiskFragment netdiskFragment = new NetdiskFragment();

    /**
     * This class never assigns either field after initialization, so both stay TYPE_RES_ALL unless
     * set through their public access. They steer onClick, getTitleString and onEventMainThread.
     */
    public int currType = TYPE_RES_ALL;
    public int curResType = TYPE_RES_ALL;

    private JyUser mJyUser;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registration lets EventBus deliver posted Bundles to onEventMainThread on the main
        // thread; it must stay paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        mActivity = (BaseActivity) getActivity();
        mParentView = getView();

        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

        self = this;

        // initViews must run first, because setFragment uses viewPager and calls pageSelected,
        // which touches the tab views.
        initViews();
        setFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
        self = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_resources, null);
    }

    private void initViews() {
        tab_left = (FrameLayout) mParentView.findViewById(R.id.tab_left);
        tab_right = (FrameLayout) mParentView.findViewById(R.id.tab_right);

        tabLeftTv = (TextView) mParentView.findViewById(R.id.tab_left_tv);
        tabRightTv = (TextView) mParentView.findViewById(R.id.tab_right_tv);

        tabLeftLine = (ImageView) mParentView.findViewById(R.id.tab_left_line);
        tabRightLine = (ImageView) mParentView.findViewById(R.id.tab_right_line);

        btnUpload = mParentView.findViewById(R.id.btn_upload);

        viewPager = (ViewPager) mParentView.findViewById(R.id.viewpager);

        leftBtn = (ImageButton) mParentView.findViewById(R.id.leftBtn);

        btnUpload.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        tab_left.setOnClickListener(this);
        tab_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                // The back button is shown only after intoDirectory and hidden by backToRoot, so
                // it is only pressable inside a netdisk directory.
                netdiskFragment.onBack();
                break;
            case R.id.btn_upload:
                // In TYPE_RES_ALL mode, uploading needs a created netdisk. In any other mode it
                // needs a non-empty textbook list. Either failure shows a toast and returns
                // without opening the dialog.
                if (currType == TYPE_RES_ALL) {
                    if (!netdiskFragment.isCreateNetdisk) {
                        ToastUtil.showLongToast(mActivity, "获取网盘信息失败");
                        return;
                    }
                } else {
                    if (myResourcesFragment.mBookList == null || myResourcesFragment.mBookList.size() == 0) {
                        ToastUtil.showLongToast(mActivity, "请先添加教材");
                        return;
                    }
                }

                showUploadDialog();
                break;
            case R.id.tab_left:
                // Comparing with curTabIndex skips a redundant page switch when the tab already
                // showing is tapped.
                if (curTabIndex != 0) {
                    viewPager.setCurrentItem(0, true);
                }
                break;
            case R.id.tab_right:
                if (curTabIndex != 1) {
                    viewPager.setCurrentItem(1, true);
                }
                break;
        }
    }

    public void showUploadDialog() {
        // An action sheet with two choices; each choice launches its picker first and then
        // dismisses the dialog.
        final Dialog dialog = new Dialog(getActivity(), R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.dialog_resources_upload_type, null);
        layout.findViewById(R.id.btn_image).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCustomGallery();
                dialog.dismiss();

            }
        });
        layout.findViewById(R.id.btn_video).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openVideoChooseActivity();
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
    }

    private void openCustomGallery() {
        // The picker is started by an action string rather than a class, so any activity
        // registered for that action receives it. It gets a limit of 9 and the user's person id;
        // mJyUser must be non-null here.
        Intent i = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES");
        i.putExtra("limit", 9);//可选择最多图片数量
        i.putExtra("UserId", mJyUser.getPersonid());
        startActivityForResult(i, 1);
    }

    private void openVideoChooseActivity() {
        Intent intent = new Intent(mActivity, ResourcesVideoChooseActivity.class);
        startActivity(intent);
    }

    /**
     * Page 0 is a RecentNetdiskFragment and page 1 is netdiskFragment, both managed by this
     * fragment's child FragmentManager.
     */
    private void setFragment() {
        List<Fragment> mFragments = new ArrayList<Fragment>();
        mFragments.add(new RecentNetdiskFragment());
        mFragments.add(netdiskFragment);
        viewPager.setAdapter(new BaseFragmentPagerAdapter(getChildFragmentManager(), mFragments));

        // The pager is moved to page 1 before the listener is added, so no callback fires for this
        // initial selection; that is why pageSelected(1) is called directly at the end.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pageSelected(1);
    }

    public void pageSelected(int position) {
        // Repeated calls for the same position do nothing. The selected tab gets color 0xff48b250
        // and a visible underline, and the other gets 0xff212121 and a hidden line. Positions
        // other than 0 and 1 update curTabIndex but change no views.
        if (curTabIndex != position) {
            curTabIndex = position;
            switch (position) {
                case 0:
                    tabLeftTv.setTextColor(0xff48b250);
                    tabLeftLine.setVisibility(View.VISIBLE);

                    tabRightTv.setTextColor(0xff212121);
                    tabRightLine.setVisibility(View.INVISIBLE);
                    break;

                case 1:
                    tabLeftTv.setTextColor(0xff212121);
                    tabLeftLine.setVisibility(View.INVISIBLE);

                    tabRightTv.setTextColor(0xff48b250);
                    tabRightLine.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    }

    public String getCurBookId() {
        return myResourcesFragment.getCurBookId();
    }

    public String getCurChapterId() {
        return myResourcesFragment.getCurChapterId();
    }

    public String getCurChapterName() {
        return myResourcesFragment.getCurChapterName();
    }

    public String getCurCatalogId() {
        // Reads netdiskFragment's curDirectory directly, so it requires that directory to be set.
        return netdiskFragment.curDirectory.contentId;
    }

    public String getCurTextbookList() {
        return myResourcesFragment.getCurTextBookList();
    }

    public String getCurTextChapterList() {
        return myResourcesFragment.getCurTextChapterList();
    }

    public String getTitleString() {
        // With both types at TYPE_RES_ALL and, say, two entries in selectedQueue, the current
        // directory's fileName is returned; with curResType 2 it returns TYPE_RES_TITLES[2].
        if (curResType == ResourcesFragment.TYPE_RES_ALL && currType == ResourcesFragment.TYPE_RES_ALL && netdiskFragment.selectedQueue.size() > 0) {
            return netdiskFragment.curDirectory.fileName;
        } else {
            return TYPE_RES_TITLES[curResType];
        }
    }

    public ArrayList<ResourcesChapterNode> getCurBookNodes() {
        return myResourcesFragment.getCurBookNodes();
    }

    public void intoDirectory() {
        // VISIBLE and GONE toggle the button in and out of the layout entirely, not just its
        // drawing.
        leftBtn.setVisibility(View.VISIBLE);
    }

    public void backToRoot() {
        leftBtn.setVisibility(View.GONE);
    }

    public void refreshTitleName() {

    }

    public void onEventMainThread(Bundle data) {
        // Bundle.getBoolean returns false for a missing key, so a Bundle carrying only
        // ResourcesChanged=true still triggers the refresh, but only while currType is 0.
        if (data != null) {
            boolean createContentSuccess = data.getBoolean("createContentSuccess");
            boolean resourcesDataChanged = data.getBoolean("ResourcesChanged");
            if (createContentSuccess || resourcesDataChanged) {
                if (currType == 0) {
                    netdiskFragment.refreshResList();
                }
            }
        }
    }

    public ArrayList<ResourcesBean> getCurResList() {
        return netdiskFragment.getCurResList();
    }
}
