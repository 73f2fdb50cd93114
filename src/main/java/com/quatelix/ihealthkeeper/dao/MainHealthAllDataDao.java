/*
 * Stores one MainHealthAllData record per user id in the shared database and picks the product url
 * that matches a health type. The DbUtils handle is copied from RsHealthDbClient when the class
 * loads, so setDbClient must have run before first use. The static block then creates the table if
 * it is missing.
 */
package com.quatelix.ihealthkeeper.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.quatelix.ihealthkeeper.model.rs.MainHealthAllData;

public class MainHealthAllDataDao {
	private static DbUtils mDbUtils =RsHealthDbClient.getDbClient();
	private static Class<MainHealthAllData> clazz=MainHealthAllData.class;

	static {
		RsHealthDbClient.crateTable(clazz);
	}

	public static void save(MainHealthAllData mainHealthAllData) {
		try {
			mDbUtils.save(mainHealthAllData);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static void update(MainHealthAllData mainHealthAllData) {
		try {
			mDbUtils.update(mainHealthAllData);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static MainHealthAllData findById(String userId) {
		MainHealthAllData mData = null;
		try {
			// Returns null both when no row has this id and when the query fails.
			mData = mDbUtils.findById(clazz, userId);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mData;
	}
	
	public static String findProductUrl(String userId,String healthType){
		String product_url=null;
		MainHealthAllData mData=findById(userId);
		if(mData!=null){
			// unknown types fall back to the blood glucose url
			product_url= mData.bloodGlucose_product_url;
			// healthType must not be null once a row is found, because a switch on a String throws
			// on null; for example "oxygen" yields oxygen_product_url.
			switch (healthType) {
			case "weight":
				product_url= mData.weight_product_url;
				break;
			case "bloodPressure":
				product_url= mData.bloodPressure_product_url;
				break;
			case "bloodGlucose":
				product_url= mData.bloodGlucose_product_url;
				break;
			case "oxygen":
				product_url= mData.oxygen_product_url;
				break;
			case "temperature":
				product_url= mData.temperature_product_url;
				break;
			case "ECG":
				product_url= mData.ECG_product_url;
				break;

			default:
				break;
			}
			
		
		}
		
		return product_url;
	}
}
