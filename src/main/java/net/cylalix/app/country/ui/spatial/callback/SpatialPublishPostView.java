/*
 * Mosby MVP view contract for publishing a post: a loading message, the photo upload result or
 * error, then post submission completion or error.
 */
package net.cylalix.app.country.ui.spatial.callback;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import net.cylalix.app.country.ui.spatial.bean.SpatialPostPhotoBean;

public interface SpatialPublishPostView extends MvpView {

    void onShowLoading(String content);

    void onHideLoading();

    void onUploadPhotoError();

    void onUploadPhotoComplete(List<SpatialPostPhotoBean> list);

    void onLoadDataComplete();

    void onLoadDataError();


}
