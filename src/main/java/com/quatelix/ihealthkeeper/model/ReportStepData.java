/*
 * Request body for reporting steps: user ID, token, rank flag, a count and ReportsInfo periods,
 * each with start and end time, steps, distance, energy and times, all kept as strings.
 */
package com.quatelix.ihealthkeeper.model;

import java.util.List;

/**
 * 
* @ClassName: ReportStepData
* @Description: 汇报步数接口
*
 */
public class ReportStepData {

	public String userid;
	public String token;
	public String isrank;
	public String num;
	/**
	 * num is set separately; nothing in this class keeps it equal to the size of reports.
	 */
	public List<ReportsInfo> reports;

	public static class ReportsInfo {

		public String start_time;
		public String end_time;
		public String steps;
		public String dis;
		public String energy;
		public String times;

		@Override
		public String toString() {
			return "ReportsInfo [start_time=" + start_time + ", end_time="
					+ end_time + ", steps=" + steps + ", dis=" + dis
					+ ", energy=" + energy + ", times=" + times + "]";
		}

	}

	@Override
	public String toString() {
		return "ReportStepData [userid=" + userid + ", token=" + token
				+ ", isrank=" + isrank + ", num=" + num + ", reports="
				+ reports + "]";
	}

}
