/*
 * Holds one account's third-party binding answer. Every field has a setter, but only wechat and qq
 * have getters, so the other fields are stored but never read by this class.
 */
package net.cylalix.app.country.entity;

/**
 * 账号绑定的第三方账号（QQ、微信）信息，由 LoginThirdQueryManager 解析
 */
public class LoginThirdAccBindBean {
    private String result;
    private String id;
    private String platformCode;
    private String createTime;
    private String updateTime;
    private String account;
    private String personId;
    /**
     * Raw strings as received; nothing here tells an empty value from a missing binding.
     */
    private String wechat;
    private String qq;

    public void setResult(String result) {
        this.result = result;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }
}
