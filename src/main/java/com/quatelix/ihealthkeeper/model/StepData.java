/*
 * Records steps, calories, distance and active time for one period, identified by year, month, day
 * and hour, each as a per-period value and a running total. Rows are stored in the xUtils DB under
 * the int id. userid is read from SharedPreUtil when the object is created, so a row belongs to
 * whoever was logged in at that moment. The public fields can be used directly or through the
 * plain getters and setters.
 */
package com.quatelix.ihealthkeeper.model;

import com.lidroid.xutils.db.annotation.Id;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

public class StepData {

	/*** 主键 */
	@Id
	public int id = 0;
	
	/*** key */
	public String key;
	
	/*** 日期 */
	public String date;

	/*** 年 */
	public int year;
	
	/*** 月*/
	public int month;

	/*** 日*/
	public int day;

	/*** 小时 */
	public int hour;

	/*** 单时间段步数 */
	public int stepValue;

	/*** 总步数 */
	public int totalStepValue;

	/*** 单时间段卡路里 */
	public float caloriesValue;
	
	/*** 总卡路里 */
	public float totalCaloriesValue;

	/*** 单时间段里程 */
	public float distanceValue;

	/*** 总里程 */
	public float totalDistanceValue;

	/*** 数据标记 */
	public int flag;
	
	/*** 运动时长 */
	public long actTime;
	
	/*** 总运动时长 */
	public long totalActTime;
	
	/*** 存储保存这条数据的用户ID */
	public String userid = SharedPreUtil.getUserId();

	@Override
	public String toString() {
		// The primary key id is not included in this text.
		return "StepData [key=" + key + ", date=" + date + ", year=" + year
				+ ", month=" + month + ", day=" + day + ", hour=" + hour
				+ ", stepValue=" + stepValue + ", totalStepValue="
				+ totalStepValue + ", caloriesValue=" + caloriesValue
				+ ", totalCaloriesValue=" + totalCaloriesValue
				+ ", distanceValue=" + distanceValue + ", totalDistanceValue="
				+ totalDistanceValue + ", flag=" + flag + ", actTime="
				+ actTime + ", totalActTime=" + totalActTime + ", userid="
				+ userid + "]";
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getStepValue() {
		return stepValue;
	}

	public void setStepValue(int stepValue) {
		this.stepValue = stepValue;
	}

	public int getTotalStepValue() {
		return totalStepValue;
	}

	public void setTotalStepValue(int totalStepValue) {
		this.totalStepValue = totalStepValue;
	}

	public float getCaloriesValue() {
		return caloriesValue;
	}

	/**
	 * Takes an int that Java widens into the float field. Passing a float such as 12.7f does not
	 * compile without a cast, and (int) 12.7f stores 12.0; assign the field directly to keep a
	 * fraction.
	 */
	public void setCaloriesValue(int caloriesValue) {
		this.caloriesValue = caloriesValue;
	}

	public float getTotalCaloriesValue() {
		return totalCaloriesValue;
	}

	/**
	 * Takes an int in the same way as setCaloriesValue, so a total of 350 is stored as 350.0f.
	 */
	public void setTotalCaloriesValue(int totalCaloriesValue) {
		this.totalCaloriesValue = totalCaloriesValue;
	}

	public float getDistanceValue() {
		return distanceValue;
	}

	/**
	 * Unlike the calorie setters, both distance setters take a float, so 1.25f is stored
	 * unchanged.
	 */
	public void setDistanceValue(float distanceValue) {
		this.distanceValue = distanceValue;
	}

	public float getTotalDistanceValue() {
		return totalDistanceValue;
	}

	public void setTotalDistanceValue(float totalDistanceValue) {
		this.totalDistanceValue = totalDistanceValue;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public long getActTime() {
		return actTime;
	}

	public void setActTime(long actTime) {
		this.actTime = actTime;
	}

	public long getTotalActTime() {
		return totalActTime;
	}

	public void setTotalActTime(long totalActTime) {
		this.totalActTime = totalActTime;
	}
	
	
}
