/*
 * Holds a single url string, read through its one getter.
 */
package net.cylalix.app.country.entity;

/** 文章分享返回的链接 */
public class AppTeachBlog {
    private String url;

    public String getUrl() {
        return url;
    }
}
