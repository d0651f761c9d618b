package net.cylalix.app.country.http.entityhandler;

/**
 * 文件下载进度条回调，可在下载过程中获取已下载的字节数和总共字节数
 *
 */
public interface EntityCallBack {

    /**
     * 下载进度回调
     * @param length   已下载字节数
     * @param count    总字节数
     * @param done     是否下载完成
     */
    void callBack(long length, long count, boolean done);

}
