/*
 * Serializable record of a class group: its id and name, its school id and category, its member
 * count, and a list of group names. It has only plain accessors and no logic, so unset strings
 * stay null.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CountryHistoryClassBean implements Serializable{

	private static final long serialVersionUID = 1L;
    private String groupid;//班级ID
    private String organame;//班级名称
    private String orgaid;//学校ID
    private String orgacate;//学校类型
    /**
     * Stays 0 until it is set, so 0 can mean either an empty class or a missing value.
     */
    private int classMemberCount;//班级人数
    /**
     * Starts as an empty list, so the getter returns null only after setGroupnames(null). The
     * getter hands out this live list, not a copy.
     */
    private ArrayList<String> groupnames=new ArrayList<String>();
	
	public int getClassMemberCount() {
		return classMemberCount;
	}
	public void setClassMemberCount(int classMemberCount) {
		this.classMemberCount = classMemberCount;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getOrganame() {
		return organame;
	}
	public void setOrganame(String organame) {
		this.organame = organame;
	}
	public String getOrgaid() {
		return orgaid;
	}
	public void setOrgaid(String orgaid) {
		this.orgaid = orgaid;
	}
	public String getOrgacate() {
		return orgacate;
	}
	public void setOrgacate(String orgacate) {
		this.orgacate = orgacate;
	}
	public ArrayList<String> getGroupnames() {
		return groupnames;
	}
	public void setGroupnames(ArrayList<String> groupnames) {
		this.groupnames = groupnames;
	}
	
	
}
