/*
 * Describes a like or comment message on a class show post. It holds the sender's id, name and
 * user type, the text, the creation time as a long, and the message type. It also holds the
 * picture address and text of the post the message refers to. historyItem has no setter and is
 * false unless filled from outside.
 */
package net.cylalix.app.country.entity;

/** 班级秀的点赞/评论消息 */
public class ArchivesMessage {
    private boolean historyItem;
    private String fromId;
    private String fromName;
    private String fromUserType;
    private String content;
    private long createTime;
    private String type;
    private String groupupPicurl;
    private String groupupContent;

    public boolean isHistoryItem() {
        return historyItem;
    }

    public String getFromId() {
        return fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public String getFromUserType() {
        return fromUserType;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getType() {
        return type;
    }

    public String getGroupupPicurl() {
        return groupupPicurl;
    }

    public String getGroupupContent() {
        return groupupContent;
    }
}
