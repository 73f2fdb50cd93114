/*
 * "Mine" tab showing the user's name, health id, points and avatar, with items that open profile,
 * sport target, device, ranking, points, collection, feedback and settings pages. Each tap also
 * sends a Umeng event. Data loads only when SharedPreUtil reports a logged-in user: initData then
 * creates the image loader and presenter and requests the data, and handleData fills the views. A
 * broadcast receiver, registered in initListener and unregistered in onDestroy, lets other screens
 * push a new avatar, name or score. The score is kept in currentIntegral so the points page opens
 * with the latest value.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.FeedBackActivity;
import com.quatelix.ihealthkeeper.activitys.MyCollectionActivity2;
import com.quatelix.ihealthkeeper.activitys.SettingTargetActivity;
import com.quatelix.ihealthkeeper.activitys.rs.MineContainerActivity;
import com.quatelix.ihealthkeeper.activitys.rs.MineDevContainerActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.presenter.MainMinePresenter;
import com.quatelix.ihealthkeeper.presenter.view.MainMineView;
import com.quatelix.ihealthkeeper.utils.ImageLoaderUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsUmengManage;
import com.quatelix.ihealthkeeper.weiget.RsMineItemView;
import com.quatelix.ihealthkeeper.weiget.RsRoundedImageView;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

public class MainMineFragment extends RsBaseFragment<MainMinePresenter> implements MainMineView {
	@ViewInject(R.id.top_bar_main_mine)
	RsTopBar mRsTopBar;

	@ViewInject(R.id.iv_headpic_main_mine)
	RsRoundedImageView mHeadpicIv;
	@ViewInject(R.id.tv_username_main_mine)
	TextView mUsernameTv;
	@ViewInject(R.id.tv_userid_main_mine)
	TextView mUserIdTv;
	@ViewInject(R.id.tv_integral_main_mine)
	TextView mUserScoreTv;

	@ViewInject(R.id.item_main_mine_sport_target)
	RsMineItemView mSportTagetView;

	private ImageLoaderUtil imageLoaderUtil;
	/**
	 * Last known points string, set by handleData or the UPDATE_SCORE broadcast and sent to the
	 * points page as arg_param1; it stays null until one of them runs.
	 */
	private String currentIntegral;
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread and may touch the views
	 * directly.
	 */
	class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.quatelix.ihealthkeeper.UPDATE_USERHEADIMAGE".equals(intent.getAction())){
            	LogUtil.d("gyw  替换图像  ");
            	// 替换图像
            	mHeadpicIv.setImageResource(R.drawable.wd_06_01_icon_toxiang);
            	// Replaces the default avatar just set with the bitmap from
            	// ImageLoaderUtil.getHeadViewBitmap().
            	mHeadpicIv.setImageBitmap(ImageLoaderUtil.getHeadViewBitmap());
            }else if("com.quatelix.ihealthkeeper.UPDATE_USERNAME".equals(intent.getAction())){
            	MainMinePresenter presenter = (MainMinePresenter)p;
    			// The name comes from the "username" extra and is shown as is, without the "set a
    			// nickname" fallback that handleData uses.
    			String username = intent.getStringExtra("username");
    			
    	        mUsernameTv.setText(username);
            }else if("com.quatelix.ihealthkeeper.UPDATE_SCORE".equals(intent.getAction())){
            	MainMinePresenter presenter = (MainMinePresenter)p;
    			// The score arrives in the "user_mine" extra and is saved so a later tap on the
    			// points item passes the updated value.
    			String userScore = intent.getStringExtra("user_mine");
    			
    			currentIntegral = userScore;
    			
    	        mUserScoreTv.setText(String.format(UiUtil.getString(R.string.user_score), currentIntegral));
            }
        }
	}

	private UpdateReceiver updateRec;

	@OnClick({ R.id.rl_main_mine_userinfo, R.id.item_main_mine_sport_target, R.id.item_main_mine_device,
			R.id.item_main_mine_rank, R.id.item_main_mine_integral_desc, R.id.item_main_mine_collection,
			R.id.item_user_suggestion, R.id.item_user_setting })
	void openActivity(View v) {

		// Stays null when the id matches no case, and is still passed to onEvent.
		String eventStr = null;
		switch (v.getId()) {
		case R.id.rl_main_mine_userinfo:
			MineContainerActivity.startA(null, MineContainerActivity.MinePageType.MINE_PERSONAL_DATA_FRAGMENT);
			eventStr = "mine_myInfo";
			break;
		case R.id.item_main_mine_sport_target:
			
			Intent targetIntent = new Intent(mContext, SettingTargetActivity.class);
			UiUtil.startActivity(targetIntent);
			eventStr = "mine_sportTarget";
			break;
		case R.id.item_main_mine_device:
			Bundle bundle = new Bundle();
			// The device list gets "all" as arg_param1 and a marker in arg_param3 saying it was
			// opened from this tab.
			bundle.putString("arg_param1", "all");
			bundle.putString("arg_param3", "type_from_main_mine");
			MineDevContainerActivity.startA(bundle, MineDevContainerActivity.MineDevPageType.MINE_MY_DIVECE_FRAGMENT);
			eventStr = "mine_deviceList";
			break;
		case R.id.item_main_mine_rank:
			MineContainerActivity.startA(null, MineContainerActivity.MinePageType.MINE_LATEST_RANK_FRAMENT);
			eventStr = "mine_myRange";
			break;
		case R.id.item_main_mine_integral_desc:
			Bundle integralBundle = new Bundle();
			// Can be null when the user is not logged in, since neither handleData nor the score
			// broadcast has set it.
			integralBundle.putString("arg_param1", currentIntegral);
			
			MineContainerActivity.startA(integralBundle, MineContainerActivity.MinePageType.MINE_INTEGRAL_DESC_FRAGMENT);
			eventStr = "mine_score";
			break;
		case R.id.item_main_mine_collection: {
			Intent intent = new Intent(mContext, MyCollectionActivity2.class);
			UiUtil.startActivity(intent);
			eventStr = "mine_myCollection";
			break;

		}
		case R.id.item_user_suggestion: {
			Intent feedBackIntent = new Intent(mContext, FeedBackActivity.class);
			UiUtil.startActivity(feedBackIntent);
			eventStr = "mine_suggestion";
			break;
		}
		case R.id.item_user_setting:
			MineContainerActivity.startA(null, MineContainerActivity.MinePageType.MINE_SETTING_FRAGMENT);
			eventStr = "mine_setting";
			break;
		default:
			break;
		}
		// One analytics event per tap, sent after the target page has been started.
		RsUmengManage.getInstance().onEvent(mContext, eventStr);
	}

	@Override
	protected View initContentView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_main_mine, null);
		// Binds the @ViewInject fields and @OnClick handlers to the layout just inflated; without
		// it they stay unbound.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initListener() {

		// Registered on mContext, so the receiver stays active until onDestroy unregisters it.
		updateRec = new UpdateReceiver();
        IntentFilter fd = new IntentFilter();
        fd.addAction("com.quatelix.ihealthkeeper.UPDATE_USERHEADIMAGE");
        fd.addAction("com.quatelix.ihealthkeeper.UPDATE_SCORE");
        fd.addAction("com.quatelix.ihealthkeeper.UPDATE_USERNAME");
        mContext.registerReceiver(updateRec, fd);
	}

	@Override
	protected void initData() {
        // When logged out, nothing loads: p and imageLoaderUtil stay null and the views keep their
        // layout defaults.
        if (SharedPreUtil.getIsLogin()) {
        	imageLoaderUtil = new ImageLoaderUtil();
            p = new MainMinePresenter(mContext, this);
            p.getDataFromServer();
        }
	}

	@Override
	public void handleData(UserData user) {
		LogUtil.d("gyw  user   " + user);
		// A null or empty name shows a prompt to set a nickname instead.
		mUsernameTv.setText(TextUtils.isEmpty(user.username) ? "请设置昵称" : user.username);
		mUserIdTv.setText(String.format(UiUtil.getString(R.string.user_health_id), user.userid));
		
		// A missing points value shows as "0" and is also what the points page receives.
		currentIntegral = TextUtils.isEmpty(user.integral) ? "0" : user.integral;
		mUserScoreTv.setText(String.format(UiUtil.getString(R.string.user_score), currentIntegral));

		// Without a picture URL, the bundled default avatar is shown.
		if (!TextUtils.isEmpty(user.pic))
			imageLoaderUtil.display(mHeadpicIv, user.pic);
		else
			mHeadpicIv.setImageResource(R.drawable.wd_06_01_icon_toxiang);
	}

	@Override
	public void showProgress() {

	}

	@Override
	public void hideProgress() {

	}

	@Override
	public void onResume() {
		super.onResume();

		// Read again on every resume, so a target changed in SettingTargetActivity shows when the
		// user comes back.
		mSportTagetView.setValue(String.valueOf(SharedPreUtil.getTargetSteps()));

		RsUmengManage.getInstance().onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();

		RsUmengManage.getInstance().onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check skips unregistering when initListener never ran.
		if (updateRec != null)
			mContext.unregisterReceiver(updateRec);
	}

}
