/*
 * Wraps a class show reply: a comment count and one ArchivesShowMap page. Both have setters, and
 * showMap stays null until set.
 */
package net.cylalix.app.country.entity;

/** 班级秀列表 */
public class ArchivesShowList {
    private int commentNum;
    private ArchivesShowMap showMap;

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public ArchivesShowMap getShowMap() {
        return showMap;
    }

    public void setShowMap(ArchivesShowMap showMap) {
        this.showMap = showMap;
    }
}
