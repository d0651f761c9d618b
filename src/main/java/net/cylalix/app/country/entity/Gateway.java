package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * Serializable holder for a micro-portal address and name and the main-screen entry mode, with
 * plain accessors.
 */
public class Gateway implements Serializable {
	/**
	 * A fixed key shared by all users, unlike ContactEducator's per-person key.
	 */
	public final static String key = "eyu.gateway";
	private String microportalurl;// 微门户地址
	private String microportaname;// 微门户名称
	private String mainscreen;// 主界面进入方式

	public String getMainscreen() {
		return mainscreen;
	}

	public void setMainscreen(String mainscreen) {
		this.mainscreen = mainscreen;
	}

	public String getMicroportalurl() {
		return microportalurl;
	}

	public void setMicroportalurl(String microportalurl) {
		this.microportalurl = microportalurl;
	}

	public String getMicroportaname() {
		return microportaname;
	}

	public void setMicroportaname(String microportaname) {
		this.microportaname = microportaname;
	}
}
