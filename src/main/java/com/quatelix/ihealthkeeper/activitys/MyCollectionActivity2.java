/*
 * Shows the user's collected news items in a list that loads more pages on demand. initData first
 * fills the list from the local collection records in NewsIsReadDao, then requests page 1 from the
 * server. Each server page goes through setData and is written back to the local store. EventBus
 * events add or drop single items while the screen is open, and onDestroy unregisters the
 * subscription taken in initData.
 */
package com.quatelix.ihealthkeeper.activitys;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.adapter.DiscoNewsAdapter;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.dao.NewsIsReadDao;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.model.InfoBean;
import com.quatelix.ihealthkeeper.refresh.XListView;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity2 extends RsBaseActivity implements XListView.IXListViewListener  {
	private RsTopBar mTopBar;
	private XListView mListView;
	/**
	 * Created on the first setData call around infoList itself, so later changes to infoList need
	 * only notifyDataSetChanged.
	 */
	private DiscoNewsAdapter mBaseAdapter;
	public RelativeLayout mEmptyView;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_mycollection2);
	}

	@Override
	public void initView() {
		mTopBar = (RsTopBar) findViewById(R.id.top_bar);
		mListView = (XListView) findViewById(R.id.lv_mycollection);
	}

	/**
	 * Backing list shared by the adapter, setData and the EventBus handler; it is cleared and
	 * refilled in place, never reassigned after initData.
	 */
	private List<InfoBean.InfoListBean> infoList;
	@Override
	public void initData() {
		infoList = new ArrayList<>();
		// The empty view is added to the list's own parent, so mListView must already be set by
		// initView; it stays hidden until setEmptyView hands it to the list.
		mEmptyView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_no_data, (ViewGroup) mListView.getParent(), false);
		((TextView) mEmptyView.findViewById(R.id.tv_no_data)).setText("收藏列表暂无数据!");
		mEmptyView.setVisibility(View.GONE);
		((ViewGroup) mListView.getParent()).addView(mEmptyView);
		EventBus.getDefault().register(this);//注册EventBus
		List<InfoBean.InfoListBean> collectionDataList = NewsIsReadDao.findAllCollection();
		LogUtil.d("dev collectionDataList 收藏  :  " + collectionDataList);
		if(collectionDataList != null) {
			setData(collectionDataList,true);
		}
		// Page 1 is requested with refresh set, so a successful reply replaces the locally stored
		// items shown just above.
		getServerData(pageIndex+"", true);
	}

	private int pageIndex = 1;

	private void getServerData(String pageIndex,boolean isRefresh) {
		RsHealthApi.getMyCollectionData(pageIndex, new CollectionCallBack(isRefresh));
	}

	private void parseData(String result, boolean isRefresh) {
		if(result != null) {
			InfoBean infoBean = (InfoBean) JsonUtil.jsonToBean(result, InfoBean.class);
			if(infoBean != null && infoBean.list != null) {
				setData(infoBean.list,isRefresh);
				// Stores each received item locally as read and collected, so the next initData
				// can show them before the server answers.
				updateCache(infoBean.list);
			}
		}
	}

	private void updateCache(List<InfoBean.InfoListBean> list) {
		for (InfoBean.InfoListBean info :
				list) {
			info.isRead = "1";
			info.isCollection = "1";
			NewsIsReadDao.update(info);
		}
	}

	private void setData(List<InfoBean.InfoListBean> list, boolean isRefresh) {
		if (isRefresh) {
			infoList.clear();
		}
		infoList.addAll(list);
		// Treats 10 as the page size: a page of 7 items turns load-more off, while a full page of
		// 10 leaves it on.
		if(list.size() < 10){
			mListView.setPullLoadEnable(false);
		}else {
			mListView.setPullLoadEnable(true);
		}
		// Only an empty batch installs the empty view; a later non-empty refresh does not remove
		// it.
		if(list.size() == 0) {
			mListView.setEmptyView(mEmptyView);
		}
		if (mBaseAdapter == null) {
			mBaseAdapter = new DiscoNewsAdapter(mListView,infoList,"");
			mListView.setAdapter(mBaseAdapter);
		} else {
			mBaseAdapter.notifyDataSetChanged();
		}
		stopLoad();
	}

	@Override
	public void initListener() {
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(false);
		mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {
			@Override
			public void onTopBarLeftClick(View v) {
				finish();
			}

			@Override
			public void onTopBarRightClick(View v) {

			}
		});
	}

	public void stopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(TransfUtil.formatTime(System.currentTimeMillis()));
	}

	private class CollectionCallBack extends BaseRequestCallBack {
		/**
		 * Carries the request's isRefresh choice into parseData, deciding whether the reply clears
		 * infoList or appends to it.
		 */
		private boolean flag;

		public CollectionCallBack(boolean flag) {
			this.flag = flag;

		}

		@Override
		public void onSuccess(String result) {
			parseData(result, flag);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The counter is advanced before the request, and the new page is appended rather than
		// replacing the list.
		pageIndex++;
		getServerData(pageIndex+"", false);
	}

	/**
	 * Receives collection changes on the main thread. An item whose isCollection is "0" is
	 * removed; any other value adds it unless an equal item is present, both matched through the
	 * item's equals.
	 */
	public void onEventMainThread(InfoBean.InfoListBean data) {
		LogUtil.d("dev collection oneventBUS: " + data);
		if ("0".equals(data.isCollection)) {
			infoList.remove(data);
		} else {
			if(!infoList.contains(data)) {
				infoList.add(data);
			}
		}
		mBaseAdapter.notifyDataSetChanged();
		if(infoList.isEmpty()) {
			mListView.setEmptyView(mEmptyView);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
