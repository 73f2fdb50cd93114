/*
 * Shows the user's latest ranking: the presenter fetches it from the server and calls back through
 * MineLatestRankView, and handleData fills the user's own rank, date and steps, then lists the
 * other users. initData creates the presenter and starts the request, so the views must already be
 * set up by initView. Rows are drawn by LatestRankHolde, which styles the first three positions
 * with their own backgrounds and white text, and loads each avatar through the adapter's image
 * loader.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.MineContainerActivity;
import com.quatelix.ihealthkeeper.base.BaseHolder;
import com.quatelix.ihealthkeeper.base.BaseRsAdapter;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.model.rs.MineLatestRankData;
import com.quatelix.ihealthkeeper.presenter.MineLatestRankPresenter;
import com.quatelix.ihealthkeeper.presenter.view.MineLatestRankView;
import com.quatelix.ihealthkeeper.refresh.XListView;
import com.quatelix.ihealthkeeper.utils.ImageLoaderUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.RsRoundedImageView;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

import java.util.List;

/**
 * 最近排行 fragment
 */
public class MineLatestRankFragment extends RsBaseFragment<MineLatestRankPresenter> implements MineLatestRankView{


	@ViewInject(R.id.top_bar_latest_rank_mine)
	RsTopBar mTopBar;
	@ViewInject(R.id.tv_self_rank_mine_latest_rank)
	TextView mSelfRankTv;
	@ViewInject(R.id.tv_self_time_mine_latest_rank)
	TextView mSelfTimeTv;
	@ViewInject(R.id.tv_self_step_mine_latest_rank)
	TextView mSelfStepTv;
	@ViewInject(R.id.lv_latest_rank_mine)
	XListView mListView;

	private View headView;



	@Override
	protected View initContentView(LayoutInflater inflater) {
		// Inflated with no parent and stored in the inherited view field as well as returned.
		view = inflater.inflate(R.layout.fragment_mine_latest_rank, null);
		return view;
	}

	@Override
	protected void initView() {
		// Both pull-to-load and pull-to-refresh are off, so the single request made in initData is
		// the list's only data.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		LogUtil.d(" mListView.getHeaderViewsCount()  :"+mListView.getHeaderViewsCount());
	}

	@Override
	protected void initData() {
		// The presenter is kept in the inherited p and reports back to this fragment through
		// showProgress, hideProgress and handleData.
		p = new MineLatestRankPresenter(mContext, this);
		p.getDataFromSever();

	}


	@Override
	protected void initListener() {
		mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {


			@Override
			public void onTopBarRightClick(View v) {
			}

			// The cast requires the host to be MineContainerActivity; any other host throws
			// ClassCastException.
			@Override
			public void onTopBarLeftClick(View v) {
				((MineContainerActivity)mContext).finish();
			}
		});
	}

	/**
	 * The bundle is not attached, so the fragment is created without arguments.
	 */
	public static RsBaseFragment instance(Bundle bundle) {
		MineLatestRankFragment f = new MineLatestRankFragment();
		return f;
	}

	@Override
	public void showProgress() {
		showRsProgress();
	}

	@Override
	public void hideProgress() {
		dismissRsProgress();
	}

	@Override
	public void handleData(MineLatestRankData mineLatestRankData) {
		// The user's own row is filled first, then the other users' list; mineLatestRankData must
		// not be null.
		setSelfData(mineLatestRankData);
		setOtherData(mineLatestRankData.list);
	}

	  /**
	   * 处理自己的数据
	   * @param mineLatestRankData
	   */
	private void setSelfData(MineLatestRankData mineLatestRankData) {
		mSelfRankTv.setText(mineLatestRankData.mranking);
		mSelfTimeTv.setText(mineLatestRankData.mdate);
		mSelfStepTv.setText(mineLatestRankData.msteps);
	}


	

	/**
	 * //处理其他人数据
	 */
	private void setOtherData(List<MineLatestRankData.MineOtherRankData> mineOtherRankList) {
		// A new adapter is built on each call, replacing whatever list was shown before.
		mListView.setAdapter(new LatestRankAdapter(mListView,mineOtherRankList));
	}

	/**
	 * Creates one LatestRankHolde per row and passes it the inherited mImageLoaderUtil for
	 * avatars; item clicks do nothing.
	 */
	public static class LatestRankAdapter extends BaseRsAdapter<MineLatestRankData.MineOtherRankData>{

		public LatestRankAdapter(ListView listView, List<MineLatestRankData.MineOtherRankData> list) {
			super(listView, list);
		}

		@Override
		public BaseHolder<MineLatestRankData.MineOtherRankData> getHolder() {
			return new LatestRankHolde(mImageLoaderUtil);
		}

		@Override
		public void onItemClickInner(int position) {

		}
	}

	public static class LatestRankHolde extends BaseHolder<MineLatestRankData.MineOtherRankData>{

		@ViewInject(R.id.rl_item_rank_mine_latest_rank)
		RelativeLayout mRankRl;
		@ViewInject(R.id.tv_item_rank_mine_latest_rank)
		TextView mRankTv;
		@ViewInject(R.id.iv_headpic_mine_latest_rank)
		RsRoundedImageView mHeadpicIv;
		@ViewInject(R.id.tv_item_username_mine_latest_rank)
		TextView mUserNameTv;
		@ViewInject(R.id.tv_item_userrank_mine_latest_rank)
		TextView mUserRankTv;

		public LatestRankHolde(ImageLoaderUtil mImageLoaderUtil) {
			this.mImageLoaderUtil = mImageLoaderUtil;
		}

		private ImageLoaderUtil mImageLoaderUtil;
		@Override
		public View initView() {
			// The holder is not the fragment, so its @ViewInject fields are injected here against
			// the inflated row.
			View view = View.inflate(UiUtil.getContext(), R.layout.item_lv_mine_latest_rank, null);
			ViewUtils.inject(this,view);
			return view;
		}

		@Override
		public void refreshView() {
			MineLatestRankData.MineOtherRankData data = getT();
			LogUtil.d(" position : "+ positon+"   getpositon: "+getPositon());

			// Positions 0, 1 and 2 get their own backgrounds and white rank text; any other
			// position, e.g. 3, gets the no4 background and grey #898989. Every branch sets both
			// values, so a row view reused at another position keeps no earlier styling.
			switch (positon) {
				case 0:
					mRankRl.setBackgroundResource(R.drawable.pm_03_04box_no1_bj);
					mRankTv.setTextColor(Color.WHITE);
					break;
				case 1:
					mRankRl.setBackgroundResource(R.drawable.pm_03_04box_no2_bj);
					mRankTv.setTextColor(Color.WHITE);
					break;
				case 2:
					mRankRl.setBackgroundResource(R.drawable.pm_03_04box_no3_bj);
					mRankTv.setTextColor(Color.WHITE);
					break;
				default:
					mRankRl.setBackgroundResource(R.drawable.pm_03_04box_no4_bj);
					mRankTv.setTextColor(Color.parseColor("#898989"));
					break;
			}
			mRankTv.setText(data.uranking);
			mUserNameTv.setText(data.unickname);
			// For usteps 8000 this reads "昨日运动 8000 步".
			mUserRankTv.setText("昨日运动 "+data.usteps+" 步");
			// A null or empty avatar shows the default head picture instead of loading an image.
			if(TextUtils.isEmpty(data.uavatar)){
				mHeadpicIv.setImageResource(R.drawable.wd_06_01_icon_toxiang);
			}else{
				mImageLoaderUtil.display(mHeadpicIv, data.uavatar);
			}
		}
	}

}
