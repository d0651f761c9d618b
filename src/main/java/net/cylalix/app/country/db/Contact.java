/*
 * Holds one row of the CONTACT table as a plain bean with getters and setters. ContactDao fills it
 * from cursor rows and reads it back when it binds inserts and updates. Equality and hashing look
 * only at personId, type and classid, so id and the display fields play no part in them.
 */
package net.cylalix.app.country.db;

import java.io.Serializable;

/**
 * Entity of table CONTACT: a friend ("1"), class ("2") or group ("3") contact, by type. Two
 * contacts with the same personId, type and classid are equal (one person once per list). isCreater, isSelected and selectedOther
 * are list states only, not stored.
 */
public class Contact implements Serializable {
    /**
     * Fixed serial id. The selection flags below are not transient, so Java serialization still
     * carries them even though the database does not.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Row key stored in the _id column. It stays null until ContactDao.updateKeyAfterInsert writes
     * back the row id that SQLite assigned.
     */
    private Long id;
    private String account;
    private String name;
    private String mobnum;
    private String personId;
    private String userType;
    private String pinYin;
    private String zimu;
    private String postName;
    private String organame;
    private String photo;
    private String type;
    private String state;
    private String classid;
    /**
     * isOpen and isGroup are primitives because their columns are NOT NULL, so an unset value is
     * stored as false or 0.
     */
    private boolean isOpen;
    private int isGroup;

    // KEEP FIELDS - not stored
    private boolean isCreater;
    private boolean isSelected;
    private boolean selectedOther;
    // KEEP FIELDS END

    public Contact() {
    }

    public Contact(Long id) {
        this.id = id;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMobnum() { return mobnum; }
    public void setMobnum(String mobnum) { this.mobnum = mobnum; }
    public String getPersonId() { return personId; }
    public void setPersonId(String personId) { this.personId = personId; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
    public String getPinYin() { return pinYin; }
    public void setPinYin(String pinYin) { this.pinYin = pinYin; }
    public String getZimu() { return zimu; }
    public void setZimu(String zimu) { this.zimu = zimu; }
    public String getPostName() { return postName; }
    public void setPostName(String postName) { this.postName = postName; }
    public String getOrganame() { return organame; }
    public void setOrganame(String organame) { this.organame = organame; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getClassid() { return classid; }
    public void setClassid(String classid) { this.classid = classid; }
    public boolean getIsOpen() { return isOpen; }
    public void setIsOpen(boolean isOpen) { this.isOpen = isOpen; }
    public int getIsGroup() { return isGroup; }
    public void setIsGroup(int isGroup) { this.isGroup = isGroup; }

    public boolean getIsCreater() { return isCreater; }
    public void setIsCreater(boolean isCreater) { this.isCreater = isCreater; }
    public boolean getIsSelected() { return isSelected; }
    public void setIsSelected(boolean isSelected) { this.isSelected = isSelected; }
    public boolean getSelectedOther() { return selectedOther; }
    public void setSelectedOther(boolean selectedOther) { this.selectedOther = selectedOther; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Contact)) return false;
        Contact other = (Contact) o;
        // id plays no part here, so an unsaved copy with the same three values equals a stored
        // row, and List.contains or remove will match it.
        return same(personId, other.personId) && same(type, other.type) && same(classid, other.classid);
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields as equals, multiplying by 31 and counting null as 0, which
        // keeps hashCode consistent with equals. Example: personId null, type "1", classid null
        // gives (0*31+49)*31+0 = 1519.
        return ((personId == null ? 0 : personId.hashCode()) * 31 + (type == null ? 0 : type.hashCode())) * 31
                + (classid == null ? 0 : classid.hashCode());
    }

    /**
     * Null-tolerant string equality: two nulls match, but null never matches a value.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
