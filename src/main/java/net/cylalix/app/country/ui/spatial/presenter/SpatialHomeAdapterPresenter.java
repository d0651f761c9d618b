/*
 * Runs per-item network actions for the spatial feed: praise, delete, fetch comments, post a
 * comment and forward. Each outcome is reported through the single HomeAdapterPresenterCallback
 * given to the constructor. Every method builds a new SpatailApi, attaches a listener, then fires
 * the request, so several requests can be in flight at once, sharing nothing but the callback. A
 * response counts as success only when its parsed code is "000000". A transport error, any other
 * code, or an exception while parsing goes to the matching failed callback.
 */
package net.cylalix.app.country.ui.spatial.presenter;

import android.util.Log;

import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.ui.spatial.api.SpatailApi;
import net.cylalix.app.country.ui.spatial.bean.SpatialBean;
import net.cylalix.app.country.ui.spatial.bean.SpatialCommentBean;
import net.cylalix.app.country.ui.spatial.bean.SpatialRequestBean;

public class SpatialHomeAdapterPresenter {

    /**
     * No method checks this for null, so it must be non-null before any request is started.
     */
    private HomeAdapterPresenterCallback mCallback;

    /**
     * Callbacks come in started, succeeded and failed groups per action; the item-level ones hand
     * back the SpatialBean the action was started for, so the receiver knows which item a result
     * belongs to.
     */
    public interface HomeAdapterPresenterCallback {
        //点赞
        void onSendPraiseStarted(SpatialBean spatialBean);

        void onSendPraiseSuccessed(SpatialBean spatialBean);

        void onSendPraiseFailed(SpatialBean spatialBean);

        //删除
        void onDelSpatailStarted(SpatialBean spatialBean);

        void onDelSpatailSuccessed(SpatialBean spatialBean);

        void onDelSpatailFailed(SpatialBean spatialBean);

        //获取评论
        void onGetCommentStarted();

        void onGetCommentSuccessed(String netcomments);

        void onGetCommentFailed();

        //点评
        void onSendCommentStarted(String content);

        /**
         * content is the text that was submitted, and data is the raw info string from the
         * response.
         */
        void onSendCommentSuccessed(String content,String data);

        void onSendCommentFailed(String content);

        //转发
        void onSendForwardSuccessed();

        /**
         * msg is the transport error, the server's message, or an exception message.
         */
        void onSendForwardFailed(String msg);

    }


    public SpatialHomeAdapterPresenter(HomeAdapterPresenterCallback mHomeAdapterPresenterCallback) {
        mCallback = mHomeAdapterPresenterCallback;
    }

    //发送点赞
    public void sendPraise(String uid, String usessionid, final SpatialBean oTheClickBean) {
        SpatailApi api = new SpatailApi();
        // The listener is attached before the request is issued, so the start callback is in place
        // when the request reports it.
        api.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                mCallback.onSendPraiseStarted(oTheClickBean);
            }

            @Override
            public void OnError(String msg) {
                mCallback.onSendPraiseFailed(oTheClickBean);
            }

            @Override
            public void OnEnd(String json) {
                try {
                    SpatialRequestBean bean = SpatialRequestBean.paserBean(json);
                    // A null code throws here and, like a parse failure, ends in the catch and the
                    // failed callback.
                    if(bean.code.equals("000000"))
                    {
                        mCallback.onSendPraiseSuccessed(oTheClickBean);
                    }else{
                        mCallback.onSendPraiseFailed(oTheClickBean);
                    }

                } catch (Exception e) {
                    mCallback.onSendPraiseFailed(oTheClickBean);
                    Log.d("peng",e.getMessage());
                }
            }
        });

        api.sendPraise(uid, usessionid);
    }



    //删除空间
    public void delSpatail(String spatialuid,String uid,String usessionid,final SpatialBean oTheClickBean)
    {
        // Same flow as sendPraise: the three ids go to the request, and oTheClickBean is only
        // handed back to the callbacks.
        SpatailApi api = new SpatailApi();
        api.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                mCallback.onDelSpatailStarted(oTheClickBean);
            }

            @Override
            public void OnError(String msg) {
                mCallback.onDelSpatailFailed(oTheClickBean);
            }

            @Override
            public void OnEnd(String json) {
                try {
                    SpatialRequestBean bean = SpatialRequestBean.paserBean(json);
                    if(bean.code.equals("000000"))
                    {
                        mCallback.onDelSpatailSuccessed(oTheClickBean);
                    }else{
                        mCallback.onDelSpatailFailed(oTheClickBean);
                    }

                } catch (Exception e) {
                    mCallback.onDelSpatailFailed(oTheClickBean);
                    Log.d("peng",e.getMessage());
                }
            }
        });

        api.delSpatail(spatialuid,uid,usessionid);
    }

    //获取评论
    public void getComment(String spatialid,String pid,String uid,String page,String pagesize,String showall)
    {
        // page, pagesize and showall are passed through as strings; success delivers the
        // response's raw result string, not a parsed list.
        SpatailApi api = new SpatailApi();
        api.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                mCallback.onGetCommentStarted();
            }

            @Override
            public void OnError(String msg) {
                mCallback.onGetCommentFailed();
            }

            @Override
            public void OnEnd(String json) {
                try {
                    SpatialRequestBean bean = SpatialRequestBean.paserBean(json);
                    if(bean.code.equals("000000"))
                    {
                        // The cast runs before the success callback, so an object that is not a
                        // String lands in the catch and is reported as a failure.
                        String object = (String)bean.object;
                        mCallback.onGetCommentSuccessed(bean.result);
                    }else{
                        mCallback.onGetCommentFailed();
                    }

                } catch (Exception e) {
                    mCallback.onGetCommentFailed();
                    Log.d("peng",e.getMessage());
                }
            }
        });

        api.getComment(spatialid,pid,uid,page,pagesize,showall);
    }

    //发表评论
    public void sendComment(String uid,String spatialid,final String content,String usessionid)
    {
        // Every callback for this request carries the submitted content, so the receiver can match
        // each result to the text it sent.
        SpatailApi api = new SpatailApi();
        api.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                mCallback.onSendCommentStarted(content);
            }

            @Override
            public void OnError(String msg) {
                mCallback.onSendCommentFailed(content);
            }

            @Override
            public void OnEnd(String json) {
                try {
                    SpatialRequestBean bean = SpatialRequestBean.paserBean(json);
                    if(bean.code.equals("000000"))
                    {
                        // info is parsed into a SpatialCommentBean before the success callback, so
                        // info that fails to parse is reported as a failure; the callback still
                        // receives the raw info string.
                        SpatialCommentBean comment = SpatialCommentBean.paserBean(bean.info);
                        String  head = comment.id;
                        mCallback.onSendCommentSuccessed(content,bean.info);
                    }else{
                        mCallback.onSendCommentFailed(content);
                    }

                } catch (Exception e) {
                    mCallback.onSendCommentFailed(content);
                    Log.d("peng",e.getMessage());
                }
            }
        });

        api.sendComment(uid,spatialid,content,usessionid);
    }

    //转发
    public void sendForward(String uid,String content,String usessionid)
    {
        // Unlike the other actions, forwarding signals nothing on start, and its failures carry a
        // message.
        SpatailApi api = new SpatailApi();
        api.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String msg) {
                mCallback.onSendForwardFailed(msg);
            }

            @Override
            public void OnEnd(String json) {
                try {
                    SpatialRequestBean bean = SpatialRequestBean.paserBean(json);
                    if(bean.code.equals("000000"))
                    {
                        mCallback.onSendForwardSuccessed();
                    }else{
                        // For non-success codes the server's own message is passed on.
                        mCallback.onSendForwardFailed(bean.message);
                    }

                } catch (Exception e) {
                    // Parse failures pass the exception message.
                    mCallback.onSendForwardFailed(e.getMessage());
                    Log.d("peng",e.getMessage());
                }
            }
        });

        api.sendForward(uid,content,usessionid);
    }
}
