/*
 * Score detail as a teacher sees it: a result code, the publish time as a long, the title, the
 * class name and a url. Unlike most of its neighbours it is not Serializable.
 */
package net.cylalix.app.country.entity;

/** 老师查看的成绩详情 */
public class AppResultTDetail {
    private String code;
    private long publishtime;
    private String title;
    private String classname;
    private String url;

    public String getCode() {
        return code;
    }

    public long getPublishtime() {
        return publishtime;
    }

    public String getTitle() {
        return title;
    }

    public String getClassname() {
        return classname;
    }

    public String getUrl() {
        return url;
    }
}
