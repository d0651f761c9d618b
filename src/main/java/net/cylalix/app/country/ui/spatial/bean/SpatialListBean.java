/*
 * Holds only the nested InfoBean, a plain value object for a space's header with one getter and
 * setter pair per field; nothing in this class fills or reads it.
 */
package net.cylalix.app.country.ui.spatial.bean;

/**
 * The feed's header: whose space it is, the school and the space's title and images.
 */
public class SpatialListBean {

	/**
	 * Static nested, so it can be created without an outer instance. Every field stays null until
	 * it is set.
	 */
	public static class InfoBean {
		private String UserName;
		private String UserId;
		private String OrgId;
		private String OrgName;
		private String DivTitle;
		private String DivImg;
		private String UserIcon;

		public String getUserName() { return UserName; }
		public void setUserName(String userName) { UserName = userName; }
		public String getUserId() { return UserId; }
		public void setUserId(String userId) { UserId = userId; }
		public String getOrgId() { return OrgId; }
		public void setOrgId(String orgId) { OrgId = orgId; }
		public String getOrgName() { return OrgName; }
		public void setOrgName(String orgName) { OrgName = orgName; }
		public String getDivTitle() { return DivTitle; }
		public void setDivTitle(String divTitle) { DivTitle = divTitle; }
		public String getDivImg() { return DivImg; }
		public void setDivImg(String divImg) { DivImg = divImg; }
		public String getUserIcon() { return UserIcon; }
		public void setUserIcon(String userIcon) { UserIcon = userIcon; }
	}
}
