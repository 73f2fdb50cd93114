/*
 * Keeps a process-wide in-memory list of app traffic entities and mirrors each add, update, delete
 * and clear into RecordDatabase. The constructor loads the stored records once and falls back to
 * an empty list. After that, all list access goes through the shared mSyncBlock lock. Entries are
 * matched by package name, so add rejects a second entity for a package the list already holds.
 */
package com.quatelix.analytics.entity;

import android.content.Context;

import com.quatelix.analytics.db.RecordDatabase;
import com.quatelix.analytics.util.StringUtil;
import com.quatelix.analytics.main.RsAnalyticsApp;

import java.util.ArrayList;

public class AppTrafficCache {

	private static AppTrafficCache mInstance = null;
	private ArrayList<RsAppTrafficEntity> records = null;
	private static Object mSyncBlock = new Object();

	/**
	 * Scans the list for a matching package name and returns -1 when none matches. It takes no
	 * lock itself, so callers hold mSyncBlock.
	 */
	private int indexOfPackage(RsAppTrafficEntity appTraffic) {
		if (null != records) {
			int size = records.size();
			for (int i = 0; i < size; i++) {
				if (records.get(i).getPkgName()
						.equals(appTraffic.getPkgName())) {
					return i;
				}
			}
		}
		return -1;
	}

	public static synchronized AppTrafficCache getInstance() {
		if (null == mInstance) {
			mInstance = new AppTrafficCache();
		}
		return mInstance;
	}

	/**
	 * Creates the database instance before reading from it, so stored records are in the list from
	 * the start. Without a context, the list starts empty.
	 */
	public AppTrafficCache() {
		Context context = RsAnalyticsApp.getInstance().getContext();
		if (context != null) {
			RecordDatabase.createInstance(context);
			records = RecordDatabase.getInstance().getRecords();
		}
		if (records == null) {
			records = new ArrayList<RsAppTrafficEntity>();
		}
	}

	public void add(RsAppTrafficEntity appTraffic) {
		if (appTraffic == null) {
			return;
		}
		synchronized (mSyncBlock) {
			// The check runs inside the same lock as the add, so two threads cannot both pass it
			// for one package.
			if (isDuplicated(appTraffic)) {
				return;
			}
			if (null != records) {
				// add record to list
				records.add(appTraffic);
				// save record to db
				RecordDatabase.getInstance().addRecord(appTraffic);
			}
		}
	}

	public void clear() {
		synchronized (mSyncBlock) {
			if (null != records && records.size() != 0) {
				for (int i = records.size() - 1; i >= 0; i--) {
					// remove record from list
					records.remove(i);
				}
				// remove record from db
				RecordDatabase.getInstance().clear();
			}
		}
	}

	/**
	 * Returns a new list that holds the same entity objects, so callers can iterate it without the
	 * lock, but changes to an entity still show in the cache. getSize and read take mSyncBlock
	 * again, which works because Java monitors are reentrant.
	 */
	public ArrayList<RsAppTrafficEntity> getAppTrafficList() {
		ArrayList<RsAppTrafficEntity> recordsCopy = new ArrayList<RsAppTrafficEntity>();
		synchronized (mSyncBlock) {
			int size = getSize();
			for (int i = 0; i < size; i++) {
				recordsCopy.add(read(i));
			}
		}
		return recordsCopy;
	}

	public int getSize() {
		synchronized (mSyncBlock) {
			return ((records == null) ? 0 : records.size());
		}
	}

	public boolean isDuplicated(RsAppTrafficEntity record) {
		if (record==null) {
			return false;
		}
		synchronized (mSyncBlock) {
			if (null != records) {
				int size = records.size();
				for (int i = 0; i < size; i++) {
					if (records.get(i).getPkgName()
							.equals(record.getPkgName())) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Returns null when the list is empty; otherwise a position out of range throws
	 * IndexOutOfBoundsException.
	 */
	public RsAppTrafficEntity read(int position) {
		synchronized (mSyncBlock) {
			return ((records == null || records.size() == 0) ? null
					: records.get(position));
		}
	}

	public RsAppTrafficEntity read(String pkgName) {
		synchronized (mSyncBlock) {
			if (null != records && records.size() != 0
					&& !StringUtil.isEmpty(pkgName)) {
				int size = records.size();
				for (int i = 0; i < size; i++) {
					if (records.get(i).getPkgName().equals(pkgName)) {
						return records.get(i);
					}
				}
			}
			return null;
		}
	}

	/**
	 * Deletes the database row by the entity's ID before searching the list, so the row goes even
	 * when no cached entry has the same package name. The list entry is found by package name, not
	 * by ID.
	 */
	public void remove(RsAppTrafficEntity appTrafficEntity) {
		synchronized (mSyncBlock) {
			if (null != records && records.size() != 0
					&& appTrafficEntity != null) {
				// remove record from db
				RecordDatabase.getInstance().deleteRecord(
						appTrafficEntity.getID());
				// remove record from list
				int index = indexOfPackage(appTrafficEntity);
				if (index >= 0) {
					records.remove(index);
				}
			}
		}
	}

	/**
	 * Replaces the cached entry with the same package name. The database update runs whether or
	 * not that entry exists.
	 */
	public void write(RsAppTrafficEntity record) {
		synchronized (mSyncBlock) {
			if (null != records) {
				int index = indexOfPackage(record);
				if (index >= 0) {
					// update record of list
					records.set(index, record);
				}
				// update record of db
				RecordDatabase.getInstance().updateRecord(record);
			}
		}
	}
}
