/*
 * Stores, in one row per user, the latest value, alarm flag and product URL for each of six health
 * types. The xUtils @Id annotation makes userid the database key, and userid is taken from
 * SharedPreUtil when the object is created. The field prefixes match MainHealthPresenter's TYPE_
 * strings.
 */
package com.quatelix.ihealthkeeper.model.rs;

import com.lidroid.xutils.db.annotation.Id;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

public class MainHealthAllData {

	@Id
	public String userid = SharedPreUtil.getUserId();
	/**
	 * Each reading is paired with a matching _alarm field, and both are kept as strings.
	 */
	public String bloodPressure;
	public String bloodPressure_alarm;
	public String ECG;
	public String ECG_alarm;
	public String bloodGlucose;
	public String bloodGlucose_alarm;
	public String oxygen;
	public String oxygen_alarm;
	public String temperature;
	public String temperature_alarm;
	public String weight;
	public String weight_alarm;

	/**
	 * There is one product URL per health type, named with the same prefix as its reading.
	 */
	public String bloodPressure_product_url;
	public String ECG_product_url;
	public String bloodGlucose_product_url;
	public String oxygen_product_url;
	public String temperature_product_url;
	public String weight_product_url;

	@Override
	public String toString() {
		return "MainHealthAllData [userid=" + userid + ", bloodPressure="
				+ bloodPressure + ", bloodPressure_alarm="
				+ bloodPressure_alarm + ", ECG=" + ECG + ", ECG_alarm="
				+ ECG_alarm + ", bloodGlucose=" + bloodGlucose
				+ ", bloodGlucose_alarm=" + bloodGlucose_alarm + ", oxygen="
				+ oxygen + ", oxygen_alarm=" + oxygen_alarm + ", temperature="
				+ temperature + ", temperature_alarm=" + temperature_alarm
				+ ", weight=" + weight + ", weight_alarm=" + weight_alarm
				+ ", bloodPressure_product_url=" + bloodPressure_product_url
				+ ", ECG_product_url=" + ECG_product_url
				+ ", bloodGlucose_product_url=" + bloodGlucose_product_url
				+ ", oxygen_product_url=" + oxygen_product_url
				+ ", temperature_product_url=" + temperature_product_url
				+ ", weight_product_url=" + weight_product_url + "]";
	}

}
