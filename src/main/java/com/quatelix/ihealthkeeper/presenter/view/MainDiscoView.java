package com.quatelix.ihealthkeeper.presenter.view;

/**
 * 首页发现界面抽象接口
 */
public interface MainDiscoView extends IBaseView {

}
