package net.cylalix.app.country.http;

/**
 * afinal 风格的请求回调。FinalHttp 在主线程上依次调用 onStart、onLoading(可多次)，最后调用
 * onSuccess 或 onFailure 之一。
 *
 * @param <T> String(普通请求)或 File(下载)
 */
public abstract class AjaxCallBack<T> {

    /** 请求开始前调用 */
    public void onStart() {
    }

    /**
     * 进度，最多每秒一次，结束时再调用一次
     *
     * @param count   总字节数，未知时为 -1
     * @param current 已传输的字节数
     */
    public void onLoading(long count, long current) {
    }

    /** 请求成功 */
    public void onSuccess(T t) {
    }

    /**
     * 请求失败
     *
     * @param t       异常
     * @param errorNo HTTP 状态码，连接失败时为 0
     * @param strMsg  出错说明
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
