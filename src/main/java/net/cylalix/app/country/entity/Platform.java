/*
 * Serializable holder for a platform code and a portal URL, with plain accessors and no
 * validation; key is a public constant string exposed alongside them.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * 平台基本信息
 */
public class Platform implements Serializable {

	public static final String key = "account.platform";
	private static final long serialVersionUID = -8111371157195062144L;
	private String platformcode;
	private String portalUrl;

	public String getPlatformcode() {
		return platformcode;
	}

	public void setPlatformcode(String platformcode) {
		this.platformcode = platformcode;
	}

	public String getPortalUrl() {
		return portalUrl;
	}

	public void setPortalUrl(String portalUrl) {
		this.portalUrl = portalUrl;
	}

}
