/*
 * Holds a class name and the list of ParentInfo entries for it; both have getters only.
 */
package net.cylalix.app.country.entity;

import java.util.List;

/** 某班家长确认情况 */
public class VerifyParentDetail {
    private String className;
    private List<ParentInfo> parentInfo;

    public String getClassName() {
        return className;
    }

    public List<ParentInfo> getParentInfo() {
        return parentInfo;
    }
}
