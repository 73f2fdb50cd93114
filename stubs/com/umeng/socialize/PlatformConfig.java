/**
 * Stand-in for the Umeng share and sign-in SDK (not rebuilt): keeps the app keys the app sets for
 * each platform. The stand-in talks to no platform, so nothing else reads them.
 */
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinId;
    static String weixinSecret;
    static String qqZoneId;
    static String qqZoneKey;
    static String sinaWeiboKey;
    static String sinaWeiboSecret;
    static String sinaWeiboRedirectUrl;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setQQZone(String id, String key) {
        qqZoneId = id;
        qqZoneKey = key;
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        sinaWeiboKey = key;
        sinaWeiboSecret = secret;
        sinaWeiboRedirectUrl = redirectUrl;
    }
}
