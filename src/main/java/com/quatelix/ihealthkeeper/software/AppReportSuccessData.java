/*
 * JSON reply of the install report: a message plus per-app entries whose isadd flag the report
 * service compares with "1".
 */
package com.quatelix.ihealthkeeper.software;

import java.util.List;

public class AppReportSuccessData {

	public String msg;
	public List<AppSuccessData> list;
	
	

	@Override
	public String toString() {
		return "AppReportSuccessData [msg=" + msg + ", list=" + list + "]";
	}



	public static class AppSuccessData{
		public String appid;
		public String isadd;
		@Override
		public String toString() {
			return "AppSuccessData [appid=" + appid + ", isadd=" + isadd + "]";
		}
		
	}
	
}
