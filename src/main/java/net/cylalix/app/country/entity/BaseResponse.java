/*
 * Holds the two fields of the common reply. Both can be read and set, and both stay null until
 * something fills them.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/** The common answer {result, desc} ("000000" = success), read with Gson. */
public class BaseResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String result;
    private String desc;

    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
}
