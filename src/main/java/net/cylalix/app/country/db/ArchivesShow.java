/*
 * Holds one post's fields for both Gson parsing and storage through ArchivesShowDao, where id is
 * the table's primary key. The list-like fields stay as JSON text, so callers parse them
 * themselves. It has no logic beyond getters and setters.
 */
package net.cylalix.app.country.db;

import java.io.Serializable;

/**
 * Entity of table ARCHIVES_SHOW: one class-show post, filled from the server's JSON by Gson
 * (field names as in the JSON). picUrl, publisherName and publishId hold JSON arrays of strings;
 * groupShowType a JSON array of show types; publishDate is in milliseconds.
 */
public class ArchivesShow implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String picUrl;
    private String publishContent;
    /**
     * Primitive, so a missing date reads as 0, which fits the NOT NULL PUBLISH_DATE column.
     */
    private long publishDate;
    private String publisherName;
    private String publisherChildId;
    private String journeyTemplate;
    private String groupShowType;
    /**
     * delete and isFromNet are stored by the DAO as integers 0 or 1. As primitive booleans they
     * are false when absent from the JSON or never set.
     */
    private boolean delete;
    private boolean isFromNet;
    private String publishId;

    /**
     * ArchivesShowDao.readEntity uses this constructor, then fills every column through the
     * setters.
     */
    public ArchivesShow() {
    }

    /**
     * Sets only the key; every other field keeps its default.
     */
    public ArchivesShow(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPicUrl() { return picUrl; }
    public void setPicUrl(String picUrl) { this.picUrl = picUrl; }
    public String getPublishContent() { return publishContent; }
    public void setPublishContent(String publishContent) { this.publishContent = publishContent; }
    public long getPublishDate() { return publishDate; }
    public void setPublishDate(long publishDate) { this.publishDate = publishDate; }
    public String getPublisherName() { return publisherName; }
    public void setPublisherName(String publisherName) { this.publisherName = publisherName; }
    public String getPublisherChildId() { return publisherChildId; }
    public void setPublisherChildId(String publisherChildId) { this.publisherChildId = publisherChildId; }
    public String getJourneyTemplate() { return journeyTemplate; }
    public void setJourneyTemplate(String journeyTemplate) { this.journeyTemplate = journeyTemplate; }
    public String getGroupShowType() { return groupShowType; }
    public void setGroupShowType(String groupShowType) { this.groupShowType = groupShowType; }
    public boolean getDelete() { return delete; }
    public void setDelete(boolean delete) { this.delete = delete; }
    /**
     * The DAO binds and reads this flag through getIsFromNet and setIsFromNet, so these accessor
     * names must stay as they are.
     */
    public boolean getIsFromNet() { return isFromNet; }
    public void setIsFromNet(boolean isFromNet) { this.isFromNet = isFromNet; }
    public String getPublishId() { return publishId; }
    public void setPublishId(String publishId) { this.publishId = publishId; }
}
