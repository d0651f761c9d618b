/*
 * Holds one row of a class notice list: its id, a read flag, the title, the publisher, the text
 * and the creation time. Only the id and the read flag have setters, so a caller can change those
 * two after loading while the other four keep the values they arrived with.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/** 班级通知列表项 */
public class AppNotice implements Serializable {
    private static final long serialVersionUID = 1L;
    private String noticeid;
    /**
     * An int rather than a boolean, so it defaults to 0 when nothing sets it.
     */
    private int isread;
    private String title;
    private String publishername;
    private String content;
    /**
     * A long holding the creation time; this class sets no unit for it.
     */
    private long createdate;

    public String getNoticeid() {
        return noticeid;
    }

    public void setNoticeid(String noticeid) {
        this.noticeid = noticeid;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public String getTitle() {
        return title;
    }

    public String getPublishername() {
        return publishername;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedate() {
        return createdate;
    }
}
