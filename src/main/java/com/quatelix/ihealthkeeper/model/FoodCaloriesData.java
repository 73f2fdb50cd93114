/*
 * Stores one food's calorie entry: name, energy with its unit, type, last-modified time and num,
 * all kept as strings.
 */
package com.quatelix.ihealthkeeper.model;

/**
 * 保存食物热量
 * 
 */
public class FoodCaloriesData {
	public String food_name;// 摄取食物名称
	public String energy;// 摄取热量
	public String unit;// 热量标准单位
	public String type;// 类型
	public String last_modified;// 修改时间
	public String num;

	@Override
	public String toString() {
		return "FoodCaloriesData [food_name=" + food_name + ", energy="
				+ energy + ", unit=" + unit + ", type=" + type
				+ ", last_modified=" + last_modified + ", num=" + num + "]";
	}

}
