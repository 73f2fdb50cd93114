/*
 * Home health screen contract: list data arrives through handleData, and slide entries through
 * handleAdData.
 */
package com.quatelix.ihealthkeeper.presenter.view;

import com.quatelix.ihealthkeeper.model.DiscoHeadData;
import com.quatelix.ihealthkeeper.model.rs.MainHealthItemData;

import java.util.List;

/**
 * 首页健康界面抽象接口
 */
public interface MainHealthView extends IBaseView<List<MainHealthItemData.MainHealthData>>{
	void handleAdData(List<DiscoHeadData.Slide> data);
}
