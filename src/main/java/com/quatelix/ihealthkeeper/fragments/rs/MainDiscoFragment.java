/*
 * Builds the discovery screen: a tab strip over a ViewPager whose pages come from a category list
 * fetched from the server. A cached copy from SharedPreUtil is applied first, so tabs can appear
 * before the request returns. Each category becomes a title, a code and a fragment, kept in three
 * parallel lists that the pager adapter reads by position, so setData rebuilds all three together.
 * The top bar's warning badge follows the download table: a content observer on
 * DownloadDao.DOWNLOAD_URI re-runs the status query on each change. The network receiver, download
 * event bus and observer registered in initData are each undone in onDestroy.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.fragments.DiscoMallFragment;
import com.quatelix.ihealthkeeper.fragments.DiscoNewsFragment;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.model.DiscoClassflyData;
import com.quatelix.ihealthkeeper.presenter.MainDiscoPresenter;
import com.quatelix.ihealthkeeper.presenter.view.MainDiscoView;
import com.quatelix.ihealthkeeper.software.DiscoSoftwareFragment2;
import com.quatelix.ihealthkeeper.software.DownloadDao;
import com.quatelix.ihealthkeeper.software.DownloadInfo;
import com.quatelix.ihealthkeeper.software.DownloadManager;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.NetWorkUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsUmengManage;
import com.quatelix.ihealthkeeper.weiget.PagerSlidingTabStrip;
import com.quatelix.ihealthkeeper.weiget.RsDiscoSettingDialog;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements MainDiscoView, but showProgress, hideProgress and handleData are empty; the
 * categories arrive through classflyCallback instead.
 */
public class MainDiscoFragment extends RsBaseFragment<MainDiscoPresenter> implements ViewPager.OnPageChangeListener, MainDiscoView {
    private PagerSlidingTabStrip mTabs;
    private ViewPager mViewPager;
    private RsDiscoSettingDialog mRsDiscoSettingDialog;
    /**
     * Parallel lists indexed by tab position, where entry i of each list describes the same
     * category. They are created in initData before the first parseData call, which clears and
     * refills them.
     */
    private ArrayList<String> titleList = null;
    private ArrayList<String> codeList = null;
    private List<RsBaseFragment> fragmentList = null;

    /**
     * Passed to NetWorkUtil.registerRecivier; tapping it opens the system settings (see
     * openActivity).
     */
    private FrameLayout mNetFl;
    private RsTopBar mTopBar;
    private NetWorkUtil netWorkUtil = null;

    /**
     * Result of the latest status query; only whether it is empty is used.
     */
    private List<DownloadInfo> downloadInfoList;
    private DownloadContentObserver downloadObserver;

    @Override
    protected View initContentView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_main_disco, null);
        return view;
    }

    @Override
    protected void initView() {
        // Reads the inherited view field, so initContentView must have stored it first.
        mTopBar = (RsTopBar) view.findViewById(R.id.top_bar_disco);
        mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tab_strip);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mNetFl = (FrameLayout) view.findViewById(R.id.fl_container);
    }

    @OnClick(
            {
                    R.id.fl_container
            })
    void openActivity(View v) {
        switch (v.getId()) {
            case R.id.fl_container:
                // Opens the platform Settings screen, not a screen of this app.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                RsUmengManage.getInstance().onEvent(mContext, "disco_settings");
                break;
        }
    }

    @Override
    protected void initData() {
        // The presenter must exist before getDiscoSettingData is called at the end of this method.
        p = new MainDiscoPresenter(mContext, this);

        titleList = new ArrayList<>();
        codeList = new ArrayList<>();
        fragmentList = new ArrayList<>();

        netWorkUtil = new NetWorkUtil();
        netWorkUtil.registerRecivier(mNetFl);

        // notifyForDescendants is true, so a change to any URI under DOWNLOAD_URI also refreshes
        // the badge. The Handler binds to the looper of the thread running initData, and onChange
        // is delivered there.
        DownloadManager.getInstance().registerEventBus();
        downloadObserver = new DownloadContentObserver(new Handler());
        UiUtil.getContext().getContentResolver().registerContentObserver(DownloadDao.DOWNLOAD_URI, true, downloadObserver);

        // Sets the badge once at start, because the observer only fires on later changes.
        showDownloadWarn();

        // Cached categories are applied first; if the request below succeeds, setData clears the
        // lists and sets a new adapter built from the fresh copy.
        if (!TextUtils.isEmpty(SharedPreUtil.getDiscoClassflyData())) {
            parseData(SharedPreUtil.getDiscoClassflyData());
        }

        // classflyCallback overrides only onSuccess, so a failed request leaves the cached tabs,
        // or no tabs, in place.
        RsHealthApi.getDiscoClassfly(classflyCallback);

        p.getDiscoSettingData();
    }

    @Override
    protected void initListener() {
        mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {
            @Override
            public void onTopBarRightClick(View v) {
                // Created lazily on the first tap, then reused.
                if (null == mRsDiscoSettingDialog) {
                    mRsDiscoSettingDialog = new RsDiscoSettingDialog(mContext);
                }
                mRsDiscoSettingDialog.show();
                RsUmengManage.getInstance().onEvent(mContext, "disco_contentSettings");
            }

            @Override
            public void onTopBarLeftClick(View v) {

            }
        });
    }


    BaseRequestCallBack classflyCallback = new BaseRequestCallBack() {

        @Override
        public void onSuccess(String result) {

            // The raw response is saved before parsing, so it is cached even if parseData gets
            // null from it.
            SharedPreUtil.saveDiscoClassflyData(result);
            parseData(result);

        }

    };

    private void parseData(String json) {
        DiscoClassflyData mDiscoClassflyData = JsonUtil.json2Bean(json, DiscoClassflyData.class);

        // When json2Bean returns null, the current tabs stay unchanged.
        if (null != mDiscoClassflyData) {
            setData(mDiscoClassflyData);
        }
    }

    /**
     * Example: five categories A to E give news pages for A, B and C, the software page for D and
     * the mall page for E. Three categories give three news pages.
     */
    private void setData(DiscoClassflyData mDiscoClassflyData) {
        titleList.clear();
        codeList.clear();
        fragmentList.clear();

        // With more than three categories, the last two tabs are the software and mall pages
        for (int i = 0; i < mDiscoClassflyData.typelist.size(); i++) {
            titleList.add(mDiscoClassflyData.typelist.get(i).name);
            codeList.add(mDiscoClassflyData.typelist.get(i).en_code);
            if (mDiscoClassflyData.typelist.size() > 3) {
                if (i == mDiscoClassflyData.typelist.size() - 2) {
                    fragmentList.add(DiscoSoftwareFragment2.instance(mDiscoClassflyData.typelist.get(i).en_code, ""));
                } else if (i == mDiscoClassflyData.typelist.size() - 1) {
                    fragmentList.add(DiscoMallFragment.instance(mDiscoClassflyData.typelist.get(i).en_code));
                } else {
                    fragmentList.add(DiscoNewsFragment.instance(mDiscoClassflyData.typelist.get(i).en_code));
                }
            } else {
                fragmentList.add(DiscoNewsFragment.instance(mDiscoClassflyData.typelist.get(i).en_code));
            }


        }

        // A new adapter is set on each rebuild, and the strip is bound to the pager again so its
        // titles follow the rebuilt lists. Page changes reach onPageSelected through the listener
        // set on the strip.
        mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));

        mTabs.setViewPager(mViewPager);
        mTabs.setOnPageChangeListener(this);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void handleData(Object t) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // setDiscoEvPage derives the event from the tab index, so the event depends on tab order,
        // not on the category code.
        RsUmengManage.getInstance().onEvent(mContext, RsUmengManage.setDiscoEvPage(position));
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

    /**
     * Reads the fragment's lists on every call, so it always reflects the latest setData.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from titleList. The other two lists have the same size, because
            // setData adds one entry to all three for each category.
            return titleList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Pages are kept by category code, so a page whose category changed gets its fragment.
            return codeList.get(position).hashCode();
        }
    }

    private void showDownloadWarn() {
        // Show the warning badge while any download is in one of these states
        downloadInfoList = DownloadDao.findAllConditionStatus(DownloadManager.STATE_WAITING, DownloadManager.STATE_DOWANLODING,
                DownloadManager.STATE_PAUSE, DownloadManager.STATE_ERROR, DownloadManager.STATE_COMPULE);
        // A single matching download turns the badge on; an empty result turns it off.
        if (!downloadInfoList.isEmpty()) {
            mTopBar.setShowWarn(true);
        } else {
            mTopBar.setShowWarn(false);
        }
    }

    /**
     * onChange re-runs the whole query and ignores which row changed.
     */
    private class DownloadContentObserver extends ContentObserver {
        public DownloadContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            showDownloadWarn();
            super.onChange(selfChange);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover a fragment whose initData never ran.
        if (netWorkUtil != null) {
            netWorkUtil.unRisterRecivier();
        }
        if (downloadObserver != null) {
            UiUtil.getContext().getContentResolver().unregisterContentObserver(downloadObserver);
        }
        // Balances the registerEventBus call in initData.
        DownloadManager.getInstance().unregisterEventBus();
    }
}
