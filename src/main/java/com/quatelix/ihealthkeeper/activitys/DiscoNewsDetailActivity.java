/*
 * Shows one news item in a web view and lets the user praise, collect or share it. startA passes a
 * news id, a content URL and a type id as extras. initData loads the URL and, when an id is
 * present, requests the item's details; the response marks the item as read in local storage and
 * fills the praise count and the two checkboxes. Praise and collection clicks post to the server
 * and only flip the local state inside the success callback. Sharing needs a logged-in user, and
 * the web view is paused for video types and destroyed with the page.
 */
package com.quatelix.ihealthkeeper.activitys;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivity;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.dao.NewsIsReadDao;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.model.InfoBean;
import com.quatelix.ihealthkeeper.model.NewsDetailData;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;
import com.quatelix.ihealthkeeper.weiget.RsWebView;
import com.quatelix.ihealthkeeper.weiget.ShareDialog;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

/**
 * Description: 发现 - 新闻 - 新闻详情
 */
public class DiscoNewsDetailActivity extends RsBaseActivity {
    public static final String NEWS_ID = "news_id";
    public static final String CONTENT_URL = "content_url";
    public static final String TYPE_ID = "type_id";
    public static final String TYPE_FROM_HEALTH_AD = "type_from_health_ad";
    public static final String TYPE_FROM_HEALTH_PAY = "type_from_health_pay";
    /**
     * String flags shared with the server data and the local read records; setData treats any
     * value other than "0" as set.
     */
    public static final String TRUE = "1";
    public static final String FALSE = "0";
    private String mNewsId;
    private String mContentUrl;
    private String mTypeId;
    private FrameLayout mContainerFl;
    private LinearLayout mBottomLl;
    private LinearLayout mPraiseLl;
    private CheckBox mPraiseCb;
    private TextView mPraiseTv;
    private LinearLayout mCollectionLl;
    private CheckBox mCollectionCb;
    private Animation scaleAnim;
    /**
     * Local praise count, seeded from the detail response and moved by one on each successful
     * praise toggle.
     */
    private int praiseNum;
    private String errorHtml = "";
    private RsTopBar mTopBar;
    /**
     * The share fields and title stay null until the detail response arrives, and share_url and
     * wx_url always receive the same value.
     */
    private String share_url;
    private String wx_url;
    public String title;
    private RsWebView rsWebView;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_disco_news_detail);
    }

    @Override
    public void initView() {
        mTopBar = (RsTopBar) findViewById(R.id.top_bar);
        mContainerFl = (FrameLayout) findViewById(R.id.fl_detail_container);
        mBottomLl = (LinearLayout) findViewById(R.id.ll_bottom_container);
        mPraiseLl = (LinearLayout) findViewById(R.id.ll_bottom_praise);
        mPraiseCb = (CheckBox) findViewById(R.id.cb_bottom_praise);
        mPraiseTv = (TextView) findViewById(R.id.tv_bottom_praise_num);
        mCollectionLl = (LinearLayout) findViewById(R.id.ll_bottom_collection);
        mCollectionCb = (CheckBox) findViewById(R.id.cb_bottom_collection);
    }

    @Override
    public void initData() {
        mContentUrl = getIntent().getStringExtra(CONTENT_URL);
        mNewsId = getIntent().getStringExtra(NEWS_ID);
        mTypeId = getIntent().getStringExtra(TYPE_ID);
        LogUtil.d("gyw  : mTypeId  " + mTypeId + " mContentUrl:   " + mContentUrl);

        // Without a news id no detail request is made, so the count and checkboxes keep their
        // layout defaults.
        if (mNewsId != null) {
            RsHealthApi.getDiscoNewsDetailData(mNewsId, detailCallBack);
        }
        // Purchase pages get a different title and lose both the share button and the bottom
        // praise/collection bar.
        if (TYPE_FROM_HEALTH_PAY.equals(mTypeId)) {
            mTopBar.setCenterText("购买设备");
            setHideView();
        }

        // With no content URL the share button and bottom bar are hidden too; both checks may call
        // setHideView, which is harmless.
        if (mContentUrl == null) {
            setHideView();
        }

        // The web view is built in code and kept in a field so onPause can pause video and
        // onDestroy can detach and destroy it.
        rsWebView = new RsWebView(UiUtil.getContext());
        mContainerFl.addView(rsWebView);
        rsWebView.loadUrl(mContentUrl);
    }

    private void setHideView() {
        mTopBar.setShowRight(false);
        mBottomLl.setVisibility(View.GONE);
    }

    private void parseData(String json) {
        NewsDetailData newsDetailData = JsonUtil.json2Bean(json, NewsDetailData.class);
        if (null != newsDetailData) {
            setData(newsDetailData);
        }
    }

    /**
     * Applies a parsed detail response to the local read record and to the praise and collection
     * controls.
     */
    private void setData(NewsDetailData newsDetailData) {

        //将新闻设置为已读
        InfoBean.InfoListBean data = NewsIsReadDao.findById(newsDetailData.newid);
        // A read record is only inserted when none exists for this id; an existing record is left
        // untouched here.
        if (null == data) {
            data = InfoBean.InfoListBean.clone(newsDetailData);
            data.isRead = TRUE;
            NewsIsReadDao.saveData(data);
        }

        title = newsDetailData.title;
        share_url = wx_url = newsDetailData.share_url;
        praiseNum = newsDetailData.praise;
        mPraiseTv.setText(String.valueOf(praiseNum));
        // The server flags are strings: "0" unchecks the box and any other value checks it.
        if (newsDetailData.ispraise.equals(FALSE)) {
            mPraiseCb.setChecked(false);
        } else {
            mPraiseCb.setChecked(true);
        }
        if (newsDetailData.collect.equals(FALSE)) {
            mCollectionCb.setChecked(false);
        } else {
            mCollectionCb.setChecked(true);
        }
    }

    BaseRequestCallBack detailCallBack = new BaseRequestCallBack() {
        @Override
        public void onSuccess(String result) {
            LogUtil.d(" gyw  DiscoNewsDetail  :  " + result);
            parseData(result);
        }
    };

    @Override
    public void initListener() {
        mPraiseLl.setOnClickListener(this);
        mCollectionLl.setOnClickListener(this);
        mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {
            @Override
            public void onTopBarRightClick(View v) {
                onClick(v);
            }

            @Override
            public void onTopBarLeftClick(View v) {
                onClick(v);
            }
        });

    }

    /**
     * Handles the bottom bar layouts directly and the top bar icons routed through the top bar
     * listener; the scale animation is loaded once and reused for both checkboxes.
     */
    @Override
    public void onClick(View v) {
        if (scaleAnim == null) {
            scaleAnim = AnimationUtils.loadAnimation(this, R.anim.news_detail_bottom_scale);
        }
        switch (v.getId()) {
            case R.id.ll_bottom_praise:

                RsHealthApi.postDiscoNewsDetailPraise(mNewsId, new BaseRequestCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // The count is adjusted from the state before the flip: unchecked with 12
                        // praises becomes checked with 13, checked with 13 becomes unchecked with
                        // 12.
                        if (!mPraiseCb.isChecked()) {
                            praiseNum = praiseNum + 1;
                        } else {
                            praiseNum = praiseNum - 1;
                        }
                        mPraiseCb.setChecked(!mPraiseCb.isChecked());
                        mPraiseTv.setText(String.valueOf(praiseNum));
                        mPraiseCb.startAnimation(scaleAnim);
                    }
                });

                break;
            case R.id.ll_bottom_collection:
                RsHealthApi.postDiscoNewsDetailCollection(mNewsId, new BaseRequestCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // The checkbox is toggled only inside onSuccess, so the box reflects the
                        // server result rather than the tap itself.
                        mCollectionCb.setChecked(!mCollectionCb.isChecked());
                        mCollectionCb.startAnimation(scaleAnim);
                        //通知首页收藏列表更新
                        InfoBean.InfoListBean data = NewsIsReadDao.findById(mNewsId);
                        LogUtil.d("gyw  collection  : " + data);
                        if (null != data) {
                            if (mCollectionCb.isChecked()) {
                                data.isCollection = TRUE;
                            } else {
                                data.isCollection = FALSE;
                            }
                            EventBus.getDefault().post(data);
                            NewsIsReadDao.update(data);
                        }
                    }
                });
                break;
            // Top bar icon ids arrive here through the top bar listener rather than a direct click
            // listener.
            case R.id.iv_top_bar_left:
                finish();
                break;
            case R.id.iv_top_bar_right:
                // Guests are sent to login instead of seeing the share dialog.
                if (!SharedPreUtil.getIsLogin()) {
                    gotoLogin();
                } else {
                    ShareDialog mShareDialog = new ShareDialog(mActivity);
                    mShareDialog.setShareType(ShareDialog.ShareType.SHARE_DETAIL, title, share_url, wx_url);
                }

                break;
        }
    }

    /**
     * Static launcher; typeId picks the page mode, e.g. TYPE_FROM_HEALTH_PAY hides sharing and
     * "video" enables pausing in onPause.
     */
    public static void startA(String newId, String contentUrl, String typeId) {
        Intent intent = new Intent(UiUtil.getContext(), DiscoNewsDetailActivity.class);
        intent.putExtra(NEWS_ID, newId);
        intent.putExtra(CONTENT_URL, contentUrl);
        intent.putExtra(TYPE_ID, typeId);
        UiUtil.startActivity(intent);
    }

    /**
     * 如果为视频显示界面，在activity暂停时停止视频的播放
     */
    @Override
    protected void onPause() {
        super.onPause();
        if ("video".equals(mTypeId)) {
            rsWebView.pauseVideo();
        }
    }

    /**
     * The web view leaves its container and is destroyed with the page, so its media stops too.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rsWebView != null) {
            mContainerFl.removeView(rsWebView);
            rsWebView.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Umeng share SDK so share flows started from the share dialog
        // can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the login page and tells the user that guests must register first.
     */
    public void gotoLogin() {
        MainLoginActivity.startA();
        Toast.makeText(UiUtil.getContext(), "当前为游客用户，请注册后使用", Toast.LENGTH_SHORT).show();

    }
}
