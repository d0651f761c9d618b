/*
 * Holds one row of the contact list, which is either a letter header or a member, told apart by
 * type.
 */
package net.cylalix.app.country.adapter;

import java.io.Serializable;

import net.cylalix.app.country.entity.OrganizeMember;

/**
 * 联系人实体类
 *
 */
public class ContactItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These position fields are public and not set by the constructor, so they stay 0 until
	 * something assigns them.
	 */
	public int sectionPosition;
	public int listPosition;

	public static final int ITEM = 0;
	public static final int SECTION = 1;

	public final int type;

	public final char zimu;

	/**
	 * The adapter treats a null member as a row without a member.
	 */
	public final OrganizeMember organize;

	public ContactItem(int type, char zimu, OrganizeMember organize) {
		this.type = type;
		this.zimu = zimu;
		this.organize = organize;
	}

	@Override
	public String toString() {
		return String.valueOf(zimu);
	}
}
