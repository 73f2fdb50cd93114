/*
 * Keeps the analytics data in one SQLite database with two tables: per-app traffic byte counts not
 * yet reported, and report JSON with the URL to post it to and the time it was saved.
 * createInstance must run before getInstance gives a usable object, and it opens the database only
 * once. Every read and write method is synchronized on the single instance, so the timer and
 * sender threads do not interleave their work. Traffic rows are read whole, inserted, updated by
 * package name or cleared, while report rows are listed oldest first and deleted one by one or by
 * age.
 */
package com.quatelix.analytics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quatelix.analytics.entity.RsAppTrafficEntity;

import java.util.ArrayList;

/**
 * Storage of the analytics SDK: app traffic not yet reported, and report JSON whose send failed
 * and waits for a later one.
 */
public class RecordDatabase extends SQLiteOpenHelper {

	private static final String DB_NAME = "rs_analytics.db";
	/**
	 * onUpgrade does nothing, so raising this version leaves the existing tables and rows as they
	 * are.
	 */
	private static final int DB_VERSION = 1;

	private static final String TABLE_TRAFFIC = "app_traffic";
	private static final String COL_ID = "_id";
	private static final String COL_PKGNAME = "pkgname";
	private static final String COL_RX = "rx_bytes";
	private static final String COL_TX = "tx_bytes";

	private static final String TABLE_REPORT = "report";
	private static final String COL_JSON = "json";
	private static final String COL_URL = "url";
	/**
	 * Holds the millisecond time given to addReport, which deleteReportsBefore compares against.
	 */
	private static final String COL_TIME = "save_time";

	/**
	 * One saved report: its JSON, the URL to post it to and when it was saved.
	 */
	public static class ReportRecord {
		public long id;
		public String json;
		public String url;
		public long time;
	}

	/**
	 * Null until createInstance runs, and getInstance returns it as it is.
	 */
	private static RecordDatabase mInstance = null;

	private RecordDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Opens the database once; later calls keep the first instance.
	 */
	public static synchronized void createInstance(Context context) {
		if (mInstance == null) {
			// The application context lives as long as the process, so the singleton keeps no
			// shorter-lived context.
			mInstance = new RecordDatabase(context.getApplicationContext());
		}
	}

	/**
	 * Not synchronized, and gives null if createInstance has not run yet.
	 */
	public static RecordDatabase getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables use an autoincrement _id, so SQLite does not reuse ids after deletes, and
		// ordering by _id gives insertion order.
		db.execSQL("create table if not exists " + TABLE_TRAFFIC + " (" + COL_ID
				+ " integer primary key autoincrement, " + COL_PKGNAME + " text, " + COL_RX
				+ " integer, " + COL_TX + " integer)");
		db.execSQL("create table if not exists " + TABLE_REPORT + " (" + COL_ID
				+ " integer primary key autoincrement, " + COL_JSON + " text, " + COL_URL
				+ " text, " + COL_TIME + " integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// ---------------- app traffic ----------------

	public synchronized ArrayList<RsAppTrafficEntity> getRecords() {
		ArrayList<RsAppTrafficEntity> records = new ArrayList<RsAppTrafficEntity>();
		// The cursor columns are read by index 0 to 3, which follows this projection's order.
		Cursor cursor = getReadableDatabase().query(TABLE_TRAFFIC,
				new String[] { COL_ID, COL_PKGNAME, COL_RX, COL_TX }, null, null, null, null,
				COL_ID);
		try {
			while (cursor.moveToNext()) {
				RsAppTrafficEntity record = new RsAppTrafficEntity();
				record.setID(cursor.getLong(0));
				record.setPkgName(cursor.getString(1));
				record.setRxBytes(cursor.getLong(2));
				record.setTxBytes(cursor.getLong(3));
				records.add(record);
			}
		} finally {
			cursor.close();
		}
		return records;
	}

	/**
	 * Inserts the record and gives it the ID of its new row.
	 */
	public synchronized void addRecord(RsAppTrafficEntity record) {
		// insert returns the new row id, or -1 when the insert fails, and that value is set on the
		// record either way.
		long id = getWritableDatabase().insert(TABLE_TRAFFIC, null, trafficValues(record));
		record.setID(id);
	}

	/**
	 * Updates the row of the record's package (the cache keeps one record per package).
	 */
	public synchronized void updateRecord(RsAppTrafficEntity record) {
		// Rows are matched by package name, not _id, so each row with that name gets the values;
		// if none matches, nothing is inserted.
		getWritableDatabase().update(TABLE_TRAFFIC, trafficValues(record), COL_PKGNAME + "=?",
				new String[] { record.getPkgName() });
	}

	public synchronized void deleteRecord(long id) {
		getWritableDatabase().delete(TABLE_TRAFFIC, COL_ID + "=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Deletes every traffic record; saved reports stay.
	 */
	public synchronized void clear() {
		getWritableDatabase().delete(TABLE_TRAFFIC, null, null);
	}

	/**
	 * _id is left out so that insert lets SQLite assign it and update keeps it.
	 */
	private static ContentValues trafficValues(RsAppTrafficEntity record) {
		ContentValues values = new ContentValues();
		values.put(COL_PKGNAME, record.getPkgName());
		values.put(COL_RX, record.getRxBytes());
		values.put(COL_TX, record.getTxBytes());
		return values;
	}

	// ---------------- saved reports ----------------

	public synchronized void addReport(String json, String url, long time) {
		ContentValues values = new ContentValues();
		values.put(COL_JSON, json);
		values.put(COL_URL, url);
		values.put(COL_TIME, time);
		getWritableDatabase().insert(TABLE_REPORT, null, values);
	}

	/**
	 * The saved reports, oldest first.
	 */
	public synchronized ArrayList<ReportRecord> getReports() {
		ArrayList<ReportRecord> reports = new ArrayList<ReportRecord>();
		// Ordering by _id returns the oldest report first, and reportCategoryDataJsonInDB sends
		// them in that order.
		Cursor cursor = getReadableDatabase().query(TABLE_REPORT,
				new String[] { COL_ID, COL_JSON, COL_URL, COL_TIME }, null, null, null, null,
				COL_ID);
		try {
			while (cursor.moveToNext()) {
				ReportRecord report = new ReportRecord();
				report.id = cursor.getLong(0);
				report.json = cursor.getString(1);
				report.url = cursor.getString(2);
				report.time = cursor.getLong(3);
				reports.add(report);
			}
		} finally {
			cursor.close();
		}
		return reports;
	}

	public synchronized void deleteReport(long id) {
		getWritableDatabase().delete(TABLE_REPORT, COL_ID + "=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Drops the reports saved before this time.
	 */
	public synchronized void deleteReportsBefore(long time) {
		// The comparison is strict: with time 1000, a row saved at 999 is deleted and one saved at
		// 1000 stays.
		getWritableDatabase().delete(TABLE_REPORT, COL_TIME + "<?",
				new String[] { String.valueOf(time) });
	}
}
