/*
 * Hosts one step of the user profile flow: startA packs an argument bundle and a page type into an
 * intent, and on creation the base class calls initView, initData, initListener and then
 * initFragment, which picks the matching fragment and adds it to the container. Pages opened with
 * the register origin flag join the shared container list, so finishContainer can close them
 * together. The top bar's back action is handed to the current fragment.
 */
package com.quatelix.ihealthkeeper.activitys.rs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.fragments.rs.BaseUserFragment;
import com.quatelix.ihealthkeeper.fragments.rs.UserBirthdayFragment;
import com.quatelix.ihealthkeeper.fragments.rs.UserNameFragment;
import com.quatelix.ihealthkeeper.fragments.rs.UserSexHighWeightFragment;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

public class UserContainerActivity extends RsBaseActivity {
	@ViewInject (R.id.top_bar_user_container)
	RsTopBar mTopBar;

	@ViewInject (R.id.tv_desc_user_container)
	TextView mDescTv;

	/**
	 * Set in initData from the intent; initFragment switches on it, so every launching intent must
	 * carry it.
	 */
	private UserPageType mUserPageType;

	private BaseUserFragment fragment = null;
	/**
	 * Begun in initView; initFragment commits it only on a fresh start.
	 */
	private FragmentTransaction trans;
	private Bundle bundle;

	public enum UserPageType {
		USER_SEX_HIGH_WEIGHT_FRAGMENT, // 用户性别 等 fragmentuser_sex_high_weight
		USER_BIRTHDAY_FRAGMENT, // 用户生日
		USER_NAME_FRAGMENT // 用户名称
	}

	private static final String TAG = "USER_FLAG_TAG";
	private static final String USER_PAGE_TYPE = "mine_page_type";

	public void initContentView() {
		setContentView(R.layout.activity_container_user);
	}

	@Override
	public void initData() {
		mUserPageType = (UserPageType) getIntent().getSerializableExtra(USER_PAGE_TYPE);
		bundle = getIntent().getBundleExtra("arg_param1");
		// The bundle must be non-null, since getString is called on it directly. The same key
		// names both the bundle extra and the origin string inside it.
		String mFrowWhereType = bundle.getString("arg_param1");
		if(BaseUserFragment.FROM_REGISTER.equals(mFrowWhereType)){
			// Registered pages stay in the static list until finishContainer finishes them and
			// clears it.
			containerActivityList.add(this);
		}
		
	}

	@Override
	public void initView() {
		trans = getSupportFragmentManager().beginTransaction();
		// Read from the intent: initData, which sets mUserPageType, runs after this.
		if (UserPageType.USER_SEX_HIGH_WEIGHT_FRAGMENT == getIntent().getSerializableExtra(USER_PAGE_TYPE)) {
			mTopBar.setShowLeft(false);
		}
	}

	@Override
	public void initListener() {
		mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {
			@Override
			public void onTopBarRightClick(View v) {
				
			}

			@Override
			public void onTopBarLeftClick(View v) {
				if(fragment != null){
					fragment.finish();
				}
			}
		});
	}
	  @Override
	    public void initFragment(Bundle savedInstanceState) {
		   super.initFragment(savedInstanceState);
		   // On a restore the fragment manager brings back the earlier fragment, so adding a new
		   // one would stack a second copy.
		   if (savedInstanceState == null) {

				switch (mUserPageType) {
				case USER_SEX_HIGH_WEIGHT_FRAGMENT:
					fragment = UserSexHighWeightFragment.instance(bundle);
					break;
				case USER_BIRTHDAY_FRAGMENT:
					fragment = UserBirthdayFragment.instance(bundle);;
					break;
				case USER_NAME_FRAGMENT:
					fragment = UserNameFragment.instance(bundle);;
					// Only the name page hides the description text.
					mDescTv.setVisibility(View.GONE);
					break;
				default:
					break;
				}

				trans.add(R.id.container, fragment).commit();
		   }
	 }
	/**
	 * 启动起始界面
	 */
	public static void startA(Bundle bundle, UserPageType userPageType) {
		Intent intent = new Intent(UiUtil.getContext(), UserContainerActivity.class);
		intent.putExtra("arg_param1", bundle);
		intent.putExtra(USER_PAGE_TYPE, userPageType);
		UiUtil.startActivity(intent);
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void finishA() {
		finish();
	}

}
