package com.quatelix.ihealthkeeper.presenter.view;

import com.quatelix.ihealthkeeper.model.rs.HealthReportAllData;

/**
 * 增加个人指标抽象接口
 */
public interface HealthInputDataView extends IBaseView<HealthReportAllData.HealthReportData>{

}
