/*
 * A reusable homework or notice template: an id, a title and the text, all strings with getters
 * only.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/** 作业/通知模版 */
public class AppTemplate implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
