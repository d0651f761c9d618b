package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * One class a work item was sent to, with how many of its members have submitted (compeletNum) out of totalNum; phid is the guidance push id.
 */
public class WorkClassInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cid;
	private String cName;
	private String phid;
	private String compeletNum;
	private String totalNum;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String getPhid() {
		return phid;
	}

	public void setPhid(String phid) {
		this.phid = phid;
	}

	public String getCompeletNum() {
		return compeletNum;
	}

	public void setCompeletNum(String compeletNum) {
		this.compeletNum = compeletNum;
	}

	public String getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}
}
