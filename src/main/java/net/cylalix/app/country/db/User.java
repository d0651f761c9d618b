/*
 * Holds one USER row for UserDao. id stays null until insertion, when UserDao stores SQLite's row
 * id in it. Every other field is a nullable string mapped to a TEXT column in declaration order.
 */
package net.cylalix.app.country.db;

import java.io.Serializable;

/**
 * Entity of table USER: a member of IM groups, as the IM server lists it. One row per person
 * (personId is unique); groupId is the group that listed the person last.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    /**
     * Its column is UNIQUE, so two rows cannot share a personId. Several rows may still leave it
     * null, because SQLite does not treat NULLs as duplicates.
     */
    private String personId;
    private String name;
    private String account;
    private String userType;
    private String photo;
    private String mobnum;
    private String organame;
    private String state;
    /**
     * Overwritten whenever the row is saved again, so it reflects only the latest value stored.
     */
    private String groupId;

    public User() {
    }

    public User(Long id) {
        this.id = id;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getPersonId() { return personId; }
    public void setPersonId(String personId) { this.personId = personId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getMobnum() { return mobnum; }
    public void setMobnum(String mobnum) { this.mobnum = mobnum; }
    public String getOrganame() { return organame; }
    public void setOrganame(String organame) { this.organame = organame; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
}
