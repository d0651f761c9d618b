/*
 * Wraps a notice detail reply: the code string sent back and, under data, the AppNoticeData body.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/** 班级通知详情（服务端返回 code 与 data） */
public class AppNoticeDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    private String code;
    /**
     * Has no default or setter, so it stays null when the reply has no data.
     */
    private AppNoticeData data;

    public String getCode() {
        return code;
    }

    public AppNoticeData getData() {
        return data;
    }
}
