/*
 * Sends the client's store requests: keyword search, download data, app details, comments and an
 * install report. Each static method builds a JSON body from its arguments and from device values
 * read through SystemUtil. Several bodies also carry the user id and token from SharedPreUtil. The
 * body is wrapped as a UTF-8 string entity and posted through one shared HttpUtils instance.
 * Results reach the caller only through the given BaseRequestCallBack. If building the body
 * throws, the stack trace is printed, no request goes out and the callback is never called.
 */
package com.quatelix.ihealthkeeper.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.http.RsConstant;
import com.quatelix.ihealthkeeper.model.AppReportBean;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthKeeperApi {

    /**
     * One client shared by every method, created once with a 5000 ms connection timeout. Each send
     * is asynchronous, so the methods return before any response arrives.
     */
    private static HttpUtils mHttpUtils = new HttpUtils(5000);

    /**
     * Posts a paged keyword search. The page size is fixed at the string "10", so callers choose a
     * page only through pageIndex. Both keyWords and pageIndex are sent as given, without checks.
     */
    public static void getDiscoSoftwareData(String keyWords, String pageIndex,
            BaseRequestCallBack mCallBack) {
        try {
            RequestParams params = new RequestParams();

            JSONObject json = new JSONObject();
            json.put("userid", SharedPreUtil.getUserId());
            json.put("token", SharedPreUtil.getToken());
            json.put("pageSize", "10");
            json.put("pageIndex", pageIndex);
            json.put("keyword", keyWords);

            // The charset argument is what can raise UnsupportedEncodingException. UTF-8 keeps
            // non-ASCII keywords intact in the body.
            params.setBodyEntity(new StringEntity(json.toString(), "UTF-8"));
            mHttpUtils.send(HttpRequest.HttpMethod.POST, RsConstant.SEARCH_URL,
                    params, mCallBack);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests download data for one app. Besides the user id and token, the body carries the
     * brand, model and device id, all read at call time.
     */
    public static void getDiscoSoftwareDownloadData(String appId,
            BaseRequestCallBack mCallBack) {
        try {
            RequestParams params = new RequestParams();
            JSONObject json = new JSONObject();
            json.put("app_id", appId);
            json.put("man", SystemUtil.getBrand());
            json.put("model", SystemUtil.getPhoneModel());
            // The device id is read with UiUtil's context, so callers do not have to pass a
            // Context in.
            json.put("devid",SystemUtil.getDeviceId(UiUtil.getContext()));
            json.put("userid", SharedPreUtil.getUserId());
            json.put("token", SharedPreUtil.getToken());
            
            params.setBodyEntity(new StringEntity(json.toString(), "UTF-8"));
            
            //发送请求
            mHttpUtils.send(HttpRequest.HttpMethod.POST, RsConstant.DOWNLOAD_URL,
                    params, mCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * The detail body comes from ToJson.toJsonUpgrade with the app id, two empty strings and the
     * three device fields. Only the encoding step can fail here, so there is a single catch.
     */
    public static void getDiscoSoftwareDetailData(String appId,
            BaseRequestCallBack mCallBack) {
        try {
            RequestParams params = new RequestParams();
            String bodyStr = ToJson.toJsonUpgrade(appId, "", "", SystemUtil.getBrand(),SystemUtil.getPhoneModel(),SystemUtil.getDeviceId(UiUtil.getContext()));
            
            params.setBodyEntity(new StringEntity(bodyStr, "UTF-8"));
            mHttpUtils.send(HttpRequest.HttpMethod.POST, RsConstant.APP_INFO_DETAILS_URL,
                    params, mCallBack);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public static void getDiscoSoftwareCommentData(String appId,
            String appVersion, String index, BaseRequestCallBack mCallBack) {

        try {
            RequestParams params = new RequestParams();
            // index + "" gives the string form of index, and a null index becomes the text "null".
            // The page size is fixed at "10", as in the search request.
            String bodyStr = ToJson.changeNotArrayDateToJson(appId, SystemUtil.getBrand(),SystemUtil.getPhoneModel(),
                    SystemUtil.getDeviceId(UiUtil.getContext()), "10", index + "");
            params.setBodyEntity(new StringEntity(
                    bodyStr, "UTF-8"));
            
            mHttpUtils.send(HttpRequest.HttpMethod.POST, RsConstant.APP_COMMENT_URL, params,
                    mCallBack);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a downloaded app as one AppReportBean of type "dlapp". Its list holds a single
     * AppReportId entry carrying appId, code and queryId. The bean is serialized by
     * JsonUtil.objectToJson.
     */
    public static void reportSoftwareDataToServer(String queryId, String appId,
            String code, BaseRequestCallBack mCallBack) {

        try {
            RequestParams params = new RequestParams();
            
            AppReportBean mAppReportBean = new AppReportBean();
            mAppReportBean.userid=SharedPreUtil.getUserId();
            mAppReportBean.token=SharedPreUtil.getToken();
            mAppReportBean.man=SystemUtil.getBrand();
            mAppReportBean.devid=SystemUtil.getDeviceId(UiUtil.getContext());
            mAppReportBean.type="dlapp";
            
            List<AppReportBean.AppReportId> list=new ArrayList<AppReportBean.AppReportId>();
            AppReportBean.AppReportId mAppReportId=new AppReportBean.AppReportId();
            // Both version fields are set to empty strings, so this report carries no version
            // data.
            mAppReportId.up_version="";
            mAppReportId.local_version="";
            
            
            mAppReportId.app_id=appId;
            mAppReportId.code=code;
            mAppReportId.query_id=queryId;
            list.add(mAppReportId);
            mAppReportBean.list=list;
            // Logs the bean through its toString before it is serialized and sent.
            LogUtil.d("gyw json reportSoftwareDataToServer : "+mAppReportBean);
            
            params.setBodyEntity(new StringEntity(
                    JsonUtil.objectToJson(mAppReportBean), "UTF-8"));
            mHttpUtils.send(HttpRequest.HttpMethod.POST, RsConstant.APP_INSTALL_REPORT, params,
                    mCallBack);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
