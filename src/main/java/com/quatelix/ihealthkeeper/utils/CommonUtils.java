/*
 * Gathers form-input helpers plus a few app-level utilities. Validators return whether the whole
 * string matches a regex. Filter methods strip disallowed characters and trim, and some also cut
 * the length and show a toast. The cache helpers prefix every key with SharedPreUtil.getUserId(),
 * so entries for different users stay apart inside the shared ACache store.
 */
package com.quatelix.ihealthkeeper.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CommonUtils {
    public final static int pwLength = 14;

    /**
     * 判断是否存在sdcard
     */
    public static boolean isExitsSdcard() {
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }

    /**
     * 判断字符是否是字母或者数字
     *
     * @param str
     * @return true为单个字母或者数字,否则为false
     */
    public static boolean stringFilter(String str) {
        // String.matches must match the whole input, so this accepts exactly one character: "a"
        // gives true and "ab" gives false.
        String regEx = "[0-9a-zA-Z]";
        if (str == null || TextUtils.isEmpty(str)) {
            return false;
        }
        return str.matches(regEx);
    }

    /**
     * 手机号格式检测
     *
     * @param mobiles
     * @return
     */
    public static boolean isMobileNO(String mobiles) {
        String telRegex = "[1][3578]\\d{9}"; // "[1]"代表第一位为1，"[3578]"代表第二位可以为3、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位
        // A whole-string match means exactly 11 digits with no country prefix or spaces.
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }

    /**
     * 邮箱格式检测
     *
     * @param strEmail
     * @return
     */
    public static boolean isEmail(String strEmail) {
        String strPattern = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    /**
     * QQ 格式检测
     *
     * @param strQQ
     * @return
     */
    public static boolean isQQ(String strQQ) {
        // Accepts 5 to 12 digits whose first digit is not zero.
        String strPattern = "^[1-9][0-9]{4,11}$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strQQ);
        return m.matches();
    }

    /**
     * 姓名中只能输入大小字母和数字
     *
     * @param str
     * @return
     * @throws java.util.regex.PatternSyntaxException
     */
    public static String filterLettersAndDigits(String str, int len) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "[^0-9a-zA-Z]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Only one branch applies per call. When any character was stripped, the toast names the
        // allowed characters and the stripped text is returned without the len cut.
        if (str.length() != m.replaceAll("").trim().length()) {
            ToastUtil.showLongToast(UiUtil.getContext(), "只允许输入字母和数字");
            return m.replaceAll("").trim();
        } else if (m.replaceAll("").trim().length() > len) {
            ToastUtil.showLongToast(UiUtil.getContext(), "允许输入的最大长度为" + len + "位");
            return m.replaceAll("").trim().substring(0, len);
        }
        return m.replaceAll("").trim();
    }

    /**
     * 验证码中只能输入数字
     *
     * @param str
     * @return
     * @throws java.util.regex.PatternSyntaxException
     */
    public static String filterDigits(String str) throws PatternSyntaxException {
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * 标签中只能输入数字和汉字
     *
     * @param str
     * @return
     * @throws java.util.regex.PatternSyntaxException
     */
    public static String filterDigitsAndHanzi(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "[^0-9\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * 手机号码中只能输入 数字
     *
     * @param str
     * @return
     * @throws java.util.regex.PatternSyntaxException
     */
    public static String filterPhoneNumber(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Non-digits are removed before the cap, so "138-1234-5678-9" becomes "13812345678".
        if (m.replaceAll("").trim().length() > 11) {
            return m.replaceAll("").trim().substring(0, 11);
        } else {
            return m.replaceAll("").trim();
        }
    }

    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    /**
     * 获取当前activity名称
     *
     * @param context
     * @return
     */
    public static String getTopActivity(Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested, and its top activity's class name is returned.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

        if (runningTaskInfos != null)
            return (runningTaskInfos.get(0).topActivity).getClassName();
        else
            return "";
    }

    /**
     * 打开易复诊
     *
     * @param context
     */
    public static void openYFZ(Context context, String packageName, String className, String appName, String phone, String pw) {
        try {
            Intent intent = new Intent();
            // The target component is fixed, so the package and class arguments do not affect the
            // launch.
            ComponentName cn = new ComponentName("com.baiyyy.yjy", "com.baiyyy.yjy.RedStoreStartActivity");
            intent.setComponent(cn);
            intent.putExtra("mobile", phone);
            // The password is AES-encrypted through AESUtil before it goes into the extras. Any
            // exception, including a missing target app, ends in the install toast.
            String pwd = AESUtil.encrypt(pw, "AES_KEY_16_CHARS");
            intent.putExtra("password", pwd);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.i("Test", e.getMessage(), e);
            ToastUtil.showLongToast(context, "还没有安装易复诊会员端，请下载安装。");
        }
    }

    /***
     * 打开对应的app
     *
     * @param context
     */
    public static void intentApp(Context context, String packageName, String className, String appName, Bundle bundle) {
        try {
            // This is a launcher-style main intent with an explicit component, and extras are
            // attached only when a bundle is given.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            if (bundle != null)
                intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showShortToast(context, "请安装易复诊");
        }


    }

    /**
     * 缓存数据
     */
    public static void setCacheStr(Context context, String key, String data) {
        // Empty or null data is ignored, so it never overwrites an existing entry for the key.
        if (!TextUtils.isEmpty(data)) {
            ACache.get(context).put(SharedPreUtil.getUserId() + key, data);
        }
    }

    /**
     * 获取key缓存的数据，为空时表示没有缓存
     */
    public static String getCacheStr(Context context, String key) {
        String result = ACache.get(context).getAsString(SharedPreUtil.getUserId() + key);
        return result;
    }

    /**
     * 移除key缓存的数据，该接口被调用后表示没有缓存
     */
    public static boolean removeCacheStr(Context context, String key) {
        boolean result = ACache.get(context).remove(SharedPreUtil.getUserId() + key);
        return result;
    }

}
