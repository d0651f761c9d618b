/*
 * Holds an older notice detail: title, text, teacher name, a treeStr string and a list of
 * WorkResVo resources, all with getters only. resList has no default, so any loop over it needs a
 * null check.
 */
package net.cylalix.app.country.entity;

import java.util.List;

/** 班级通知详情（旧版） */
public class ClassNotifiDetail {
    private String notificationName;
    private String notificationcontent;
    private String teacherName;
    private String treeStr;
    private List<WorkResVo> resList;

    public String getNotificationName() {
        return notificationName;
    }

    public String getNotificationcontent() {
        return notificationcontent;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTreeStr() {
        return treeStr;
    }

    public List<WorkResVo> getResList() {
        return resList;
    }
}
