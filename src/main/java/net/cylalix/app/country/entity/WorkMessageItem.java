/*
 * Carries no fields; only an instance's identity or type can serve as the mark.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/** 通知中的一条语音项（播放时作为标记） */
public class WorkMessageItem implements Serializable {
    private static final long serialVersionUID = 1L;
}
