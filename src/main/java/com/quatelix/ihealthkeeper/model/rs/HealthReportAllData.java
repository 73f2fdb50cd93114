/*
 * Carries a health reading to submit and the server's reply to it. Each new HealthReportAllData or
 * HealthReportData reads userid and token from SharedPreUtil in its field initializers. The values
 * therefore reflect what is stored at construction time, not at send time.
 */
package com.quatelix.ihealthkeeper.model.rs;

import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HealthReportAllData {

	public String userid = SharedPreUtil.getUserId();
	public String token = SharedPreUtil.getToken();
	public List<HealthReportData> datalist;

	public static class HealthReportData implements Serializable {
		public String userid = SharedPreUtil.getUserId();
		public String token = SharedPreUtil.getToken();

		// 健康数据
		public String name;
		public String value;
		public String isalarm;
		public String judge;
		public String collect_time;
		/**
		 * type is "auto" unless a caller overwrites it.
		 */
		public String type = "auto";
		public String rs_time;

		public boolean rs_isCanSubmit;// 是否可以提交
		public boolean rs_isCanBack;// 是否可以返回

		public int rs_errorCode; // 心电接口错误码

		/**
		 * ecgDataList starts empty rather than null, so callers can add to it directly. toString
		 * leaves out both it and rs_errorCode.
		 */
		public List<String> ecgDataList = new ArrayList<>();

		@Override
		public String toString() {
			return "HealthReportData [userid=" + userid + ", token=" + token
					+ ", name=" + name + ", value=" + value + ", isalarm="
					+ isalarm + ", judge=" + judge + ", collect_time="
					+ collect_time + ", type=" + type + ", rs_time=" + rs_time
					+ ", rs_isCanSubmit=" + rs_isCanSubmit + ", rs_isCanBack="
					+ rs_isCanBack + "]";
		}

	}

	/**
	 * HealthInputDataPresenter treats isadd equal to "1" as an add and forwards score. Any other
	 * isadd, null included, takes the other branch.
	 */
	public static class HealthReportResponeData {
		public String isadd;
		public String score;

		@Override
		public String toString() {
			return "HealthReportResponeData [isadd=" + isadd + ", score="
					+ score + "]";
		}

	}

}
