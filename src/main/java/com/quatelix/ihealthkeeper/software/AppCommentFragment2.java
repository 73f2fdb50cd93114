/*
 * Shows the paged list of user comments for the app whose id and version AppDetailsActivity2 holds
 * in its static fields. initData adds an empty-state label next to the list and asks for page 1.
 * getServerData sends the request, and CommentCallBack passes the reply and its flag to parseData.
 * parseData then calls setData, which updates the good and bad counts and the iscomment marker,
 * and either replaces or extends appCommentList, the list the adapter reads from. A true flag
 * replaces the list (first load, refresh, return from commenting); false appends the next page
 * from onLoadMore.
 */
package com.quatelix.ihealthkeeper.software;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.model.AppCommentBean;
import com.quatelix.ihealthkeeper.refresh.XListView;
import com.quatelix.ihealthkeeper.utils.HealthKeeperApi;
import com.quatelix.ihealthkeeper.utils.ImageLoaderUtil;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.NetWorkUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.view.CircularImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppCommentFragment2 extends RsBaseFragment implements
		XListView.IXListViewListener {

	private TextView mGoodNumTv;
	private TextView mBadNumTv;
	private LinearLayout mGoodLl;
	private LinearLayout mBadLl;
	private ImageView mGoodIv;
	private ImageView mBadIv;
	private TextView mWantCommentBtn;
	private AppCommentAdapter mAppCommentAdapter;
	/**
	 * The adapter holds this same list object, and setData changes it in place before calling
	 * notifyDataSetChanged, so the field must never be reassigned.
	 */
	private List<AppCommentBean.AppComment> appCommentList = new ArrayList<AppCommentBean.AppComment>();
	/**
	 * One-based page number: reset to 1 by onRefresh and onActivityResult, incremented before each
	 * load-more request and put back when that request is not answered.
	 */
	private int pageIndex = 1;
	private XListView mListView;
	private AppCommentBean mAppCommentBean;
	/**
	 * Copied from the latest response; the value "1" makes the comment button show the
	 * already-commented toast.
	 */
	private String iscomment;
	private TextView mEmptyView;
	private ImageLoaderUtil imageLoaderUtil;
	/**
	 * Both codes are 0, and onActivityResult reloads from page 1 only when the request and result
	 * codes both match.
	 */
	public static final int RESULT_CODE = 0;
	private static final int REQUEST_CODE = 0;

	@Override
	protected View initContentView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_app_comment, null);
		return view;
	}

	@Override
	protected void initView() {
		mGoodNumTv = (TextView) view.findViewById(R.id.tv_good_comment_num);
		mBadNumTv = (TextView) view.findViewById(R.id.tv_bad_comment_num);
		mGoodLl = (LinearLayout) view.findViewById(R.id.ll_good_comment_desc);
		mBadLl = (LinearLayout) view.findViewById(R.id.ll_bad_comment_desc);
		mGoodIv = (ImageView) view.findViewById(R.id.iv_good_comment_desc);
		mBadIv = (ImageView) view.findViewById(R.id.iv_bad_comment_desc);
		mWantCommentBtn = (TextView) view.findViewById(R.id.tv_i_want_comment);
		mListView = (XListView) view.findViewById(R.id.lv);
		// Pull-down refresh is switched off. setData and parseData later turn pull-up loading on
		// or off.
		mListView.setPullRefreshEnable(false);

	}

	@Override
	protected void initListener() {
		mListView.setXListViewListener(this);
		mWantCommentBtn.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		// 添加无数据时展示的view
		mEmptyView = new TextView(mContext);
		mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mEmptyView.setText(getString(R.string.comment_empty_dialog));
		mEmptyView.setGravity(Gravity.CENTER);
		mEmptyView.setVisibility(View.GONE);
		// The label is added to the list's parent so it can stand in for the list; parseData
		// attaches it through setEmptyView only when a page comes back empty.
		ViewGroup parent = (ViewGroup) mListView.getParent();
		parent.addView(mEmptyView);
		// The first load counts as a refresh (flag true), so the list starts from an empty state.
		getServerData(String.valueOf(pageIndex), true);

	}

	/**
	 * 获取数据
	 */
	private void getServerData(String pageIndex, boolean flag) {

		// With no network no request is sent, so the loading animations stop here and a load-more
		// gives its page back.
		if (!NetWorkUtil.isNetworkConnected(getActivity())) {
			ToastUtil.showLongToast(getActivity(),
					getString(R.string.no_net));
			stopLoad();
			if (!flag) {
				this.pageIndex--;
			}
		} else {

			// The page sent here is the String parameter, which hides the int field of the same
			// name.
			HealthKeeperApi.getDiscoSoftwareCommentData(
					AppDetailsActivity2.appid,
					AppDetailsActivity2.appversion, pageIndex,
					new CommentCallBack(flag));

		}

	}

	/**
	 * 解析数据
	 * 
	 * @param result
	 * @param flag  true为刷新，否则为加载更多
	 */
	private void parseData(String result, boolean flag) {

		// If json2Bean returns null, only the loading animations are stopped, and the list and
		// counts stay as they were.
		mAppCommentBean = JsonUtil.json2Bean(result, AppCommentBean.class);

		if (mAppCommentBean != null) {
			setData(mAppCommentBean, flag);
			// setData has already run by this point, so an empty page still refreshes the counts.
			// Load-more is then forced off, overriding what setData chose; for example, page 1
			// with 10 items followed by an empty page 2 shows the toast and disables loading.
			if(mAppCommentBean.list.isEmpty()){
				mListView.setEmptyView(mEmptyView);
				if (!flag) {
					ToastUtil.showShortToast(mContext,
							"没有更多评论了");
				}
				
				stopLoad();
				mListView.setPullLoadEnable(false);
			}

		} else {
			stopLoad();
		}
	}

	/**
	 * 设置数据
	 * 
	 * @param mAppCommentBean
	 * @param flag  true为刷新，否则为加载更多
	 */
	private void setData(AppCommentBean mAppCommentBean, boolean flag) {
		mGoodNumTv.setText(String.format(mActivity
				.getString(R.string.app_detail_comment_num),
				TransfUtil.formatNum(mAppCommentBean.good_evaluation)));
		// The good and bad counts share one format string and differ only in the number passed in.
		mBadNumTv.setText(String.format(mActivity
				.getString(R.string.app_detail_comment_num),
				TransfUtil.formatNum(mAppCommentBean.poor_evaluation)));
		iscomment = mAppCommentBean.iscomment;
		
		Log.i("info", "--------mAppCommentBean-" + mAppCommentBean);

	
		
		// Clearing before addAll makes page 1 replace the old rows instead of being appended after
		// them.
		if (flag) {
			appCommentList.clear();
		}
		
		appCommentList.addAll(mAppCommentBean.list);
		
		// The test uses the accumulated total, not the size of this page: 7 rows on page 1 turns
		// load-more off, and exactly 10 turns it on.
		if(appCommentList.size()<10){
			mListView.setPullLoadEnable(false);
		}else{
			mListView.setPullLoadEnable(true);
		}
		
		// The adapter is created once around appCommentList. Later pages only need a notify,
		// because the adapter reads the same list.
		if (mAppCommentAdapter == null) {
			mAppCommentAdapter = new AppCommentAdapter(appCommentList);
			mListView.setAdapter(mAppCommentAdapter);
		} else {
			mAppCommentAdapter.notifyDataSetChanged();
		}
		
		stopLoad();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.tv_i_want_comment:
			
			if(!NetWorkUtil.isNetworkConnected(mContext)){
				ToastUtil.showLongToast(getActivity(),getString(R.string.error_comment_tag));
				break;
			}
			
			// A null result from the package lookup means the app is not installed here, so
			// commenting is refused.
			SysContainAppInfo sysContainAppInfo = SysAppDao.findByPkg(AppDetailsActivity2.packagename);
			if(sysContainAppInfo==null){
				ToastUtil.showShortToast(mContext, "请安装该应用后再评论");
			}else{
				if("1".equals(iscomment)){
					ToastUtil.showShortToast(mContext, "此版本您已经评论过，请不要重复评论");
				}
				
			}
			
			break;

		default:
			break;
		}

	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQUEST_CODE && resultCode == RESULT_CODE){
			LogUtil.d("评论成功...");
			pageIndex = 1;
			// Resetting both the field and the request to page 1, with flag true, reloads the
			// whole list after a comment is posted.
			getServerData(String.valueOf(1), true);
		}
		
	}

	/**
	 * 暂停刷新动画
	 */
	private void stopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Stamps the current local time as the list's last-refresh label.
		mListView.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		getServerData(String.valueOf(pageIndex), true);

	}

	@Override
	public void onLoadMore() {

		// The page is advanced before the request; getServerData (with no network) and
		// CommentCallBack.onFailure step it back for load-more calls.
		pageIndex++;
		getServerData(String.valueOf(pageIndex), false);
	}

	/**
	 * 应用详情评论
	 */
	class AppCommentAdapter extends BaseMyAdapter<AppCommentBean.AppComment> {

		public AppCommentAdapter(List<AppCommentBean.AppComment> list) {
			super(list);
			imageLoaderUtil = new ImageLoaderUtil();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The first use inflates the row and caches its views in the tag; recycled rows reuse
			// the cached holder instead of calling findViewById again.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.lv_app_comment_item, null);
				holder = new ViewHolder();
				holder.mNameTv = (TextView) convertView
						.findViewById(R.id.tv_item_name);
				holder.mTimeTv = (TextView) convertView
						.findViewById(R.id.tv_item_time);
				holder.mContentTv = (TextView) convertView
						.findViewById(R.id.tv_item_content);
				holder.mGoodBadIv = (ImageView) convertView
						.findViewById(R.id.iv_item_good_bad);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AppCommentBean.AppComment item = getItem(position);
			holder.mContentTv.setText(item.content);
			holder.mNameTv.setText(item.comment_username);
			holder.mTimeTv.setText(item.comment_time);
			
			if("1".equals(item.ishigh)){
				holder.mGoodBadIv.setImageResource(R.drawable.ic_launcher);
			}else {
				holder.mGoodBadIv.setImageResource(R.drawable.ic_launcher);
			}
			return convertView;
		}

	}

	/**
	 * Keeps a reference to the caller's list, so the count and items always show its current
	 * contents; an item's id is simply its position.
	 */
	public abstract class BaseMyAdapter<T> extends BaseAdapter {

		public List<T> list;

		public BaseMyAdapter(List<T> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public T getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public abstract View getView(int position, View convertView,
				ViewGroup parent);

	}

	class ViewHolder {
		CircularImage mPicTv;
		TextView mNameTv;
		TextView mTimeTv;
		TextView mContentTv;
		ImageView mGoodBadIv;
		TextView mCommentNumTv;
	}

	/**
	 * Carries the refresh or load-more flag through to parseData. On failure the loading
	 * animations stop and a load-more gives its page back.
	 */
	class CommentCallBack extends BaseRequestCallBack {
		
		/**
		 * The constructor always overwrites this value with the flag the request was made with.
		 */
		private boolean flag = true;
		
		public CommentCallBack(boolean flag) {
			this.flag = flag;
		}

		@Override
		public void onSuccess(String result) {
			LogUtil.d("gyw 评论 : " + result);
			parseData(result,flag);
		}

		@Override
		public void onFailure(HttpException e, String result) {
			e.printStackTrace();
			LogUtil.d(" >>>>> 请求失败 " + result);
			stopLoad();
			if (!flag) {
				pageIndex--;
			}
		}

	}

}
