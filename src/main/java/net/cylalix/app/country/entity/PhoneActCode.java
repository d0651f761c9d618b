package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * The answer to an SMS code request, read with Gson: {result, desc, resultDesc,
 * userPhoneInfo{phone, actCode, valid}}. valid is the time (ms) until which no new code may be
 * asked for; the screens set it themselves.
 */
public class PhoneActCode implements Serializable {
    private static final long serialVersionUID = 1L;

    private String result;
    private String desc;
    private String resultDesc;
    private UserPhoneInfo userPhoneInfo;

    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getResultDesc() { return resultDesc; }
    public void setResultDesc(String resultDesc) { this.resultDesc = resultDesc; }
    public UserPhoneInfo getUserPhoneInfo() { return userPhoneInfo; }
    public void setUserPhoneInfo(UserPhoneInfo userPhoneInfo) { this.userPhoneInfo = userPhoneInfo; }

    public static class UserPhoneInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private String phone;
        private String actCode;
        private long valid;

        public String getPhone() { return phone; }
        public void setPhone(String phone) { this.phone = phone; }
        public String getActCode() { return actCode; }
        public void setActCode(String actCode) { this.actCode = actCode; }
        public long getValid() { return valid; }
        public void setValid(long valid) { this.valid = valid; }
    }
}
