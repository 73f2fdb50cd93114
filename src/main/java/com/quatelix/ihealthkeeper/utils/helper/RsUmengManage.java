package com.quatelix.ihealthkeeper.utils.helper;

import android.content.Context;
import android.text.TextUtils;

import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Forwards analytics calls to the Umeng MobclickAgent through a singleton. The EV_ constants are
 * event IDs for onEvent, and setDiscoEvPage maps a discovery tab index to its event ID. The
 * remaining methods pass activity and page lifecycle to the agent. onResume and onPause are paired
 * per activity, and onPageStart and onPageEnd take matching page names.
 */
public class RsUmengManage {

    // 探索
    public static final String EV_DISCO_CONTENTSETTINGS = "disco_contentSettings"; // 设置
    public static final String EV_DISCO_SETTINGS = "disco_settings"; // 设置

    public static final String EV_DETAIL_SHARE = "discovery_detail_share"; // 探索分享

    // 健康
    public static final String EV_HEALTH_ECG = "health_ecg"; // 心电
    public static final String EV_HEALTH_BLOODPRESSURE = "health_bloodPressure"; // 血压
    public static final String EV_HEALTH_BLOODSUGAR = "health_bloodSugar"; // 血糖
    public static final String EV_HEALTH_BLOODOXYGEN = "health_bloodOxygen"; // 血氧
    public static final String EV_HEALTH_BODYTEM = "health_bodyTem"; // 体温
    public static final String EV_HEALTH_WEIGHT = "health_weight"; // 体重（体脂）
    public static final String EV_HEALTH_SHARE = "health_share"; // 评估报告分享

    // 运动
    public static final String EV_SPORT_NEWLEVEL = "sport_newLevel"; // 开启新的课程
    public static final String EV_SPORT_HISTORY = "sport_history"; // 运动历史
    public static final String EV_SPORT_SHARE = "sport_share"; // 运动课程分享

    // 我的
    public static final String EV_MINE_MYINFO = "mine_myInfo"; // 我的个人资料
    public static final String EV_MINE_TARGET = "mine_sportTarget"; // 运动目标
    public static final String EV_MINE_MYCOLLECTION = "mine_myCollection"; // 我的收藏
    public static final String EV_MINE_DEVICELIST = "mine_deviceList"; // 设备列表
    public static final String EV_MINE_SETTING = "mine_setting"; // 设置
    public static final String EV_MINE_MYRANGE = "mine_myRange"; // 我的排行
    public static final String EV_MINE_SCORE = "mine_score"; // 积分
    public static final String EV_MINE_SUGGESTION = "mine_suggestion"; // 意见反馈

    private final static String TAG = "RsUmengManage";
    private final static RsUmengManage INSTANCE = new RsUmengManage();

    private RsUmengManage() {
    }

    public static RsUmengManage getInstance() {
        return INSTANCE;
    }

    public void onEvent(Context context, String eventId) {
        // A null context or a null or empty eventId drops the event silently.
        if (context == null || TextUtils.isEmpty(eventId)) {
            return;
        }
        LogUtil.d(TAG, "onEvent " + eventId);
        MobclickAgent.onEvent(context, eventId);
    }

    public void onEvent(Context context, String eventId, HashMap<String, String> attributes) {
        if (context == null || TextUtils.isEmpty(eventId)) {
            return;
        }
        LogUtil.d(TAG, "onEvent " + eventId);
        // A null or empty attribute map falls back to the plain event call, so an empty map is
        // never sent.
        if (attributes == null || attributes.size() == 0) {
            MobclickAgent.onEvent(context, eventId);
        } else {
            MobclickAgent.onEvent(context, eventId, attributes);
        }
    }

    /**
     * 设置发现页事件，以便区分各个页面
     *
     * @param currentPageId 页面位置
     * @return 对应的事件 ID
     */
    public static String setDiscoEvPage(int currentPageId) {
        // Index values outside 0 to 4 fall back to this initial "disco_health"; for example 7
        // returns "disco_health" and 2 returns "disco_video".
        String returnEvID = "disco_health";
        switch (currentPageId) {
            case 0: // 健康
                returnEvID = "disco_health";
                break;
            case 1: // 营养
                returnEvID = "disco_nutrition";
                break;
            case 2: // 视频
                returnEvID = "disco_video";
                break;
            case 3: // 软件
                returnEvID = "disco_software";
                break;
            case 4: // 商城
                returnEvID = "disco_mall";
                break;
        }
        return returnEvID;
    }

    /*************
     * UMENG自动统计
     ********************/
    public void openActivityDurationTrack() {
        // Passing false turns off the agent's automatic activity-based page tracking, so page
        // timing comes from onPageStart and onPageEnd calls.
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * Each activity's onResume call here is matched by onPause for session timing.
     */
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * pageName must match the later onPageEnd call for the page duration to be recorded.
     */
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

}
