/*
 * Checks the "status" field of each JSON reply before handing the raw text to the subclass's
 * onSuccess(String): status 118 shows the server's "res" text and exits the app, 200 or 0 pass
 * silently, and any other status shows "res" as a toast. Network failures show a timeout toast.
 */
package com.quatelix.ihealthkeeper.base;

import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsAppStackManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求服务器回调接口中status状态码对应的操作，抽取部分在此处，减少重复代码
 * 注意：如果基类不能满足自己的需求，请不要忘记重写基类方法
 */
public abstract class BaseRequestCallBack extends RequestCallBack<String>{
    public final static String TYPE_SUCCESS = "0";// 操作成功
    public final static String TPYE_OPERATE_SUCCESS = "200";// 操作成功
    public final static String TPYE_PHONE_NUM_REGIEST = "106";// 该手机已被注册
    public final static String TPYE_RE_LOGIN = "118";// 用户登录异常

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            JSONObject json = new JSONObject(responseInfo.result);
            LogUtil.d("onSuccess方法中 :  " + responseInfo.result);
            if (responseInfo != null) {
                String typeRes = json.getString("status");
                // For 118 the subclass is never called, because of the early return after exit.
                if (TPYE_RE_LOGIN.equals(typeRes)) {
                    String res = JsonUtil.getJsonValue(responseInfo.result,"res").toString();
                    ToastUtil.showLongToast(UiUtil.getContext(),res);

                    RsAppStackManager.getInstance().exit();

                    return;
                } else if (TPYE_OPERATE_SUCCESS.equals(typeRes) || TYPE_SUCCESS.equals(typeRes)) {

                } else {
                    String res = JsonUtil.getJsonValue(responseInfo.result,"res").toString();
                    ToastUtil.showLongToast(UiUtil.getContext(),res);
                }
            }
        } catch (JSONException e) {
            // A reply that is not JSON or has no status is only logged; the subclass still
            // receives it.
            e.printStackTrace();
        }

        // Reached for every status except 118, errors included, so subclasses must check the
        // status themselves.
        onSuccess(responseInfo.result);
    }
    public abstract void onSuccess(String result);

    @Override
    public void onFailure(HttpException e, String s) {
        // Subclasses overriding onFailure must call super to keep this toast.
        Toast.makeText(UiUtil.getContext(),UiUtil.getContext().getString(R.string.net_connect_outtime),Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
