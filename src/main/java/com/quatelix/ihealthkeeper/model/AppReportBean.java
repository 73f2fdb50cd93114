/*
 * Request body for reporting installed apps. It carries the device maker, model and ID, the user
 * ID, token and type, plus one AppReportId per app with its local and update versions, query ID
 * and code.
 */
package com.quatelix.ihealthkeeper.model;

import java.util.List;

/**
 * app 应用汇报
 * 
 */
public class AppReportBean {

	public String man;
	public String model;
	public String devid;
	public String userid;
	public String token;
	public String type;
	public List<AppReportId> list;

	public static class AppReportId {
		public String app_id;
		public String local_version;
		public String up_version;
		public String query_id;
		public String code;

		@Override
		public String toString() {
			return "AppReportId [app_id=" + app_id + ", local_version="
					+ local_version + ", up_version=" + up_version
					+ ", query_id=" + query_id + ", code=" + code + "]";
		}
	}

	@Override
	public String toString() {
		// userid, token and type are left out of this text.
		return "AppReportBean [man=" + man + ", model=" + model + ", devid="
				+ devid + ", list=" + list + "]";
	}

}
