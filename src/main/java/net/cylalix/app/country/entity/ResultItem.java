/*
 * Holds one list entry: score id and name, the publish flag and the publish time as a long;
 * ispublish has a setter but no getter.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/** 成绩单列表项 */
public class ResultItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String scoreId;
    private String scoreName;
    private String ispublish;
    private long publishtime;

    public String getScoreId() {
        return scoreId;
    }

    public String getScoreName() {
        return scoreName;
    }

    public void setIspublish(String ispublish) {
        this.ispublish = ispublish;
    }

    public long getPublishtime() {
        return publishtime;
    }
}
