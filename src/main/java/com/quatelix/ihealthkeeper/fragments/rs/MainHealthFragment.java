/*
 * Shows the health dashboard: six tiles for blood pressure, temperature, blood glucose, weight,
 * oxygen and ECG, plus an ad carousel that is added to the root layout only when the server
 * returns slides. The presenter always loads ads, but loads readings only for a signed-in user.
 * Readings reach handleData from the presenter or as an EventBus event delivered to
 * onEventMainThread, which depends on the register in onCreate and the unregister in onDestroy.
 * handleData writes each reading to its tile and into mMainHealthAllData, which is stored per user
 * through MainHealthAllDataDao. Tapping a tile opens HealthCountActivity for that type, or the
 * login flow when no user is signed in.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.DiscoNewsDetailActivity;
import com.quatelix.ihealthkeeper.activitys.rs.HealthCountActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.dao.MainHealthAllDataDao;
import com.quatelix.ihealthkeeper.model.DiscoHeadData;
import com.quatelix.ihealthkeeper.model.rs.MainHealthAllData;
import com.quatelix.ihealthkeeper.model.rs.MainHealthItemData;
import com.quatelix.ihealthkeeper.presenter.MainHealthPresenter;
import com.quatelix.ihealthkeeper.presenter.view.MainHealthView;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsUmengManage;
import com.quatelix.ihealthkeeper.weiget.RollHeaderView;
import com.quatelix.ihealthkeeper.weiget.RsMainHealthItemView;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;
import com.quatelix.ihealthkeeper.weiget.ShareDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainHealthFragment extends RsBaseFragment<MainHealthPresenter> implements MainHealthView {
    @ViewInject(R.id.ll_main_health_root)
    LinearLayout mRootLl;
    @ViewInject(R.id.top_bar_main_health)
    RsTopBar mTopBar;
    @ViewInject(R.id.main_health_bloodPressure_item)
    RsMainHealthItemView mBloodPressureItem;
    @ViewInject(R.id.main_health_bloodGlucose_item)
    RsMainHealthItemView mBloodGlucoseItem;
    @ViewInject(R.id.main_health_weight_item)
    RsMainHealthItemView mWeightItem;
    @ViewInject(R.id.main_health_oxygen_item)
    RsMainHealthItemView mOxygenItem;
    @ViewInject(R.id.main_health_ECG_item)
    RsMainHealthItemView mECGItem;
    @ViewInject(R.id.main_health_temperature_item)
    RsMainHealthItemView mBloodTemperatureItem;

    /**
     * Created on the first ad response and reused after that; each response removes it from
     * mRootLl and adds it back only when there are slides.
     */
    public RollHeaderView mHeadView;
    /**
     * Slide image and content URLs, added in the order of the slide list.
     */
    private List<String> mImgUrlList = null;
    private List<String> mContentUrlList = null;
    /**
     * Keeps the latest value, alarm flag and product URL for each health type across handleData
     * calls, so a list with only some types overwrites only those fields.
     */
    private MainHealthAllData mMainHealthAllData = new MainHealthAllData();

    @Override
    protected View initContentView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_main_health, null);
        return view;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
        mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {
            @Override
            public void onTopBarRightClick(View v) {
                // A new dialog is built on each tap and set to the health share type.
                ShareDialog mShareDialog = new ShareDialog(mContext);
                mShareDialog.setShareType(ShareDialog.ShareType.SHARE_HEALTH);
            }

            @Override
            public void onTopBarLeftClick(View v) {

            }
        });
    }

    @Override
    protected void initData() {
        mImgUrlList = new ArrayList<String>();
        mContentUrlList = new ArrayList<String>();
        p = new MainHealthPresenter(mContext, this);
        // Ads are requested whether or not the user is signed in; readings are requested only when
        // SharedPreUtil reports a login.
        p.getAdData();
        if (SharedPreUtil.getIsLogin()) {
            p.getDataFromServer();
        }

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @OnClick({
            R.id.main_health_bloodPressure_item,
            R.id.main_health_temperature_item,
            R.id.main_health_bloodGlucose_item,
            R.id.main_health_weight_item,
            R.id.main_health_oxygen_item,
            R.id.main_health_ECG_item
    })
    void openActivity(View v) {
        // healthTypeValue starts as bloodPressure and eventStr as null; each of the six ids bound
        // by the annotation overwrites both.
        String healthTypeValue = "bloodPressure";
        String eventStr = null;
        switch (v.getId()) {
            case R.id.main_health_bloodPressure_item:
                healthTypeValue = "bloodPressure";
                eventStr = "health_bloodPressure";
                break;
            case R.id.main_health_temperature_item:
                healthTypeValue = "temperature";
                eventStr = "health_bodyTem";
                break;  
            case R.id.main_health_bloodGlucose_item:
                healthTypeValue = "bloodGlucose";
                eventStr = "health_bloodSugar";
                break;
            case R.id.main_health_weight_item:
                healthTypeValue = "weight";
                eventStr = "health_weight";
                break;
            case R.id.main_health_oxygen_item:
                healthTypeValue = "oxygen";
                eventStr = "health_bloodOxygen";
                break;
            case R.id.main_health_ECG_item:
                healthTypeValue = "ECG";
                eventStr = "health_ecg";
                break;
        }
        // Login is checked at tap time, so a user who signs in later can open tiles without the
        // fragment being rebuilt.
        if (!SharedPreUtil.getIsLogin()) {
            gotoLogin();
        } else {
            // The key passed, such as temperature, uses the same names that handleData switches
            // on.
            HealthCountActivity.startA(healthTypeValue);
            RsUmengManage.getInstance().onEvent(mContext, eventStr);
        }
    }

    @Override
    public void handleData(List<MainHealthItemData.MainHealthData> mainHealthList) {
        // Each item is matched by its name. A name outside the six cases updates no tile, but the
        // store step below still runs for it.
        for (int i = 0; i < mainHealthList.size(); i++) {
            MainHealthItemData.MainHealthData mainHealthData = mainHealthList.get(i);
            String value = mainHealthData.value;
            String isalarm = mainHealthData.isalarm;
            // shareValue keeps the raw server value, while value may be replaced for display. An
            // empty reading therefore shows the default string on its tile but stays empty in the
            // stored record.
            String shareValue = mainHealthData.value;
            String productUrl = mainHealthData.product_url;
            if (TextUtils.isEmpty(value)) {
                value = UiUtil.getString(R.string.rs_main_health_default_value);
            }
            switch (mainHealthData.name) {
                case "bloodPressure":
                    mBloodPressureItem.setHealthValue(value);
                    mBloodPressureItem.setHealthValueColorByAlarm(isalarm);
                    mMainHealthAllData.bloodPressure = shareValue;
                    mMainHealthAllData.bloodPressure_alarm = isalarm;
                    mMainHealthAllData.bloodPressure_product_url = productUrl;
                    break;
                case "oxygen":
                    mOxygenItem.setHealthValue(value);
                    mOxygenItem.setHealthValueColorByAlarm(isalarm);
                    mMainHealthAllData.oxygen = shareValue;
                    mMainHealthAllData.oxygen_alarm = isalarm;
                    mMainHealthAllData.oxygen_product_url = productUrl;
                    break;
                case "weight":
                    mWeightItem.setHealthValue(value);
                    mWeightItem.setHealthValueColorByAlarm(isalarm);
                    mMainHealthAllData.weight = shareValue;
                    mMainHealthAllData.weight_alarm = isalarm;
                    mMainHealthAllData.weight_product_url = productUrl;
                    break;
                case "bloodGlucose":
                    mBloodGlucoseItem.setHealthValue(value);
                    mBloodGlucoseItem.setHealthValueColorByAlarm(isalarm);
                    mMainHealthAllData.bloodGlucose = shareValue;
                    mMainHealthAllData.bloodGlucose_alarm = isalarm;
                    mMainHealthAllData.bloodGlucose_product_url = productUrl;
                    break;
                case "ECG":
                    mECGItem.setHealthValue(value);
                    mECGItem.setHealthValueColorByAlarm(isalarm);
                    mMainHealthAllData.ECG = shareValue;
                    mMainHealthAllData.ECG_alarm = isalarm;
                    mMainHealthAllData.ECG_product_url = productUrl;
                    break;
                case "temperature":
                    mBloodTemperatureItem.setHealthValue(value);
                    mBloodTemperatureItem.setHealthValueColorByAlarm(isalarm);
                    mMainHealthAllData.temperature = shareValue;
                    mMainHealthAllData.temperature_alarm = isalarm;
                    mMainHealthAllData.temperature_product_url = productUrl;
                    break;
            }
            LogUtil.d("dev : mMainHealthAllData  " + mMainHealthAllData);
            // The write sits inside the loop, so six items mean six writes. Each write stores the
            // record accumulated so far, under the user signed in now (the fragment may be older
            // than the login). The user's id decides between update and save.
            mMainHealthAllData.userid = SharedPreUtil.getUserId();
            // Looks up by the current user's id, the same id just written to userid.
            MainHealthAllData mainHealthAllData = MainHealthAllDataDao.findById(SharedPreUtil.getUserId());
            if (mainHealthAllData != null) {
                MainHealthAllDataDao.update(mMainHealthAllData);
            } else {
                MainHealthAllDataDao.save(mMainHealthAllData);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(" mainhelath  oncreate ");
        // Needed for onEventMainThread to receive posted readings; paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(" mainhelath  onDestroy ");
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread, so handleData can update the tiles directly.
     */
    public void onEventMainThread(List<MainHealthItemData.MainHealthData> mainHealthList) {
        handleData(mainHealthList);
    }

    @Override
    public void handleAdData(final List<DiscoHeadData.Slide> slidelist) {
        mImgUrlList.clear();
        // The header is removed first and added again only when slides exist. Example: three
        // slides give three image URLs and a visible carousel, and a later empty list leaves no
        // carousel.
        mRootLl.removeView(mHeadView);
        for (int i = 0; i < slidelist.size(); i++) {
            mImgUrlList.add(slidelist.get(i).pic_url);
            mContentUrlList.add(slidelist.get(i).content_url);
        }
        if(null == mHeadView){
            mHeadView = new RollHeaderView(mContext);
        }
        if (mImgUrlList.size() > 0) {
            mHeadView.isShowTitle(false);
            mHeadView.setImgUrl(mImgUrlList, new RollHeaderView.HeaderViewClickListener() {
                @Override
                public void HeaderViewClick(int position) {
                    // The position indexes the slidelist captured from this call, which matches
                    // the order in which the image URLs were added.
                    DiscoNewsDetailActivity.startA(slidelist.get(position).newid, slidelist.get(position).content_url, "type_from_health_ad");
                }
            });
            // Appended as the last child of mRootLl.
            mRootLl.addView(mHeadView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, using the simple class name as the page key.
        RsUmengManage.getInstance().onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        RsUmengManage.getInstance().onPageEnd(getClass().getSimpleName());
    }
}
