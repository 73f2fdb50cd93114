/*
 * Holds a sport report: totals for distance, energy, moving time and steps, a time value, and
 * StepDetailList segments that each have a start and end time and their own totals. All values are
 * strings. StepDetailList is declared without static, so each instance needs an enclosing
 * StepDetailData.
 */
package com.quatelix.ihealthkeeper.model;

import java.util.List;

/**
 * 
* @ClassName: StepDetailData
* @Description: 显示运动报告的数据
*
 */
public class StepDetailData {
	public String dis;
	public String energy;
	public String moveTime;
	public String steps;
	public String time;

	public List<StepDetailList> list;

	public class StepDetailList {

		public String dis;
		public String start_time;
		public String end_time;
		public String energy;
		public String steps;
		public String times;

		@Override
		public String toString() {
			return "StepDetailList [dis=" + dis + ", start_time=" + start_time
					+ ", end_time=" + end_time + ", energy=" + energy
					+ ", steps=" + steps + ", times=" + times + "]";
		}

	}

	@Override
	public String toString() {
		return "StepDetailData [dis=" + dis + ", energy=" + energy
				+ ", moveTime=" + moveTime + ", steps=" + steps + ", time="
				+ time + ", list=" + list + "]";
	}

}
