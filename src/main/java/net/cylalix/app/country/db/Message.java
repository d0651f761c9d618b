/*
 * A plain holder for one message row, filled and read only through its getters and setters.
 * MessageDao.bindValues reads the getters in column order, and readEntity fills the fields back
 * through the setters, so the field list and the DAO's column list must stay in step. Boxed fields
 * (id, readTime, imgSendSuccess) match the columns that allow NULL. Primitive fields match NOT
 * NULL columns and start at zero or false on a new instance. clone gives a row copy with no key,
 * ready for insertion elsewhere.
 */
package net.cylalix.app.country.db;

import java.io.Serializable;

/**
 * Entity of the MESSAGE table (MessageDao), also stored in the HISTORY table (HistoryDao): one
 * chat or system message, or the latest message of a conversation.
 */
public class Message implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until the row is inserted; MessageDao.updateKeyAfterInsert then stores SQLite's new row
     * id here.
     */
    private Long id;
    private String msgId;
    /**
     * Primitive, so it is never null, though getType hands it out boxed as an Integer.
     */
    private int type;
    private String subType;
    private String subTypeName;
    private String subTypeImage;
    private String fromId;
    private String fromName;
    private String toId;
    private String toName;
    private String content;
    private String oldContent;
    /**
     * Stored in a NOT NULL column, so a Message that never had this set is saved with 0.
     */
    private long createTime;
    /**
     * Boxed so it can stay null; READ_TIME is the only time column without NOT NULL.
     */
    private Long readTime;
    private long topTime;
    private long differTime;
    private long metaData;
    private int state;
    private int isGroup;
    /**
     * Saved as the integer 1 or 0 and read back as true for any nonzero value.
     */
    private boolean isOpen;
    private int fromOrTo;
    private String userType;
    private String photo;
    private boolean voiceRead;
    private float picProgress;
    /**
     * Boxed so the column can hold NULL; its getter is isImgSendSuccess and returns the Integer
     * itself, not a boolean.
     */
    private Integer imgSendSuccess;
    private double latitude;
    private double longitude;

    public Message() {
    }

    public Message(Long id) {
        this.id = id;
    }

    /**
     * A copy of every field but the id, so the copy can be written as a new row of the other
     * table (a history row from a message, or the reverse).
     */
    @Override
    public Message clone() {
        try {
            // A field-by-field copy is enough here, because every field is a primitive, a String
            // or an immutable boxed number, so the copy and the source share nothing mutable.
            Message copy = (Message) super.clone();
            // Without this, the copy would carry the source row's _id into the other table instead
            // of receiving a key of its own on insert.
            copy.id = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone cannot throw here; reaching this line
            // means an impossible state.
            throw new AssertionError(e);
        }
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getMsgId() { return msgId; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    /**
     * Autoboxes the int field, so the result is never null.
     */
    public Integer getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getSubType() { return subType; }
    public void setSubType(String subType) { this.subType = subType; }
    public String getSubTypeName() { return subTypeName; }
    public void setSubTypeName(String subTypeName) { this.subTypeName = subTypeName; }
    public String getSubTypeImage() { return subTypeImage; }
    public void setSubTypeImage(String subTypeImage) { this.subTypeImage = subTypeImage; }
    public String getFromId() { return fromId; }
    public void setFromId(String fromId) { this.fromId = fromId; }
    public String getFromName() { return fromName; }
    public void setFromName(String fromName) { this.fromName = fromName; }
    public String getToId() { return toId; }
    public void setToId(String toId) { this.toId = toId; }
    public String getToName() { return toName; }
    public void setToName(String toName) { this.toName = toName; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getOldContent() { return oldContent; }
    public void setOldContent(String oldContent) { this.oldContent = oldContent; }
    /**
     * Boxes the primitive field; MessageDao passes it to bindLong, which unboxes it again.
     */
    public Long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public Long getReadTime() { return readTime; }
    public void setReadTime(Long readTime) { this.readTime = readTime; }
    public long getTopTime() { return topTime; }
    public void setTopTime(long topTime) { this.topTime = topTime; }
    public long getDifferTime() { return differTime; }
    public void setDifferTime(long differTime) { this.differTime = differTime; }
    public long getMetaData() { return metaData; }
    public void setMetaData(long metaData) { this.metaData = metaData; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getIsGroup() { return isGroup; }
    public void setIsGroup(int isGroup) { this.isGroup = isGroup; }
    public boolean getIsOpen() { return isOpen; }
    public void setIsOpen(boolean isOpen) { this.isOpen = isOpen; }
    public int getFromOrTo() { return fromOrTo; }
    public void setFromOrTo(int fromOrTo) { this.fromOrTo = fromOrTo; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public boolean getVoiceRead() { return voiceRead; }
    public void setVoiceRead(boolean voiceRead) { this.voiceRead = voiceRead; }
    public float getPicProgress() { return picProgress; }
    public void setPicProgress(float picProgress) { this.picProgress = picProgress; }
    /**
     * May return null; MessageDao binds it at statement index 26, which is the IMG_SEND_SUCCESS
     * column.
     */
    public Integer isImgSendSuccess() { return imgSendSuccess; }
    public void setImgSendSuccess(Integer imgSendSuccess) { this.imgSendSuccess = imgSendSuccess; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
}
