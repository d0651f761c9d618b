/*
 * Carries only the id of a score sheet a teacher opens; the sheet's detail is loaded by this id.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/** 老师查看的成绩单（按 id 加载详情） */
public class AppResultItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
