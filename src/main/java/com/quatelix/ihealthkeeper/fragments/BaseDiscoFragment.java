/*
 * Base for discovery tabs that show a banner header over a paged XListView of news for one type
 * id. onCreate takes the type id and keyword from the arguments. initData first renders any header
 * and first page cached in SharedPreUtil, then requests both from RsHealthApi, and the responses
 * replace the cached views. Header data fills a RollHeaderView inside mHeaderRl, which is added
 * once as a list header; news pages go through NewsCallBack into infoList and DiscoNewsAdapter.
 * For the "software" type no news list is requested, the header is not cached, and banner taps
 * open app details instead of a news page.
 */
package com.quatelix.ihealthkeeper.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.DiscoNewsDetailActivity;
import com.quatelix.ihealthkeeper.adapter.DiscoNewsAdapter;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.model.DiscoHeadData;
import com.quatelix.ihealthkeeper.model.InfoBean;
import com.quatelix.ihealthkeeper.refresh.XListView;
import com.quatelix.ihealthkeeper.software.AppDetailsActivity2;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.weiget.RollHeaderView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDiscoFragment extends RsBaseFragment implements
		XListView.IXListViewListener {
	public static final String ARG_PARAM1 = "arg_param1";
	public static final String ARG_PARAM2 = "arg_param2";
	public XListView mListView;

	public String mTypeId;
	public String mKeyword = "";
	/**
	 * Pages start at 1. onRefresh resets it, and onLoadMore moves it forward by one (back again
	 * when that page fails).
	 */
	public int pageIndex = 1;

	public RollHeaderView mHeadView;
	private DiscoNewsAdapter mBaseAdapter;
	private List<String> mImgUrlList = null, mContentUrlList = null;
	private List<String> mTitleList = null;
	private List<InfoBean.InfoListBean> infoList;
	public RelativeLayout mHeaderRl;
	public TextView mEmptyView;
	public static final String SOFRWARE = "software";
	/**
	 * Prefix for the header cache key, so a type id such as "12" keeps its header under "head_12"
	 * and its first news page under "12".
	 */
	private static final String HEAD = "head_";// 头数据
	

	@Override
	protected View initContentView(LayoutInflater inflater) {
		// The header container exists before any data, so setData can fill it and add it to the
		// list later.
		mHeaderRl = new RelativeLayout(mContext);
		view = View.inflate(mContext, R.layout.fragment_base_disco, null);
		return view;
	}

	@Override
	protected void initView() {
		LogUtil.d("BaseDiscoFragment initView");
		mListView = (XListView) view.findViewById(R.id.lv_base_disco);
	}

	@Override
	protected void initData() {
		LogUtil.d("BaseDiscoFragment initData");
		mTitleList = new ArrayList<String>();
		mImgUrlList = new ArrayList<String>();
		infoList = new ArrayList<InfoBean.InfoListBean>();
		mContentUrlList = new ArrayList<String>();
		if (!TextUtils.isEmpty(SharedPreUtil.getDiscoNewsData(HEAD + mTypeId))) {
			parseData(SharedPreUtil.getDiscoNewsData(HEAD + mTypeId));
		}
		// The header request goes out for every type, the software type included.
		getServerNewsHeadData();
		if (!SOFRWARE.equals(mTypeId)) {
			if (!TextUtils.isEmpty(SharedPreUtil.getDiscoNewsData(mTypeId))) {
				parseNewsData(SharedPreUtil.getDiscoNewsData(mTypeId), true);
			}
			// pageIndex is 1 here, and true marks the response as a first page that replaces the
			// list and is cached.
			getServerNewsData(mTypeId, String.valueOf(pageIndex), true);
		}

	}

	BaseRequestCallBack headCallback = new BaseRequestCallBack() {

		@Override
		public void onSuccess(String str) {
			LogUtil.d("str >>>>> : " + str);
			if (!SOFRWARE.equals(mTypeId)) {
				SharedPreUtil.saveDiscoNewsData(HEAD + mTypeId, str);
			}
			parseData(str);
		}
	};

	// 访问头视图网络操作
	private void getServerNewsHeadData() {
		RsHealthApi.getDiscoHeadData(mTypeId, headCallback);
	}

	// 访问新闻数据网络操作
	private void getServerNewsData(String typeId, String pageIndex,
			boolean flag) {
		RsHealthApi.getDiscoNewsData(typeId, pageIndex, new NewsCallBack(flag));
	}

	// 对新闻UI更新
	private void parseNewsData(String json, boolean isRefresh) {
		if (json != null) {
			InfoBean homeData = (InfoBean) JsonUtil.jsonToBean(json, InfoBean.class);

			if (homeData != null) {
				setNewsData(homeData, isRefresh);
			}
		}
	}

	private void setNewsData(InfoBean homeData, boolean isRefresh) {
		if (homeData.list != null) {

			// A first page or refresh replaces the rows, and a load-more page (isRefresh false) is
			// appended.
			if (isRefresh) {
				infoList.clear();
			}
			infoList.addAll(homeData.list);
			// 不足一页时关闭上拉加载
			if (homeData.list.size() < 10) {
				// Page size is taken as 10: a page of 7 items turns load-more off, and a full page
				// of 10 turns it on again.
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			// The adapter is created on the first page that arrives, cached or fresh; later pages
			// only notify it.
			if (mBaseAdapter == null) {
				mBaseAdapter = new DiscoNewsAdapter(mListView, infoList,
						mTypeId);

				mListView.setAdapter(mBaseAdapter);
			} else {
				mBaseAdapter.notifyDataSetChanged();
			}
		}
		// Runs even when list is null, so the refresh and load-more indicators stop after every
		// parsed response.
		stopLoad();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows on return to the fragment. The adapter stays null until the first page has
		// arrived.
		if (mBaseAdapter != null) {
			mBaseAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initListener() {
		mListView.setXListViewListener(this);
	}

	// 对头视图UI更新数据
	private void parseData(String json) {
		final DiscoHeadData mDiscoHeadData = JsonUtil.json2Bean(json,
				DiscoHeadData.class);

		if (mDiscoHeadData != null) {

			setData(mDiscoHeadData);
		}

	}

	private void setData(final DiscoHeadData mDiscoHeadData) {

		// The banner view is taken out and put back on each call, so the cached header and then
		// the server header can both be applied in turn.
		mHeaderRl.removeAllViews();
		mImgUrlList.clear();
		mTitleList.clear();
		if (mDiscoHeadData.slidelist != null) {
			for (int i = 0; i < mDiscoHeadData.slidelist.size(); i++) {
				mImgUrlList.add(mDiscoHeadData.slidelist.get(i).pic_url);
				mContentUrlList
						.add(mDiscoHeadData.slidelist.get(i).content_url);
				mTitleList.add(mDiscoHeadData.slidelist.get(i).title);
			}

			// One RollHeaderView is reused across calls.
			if (mHeadView == null) {
				mHeadView = new RollHeaderView(mContext);
			}
			if (mImgUrlList.size() > 0) {
				mHeadView.isShowTitle(true);
				mHeadView.setTitle(mTitleList);
				mHeadView.setImgUrl(mImgUrlList,
						new RollHeaderView.HeaderViewClickListener() {

							@Override
							public void HeaderViewClick(int position) {

								// position indexes the slidelist of the data this listener was
								// created with.
								if (!SOFRWARE.equals(mTypeId)) {
									DiscoNewsDetailActivity
											.startA(
													mDiscoHeadData.slidelist.get(
															position).newid,
													mDiscoHeadData.slidelist
															.get(position).content_url,
													mTypeId);

								} else {

									AppDetailsActivity2.startA(mDiscoHeadData.slidelist.get(
											position).content_url);

								}
							}
						});
				mHeaderRl.addView(mHeadView);
				// Adding mHeaderRl raises the header count, so once it is in the list a second
				// setData (fresh data after cached data) does not add it again.
				if (mListView.getHeaderViewsCount() <= 1) {
					mListView.addHeaderView(mHeaderRl, null, true);
				}

			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mTypeId = getArguments().getString(ARG_PARAM1);
			mKeyword = getArguments().getString(ARG_PARAM2);
			// A missing keyword becomes "" rather than null.
			if (mKeyword == null) {
				mKeyword = "";
			}
		}
	}

	@Override
	public void onRefresh() {
		// Starts again at page 1, and true makes the response replace the list and the cache.
		pageIndex = 1;
		getServerNewsData(mTypeId, String.valueOf(pageIndex), true);

	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		// false makes the response append to infoList instead of replacing it.
		getServerNewsData(mTypeId, String.valueOf(pageIndex), false);
	}

	private class NewsCallBack extends BaseRequestCallBack {
		/**
		 * true for a first page (initial load or refresh), false for a load-more page.
		 */
		private boolean flag;

		public NewsCallBack(boolean flag) {
			this.flag = flag;
		}

		@Override
		public void onSuccess(String str) {
			// Only a first page is cached under the type id, as the first screen shown offline.
			if (flag) {
				SharedPreUtil.saveDiscoNewsData(mTypeId, str);
			}
			parseNewsData(str, flag);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
			// A failed load-more gives its page back, so the next one asks for it again.
			if (!flag) {
				pageIndex--;
			}
			// Ends both pull indicators whether the failed page was a refresh or a load-more.
			stopLoad();
		}
	}

	public void stopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The list's last-refresh label gets the current time on every stop, failures included.
		mListView.setRefreshTime(TransfUtil.formatTime(System
				.currentTimeMillis()));
	}
}
