package com.quatelix.ihealthkeeper.presenter.view;

import com.quatelix.ihealthkeeper.model.rs.HealthCountAllData;

import java.util.List;

/**
 * 健康统计界面抽象接口
 */
public interface HealthCountView extends IBaseView<List<HealthCountAllData.HealthCountData>>{
	
}
