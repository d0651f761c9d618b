/*
 * One student in a homework's commit lists. HomeWorkUncommitList.paserItems fills sid and sName
 * from JSON and sets isCommit from the list the student came from.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * A student of the uncommitted/committed lists of a homework (isCommit "1" committed).
 */
public class HomeWorUncommitkItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sid;
	private String sName;
	/**
	 * A String flag, "0" or "1" when filled by paserItems.
	 */
	private String isCommit;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getsName() {
		return sName;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}

	public String getIsCommit() {
		return isCommit;
	}

	public void setIsCommit(String isCommit) {
		this.isCommit = isCommit;
	}
}
