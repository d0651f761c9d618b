/*
 * Declares no fields besides serialVersionUID, so its instances carry no data.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

/** 班级通知列表项（旧版） */
public class ClassNotifyItem implements Serializable {
    private static final long serialVersionUID = 1L;
}
