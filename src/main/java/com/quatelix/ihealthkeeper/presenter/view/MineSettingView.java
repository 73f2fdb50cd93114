package com.quatelix.ihealthkeeper.presenter.view;

import com.quatelix.ihealthkeeper.model.AppUpgradeBean;

/**
 * 设置页面抽象接口
 */
public interface MineSettingView extends IBaseView<AppUpgradeBean> {

}
