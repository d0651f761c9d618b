/*
 * Has two constructors: an empty one for filling fields through setters, and one that takes only
 * the key. isSubscribe is a primitive boolean and is false when unset. isLock and subcribeTime are
 * boxed, so they stay null when the value is missing. The subscribe getter is named
 * getIsSubscribe, not isSubscribe.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * A public number (article type), as articleManage/getArticleTypeList lists it (Gson, field names
 * as in the JSON). Also the entity of table ARTICLE_TYPE (db.ArticleTypeDao), keyed by
 * articleTypeId; isSubscribe tells whether the user follows it.
 */
public class ArticleType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String articleTypeId;
    private String articleTypeName;
    private String articleTitle;
    private String articleSubImage;
    private String articleTypeImage;
    private String articleTypeDigest;
    /**
     * Primitive, so an instance made by either constructor starts as not followed.
     */
    private boolean isSubscribe;
    /**
     * A boxed Boolean: null means no value, which is distinct from false, and unboxing it without
     * a null check throws NullPointerException.
     */
    private Boolean isLock;
    /**
     * A boxed Long that is null when unknown; this class sets no unit for it.
     */
    private Long subcribeTime;

    public ArticleType() {
    }

    /**
     * Sets only the key; every other field keeps its default of null or false.
     */
    public ArticleType(String articleTypeId) {
        this.articleTypeId = articleTypeId;
    }

    public String getArticleTypeId() { return articleTypeId; }
    public void setArticleTypeId(String articleTypeId) { this.articleTypeId = articleTypeId; }
    public String getArticleTypeName() { return articleTypeName; }
    public void setArticleTypeName(String articleTypeName) { this.articleTypeName = articleTypeName; }
    public String getArticleTitle() { return articleTitle; }
    public void setArticleTitle(String articleTitle) { this.articleTitle = articleTitle; }
    public String getArticleSubImage() { return articleSubImage; }
    public void setArticleSubImage(String articleSubImage) { this.articleSubImage = articleSubImage; }
    public String getArticleTypeImage() { return articleTypeImage; }
    public void setArticleTypeImage(String articleTypeImage) { this.articleTypeImage = articleTypeImage; }
    public String getArticleTypeDigest() { return articleTypeDigest; }
    public void setArticleTypeDigest(String articleTypeDigest) { this.articleTypeDigest = articleTypeDigest; }
    public boolean getIsSubscribe() { return isSubscribe; }
    public void setIsSubscribe(boolean isSubscribe) { this.isSubscribe = isSubscribe; }
    public Boolean getIsLock() { return isLock; }
    public void setIsLock(Boolean isLock) { this.isLock = isLock; }
    public Long getSubcribeTime() { return subcribeTime; }
    public void setSubcribeTime(Long subcribeTime) { this.subcribeTime = subcribeTime; }
}
