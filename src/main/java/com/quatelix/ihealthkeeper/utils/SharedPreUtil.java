/*
 * Stores and reads app settings and cached user data in one private SharedPreferences file, named
 * by SHAREDPREFERENCES_NAME, through typed save/get pairs. The file is opened on first use and
 * kept in the static sp field. Methods without a Context open it through UiUtil.getContext(); the
 * ones that take a Context use it only if sp is still null, and after that every method shares the
 * same handle. Weight, height, rank, interest, step and health keys end with getUserId(), so those
 * values are stored per user, and the user id must be saved first for them to land under the right
 * key. Every write ends in commit(), which writes synchronously.
 */
package com.quatelix.ihealthkeeper.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Set;

/**
 * 使用SharedPreferences存储数据的工具类
 *
 */
@SuppressLint("NewApi")
public class SharedPreUtil
{
	
	public static final String SHAREDPREFERENCES_NAME = "REDSTONE_IHEALTHKEEPER";	
	/**
	 * Cached handle shared by every method. Once it is set it is reused, so the Context given to
	 * the Context-taking methods matters only for whichever call opens the file first.
	 */
	private static SharedPreferences sp=null;
	
	
	/**
	 * Opens the file on first use, then returns a new Editor on each call. Each caller chains one
	 * put and commit(), so the value is on disk before the save method returns.
	 */
	private static SharedPreferences.Editor getEditor() {
		if(sp==null)
		{
			sp=UiUtil.getContext().getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		}
		return sp.edit();
	}
	
	/**
	 * Read-side twin of getEditor with the same lazy open, so a read made before any write still
	 * works and just yields that key's default.
	 */
	private static SharedPreferences getSp() {
		if (sp == null) {
			sp = UiUtil.getContext().getSharedPreferences(
					SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		}
		return sp;
	}
	
    //计步
    public static void saveStateOfCountSteps(boolean defValue) {
        getEditor().putBoolean("isAutoCountSteps", defValue).commit();
    }
    
    public static boolean getIsAutoCountSteps() {
        // Step counting is on by default: this reads true until saveStateOfCountSteps(false) has
        // been stored.
        return getSp().getBoolean("isAutoCountSteps", true);
    }
    
    public static void saveTargetSteps(int defValue) {
        getEditor().putInt("target_steps", defValue).commit();
    }
 
    //默认10000
    public static int getTargetSteps() {
        return getSp().getInt("target_steps",10000);
    }   
    
    public static void saveIsCustomTargetSteps(boolean defValue) {
        getEditor().putBoolean("isCustomTargetSteps", defValue).commit();
    }
    public static boolean getIsCustomTargetSteps() {
        return getSp().getBoolean("isCustomTargetSteps", false);
    }
    //计步  end
    
    /**用户id
     * @param userid 需要存储的用户id
     */
    public static void saveUserId(String userid) {
        getEditor().putString("userId", userid).commit();
    }

    public static String getUserId()
    {
        // Trimmed on read, so a stored " 42 " comes back as "42". With nothing saved the result is
        // "", and the per-user keys below then get an empty suffix.
        return getSp().getString("userId", "").trim();
    }


    /**
     * @param token 需要存储的token
     */
    public static void saveToken(String token)
    {
        getEditor().putString("token", token).commit();
    }

    public static String getToken()
    {
        return getSp().getString("token", "").trim();
    }
    
    //是否登陆
    public static void saveIsLogin(boolean isLogin)
    {
        getEditor().putBoolean("isLogin", isLogin).commit();
    }
    public static boolean getIsLogin()
    {
        // False until saveIsLogin(true) is stored, so a fresh install reads as logged out.
        return getSp().getBoolean("isLogin", false);
    }
    
    //系统时间校正
    public static void saveSystemTime(String defValue){
    	getEditor().putString("systemFixTim", defValue).commit();
    }
    public static String getSysteTime(){
    	// Falls back to the fixed string "20080808" when no correction has been saved under
    	// "systemFixTim".
    	return getSp().getString("systemFixTim", "20080808");
    }   
    
    public static void saveDiscoClassflyData(String defValue){
    	getEditor().putString("discoClassfly", defValue).commit();
    }
    public static String getDiscoClassflyData(){
    	return getSp().getString("discoClassfly", "");
    }
    
    
    //按typeId存取的数据
    public static void saveDiscoNewsData(String  typeId,String defValue){
    	// typeId is the whole key, with no prefix, so a typeId equal to another key in this file,
    	// such as "userId", would overwrite that entry.
    	getEditor().putString(typeId, defValue).commit();
    }
    public static String getDiscoNewsData(String typeId){
    	return getSp().getString(typeId, "");
    }		
    
        //位置坐标
    public static void saveLocationData(String defValue){
    	getEditor().putString("rsLocation",defValue).commit();
    }
    public static String getLocationData(){
    	return getSp().getString("rsLocation", "");
    } 
    
    public static void saveLocationCityData(String defValue){
    	getEditor().putString("rsLocationCity",defValue).commit();
    }
    public static String getLocationCityData(){
    	return getSp().getString("rsLocationCity", "");
    }  
	/**
	 * The given context is used only to open the file while sp is null; otherwise it is ignored
	 * and the cached handle is written.
	 */
	public static void saveBooleanSharedPre(Context context,String key ,boolean value)
	{
		if (sp == null) 
		{
			sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
	    }
		sp.edit().putBoolean(key, value).commit();			
	}
	
	public static boolean getBooleanSharedPre(Context context,String key,boolean defValue)
	{
		 if (sp == null) {
	            sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME,  Context.MODE_PRIVATE);
	        }
		 return sp.getBoolean(key, defValue);
	}
	
	
	
	
	public static void saveStringSetSharedPre(Context context,String key ,Set<String> value)
	{
		if (sp == null) 
		{
			sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
	    }
		sp.edit().putStringSet(key, value).commit();			
	}
	
	public static Set<String> getStringSetSharedPre(Context context,String key,Set<String> defValue)
	{
		 if (sp == null) 
		 {
	            sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME,  Context.MODE_PRIVATE);
	     }
		 // Android's getStringSet returns a set that callers must not modify. Copy it before
		 // changing it, then store the copy through saveStringSetSharedPre.
		 return sp.getStringSet(key, defValue);
	}
	
	
	public static void saveIntSharedPre(Context context,String key ,int value)
	{
		if (sp == null) 
		{
			sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
	    }
		sp.edit().putInt(key, value).commit();			
	}
	
	public static int getIntSharedPre(Context context,String key)
	{
		 if (sp == null) 
		 {
	            sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME,  Context.MODE_PRIVATE);
	     }
		 // Unlike the other generic getters, there is no caller-chosen default here: a missing key
		 // reads as 0.
		 return sp.getInt(key, 0);
	}
	
	public static final String RS_IHELATH_MAIN_HEALTH_DATA="rs_ihelath_main_health_data";
	public static final String RS_IHELATH_MAIN_HEALTH_AD_DATA="rs_ihelath_main_health_ad_data";
	public static final String  RS_IHELATH_USER_THIRD_PLATFORM_DATA ="rs_ihelath_user_third_platform_data";
	/**
	 * The constants ending in an underscore are prefixes, not whole keys. The methods below append
	 * the user id to them, and for step and health counts they append more parts as well.
	 */
	public static final String RS_IHELATH_USER_WEIGHT_DATA="rs_ihelath_user_weight_data_";
	public static final String RS_IHELATH_USER_HIGHT_DATA="rs_ihelath_user_hight_data_";
	public static final String RS_IHELATH_LATEST_RANK_DATA="rs_ihelath_latest_rank_data_";
	public static final String RS_IHELATH_STEP_COUNT_DATA="rs_ihelath_step_count_data_";
	public static final String RS_IHELATH_INTEREST_CONTENT_DATA="rs_ihelath_interest_content_data_";
	public static final String RS_IHELATH_HEALTH_COUNT_DATA="rs_ihelath_health_count_data_";
	public static final String RS_IHELATH_CHANNEL="rs_ihelath_channel";
	

	
    public static void saveMainHealthData(String defValue) {
        getEditor().putString(RS_IHELATH_MAIN_HEALTH_DATA, defValue).commit();
    }	    
    public static String getMainHealthData() {
        return getSp().getString(RS_IHELATH_MAIN_HEALTH_DATA, "");
    }
    
    public static void saveMainHealthAdData(String defValue) {
        getEditor().putString(RS_IHELATH_MAIN_HEALTH_AD_DATA, defValue).commit();
    }	    
    public static String getMainHealthAdData() {
        return getSp().getString(RS_IHELATH_MAIN_HEALTH_AD_DATA, "");
    }
    
    /**
     * 第三方平台授权
     * @param platformType
     */
    public static void saveThirdPlatformType(String platformType){
    	getEditor().putString(RS_IHELATH_USER_THIRD_PLATFORM_DATA, platformType).commit();
    }
    public static String getThirdPlatformType(){
    	// With no saved platform, the default is the upper-cased name of SHARE_MEDIA.DOUBAN rather
    	// than an empty string.
    	return getSp().getString(RS_IHELATH_USER_THIRD_PLATFORM_DATA,SHARE_MEDIA.DOUBAN.toString().toUpperCase()); 
    }
    
    /**
     * 用户体重
     * @param defValue
     */
    public static void saveBodyWeight(String defValue) {
    	LogUtil.d("gyw : save  "+"RS_IHELATH_USER_WEIGHT_DATA "+ RS_IHELATH_USER_WEIGHT_DATA+getUserId());
        // The key is the literal text "RS_IHELATH_USER_WEIGHT_DATA" plus the user id, not the
        // value of the constant. getBodyWeight builds the same literal key, so the two must change
        // together.
        getEditor().putString("RS_IHELATH_USER_WEIGHT_DATA"+getUserId(), defValue).commit();
    }	    
    public static float getBodyWeight() {
    	LogUtil.d("gyw : get   "+"RS_IHELATH_USER_WEIGHT_DATA "+ RS_IHELATH_USER_WEIGHT_DATA+getUserId());
         // A missing value reads as "0", and any text Float.valueOf rejects leaves f at 0, so 0
         // means either unset or unparsable. For example, " 65.5" trims and parses to 65.5f, while
         // "abc" gives 0.
         String body_weight=getSp().getString("RS_IHELATH_USER_WEIGHT_DATA"+getUserId(), "0").trim();
         float f=0;
         try {
        	  f=Float.valueOf(body_weight);
		} catch (NumberFormatException e) {
		}
		return f;
    }
    
    /**
     * 用户身高
     * @param defValue
     */
    public static void saveBodyHight(String defValue) {
        // Uses the same literal-text-plus-user-id key scheme as body weight. getBodyHight reads it
        // back with the same parse-or-0 rule.
        getEditor().putString("RS_IHELATH_USER_HIGHT_DATA"+getUserId(), defValue).commit();
    }	    
    public static float getBodyHight() {
    	   String body_height=getSp().getString("RS_IHELATH_USER_HIGHT_DATA"+getUserId(), "0").trim();
           float f=0;
           try {
          	   f=Float.valueOf(body_height);
  		  } catch (NumberFormatException e) {
          }
  		return f;
    }
    
    /**
     * 用户最新排行
     * @param defValue
     */
    public static void saveLatestRankData(String defValue) {
        // If no user id is saved, the key is the bare prefix "rs_ihelath_latest_rank_data_",
        // shared by all reads and writes made while the id is empty.
        getEditor().putString(RS_IHELATH_LATEST_RANK_DATA+getUserId(), defValue).commit();
    }	    
    public static String getLatestRankData() {
        return getSp().getString(RS_IHELATH_LATEST_RANK_DATA+getUserId(), "");
    }
    
    /**
     * 计步数据
     * @param dateType 
     */
    public static void saveStepCountData(String dateType,String defValue) {
    	LogUtil.d(" saveStepCountData  key : "+RS_IHELATH_STEP_COUNT_DATA+getUserId()+"_"+ dateType);
        // Key example: user id "42" and dateType "day" give "rs_ihelath_step_count_data_42_day".
        // getStepCountData must receive the same dateType text to find it.
        getEditor().putString(RS_IHELATH_STEP_COUNT_DATA+getUserId()+"_"+ dateType, defValue).commit();
    }	    
    public static String getStepCountData(String dateType) {
    	LogUtil.d(" getStepCountData  key : "+RS_IHELATH_STEP_COUNT_DATA+getUserId()+"_"+ dateType);
        return getSp().getString(RS_IHELATH_STEP_COUNT_DATA+getUserId()+"_"+ dateType, "");
    }
    
    /**
     * 兴趣设置内容
     * @param defValue
     */
    public static void saveInterestContent(String defValue) {
        getEditor().putString(RS_IHELATH_INTEREST_CONTENT_DATA+getUserId(), defValue).commit();
    }	    
    public static String getInterestContent() {
        return getSp().getString(RS_IHELATH_INTEREST_CONTENT_DATA+getUserId(), "");
    }
    
    /**
     * 用户指定的测试项目的测试数据
     * @param dateType
     */
    public static void saveHealthCountData(String dateType,String healthTpye,String defValue) {
    	LogUtil.d(" saveHealthCountData "+RS_IHELATH_HEALTH_COUNT_DATA+getUserId()+"_"+dateType+"_"+healthTpye);
        // Example: user "42", dateType "week" and healthTpye "bp" give
        // "rs_ihelath_health_count_data_42_week_bp". An underscore inside a part can make two
        // pairs collide, since ("a_b","c") and ("a","b_c") both end in "a_b_c".
        getEditor().putString(RS_IHELATH_HEALTH_COUNT_DATA+getUserId()+"_"+dateType+"_"+healthTpye, defValue).commit();
    }
    
    public static String getHealthCountData(String dateType,String healthTpye) {
    	LogUtil.d(" getHealthCountData "+RS_IHELATH_HEALTH_COUNT_DATA+getUserId()+"_"+dateType+"_"+healthTpye);
        return getSp().getString(RS_IHELATH_HEALTH_COUNT_DATA+getUserId()+"_"+dateType+"_"+healthTpye, "");
    }
    
    public static String getChannel(){
    	// Empty until saveChannel has stored a value.
    	return getSp().getString(RS_IHELATH_CHANNEL, "");
    }
    public static void saveChannel(String channel){
    	getEditor().putString(RS_IHELATH_CHANNEL, channel).commit();
    }
}
