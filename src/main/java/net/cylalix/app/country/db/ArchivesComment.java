/*
 * A serializable holder for one comment's fields, with a getter and setter per field and no logic
 * of its own.
 */
package net.cylalix.app.country.db;

import java.io.Serializable;

/**
 * A comment on a class-show post (archives_id), filled from the server's JSON by Gson.
 * createTime is in milliseconds.
 */
public class ArchivesComment implements Serializable {
    /**
     * A fixed version, so serialized instances stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Named as the key appears in the JSON, so Gson maps it without annotations.
     */
    private String archives_id;
    private String content;
    /**
     * Primitive long, so a createTime absent from the JSON leaves 0 rather than null.
     */
    private long createTime;
    private String personId;
    private String realName;
    private String userType;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getArchives_id() { return archives_id; }
    public void setArchives_id(String archives_id) { this.archives_id = archives_id; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public String getPersonId() { return personId; }
    public void setPersonId(String personId) { this.personId = personId; }
    public String getRealName() { return realName; }
    public void setRealName(String realName) { this.realName = realName; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
}
