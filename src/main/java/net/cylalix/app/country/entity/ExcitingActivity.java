/*
 * Holds one activity's title, text, link and image address. It has getters only, so its private
 * fields must be written by a reader that sets fields directly, such as Gson.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/** 精彩活动 */
public class ExcitingActivity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String content;
    private String url;
    private String activityImgUrl;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getActivityImgUrl() {
        return activityImgUrl;
    }
}
