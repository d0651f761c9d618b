/*
 * Holds a full article: its id, title, text, news address, type name, creation time, like count
 * and image list. The title, text, like count and image list can be replaced after loading, so a
 * shown article can be updated in place. The id, type name and creation time stay as loaded.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;

/** 文章详情 */
public class AppTeachDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String content;
    private String newsUrl;
    private String typeName;
    private String createTime;
    /**
     * An int count that defaults to 0; setGoodNum replaces it without loading the article again.
     */
    private int goodNum;
    /**
     * Declared as ArrayList rather than List, and null until something fills it.
     */
    private ArrayList<String> imgList;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public ArrayList<String> getImgList() {
        return imgList;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setImgList(ArrayList<String> imgList) {
        this.imgList = imgList;
    }
}
