/*
 * Displays a score passed in as a string argument. instance attaches the caller's bundle, onCreate
 * reads the "arg_param1" string from it into currentIntegral, and initData writes that value into
 * the score TextView. The top bar's left button finishes the hosting MineContainerActivity.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.MineContainerActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.presenter.MineLatestRankPresenter;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

public class MineIntegralDescFragment extends
		RsBaseFragment<MineLatestRankPresenter> {

	@ViewInject(R.id.top_bar_integral_desc_mine)
	RsTopBar mTopBar;

	@ViewInject(R.id.tv_current_score_integral_desc)
	TextView mCurrentScoreTv;

	private String currentIntegral;

	/**
	 * Private, so callers outside this class must build the bundle with the literal key
	 * "arg_param1".
	 */
	private static String ARG_PARAM1 = "arg_param1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments currentIntegral stays null, and that null is what initData passes to
		// setText.
		if (getArguments() != null) {
			currentIntegral = getArguments().getString(ARG_PARAM1);
		}
	}

	@Override
	protected View initContentView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_mine_integral_desc, null);
		return view;
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

		// Runs after onCreate has read the arguments, so the value from the bundle is available
		// here.
		mCurrentScoreTv.setText(currentIntegral);
	}

	@Override
	protected void initListener() {
		mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {

			@Override
			public void onTopBarRightClick(View v) {

			}

			@Override
			public void onTopBarLeftClick(View v) {
				((MineContainerActivity) mContext).finish();
			}
		});
	}

	public static RsBaseFragment instance(Bundle bundle) {

		MineIntegralDescFragment mLadestRankFragment = new MineIntegralDescFragment();
		// The bundle is attached unchanged; onCreate reads the score string from it.
		mLadestRankFragment.setArguments(bundle);
		return mLadestRankFragment;
	}
}
