/*
 * Mosby MVP view contract for one post's detail: loading toggles, then either the loaded
 * SpatialPostDetailBean or a bare error signal.
 */
package net.cylalix.app.country.ui.spatial.callback;

import com.hannesdorfmann.mosby.mvp.MvpView;

import net.cylalix.app.country.ui.spatial.bean.SpatialPostDetailBean;

public interface SpatialPostDetailView extends MvpView {

    void onShowLoading();

    void onHideLoading();

    void onLoadDataComplete(SpatialPostDetailBean data);

    void onLoadDataError();


}
