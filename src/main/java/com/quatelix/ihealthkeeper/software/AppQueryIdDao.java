/*
 * Synchronized static access to AppDownloadBean records in the shared database, with the client
 * and table set up once when the class loads. Each method prints any DbException and returns
 * normally, so a failed lookup yields null and a failed write is only logged.
 */
package com.quatelix.ihealthkeeper.software;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.quatelix.ihealthkeeper.dao.RsHealthDbClient;
import com.quatelix.ihealthkeeper.model.AppDownloadBean;

public class AppQueryIdDao {
	private static DbUtils mDbUtils = RsHealthDbClient.getDbClient();
	static {
		RsHealthDbClient.crateTable(AppDownloadBean.class);
	}
	
	/**
	 * Primary-key lookup; the report service passes a package name as the key.
	 */
	public static synchronized AppDownloadBean findById(String appid){
		AppDownloadBean appDownloadBean = null;
        try {
        	appDownloadBean = mDbUtils.findById(AppDownloadBean.class, appid);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return appDownloadBean;
	}
	
	public static synchronized void save(AppDownloadBean appDownloadBean){
		try {
			mDbUtils.save(appDownloadBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized void update(AppDownloadBean appDownloadBean){
		try {
			mDbUtils.update(appDownloadBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
