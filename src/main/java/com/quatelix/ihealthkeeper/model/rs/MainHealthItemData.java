/*
 * Wraps the health summary list that MainHealthPresenter parses from JSON and hands to its view.
 * clone turns a single submitted report into the same kind of entry, with its product URL looked
 * up through MainHealthAllDataDao.
 */
package com.quatelix.ihealthkeeper.model.rs;

import com.quatelix.ihealthkeeper.dao.MainHealthAllDataDao;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

public class MainHealthItemData {

	public List<MainHealthData> list;

	@Override
	public String toString() {
		return "MainHealthData [list=" + list + "]";
	}

	public static class MainHealthData {
		public String name;
		public String judge;
		public String value;
		public String isalarm;
		public String product_url;

		@Override
		public String toString() {
			return "MainHealth [isalarm=" + isalarm + ", judge=" + judge
					+ ", name=" + name + ", value=" + value + "]";
		}

	}

	/**
	 * Returns a new list holding exactly one entry. For weight, only the text before the first "/"
	 * is kept, so "65/1.7" becomes "65"; other values are copied whole. The product URL is found
	 * by the current user id and the report name.
	 */
	public static List<MainHealthData> clone(HealthReportAllData.HealthReportData healthReportData) {

		List<MainHealthData> dataList = new ArrayList<>();
		MainHealthData data = new MainHealthData();
		data.name = healthReportData.name;
		data.judge = healthReportData.judge;
		if ("weight".equals(data.name)) {
			data.value = healthReportData.value.split("/")[0];
		} else {
			data.value = healthReportData.value;
		}
		data.isalarm = healthReportData.isalarm;
		data.product_url = MainHealthAllDataDao.findProductUrl(
				SharedPreUtil.getUserId(), healthReportData.name);
		dataList.add(data);

		return dataList;

	}

}
