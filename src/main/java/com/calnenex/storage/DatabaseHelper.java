/*
 * Opens the app's SQLite database file through SQLiteOpenHelper and builds its schema. When the
 * file is first created, onCreate makes the single ecgRecord table by chaining ColumnDef columns
 * into a Table and running the statement that toCreateSql returns.
 */
package com.calnenex.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnenex.storage.ColumnDef.ColumnType;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String tag = DatabaseHelper.class.getSimpleName();

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; raising it makes Android
	 * call onUpgrade on an existing database instead of onCreate.
	 */
	public static final int databaseVersion = 1;
	
	public final static String databaseName = "mhealth365-osdk.db";

	List tables = new ArrayList();

	public DatabaseHelper(Context context) {
		super(context, databaseName, null, databaseVersion);
	}



	/**
	 * Static because it needs only the database handed in; columns appear in the statement in the
	 * order addColumn is called.
	 */
	private static void createEcgRecordTable(SQLiteDatabase sqLiteDatabase) {
		// create ecgrecord table
		Table table = new Table("ecgRecord");
		// The row id is the only column flagged as primary key and autoincrementing; every other
		// column keeps the nullable default and gets no constraint.
		PrimaryKeyColumn idColumn = new PrimaryKeyColumn(ColumnDef.rowId);
		idColumn.autoIncrement = true;
		idColumn.primaryKey = true;
		

		/*ecg record table*/
		String createSQL = table.addColumn(idColumn).addColumn(new ColumnDef(ColumnDef.recordUserId, ColumnType.STRING))
				.addColumn(new ColumnDef(ColumnDef.deviceId, ColumnType.STRING)).addColumn(new ColumnDef(ColumnDef.isFromServer, ColumnType.INTEGER))
				.addColumn(new ColumnDef(ColumnDef.createRecordTime, ColumnType.STRING)).addColumn(new ColumnDef(ColumnDef.duration, ColumnType.STRING))
				.addColumn(new ColumnDef(ColumnDef.size, ColumnType.STRING)).addColumn(new ColumnDef(ColumnDef.sendStatus, ColumnType.INTEGER))
				.addColumn(new ColumnDef(ColumnDef.sendTime, ColumnType.STRING)).addColumn(new ColumnDef(ColumnDef.sendReply, ColumnType.STRING))
				.addColumn(new ColumnDef(ColumnDef.averageHeartRate, ColumnType.STRING)).addColumn(new ColumnDef(ColumnDef.normalRange, ColumnType.STRING))
				.addColumn(new ColumnDef(ColumnDef.suspectedRisk, ColumnType.STRING)).addColumn(new ColumnDef(ColumnDef.uploadTime, ColumnType.STRING))
				.addColumn(new ColumnDef(ColumnDef.dataUrl, ColumnType.STRING)).addColumn(new ColumnDef(ColumnDef.dataFileStatus, ColumnType.INTEGER))
				.addColumn(new ColumnDef(ColumnDef.md5, ColumnType.STRING)).addColumn(new ColumnDef(ColumnDef.diagnoseId, ColumnType.STRING))
				.addColumn(new ColumnDef(ColumnDef.serverFileId, ColumnType.STRING)).addColumn(new ColumnDef(ColumnDef.fileUniqueId, ColumnType.STRING)).toCreateSql();

		// Runs inside the transaction SQLiteOpenHelper opens around onCreate, so a failure leaves
		// no partly built schema.
		sqLiteDatabase.execSQL(createSQL);
	}

	private void addTable(Table table) {
		tables.add(table);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// Called only when the database file does not exist yet, so the table is created once per
		// install.
		createEcgRecordTable(sqLiteDatabase);
	}

	/**
	 * With the version still 1 this is never invoked, and it changes nothing when it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
	}

}
