/*
 * Builds the measurement table schema from SignalColumn.registered and brings older versions of
 * the table up to date. It also holds the query for the newest row, which MeasurementDatabase
 * uses.
 */
package pl.rendator.rfcore.storage2;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import pl.rendator.rfcore.e.column.Field2;
import pl.rendator.rfcore.e.column.SignalColumn;
import pl.rendator.rfcore.logging.Logs;

public class Schema
{
	public static final String TABLE_MEASUREMENT = "measurment";
	public static final String TAG;
	public static final String latestQuery = "select * " + " from " +
			TABLE_MEASUREMENT + " order by " +
			SignalColumn.date.getName() + " desc " +
			" limit 1 ";
	
	static {
		TAG = "e";
	}
	
	/**
	 * Joins each registered column's description with commas. For columns a and b it yields
	 * "create table measurment (<a>, <b>);".
	 */
	private static String buildCreateTableSql()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("create table ").append(TABLE_MEASUREMENT).append(" (");
		
		boolean firstColumn = true;
		for (SignalColumn column: SignalColumn.registered) {
			if (firstColumn) {
				firstColumn = false;
			} else {
				builder.append(", ");
			}
			builder.append(column.describe());
		}
		
		builder.append(");");
		
		return builder.toString();
	}
	
	public static void createTables(SQLiteDatabase db)
	{
		db.execSQL(buildCreateTableSql());
	}
	
	public static void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version below 14 is dropped and rebuilt, so all stored measurements are lost.
		if (oldVersion < 14) {
			Logs.debug(Schema.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion +
					", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEASUREMENT);
			createTables(db);
			return;
		}
		else {
			// Each step below applies to every older version, so several can run in one pass. For
			// example, from 17 the steps add cellAll, cellArfcn, cellBsic and extraInfo. From 14,
			// netServiceState and all the later columns are added.
			if (oldVersion == 14) {
				addColumn(db, SignalColumn.netServiceState);
			}
			if (oldVersion < 16) {
				addColumn(db, SignalColumn.trfRx);
				addColumn(db, SignalColumn.trfTx);
				addColumn(db, SignalColumn.trfRxMobile);
				addColumn(db, SignalColumn.trfTxMobile);
				addColumn(db, SignalColumn.trfRxSpeed);
				addColumn(db, SignalColumn.trfTxSpeed);
			}
			if (oldVersion < 18) {
				addColumn(db, SignalColumn.cellAll);	
			}
			if (oldVersion < 19) {
				addColumn(db, SignalColumn.cellArfcn);
			}
			if (oldVersion < 20) {
				addColumn(db, SignalColumn.cellBsic);
			}
			if (oldVersion < 21) {
				addColumn(db, SignalColumn.extraInfo);
			}
			
			return;
		}
	}
	
	private static void addColumn(SQLiteDatabase db, Field2 column)
	{
		// A column that already exists makes ALTER TABLE fail. That error is logged and ignored,
		// so repeating a step is harmless.
		try {
			db.execSQL("ALTER TABLE " + TABLE_MEASUREMENT + " ADD COLUMN " + column.describe());
		}
		catch (SQLException e) {
			Logs.info(TAG, "Column " + column.getName() + " already exists");
		}
	}
	
	/**
	 * Returns names in the same order as the given array, one per column.
	 */
	public static String[] getColumnNames(SignalColumn<?>[] columns)
	{
		String[] result = new String[columns.length];
		for (int i = 0; i < columns.length; ++i) {
			result[i] = columns[i].getName();
		}
		return result;
	}
}
