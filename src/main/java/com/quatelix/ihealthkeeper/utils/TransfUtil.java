/*
 * Static helpers that turn millisecond timestamps, second counts, dates, numbers, streams and
 * strings into display or key text, and back again. The date methods build a new SimpleDateFormat
 * on each call, using the default time zone and locale. Several methods parse the Chinese pattern
 * that formatHealthInputTime(long) writes. formatKey produces hourly keys that formatKeyEndTime
 * advances, and formatAge produces the yyyyMMdd text that formatHealthWeightYKB parses.
 */
package com.quatelix.ihealthkeeper.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 转换工具
 */
public class TransfUtil {
        /**
         * Created once when the class loads. The getCurrent* methods read a new instance on each
         * call, so they report the date of the call.
         */
        public static Calendar  c  = Calendar.getInstance();
        /**
         * 转换时间戳，返回 yyyyMMddTHH0000Z 格式的字符串
         * @param currentTime 时间戳
         * @return
         */
        public static String formatKey(long currentTime){
            // Splitting the result on "-" gives year, month, day and hour. The hour comes from the
            // default time zone and the "Z" is appended as fixed text, so 22:15 local on 28 Jan
            // 2016 gives 20160128T220000Z.
            SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd-HH");
            String Value = mFormat.format(new Date(currentTime));
            // Returned only if the split does not give exactly four parts.
            String Key = "20080808T080000Z";
            String[] time = Value.split("-");
            if (time.length == 4) {
                Key = time[0] + time[1] + time[2] + "T" + time[3] + "00" + "00" + "Z";
            }
            return Key;
        }
        /**
         * 转换时间戳，返回yyyyMMdd格式当前时间
         * @param currentTime 时间戳
         * @return
         */
        public static String formatDate(long currentTime){
            SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd");
            return mFormat.format(new Date(currentTime));
        }

        /**
         * 转换时间戳，返回 yyyy-MM-dd HH:mm:ss 格式的字符串
         * @param currentTime 时间戳
         * @return
         */
        public static String formatDateTime(long currentTime){
            SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return mFormat.format(new Date(currentTime));
        }

    /**
     * 时间戳转化
     * @param totalTime
     * @return
     */
    public static  String formatUsedTime(long totalTime){
        // totalTime is taken as seconds: 150 gives 2分钟, 3600 gives 1小时 and 3900 gives 1小时 5分钟. A
        // value of 60 or less, including zero and negatives, gives 0分钟. Minutes are truncated, not
        // rounded.
        if (totalTime > 60 && totalTime < 3600){
            return String.valueOf(totalTime / 60) + "分钟";
        }else if (totalTime >= 3600){
            // Minutes left over after the whole hours, so 7380 gives 2 hours and 3 minutes.
            int minute = (int) (totalTime % 3600 / 60);
            int hour = (int) (totalTime / 3600);
            if (minute == 0){
                return String.valueOf(hour) + "小时";
            }
            return  String.valueOf(hour) + "小时 " + String.valueOf(minute) + "分钟";
        }else{
            return "0分钟";
        }
    }

    /**
     * 时间戳，返回分钟
     * @param totalTime
     * @return
     */
    public static String formatActTime(long totalTime){
        // Integer division truncates, so 119 seconds gives 1.
        return String.valueOf(totalTime / 60);
    }

    /**
     * 传入yyyyMMddTHH0000Z格式的字符串，返回小时加一后的字符串，23点之后为00点（日期不变）
     * 比如
     * 传入20160128T220000Z，返回20160128T230000Z
     */
    public static String formatKeyEndTime(String key){
        // Characters 9 and 10 hold the hour in a yyyyMMddTHH0000Z key. Hours 0 to 8 need a padding
        // zero after the increment, while hours 9 to 22 already give two digits, so 9 becomes 10.
        String subValue = key.substring(9, 11);
        int tempIntValue = Integer.parseInt(subValue);
        String tempValue;
        if(tempIntValue < 9){
            tempValue = "0" + (tempIntValue + 1);
        }else if(tempIntValue == 23){
            tempValue = "00";
        } else{
            tempValue = "" + (tempIntValue + 1);
        }
        // Splitting on "T" separates the date from HH0000Z. The first two characters of the second
        // part are replaced by the new hour and the rest is kept.
        String[] splitValue = key.split("T");
        splitValue[1] = tempValue + splitValue[1].substring(2);
        return splitValue[0] + "T" + splitValue[splitValue.length - 1];
    }


    /** 计算次数
     * @param num
     * @return
     */
    public static String formatNum(long num){
        // Values below 10000, including negatives, are returned as plain digits.
        if (num < 10000){
            return String.valueOf(num);
        }else{
            // Rounded to one decimal, e.g. 12345 gives 1.2345, which is shown as "1.2万", and
            // 10000 as "1万".
            DecimalFormat df = new DecimalFormat(".#");
            return String.valueOf(df.format(num / 10000.0) + "万");
        }
    }

    /**
     * 将流转化为String
     * @param is
     * @return
     */
    public static String StreamToString(InputStream is) {
        // Reads in 1 KB chunks until read returns -1, then decodes all bytes with the platform
        // default charset. The input stream itself is not closed here, so the caller keeps
        // ownership of it.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] bys = new byte[1024];
            int len = 0;
            while ((len = is.read(bys)) != -1) {
                baos.write(bys, 0, len);
            }
            return new String(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only when reading throws IOException, so callers must handle a null result.
        return null;
    }



    /**
     * 时间戳转时间
     * @param time
     * @return
     */
    public static String formatTime(long time){
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * 时间戳，转时间
     * @param time
     * @return
     */
    public static String formatHealthInputTime(long time){
        // Text in this pattern is what the String overload and formatHealthAllCountTime parse.
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return sdf.format(date);
    }

    /**
     * 将yyyy年MM月dd日 HH:mm格式的时间转为yyyy-MM-dd HH:mm:ss格式，解析失败返回空串
     * @param time
     * @return
     */
    public static String formatHealthInputTime(String time){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            // The input carries no seconds, so the result always ends in :00, and 2016年01月28日
            // 22:05 gives 2016-01-28 22:05:00.
            Date date = sdf.parse(time);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }



    /**
     * 解析yyyyMMdd格式的日期，解析失败返回null
     * @param age
     * @return
     */
    public static Date formatHealthWeightYKB(String age){
        try {
            // Parsing is lenient by default, so out-of-range fields roll over instead of failing:
            // 20160132 gives 1 Feb 2016.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            return sdf.parse(age);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 转16进制
     * @param s
     * @return
     */
    public static String toHexString(String s) {
        String str = "";
        // Each char is written as its UTF-16 code in lowercase hex. Codes below 0x10 are padded to
        // two digits, but codes above 0xFF give three or four digits, so the output has no fixed
        // width. "A" followed by a newline gives 410a.
        for (int i = 0; i < s.length(); i++) {
            int ch = s.charAt(i);
            String hex = Integer.toHexString(ch);
            if (hex.length() == 1){
                hex = "0"+hex;
            }
            str = str + hex;
        }
        return str;
    }

    /**
     * 16进制转10进制
     * @param sixteen
     * @return
     */
    public static String sixteenToTen(String sixteen) {
        // The parsed value is divided by ten, so 1F4 (500) gives 50.0. Text that is not valid hex
        // throws NumberFormatException.
        float value= Integer.parseInt(sixteen, 16)/10f;
        return value+"";
    }

    /**
     *返回当前年
     * @return
     */
    public static int getCurrentYear(){
        return Calendar.getInstance().get(Calendar.YEAR);
    }


    /**
     * 返回当前月
     * @return
     */
    public static  int getCurrentMonth(){
        // Calendar.MONTH counts from 0, so one is added to give 1 to 12.
        return Calendar.getInstance().get(Calendar.MONTH)+1;
    }

    /**
     * 获取当前日
     */
    public static int getCurrentDay(){
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 格式化时间
     * @param cYear
     * @param cMonth
     * @param cDay
     * @return
     */
    public static String formatAge(int cYear, int cMonth,int cDay){
        // Month and day are padded to two digits but the year is not. Thus 2016, 1, 8 gives
        // 20160108, the form that formatHealthWeightYKB parses.
        String month = cMonth<10?"0"+cMonth:cMonth+"";
        String day = cDay<10?"0"+cDay:cDay+"";
        return cYear+month+day+"";
    }



    /**
     * 将yyyy年MM月dd日 HH:mm格式的时间转为MM/dd HH:mm格式，解析失败返回空串
     * @param time
     * @return
     */
    public static String formatHealthAllCountTime(String time){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            Date date = sdf.parse(time);
            // The year is dropped, so 2016年01月28日 22:05 gives 01/28 22:05, and a parse failure
            // returns an empty string.
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd HH:mm");
            return sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

}
