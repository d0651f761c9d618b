/*
 * Pairs a class show publish type string with a url; both are read through getters only.
 */
package net.cylalix.app.country.entity;

/** 班级秀发布类型 */
public class ArchivesPublishType {
    private String publishType;
    private String url;

    public String getPublishType() {
        return publishType;
    }

    public String getUrl() {
        return url;
    }
}
