/*
 * Holds fixed event identifier strings as constants. Top-level ACTION_ keys name screens and
 * actions. The nested classes group the values for work types, archive scopes and chat kinds, and
 * callers read them as UmengEvent.WorkType.WORK_HOMEWORK and so on.
 */
package net.cylalix.app.country.utils;

/**
 * Subject: 友盟统计类型定义      <br>
 *
 */
public class UmengEvent {
    public static final String ACTION_ARCHIVES = "action_archives";// 档案
    public static final String ACTION_TEACHER = "action_teacher";// 老师
    public static final String ACTION_CLASS = "action_class";// 班级
    public static final String ACTION_CHILD = "action_child";// 小孩
    public static final String ACTION_SCHOOL = "action_scholl";// 学校
    public static final String ACTION_WORK_DETAIL = "action_work_detail";// 作业详情
    public static final String ACTION_RESULT = "action_result";// 作业成绩
    public static final String ACTION_RANGE = "action_ range";// 作业排名
    public static final String ACTION_INTERACTIVE_CLASS = "action_interactive_class";// 互动交流－班级互动
    public static final String ACTION_CHAT = "action_chat";// 聊天

    /**
     * Inner class used only as a namespace. It may declare static fields because every field is a
     * compile-time String constant.
     */
    public class WorkType {
        public static final String WORK_HOMEWORK = "work_homework";// 作业
        public static final String WORK_GUIDANCE = "work_guidance";// 学案
        public static final String WORK_EXAM_LOOK = "work_exam_look";// 试卷示例
        public static final String WORK_EXAM_ANSWER = "work_exam_answer";// 试卷答题
        public static final String WORK_NOTIFICATION = "work_notification";// 通知号
    }

    /**
     * Archive scope values: a class, or a grade group.
     */
    public class ArchivesType {
        public static final String ARCHIVES_CLASS = "archives_class";// 班级
        public static final String ARCHIVES_GROUP_UP = "archives_group_up";// 年级组
    }

    /**
     * Chat kind values are short plain words, "single", "group" and "class", with no prefix,
     * unlike the other groups.
     */
    public class ChatType {
        public static final String CHAT_SINGLE = "single";// 单聊
        public static final String CHAT_GROUP = "group";// 群聊
        public static final String CHAT_CLASS = "class";// 班级群
    }
}
