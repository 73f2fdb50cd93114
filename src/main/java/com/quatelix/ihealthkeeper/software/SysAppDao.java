/*
 * Static access to the SysContainAppInfo table in "Step.db" through xUtils DbUtils, with rows
 * keyed by package name. The static initializer configures the database at version 2 with an
 * upgrade hook that drops the table, then creates the table if it is missing, before any method
 * here runs. Each method wraps a single DbUtils call and prints any DbException. The find methods
 * then return null.
 */
package com.quatelix.ihealthkeeper.software;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import java.util.List;

public class SysAppDao {
	private static DbUtils mDbUtils;
	
	static{
		if(mDbUtils == null){
			DbUtils.DaoConfig config = new DbUtils.DaoConfig(UiUtil.getContext());
			config.setDbVersion(2);
			config.setDbName("Step.db");
			config.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {

				@Override
				public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
					try {
						// An upgrade discards every stored row; createTableIfNotExist below
						// recreates the empty table.
						dbUtils.dropTable(SysContainAppInfo.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
			mDbUtils = DbUtils
					.create(config);
		}
		try {
			// Runs on every class load, so the table exists even when no upgrade happened.
			mDbUtils.createTableIfNotExist(SysContainAppInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		} 
	}
	
	public static SysContainAppInfo findByPkg(String pkgName){
		SysContainAppInfo sysContainAppInfo = null;
		try {
			// Null both when no row has this package name and when the lookup throws.
			sysContainAppInfo = mDbUtils.findById(SysContainAppInfo.class, pkgName);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sysContainAppInfo;
	}
	
	public static void save(SysContainAppInfo sysContainAppInfo){
		try {
			mDbUtils.save(sysContainAppInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static void saveAll(List<SysContainAppInfo> appInfoList){
		try {
			mDbUtils.saveAll(appInfoList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static void update(SysContainAppInfo sysContainAppInfo){
		try {
			mDbUtils.update(sysContainAppInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static void delete(SysContainAppInfo sysContainAppInfo){
		try {
			mDbUtils.delete(sysContainAppInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteAllNotSystem(){
		try {
			mDbUtils.delete(SysContainAppInfo.class, WhereBuilder.b("isSystem", "=", "0"));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteAll(){
		try {
			mDbUtils.deleteAll(SysContainAppInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static List<SysContainAppInfo> findAll(){
		List<SysContainAppInfo> list = null;
		try {
			list = mDbUtils.findAll(Selector.from(SysContainAppInfo.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Null if the query failed.
		return list;
	}
	
}
