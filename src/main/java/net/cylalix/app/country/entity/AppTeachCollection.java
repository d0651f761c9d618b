/*
 * One collected article as listed: its id, title image, title, text, type name and creation time.
 * All six are strings with getters only. Because the time is a string, sorting by it compares
 * text, not time.
 */
package net.cylalix.app.country.entity;

/** 收藏的文章 */
public class AppTeachCollection {
    private String articleId;
    private String titleImage;
    private String title;
    private String content;
    private String typeName;
    private String createTime;

    public String getArticleId() {
        return articleId;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getCreateTime() {
        return createTime;
    }
}
