/*
 * Holds one class member: account, name, person id, phone number, subject, user type, a head image
 * list and an organisation name, plus a choose flag.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.List;

/** 班级成员 */
public class OrganizeMember implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * account, mobnum and organizeName have setters but no getters, so they can be stored but not
     * read back through this class.
     */
    private String account;
    private String name;
    private String personid;
    private String mobnum;
    private String subjectName;
    private String usertype;
    /**
     * Not initialised, so it stays null until set; check it before reading images from it.
     */
    private List<String> headimglist;
    private String organizeName;
    /**
     * Has a getter but no setter, so it stays false unless the field is written by reflection.
     */
    private boolean choose;

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPersonid() {
        return personid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public void setMobnum(String mobnum) {
        this.mobnum = mobnum;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public List<String> getHeadimglist() {
        return headimglist;
    }

    public void setHeadimglist(List<String> headimglist) {
        this.headimglist = headimglist;
    }

    public void setOrganizeName(String organizeName) {
        this.organizeName = organizeName;
    }

    public boolean isChoose() {
        return choose;
    }

}
