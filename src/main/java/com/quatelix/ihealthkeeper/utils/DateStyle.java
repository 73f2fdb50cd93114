package com.quatelix.ihealthkeeper.utils;

/**
 * Date patterns (SimpleDateFormat) used to read and write dates. _EN: with slashes, _CN: with
 * Chinese unit characters.
 */
public enum DateStyle {

    /** Day as the server sends it, e.g. 20170305. */
    yyyyMMdd("yyyyMMdd"),
    /** Month as the server sends it, e.g. 201703. */
    yyyyMM("yyyyMM"),
    /** Chart label of a day, e.g. 03/05. */
    MM_DD_EN("MM/dd"),
    /** Chart label of a month, e.g. 2017/03. */
    YYYY_MM_EN("yyyy/MM"),
    /** Date and time of the health input picker, e.g. 2017年03月05日 14:30. */
    YYYY_MM_DD_HH_MM_CN("yyyy年MM月dd日 HH:mm");

    private final String value;

    DateStyle(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
