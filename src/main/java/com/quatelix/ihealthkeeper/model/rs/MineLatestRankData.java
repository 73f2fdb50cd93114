/*
 * Holds a ranking snapshot. The m-prefixed fields form one entry together with a time and a date.
 * list holds further entries whose u-prefixed fields mirror the m-prefixed ones but carry no time
 * or date. Ranking and step counts are all strings.
 */
package com.quatelix.ihealthkeeper.model.rs;

import java.util.List;

public class MineLatestRankData {

	public String mnickname;
	public String muserid;
	public String mavatar;
	public String mranking;
	public String msteps;

	public String mtime;
	public String mdate;

	public List<MineOtherRankData> list;

	public static class MineOtherRankData {
		public String unickname;
		public String uuserid;
		public String uavatar;
		public String uranking;
		public String usteps;

		@Override
		public String toString() {
			return "MineOtherRankData [unickname=" + unickname + ", uuserid="
					+ uuserid + ", uavatar=" + uavatar + ", uranking="
					+ uranking + ", usteps=" + usteps + "]";
		}

	}

	@Override
	public String toString() {
		return "MineLatestRankData [mnickname=" + mnickname + ", muserid="
				+ muserid + ", mavatar=" + mavatar + ", mranking=" + mranking
				+ ", msteps=" + msteps + ", mtime=" + mtime + ", mdate="
				+ mdate + ", list=" + list + "]";
	}

}
