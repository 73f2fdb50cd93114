/*
 * Base class for the user-profile fragments, which use a login presenter. It holds string
 * constants for the screen a fragment was opened from and for the profile field names sent when
 * updating, plus a finish helper that closes the host activity.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.presenter.MainLoginPresenter;

/**
 * 用户方面的父类
 */
public abstract class BaseUserFragment extends RsBaseFragment<MainLoginPresenter> {
    // 注册界面进入
    public static final String FROM_REGISTER = "from_register";
    // 我的界面进入
    public static final String FROM_MINE = "from_mine";
    // 我的界面进入
    public static final String FROM_MINE_HEADIMG = "from_mine_headimg";
    // 更新界面进入
    public static final String FROM_UPDATE_IMG_VIEW = "from_update_img_view";

    /********************************* 更新的后台参数类型 ********************************************/
    // 头像
    public static final String UPDATE_TYPE_HEADPIC = "headpic";
    // 昵称
    public static final String UPDATE_TYPE_USENAME = "nickname";
    // 性别
    public static final String UPDATE_TYPE_GENDER = "gender";
    // 身高
    public static final String UPDATE_TYPE_HIGH = "height";
    // 体重
    public static final String UPDATE_TYPE_WEIGHT = "weight";
    // 生日
    public static final String UPDATE_TYPE_BIRTDAY = "age";
    /**
     * Public and not set in this class, so hosts or subclasses assign them.
     */
    public String mFromWhereType;
    public String mUpdateType;

    /**
     * Finishing the host activity also removes this fragment; mActivity comes from the base
     * fragment.
     */
    public void finish() {
        mActivity.finish();
    }

}
