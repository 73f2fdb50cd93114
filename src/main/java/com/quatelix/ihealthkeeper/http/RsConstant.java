/*
 * Holds the server endpoint URLs that the API layer posts to. Most URLs append a path to API_URL.
 * The upgrade URL instead appends a query path to a separate store host. Both hosts come from JVM
 * system properties with fixed defaults. All values are static finals fixed when the class is
 * first initialised, so the properties must be set before any code touches this class; setting
 * them later changes nothing.
 */
package com.quatelix.ihealthkeeper.http;

public class RsConstant {
    public static final String API_URL = System.getProperty("ihealthkeeper.api.host", "http://api-host.example:8112");
    
    public static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";//私钥 
    
    /*auto update start*/
    public static final String APP_DOWNLOAD_UPGRADE_URL = System.getProperty("ihealthkeeper.store.host", "http://store-host.example") + "/healthstore/index.php?m=appconf&a=Upgrade";
    /*auto update end*/
    
    public static final String APP_STEP_COUNT_URL = API_URL + "/datareport/movestat"; //stepCount http
    /**
     * Paged step history; RsHealthApi sends a numeric pageSize of 10 with the caller's page index.
     */
    public static final String APP_STEP_ALL_COUNT_URL = API_URL + "/datareport/moveRecords"; //stepCount all http
    /**
     * Takes a single statday, which RsHealthApi fills with today's formatted date.
     */
    public static final String APP_STEP_HISTORY_DETAIL_URL = API_URL + "/datareport/movedetail"; //stepCount detail http
    /**
     * Receives the batched, not yet reported step records that RsHealthApi.reportStepInfo posts as
     * one model object.
     */
    public static final String STEP_INFO_REPORT = API_URL + "/datareport/move_report"; //stepCount report http
    /**
     * RsHealthApi posts login, registration, visitor, SMS code and password recovery requests
     * without the stored userid and token.
     */
    public static final String APP_LOGIN_URL = API_URL + "/user/login"; //用户登录http
    public static final String APP_REGISTER_URL = API_URL + "/user/user_reg"; //用户注册http
    public static final String APP_VISTOR_URL = API_URL + "/user/visitor"; //游客登录http
    public static final String APP_SMS_URL = API_URL + "/vcode/getvcode"; //短信http
    public static final String APP_FIND_PWD_URL = API_URL + "/user/retrievePassword"; //找回密码http
    /**
     * Receives a multipart form from reportUserInfo rather than JSON, which lets it carry the head
     * image file.
     */
    public static final String APP_PERSONAL_INFO_URL = API_URL + "/user/user_data"; //个人信息http
    public static final String APP_MODIFY_PWD_URL = API_URL + "/user/modifyPassword";  //修改密码http
    public static final String MY_RANGE_URL = API_URL + "/datareport/paiming";  //最近排名http
    public static final String MY_COLLECT_URL = API_URL + "/discovery/collections";  //我的收藏中心http
    public static final String FEED_BACK_URL = API_URL + "/discovery/feedback"; //意见反馈的http
    public static final String DISCO_NEWS_DETAIL_URL = API_URL + "/discovery/infoDetail"; //新闻详情的url
    /**
     * Praise and collect take the same body as the news detail call, the article id as newid plus
     * login fields; only the URL differs.
     */
    public static final String DISCO_PARISE_URL = API_URL + "/discovery/praise"; //新闻详情的赞
    public static final String DISCO_COLLECT_URL = API_URL + "/discovery/collect"; //新闻详情的收藏
    public static final String PERSONAL_INFO_URL = API_URL + "/user/userInfo"; //获取用户的信息
    public static final String UPDATE_USER_INFO_URL = API_URL + "/user/editUserInfo"; //修改用户的信息 
    public static final String APP_INFO_DETAILS_URL = API_URL + "/discovery/getAppInfo"; //应用信息的详细介绍
    public static final String SEARCH_URL = API_URL + "/discovery/getAppList"; //查询
    public static final String APP_INSTALL_REPORT = API_URL + "/discovery/report"; //上报安装应用内的应用
    public static final String DOWNLOAD_URL = API_URL + "/discovery/download"; //下载量
    public static final String APP_COMMENT_URL = API_URL + "/discovery/getAppComments"; //评论
    public static final String HEALTH_CONDIITION_URL = API_URL + "/health/healthCondition"; //health main index
    public static final String HEALTH_DATASUBMIT_URL = API_URL + "/health/dataSubmit"; //手动输入的健康数据的上报
    public static final String HEALTH_COUNT_URL = API_URL + "/health/typeCount"; //health 统计
    public static final String HEALTH_HISTORY_URL = API_URL + "/health/healthRecords"; //health 历史
    public static final String HEALTH_DATA_REPORT_ONCE_URL = API_URL + "/health/dataReport"; //手动输入的健康数据的上报  sync upload
    public static final String UPLOAD_INTERSTS_URL = API_URL + "/discovery/interest_report"; //我的兴趣的修改和上传
    public static final String MY_INTERSTS_URL = API_URL + "/discovery/interest"; //我的兴趣的获取
    public static final String DISCO_CLASSFLY = API_URL + "/discovery/distype"; //发现的分类的数据
    /**
     * Also serves the health main page banner, because getMainHealthAdData sends the same slides
     * request.
     */
    public static final String DISCO_HEAD_DATA = API_URL + "/discovery/slides"; //发现的头部的数据
    public static final String NEWS_URL = API_URL + "/discovery/infoLists"; //新闻的url
    public static final String OTHTER_LOGIN_URL = API_URL + "/user/thirdlogin";  //第三方登录
    
    /**
     * Both share URLs end in "?", so callers can append a query string directly.
     */
    public static final String SHARE_SPORT = API_URL + "/html/share_move?"; //运动分享url
    public static final String SHARE_HEALTH = API_URL + "/html/share_hs?"; //健康分享url
}
