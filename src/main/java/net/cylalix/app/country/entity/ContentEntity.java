/*
 * Serializable holder for four text fields (pre, review, expand and a person name), with plain
 * accessors and no parsing or checks, so any field may be null.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

public class ContentEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String pre ;
	private String review ;
	private String expand ;
	private String personName ;
	
	public String getPre() {
		return pre;
	}
	public void setPre(String pre) {
		this.pre = pre;
	}
	public String getReview() {
		return review;
	}
	public void setReview(String review) {
		this.review = review;
	}
	public String getExpand() {
		return expand;
	}
	public void setExpand(String expand) {
		this.expand = expand;
	}
	public String getPersonName() {
		return personName;
	}
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	
}
