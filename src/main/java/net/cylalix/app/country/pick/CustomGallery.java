package net.cylalix.app.country.pick;

/**
 * 自定义相册类
 */
public class CustomGallery {

    // 图片存放的绝对路径
    public String sdcardPath;
    // 图片是否选择
    public boolean isSeleted = false;

}
