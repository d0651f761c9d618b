/*
 * Holds one SUBNUMBER row, which SubnumberDao binds and reads in column order. The key is subType,
 * which must be set before insert, because its column is a NOT NULL text primary key.
 */
package net.cylalix.app.country.db;

import java.io.Serializable;

/**
 * Entity of table SUBNUMBER: a subscribed public number (article type), keyed by its subType.
 * unReadCount is the count of its unread messages.
 */
public class Subnumber implements Serializable {
    private static final long serialVersionUID = 1L;

    private String subType;
    private String subTypeName;
    private String subTitle;
    private String photo;
    /**
     * Primitive, matching the NOT NULL CREATE_TIME column; it is 0 unless set.
     */
    private long createTime;
    /**
     * Boxed because UN_READ_COUNT allows NULL, so the getter can return null as well as a count.
     */
    private Long unReadCount;

    public Subnumber() {
    }

    public Subnumber(String subType) {
        this.subType = subType;
    }

    public String getSubType() { return subType; }
    public void setSubType(String subType) { this.subType = subType; }
    public String getSubTypeName() { return subTypeName; }
    public void setSubTypeName(String subTypeName) { this.subTypeName = subTypeName; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public Long getUnReadCount() { return unReadCount; }
    public void setUnReadCount(Long unReadCount) { this.unReadCount = unReadCount; }
}
