/*
 * Holds one page of health statistics. The top-level fields describe the query and its paging, and
 * list holds one HealthCountData per entry. HealthCountPresenter parses server JSON into this type
 * and passes list to its view. HealthCountData.clone builds a single entry from a submitted
 * HealthReportData so it can be posted as an event.
 */
package com.quatelix.ihealthkeeper.model.rs;

import java.io.Serializable;
import java.util.List;

public class HealthCountAllData implements Serializable {
	public String type;
	public String stattype;
	/**
	 * The paging counters are strings, not numbers, so any arithmetic on them needs parsing first.
	 */
	public String totalnum;
	public String pageSize;
	public String num;
	public List<HealthCountData> list;

	public static class HealthCountData {
		public String hid;
		public String time;
		public String isalarm;
		public String judge;
		public String value;
		public String statday;
		public String data;
		public String hdata;
		public String ldata;
		public String tem;
		public String weight;
		public String bmi;
		public String fat_rate;
		public String muscle_rate;
		public String water_rate;
		public String bone_rate;
		public String bmr;
		public String visceral_level;

		@Override
		public String toString() {
			return "HealthCountData [hid=" + hid + ", time=" + time
					+ ", isalarm=" + isalarm + ", judge=" + judge + ", value="
					+ value + ", statday=" + statday + ", data=" + data
					+ ", hdata=" + hdata + ", ldata=" + ldata + ", tem=" + tem
					+ ", weight=" + weight + ", bmi=" + bmi + ", fat_rate="
					+ fat_rate + ", muscle_rate=" + muscle_rate
					+ ", water_rate=" + water_rate + ", bone_rate=" + bone_rate
					+ ", bmr=" + bmr + ", visceral_level=" + visceral_level
					+ "]";
		}

		/**
		 * Copies only five fields. The report's name becomes hid and rs_time becomes time, while
		 * statday, weight, bmi and every other field stay null. The argument must be non-null
		 * because its fields are read directly.
		 */
		public static HealthCountData clone(HealthReportAllData.HealthReportData healthReportData) {
			HealthCountData data = new HealthCountData();
			data.hid = healthReportData.name;
			data.time = healthReportData.rs_time;
			data.isalarm = healthReportData.isalarm;
			data.judge = healthReportData.judge;
			data.value = healthReportData.value;
			return data;
		}

	}

	@Override
	public String toString() {
		return "HealthCountAllData [type=" + type + ", stattype=" + stattype
				+ ", totalnum=" + totalnum + ", pageSize=" + pageSize
				+ ", num=" + num + ", list=" + list + "]";
	}

}
