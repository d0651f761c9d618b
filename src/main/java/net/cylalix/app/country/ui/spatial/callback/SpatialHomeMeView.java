/*
 * Mosby MVP view contract for a paged list of SpatialBean items: loading and start signals,
 * results, a has-more flag, clearing and an error signal.
 */
package net.cylalix.app.country.ui.spatial.callback;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import net.cylalix.app.country.ui.spatial.bean.SpatialBean;

public interface SpatialHomeMeView extends MvpView {

    void onShowLoading();

    void onHideLoading();

    void onLoadDataStart();

    void onLoadDataComplete(List<SpatialBean> datas);

    void onLoadHasMoreData(boolean value);

    void clearLoadData();

    void onLoadDataError();

    List<SpatialBean> getLoadData();

}
