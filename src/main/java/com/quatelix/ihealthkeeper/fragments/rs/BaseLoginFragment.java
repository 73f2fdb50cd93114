package com.quatelix.ihealthkeeper.fragments.rs;

import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.presenter.MainLoginPresenter;
import com.quatelix.ihealthkeeper.presenter.view.MainLoginView;

/**
 * 登录、注册界面的父类
 */
public abstract class BaseLoginFragment extends RsBaseFragment<MainLoginPresenter> implements MainLoginView {

    /**
     * This closes the whole host activity, not just this fragment. mActivity must already be set
     * when it is called.
     */
    public void finish() {
        mActivity.finish();
    }

}
