package com.quatelix.ihealthkeeper.presenter.view;

import com.quatelix.ihealthkeeper.model.rs.StepCountData;

/**
 * 今日、日均走路，界面逻辑需要实现的方法
 */
public interface StepCountView extends IBaseView<StepCountData> {

}
