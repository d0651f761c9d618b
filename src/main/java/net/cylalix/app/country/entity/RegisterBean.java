/*
 * Collects registration data: education type, user type, gender, education phase, profession,
 * mobile number, validation number, account, password and email. Each field has a getter and a
 * setter and starts unset, so the bean can be filled in any order before it is read.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * 注册信息：各注册步骤依次填写，最后由 RegisterManager 提交
 */
public class RegisterBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 0 普教，1 职教 */
    private int edu_type;
    private String usertype;
    private String gender;
    private String eduphase;
    private String professionpro;
    private String mobile;
    private String validnum;
    private String account;
    /**
     * Stored as given; nothing in this class hashes or clears it.
     */
    private String password;
    private String email;

    public int getEdu_type() {
        return edu_type;
    }

    public void setEdu_type(int edu_type) {
        this.edu_type = edu_type;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEduphase() {
        return eduphase;
    }

    public void setEduphase(String eduphase) {
        this.eduphase = eduphase;
    }

    public String getProfessionpro() {
        return professionpro;
    }

    public void setProfessionpro(String professionpro) {
        this.professionpro = professionpro;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getValidnum() {
        return validnum;
    }

    public void setValidnum(String validnum) {
        this.validnum = validnum;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
