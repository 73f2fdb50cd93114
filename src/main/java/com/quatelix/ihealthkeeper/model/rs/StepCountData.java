/*
 * Holds step statistics in two shapes: top-level totals for one span between starttime and
 * endtime, and a paged list of StepCountDay entries keyed by statday.
 */
package com.quatelix.ihealthkeeper.model.rs;

import java.util.List;

public class StepCountData {

	/**
	 * dis and moveTime are longs and steps is an int, but energy is a string, so callers must
	 * convert energy themselves.
	 */
	public long dis;
	public String starttime;
	public String endtime;
	public String energy;
	public long moveTime;
	public int steps;

	/**
	 * The paging fields are strings, as in HealthCountAllData.
	 */
	public String totalnum;
	public String pageSize;
	public String num;
	public List<StepCountDay> list;

	public static class StepCountDay {
		public long dis;
		public String energy;
		public String statday;
		public int steps;

		@Override
		public String toString() {
			return "StepCountDay [dis=" + dis + ", energy=" + energy
					+ ", statday=" + statday + ", steps=" + steps + "]";
		}

	}

	@Override
	public String toString() {
		return "StepCountData [dis=" + dis + ", starttime=" + starttime
				+ ", endtime=" + endtime + ", energy=" + energy + ", moveTime="
				+ moveTime + ", steps=" + steps + ", totalnum=" + totalnum
				+ ", pageSize=" + pageSize + ", num=" + num + ", list=" + list
				+ "]";
	}

}
