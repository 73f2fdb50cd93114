/*
 * Builds and sends the app's requests to its health server through static methods that each target
 * one endpoint. Each method hands its body and the caller's callback to RsHealthHttpClient, and
 * results arrive through that callback. Most bodies are BaseJson objects. Passing true puts the
 * stored userid and token first, while the login, registration, SMS and visitor calls send
 * neither. The upgrade check and profile update use form parameters instead, and the step, health
 * and third-party calls post model objects. Exceptions are printed and swallowed, so when building
 * a body fails no request is sent and the callback gets nothing.
 */
package com.quatelix.ihealthkeeper.http;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quatelix.ihealthkeeper.base.BaseParams;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.dao.StepDao;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.model.OtherUserData;
import com.quatelix.ihealthkeeper.model.ReportStepData;
import com.quatelix.ihealthkeeper.model.StepData;
import com.quatelix.ihealthkeeper.model.rs.HealthReportAllData;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.utils.EncryptUitl;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.PackageUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.RsUpdateImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RsHealthApi {
	
	/**
	 * Channel name reported as the channel field of the upgrade check.
	 */
	private static final String CHANNEL_RS = "ihealth"; 
	
	/*************************############################## auto upgrade start ############################*******************************/
	
	public static void rsAutoUpgrade(BaseRequestCallBack mCallBack ){
		// The upgrade check uses form body parameters with no userid or token, so it needs no
		// stored login; the version code becomes a string by concatenating an empty string.
		BaseParams mParams = new BaseParams(UiUtil.getContext());
		mParams.addBodyParameter("current_version", PackageUtil.getVersionName(UiUtil.getContext()));
		mParams.addBodyParameter("version_code",PackageUtil.getVersionCode(UiUtil.getContext())+"");
		mParams.addBodyParameter("packagename",UiUtil.getContext().getPackageName() );
		mParams.addBodyParameter("channel",CHANNEL_RS );
		LogUtil.d("current_version : "+PackageUtil.getVersionName(UiUtil.getContext())+"  version_code:  "+PackageUtil.getVersionCode(UiUtil.getContext())+"  packagename :   "+UiUtil.getContext().getPackageName()+" channel :  "+CHANNEL_RS);
		// Goes to the store host URL, not to API_URL like the other calls.
		RsHealthHttpClient.post(RsConstant.APP_DOWNLOAD_UPGRADE_URL, mParams, mCallBack);
	}
	
	public static void rsAutoUpgradeDownload(String url,String target,RequestCallBack<File> mCallBack){
		// Passes straight through to the client's download, whose callback is typed to File rather
		// than String like the JSON calls.
		RsHealthHttpClient.download(url, target, mCallBack);
	}
	
	/*************************############################  auto upgrade end ############################*******************************/
	
	
	/*************************############################  step count start  from here ############################*******************************/
	
	public static void getStepCountData(String type,BaseRequestCallBack mCallBack){
		try {
			// Pattern for the JSON calls: BaseJson(true) adds userid and token, then endpoint
			// fields are put on top. If a put throws JSONException, the post is skipped.
			BaseJson mJson = new BaseJson(true);
			mJson.put("stattype",type);
			RsHealthHttpClient.post(RsConstant.APP_STEP_COUNT_URL, mJson, mCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void getStepAllCountData(String index , BaseRequestCallBack mCallBack){
		try {
			BaseJson mJson = new BaseJson(true);
			// pageSize is the number 10 here, while the news and collection calls send the string
			// "10"; pageIndex is passed as given.
			mJson.put("pageSize", 10);
			mJson.put("pageIndex", index);
			RsHealthHttpClient.post(RsConstant.APP_STEP_ALL_COUNT_URL, mJson, mCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 {
	    "userid"："1",
	    "token":"资源码",
	    "isrank": 1,//是否参与计入排行，1参与，
	    "num" : "1" ,//总记录数（条）
	    "reports":[
	        {
	        "start_time":"2014-04-03 08:00:00",
	        "end_time":"2014-04-03 09:00:00",
	        "steps":"500",
	        "dis" : 500,//距离
	        "energy" : 500,//能耗
	        "times" : 500,//时间
	        },
	      {
	        "start_time":"2014-04-03 09:00:00",
	        "end_time":"2014-04-03 10:0:0",
	        "steps":"20",
	        "dis" : 20,//距离
	        "energy" : 20,//能耗
	        "times" : 200,
	      }
	    ]
	}
	 **/
	public static void reportStepInfo(final RequestCallBack<String> mCallBack){
		try {
			// Only records StepDao returns as not yet reported are read; an empty list just logs
			// and sends nothing.
			List<StepData> mStepDataList = StepDao.findAllNotReportStepInfo();
			if(!mStepDataList.isEmpty()){
				ReportStepData mReportStepData = new ReportStepData();
				mReportStepData.userid = SharedPreUtil.getUserId();
				mReportStepData.token = SharedPreUtil.getToken();
				mReportStepData.isrank = "1";
				// num is the count read from the database before filtering. For example, 5 records
				// with one zero-step entry give num "5" but only 4 reports.
				mReportStepData.num = mStepDataList.size()+"";
				ArrayList<ReportStepData.ReportsInfo> mList = new ArrayList<ReportStepData.ReportsInfo>();
				 
				for(StepData mStepData : mStepDataList){
					ReportStepData.ReportsInfo mReportsInfo = new ReportStepData.ReportsInfo();
					// The record key is the start time string, and formatKeyEndTime derives the
					// matching end time from it.
					mReportsInfo.start_time = mStepData.key;
					mReportsInfo.end_time = TransfUtil.formatKeyEndTime(mStepData.key);
					mReportsInfo.steps = mStepData.stepValue+"";
					// Kept in km; the server keeps and sends back metres.
					mReportsInfo.dis = mStepData.distanceValue * 1000+"";
					// The cast truncates calories, so 12.9 is sent as "12".
					mReportsInfo.energy = (int)mStepData.caloriesValue+"";
					mReportsInfo.times = mStepData.actTime+"";
					// 跳过不满足条件的数据
					if(mStepData.stepValue<=0 || mStepData.distanceValue<0 || mStepData.caloriesValue<0 || mStepData.actTime<0){
						continue ;
					}
					mList.add(mReportsInfo);
					// 未登录时不上传步数据到后台
					if(SharedPreUtil.getUserId().isEmpty()){
						return  ;
					}
				}
				// Posts the model object itself rather than a BaseJson; userid and token were
				// copied from storage above.
				if(!mList.isEmpty()){
					mReportStepData.reports = mList;
					RsHealthHttpClient.post(RsConstant.STEP_INFO_REPORT, mReportStepData, mCallBack);
				}
			}else{
				LogUtil.d("没有数据上传到服务器...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void getStepsDetail(BaseRequestCallBack mCallBack){
		try {
			BaseJson mJson = new BaseJson(true);
			// statday is today's date from the device clock, formatted by TransfUtil, so the
			// detail is always for the current day.
			mJson.put("statday", TransfUtil.formatDate(System.currentTimeMillis()));
			RsHealthHttpClient.post(RsConstant.APP_STEP_HISTORY_DETAIL_URL, mJson, mCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
 
	/*************************############################## step count end here ############################*******************************/
	
	
	/*************************############################## health count start from here ############################*******************************/
	
	public static void getMainHealthData(BaseRequestCallBack mCallBack){
		try {
			BaseJson mJson = new BaseJson(true);
			// hid is sent as an empty string, so the body is the login fields plus this blank
			// value.
			mJson.put("hid", "");
			RsHealthHttpClient.post(RsConstant.HEALTH_CONDIITION_URL, mJson, mCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void getMainHealthAdData(String mDisoType,BaseRequestCallBack mCallBack){
		// Health page ads reuse the discovery slides request, with the given type id as the slide
		// type.
		getDiscoHeadData(mDisoType,mCallBack);
	}
	
	public static void getHealthCountData(String dateType,String healthType,BaseRequestCallBack mCallBack){
		try {
			BaseJson mJson = new BaseJson(true);
			// dateType goes out as stattype and healthType as type, both unchanged.
			mJson.put("stattype",dateType);
			mJson.put("type", healthType);
			RsHealthHttpClient.post(RsConstant.HEALTH_COUNT_URL, mJson, mCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void getHealthAllCountData(String index,String healthType,BaseRequestCallBack mCallBack){
		try {
			BaseJson mJson = new BaseJson(true);
			mJson.put("type", healthType);
			mJson.put("pageSize", 10);
			mJson.put("pageIndex", index);
			RsHealthHttpClient.post(RsConstant.HEALTH_HISTORY_URL, mJson, mCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void reportHealthData(HealthReportAllData.HealthReportData mHealthReportData ,BaseRequestCallBack mCallBack){
		try {
			// Posted as the model object, with no BaseJson wrapper added here; any exception is
			// caught and printed.
			RsHealthHttpClient.post(RsConstant.HEALTH_DATA_REPORT_ONCE_URL, mHealthReportData, mCallBack); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*************************############################## health count end here  ############################*******************************/
	
	
	/*************************############################## discovery count start from here ############################*******************************/
	public static void getDiscoSettingData(BaseRequestCallBack mCallBack){
		try {
			BaseJson mJson = new BaseJson(true);
			// The interest list request carries only userid and token.
			RsHealthHttpClient.post(RsConstant.MY_INTERSTS_URL, mJson, mCallBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void reportDiscoSettingData(String typesCode,BaseRequestCallBack mCallBack){
		try {
			BaseJson mJson = new BaseJson(true);
			// typesCode is sent as one string under code; its format is set by the caller.
			mJson.put("code", typesCode);
			RsHealthHttpClient.post(RsConstant.UPLOAD_INTERSTS_URL, mJson, mCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void getDiscoClassfly(BaseRequestCallBack mCallBack){
		try {
			BaseJson mJson = new BaseJson(true);
			RsHealthHttpClient.post(RsConstant.DISCO_CLASSFLY, mJson, mCallBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void getDiscoHeadData(String typeid,BaseRequestCallBack mCallBack){
		try {
			BaseJson mJson = new BaseJson(true);
			mJson.put("type", typeid);
			RsHealthHttpClient.post(RsConstant.DISCO_HEAD_DATA, mJson, mCallBack); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void getDiscoNewsData(String typeid,String pageIndex, BaseRequestCallBack mCallBack){
		try {
			BaseJson mJson = new BaseJson(true);
			mJson.put("type", typeid); 
			// pageSize is the string "10" here, and the page index is passed unchanged.
			mJson.put("pageSize", "10"); 
			mJson.put("pageIndex", pageIndex); 
			LogUtil.d("  >>>  type :   "+typeid+"  pageIndex :   "+pageIndex);
			RsHealthHttpClient.post(RsConstant.NEWS_URL, mJson, mCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void getDiscoNewsDetailData(String id , BaseRequestCallBack mCallBack){
		try {
			BaseJson mJson = new BaseJson(true);
			// Detail, praise and collect all send this same newid body and differ only by URL.
			mJson.put("newid", id);
			RsHealthHttpClient.post(RsConstant.DISCO_NEWS_DETAIL_URL, mJson, mCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void postDiscoNewsDetailPraise(String id , BaseRequestCallBack mCallBack){
		try {
			BaseJson mJson = new BaseJson(true);
			mJson.put("newid", id);
			RsHealthHttpClient.post(RsConstant.DISCO_PARISE_URL, mJson, mCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void postDiscoNewsDetailCollection(String id,BaseRequestCallBack mCallBack){
		try {
			BaseJson mJson = new BaseJson(true);
			mJson.put("newid", id);
			RsHealthHttpClient.post(RsConstant.DISCO_COLLECT_URL, mJson, mCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void getUserInfo(BaseRequestCallBack mCallBack){
		try {
			BaseJson mJson = new BaseJson(true);
			RsHealthHttpClient.post(RsConstant.PERSONAL_INFO_URL, mJson, mCallBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void getMyCollectionData(String index, BaseRequestCallBack mCallBack){
		try {
			BaseJson mJson = new BaseJson(true);
			mJson.put("pageSize", "10");
			mJson.put("pageIndex", index);
			LogUtil.d("dev getMyCollectionData pageIndex : "+index);
			RsHealthHttpClient.post(RsConstant.MY_COLLECT_URL, mJson, mCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	 
	public static void reportFeedBack(String content,String contact,BaseRequestCallBack mCallBack){
		try {
			BaseJson mJson = new BaseJson(true);
			mJson.put("detail", content);
			// Feedback text goes out as detail and the contact string as contact, both unchecked
			// here.
			mJson.put("contact", contact);
			LogUtil.d("dev reportFeedBack detail : "+content);
			RsHealthHttpClient.post(RsConstant.FEED_BACK_URL, mJson, mCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/*************************############################## discovery count end here ############################*******************************/
	
	
	
	public static void getLatestRank(BaseRequestCallBack mCallBack){
		try {
			BaseJson mRequestJson = new BaseJson(true);
			// The rank request carries only userid and token.
			RsHealthHttpClient.post(RsConstant.MY_RANGE_URL, mRequestJson, mCallBack);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	public static void login(String pwd,String phone,BaseRequestCallBack mCallBack){
		// The password is encrypted before the try block, so an exception thrown by encrypt is not
		// caught here and reaches the caller.
		String password = EncryptUitl.encrypt(pwd);
		try {
			// Plain BaseJson, so the body holds only phone and the encrypted pwd, with no stored
			// userid or token.
			BaseJson mRequestJson = new BaseJson();
			mRequestJson.put("phone", phone);
			mRequestJson.put("pwd", password);
			RsHealthHttpClient.post(RsConstant.APP_LOGIN_URL, mRequestJson, mCallBack);
		} catch (JSONException e) { 
			e.printStackTrace();
		}
	}
	
	public static void getCode(String type,String phone,BaseRequestCallBack mCallBack){
		try {
			BaseJson mRequestJson = new BaseJson();
			mRequestJson.put("phone", phone);
			// The type string goes to the SMS code endpoint unchanged, next to the phone number.
			mRequestJson.put("type", type);
			RsHealthHttpClient.post(RsConstant.APP_SMS_URL,mRequestJson, mCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void register(String pwd,String verCode,String phone,BaseRequestCallBack mCallBack){
		String password = EncryptUitl.encrypt(pwd);
		try {
			BaseJson mRequestJson = new BaseJson();
			mRequestJson.put("phone", phone);
			// Registration and password recovery send identical fields (phone, vcode and encrypted
			// pwd) and differ only by URL.
			mRequestJson.put("vcode", verCode);
			mRequestJson.put("pwd", password);
			RsHealthHttpClient.post(RsConstant.APP_REGISTER_URL, mRequestJson, mCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void findPwd(String pwd,String verCode,String phone,BaseRequestCallBack mCallBack){
		String password = EncryptUitl.encrypt(pwd);
		try {
			BaseJson mRequestJson = new BaseJson();
			mRequestJson.put("phone", phone);
			mRequestJson.put("vcode", verCode);
			mRequestJson.put("pwd", password);
			RsHealthHttpClient.post(RsConstant.APP_FIND_PWD_URL, mRequestJson, mCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void modifyPwd(String pwdOld,String pwdNew,BaseRequestCallBack mCallBack){
		// Both passwords are encrypted the same way; unlike login, this call also carries the
		// stored userid and token.
		String password_old = EncryptUitl.encrypt(pwdOld);
		String password_new = EncryptUitl.encrypt(pwdNew);
		try {
			BaseJson mRequestJson = new BaseJson(true);
			mRequestJson.put("pwd_old", password_old);
			mRequestJson.put("pwd_new", password_new);
			RsHealthHttpClient.post(RsConstant.APP_MODIFY_PWD_URL, mRequestJson, mCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void reportUserInfo(boolean isContainImg,BaseRequestCallBack mCallBack){
		// The profile is loaded from the local database by the stored userid. If none is found, an
		// empty form is still posted, without userid or token.
		UserData mUserData = UserDao.findById(UserData.class, SharedPreUtil.getUserId());
		RequestParams mRequestParams = new RequestParams();
		
		try { 
			if(mUserData != null){
				LogUtil.d("完善信息之前 : "+mUserData.toString());
				mRequestParams.addBodyParameter("userid",SharedPreUtil.getUserId());
				mRequestParams.addBodyParameter("token",SharedPreUtil.getToken());
				// A null age is sent as an empty string, and a null username is replaced by a
				// fixed default nickname prompt.
				mRequestParams.addBodyParameter("age",mUserData.age==null?"":mUserData.age);
				mRequestParams.addBodyParameter("nickname",mUserData.username==null?"请设置昵称":mUserData.username);
				mRequestParams.addBodyParameter("gender",String.valueOf(mUserData.gender)==null?"":String.valueOf(mUserData.gender));
				mRequestParams.addBodyParameter("height",String.valueOf(mUserData.height)==null?"":String.valueOf(mUserData.height));
				mRequestParams.addBodyParameter("weight",String.valueOf(mUserData.weight)==null?"":String.valueOf(mUserData.weight));
				
				if(isContainImg){
					// Attaches the head image from its fixed path as a file part, declares it as
					// png and sets isContainImg to 1; otherwise only the flag 0 is sent.
					File file = new File(RsUpdateImageView.HEAD_IMAGE_PATH);
					mRequestParams.addBodyParameter("pic", file);
					mRequestParams.addBodyParameter("pic_exname", "png");
					mRequestParams.addBodyParameter("isContainImg", "1");
				}else{
					mRequestParams.addBodyParameter("isContainImg", "0");
				}
				
			}
			LogUtil.d("  isContainImg ..."+isContainImg);
			// Posted as multipart form parameters, not JSON, so the image file can travel in the
			// same request as the fields.
			RsHealthHttpClient.post(RsConstant.APP_PERSONAL_INFO_URL,mRequestParams, mCallBack); 
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("  异常 ...");
		}
		
	}
	
	public static void updateUserInfo(String type,String value,BaseRequestCallBack mCallBack){
		try {
			BaseJson mJson = new BaseJson(true);
			// Changes a single field: type names the field and value carries its new content, both
			// as strings.
			mJson.put("type",type);
			mJson.put("value", value);
			RsHealthHttpClient.post(RsConstant.UPDATE_USER_INFO_URL, mJson, mCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	 
	public static void thirdLogin(OtherUserData mOtherUserData,final BaseRequestCallBack mCallBack){
		try {
			// The third-party login model is posted directly, with no stored login fields added
			// here.
			RsHealthHttpClient.post(RsConstant.OTHTER_LOGIN_URL, mOtherUserData, mCallBack); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void loginVisitor(BaseRequestCallBack mCallBack){
		try {
			// Visitor login sends an empty JSON body, since no userid or token is added.
			BaseJson mJson = new BaseJson();
			RsHealthHttpClient.post(RsConstant.APP_VISTOR_URL, mJson, mCallBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 
	
	
}
