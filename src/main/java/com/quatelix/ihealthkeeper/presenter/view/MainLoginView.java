package com.quatelix.ihealthkeeper.presenter.view;

import com.quatelix.ihealthkeeper.model.rs.UserData;

/**
 * 登录相关的界面逻辑都在这里
 */
public interface MainLoginView extends IBaseView<UserData> {

    /**
     * 进入主页面
     */
    void enterNextActivity();
}
