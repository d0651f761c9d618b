/*
 * Mosby MVP view contract for publishing photos into an album: a loading message, save and upload
 * errors, album creation and completion.
 */
package net.cylalix.app.country.ui.spatial.callback;

import com.hannesdorfmann.mosby.mvp.MvpView;

import net.cylalix.app.country.ui.spatial.bean.SpatialAlbumBean;

public interface SpatialPublishPhotoView extends MvpView {

    void onShowLoading(String content);

    void onHideLoading();

    void onSavePhotoError();

    void onUploadPhotoError();

    void onCreateAlbumScusess(SpatialAlbumBean data);

    void onSavePhotoToAblumComplete();
}
