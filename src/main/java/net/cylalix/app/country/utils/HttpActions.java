/*
 * Holds the addresses of every HTTP endpoint the app calls, as static strings. Each constant joins
 * a base host string with a service path. The base hosts are picked once, while the class
 * initializes, from the IS_TEST flag. They then flow into the groups of path constants declared
 * after them: open platform under HOST, growth archives under IP_GROW, homework and guidance under
 * HOST_WORK, the question bank under HOST_CMS_QUESTION, resources under HOST_RESOURCES, and portal
 * pages under HOST_H5. Apart from the flags, only the PORTAL_URL-based fields can change;
 * resetPortalUrl rebuilds some of them from a per-account preference, so it must run before
 * callers read those fields.
 */
package net.cylalix.app.country.utils;

import net.cylalix.app.country.EyuPreference;

/**
 * Static initializers run in textual order, and Java rejects reading a static field by simple name
 * above its declaration. Any base host must therefore stay declared above every constant built
 * from it, such as IP_GROW above the ARCHIVES_ group or HOST_WORK above the WORK_ group.
 */
public class HttpActions {
    /**
     * As a final boolean set to a literal, isJYY is a constant variable, so Java inlines its value
     * wherever other classes test it; changing it requires rebuilding those callers too.
     */
    public static final boolean isJYY = true;
    /**
     * IS_TEST is not final, so it is not a constant. The ternaries below read it exactly once,
     * during class initialization. Assigning it later at runtime leaves every final address
     * already computed unchanged, so switching environments means editing this initializer.
     * Example: with false, PORT_FOUR_PIC becomes 21025 and HOST_IS_RECEIVE_PUB drops its port.
     */
    public static boolean IS_TEST = false;
    public static boolean IS_DIANDI = true;//标准版皆连接点地云

    /**
     * IP holds a bare host with no scheme or port. APP_FIRST_URL pairs it with PORT_GATEWAY,
     * COMMON_PROBLEM with PORT_HTTP, HOST_FOUR_PIC with PORT_FOUR_PIC, and HOST_IS_RECEIVE_PUB
     * with PORT_IS_RECEIVE_PUB in test mode only. Because it depends on IS_TEST, it is computed at
     * class load and not inlined.
     */
    public static final String IP = IS_TEST ? "203.0.113.1" : "gw.educloud.example";//网关接口服务器地址
    /**
     * HOST_SERVER and HOST_PUSH repeat the same literals as IP in both branches rather than
     * referring to IP, so moving the gateway means editing each of the three lines separately.
     */
    public static final String HOST_SERVER = IS_TEST ? "203.0.113.1" : "gw.educloud.example";
    public static final String HOST_PUSH = IS_TEST ? "203.0.113.1" : "gw.educloud.example";
    /**
     * API网关服务IP和端口
     */
    public static final int PORT_GATEWAY = IS_TEST ? 15002 : 15002;
    /**
     * HOST is a private final String set to a literal, so every HOST + "path" below is a constant
     * expression. Java copies such values into each class that reads them, for example LOGIN.
     * After HOST changes, every caller must be rebuilt, or it keeps the old address.
     */
    private static final String HOST = "http://open.educloud.example/";
    /**
     * API_GATEWAY_URL repeats HOST's literal instead of referring to it; the two must be edited
     * together to keep pointing at the same server.
     */
    public static final String API_GATEWAY_URL = "http://open.educloud.example/";

    //---------------------------------开放平台接口------------------------------------
    public static final String ACCVALIDATE = HOST + "edu_messenger/UserData/accValidate";
    /**
     * The sign-in pair uses the friendcircle/userSignIn service on HOST, not on IP_GROW, even
     * though the ARCHIVES_ constants also live under friendcircle paths; the two families reach
     * different hosts.
     */
    public static final String ACTIVITY_CHECKIN = HOST + "friendcircle/userSignIn/insertUserSignIn";
    public static final String ACTIVITY_CHECKIN_DETAIL = HOST + "friendcircle/userSignIn/findUserSignIn";
    public static final String ADD_TEMPLATE = HOST + "edu_messenger/messageManage/insertMessageManage";
    public static final String APP_PARENT_SCHOOL = HOST + "edu_messenger/learn/insertPRes";
    public static final String APP_PARENT_SCHOOL_LIST = HOST + "edu_messenger/learn/getParentMLearnList";
    public static final String APP_PARENT_SCHOOL_LIST_P = HOST + "edu_messenger/learn/getSendPListData";
    public static final String ASKAQUESTION = HOST + "edu_messenger/questionManage/askAQuestion";
    /**
     * BASE_REGISTER and CRREET_REGISTER go to the baseInfo/rest service rather than edu_messenger;
     * CRREET_REGISTER adds a proedu segment before account/register.
     */
    public static final String BASE_REGISTER = HOST + "baseInfo/rest/commonAccount/register";
    public static final String BINDPHONE = HOST + "edu_messenger/UserData/bindPhone";
    public static final String CHANEGPWD = HOST + "edu_messenger/UserData/mobileResetpassword";
    public static final String CHECKPHONEACTCODE = HOST + "edu_messenger/UserData/checkPhoneActCode";
    /**
     * The value ends with "?", so callers append query pairs directly, such as "a=1&b=2", with no
     * separator of their own. An extra "?" would end up inside the first parameter name.
     */
    public static final String CLASS_APP_HISTORY = HOST + "edu_messenger/classroom/classroomHistory.jsp?";
    public static final String CLASS_NOTIF = HOST + "edu_messenger/classnotification/getMClassNotificationList";
    public static final String CLASS_NOTIF_DETAIL = HOST + "edu_messenger/classnotification/getNotificationResultData";
    public static final String CLASS_NOTIF_PARENT_DETAIL = HOST + "edu_messenger/classnotification/getMParentNotificationResultData";
    public static final String CLASS_NOTIF_STD_DETAIL = HOST + "edu_messenger/classnotification/getMStuNotificationResultData";
    public static final String CLASS_NOTIF_TEACH = HOST + "edu_messenger/dataService/insertMClassNotification";
    public static final String CLASS_STUDENT = HOST + "edu_messenger/dataService/getStudentOrParentInfo";
    public static final String COUNTRY_CONTACT_CLASS = HOST + "edu_messenger/account/queryClassContacts";
    /**
     * COUNTRY_CONTACT_FRIEND uses baseInfo/rest/im, while its class and group siblings use
     * edu_messenger/account; all three share HOST only.
     */
    public static final String COUNTRY_CONTACT_FRIEND = HOST + "baseInfo/rest/im/queryMyContacts";
    public static final String COUNTRY_CONTACT_GROUP = HOST + "edu_messenger/account/queryGroupinfo";
    public static final String COUNT_SYS_MSG = HOST + "edu_messenger/systemMessage/statMessageCount";
    public static final String CRREET_REGISTER = HOST + "baseInfo/rest/proedu/account/register";
    public static final String DELETE_CLASS = HOST + "edu_messenger/classnotification/delNotifi";
    public static final String DELETE_HOMEWORK = HOST + "edu_messenger/app/deleteWorkMessageRowDataById";
    public static final String DELETE_REULST = HOST + "edu_messenger/scoremanage/delscore";
    public static final String DELETE_TEMPLATE = HOST + "edu_messenger/messageManage/delMessageManage";
    public static final String DISCOVERY_GETLIST = HOST + "edu_messenger/clientMenu/getDiscoveryMenu";
    /**
     * The string ends with the parameter name and "=", so the file id is appended as its value;
     * any further parameter needs a leading "&".
     */
    public static final String DOWNADDRESS = HOST + "edu_messenger/appFile/downloadFile?fezoId=";
    public static final String FIND_TEMPLATE = HOST + "edu_messenger/messageManage/findAllMessageManage";
    public static final String GETAPPFILELIST = HOST + "edu_messenger/appFile/getAppFileList";
    public static final String GETORGANIZE = HOST + "edu_messenger/dataService/getClassMemberList";
    /**
     * The CID add and delete pair sit under eduopen/message on HOST, while the edu_messenger
     * services around them use a different path root.
     */
    public static final String GETUI_ADD_CID = HOST + "eduopen/message/addCid";
    public static final String GETUI_DELETE_CID = HOST + "eduopen/message/deleteCid";
    public static final String GETUSERINFOBYID = HOST + "edu_messenger/dataService/getUserInfoById";
    public static final String GET_LISTEN_BY_SCAN_QRCODE = HOST + "edu_messenger/answer/getResCodeInfo";
    /**
     * GET_TICKET also ends with "?", so callers append the query pairs directly.
     */
    public static final String GET_TICKET = HOST + "edu_messenger/ndrpss/getticket?";
    /**
     * GET_USESSIONID builds exactly the same string as VERIFY_USER further down; either name
     * reaches the dataService/verifyUser endpoint.
     */
    public static final String GET_USESSIONID = HOST + "edu_messenger/dataService/verifyUser";
    public static final String GUIDANCE_COLLECTION = HOST + "edu_messenger/api/collect";
    public static final String HOME_WORK_DETAIL = HOST + "edu_messenger/app/getParentWorkMessageResultData";
    public static final String HOME_WORK_DETAIL_T = HOST + "edu_messenger/app/getWorkDataById";
    public static final String HOME_WORK_LIST = HOST + "edu_messenger/app/getMWorkMessageList";
    public static final String HOME_WORK_TEACH = HOST + "edu_messenger/dataService/insertMWorkMessage";
    public static final String HOME_WORK_VERIFY = HOST + "edu_messenger/app/verifyParentState";
    public static final String ID_CARD_BIND = HOST + "edu_messenger/account/idcardBind";
    public static final String ID_CARD_UNBIND = HOST + "edu_messenger/account/cancleidcardBind";
    public static final String LOGIN = HOST + "edu_messenger/dataService/mockLogin";
    public static final String LOGIN_LOG = HOST + "edu_messenger/dataService/saveLoginRecord";
    public static final String LOGIN_THIRD = HOST + "edu_messenger/dataService/thirdAccountLogin";
    public static final String LOGIN_THIRD_BIND = HOST + "edu_messenger/account/thirdAccountBind";
    public static final String LOGIN_THIRD_QUERY = HOST + "edu_messenger/account/queryAccountBindInfo";
    public static final String LOGIN_THIRD_REMOVE_BIND = HOST + "edu_messenger/account/unbindThirdAccount";
    /**
     * MODIFYPWD's path is modifyPhonePsdStep2, and VALIDATEPWD's is modifyPhonePsdStep1; the two
     * constants name the two numbered steps of the same service.
     */
    public static final String MODIFYPWD = HOST + "edu_messenger/usermanage/modifyPhonePsdStep2";
    public static final String MODIFY_TEMPLATE = HOST + "edu_messenger/messageManage/updateMessageManage";
    public static final String PARENT_STATE = HOST + "edu_messenger/app/getParentVerifyDetail";
    public static final String PUBLISH_SCORE = HOST + "edu_messenger/scoremanage/publishscore";
    public static final String QUERYHEAD = HOST + "edu_messenger/usermanage/queryUserLogoByDiandiNo";
    /**
     * QUERYHEADBYID, QUERYSMALLHEADBYID, QUERY_HEAD_EXIST and SAVE_HEAD_LOGO_BY_URL all end in
     * "diandino=". The caller appends the number as the value, and any other parameter must follow
     * with "&".
     */
    public static final String QUERYHEADBYID = HOST + "edu_messenger/usermanage/queryHead?diandino=";
    public static final String QUERYPHONEACTCODE = HOST + "edu_messenger/UserData/queryPhoneActCode";
    public static final String QUERYSMALLHEADBYID = HOST + "edu_messenger/usermanage/queryHeadSmall?diandino=";
    public static final String QUERY_HEAD_EXIST = HOST + "edu_messenger/usermanage/getUserLogoUrl?diandino=";
    public static final String REGISTER = HOST + "edu_messenger/UserData/registerUser";
    public static final String RESETPASSWORD = HOST + "edu_messenger/UserData/resetPassWord";
    /**
     * The REUSLT_ constants map to two score services. The _NEW ones use edu_messenger/score,
     * while REUSLT_NOTIF and REUSLT_STD_DETAIL use edu_messenger/scoremanage, the same service as
     * DELETE_REULST and PUBLISH_SCORE.
     */
    public static final String REUSLT_DETAIL_NEW = HOST + "edu_messenger/score/getNewMScoreResultData";
    public static final String REUSLT_NEW = HOST + "edu_messenger/score/getNewMScoreList";
    public static final String REUSLT_NOTIF = HOST + "edu_messenger/scoremanage/getmScoreList";
    public static final String REUSLT_PT_DETAIL_NEW = HOST + "edu_messenger/score/getNewMParentScoreResultData";
    public static final String REUSLT_STD_DETAIL = HOST + "edu_messenger/scoremanage/getStuScoreResultData";
    public static final String SAVE_GUIDANCE_FILE = HOST + "/edu_messenger/appFile/saveAppFileByUrl";
    public static final String SAVE_HEAD_LOGO_BY_URL = HOST + "edu_messenger/account/saveUserHeadLogoByUrl?diandino=";
    public static final String SCHOOL_NOTIFI_RECEIPT = HOST + "edu_messenger/schoolnotification/receipt";
    public static final String SENDSUGGESTION = HOST + "edu_messenger/app/sendsuggestion";
    public static final String SENDVEIFYCODE = HOST + "edu_messenger/cert/sendPhoneVerifyCode";
    public static final String SEND_REMIND_HOMEWORK = HOST + "edu_messenger/studentwork/sendwork";
    public static final String SEX_SETTINGS = HOST + "edu_messenger/account/changeGender";
    public static final String TEACH_ADDBROWER = HOST + "edu_messenger/articleManage/insertStatMessageByAnZhuo";
    public static final String TEACH_ADD_COMMENTS = HOST + "edu_messenger/articleManage/addArticleComment";
    public static final String TEACH_ADD_COMMENTS_T = HOST + "edu_messenger/teacherArticleManage/addArticleComment";
    /**
     * Most _T_NEW variants append "ByOneSubject" to the matching _T path, for example
     * addArticleComment becoming addArticleCommentByOneSubject. TEACH_LIST_T_NEW also inserts
     * "New", and TEACH_COLLECTION_T_NEW does not follow the pattern at all.
     */
    public static final String TEACH_ADD_COMMENTS_T_NEW = HOST + "edu_messenger/teacherArticleManage/addArticleCommentByOneSubject";
    /**
     * TEACH_APP_HISTORY ends with "?", like CLASS_APP_HISTORY, so query pairs are appended
     * directly.
     */
    public static final String TEACH_APP_HISTORY = HOST + "edu_messenger/articleHistory.jsp?";
    public static final String TEACH_COLLECTION = HOST + "edu_messenger/articleManage/addArticleCollect";
    public static final String TEACH_COLLECTION_LIST = HOST + "edu_messenger/articleManage/findArticleCollectByUserName";
    public static final String TEACH_COLLECTION_LIST_T = HOST + "edu_messenger/teacherArticleManage/findArticleCollectByUserName";
    public static final String TEACH_COLLECTION_T = HOST + "edu_messenger/teacherArticleManage/addArticleCollect";
    /**
     * TEACH_COLLECTION_T_NEW yields the same string as TEACH_COLLECTION_LIST_T, the plain
     * findArticleCollectByUserName path with no ByOneSubject suffix.
     */
    public static final String TEACH_COLLECTION_T_NEW = HOST + "edu_messenger/teacherArticleManage/findArticleCollectByUserName";
    public static final String TEACH_COMMENTS_LIST = HOST + "edu_messenger/articleManage/findArticleComment";
    public static final String TEACH_COMMENTS_LIST_T = HOST + "edu_messenger/teacherArticleManage/findArticleComment";
    public static final String TEACH_COMMENTS_LIST_T_NEW = HOST + "edu_messenger/teacherArticleManage/findArticleCommentByOneSubject";
    public static final String TEACH_DELETE_COLLECTION = HOST + "edu_messenger/articleManage/cancelArticleCollect";
    public static final String TEACH_DELETE_COLLECTION_T = HOST + "edu_messenger/teacherArticleManage/cancelArticleCollect";
    public static final String TEACH_DELETE_COMMENTS_T = HOST + "edu_messenger/teacherArticleManage/delComment";
    public static final String TEACH_DETAIL = HOST + "edu_messenger/articleManage/findArticleClient";
    public static final String TEACH_DETAIL_T = HOST + "edu_messenger/teacherArticleManage/findArticleClient";
    public static final String TEACH_DETAIL_T_NEW = HOST + "edu_messenger/teacherArticleManage/findArticleClientByOneSubject";
    /**
     * Despite the _T prefix, this builds the same articleManage/findArticleClient URL as
     * TEACH_DETAIL, not the teacherArticleManage one used by TEACH_DETAIL_T.
     */
    public static final String TEACH_DETAIL_T_PUSH_NEW = HOST + "edu_messenger/articleManage/findArticleClient";
    public static final String TEACH_GETARTICLETYPELIST = HOST + "edu_messenger/articleManage/getArticleTypeList";
    public static final String TEACH_GETSUBSCRIBELIST = HOST + "edu_messenger/articleManage/getSubscribeList";
    public static final String TEACH_KIND = HOST + "edu_messenger/articleManage/findTypeAndIsView";
    public static final String TEACH_KIND_T = HOST + "edu_messenger/teacherArticleManage/findTypeAndIsView";
    public static final String TEACH_LIST = HOST + "edu_messenger/articleManage/findAllArticleClient";
    public static final String TEACH_LIST_T = HOST + "edu_messenger/teacherArticleManage/findAllArticleClient";
    /**
     * Example of the exception: teacherArticleManage/findAllArticleClient becomes
     * findAllArticleClientNewByOneSubject, not findAllArticleClientByOneSubject.
     */
    public static final String TEACH_LIST_T_NEW = HOST + "edu_messenger/teacherArticleManage/findAllArticleClientNewByOneSubject";
    public static final String TEACH_LOAD_KNOWLEDGE = HOST + "edu_messenger/synClassroom/loadKnowledge";
    public static final String TEACH_PLAN = HOST + "edu_messenger/synClassroom/loadTeachPlanForMobile";
    public static final String TEACH_PLAN_VER = HOST + "edu_messenger/dataService/getGradeAndVolumes";
    public static final String TEACH_PLAN_XD = HOST + "edu_messenger/dataService/getPeriodsAndSubjects";
    public static final String TEACH_PLAN_XK = HOST + "edu_messenger/dataService/getEditions";
    public static final String TEACH_PRAISE = HOST + "edu_messenger/articleManage/isGood";
    public static final String TEACH_PRAISE_T = HOST + "edu_messenger/teacherArticleManage/isGood";
    public static final String TEACH_PRAISE_T_NEW = HOST + "edu_messenger/teacherArticleManage/isGoodByOneSubject";
    public static final String TEACH_PUSH_RES = HOST + "edu_messenger/synClassroom/pushResource";
    public static final String TEACH_SENDBLOG = HOST + "edu_messenger/articleManage/sendBlog";
    public static final String TEACH_SENDBLOG_T = HOST + "edu_messenger/teacherArticleManage/sendBlog";
    public static final String TEACH_SUBJECTS = HOST + "edu_messenger/dataService/getSubjects";
    public static final String TEACH_SUBSCRIBEARTICLE = HOST + "edu_messenger/articleManage/subscribeArticle";
    public static final String TEACH_TOP = HOST + "edu_messenger/articleManage/findIsTopArticle";
    public static final String TEACH_TOP_T = HOST + "edu_messenger/teacherArticleManage/findIsTopArticle";
    public static final String TEACH_TOP_T_NEW = HOST + "edu_messenger/teacherArticleManage/findIsTopArticleByOneSubject";
    public static final String TEACH_TYPE = HOST + "edu_messenger/articleManage/clientSpecialList";
    public static final String TEACH_TYPE_T = HOST + "edu_messenger/teacherArticleManage/clientSpecialList";
    public static final String TEACH_UNSUBSCRIBEARTICLE = HOST + "edu_messenger/articleManage/unsubscribeArticle";
    public static final String UNBINDPHONE = HOST + "edu_messenger/UserData/unbindPhone";
    public static final String UPDATE_USERINFO = HOST + "edu_messenger/account/updateUserInfo";
    /**
     * UPLOADFILE and UPLOAD_CHAT_IMG both end in uploadFile but go through different controllers,
     * appFile and teacherArticleManage, so they are separate endpoints.
     */
    public static final String UPLOADFILE = HOST + "edu_messenger/appFile/uploadFile";
    public static final String UPLOADHEAD = HOST + "edu_messenger/usermanage/uploadHeadPic";
    public static final String UPLOAD_CHAT_IMG = HOST + "edu_messenger/teacherArticleManage/uploadFile";
    public static final String USER_CONTACTS = HOST + "edu_messenger/UserData/getUserData";
    public static final String VALIDATEPWD = HOST + "edu_messenger/usermanage/modifyPhonePsdStep1";
    public static final String VALIDATEUSER = HOST + "edu_messenger/cert/validateUser";
    /**
     * VERIFY_SESSION ends with "/", so the caller adds the next path segment directly, with no
     * slash of its own.
     */
    public static final String VERIFY_SESSION = HOST + "baseInfo/rest/account/heartbeat/openRest/";
    /**
     * Same string as GET_USESSIONID above.
     */
    public static final String VERIFY_USER = HOST + "edu_messenger/dataService/verifyUser";
    public static final String VERSIONUPDATE = HOST + "edu_messenger/dataService/versionUpdate";


    /**
     * HTTP服务的IP和端口
     */
    public static final int PORT_HTTP = IS_TEST ? 15001 : 15001;

    /**
     * Both branches give the same number here and in PORT_PUSH, so IS_TEST does not affect either
     * port.
     */
    public static final int PORT_SERVER = IS_TEST ? 15003 : 15003;
    public static final int PORT_PUSH = IS_TEST ? 15004 : 15004;

    /**
     * PORT_FOUR_PIC is the only int port in this class whose branches differ: 20013 in test and
     * 21025 otherwise. HOST_FOUR_PIC reads it, so the mode reaches USER_LATEST_FOUR_PIC through
     * this value.
     */
    public static final int PORT_FOUR_PIC = IS_TEST ? 20013 : 21025;
    /**
     * PORT_IS_RECEIVE_PUB is read only by the test branch of HOST_IS_RECEIVE_PUB; production
     * ignores it.
     */
    public static final int PORT_IS_RECEIVE_PUB = IS_TEST ? 20020 : 20020;

    /**
     * The two branches are the same expression, so the environment changes only the port. With
     * IS_TEST false the result is scheme, gateway host, ":21025" and a trailing "/", which
     * USER_LATEST_FOUR_PIC then extends with the friendcircle path.
     */
    private static final String HOST_FOUR_PIC = IS_TEST ? "http://" + IP + ":" + PORT_FOUR_PIC + "/" : "http://" + IP + ":" + PORT_FOUR_PIC + "/";
    /**
     * Test mode appends ":20020", but production leaves out the port, so the http default of 80
     * applies. IS_RECEIVE_PUB_MES and both GET_PUB_DETAIL_ constants inherit this difference.
     */
    private static final String HOST_IS_RECEIVE_PUB = IS_TEST ? "http://" + IP + ":" + PORT_IS_RECEIVE_PUB + "/" : "http://" + IP + "/";

    //微课平台
    private static final String HOST_H5 = IS_TEST ? "http://test.educloud.example" : "http://portal.educloud.example";
    //新教育资源测试 17003
    public static final String HOST_RESOURCES = IS_TEST ? "http://test.educloud.example:17003/cms_service/" : "http://cms-service.portal.educloud.example/cms_service/";//新教育资源测试cas用
    /**
     * HOST_CMS_FT ends with "/", so CMS_CREATE_FID and CMS_FILE_RESUME add "cms-ft/..." without a
     * leading slash. The production branch carries an explicit port, 22022.
     */
    public static final String HOST_CMS_FT = IS_TEST ? "http://cmsft.test.schoolhub.example/" : "http://res.schoolhub.example:22022/";//新教育资源测试cas用
    /**
     * HOST_CMS_GATEWAY stops at the port. CMS_UPLOAD_BOS_FILE must add "cms-gateway/" itself,
     * unlike HOST_CMS_QUESTION, which already ends in that segment.
     */
    public static final String HOST_CMS_GATEWAY = IS_TEST ? "http://192.168.30.24:40005/" : "http://res.schoolhub.example:10005/";//新教育资源测试cas用

    /**
     * IP_GROW already includes scheme, port and trailing slash, unlike IP. Production uses https
     * on 6443 and test uses plain http, and every ARCHIVES_ constant hangs off this base.
     */
    public static final String IP_GROW = IS_TEST ? "http://203.0.113.45:20020/" : "https://growth.schoolhub.example:6443/";
    /**
     * HOST_WORK is the base for the coursecenter_api service. That covers the WORK_ constants
     * except the three WORK_QUALITY_QUESTION_ ones, plus the EXAM_, homework, guidance,
     * INTERACTIVE_ and cloud-resource constants.
     */
    public static final String HOST_WORK = IS_TEST ? "http://203.0.113.45:30018/" : "http://203.0.113.43:21214/";
    /**
     * Because the base already ends in "cms-gateway/", its three users append only the remainder,
     * for example "question/pageQuery"; repeating the segment would double it in the URL.
     */
    public static final String HOST_CMS_QUESTION = IS_TEST ? "http://203.0.113.45:30005/cms-gateway/" : "http://203.0.113.44:22005/cms-gateway/";

    /**
     * 获取微课分组应用地址
     */
    public static final String APP_FIRST_URL = "http://" + IP + ":" + PORT_GATEWAY + "/eduopen/ndrpss/applist?";
    /**
     * 获取用户头像地址
     */
    public static final String GET_USER_PHOTO = HOST_H5 + "/index.php?r=api/icon/index&size=2";
    /**
     * 教学文章url
     */
    public static final String ARTUCLE_URL = HOST_H5 + "/index.php?r=wap/blog/index/mine";

    /**
     * 相册url
     */
    public static final String PHOT0_GALLERY_URL = HOST_H5 + "/index.php?r=wap/album/Index";
    /**
     * 课程表url
     */
    public static final String CLASS_SCHEDULE = HOST_H5 + "/index.php?r=wap/classschedule/index";

    /**
     * 站内通知url
     */
    public static final String STATION_LETTER = HOST_H5 + "/index.php?r=wap/message/index";
    /**
     * 班级通知url
     */
    public static final String NOTIFY_MSG = HOST_H5 + "/index.php?r=wap/message/notice";

    /**
     * 拟写新的班级通知url
     */
    public static final String NOTIFY_CREATE_MSG = HOST_H5 + "/index.php?r=wap/message/notice/noticecreate";

    /**
     * 通讯录照片访问地址
     */
    public static final String CONTACTS_PHOTO_PREFIX = HOST_H5;

    /**
     * 系統消息url
     */
    public static final String SYSTEM_NOTIFY_URL = HOST_H5 + "/index.php?r=wap/message/sysmsg";
    /**
     * 应用消息url
     */
    public static final String APPLICATION_NOTIFY_URL = HOST_H5 + "/index.php?r=wap/message/appmsg/index";

    /**
     * 常见问题
     */
    public static final String COMMON_PROBLEM = "http://" + IP + ":" + PORT_HTTP + "/edu_messenger/doc/FAQ_android.html";

    //---------------------------------新成长档案------------------------------------
    /**
     * 发送成长档案
     */

    public static final String ARCHIVES_ADD = IP_GROW + "friendcircle/groupup/add";
    /**
     * 发送同步分享成长档案链接地址
     */

    public static final String ARCHIVES_SHARE_LINK = IP_GROW + "friendcircle/groupup/addIsUrls";
    /**
     * 我的关注中的班级圈
     */
    public static final String ARCHIVES_ADDSECTIONSHOW = IP_GROW + "friendcircle/groupup/addSectionShow";
    /**
     * 我的关注中的班级圈
     */
    public static final String ARCHIVES_FINDCLASSSHOW = IP_GROW + "friendcircle/groupup/findClassShow";
    /**
     * 我的关注中的班级圈
     */
    public static final String ARCHIVES_FINDSENDWORDLIST = IP_GROW + "friendcircle/groupup/findSendWordList";
    /**
     * 获取学校举动地址
     */
    public static final String ARCHIVES_FINDGOOD = IP_GROW + "friendcircle/groupup/findGoodByPersonId";
    /**
     * 获取成长档案列表
     */
    public static final String ARCHIVES_GROUPUPSHOW = IP_GROW + "friendcircle/groupup/groupUpShow";
    /**
     *获取学校列表数据
     */
    public static final String ARCHIVES_SCHOOLSHOW = IP_GROW + "friendcircle/groupup/schoolShow";
    /**
     * 添加评论
     */
    public static final String ARCHIVES_ADDNEWCOMMENTS = IP_GROW + "friendcircle/groupup/addNewComments";
    /**
     * 请求发送圈或校
     */
    public static final String ARCHIVES_GETPUBLISHTYPE = IP_GROW + "friendcircle/groupup/getPublishType";
    /**
     * 查询是否赞过
     */
    public static final String ARCHIVES_CHECKPRAISESUM = IP_GROW + "friendcircle/groupup/checkPraiseSum";
    /**
     * 添加赞
     */
    public static final String ARCHIVES_ADDPICPRAISE = IP_GROW + "friendcircle/groupup/addPicPraise";
    /**
     * 删除成长档案
     */
    public static final String ARCHIVES_DELGROUPUP = IP_GROW + "friendcircle/groupup/delGroupUp";
    /**
     * 添加评论
     */
    public static final String ARCHIVES_NEWCOMMENT = IP_GROW + "friendcircle/groupup/newComment";
    /**
     * 删除评论
     */
    public static final String ARCHIVES_DELCOMMENTS = IP_GROW + "friendcircle/groupup/delComment";
    /**
     * 删除全部评论
     */
    public static final String ARCHIVES_DEL_ALL_COMMENT = IP_GROW + "friendcircle/groupup/delAllComment";
    /**
     * 删除一条评论
     */
    public static final String ARCHIVES_DEL_COMMENT = IP_GROW + "friendcircle/groupup/delAComment";
    /**
     * 获取档案详情
     */
    public static final String ARCHIVES_ARCHIVES_DETAIL = IP_GROW + "friendcircle/groupup/getPicById";
    /**
     * 档案分享
     */
    public static final String ARCHIVES_SHARE = IP_GROW + "friendcircle/groupup/share";
    /**
     *档案修改发送位置
     */
    public static final String ARCHIVES_UPDATEPUBLISHTYPE = IP_GROW + "friendcircle/groupup/updatePublishType";
    /**
     * 分享到第三方
     */
    public static final String ARCHIVES_SHAREURL = IP_GROW + "friendcircle/groupup/shareUrl";
    /**
     * 分享到老师
     */
    public static final String ARCHIVES_SHARETEACHERCONTENT = IP_GROW + "friendcircle/groupup/shareTeacherContent";
    /**
     * 获取评论
     */
    public static final String ARCHIVES_COMMENTS = IP_GROW + "friendcircle/groupup/getShowComments";
    /**
     *学校列表点赞
     */
    public static final String ARCHIVES_ADDPRAISE = IP_GROW + "friendcircle/groupup/addPraise";

    //---------------------------------作业辅导开始------------------------------------
    /**教材版本保存教材信息*/
    public static final String WORK_SAVE_BOOK = HOST_WORK + "coursecenter_api/userTextBook/saveUserTextBook";
    /**教材版本删除教材信息*/
    public static final String WORK_DEL_BOOK = HOST_WORK + "coursecenter_api/userTextBook/delUserTextBook";
    /**教材版本获取教材信息*/
    public static final String WORK_GET_BOOK = HOST_WORK + "coursecenter_api/resource/queryTextbooks";
    /**教材版本查询教材信息*/
    public static final String WORK_QUERY_BOOK = HOST_WORK + "coursecenter_api/userTextBook/listUserTextBook";
    /**教材版本查询所有章节*/
    public static final String WORK_QUERY_CHAPTER = HOST_WORK + "coursecenter_api/resource/queryChapters";
    /**获取学年段,所有端可用*/
    public static final String WORK_QUERY_PERIODS = HOST_WORK + "coursecenter_api/resource/queryPeriods";
    /**通过学年段查科目,所有端可用*/
    public static final String WORK_QUERY_SUBJECT = HOST_WORK + "coursecenter_api/resource/querySubjects";
    /**查教材版本,所有端可用*/
    public static final String WORK_QUERY_EDITIONS = HOST_WORK + "coursecenter_api/resource/queryEditions";
    /**查年册,所有端可用*/
    public static final String WORK_QUERY_VOLUMES = HOST_WORK + "coursecenter_api/resource/queryVolumes";
    /**教师名下所有辅导列表*/
    public static final String WORK_MY_GUIDANCEL = HOST_WORK + "coursecenter_api/guidance/myGuidance1";
    /**添加辅导内容*/
    public static final String WORK_ADD_GUIDANCEL = HOST_WORK + "coursecenter_api/guidance/addGuidance";
    /**单独辅导修改*/
    public static final String WORK_UPDATE_GUIDANCEL = HOST_WORK + "coursecenter_api/guidance/updateGuidance";
    /**修改布置辅导内容*/
    public static final String WORK_UPDATE_AND_PUSH_GUIDANCEL = HOST_WORK + "coursecenter_api/guidance/updateAndPush";
    /**布置辅导内容*/
    public static final String WORK_PUBLISH_GUIDANCEL = HOST_WORK + "coursecenter_api/guidance/publishGuidance";
    /** 查辅导内容 */
    public static final String WORK_GET_GUIDANCEL = HOST_WORK + "coursecenter_api/guidance/getGuidance";
    /** 添加并布置辅导内容 */
    public static final String WORK_CREATE_GUIDANCE = HOST_WORK + "coursecenter_api/guidance/createAndpush";
    /** 根据管理员id返回试卷信息列表 */
    public static final String WORK_MY_QUESTION_LIST = HOST_WORK + "coursecenter_api/exam/myQuesList";


    /**
     * 查询试题列表，多条件查询，参数一起提交
     * List<String> typeScene                  试题类型（可以多选）
     * List<String> pointList                  关联知识点列表（可以多选）
     * String commonDisplay                    是否显示公共试题
     * string diffculty                        难度（可以是单个值0.25）
     * int examTime                            考试时间
     * string parentId                         章节id  基于OrgId
     * List<String> questionTitleIdList        试题标题列表（可以了多选）
     * string status                           试题状态（提交，待更新..） 基于OrgId
     * List<String> subjectIdList              课程分类列表（可以多选）  基于OrgId
     * long updTime                            更新时间    基于OrgId
     * string keyword                          关键字查询（目前先考虑题干）
     * int pageIndex                           页面索引
     * int pageSize                            页面数量
     * string isDelete=qnull                   当前试题是否被删除
     * string  courseListByRegionId            公共段A题目
     */
    public static final String WORK_QUALITY_QUESTION_LIST = HOST_CMS_QUESTION + "question/pageQuery";

    /**
     * 传入章节id获取其下考点列表
     */
    public static final String WORK_QUALITY_QUESTION_POINT = HOST_CMS_QUESTION + "exampoint/getExampointByChapterId";

    /**
     * 传入题目id获取其题目信息
     */
    public static final String WORK_QUALITY_QUESTION_DETAIL = HOST_CMS_QUESTION + "question/getQuestionDetailById";
    /*
    创建考试，将试题整场发布 放至需要的班级或者学生当中
     */
    public static final String WORK_PUBLISH_QUESTION = HOST_WORK + "coursecenter_api/exampublish/examPublish";

    /**
     * 查看哪些班级或者哪些学生已经提交（区别右上角提交考试创建班级接口为   分页提交  该接口为所有需要提交的班级均需提交）
     */
    public static final String EXAM_HAS_SUBMIT = HOST_WORK + "coursecenter_api/hwGuidance/listHwGuidanceByIds";

    /*
    根据考试的id获取 考试的详情
     */
    public static final String EXAM_DETAIL = HOST_WORK + "coursecenter_api/exampublish/analyzeView";

    /*
    获取交卷后的整体考试分析
     */
    public static final String EXAM_ANALYZE = HOST_WORK + "coursecenter_api/exampublish/getQuesAnaly";

    /*
    进入考试答题界面，查看是否答过或者继续答的作答信息回显
     */
    public static final String EXAM_ANALYZE_DETAIL = HOST_WORK + "coursecenter_api/exampublish/analyzeDetail";

    /*
   获取本考试的具体题目
    */
    public static final String EXAM_QUESTION_DETAIL = HOST_WORK + "coursecenter_api/examstu/exerciseInit";

    /*
    提交该考试的答案
     */
    public static final String EXAM_COMMIT_ANSWER = HOST_WORK + "coursecenter_api/examstu/exerciseSave";

    /*
    删除考试 单一负责人的
     */
    public static final String EXAM_DELETE = HOST_WORK + "coursecenter_api/exampublish/examPaperDel";

    //---------------------------------作业辅导结束------------------------------------

    //作业界面相关接口
    /**
     * 根据老师的用户id，学科id，返回和老师相关的布置，然作业界面列表的数据显示
     */
    public static final String GET_SINGLE_HONEWORK_LIST = HOST_WORK + "coursecenter_api/hwGuidance/hwGuidanceList";
    /**
     * The only difference from GET_SINGLE_HONEWORK_LIST is the trailing "2" in hwGuidanceList2;
     * the two names reach different endpoints on the same service.
     */
    public static final String GET_HONEWORK_LIST = HOST_WORK + "coursecenter_api/hwGuidance/hwGuidanceList2";

    /*
    删除作业或者考试  两者合二为一
     */
    public static final String NEW_DELETE_HONEWORK = HOST_WORK + "coursecenter_api/homeWork/deleteHWById";
    /**
     * This uses guidance/deletePublish, while NEW_DELETE_HONEWORK uses homeWork/deleteHWById; the
     * two deletions go to different controllers.
     */
    public static final String NEW_DELETE_GUIDANCE_HONEWORK = HOST_WORK + "coursecenter_api/guidance/deletePublish";

    /*
    辅导界面相关接口
     */
    /*
    添加评论及回复
     */
    public static final String GUIDANCE_ADD_COMMENT = HOST_WORK + "coursecenter_api/guidance/addCommment";

    /*
    删除指定辅导评论及回复
     */
    public static final String GUIDANCE_DELETE_COMMENT = HOST_WORK + "coursecenter_api/guidance/deleteCommment";

    /*
    为评论点赞
     */
    public static final String GUIDANCE_ADD_PRAISE = HOST_WORK + "coursecenter_api/guidance/praise";

    /*
    取消评论点赞
     */
    public static final String GUIDANCE_DEL_PRAISE = HOST_WORK + "coursecenter_api/guidance/cancelPraise";
    //END

    /**
     * 老师创建作业
     */
    public static final String NEW_CREATE_HONEWORK = HOST_WORK + "coursecenter_api/homeWork/createHomeWork";

    /**
     * 查询一项作业或考试还未提交的数量
     */
    public static final String UN_COMMIT_HOMEWORK_LIST = HOST_WORK + "coursecenter_api/homeWork/submitStudent";

    /*
    作业状态确认接口
     */
    public static final String HOMEWORK_NOTIFICATION_CONFIRM = HOST_WORK + "coursecenter_api/homeWork/commitHomeWorkT4";

    /**
     * 老师看具体哪个作业详情信息
     */
    public static final String NEW_HOMEWORK_DETAIL = HOST_WORK + "coursecenter_api/homeWork/homeWorkDetail";

    /*
    辅导详情界面
     */
    public static final String NEW_HOMEWORK_GUIDANCE_DETAIL = HOST_WORK + "coursecenter_api/guidance/getPushDetail";

    /*
    点赞学生回答
     */
    public static final String POST_HOMEWORK_PRAISE = HOST_WORK + "coursecenter_api/homeWork/praised";
    /*

    取消对已有回答的点赞
     */
    public static final String POST_DEL_HOMEWORK_PRAISE = HOST_WORK + "coursecenter_api/homeWork/deletePraised";

    /*
    添加评论
     */
    public static final String POST_HOMEWORK_COMMENT = HOST_WORK + "coursecenter_api/homeWork/addEvaluation";


    /**
     * This pairs with POST_HOMEWORK_COMMENT: addEvaluation and deleteEvaluation, both under
     * homeWork.
     */
    public static final String POST_HOMEWORK_DELETE_COMMENT = HOST_WORK + "coursecenter_api/homeWork/deleteEvaluation";

    /**
     * Despite the HOMEWORK in the names, this constant and the next use the guidance controller's
     * addAnswer and deleteAnswer paths, not homeWork ones.
     */
    public static final String POST_HOMEWORK_GUIDANCE_COMMENT = HOST_WORK + "coursecenter_api/guidance/addAnswer";
    /**
     * This is the guidance/deleteAnswer path. DELETE_ANSWER further down is a separate
     * homeWork/deleteAnswer endpoint.
     */
    public static final String POST_HOMEWORK_GUIDANCE_DELETE_COMMENT = HOST_WORK + "coursecenter_api/guidance/deleteAnswer";

    /**
     * 下载该作业附件模板
     */
    public static final String HOMEWORK_DOWNLOAD = HOST_WORK + "coursecenter_api/homeWork/download";

    /*
    查询作业或者考试资源下载地址
     */
    public static final String HOMEWORK_FILE_PATH = HOST_WORK + "coursecenter_api/homeWork/getFilePath?resourceId=";

    /*
    提交作业的答案
     */
    public static final String COMMIT_HOMEWORK = HOST_WORK + "coursecenter_api/homeWork/commit";
    /**
     * 提交答案
     */
    public static final String COMMIT_GUIDANCE_EXTRA = HOST_WORK + "coursecenter_api/guidance/commit";
    /*
    删除作业答案
     */
    public static final String DELETE_ANSWER = HOST_WORK + "coursecenter_api/homeWork/deleteAnswer";

    /**
     * 微课考试上传答案和上传模版上传附件接口
     **/
    public static final String UPLOAD_ATTACHMENT = HOST_WORK + "coursecenter_api/homeWork/uploadify";

    /*-----------------评论及赞接口--------------------*/

    /*
    获取评论信息列表 区分点赞和评论
     */
    public static final String INTERACTIVE_GET_COMMENT = HOST_WORK + "coursecenter_api/comments/allList";

    /*
    添加评论
     */
    public static final String INTERACTIVE_SEND_COMMENT = HOST_WORK + "coursecenter_api/comments/add";
    /*
    删除评论
     */
    public static final String INTERACTIVE_DELETE_COMMENT = HOST_WORK + "coursecenter_api/comments/delete";
    /*
    点赞接口
     */
    public static final String INTERACTIVE_ADD_PRAISE = HOST_WORK + "coursecenter_api/common/praise";
    /*
   取消点赞接口
    */
    public static final String INTERACTIVE_DELETE_PRAISE = HOST_WORK + "coursecenter_api/common/canclePraise";
    /**查询点赞用户信息*/
    public static final String INTERACTIVE_PRAISE_INFO = HOST_WORK + "coursecenter_api/common/queryPraiseDetail";

    /*-----------------------------------作业时空相关接口----------------------------------------*/

    /** 通知公告接口 */
    public static String PORTAL_URL = HOST_H5;
    /** 发布公告 */
    public static String NOTICE_PUBLISH = PORTAL_URL + "/index.php?r=api/classnotice/publishnotice";
    /** 班级公告列表 */
    public static String NOTICE_LIST = PORTAL_URL + "/index.php?r=api/classnotice/getnoticelist";
    /** 班级通知公告详情 */
    public static String NOTICE_DETAIL = PORTAL_URL + "/index.php?r=api/classnotice/getnoticedetail";
    /** 删除班级通知公告 */
    public static String NOTICE_DELETE = PORTAL_URL + "/index.php?r=api/classnotice/delnoticebyid";
    /** 确认回执--确认回执 */
    public static String NOTICE_CONFIRM = PORTAL_URL + "/index.php?r=api/classnotice/confirmwork";
    /** 家长版成绩数据 */
    public static String SCORE_LIST_P = PORTAL_URL + "/index.php?r=api/Score/ParentGetScoreData";
    /** 家长版成绩详情 */
    public static String SCORE_DETAIL_P = PORTAL_URL + "/index.php?r=api/Score/ParentGetScoreInfo";
    /** 老师版成绩列表数据 */
    public static String SCORE_LIST_T = PORTAL_URL + "/index.php?r=api/score/GetmPScoreList";
    /** 老师版成绩详情 */
    public static String SCORE_DETAIL_T = PORTAL_URL + "/index.php?r=api/score/GetScorePResultData";
    /** Android获取个人信息 */
    public static String USER_GET_INFO = PORTAL_URL + "/index.php?r=api/Version/GetInfo";
    /** 获取最新版本号 */
    public static String USER_SET_INFO = PORTAL_URL + "/index.php?r=api/version/SetInfo";
    //------------------------------------百科时空-------------------------------------------
    /** 获取时空access_token接口 */
    public static String GET_ACCESS_TOKEN = PORTAL_URL + "/index.php?r=openapi/token/getAccessToken";
    /** 时空首页列表 */
    public static String SPATIAL_HOME_LIST = PORTAL_URL + "/index.php?r=api/OldOpenTrends/list";
    /** 时空获取评论接口 */
    public static String SPATIAL_COMMENT = PORTAL_URL + "/index.php?r=openapi/trends/GetComment";
    /** 时空详情接口 */
    public static String SPATIAL_INFO_DETIAL = PORTAL_URL + "/index.php?r=openapi/trends/info";
    /** 时空添加评论接口 */
    public static String SPATIAL_SUB_COMMENT = PORTAL_URL + "/index.php?r=api/OldOpenTrends/SubComment";
    /** 添加时空赞接口 */
    public static String SPATIAL_ADD_PRAISE = PORTAL_URL + "/index.php?r=api/OldOpenTrends/AddPraise";
    /** 删除时空接口 */
    public static String SPATIAL_DEL_SPATAIL = PORTAL_URL + "/index.php?r=openapi/trends/del";
    /** 删除时空回复接口 */
    public static String SPATIAL_DEL_COMMENT= PORTAL_URL + "/index.php?r=openapi/trends/delComment";
    /** 时空转发接口 */
    public static String SPATIAL_FORWARD= PORTAL_URL + "/index.php?r=api/OldOpenTrends/Forward";
    //-----------------------------------成长档案-------------------------------------------
    /** 获取用户最新的四张图片 */
    public static final String USER_LATEST_FOUR_PIC = HOST_FOUR_PIC + "friendcircle/groupup/findNewGroupUpShowImage";
    /** 判断用户是否接收教学文章、公告、成绩数据 */
    public static final String IS_RECEIVE_PUB_MES = HOST_IS_RECEIVE_PUB + "edu_messenger/articleManage/isSendSubscribe";
    /** 老师查看教学文章我订阅的接口 */
    public static final String GET_PUB_DETAIL_TEACHER = HOST_IS_RECEIVE_PUB + "edu_messenger/teacherArticleManage/typeInfoAndIsSendMsg";
    /** 家长查看教学文章我订阅的接口 */
    public static final String GET_PUB_DETAIL_PARENT = HOST_IS_RECEIVE_PUB + "edu_messenger/articleManage/typeInfoAndIsSendMsg?";

    //----------------------------------------------------------扫一扫提交资料-------------------------------------------------//
    public static final String GET_WORKINFO_BY_SCAN_QRCODE = IS_TEST ? "http://res.test.skyfield.example/cms-unit/rest/resCodeInfo/" : "http://res.skyfield.example/cms-unit/rest/resCodeInfo/";
    /**
     * Unlike the two cms-unit constants beside it, this upload URL carries explicit ports in both
     * branches: 30022 in test and 22022 in production.
     */
    public static final String UPLOAD_PIC_BY_SCAN_QRCODE= IS_TEST ? "http://res.test.skyfield.example:30022/cms-ft/upload" : "http://res.skyfield.example:22022/cms-ft/upload";

    /**
     * This shares the cms-unit/rest prefix with GET_WORKINFO_BY_SCAN_QRCODE. That constant ends
     * with "/" so a code is appended as a path segment, while this one is a complete path.
     */
    public static final String UPLOAD_MY_QRCODE_ANSWER = IS_TEST ? "http://res.test.skyfield.example/cms-unit/rest/submitAnswer" : "http://res.skyfield.example/cms-unit/rest/submitAnswer";
    

   //-------------------------------------------w微课助手接口扫一扫登录相关---------------------------------------------------------

    public static final String EDU_ASSINTANT_SCAN_LOGIN = IS_TEST ? "http://203.0.113.45:30140/msg/msgHeartbeat/addLoginFlag" : "http://assistant.schoolhub.example:20215/msg/msgHeartbeat/addLoginFlag";

    //----------------------------------------课堂教学接口----------------------------------------------//

    //云平台资源列表接口
    public static final String GET_RESOURCES_LIST = HOST_WORK + "coursecenter_api/cloud/cloudList";
    //精品资源列表接口
    public static final String GET_BOUTIQUE_RESOURCES_LIST = HOST_WORK + "coursecenter_api/cloud/courseBoutiqueList";
    //云平台资源分类型获取接口
    public static final String GET_RESOURCES_CLASSFICATION = HOST_WORK + "coursecenter_api/cloud/cloudType";
    //教师资源上传--有标题有内容，或者有标题有内容有文件
    public static final String UPLOAD_RESOURCES = HOST_WORK + "coursecenter_api/cloud/cloudUpload";

    //云平台新测试环境上传文件相关接口cas用
    public static final String CMS_CREATE_FID = HOST_CMS_FT + "cms-ft/createFid";
    /**
     * CMS_CREATE_FID and CMS_FILE_RESUME use HOST_CMS_FT, while CMS_UPLOAD_BOS_FILE on the next
     * line uses HOST_CMS_GATEWAY. These three upload steps span two bases, and both must be right
     * in the chosen mode.
     */
    public static final String CMS_FILE_RESUME = HOST_CMS_FT + "cms-ft/fileResume";
    public static final String CMS_UPLOAD_BOS_FILE = HOST_CMS_GATEWAY + "cms-gateway/finishUploadBosFile";

    //云平台在线浏览
    public static final String RESOURCES_PREVIEW_HTML5 = IS_TEST ? "http://res.educloud.example/cms_portal/viewHtml5ByFid.html?fid=" : "http://res.educloud.example/cms_portal/viewHtml5ByFid.html?fid=";

    //-------------------------------------新教育资源相关接口---------------------------------------------//
    //资源创建网盘
    public static final String RES_CREATE_NETDISK = HOST_RESOURCES + "createNetdisk";
    //查询所有资源列表
    public static final String RES_QUERY_ALL_RESOURCE = HOST_RESOURCES + "queryAllResource";
    //增加文件夹 同第六条重命名文件夹
    public static final String RES_ADD_CUSTOMFILE = HOST_RESOURCES + "addCustomFile";
    //创建资源的第一个步骤创建自定义的资源内容信息
    public static final String RES_CREATE_CONTENT = HOST_RESOURCES + "createContent";
    //资源上传成功后更新加货源上传的信息
    public static final String RES_UPDATE_CONTENT_UPLOAD = HOST_RESOURCES + "updateResourceByUploaded";
    //根据id查询获取资源的详情信息
    public static final String RES_GET_CONTENT_DETAIL = HOST_RESOURCES + "getContentDetail";
    //根据文件id（url反馈的文件fid）获取相关的url
    public static final String RES_GET_RESOURCES_URL = HOST_RESOURCES + "getResourceUrl/";
    //资源查询的最新接口（下面的url是专供minetype type是资源的类型） 才用lucene
    public static final String RES_SEARCH_RESOURCES = HOST_RESOURCES + "searchResources/0/";
    //用户举报该资源备查
    public static final String RES_PERSONAL_REPORTED = HOST_RESOURCES + "userReportedResource";
    //通过个人编号获取收藏资源
    public static final String RES_GET_COLLECTS = HOST_RESOURCES + "getcollects";
    //根据分类模块查询提供相应的 目录
    public static final String RES_GET_CATALOG_LIST = HOST_RESOURCES + "getCatalogList";
    //移动资源接口
    public static final String  RES_MOVE_FILES = HOST_RESOURCES + "moveToResource";
    //重命名资源接口
    public static final String RES_RENAME_RESOURCE = HOST_RESOURCES + "renameResource";
    //移除目录 搭配自定义目录id.文件夹
    public static final String RES_REMOVE_CATALOG = HOST_RESOURCES + "removeCatalog";
    //重命名目录
    public static final String RES_RENAME_CUSTOMFILE = HOST_RESOURCES + "renameCustomFile";
    //删除目录
    public static final String RES_REMOVE_CUSTOMFILE = HOST_RESOURCES + "removeCustomFile";
    //查询用户上传的资源
    public static final String RES_UPLOADED_RESOURCE = HOST_RESOURCES + "userUploadedResource";
    //查询用户购买的资源列表
    public static final String RES_PURCHASEDD_RESOURCE = HOST_RESOURCES + "userPurchasedResource";
    //新型教育资源网中老师个人所有的分享，应该与学校，年级学管绑定
    public static final String RES_RELEASED_RESOURCE = HOST_RESOURCES + "userReleasedResource";
    //查询用户收藏的资源
    public static final String RES_COLLECTED_RESOURCE = HOST_RESOURCES + "userCollectedResource";
    //查询道具列表存入本地，供抽屉点击选择后设置学科
    public static final String RES_GET_SUBJECT = HOST_RESOURCES + "getSubject.html/";
    //查询道具教学版本接口返回
    public static final String RES_GET_EDITION = HOST_RESOURCES + "getEdition.html/";
    //查询道具年册列表
    public static final String RES_GET_VOLUME = HOST_RESOURCES + "getVolume.html/";
    //教材版本信息存储（0/版本id/年册id  或者0/版本id/所有年册）
    public static final String RES_ADD_TEXTBOOK = HOST_RESOURCES + "addTextBook";
    //删除教材版本存储信息 url和添加教材版本非常相似
    public static final String RES_DELETE_TEXTBOOK = HOST_RESOURCES + "deleteUserTextBook";
    //查询于教材版本相关的信息
    public static final String RES_QUERY_TEXTBOOK = HOST_RESOURCES + "queryUserTextBook";
    //删除收藏的资源
    public static final String RES_CANCEL_COLLECTS = HOST_RESOURCES + "cancelcollects";
    //查询文件夹目录信息
    public static final String RES_QUERY_CUSTOMFILE = HOST_RESOURCES + "queryCustomFile";
    //未读消息数量
    public static final String MESSAGE_UNREAD_COUNT = HOST_H5 + "/index.php?r=api/unifiedMessage/GetCounts";

    /**
     * 上传资源附件
     */
    public static final String RES_ATTACHMENT_UPLOAD  = IS_TEST ?
            "http://203.0.113.1:17001/cms/postAttachmentUpload" : "http://upload.educloud.example/cms_resource/postUploadFileWithContent.aspx";
    /**
     * 用户下载资源内容详情接口
     */
    public static final String RES_DOWNLOAD_URL = IS_TEST ?
            "http://test.educloud.example:17004/cms_resource/download.aspx?contentId=" : "http://upload.educloud.example/cms_resource/download.aspx?contentId=";
    /**
     * 资源下载接口
     */
    public static final String RES_RESOURCE_DOWN = IS_TEST ?
            "http://203.0.113.1:16005/sme-gateway/resourcedown": "http://203.0.113.12:10000/sme-gateway/resourcedown";
    /**
     * Reassigns PORTAL_URL and the eleven notice, score and user-info fields built from it. The
     * nine GET_ACCESS_TOKEN and SPATIAL_ fields are not touched and keep their HOST_H5-based
     * values from class load. These fields are non-final and are read at each access, so a caller
     * sees the new addresses only if it reads them after this call; a string copied earlier keeps
     * the old base. Each path repeats the literal from the field initializers, so adding or
     * changing a portal endpoint means editing both places.
     */
    public static void resetPortalUrl() {
        // The key is the account joined with "_spaceUrl"; for account "t01" it is "t01_spaceUrl".
        // The second argument is passed as the default. The stored value must have no trailing
        // slash, because every path below starts with "/index.php". If the default is what comes
        // back, these URLs move off HOST_H5 while the spatial ones stay on it.
        PORTAL_URL = EyuPreference.I().getString(EyuPreference.I().getAccount() + "_spaceUrl", "http://www.citycloud.example");
         /** 发布公告 */
        NOTICE_PUBLISH = PORTAL_URL + "/index.php?r=api/classnotice/publishnotice";
        /** 班级公告列表 */
        NOTICE_LIST = PORTAL_URL + "/index.php?r=api/classnotice/getnoticelist";
        /** 班级通知公告详情 */
        NOTICE_DETAIL = PORTAL_URL + "/index.php?r=api/classnotice/getnoticedetail";
        /** 删除班级通知公告 */
        NOTICE_DELETE = PORTAL_URL + "/index.php?r=api/classnotice/delnoticebyid";
        /** 确认回执--确认回执 */
        NOTICE_CONFIRM = PORTAL_URL + "/index.php?r=api/classnotice/confirmwork";
        /** 家长版成绩数据 */
        SCORE_LIST_P = PORTAL_URL + "/index.php?r=api/Score/ParentGetScoreData";
        /** 家长版成绩详情 */
        SCORE_DETAIL_P = PORTAL_URL + "/index.php?r=api/Score/ParentGetScoreInfo";
        /** 老师版成绩列表数据 */
        SCORE_LIST_T = PORTAL_URL + "/index.php?r=api/score/GetmPScoreList";
        /** 老师版成绩详情 */
        SCORE_DETAIL_T = PORTAL_URL + "/index.php?r=api/score/GetScorePResultData";
        /** Android获取个人信息 */
        USER_GET_INFO = PORTAL_URL + "/index.php?r=api/Version/GetInfo";
        /** 获取最新版本号 */
        USER_SET_INFO = PORTAL_URL + "/index.php?r=api/version/SetInfo";
    }
}
