/*
 * Holds a template name and an int resId, both read-only.
 */
package net.cylalix.app.country.entity;

/** 班级秀模板 */
public class TemplateBean {
    private String name;
    private int resId;

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }
}
