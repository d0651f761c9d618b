/*
 * Holds the body of a notice detail: title, text, publisher, the attachments, and the classes it
 * was sent to with each class's members. It also carries the confirmed and sent counts. Every
 * field has a getter only.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;
import java.util.List;

/** 班级通知内容 */
public class AppNoticeData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String content;
    private String publishername;
    /**
     * Has no default, so it stays null when absent; check for null before looping over it.
     */
    private List<AppNoticeAttach> attach;
    /**
     * Each entry is one class holding its own receiver list, so reaching a single receiver takes
     * two levels of iteration.
     */
    private List<AppNoticeObjectsList> objects;
    /**
     * Counts are kept as strings, so parse them before comparing or adding.
     */
    private String confirmnum;
    private String sendnum;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPublishername() {
        return publishername;
    }

    public List<AppNoticeAttach> getAttach() {
        return attach;
    }

    public List<AppNoticeObjectsList> getObjects() {
        return objects;
    }

    public String getConfirmnum() {
        return confirmnum;
    }

    public String getSendnum() {
        return sendnum;
    }
}
