package com.quatelix.ihealthkeeper.presenter.view;

import com.quatelix.ihealthkeeper.model.rs.MineLatestRankData;

/**
 * 我的-->天量界面得到的数据
 */
public interface MineLatestRankView extends IBaseView<MineLatestRankData> {

}
