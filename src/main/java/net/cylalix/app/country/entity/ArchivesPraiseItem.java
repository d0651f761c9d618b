/*
 * Wraps one picture address for the large picture viewer. It is settable, so items can be built
 * from plain urls.
 */
package net.cylalix.app.country.entity;

/** 大图浏览的一张图片 */
public class ArchivesPraiseItem {
    private String picUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
