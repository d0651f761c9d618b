/*
 * Shared constants for resource and interactive-class features: business type and sub-type codes,
 * event bus action codes and keys, comment and reply types, and fixed identifiers for four class
 * material categories.
 */
package net.cylalix.app.country.ui.message;

public class InteractiveClassConst {
    /**
     * 课件类型  1共享资源  2推荐资源  3共享课件  4推荐课件  5教育资源  6互动课堂
     */
    public static final String BUSINESS_TYPE_SHARE_RES = "1";
    public static final String BUSINESS_TYPE_BOUTIQUE_RES = "2";
    public static final String BUSINESS_TYPE_SHARE_COURSEWARE = "3";
    public static final String BUSINESS_TYPE_BOUTIQUE_COURSEWARE = "4";
    public static final String BUSINESS_TYPE_EDU_RES = "5";
    public static final String BUSINESS_TYPE_INTERACTIVE_CLASS = "6";
    /**
     * Sub-type codes reuse the values 1 and 2 from the business types, so a value only has meaning
     * together with the field it is compared against.
     */
    public static final String BUSINESS_SUB_TYPE_VIDEO = "1";
    public static final String BUSINESS_SUB_TYPE_PIC = "2";


    /**
     * Integer action codes 1 to 4: add and delete for comments, then add and delete for praise.
     */
    public static final int  EVENT_BUS_ADD_COMMENT= 1;
    public static final int  EVENT_BUS_DELETE_COMMENT= 2;
    public static final int  EVENT_BUS_ADD_PRAISE= 3;
    public static final int  EVENT_BUS_DELETE_PRAISE= 4;
    public static final String  EVENT_BUS_TYPE = "EventBusType";
    public static final String TYPE_COMMENT = "1";// 评论
    public static final String TYPE_REPLY = "2";// 回复
    /**
     * 交互课堂事件EventBus的key值
     */
    public static final String  EVENT_BUS_INTERACTIVE_CLASS_MSG = "InteractiveClassMsg";
    /**
     * 教师板书
     */
    public static final String TEACHER_BOARD = "55cc7dd17c1fe57839e201a9";
    /**
     * 儿童答卷
     */
    public static final String CHILD_ANSWER = "55cc7dd17c1fe57839e201ab";
    /**
     * 课堂视频
     */
    public static final String COURSE_VIDEO = "55cc7dd17c1fe57839e201ac";
    /**
     * 儿童习作
     */
    public static final String CHILD_WRITTING = "55cc7dd17c1fe57839e201aa";



}
