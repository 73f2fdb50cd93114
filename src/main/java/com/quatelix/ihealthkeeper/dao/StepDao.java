/*
 * Queries and maintains step records for the user id held in SharedPreUtil, using the shared
 * DbUtils handle captured when the class loads, so RsHealthDbClient.setDbClient must run first.
 * Daily figures come from SQL sum() over the rows of one formatted date. A sum over no rows is
 * null, which each reader checks and turns into 0 or a null result. Rows carry a flag, 0 until
 * reported and 1 after updateFlag, and deleteHistoryData removes reported rows older than three
 * days.
 */
package com.quatelix.ihealthkeeper.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.quatelix.ihealthkeeper.model.StepData;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;

import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

public class StepDao {

	private static DbUtils mDbUtils = RsHealthDbClient.getDbClient();


	static {
		RsHealthDbClient.crateTable(StepData.class);
	}

	/**
	 * Adds up actTime over every row of the given day for the current user; 0 when the day has no
	 * rows or the query fails.
	 */
	public static long findSumActTime(long timeMillis) {
		long sumActTime = 0L;
		try {
			DbModel mDbModel = mDbUtils
							.findDbModelFirst(Selector
											.from(StepData.class)
											.select("sum(actTime)")
											.where("date","=", TransfUtil.formatDate(timeMillis))
											.and("userid","=", SharedPreUtil.getUserId()));
			if (mDbModel != null	&& mDbModel.getString("sum(actTime)") != null)
				sumActTime = mDbModel.getLong("sum(actTime)");
		} catch (DbException e) {
			e.printStackTrace();
		}

		return sumActTime;
	}

	/**
	 * Same totals as findSumValue, but rows whose hour equals the given hour are left out. The
	 * result is null when nothing else is stored for that day or the query fails.
	 */
	public static Object[] findSumPreValue(long timeMillis,int hour) {
		Object[] objAry = null;
		try {
			objAry = new Object[4];
			DbModel mDbModel = mDbUtils
							.findDbModelFirst(Selector
											.from(StepData.class)
											.select("sum(caloriesValue)",
															"sum(distanceValue)",
															"sum(stepValue)",
															"sum(actTime)")
											.where("date",
															"=",
															TransfUtil.formatDate(timeMillis))
											.and("userid","=", SharedPreUtil.getUserId())
											.and("hour","!=", hour));
			if (mDbModel != null
							&& mDbModel.getString("sum(stepValue)") != null) {
				// Array order differs from the select order: 0 is steps as int, 1 calories and 2
				// distance as float, 3 active time as long.
				objAry[0] = mDbModel.getInt("sum(stepValue)");
				objAry[1] = mDbModel.getFloat("sum(caloriesValue)");
				objAry[2] = mDbModel.getFloat("sum(distanceValue)");
				objAry[3] = mDbModel.getLong("sum(actTime)");
			} else {
				objAry = null;
			}
		} catch (DbException e) {
			e.printStackTrace();
			objAry = null;
		}
		return objAry;
	}
	



	/*
	 * 获取指定日期的步数 卡路里消耗 距离 活动时间
	 */
	public static Object[] findSumValue(long timeMillis) {
		// Returns the day's totals in the same array layout as findSumPreValue, or null when the
		// day has no rows or the query fails.
		Object[] objAry = null;
		try {
			objAry = new Object[4];
			DbModel mDbModel = mDbUtils
							.findDbModelFirst(Selector
											.from(StepData.class)
											.select("sum(caloriesValue)",
															"sum(distanceValue)",
															"sum(stepValue)",
															"sum(actTime)")
											.where("date",
															"=",
															TransfUtil.formatDate(timeMillis))
											.and("userid","=", SharedPreUtil.getUserId()));
			if (mDbModel != null
							&& mDbModel.getString("sum(stepValue)") != null) {
				objAry[0] = mDbModel.getInt("sum(stepValue)");
				objAry[1] = mDbModel.getFloat("sum(caloriesValue)");
				objAry[2] = mDbModel.getFloat("sum(distanceValue)");
				objAry[3] = mDbModel.getLong("sum(actTime)");
			} else {
				objAry = null;
			}
		} catch (DbException e) {
			e.printStackTrace();
			objAry = null;
		}
		return objAry;
	}

	public static StepData findById(Class<StepData> clazz, String key) {
		StepData minuteStepData = null;
		try {
			// Picks the current user's row with this key; null when there is none or the query
			// fails.
			minuteStepData = mDbUtils
							.findFirst(Selector
											.from(StepData.class)
											.where("userid","=", SharedPreUtil.getUserId())
											.and("key","=", key));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return minuteStepData;
	}

	public synchronized static void update(StepData mMinuteStepData) {
		try {
			// Matches on the record's own userid and key, not the SharedPreUtil user, so the
			// record must carry both fields.
			mDbUtils.update(mMinuteStepData, WhereBuilder.b("userid","=", mMinuteStepData.userid).and("key","=", mMinuteStepData.key));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shares the class lock with update, so a save and an update from different threads run one
	 * after the other.
	 */
	public synchronized static void save(StepData mMinuteStepData) {
		try {
			mDbUtils.save(mMinuteStepData);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public synchronized static void saveStep(int mStep) {

	}
	/*
	 * 获取指定日期的所有计步数据
	 */
	public static List<StepData> findAllTodayStep(long timeMillis) {
		List<StepData> mTodayStepDataList = null;
		try {
			mTodayStepDataList = mDbUtils.findAll(Selector.from(StepData.class).where("userid", "=", SharedPreUtil.getUserId()).and("date", "=", TransfUtil.formatDate(timeMillis)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mTodayStepDataList;
	}

	/* 获取所有没有报给服务器端的计步数据 */
	public static List<StepData> findAllNotReportStepInfo() {
		List<StepData> mStepDataList = null;
		try {
			// flag 0 marks rows not yet reported; updateFlag later sets these to 1.
			mStepDataList = mDbUtils.findAll(Selector.from(StepData.class)
							.where("flag","=", 0).and("userid","=", SharedPreUtil.getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mStepDataList;
	}

	/* 获取所有已经报给服务器端,且早于3天前的计步数据 */
	private static List<StepData> findAllReportStepInfo() {
		List<StepData> mStepDataList = null;
		try {
			Calendar mCalendar = Calendar.getInstance();
			// The cutoff is the formatted date three days before now, and rows are compared to it
			// with <, so the cutoff day itself is kept.
			mCalendar.add(Calendar.DAY_OF_MONTH, -3);
			mStepDataList = mDbUtils
							.findAll(Selector
											.from(StepData.class)
											.where("flag","=", 1)
											.and("userid","=", SharedPreUtil.getUserId())
											.and("date","<",
															TransfUtil.formatDate(mCalendar.getTimeInMillis())));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mStepDataList;
	}

	public static void updateFlag() {
		try {
			List<StepData> mStepDataList = findAllNotReportStepInfo();
			// Each row is written back on its own, so a failure partway ends the loop with the
			// earlier rows already flagged.
			for (StepData mStepData : mStepDataList) {
				mStepData.flag = 1;
				mDbUtils.update(mStepData);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 删除以前的数据
	 */
	public static void deleteHistoryData() {
		try {
			List<StepData> mStepDataList = findAllReportStepInfo();
			// Removes only rows that are both reported and past the three-day cutoff, so
			// unreported data stays however old it is.
			for (StepData mStepData : mStepDataList) {
				mDbUtils.delete(mStepData);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 删除date>dateTime的数据
	 */
	public static void deleteNextData(String dateTime) {
		try {
			// dateTime must use the same format as the stored date column, since rows are compared
			// to it with >; the given day itself is kept.
			List<StepData> mStepDataList = mDbUtils
							.findAll(Selector
											.from(StepData.class)
											.where("userid","=", SharedPreUtil.getUserId())
											.and("date", ">", dateTime));
			mDbUtils.deleteAll(mStepDataList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void deleteTodayData(long timeMillis) {
		try {
			// Reuses the per-day lookup, so only the current user's rows for that day are removed.
			List<StepData> mStepDataList = StepDao.findAllTodayStep(timeMillis);
			mDbUtils.deleteAll(mStepDataList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 本地数据检查
	 */
	public static boolean contains(String date, int stepValue) {
		// Returns true only when date is not stored yet and stepValue is at least the step total
		// of the latest stored date. For example, if the latest date sums to 5000, an unstored
		// date with 6000 gives true and one with 4000 gives false.
		try {
			boolean flag = false;
			List<StepData> mStepDataList = mDbUtils
							.findAll(Selector
											.from(StepData.class)
											.where("userid","=", SharedPreUtil.getUserId()));
			if (mStepDataList != null && !mStepDataList.isEmpty()) {
				int lastDate = 0;
				TreeSet<String> dateTree = new TreeSet<String>();
				for (StepData mStepData : mStepDataList) {
					dateTree.add(mStepData.date);
					// Stored dates must be plain digit strings, or parseInt throws an exception
					// that this method does not catch; the largest number is taken as the latest
					// date.
					int d = Integer.parseInt(mStepData.date);
					if (lastDate < d) {
						lastDate = d;
					}
				}
				DbModel mDbModel = mDbUtils
								.findDbModelFirst(Selector
												.from(StepData.class)
												.select("sum(stepValue)")
												.where("date",
																"=", lastDate)
												.and("userid","=", SharedPreUtil.getUserId()));
				if (mDbModel != null
								&& mDbModel.getString("sum(stepValue)") != null) {
					if (!dateTree.contains(date)
									&& stepValue >=mDbModel.getInt("sum(stepValue)")) {
						flag = true;
					}
				}
			}
			return flag;
		} catch (DbException e) {
			e.printStackTrace();
		}

		return false;
	}

	public static int findSumStepValue(long timeMillis) {
		// Step total for the given day, 0 when the day has no rows or the query fails.
		int sumStepValue = 0;
		try {
			DbModel mDbModel = mDbUtils
							.findDbModelFirst(Selector
											.from(StepData.class)
											.select("sum(stepValue)")
											.where("date",
															"=",
															TransfUtil.formatDate(timeMillis))
											.and("userid","=", SharedPreUtil.getUserId()));
			if (mDbModel != null
							&& mDbModel.getString("sum(stepValue)") != null)
				sumStepValue = mDbModel.getInt("sum(stepValue)");
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sumStepValue;
	}


}
