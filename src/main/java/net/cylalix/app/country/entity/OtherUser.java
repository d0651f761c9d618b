/*
 * Parses a JSON object carrying "result", "token", "currenttime" and "userinfo" into an OtherUser,
 * and copies the profile strings only when result is "000000". parseJSON also writes a time to
 * EyuPreference under "login_time", taken from "currenttime" or from the device clock. The other
 * members are plain accessors over nineteen strings and one long.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

import net.cylalix.app.country.EyuPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherUser implements Serializable {
	private static final long serialVersionUID = -2461133508132100239L;
	private String result;
	private String token;
	private String usessionid;
	private String personid;
	private String account;
	private String eduaccount;
	private String name;
	private String usertype;
	private String childId;
	private String childName;
	private String mobnum;
	private String grade;
	private String classid;
	private String classname;
	private String orgid;
	private String organame;
	private String teachesubjectlist;
	private String gradeList;
	private String subjectList;
	/**
	 * Not set by parseJSON; the parsed time goes only to EyuPreference.
	 */
	private long logintime;

	/**
	 * Throws JSONException when obj cannot be parsed as a JSON object. Otherwise it returns a new
	 * OtherUser with result and token set; the profile fields stay null unless the check below
	 * passes.
	 */
	public static OtherUser parseJSON(String obj) throws JSONException {
		OtherUser other = null;
		JSONObject jsonObject = new JSONObject(obj);
		if (jsonObject != null) {
			String result = jsonObject.optString("result");
			String token = jsonObject.optString("token");
			// optLong yields 0 when "currenttime" is missing or cannot be read as a number, and
			// the check below replaces that 0.
			long logintime = jsonObject.optLong("currenttime");

			other = new OtherUser();
			other.setResult(result);
			other.setToken(token);
			// A response without "currenttime" stores System.currentTimeMillis(), while any
			// nonzero value is stored unchanged.
			if (0 == logintime) {
				logintime = System.currentTimeMillis();
			}
			// This is written before the result code is checked, so a response with any result
			// still updates the stored time.
			EyuPreference.I().putLong("login_time", logintime);

			JSONObject userObj = jsonObject.optJSONObject("userinfo");
			// Profile fields are copied only when "userinfo" exists and result is exactly
			// "000000". Any other result leaves them null, while result and token are already set.
			if (userObj != null && result.equals("000000")) {
				String account = userObj.optString("account");
				String eduaccount = userObj.optString("eduaccount");
				String name = userObj.optString("name");
				String usertype = userObj.optString("usertype");
				String usessionid = userObj.optString("usessionid");
				String personid = userObj.optString("personid");

				String childId = userObj.optString("childId");
				String childName = userObj.optString("childName");

				String mobnum = userObj.optString("mobnum");
				String grade = userObj.optString("grade");
				String classid = userObj.optString("classid");
				String classname = userObj.optString("classname");
				String orgid = userObj.optString("orgid");
				String organame = userObj.optString("organame");
				// These three values are kept as the raw text optString returns, so a JSON array
				// value is stored as its serialized text rather than parsed.
				String teachesubjectlist = userObj
						.optString("teachesubjectlist");
				String gradeList = userObj.optString("gradeList");
				String subjectList = userObj.optString("subjectList");

				other.setAccount(account);
				other.setEduaccount(eduaccount);
				other.setName(name);
				other.setUsertype(usertype);
				other.setUsessionid(usessionid);
				other.setPersonid(personid);
				other.setChildId(childId);
				other.setChildName(childName);
				other.setMobnum(mobnum);
				other.setGrade(grade);
				other.setClassid(classid);
				other.setClassname(classname);
				other.setOrgid(orgid);
				other.setOrganame(organame);
				other.setTeachesubjectlist(teachesubjectlist);
				other.setGradeList(gradeList);
				other.setSubjectList(subjectList);
			}
		}
		return other;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUsessionid() {
		return usessionid;
	}

	public void setUsessionid(String usessionid) {
		this.usessionid = usessionid;
	}

	public String getPersonid() {
		return personid;
	}

	public void setPersonid(String personid) {
		this.personid = personid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getEduaccount() {
		return eduaccount;
	}

	public void setEduaccount(String eduaccount) {
		this.eduaccount = eduaccount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getMobnum() {
		return mobnum;
	}

	public void setMobnum(String mobnum) {
		this.mobnum = mobnum;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getOrganame() {
		return organame;
	}

	public void setOrganame(String organame) {
		this.organame = organame;
	}

	public String getTeachesubjectlist() {
		return teachesubjectlist;
	}

	public void setTeachesubjectlist(String teachesubjectlist) {
		this.teachesubjectlist = teachesubjectlist;
	}

	public String getGradeList() {
		return gradeList;
	}

	public void setGradeList(String gradeList) {
		this.gradeList = gradeList;
	}

	public String getSubjectList() {
		return subjectList;
	}

	public void setSubjectList(String subjectList) {
		this.subjectList = subjectList;
	}

	public long getLogintime() {
		return logintime;
	}

	public void setLogintime(long logintime) {
		this.logintime = logintime;
	}

}
