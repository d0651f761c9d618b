package net.cylalix.app.country.entity;

import java.io.Serializable;

/**
 * The answer of the homework/guidance services: {result ("000000" = success), desc or
 * resultDesc, data}, data as text (an id, or JSON the caller parses further). Read with Gson or
 * by hand.
 */
public class WorkResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String result;
    private String desc;
    private String resultDesc;
    private String data;

    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getResultDesc() { return resultDesc; }
    public void setResultDesc(String resultDesc) { this.resultDesc = resultDesc; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
