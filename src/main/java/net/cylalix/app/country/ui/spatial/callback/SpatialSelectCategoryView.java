/*
 * Mosby MVP view contract for choosing a post category from one unpaged list: loading toggles,
 * then either the category list or an error.
 */
package net.cylalix.app.country.ui.spatial.callback;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import net.cylalix.app.country.ui.spatial.bean.SpatialPostCategoryBean;

public interface SpatialSelectCategoryView extends MvpView {

    /**
     * 显示加载动画
     */
    void onShowLoading();

    /**
     * 隐藏加载动画
     */
    void onHideLoading();


    /**
     * 加载完成
     */
    void onLoadDataComplete(List<SpatialPostCategoryBean> list);

    /**
     * 加载发生错误
     */
    void onLoadDataError();
}
