package com.quatelix.ihealthkeeper.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date conversions between the patterns of DateStyle.
 */
public class DateUtil {

    /** Day of the week, with its Chinese name. */
    public enum Week {
        MONDAY("星期一"),
        TUESDAY("星期二"),
        WEDNESDAY("星期三"),
        THURSDAY("星期四"),
        FRIDAY("星期五"),
        SATURDAY("星期六"),
        SUNDAY("星期日");

        private final String chineseName;

        Week(String chineseName) {
            this.chineseName = chineseName;
        }

        public String getChineseName() {
            return chineseName;
        }
    }

    private static SimpleDateFormat getFormat(DateStyle style) {
        SimpleDateFormat format = new SimpleDateFormat(style.getValue(), Locale.getDefault());
        format.setLenient(false);
        return format;
    }

    /** Parses date with the pattern of style; null when it does not match. */
    private static Date stringToDate(String date, DateStyle style) {
        if (date == null) {
            return null;
        }
        try {
            return getFormat(style).parse(date);
        } catch (ParseException e) {
            LogUtil.e("DateUtil parse " + date + " as " + style.getValue());
            return null;
        }
    }

    /** Day of the week of date (read with style); null when date does not match style. */
    public static Week getWeek(String date, DateStyle style) {
        Date d = stringToDate(date, style);
        if (d == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.MONDAY:
            return Week.MONDAY;
        case Calendar.TUESDAY:
            return Week.TUESDAY;
        case Calendar.WEDNESDAY:
            return Week.WEDNESDAY;
        case Calendar.THURSDAY:
            return Week.THURSDAY;
        case Calendar.FRIDAY:
            return Week.FRIDAY;
        case Calendar.SATURDAY:
            return Week.SATURDAY;
        default:
            return Week.SUNDAY;
        }
    }

    /**
     * Rewrites date from one pattern to another, e.g. "20170305" yyyyMMdd to MM_DD_EN gives
     * "03/05". Null when date does not match the first pattern.
     */
    public static String StringToString(String date, DateStyle fromStyle, DateStyle toStyle) {
        Date d = stringToDate(date, fromStyle);
        if (d == null) {
            return null;
        }
        return getFormat(toStyle).format(d);
    }

    /** The present moment as the health pages show it, e.g. "2017年03月05日 14:30". */
    public static String getCurrentTime() {
        return TransfUtil.formatHealthInputTime(System.currentTimeMillis());
    }
}
