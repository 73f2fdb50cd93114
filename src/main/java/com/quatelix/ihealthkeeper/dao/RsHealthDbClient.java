/*
 * Holds the single DbUtils handle shared by the DAOs; setDbClient must run before any of them
 * loads, since each reads the handle once in a static initializer.
 */
package com.quatelix.ihealthkeeper.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class RsHealthDbClient {
	public static DbUtils client;

	public static DbUtils getDbClient() {
		return client;
	}

	public static <T> void crateTable(Class<T> clazz) {
		try {
			client.createTableIfNotExist(clazz);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void setDbClient(DbUtils dbClient) {
		client = dbClient;
	}
}
