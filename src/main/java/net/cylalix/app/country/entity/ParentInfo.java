/*
 * Holds one parent's id, name and confirmation state; all three have getters only, so only
 * reflection can set them.
 */
package net.cylalix.app.country.entity;

/** 家长确认状态 */
public class ParentInfo {
    private String parentId;
    private String parentState;
    private String parentName;

    public String getParentId() {
        return parentId;
    }

    public String getParentState() {
        return parentState;
    }

    public String getParentName() {
        return parentName;
    }
}
