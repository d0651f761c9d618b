/*
 * Describes one attachment of a notice: its type, address, thumbnail address, length, local path
 * and real file name. All six are strings, length included, and none has a setter, so callers only
 * read them.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/** 通知附件 */
public class AppNoticeAttach implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type;
    private String url;
    private String thumbUrl;
    private String length;
    private String path;
    private String realName;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getLength() {
        return length;
    }

    public String getPath() {
        return path;
    }

    public String getRealName() {
        return realName;
    }
}
