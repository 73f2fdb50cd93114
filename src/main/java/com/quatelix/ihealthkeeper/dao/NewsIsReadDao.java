/*
 * Keeps read and collection state for news items in the shared database, matching rows by newid
 * and the current user id from SharedPreUtil. Every saveData call first prunes the table through
 * clare. update works as an upsert: it looks the item up and either rewrites the matching row or
 * inserts a new one.
 */
package com.quatelix.ihealthkeeper.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.quatelix.ihealthkeeper.model.InfoBean.InfoListBean;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import java.util.List;

public class NewsIsReadDao {
	private static DbUtils mDbUtils = RsHealthDbClient.getDbClient();

	static {
		RsHealthDbClient.crateTable(InfoListBean.class);
	}

	public static void saveData(InfoListBean infoListBean) {
		try {
			clare();
			mDbUtils.save(infoListBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public static InfoListBean findById(String id) {
		InfoListBean bean = null;
		try {
			bean = mDbUtils.findFirst(Selector.from(InfoListBean.class).where("newid", "=", id).and("userid", "=", SharedPreUtil.getUserId()));
		} catch (DbException dbException) {
			dbException.printStackTrace();
		}
		return bean;
	}
	public static List<InfoListBean> findAllCollection() {
		List<InfoListBean> list = null;
		try {
			// Returns null, not an empty list, if the query fails.
			list=mDbUtils.findAll(Selector.from(InfoListBean.class).where("isCollection", "=","1").and("newid", "!=",null).and("userid", "=", SharedPreUtil.getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	public static void update(InfoListBean bean) {
		try {
			InfoListBean infoListBean = findById(bean.newid);
			// The where clause matches newid and the current user, the same pair findById just
			// checked.
			if (infoListBean != null)
				mDbUtils.update(bean, WhereBuilder.b("newid", "=", bean.newid).and("userid", "=", SharedPreUtil.getUserId()));
			else
				mDbUtils.save(bean);
		} catch (DbException dbException) {
			dbException.printStackTrace();
		}
	}

	public static void updateAll(List<InfoListBean> list) {
		try {
			mDbUtils.updateAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void clare() {
		try {
			mDbUtils.delete(InfoListBean.class, WhereBuilder.b("newid","=",null));
			// Neither the count nor the delete below filters on userid: with 201 rows of which 5
			// are collected, every uncollected row of any user goes, leaving 5.
			if (mDbUtils.count(InfoListBean.class) > 200L) {
				mDbUtils.delete(InfoListBean.class,WhereBuilder.b("isCollection","=", "0"));
			}
		} catch (DbException dbException) {
			dbException.printStackTrace();
		}
	}


}
