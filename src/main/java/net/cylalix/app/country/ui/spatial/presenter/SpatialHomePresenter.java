/*
 * Loads the paged spatial home feed for the user stored in the application and pushes it into an
 * attached SpatialHomeView. The constructor reads that user once and fixes the ids sent with every
 * request. refreshData sets the feed filter and restarts from the first page, while loadMoreData
 * continues from the id of the last item the view holds. Responses can arrive after the view
 * detaches, so each listener callback in loadData checks getView().
 */
package net.cylalix.app.country.ui.spatial.presenter;

import android.text.TextUtils;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.entity.ClassEntity;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.ClassEntitysManager;
import net.cylalix.app.country.ui.spatial.api.SpatailApi;
import net.cylalix.app.country.ui.spatial.bean.SpatialBean;
import net.cylalix.app.country.ui.spatial.bean.SpatialRequestBean;
import net.cylalix.app.country.ui.spatial.callback.SpatialHomeView;

import org.json.JSONArray;
import org.json.JSONException;

public class SpatialHomePresenter extends MvpBasePresenter<SpatialHomeView> {

    private String mUserId;
    private String mOrgId;
    private String mClassId;
    private String mUserType;
    /**
     * Paging cursor: the id of the last item already loaded, or empty to request the first page.
     */
    private String mStartId = "";

    /**
     * Feed filter and owner id set by refreshData; they stay null until it is first called and are
     * passed to every request.
     */
    private String spatial_type;
    private String spaceuserid;

    private JyUser mJyUser;

    public SpatialHomePresenter() {
        init();
    }


    private void init() {
        // A user object must already be stored under "eyu.user", otherwise the getters below fail
        // on null.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserId = mJyUser.getPersonid();
        mUserType = mJyUser.getUsertype();
        mOrgId = mJyUser.getOrgid();
        mClassId = mJyUser.getClassid();

        // several classes: join their ids with commas
        String netclassEntities = mJyUser.getClassEntitys();
        List<ClassEntity> classEntities = ClassEntitysManager.paserClassEntities(netclassEntities);
        // With two or more classes, the single class id is replaced by all ids joined with commas,
        // e.g. classes 3 and 7 give "3,7"; with one class or none, getClassid() is kept.
        if(classEntities.size()>1)
        {
            mClassId="";
            for(int i=0;i<classEntities.size();i++)
            {
                if(i!=classEntities.size()-1)
                    mClassId += classEntities.get(i).getClassId()+",";
                else
                    mClassId += classEntities.get(i).getClassId();
            }
        }
    }

    public void refreshData(String type,String userid) {
        spatial_type = type;
        spaceuserid = userid;
        // Resetting the cursor makes loadData treat the response as a first page and clear the
        // view.
        mStartId = "";
        loadData(mStartId);
    }

    public void loadMoreData() {
        SpatialHomeView view = getView();
        if (view != null) {
            List<SpatialBean> datas = view.getLoadData();
            // With no view or an empty list the previous cursor is reused, so after a refresh that
            // returned nothing this requests the first page again.
            if (!datas.isEmpty()) {
                mStartId = datas.get(datas.size() - 1).id;
            }
        }
        loadData(mStartId);
    }

    public void loadData(final String startId) {
        SpatailApi api = new SpatailApi();
        api.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                SpatialHomeView view = getView();
                if (view != null) {
                    view.onLoadDataStart();
                }
            }

            @Override
            public void OnError(String msg) {
                SpatialHomeView view = getView();
                if (view != null) {
                    view.onLoadDataError(msg);
                    view.onHideLoading();
                }
            }

            @Override
            public void OnEnd(String json) {
                SpatialHomeView view = getView();
                try {
                    if (view != null) {
                        SpatialRequestBean bean = SpatialRequestBean.paserBean(json);
                        if("000000".equals(bean.code)){
                            String netjson = bean.result;
                            if(netjson!=null) {
                                JSONArray data = new JSONArray(netjson);
                                List<SpatialBean> datas = SpatialBean.paserList(data);
                                // Only a first-page response clears the view before delivery, so
                                // later pages are delivered without clearing.
                                if (TextUtils.isEmpty(startId)) {
                                    view.clearLoadData();
                                }

                                // Ten or more items signal that more pages may follow, e.g. 10
                                // items give true and 9 give false.
                                if (!datas.isEmpty() && datas.size() >= 10) {
                                    view.onLoadHasMoreData(true);
                                } else {
                                    view.onLoadHasMoreData(false);
                                }
                                // bean.info is passed as the view's second argument; a success
                                // response with a null result makes no view call at all.
                                view.onLoadDataComplete(datas,bean.info);
                            }
                        }else{
                            view.onLoadDataError(bean.message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // All code that can throw runs inside the view null check, so view is non-null
                    // here.
                    view.onHideLoading();
                    view.onLoadDataError(e.getMessage());
                    view.onHideLoading();
                }
            }
        });

        api.getSpatialHomeData(mUserId, mUserType, mOrgId, mClassId,startId,spatial_type,spaceuserid);
    }

    /**
     * Builds ten beans with ids "0" to "9" when a view is attached, otherwise returns an empty
     * list.
     */
    private List<SpatialBean> testData() {
        List<SpatialBean> datas = new ArrayList<>();
        SpatialHomeView view = getView();
        if (view != null) {

            for (int i = 0; i < 10; i++) {
                SpatialBean bean = new SpatialBean();
                bean.id = ""+i;
                datas.add(bean);
            }
        }
        return datas;
    }
}
