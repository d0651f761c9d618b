/*
 * Groups a notice's receivers by class: the class id and name, plus the AppNoticeObjects entries
 * of the members of that class.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.List;

/** 通知发送的班级及其成员 */
public class AppNoticeObjectsList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String classid;
    private String classname;
    /**
     * Named object even though it is a list; it has no default, so it is null until filled.
     */
    private List<AppNoticeObjects> object;

    public String getClassid() {
        return classid;
    }

    public String getClassname() {
        return classname;
    }

    public List<AppNoticeObjects> getObject() {
        return object;
    }
}
