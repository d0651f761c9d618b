/*
 * Holds one attachment's sound file URL, its sound length as text, and a small and a large image
 * URL, each with a getter and a setter.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/** 通知附件（语音或图片） */
public class WorkResVo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String soundFileUrl;
    /** 语音时长（毫秒），非空即为语音附件 */
    public String soundLength;
    private String smallLogoUrl;
    private String largeLogoUrl;

    public String getSoundFileUrl() {
        return soundFileUrl;
    }

    public void setSoundFileUrl(String soundFileUrl) {
        this.soundFileUrl = soundFileUrl;
    }

    public String getSoundLength() {
        return soundLength;
    }

    public void setSoundLength(String soundLength) {
        this.soundLength = soundLength;
    }

    public String getSmallLogoUrl() {
        return smallLogoUrl;
    }

    public void setSmallLogoUrl(String smallLogoUrl) {
        this.smallLogoUrl = smallLogoUrl;
    }

    public String getLargeLogoUrl() {
        return largeLogoUrl;
    }

    public void setLargeLogoUrl(String largeLogoUrl) {
        this.largeLogoUrl = largeLogoUrl;
    }
}
