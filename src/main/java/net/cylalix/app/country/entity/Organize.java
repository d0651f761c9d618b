/*
 * Turns a JSON array of classes into Organize objects with their member lists and caches the
 * result through EyuApplication.I.saveObject under key. parseJSON walks the array and passes each
 * "memberList" to getOrgMemberList, which calls getLogoList for each member's picture URLs.
 * Parsing never sets choose or organChooseNum, so they start as false and 0. equals and hashCode
 * both rest on organizeId and choose.
 */
package net.cylalix.app.country.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级部门基本信息类
 */
public class Organize implements Serializable {

	public static final String key = "eyu.organize";

	private static final long serialVersionUID = 8292361771986382547L;
	private String organizeId;
	private String organizeName;
	private String organizeNumber;

	private boolean choose;
	private int organChooseNum;
	private List<OrganizeMember> list = new ArrayList<OrganizeMember>();

	/**
	 * Null or empty text gives an empty list. Text that is not a JSON array prints the exception
	 * and also returns an empty list, since only the JSONArray constructor here can throw.
	 */
	public static List<Organize> parseJSON(String obj) {
		ArrayList<Organize> organizes = new ArrayList<Organize>();
		String organizeId;
		String organizeName;
		List<OrganizeMember> members;
		Organize organize;
		if (!TextUtils.isEmpty(obj)) {
			try {
				JSONArray jsonArray = new JSONArray(obj);
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.optJSONObject(i);
						organizeId = item.optString("classId");
						organizeName = item.optString("className");
						// A missing "memberList" gives null, which getOrgMemberList turns into an
						// empty list; every member also records this class's name.
						members = getOrgMemberList(
								item.optJSONArray("memberList"),
								organizeName);
						organize = new Organize();
						organize.setOrganizeId(organizeId);
						organize.setOrganizeName(organizeName);
						organize.setList(members);
						organizes.add(organize);
					}
					// Saves only when at least one class was parsed, so an empty array leads to no
					// saveObject call.
					if (organizes != null && organizes.size() > 0) {
						EyuApplication.I.saveObject(organizes,key);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return organizes;
	}
	private static List<OrganizeMember> getOrgMemberList(
			JSONArray jsonArray, String organizeName) {
		List<OrganizeMember> list = new ArrayList<OrganizeMember>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.optJSONObject(i);
				OrganizeMember orgMember = new OrganizeMember();
				String account = item.optString("account");
				String name = item.optString("name");
				String personid = item.optString("personid");
				String mobnum = item.optString("mobnum");
				String subjectName = item.optString("subjectName");
				String usertype = item.optString("usertype");
				List<String> photos = getLogoList(item.optJSONArray("logourl"));
				orgMember.setAccount(account);
				orgMember.setName(name);
				orgMember.setPersonid(personid);
				orgMember.setMobnum(mobnum);
				orgMember.setSubjectName(subjectName);
				orgMember.setUsertype(usertype);
				orgMember.setHeadimglist(photos);
				orgMember.setOrganizeName(organizeName);
				// Members whose usertype is exactly "0" are dropped; a missing usertype reads as
				// "" and the member is kept.
				if (!usertype.equals("0")) {
					list.add(orgMember);
				}
			}
		}
		return list;
	}
	/**
	 * Each element is an object carrying one "logourl"; for example
	 * [{"logourl":"a"},{"logourl":"b"}] gives ["a","b"], and a null or empty array gives an empty
	 * list.
	 */
	private static List<String> getLogoList(JSONArray jsonArray) {
		List<String> list = new ArrayList<String>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.optJSONObject(i);
				list.add(item.optString("logourl"));
			}
		}
		return list;
	}
	public String getOrganizeId() {
		return organizeId;
	}

	public void setOrganizeId(String organizeId) {
		this.organizeId = organizeId;
	}

	public String getOrganizeName() {
		return organizeName;
	}

	public void setOrganizeName(String organizeName) {
		this.organizeName = organizeName;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	public String getOrganizeNumber() {
		return organizeNumber;
	}

	public void setOrganizeNumber(String organizeNumber) {
		this.organizeNumber = organizeNumber;
	}

	public int getOrganChooseNum() {
		return organChooseNum;
	}

	public void setOrganChooseNum(int organChooseNum) {
		this.organChooseNum = organChooseNum;
	}

	public List<OrganizeMember> getList() {
		return list;
	}

	public void setList(List<OrganizeMember> list) {
		this.list = list;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (choose ? 1231 : 1237);
		result = prime * result
				+ ((organizeId == null) ? 0 : organizeId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Organize other = (Organize) obj;
		if (choose != other.choose)
			return false;
		if (organizeId == null) {
			if (other.organizeId != null)
				return false;
		} else if (!organizeId.equals(other.organizeId))
			return false;
		return true;
	}

}
