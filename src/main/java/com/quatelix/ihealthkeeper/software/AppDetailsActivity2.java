/*
 * Shows one app's detail screen, using the app id passed in the launch intent. initData asks for
 * the details. On success, parseData saves the package name and version into static fields, builds
 * a details page and a comments page, and setData fills the header, adds a download button holder
 * and sets up the ViewPager. AppCommentFragment2 reads appid, appversion and packagename from
 * these static fields, so each new detail load overwrites what it sees. The RadioGroup and the
 * ViewPager mirror each other through onCheckedChanged and onPageSelected.
 */
package com.quatelix.ihealthkeeper.software;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.fragments.AppDetailFragment;
import com.quatelix.ihealthkeeper.model.AppDetailBean;
import com.quatelix.ihealthkeeper.model.AppDownloadBean;
import com.quatelix.ihealthkeeper.model.AppListBean;
import com.quatelix.ihealthkeeper.utils.HealthKeeperApi;
import com.quatelix.ihealthkeeper.utils.ImageLoaderUtil;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.NetWorkUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.view.RoundImageView;

import java.util.ArrayList;

public class AppDetailsActivity2 extends RsBaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener{
	private AppDetailBean mAppDetailBean;
	private AppDownloadBean mAppDownloadBean;
	/**
	 * Intent extra key written by startA and read back in initData.
	 */
	public static final String APP_ID = "app_id";
	/**
	 * Page indexes must match the order in which parseData adds the fragments.
	 */
	private static final int APP_DETAIL = 0;	//详情界面
	private static final int APP_COMMENT = 1;	//评论界面
	private ArrayList<RsBaseFragment> mFragmentList = new ArrayList<RsBaseFragment>();
	
	private RoundImageView mAppIconRiv;
	private TextView mAppNameTv;	//应用名称控件
	private TextView mAppDescTv;	//应用简介
	private TextView mAppInfoTv;	//应用信息
	private RadioGroup mAppDetailRg;  //详情与评论
	private RadioButton mDetailRb;	//详情
	private RadioButton mCommentRb;	//评论
	private ViewPager mContainerVp;
	private View mLineView;
	private Intent intent;  //获取传递的app_id参数
	private ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
	private RelativeLayout mDownloadRl; //包含进度条的一个view
	/**
	 * Shared static values, set from the intent and the detail response and read by
	 * AppCommentFragment2.
	 */
	public static String appid;
	public static String appversion;
	public static String packagename;
	private ImageView iv_top_bar_back;
	private TextView tv_top_bar_title;
	private ImageView iv_top_bar_share;
	private AppDetailDownloadHolder downloadHolder;
	

	@Override
	public void initContentView() {
		setContentView(R.layout.app_details_layout2);

	}

	@Override
	public void initView() {
		mAppIconRiv = (RoundImageView) findViewById(R.id.riv_app_icon);
		mAppNameTv = (TextView) findViewById(R.id.tv_app_name);
		mAppDescTv = (TextView) findViewById(R.id.tv_app_desc);
		mAppInfoTv = (TextView) findViewById(R.id.tv_app_info);
		mAppDetailRg = (RadioGroup) findViewById(R.id.rg_app_detail);
		mDetailRb = (RadioButton) findViewById(R.id.rb_detail);
		mCommentRb = (RadioButton) findViewById(R.id.rb_comment);
		mContainerVp = (ViewPager) findViewById(R.id.vp_container);
		mLineView = findViewById(R.id.app_detail_line_view);
		mDownloadRl = (RelativeLayout) findViewById(R.id.rl_app_download_btn);
		iv_top_bar_back = (ImageView) findViewById(R.id.info_top_bar_back);
		tv_top_bar_title = (TextView) findViewById(R.id.info_top_bar_title);
		iv_top_bar_share = (ImageView) findViewById(R.id.info_top_bar_share);
		iv_top_bar_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

	@Override
	public void initData() {
		tv_top_bar_title.setText(getString(R.string.app_detail));
		iv_top_bar_share.setVisibility(View.INVISIBLE);
		intent = getIntent();
		if (intent != null) {
			// If there is no intent, appid keeps whatever value an earlier detail screen left in
			// it.
			appid = intent.getStringExtra(APP_ID);
		}

		if (NetWorkUtil.isNetworkConnected(mActivity)) {
			// Without a network only a toast is shown, and the header, tabs and download area stay
			// as the layout defines them.
			HealthKeeperApi.getDiscoSoftwareDetailData(appid, detailCallback);
		}else{
			ToastUtil.showShortToast(mActivity, getString(R.string.no_net));
		}

	}
	
	 /**
	  * A failed request is only logged, so the screen stays unfilled and the user gets no message.
	  */
	 BaseRequestCallBack detailCallback=new BaseRequestCallBack(){
		 
		 @Override
		public void onSuccess(String result) {
			 parseData(result);
		}

		@Override
		public void onFailure(HttpException e, String result) {
			e.printStackTrace();
			LogUtil.d(" >>>>> 请求失败 " + result);
		}
	 };

	private void parseData(String result) {
		mAppDetailBean = JsonUtil.json2Bean(result, AppDetailBean.class);
		// The list is cleared before the two fragments are added, so it matches getCount of 2; if
		// parsing fails it stays empty.
		mFragmentList.clear();
		if (mAppDetailBean != null) {
			// These are set before AppCommentFragment2 is created, so its first request uses this
			// app's version.
			packagename = mAppDetailBean.packagename;
			appversion = mAppDetailBean.app_version;
			mFragmentList.add(new AppDetailFragment(mAppDetailBean));
			mFragmentList.add(new AppCommentFragment2());
			setData(mAppDetailBean);
		} else {
			// On a parse failure, the "res" field of the raw reply is shown as the message.
			ToastUtil.showLongToast(this, JsonUtil.getJsonValue(result, "res").toString());
		}
	}

	/**
	 * 根据结果设置控件
	 * 
	 * @param mAppDetailBean
	 */
	private void setData(AppDetailBean mAppDetailBean) {
		mLineView.setVisibility(View.VISIBLE);
		mAppDetailRg.setVisibility(View.VISIBLE);
		mDownloadRl.setVisibility(View.VISIBLE);
		
		downloadHolder = new AppDetailDownloadHolder();
		// Builds an AppListBean.AppInfo from the detail bean so the download holder can track this
		// app.
		AppListBean.AppInfo appInfo = AppListBean.AppInfo.clone(mAppDetailBean);
		downloadHolder.setT(appInfo);
		mDownloadRl.addView(downloadHolder.getRootView());
		// Observing starts only once the holder is bound to the app, and onDestroy ends it.
		downloadHolder.startObser();

		mAppIconRiv.setVisibility(View.VISIBLE);
		imageLoaderUtil.display(mAppIconRiv, mAppDetailBean.icon_url);
		mAppNameTv.setText(mAppDetailBean.name);
		mAppDescTv.setText(mAppDetailBean.short_description);
		
		String downloadnum = TransfUtil.formatNum(mAppDetailBean.downloadnum);
		String rating = mAppDetailBean.rating;
		// Turns the byte count into a readable size such as "1.50 MB".
		String app_size = Formatter.formatFileSize(UiUtil.getContext(), mAppDetailBean.app_size);
		// The format string takes the download count, the rating and the size, in that order.
		mAppInfoTv.setText(String.format(getString(R.string.app_detail_info), downloadnum,rating,app_size));
		// The adapter is set only after mFragmentList holds both pages, because getItem indexes
		// the list directly.
		MyAppDetailAdapter mAppDetailAdapter = new MyAppDetailAdapter(getSupportFragmentManager());
		mContainerVp.setAdapter(mAppDetailAdapter);
		
		

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_detail:
			mContainerVp.setCurrentItem(APP_DETAIL);
			break;
		case R.id.rb_comment:
			mContainerVp.setCurrentItem(APP_COMMENT);
			break;

		default:
			break;
		}

	}

	/**
	 * 应用详情Fragments容器适配器
	 */
	class MyAppDetailAdapter extends FragmentPagerAdapter {

		public MyAppDetailAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The count is fixed at two, which holds only after parseData has added both
			// fragments.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

	}

	@Override
	public void initListener() {
		mAppDetailRg.setOnCheckedChangeListener(this);
		mContainerVp.setOnPageChangeListener(this);
		// Checking the details button at start fires onCheckedChanged, which moves the pager to
		// page 0.
		mAppDetailRg.check(R.id.rb_detail);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case APP_DETAIL:
			mAppDetailRg.check(R.id.rb_detail);
			break;
		case APP_COMMENT:
			mAppDetailRg.check(R.id.rb_comment);
			break;

		default:
			break;
		}

	}
	
	/**
	 * Builds the intent with the app id under APP_ID and starts the screen through UiUtil.
	 */
	public static void startA(String appId){
		Intent intent = new Intent(UiUtil.getContext(), AppDetailsActivity2.class);
		intent.putExtra(APP_ID, appId);
		UiUtil.startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The holder exists only if the details were loaded, so the null check covers screens
		// closed before a successful reply.
		if(downloadHolder!=null){
			downloadHolder.stopObser();
		}
	}

}
