/*
 * Carries one row of the GROUP table as a bean that GroupDao reads and writes. Its identity is
 * groupId alone, which is also the table's text primary key.
 */
package net.cylalix.app.country.db;

import java.io.Serializable;

/**
 * Entity of table GROUP: an IM group (discussion group or class group). members holds the member
 * ids joined by StringFunction.arrayToString; often counts as "frequently used" or, for class
 * headers, the member count.
 */
public class Group implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Caller-supplied primary key. It must be set before insert, because the column is NOT NULL
     * and nothing assigns it.
     */
    private String groupId;
    private String groupName;
    private String createrId;
    private String createrName;
    /**
     * The nullable wrapper types, createTime and often, map to columns that accept NULL. isOpen is
     * a primitive because its column is NOT NULL.
     */
    private Long createTime;
    private boolean isOpen;
    private Integer often;
    private String state;
    private String members;
    private String photo;
    private String orgaid;
    private String organame;

    public Group() {
    }

    /**
     * Sets only the key, which is enough for equals, hashCode and any DAO lookup that reads
     * getGroupId.
     */
    public Group(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getCreaterId() { return createrId; }
    public void setCreaterId(String createrId) { this.createrId = createrId; }
    public String getCreaterName() { return createrName; }
    public void setCreaterName(String createrName) { this.createrName = createrName; }
    public Long getCreateTime() { return createTime; }
    public void setCreateTime(Long createTime) { this.createTime = createTime; }
    public boolean getIsOpen() { return isOpen; }
    public void setIsOpen(boolean isOpen) { this.isOpen = isOpen; }
    public Integer getOften() { return often; }
    public void setOften(Integer often) { this.often = often; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getMembers() { return members; }
    public void setMembers(String members) { this.members = members; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getOrgaid() { return orgaid; }
    public void setOrgaid(String orgaid) { this.orgaid = orgaid; }
    public String getOrganame() { return organame; }
    public void setOrganame(String organame) { this.organame = organame; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Group)) return false;
        String other = ((Group) o).groupId;
        // Compares groupId only, so two Group objects with different names or members are equal
        // when their ids match. Two null ids also count as equal.
        return groupId == null ? other == null : groupId.equals(other);
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, and a null id hashes to 0.
        return groupId == null ? 0 : groupId.hashCode();
    }
}
