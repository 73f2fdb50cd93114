/*
 * A bottom-sheet dialog that shares a link card to WeChat, WeChat Moments, Weibo or QQ through the
 * Umeng share SDK. The constructor sets up the window and binds the four buttons. setShareType
 * records the type and calls initData; for sport or health types, initData loads stored totals or
 * readings, builds the description and a query-string link, then shows the dialog. A tap checks
 * connectivity, hands the chosen platform to shareTo, logs an analytics event and dismisses. The
 * share fields are shared state, so shareTo sends whatever a setter or initData wrote last.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.dao.MainHealthAllDataDao;
import com.quatelix.ihealthkeeper.dao.StepDao;
import com.quatelix.ihealthkeeper.model.rs.MainHealthAllData;
import com.quatelix.ihealthkeeper.utils.DisplayUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.NetWorkUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsUmengManage;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;

/**
 * Serves as its own click listener, so one onClick handles all four platform buttons.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private View mView;
    private TextView mShareWeixinIv;
    private TextView mShareWeixinfIv;
    private TextView mShareWeiboIv;
    private TextView mShareQqIv;
    /**
     * These defaults are sent only if neither setter nor initData replaces them before a tap.
     */
    private String shareTitle = UiUtil.getString(R.string.app_name);
    private String shareContent = "我正在使用【健康管家】记录";
    private String shareTargetUrl = "http://www.share-site.example/";
    private Activity mActivity;
    private ShareAction mShareAction;
    private ShareType mShareType;
    private String share_url;
    private String wx_url;
    /**
     * platformType is set in onStart and then read by the other three callbacks. It starts as "QQ"
     * and keeps its last value when onStart gets a platform not listed below.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        String platformType = "QQ";

        @Override
        public void onStart(SHARE_MEDIA platform) {
            if (SHARE_MEDIA.QQ.equals(platform)) {
                platformType = "QQ";
            } else if (SHARE_MEDIA.WEIXIN.equals(platform)) {
                platformType = "微信";
            } else if (SHARE_MEDIA.WEIXIN_CIRCLE.equals(platform)) {
                platformType = "朋友圈";
            } else if (SHARE_MEDIA.SINA.equals(platform)) {
                platformType = "微博";
            }

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtil.d("plat","platform"+platform);
            Toast.makeText(mContext, platformType + "分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mContext, platformType + "分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                LogUtil.d( "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mContext, platformType + "分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * A theme of 0 selects MyDialogStyle, and a null view makes the constructor inflate the
     * default share layout.
     */
    public ShareDialog(Context context) {
        this(context, 0, null);
    }

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException.
     * initListener must run after initView, because the button fields stay null until initView
     * looks them up.
     */
    public ShareDialog(Context context, int theme, View contentView) {
        super(context, theme == 0 ? R.style.MyDialogStyle : theme);
        mView = contentView;
        mContext = context;
        mActivity = (Activity) context;
        if (mView == null) {
            mView = View.inflate(mContext, R.layout.view_bottom_share, null);

        }
        init();
        initView();
        initListener();
    }

    /**
     * 初始化分享内容
     */
    private void initData() {

        // The sport branch expects findSumValue to return steps (int), calories (float), distance
        // (float) and time (long) at indexes 0 to 3. A different boxed type makes the casts throw.
        if (mShareType == ShareType.SHARE_SPORT) {
            //运动分享
            Object[] sumValue = StepDao.findSumValue(System.currentTimeMillis());
            if (sumValue == null) {
                // Returning here skips show(), so with no data only the toast appears and the
                // dialog never opens.
                ToastUtil.showShortToast(mContext, UiUtil.getString(R.string.share_sport_no_data));
                return;
            }
            int tempStep = (int) sumValue[0];
            float tempCalories = (float) sumValue[1];
            float tempDistance = (float) sumValue[2];
            long tempTime = (long) sumValue[3];

            // For example, 3000 steps, 2.5 distance and 120.7 calories give
            // "steps=3000&dis=2.5&energy=120", because the int cast truncates calories.
            StringBuilder sb = new StringBuilder();
            //  key1=value1&key2=value2
            sb.append("steps="+tempStep).append("&dis="+tempDistance)
                    .append("&energy="+(int) tempCalories);


            // The displayed text gets the full float calories, while the link gets the truncated
            // int.
            shareContent = String.format(UiUtil.getString(R.string.share_sport_content),tempStep,tempDistance,tempCalories);
            shareTargetUrl = "http://share-api.example:8112/html/share_move" + "?" +sb;
        }else if(mShareType == ShareType.SHARE_HEALTH){

            // The record is looked up by the user id stored in shared preferences.
            MainHealthAllData mainHealthAllData = MainHealthAllDataDao.findById(SharedPreUtil.getUserId());
            //如果都没有数据
            if(isNoHealthData(mainHealthAllData)){
                ToastUtil.showShortToast(mContext,UiUtil.getString(R.string.share_health_no_data));
                return;
            }
            // The check above has already ruled out a null record, so this branch always runs.
            if(mainHealthAllData != null){
                String bloodPressureContent = "";
                String temperatureContent = "";
                String bloodGlucoseContent = "";
                String weightContent = "";
                String oxygenContent = "";
                String ECGContent = "";

                // Every reading is appended even when it is null. String concatenation then writes
                // the literal text "null" for it in the link.
                StringBuilder sb = new StringBuilder();
                //  key1=value1&key2=value2
                sb.append("bloodPressure="+mainHealthAllData.bloodPressure).append("&bloodPressure_alarm="+mainHealthAllData.bloodPressure_alarm)
                        .append("&ECG="+mainHealthAllData.ECG).append("&ECG_alarm="+mainHealthAllData.ECG_alarm)
                        .append("&bloodGlucose="+mainHealthAllData.bloodGlucose).append("&bloodGlucose_alarm="+mainHealthAllData.bloodGlucose_alarm)
                        .append("&oxygen="+mainHealthAllData.oxygen).append("&oxygen_alarm="+mainHealthAllData.oxygen_alarm)
                        .append("&temperature="+mainHealthAllData.temperature).append("&temperature_alarm="+mainHealthAllData.temperature_alarm)
                        .append("&weight="+mainHealthAllData.weight).append("&weight_alarm="+mainHealthAllData.weight_alarm);


                // A null reading leaves its fragment as an empty string, so the combined template
                // receives "" in that slot.
                if(mainHealthAllData.bloodPressure == null){

                }else {
                    bloodPressureContent = String.format(UiUtil.getString(R.string.share_health_bloodPressureContent),mainHealthAllData.bloodPressure);
                }
                if(mainHealthAllData.temperature == null){

                }else {
                    temperatureContent = String.format(UiUtil.getString(R.string.share_health_temperatureContent),mainHealthAllData.temperature);
                }
                if(mainHealthAllData.bloodGlucose == null){

                }else {
                    bloodGlucoseContent = String.format(UiUtil.getString(R.string.share_health_bloodGlucoseContent),mainHealthAllData.bloodGlucose);
                }
                if(mainHealthAllData.weight == null){

                }else {
                    weightContent = String.format(UiUtil.getString(R.string.share_health_weightContent),mainHealthAllData.weight);
                }
                if(mainHealthAllData.oxygen == null){

                }else {
                    oxygenContent = String.format(UiUtil.getString(R.string.share_health_oxygenContent),mainHealthAllData.oxygen);
                }
                if(mainHealthAllData.ECG == null){

                }else {
                    ECGContent = String.format(UiUtil.getString(R.string.share_health_ECGContent),mainHealthAllData.ECG);
                }

                // The six fragments go in a fixed order: blood pressure, temperature, glucose,
                // weight, oxygen, ECG. The resource template needs six placeholders in that same
                // order.
                shareContent = String.format(UiUtil.getString(R.string.share_health_content),bloodPressureContent,temperatureContent,bloodGlucoseContent,weightContent,oxygenContent,ECGContent);
                shareTargetUrl = "http://share-api.example:8112/html/share_hs" +"?" + sb;
            }
        }

        // SHARE_DETAIL, or an unset type, comes straight here and shows the dialog with whatever
        // content and link were already set.
        LogUtil.d(shareContent+"   &&&   "+shareTargetUrl);
        show();
    }

    /**
     * This is true for no record and for a record whose six readings are all null.
     */
    private boolean isNoHealthData(MainHealthAllData mainHealthAllData) {
        // && binds tighter than ||, so a null record short-circuits before any field is read.
        return mainHealthAllData == null ||
                mainHealthAllData.bloodPressure == null &&
                mainHealthAllData.ECG == null &&
                mainHealthAllData.bloodGlucose == null &&
                mainHealthAllData.oxygen == null &&
                mainHealthAllData.temperature == null &&
                mainHealthAllData.weight == null;
    }

    private void initListener() {
        mShareWeixinIv.setOnClickListener(this);
        mShareWeixinfIv.setOnClickListener(this);
        mShareWeiboIv.setOnClickListener(this);
        mShareQqIv.setOnClickListener(this);
    }

    private void initView() {
        mShareWeixinIv = (TextView) mView.findViewById(R.id.iv_share_weixin);
        mShareWeixinfIv = (TextView) mView.findViewById(R.id.iv_share_weixin_f);
        mShareWeiboIv = (TextView) mView.findViewById(R.id.iv_share_weibo);
        mShareQqIv = (TextView) mView.findViewById(R.id.iv_share_qq);
    }

    private void init() {
        // The content view fills the width and wraps its height, so the button row sits as a
        // sheet.
        setContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        //设置弹出和关闭动画效果
        window.setWindowAnimations(R.style.AnimBottom);
        // 设置显示位置
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;//设置x坐标
        params.y = DisplayUtil.getMobileHeight(mContext);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        onWindowAttributesChanged(params);
        setCanceledOnTouchOutside(true);
        // One ShareAction is made per dialog and reused; shareTo reconfigures it on every tap.
        if (mShareAction == null) {
            mShareAction = new ShareAction(mActivity);
        }

    }

    @Override
    public void onClick(View v) {
        // Without a network, the method returns before any event is logged, and the dialog stays
        // open.
        if (!NetWorkUtil.isNetworkConnected(UiUtil.getContext())) {
            Toast.makeText(mContext, UiUtil.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> eventMap = new HashMap<>();
        // eventStr stays null for SHARE_DETAIL or an unset type, and that null is still passed to
        // onEvent.
        String eventStr = null;
        if (mShareType == ShareType.SHARE_HEALTH) {
            eventStr = "health_share";
        } else if (mShareType == ShareType.SHARE_SPORT) {
            eventStr = "sport_share";
        } else if (mShareType == ShareType.SHARE_DETAIL) {
            eventStr = null;
        }

        // "share_to" is recorded after the share call whether or not the client-installed check
        // inside that call passed.
        switch (v.getId()) {
            case R.id.iv_share_weixin:
                shareToWeiChat();
                eventMap.put("share_to", UiUtil.getString(R.string.share_weixin));
                break;
            case R.id.iv_share_weixin_f:
                shareToWeiChatCircle();
                eventMap.put("share_to", UiUtil.getString(R.string.share_weixin_f));
                break;
            case R.id.iv_share_weibo:
                shareToSinaWeibo();
                eventMap.put("share_to", UiUtil.getString(R.string.share_weibo));
                break;
            case R.id.iv_share_qq:
                shareToQQ();
                eventMap.put("share_to", UiUtil.getString(R.string.share_qq));
                break;
            default:
                break;
        }
        RsUmengManage.getInstance().onEvent(mContext, eventStr, eventMap);
        // The dialog is dismissed straight after the share request. It does not wait for the SDK
        // callback.
        dismiss();
    }

    //分享到微信
    private void shareToWeiChat() {
        // If the WeChat client is not installed, a toast appears and nothing is shared, but
        // onClick still logs the event and dismisses.
        if (!UMShareAPI.get(mActivity).isInstall(mActivity, SHARE_MEDIA.WEIXIN)) {
            Toast.makeText(UiUtil.getContext(), "请先安装微信客户端", Toast.LENGTH_LONG).show();
            return;
        }
        shareTo(SHARE_MEDIA.WEIXIN);
    }

    //分享到微信朋友圈
    private void shareToWeiChatCircle() {
        // Moments is part of the WeChat client, so this checks WEIXIN rather than WEIXIN_CIRCLE.
        if (!UMShareAPI.get(mActivity).isInstall(mActivity, SHARE_MEDIA.WEIXIN)) {
            Toast.makeText(UiUtil.getContext(), "请先安装微信客户端", Toast.LENGTH_LONG).show();
            return;
        }
        shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    //分享到QQ
    private void shareToQQ() {
        if (!UMShareAPI.get(mActivity).isInstall(mActivity, SHARE_MEDIA.QQ)) {
            Toast.makeText(UiUtil.getContext(), "请先安装QQ客户端", Toast.LENGTH_LONG).show();
            return;
        }
        shareTo(SHARE_MEDIA.QQ);
    }

    //分享到新浪微博
    private void shareToSinaWeibo() {

        // Unlike the other three platforms, Weibo gets no client-installed check before sharing.
        shareTo(SHARE_MEDIA.SINA);
    }

    //分享
    private void shareTo(SHARE_MEDIA platform) {

        // The card is built from the field values at tap time, so later calls to setShareInfo or
        // setShareType change what is sent.
        UMWeb web = new UMWeb(shareTargetUrl);
        web.setTitle(shareTitle);//标题
        web.setThumb(getShareImg());  //缩略图
        web.setDescription(shareContent);//描述
        // The same content goes out as plain text and as the web card's description, and results
        // are reported through umShareListener.
        mShareAction.setPlatform(platform).withText(shareContent).withMedia(web).setCallback(umShareListener);
        mShareAction.share();
    }

    //设置分享图片
    private UMImage getShareImg() {
        // The thumbnail is always the app icon drawable, whatever the share type.
        return new UMImage(mContext, R.drawable.icon);
    }

    /**
     * 设置分享的分享信息
     *
     * @param shareTitle     标题
     * @param shareContent   内容
     * @param shareTargetUrl 跳转URL
     */
    public void setShareInfo(String shareTitle, String shareContent, String shareTargetUrl) {
        // This does not show the dialog. For sport and health types, initData later overwrites the
        // content and link but keeps this title.
        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
        this.shareTargetUrl = shareTargetUrl;

    }

    /**
     * Besides setting the type, this is the call that loads data and shows the dialog.
     */
    public void setShareType(ShareType shareType) {
        mShareType = shareType;

        initData();
    }

    /**
     * 设置分享的类型
     */
    public void setShareType(ShareType shareType, String title, String share_url, String wx_url) {
        mShareType = shareType;
        // For sport and health types, initData overwrites this content and link before sharing.
        shareContent = title;
        shareTargetUrl = share_url;
        this.share_url = share_url;
        this.wx_url = wx_url;
        initData();
        LogUtil.d("dev share :  shareContent  " + shareContent + " share_url: " + share_url + "  wx_url: " + wx_url);
    }

    /**
     * SHARE_DETAIL skips data loading in initData and sends a null event name in onClick.
     */
    public enum ShareType {
        SHARE_SPORT, SHARE_HEALTH, SHARE_DETAIL
    }
}
