/*
 * Shows software search results for a keyword passed in the Intent by placing a
 * DiscoSoftwareFragment2 in the container, and lets the user search again from the top bar.
 * initData registers a ContentObserver on the download database and shows a warning icon while any
 * download record is waiting, downloading, paused, failed or complete. initData uses the views
 * found in initView, and onDestroy unregisters the observer. Clicks on the search, back, clear and
 * download-manager views are handled in onClick by view id.
 */
package com.quatelix.ihealthkeeper.software;

import android.database.ContentObserver;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.fragments.BaseDiscoFragment;
import com.quatelix.ihealthkeeper.utils.NetWorkUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import java.util.List;

/**
 * 搜索结果界面
 * 
 */
public class SearchResultActivity extends RsBaseActivity{

	/** 搜索关键词的 Intent 参数名*/
	public static final String SEARCH_KEYWORD = "keyword";
	private EditText mSearchEt; 
	private ImageView searchbar_delete_iv;
	private ImageView iv_top_search;
	private LinearLayout searchbar_delete_lv;
	private LinearLayout keyword_lv;
	private LinearLayout mBackLl;
	private ImageView mWarnIv;
	private RelativeLayout mDownloadWareRl;
	private FrameLayout mContainerFl;
	/**
	 * Created only when the Intent carries a keyword; the search click casts it to
	 * DiscoSoftwareFragment2.
	 */
	private RsBaseFragment mFragment;
	/**
	 * The full keyword, which can differ from the shortened text shown in the search box.
	 */
	private String keyword;
	private DownloadContentObserver downloadObserver;
	private List<DownloadInfo> downloadInfoList;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_search_result);
	}

	@Override
	public void initView() {
		searchbar_delete_lv = (LinearLayout) findViewById(R.id.searchbar_delete_lv);
		mBackLl = (LinearLayout) findViewById(R.id.layout_back);
		mWarnIv = (ImageView) findViewById(R.id.iv_warn);
		searchbar_delete_iv = (ImageView) findViewById(R.id.searchbar_delete_iv);
		mSearchEt = (EditText) findViewById(R.id.et_top_search);
		searchbar_delete_lv.setVisibility(View.VISIBLE);
		iv_top_search = (ImageView) findViewById(R.id.iv_top_search);
		keyword_lv = (LinearLayout) findViewById(R.id.keyword_lv);
		mDownloadWareRl = (RelativeLayout) findViewById(R.id.rl_download_warn);
		mContainerFl = (FrameLayout) findViewById(R.id.fl_container);
	}

	@Override
	public void initData() {
		//监听下载数据库
		downloadObserver = new DownloadContentObserver(new Handler());
		// Registered with descendants included, so changes under sub-URIs of DOWNLOAD_URI also
		// refresh the icon. It is unregistered in onDestroy.
		UiUtil.getContext().getContentResolver()
				.registerContentObserver(DownloadDao.DOWNLOAD_URI, true,
						downloadObserver);
		// Sets the icon from the current rows before any change arrives.
		showDownloadWarn();
		
		keyword = getIntent().getStringExtra(SEARCH_KEYWORD);
		if (keyword != null) {
			// Long keywords are shown as their first 10 characters plus "...". For example,
			// "abcdefghijkl" is shown as "abcdefghij...".
			if (keyword.length() > 10) {
				mSearchEt.setText(keyword.substring(0, 10) + "...");
			} else {
				mSearchEt.setText(keyword);
			}
			mFragment = DiscoSoftwareFragment2
					.instance(BaseDiscoFragment.SOFRWARE, keyword);
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.fl_container, mFragment);
			ft.commit();
		}
	}

	@Override
	public void initListener() {
		// This activity is the listener for all four views; onClick tells them apart by id.
		mDownloadWareRl.setOnClickListener(this);
		mBackLl.setOnClickListener(this);
		//搜索框的删除按钮
		searchbar_delete_iv.setOnClickListener(this);
		//搜索按钮
		iv_top_search.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_search:// 点击搜索按钮
			// Without a network, only a toast is shown and no search is made.
			if (!NetWorkUtil.isNetworkConnected(this)) {
				ToastUtil.showShortToast(this, UiUtil.getString(R.string.no_net));
				return;
			}
			String typed = mSearchEt.getText().toString().trim();
			// The shortened keyword shown, left as it is, still stands for the whole keyword.
			if (keyword == null || keyword.length() <= 10 || !typed.equals(keyword.substring(0, 10) + "...")) {
				keyword = typed;
			}
			// Input that is empty after trimming shows a prompt instead of searching.
			if (!keyword.equals("")) {
				//设置关键词，并联网获取数据
				((DiscoSoftwareFragment2) mFragment).setKeyword(keyword, true);
			} else {
				ToastUtil.showShortToast(this,"请输入搜索内容");
			}
			break;
		case R.id.layout_back:// 点击返回按钮
			this.finish();
			break;
		case R.id.searchbar_delete_iv:
			// Only the box is cleared; keyword keeps its value until the next search click.
			mSearchEt.setText("");
			break;
		case R.id.rl_download_warn://点击下载管理按钮
			UiUtil.startActivity(AppManageActivity2.class);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 查找下载数据库
	 */
	private void showDownloadWarn() {
		// Every state except normal and open counts as pending, so a completed but uninstalled
		// download still shows the icon.
		downloadInfoList = DownloadDao.findAllConditionStatus(
				DownloadManager.STATE_WAITING, DownloadManager.STATE_DOWANLODING,
				DownloadManager.STATE_PAUSE, DownloadManager.STATE_ERROR,
				DownloadManager.STATE_COMPULE);
		if (!downloadInfoList.isEmpty()) {
			mWarnIv.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the icon's space in the layout, so the bar does not shift.
			mWarnIv.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 监听数据库
	 *
	 */
	private class DownloadContentObserver extends ContentObserver{

		public DownloadContentObserver(Handler handler) {
			super(handler);
		}

		/**
		 * Delivered through the Handler created in initData, so the icon update runs on that
		 * thread's looper.
		 */
		@Override
		public void onChange(boolean selfChange) {
			showDownloadWarn();
			super.onChange(selfChange);
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when the activity is destroyed before initData ran.
		if(downloadObserver != null){
			UiUtil.getContext().getContentResolver().unregisterContentObserver(downloadObserver);
		}
	}
}
