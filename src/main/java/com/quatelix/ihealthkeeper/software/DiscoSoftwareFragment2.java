/*
 * Shows a paged list of apps fetched from the server for a keyword, in a list view with
 * pull-to-load-more. initData, a tap on the empty view, setKeyword and onLoadMore all go through
 * getServerSoftwareData. That method's SoftwareCallBack carries a flag: true replaces the list and
 * false appends a page. Successful replies are parsed and merged by setSoftWareData into
 * softwareList, the one list the adapter shows, while failures show the empty view. The adapter's
 * observation starts when the adapter is first made and on every resume, and stops on pause.
 */
package com.quatelix.ihealthkeeper.software;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.fragments.BaseDiscoFragment;
import com.quatelix.ihealthkeeper.model.AppListBean;
import com.quatelix.ihealthkeeper.utils.DisplayUtil;
import com.quatelix.ihealthkeeper.utils.HealthKeeperApi;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class DiscoSoftwareFragment2 extends BaseDiscoFragment {

	/** 列表显示最大数量 */
	private static final int TOTAL_SIZE = 50;
	private SoftwareAdapter mSoftwareAdapter;
	private List<AppListBean.AppInfo> softwareList = null;
	/** The "no more data" footer last added; a new search or a retry takes it away. */
	private TextView mNoMoreTv;

	/**
	 * Builds the fragment with the type id and keyword packed into its arguments under ARG_PARAM1
	 * and ARG_PARAM2.
	 */
	public static RsBaseFragment instance(String typeId, String keyword) {
		DiscoSoftwareFragment2 fragment = new DiscoSoftwareFragment2();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, typeId);
		args.putString(ARG_PARAM2, keyword);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initData() {

		// The list is made once here and later handed to the adapter, so later loads must change
		// it in place rather than replace it.
		softwareList = new ArrayList<AppListBean.AppInfo>();
		// 初始化无网络数据显示View
		mEmptyView = new TextView(mContext);
		// The id lets onClick tell taps on this view apart; the view is then added to the list's
		// parent, which must be a ViewGroup for the cast to hold.
		mEmptyView.setId(R.id.tv_empty);
		mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mEmptyView.setText(UiUtil.getString(R.string.disco_software_nonetdata));
		mEmptyView.setGravity(Gravity.CENTER);
		mEmptyView.setVisibility(View.GONE);
		((ViewGroup) mListView.getParent()).addView(mEmptyView);
		mListView.setDivider(null);
		mListView.setPullRefreshEnable(false);

		// super.initData runs only when there is no keyword, but the first page is fetched either
		// way, with replace.
		if (TextUtils.isEmpty(mKeyword)) {
			super.initData();
		}
		getServerSoftwareData(mKeyword, String.valueOf(pageIndex), true);
	}

	@Override
	protected void initListener() {
		super.initListener();
		mEmptyView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_empty:
			// Retries the current page with replace, so whatever the list held is cleared when the
			// reply arrives.
			getServerSoftwareData(mKeyword, String.valueOf(pageIndex), true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter exists only after the first successful load; redrawing here brings the rows
		// up to date after the fragment was away.
		if (mSoftwareAdapter != null) {
			mSoftwareAdapter.startObser();
			mSoftwareAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mSoftwareAdapter != null) {
			mSoftwareAdapter.stopObser();
		}
	}

	/**
	 * Starts a new search from page 1; flag true clears the shown list on success, false appends
	 * the result to it.
	 */
	public void setKeyword(String keyword, boolean flag) {
		this.mKeyword = keyword;
		pageIndex = 1;
		getServerSoftwareData(keyword, String.valueOf(1), flag);
	}

	/**
	 * The request sends the field mKeyword, which setKeyword sets before calling here, together
	 * with the page number as text.
	 */
	public void getServerSoftwareData(String keyword, String pageIndex,
			boolean flag) {
		HealthKeeperApi.getDiscoSoftwareData(mKeyword, pageIndex,
				new SoftwareCallBack(flag));
	}

	protected void parseSoftWareData(String str, boolean flag) {
		AppListBean mSoftWare = JsonUtil.json2Bean(str, AppListBean.class);
		// A reply that does not parse leaves both the list and the loading state as they were.
		if (mSoftWare != null) {
			setSoftWareData(mSoftWare, flag);
		}
	}

	class SoftwareCallBack extends BaseRequestCallBack {

		private boolean flag;

		public SoftwareCallBack(boolean flag) {
			this.flag = flag;
		}

		@Override
		public void onSuccess(String str) {
			parseSoftWareData(str, flag);
		}

		@Override
		public void onFailure(HttpException exception, String msg) {
			// The empty view keeps its no-network text here. Tapping it retries the current page
			// with replace. A failed load-more gives its page back.
			mListView.setEmptyView(mEmptyView);
			if (!flag) {
				pageIndex--;
			}
			stopLoad();
		}
	}

	private void setSoftWareData(AppListBean mSoftWare, boolean flag) {
		if (mSoftWare.list != null) {
			// A page of fewer than 10 items turns load-more off, e.g. a page of 7 disables it
			// while a page of 10 keeps it on.
			if (mSoftWare.list.size() < 10) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}

			if (flag) {
				softwareList.clear();
				mListView.removeFooterView(mNoMoreTv);
			}
			softwareList.addAll(mSoftWare.list);
			// The no-data text, formatted with the keyword, shows only when the whole list is
			// empty; an empty page appended to earlier rows does not show it.
			if (softwareList.isEmpty()) {
				mEmptyView.setText(String.format(
						UiUtil.getString(R.string.disco_software_nodata),
						mKeyword));
				mListView.setEmptyView(mEmptyView);
			}
			// With pages of 10 the list reaches 50 after the fifth page; load-more then stops and
			// a footer says there is no more data.
			if (softwareList.size() >= TOTAL_SIZE) {
				// 禁止上拉加载更多
				mListView.setPullLoadEnable(false);
				// 显示没有更多数据
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(
								UiUtil.getContext(), 60));
				TextView tv = new TextView(UiUtil.getContext());
				tv.setLayoutParams(params);
				tv.setGravity(Gravity.CENTER);
				tv.setText("没有更多数据啦!");
				mListView.addFooterView(tv);
				mNoMoreTv = tv;
			}

			// The first successful load creates the adapter over softwareList and attaches it;
			// later loads only redraw it.
			if (mSoftwareAdapter == null) {
				mSoftwareAdapter = new SoftwareAdapter(mListView, softwareList);
				mListView.setAdapter(mSoftwareAdapter);
				mSoftwareAdapter.startObser();
			} else {
				mSoftwareAdapter.notifyDataSetChanged();
			}
		}
		// Runs even when the reply has no list, so the list view's loading state still ends.
		stopLoad();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request; onFailure steps it back when this load-more
		// fails.
		pageIndex++;
		getServerSoftwareData(mKeyword, String.valueOf(pageIndex), false);
	}

	/**
	 * Shows softwareList using DiscoSoftwareAdapter's ShowType.NOAML layout.
	 */
	private class SoftwareAdapter extends DiscoSoftwareAdapter {

		public SoftwareAdapter(ListView mListView, List<AppListBean.AppInfo> mList) {
			super(mListView, mList, DiscoSoftwareAdapter.ShowType.NOAML);
		}
	}
}
