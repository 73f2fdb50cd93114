/*
 * Reads the food calorie table from its own database file under the app's files directory, apart
 * from the handle held by RsHealthDbClient. The static block opens that database once when the
 * class loads, and findAll turns every row into a FoodCaloriesData.
 */
package com.quatelix.ihealthkeeper.dao;

import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.quatelix.ihealthkeeper.model.FoodCaloriesData;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class FoodCaloriesDao {
	private static DbUtils mDbUtils;
	public static final String DB_NAME = "foodEnergy.db";

	static {
		// The field starts null and is assigned only here, so this check always passes on the
		// single run at class load.
		if (mDbUtils == null) {
			DbUtils.DaoConfig config = new DbUtils.DaoConfig(
					UiUtil.getContext());
			config.setDbVersion(2);
			config.setDbDir(UiUtil.getContext().getFilesDir()
					.getAbsolutePath());
			config.setDbName(DB_NAME);
			mDbUtils = DbUtils.create(config);
		}
	}

	public static List<FoodCaloriesData> findAll() {
		Cursor cursor = null;
		List<FoodCaloriesData> foodList = new ArrayList<FoodCaloriesData>();
		try {
			String sql = "select * from sys_food_energy";
			cursor = mDbUtils.execQuery(sql);
			FoodCaloriesData mFoodData;
			// Every column is read as a string, so energy and num keep the text form of whatever
			// the table holds.
			while (cursor.moveToNext()) {
				mFoodData = new FoodCaloriesData();
				mFoodData.food_name = cursor.getString(cursor.getColumnIndex("food_name"));
				mFoodData.energy = cursor.getString(cursor
						.getColumnIndex("energy"));
				mFoodData.unit = cursor.getString(cursor.getColumnIndex("unit"));
				mFoodData.num = cursor.getString(cursor.getColumnIndex("num"));
				foodList.add(mFoodData);
			}
		} catch (DbException e) {
			e.printStackTrace();
			// Null means the query failed, while an empty list means the table has no rows; the
			// finally block still closes the cursor.
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return foodList;
	}

}
