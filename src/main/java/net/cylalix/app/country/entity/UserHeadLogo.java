package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * A user's head picture (JPEG bytes, large and small) by diandiNo (person id), as sent to and read
 * from usermanage (Gson). Uploads carry the account (username/password) or the third-party login
 * (opertype/thirdaccount).
 */
public class UserHeadLogo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String diandiNo;
    private byte[] largeLogo;
    private byte[] smallLogo;
    private String username;
    private String password;
    private String opertype;
    private String thirdaccount;

    public String getDiandiNo() { return diandiNo; }
    public void setDiandiNo(String diandiNo) { this.diandiNo = diandiNo; }
    public byte[] getLargeLogo() { return largeLogo; }
    public void setLargeLogo(byte[] largeLogo) { this.largeLogo = largeLogo; }
    public byte[] getSmallLogo() { return smallLogo; }
    public void setSmallLogo(byte[] smallLogo) { this.smallLogo = smallLogo; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getOpertype() { return opertype; }
    public void setOpertype(String opertype) { this.opertype = opertype; }
    public String getThirdaccount() { return thirdaccount; }
    public void setThirdaccount(String thirdaccount) { this.thirdaccount = thirdaccount; }
}
