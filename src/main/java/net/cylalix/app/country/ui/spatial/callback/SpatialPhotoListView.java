/*
 * Mosby MVP view contract for a paged photo list in the same shape as the other list views: a
 * start signal, results, a has-more flag, clearing, an error signal and access to the data it
 * currently holds.
 */
package net.cylalix.app.country.ui.spatial.callback;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import net.cylalix.app.country.ui.spatial.bean.SpatialPhotoBean;

public interface SpatialPhotoListView extends MvpView {

    /**
     * 获取数据源
     * @return
     */
    List<SpatialPhotoBean> getData();

    /**
     * 隐藏加载动画
     */
    void onHideLoading();

    /**
     * 开始加载
     */
    void onLoadDataStart();

    /**
     * 加载完成
     */
    void onLoadDataComplete(List<SpatialPhotoBean> list);

    /**
     * 是否还有更多数据
     *
     * @param value
     */
    void onLoadHasMoreData(boolean value);

    /**
     * 清空数据
     */
    void clearLoadData();

    /**
     * 加载发生错误
     */
    void onLoadDataError();
}
