/*
 * Shows one resource's name, file size and icon. newInstance stores the ResourcesBean in the
 * arguments bundle under "resourceInfo", and onCreate reads it back into resourceInfo.
 * onActivityCreated then fills the three views from it once the inflated layout exists, so the
 * fragment must be built through newInstance for those views to have data.
 */
package net.cylalix.app.country.ui.resources;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.resources.bean.ResourcesBean;

public class ResourcesDetailOtherFragment extends Fragment {

    private BaseActivity mActivity;

    private View mParentView;

    private JyUser mJyUser;

    ResourcesBean resourceInfo;
    private TextView tvFileName;

    public static ResourcesDetailOtherFragment newInstance(ResourcesBean resourceInfo) {
        ResourcesDetailOtherFragment fragment = new ResourcesDetailOtherFragment();
        Bundle args = new Bundle();
        args.putSerializable("resourceInfo", resourceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If there are no arguments, resourceInfo stays null, and onActivityCreated would then
            // fail on its first field access.
            resourceInfo = (ResourcesBean) getArguments().getSerializable("resourceInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root gets no layout params from
        // container; the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.resources_detail_other_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mActivity = (BaseActivity) getActivity();
        mParentView = getView();

        tvFileName = (TextView) mParentView.findViewById(R.id.tv_name);
        // TextUtils.isEmpty is true for both null and "", so either case falls back to the title.
        // For example, fileName "" with title "Lesson 3" shows "Lesson 3".
        if (TextUtils.isEmpty(resourceInfo.fileName)) {
            tvFileName.setText(resourceInfo.title);
        } else {
            tvFileName.setText(resourceInfo.fileName);
        }
        TextView tvSize = (TextView) mParentView.findViewById(R.id.tv_size);
        tvSize.setText(resourceInfo.getFileSizeStr());
        View ivIcon = mParentView.findViewById(R.id.iv_icon);
        // The icon is applied as the view's background rather than as image content, so the view's
        // size and scaling come from the layout.
        ivIcon.setBackgroundResource(resourceInfo.getResourceIcon());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
