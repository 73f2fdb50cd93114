package com.quatelix.ihealthkeeper.presenter.view;

import com.quatelix.ihealthkeeper.model.rs.UserData;

/**
 * 首页我的界面抽象接口
 */
public interface MainMineView extends IBaseView<UserData> {

}
