/*
 * Mutable data holder whose nine public string fields are read and written directly, with no
 * parsing or checks; toString lists every field by name, printing null for unset ones.
 */
package net.cylalix.app.country.entity;

/**
 * 公共服务号 typeInfo
 */
public class PublicDescribeDetailed {
	public String id;
	public String name;
	public String typeImage;
	public String isLock;
	/** 头像 */
	public String subImage;
	public String bgImage;
	public String indexType;
	public String typeDigest;
	public String isSendMsg;

	@Override
	public String toString() {
		return "PublicDescribeDetailed [id=" + id + ", name=" + name
				+ ", typeImage=" + typeImage + ", isLock=" + isLock
				+ ", subImage=" + subImage + ", bgImage=" + bgImage
				+ ", indexType=" + indexType + ", typeDigest=" + typeDigest
				+ ", isSendMsg=" + isSendMsg + "]";
	}

}
