/**
 * Stand-in for the Umeng share and sign-in SDK (not rebuilt): the platforms the app names.
 * toString() gives the constant's name ("WEIXIN", "QQ", "SINA", "DOUBAN", ...), which the app
 * stores and compares.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, SINA, DOUBAN
}
