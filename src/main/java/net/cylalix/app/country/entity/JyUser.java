/*
 * Represents the signed-in user and parses the login answer into it. parseJSON lets
 * JyUserPaserManager read the shared userinfo fields, then adds result, desc and the extra
 * userinfo fields itself. On a successful login that has a person id, it stores the object under
 * "eyu.user" and copies a few values into EyuPreference. The plain accessors let the user be
 * filled field by field or read back after loading.
 */
package net.cylalix.app.country.entity;

import android.text.TextUtils;

import java.io.Serializable;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.manager.JyUserPaserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user (or one of a parent's children, see getChilds), kept in the file "eyu.user".
 * Field names are the JSON names of the login answer, which web pages also receive through Gson.
 */
public class JyUser implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Server status code of the login answer; "000000" is the success value parseJSON checks
     * before saving.
     */
    private String result;
    private String desc;
    private String account;
    private String eduaccount;
    private String name;
    private String usertype;
    private String usessionid;
    private String personid;
    private String childName;
    private String mobnum;
    /**
     * An int, unlike most fields here; parseJSON stores it as a one-element array string, so grade
     * 3 becomes "[3]".
     */
    private int grade;
    private String classid;
    private String classname;
    private String orgid;
    private String organame;
    private String teachesubjectlist;
    private String gradeList;
    private String subjectList;
    private String areaCode;
    private String areaName;
    /**
     * Raw string from the answer; nothing here parses it into class objects.
     */
    private String classEntitys;
    private String childs;
    private String gender;
    private String idcardno;
    private String email;
    private String platformCode;
    /**
     * Both platform codes are copied as sent, and nothing here compares them.
     */
    private String loginPlatformCode;
    private String spaceUrl;
    /**
     * 1 means real-name verified; optInt makes a missing key 0.
     */
    private int isCertValid;
    /**
     * Set through optBoolean, so a missing or non-boolean value reads as false.
     */
    private boolean master;

    /**
     * Parses a login answer: {result, desc, userinfo{...}} (data[] of platforms for 301000 is read
     * by the caller). userinfo holds the JyUserPaserManager fields plus gender, idcardno, email,
     * platformCode, loginPlatformCode, spaceUrl, isCertValid (1 = real name verified) and master.
     * With result "000000" the user is stored as "eyu.user" and the name, server user type,
     * area, school and grade (as a JSON array) go to the preferences the IM logins read. Invalid JSON throws.
     */
    public static JyUser parseJSON(String json) throws JSONException {
        // Throws JSONException when json is not a JSON object, and nothing below runs in that
        // case.
        JSONObject root = new JSONObject(json);
        JSONObject info = root.optJSONObject("userinfo");
        // userinfo is turned back into text because JyUserPaserManager.parseJSON takes a string.
        // Without userinfo the user starts empty, and only result and desc get set.
        JyUser user = info == null ? new JyUser() : JyUserPaserManager.parseJSON(info.toString());
        // These run after the manager's parse, so root's result and desc replace any values it put
        // into the user.
        user.setResult(root.optString("result"));
        user.setDesc(root.optString("desc"));
        // These keys are read here rather than in the manager; missing strings become "".
        if (info != null) {
            user.setGender(info.optString("gender"));
            user.setIdcardno(info.optString("idcardno"));
            user.setEmail(info.optString("email"));
            user.setPlatformCode(info.optString("platformCode"));
            user.setLoginPlatformCode(info.optString("loginPlatformCode"));
            // absent stays null, so that HttpActions.resetPortalUrl keeps its default host
            user.setSpaceUrl(info.optString("spaceUrl", null));
            user.setIsCertValid(info.optInt("isCertValid"));
            user.setMaster(info.optBoolean("master"));
        }
        // Both checks must pass before anything is saved: a success code with a null or empty
        // person id saves nothing, because TextUtils.isEmpty covers null.
        if ("000000".equals(user.getResult()) && !TextUtils.isEmpty(user.getPersonid())) {
            EyuApplication.I.saveObject(user, "eyu.user");
            // The IM logins read these preference keys, so renaming one here breaks them unless
            // the readers change too.
            EyuPreference.I().putString("realName", user.getName());
            EyuPreference.I().putString("realType", user.getUsertype());
            EyuPreference.I().putString("user.areacode", user.getAreaCode());
            EyuPreference.I().putString("user.schoolid", user.getOrgid());
            // a JSON array of grades: the push login sends it as gradeList
            EyuPreference.I().putString("user.grade", "[" + user.getGrade() + "]");
        }
        // Returned even when nothing was saved, so the caller must check getResult() itself.
        return user;
    }

    /**
     * Plain one-line accessors; parseJSON fills its own part of the user through these setters.
     */
    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getEduaccount() { return eduaccount; }
    public void setEduaccount(String eduaccount) { this.eduaccount = eduaccount; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUsertype() { return usertype; }
    public void setUsertype(String usertype) { this.usertype = usertype; }
    public String getUsessionid() { return usessionid; }
    public void setUsessionid(String usessionid) { this.usessionid = usessionid; }
    public String getPersonid() { return personid; }
    public void setPersonid(String personid) { this.personid = personid; }
    public String getChildName() { return childName; }
    public void setChildName(String childName) { this.childName = childName; }
    public String getMobnum() { return mobnum; }
    public void setMobnum(String mobnum) { this.mobnum = mobnum; }
    public int getGrade() { return grade; }
    public void setGrade(int grade) { this.grade = grade; }
    public String getClassid() { return classid; }
    public void setClassid(String classid) { this.classid = classid; }
    public String getClassname() { return classname; }
    public void setClassname(String classname) { this.classname = classname; }
    public String getOrgid() { return orgid; }
    public void setOrgid(String orgid) { this.orgid = orgid; }
    public String getOrganame() { return organame; }
    public void setOrganame(String organame) { this.organame = organame; }
    public String getTeachesubjectlist() { return teachesubjectlist; }
    public void setTeachesubjectlist(String teachesubjectlist) { this.teachesubjectlist = teachesubjectlist; }
    public String getGradeList() { return gradeList; }
    public void setGradeList(String gradeList) { this.gradeList = gradeList; }
    public String getSubjectList() { return subjectList; }
    public void setSubjectList(String subjectList) { this.subjectList = subjectList; }
    public String getAreaCode() { return areaCode; }
    public void setAreaCode(String areaCode) { this.areaCode = areaCode; }
    public String getAreaName() { return areaName; }
    public void setAreaName(String areaName) { this.areaName = areaName; }
    public String getClassEntitys() { return classEntitys; }
    public void setClassEntitys(String classEntitys) { this.classEntitys = classEntitys; }
    /** The children of a parent, a JSON array for JyUserPaserManager.parser. */
    public String getChilds() { return childs; }
    public void setChilds(String childs) { this.childs = childs; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getIdcardno() { return idcardno; }
    public void setIdcardno(String idcardno) { this.idcardno = idcardno; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPlatformCode() { return platformCode; }
    public void setPlatformCode(String platformCode) { this.platformCode = platformCode; }
    public String getLoginPlatformCode() { return loginPlatformCode; }
    public void setLoginPlatformCode(String loginPlatformCode) { this.loginPlatformCode = loginPlatformCode; }
    public String getSpaceUrl() { return spaceUrl; }
    /**
     * Can be null after parseJSON when userinfo has no spaceUrl.
     */
    public void setSpaceUrl(String spaceUrl) { this.spaceUrl = spaceUrl; }
    public int getIsCertValid() { return isCertValid; }
    public void setIsCertValid(int isCertValid) { this.isCertValid = isCertValid; }
    public boolean isMaster() { return master; }
    public void setMaster(boolean master) { this.master = master; }
}
