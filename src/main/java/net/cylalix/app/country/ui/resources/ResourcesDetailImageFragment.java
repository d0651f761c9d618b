/*
 * Full-screen viewer for one image resource. newInstance stores the resource in the fragment
 * arguments and onCreate reads it back. onCreateView builds a plain ImageView and hands a URI to
 * the shared ImageLoader.
 */
package net.cylalix.app.country.ui.resources;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.ui.resources.bean.ResourcesBean;

/**
 * Shows an image resource: the downloaded copy when there is one, otherwise the image at its URL.
 * The resource comes in as a serializable argument under the key "resourceInfo".
 */
public class ResourcesDetailImageFragment extends Fragment {

    private ResourcesBean resourceInfo;

    public static ResourcesDetailImageFragment newInstance(ResourcesBean resourceInfo) {
        ResourcesDetailImageFragment fragment = new ResourcesDetailImageFragment();
        Bundle args = new Bundle();
        args.putSerializable("resourceInfo", resourceInfo);
        // Keeping the resource in the arguments lets it survive the system recreating the
        // fragment. A fragment created without newInstance has no arguments to read.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resourceInfo = (ResourcesBean) getArguments().getSerializable("resourceInfo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        File local = new File(resourceInfo.getDownLoadFilePath());
        String uri = local.exists() ? "file://" + local.getAbsolutePath()
                : !TextUtils.isEmpty(resourceInfo.downloadUrl) ? resourceInfo.downloadUrl : resourceInfo.thumbnailUrl;
        ImageLoader.getInstance().displayImage(uri, imageView, EyuApplication.defaultOptions());
        return imageView;
    }
}
