/*
 * View contract driven by SpatialHomePresenter: a first page clears it, the has-more flag is set,
 * then the items arrive, and getLoadData supplies the paging cursor.
 */
package net.cylalix.app.country.ui.spatial.callback;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import net.cylalix.app.country.ui.spatial.bean.SpatialBean;

public interface SpatialHomeView extends MvpView {

    void onShowLoading();

    void onHideLoading();

    void onLoadDataStart();

    void onLoadDataComplete(List<SpatialBean> datas, String backImgUrl);

    void onLoadHasMoreData(boolean value);

    void clearLoadData();

    void onLoadDataError(String msg);

    List<SpatialBean> getLoadData();

}
