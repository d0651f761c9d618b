/*
 * MVP view callbacks for album creation: loading toggles, then a new id or an error.
 */
package net.cylalix.app.country.ui.spatial.callback;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface SpatialCreateAlbumView extends MvpView {

    void onShowLoading();

    void onHideLoading();

    void onLoadComplete(String id);


    void onLoadError(String msg);
}
