/*
 * Mosby MVP view contract for a paged album picker, in the same shape as the photo list view: a
 * start signal, results, a has-more flag, clearing and an error signal.
 */
package net.cylalix.app.country.ui.spatial.callback;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import net.cylalix.app.country.ui.spatial.bean.SpatialAlbumBean;

public interface SpatialSelectAlbumView extends MvpView {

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
    void onLoadDataComplete(List<SpatialAlbumBean> list);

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
