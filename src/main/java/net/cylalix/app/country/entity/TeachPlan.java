/*
 * Holds a list of AppKnowledges with beginStr, endStr, beginDate and periodWeek, all read-only
 * Strings set from outside code; the list is null until set.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.List;

/** 同步课堂教学计划（一周） */
public class TeachPlan implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<AppKnowledges> appKnowledges;
    private String beginStr;
    private String endStr;
    private String beginDate;
    private String periodWeek;

    public List<AppKnowledges> getAppKnowledges() {
        return appKnowledges;
    }

    public String getBeginStr() {
        return beginStr;
    }

    public String getEndStr() {
        return endStr;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getPeriodWeek() {
        return periodWeek;
    }
}
