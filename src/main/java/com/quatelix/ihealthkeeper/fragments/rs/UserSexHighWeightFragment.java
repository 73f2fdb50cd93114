/*
 * Collects the user's gender, height and weight with a checkbox and two scale rulers, either as a
 * registration step or to edit a single field from the profile. Arguments read in onCreate choose
 * the mode, initView hides the sections not being edited, and initData loads the stored user and
 * positions the rulers. Listeners keep the fields gender, mHeight and mWeight in step with the
 * controls. The next button either saves locally and opens the birthday step, or sends one value
 * through the presenter, whose handleData callback updates the local user and closes the page.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.UserContainerActivity;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.presenter.MainLoginPresenter;
import com.quatelix.ihealthkeeper.presenter.view.MainLoginView;
import com.quatelix.ihealthkeeper.utils.DisplayUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.ruler.DecimalScaleRulerView;

import de.greenrobot.event.EventBus;

public class UserSexHighWeightFragment extends BaseUserFragment implements MainLoginView {
	@ViewInject(R.id.ll_sex_user) LinearLayout mSexLl;
	@ViewInject(R.id.ll_high_user) LinearLayout mHighLl;
	@ViewInject(R.id.ll_weight_user) LinearLayout mWeightLl;
	@ViewInject(R.id.tv_next_btn_user_contanier) TextView mNextTv;
	@ViewInject(R.id.cb_sex_user) CheckBox mSexCb;
	@ViewInject(R.id.tv_sex_user) TextView mSexTv;
	@ViewInject(R.id.view_high_user) DecimalScaleRulerView mHighView;
	@ViewInject(R.id.tv_user_height_value) TextView mHeightValueTv;
	@ViewInject(R.id.view_weight_user) DecimalScaleRulerView mWeightView;
	@ViewInject(R.id.tv_user_weight_value) TextView mWeightValueTv;

	private UserData user;
	/**
	 * Gender is coded 1 or 2 and the other fields hold the ruler defaults and bounds; the defaults
	 * are used when no user is stored or a stored value is zero.
	 */
	private int gender = 1;
	/**
	 * Height is kept as an int, so any fractional ruler value is dropped when it is stored here.
	 */
	private int mHeight = 170;
	private float mMaxHeight = 220;
	private float mMinHeight = 100;
	private float mWeight = 60f;
	private float mMaxWeight = 300;
	private float mMinWeight = 30f;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments both mode strings stay as inherited, so no section is hidden and the
		// next button matches neither branch in openA.
		if (getArguments() != null) {
			mFromWhereType = getArguments().getString("arg_param1");
			mUpdateType = getArguments().getString("arg_param2");
		}
	}

	@Override protected View initContentView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_user_sex_high_weight, null);
		return view;
	}

	@Override protected void initView() {
		// The button text changes only in the profile mode; in the registration mode the layout
		// text is kept.
		if (FROM_MINE.equals(mFromWhereType)) {
			mNextTv.setText("确定");
		}

		// If mUpdateType matches none of the three types, as in registration, all sections keep
		// the visibility set by the layout.
		if (UPDATE_TYPE_GENDER.equals(mUpdateType)) {
			mSexLl.setVisibility(View.VISIBLE);
			mWeightLl.setVisibility(View.GONE);
			mHighLl.setVisibility(View.GONE);
		} else if (UPDATE_TYPE_HIGH.equals(mUpdateType)) {
			mSexLl.setVisibility(View.GONE);
			mWeightLl.setVisibility(View.GONE);
			mHighLl.setVisibility(View.VISIBLE);
		} else if (UPDATE_TYPE_WEIGHT.equals(mUpdateType)) {
			mSexLl.setVisibility(View.GONE);
			mWeightLl.setVisibility(View.VISIBLE);
			mHighLl.setVisibility(View.GONE);
		}
	}

	@Override protected void initData() {
		// user is null when no row exists for the stored id, and the else branch below then uses
		// the defaults.
		user = UserDao.findById(UserData.class, SharedPreUtil.getUserId());
		mWeightView.setParam(DisplayUtil.dip2px(UiUtil.getContext(), 10), DisplayUtil.dip2px(UiUtil.getContext(), 32),
				DisplayUtil.dip2px(UiUtil.getContext(), 24), DisplayUtil.dip2px(UiUtil.getContext(), 14),
				DisplayUtil.dip2px(UiUtil.getContext(), 9), DisplayUtil.dip2px(UiUtil.getContext(), 12));
		mHighView.setParam(DisplayUtil.dip2px(UiUtil.getContext(), 10), DisplayUtil.dip2px(UiUtil.getContext(), 32),
				DisplayUtil.dip2px(UiUtil.getContext(), 24), DisplayUtil.dip2px(UiUtil.getContext(), 14),
				DisplayUtil.dip2px(UiUtil.getContext(), 9), DisplayUtil.dip2px(UiUtil.getContext(), 12));
		// The presenter is created here, so openA in the profile mode needs initData to have run
		// first.
		p = new MainLoginPresenter(mContext, this);

		if (user != null) {
			// A stored gender other than 1 or 2 leaves the checkbox unchanged and keeps the
			// default gender 1.
			if (1 == user.gender) {
				mSexCb.setChecked(false);
				mSexTv.setText("男");
				gender = 1;
			} else if (2 == user.gender) {
				mSexCb.setChecked(true);
				mSexTv.setText("女");
				gender = 2;
			}

			// A zero height counts as unset, so a stored height of 0 puts the ruler at the default
			// 170.
			if (0 != user.height) {
				mHighView.initViewParam(user.height, mMinHeight, mMaxHeight, 10);
				mHeight = user.height;
			} else {
				mHighView.initViewParam(mHeight, mMinHeight, mMaxHeight, 10);
			}

			if (0f != user.weight) {
				mWeightView.initViewParam(user.weight, mMinWeight, mMaxWeight, 1);
				mWeight = user.weight;
			} else {
				mWeightView.initViewParam(mWeight, mMinWeight, mMaxWeight, 1);
			}
		} else {
			mSexCb.setChecked(false);
			mHighView.initViewParam(mHeight, mMinHeight, mMaxHeight, 10);
			mWeightView.initViewParam(mWeight, mMinWeight, mMaxWeight, 1);
		}

		// The labels are set after the branches so they show whichever values were chosen; mWeight
		// is a float, so 60 is shown as "60.0".
		mWeightValueTv.setText(String.valueOf(mWeight));
		mHeightValueTv.setText(String.valueOf(mHeight));
	}

	@Override protected void initListener() {
		mSexCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Changing gender moves both rulers to that gender's defaults, 160 and 50 or 170
				// and 60, and replaces any values already picked; mHeight and mWeight themselves
				// are set only by the ruler listeners below.
				if (isChecked) {
					gender = 2;
					mSexTv.setText("女");
					mHighView.initViewParam(160, mMinHeight, mMaxHeight, 10);
					mWeightView.initViewParam(50, mMinWeight, mMaxWeight, 1);
					mHeightValueTv.setText(String.valueOf(160));
					mWeightValueTv.setText(String.valueOf(50));
				} else {
					gender = 1;
					mSexTv.setText("男");
					mHighView.initViewParam(170, mMinHeight, mMaxHeight, 10);
					mWeightView.initViewParam(60, mMinWeight, mMaxWeight, 1);
					mHeightValueTv.setText(String.valueOf(170));
					mWeightValueTv.setText(String.valueOf(60));
				}
			}
		});
		mHighView.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {
			@Override public void onValueChange(float value) {
				// The cast truncates, so a ruler value of 172.9 is stored and shown as 172.
				mHeight = (int) value;
				mHeightValueTv.setText(String.valueOf(mHeight));
			}
		});
		mWeightView.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {
			@Override public void onValueChange(float value) {
				mWeight = value;
				mWeightValueTv.setText(String.valueOf(mWeight));
			}
		});
	}

	@OnClick(R.id.tv_next_btn_user_contanier)
	void openA(View view) {
		// In registration the values are written locally before the birthday page opens, and the
		// page opens even when no user is stored.
		if (FROM_REGISTER.equals(mFromWhereType)) {
			saveUserInfo();
			Bundle bundle = new Bundle();
			bundle.putString("arg_param1", FROM_REGISTER);
			UserContainerActivity.startA(bundle, UserContainerActivity.UserPageType.USER_BIRTHDAY_FRAGMENT);
		} else if (FROM_MINE.equals(mFromWhereType)) {
			// Starts as the gender so that an unrecognised update type still sends a value.
			String updateValue = String.valueOf(gender);
			if (UPDATE_TYPE_GENDER.equals(mUpdateType)) {
				updateValue = String.valueOf(gender);
			} else if (UPDATE_TYPE_HIGH.equals(mUpdateType)) {
				updateValue = String.valueOf(mHeight);
			} else if (UPDATE_TYPE_WEIGHT.equals(mUpdateType)) {
				updateValue = String.valueOf(mWeight);
			}
			// The result comes back through showProgress, hideProgress and handleData.
			p.updateUserInfo(mUpdateType, updateValue);
		}
	}

	private void saveUserInfo() {
		// Does nothing when no local user was found.
		if (user != null) {
			user.gender = gender;
			user.height = mHeight;
			user.weight = mWeight;
			UserDao.update(user);
			SharedPreUtil.saveBodyWeight(String.valueOf(mWeight));
			SharedPreUtil.saveBodyHight(String.valueOf(mHeight));
		}
	}

	@Override public void onPause() {
		super.onPause();
	}

	/**
	 * The bundle given here is what onCreate later reads for the two mode strings.
	 */
	public static BaseUserFragment instance(Bundle bundle) {
		UserSexHighWeightFragment fragment = new UserSexHighWeightFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override public void enterNextActivity() {
	}

	@Override public void showProgress() {
		showRsProgress();
	}

	@Override public void hideProgress() {
		dismissRsProgress();
	}

	/**
	 * Writes only the field named by mUpdateType to the local user; height and weight also go to
	 * shared preferences, and gender does not.
	 */
	@Override public void handleData(UserData userData) {
		if (user != null) {
			if (UPDATE_TYPE_GENDER.equals(mUpdateType)) {
				user.gender = gender;
			} else if (UPDATE_TYPE_HIGH.equals(mUpdateType)) {
				user.height = mHeight;
				SharedPreUtil.saveBodyHight(String.valueOf(mHeight));
			} else if (UPDATE_TYPE_WEIGHT.equals(mUpdateType)) {
				user.weight = mWeight;
				SharedPreUtil.saveBodyWeight(String.valueOf(mWeight));
			}
			UserDao.update(user);
		}
		// Posts the FROM_MINE string on the default EventBus so subscribers can refresh before
		// this page finishes.
		EventBus.getDefault().post(FROM_MINE);
		ToastUtil.showShortToast(mContext, "个人资料修改成功");
		finish();
	}
}
