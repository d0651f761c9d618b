/*
 * One receiver of a notice: an id, a name and an int completion flag, all read through getters
 * only.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/** 通知接收人 */
public class AppNoticeObjects implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    /**
     * Defaults to 0 when the value is not set.
     */
    private int iscomplete;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIscomplete() {
        return iscomplete;
    }
}
