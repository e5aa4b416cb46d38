/*
 * Opens the measurement SQLite file at schema version 21. Creation and upgrades are delegated to
 * Schema for the measurement table and to ParseTable for pinned objects, always in that order.
 */
package pl.rendator.rfcore.storage2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private static final String DB_NAME = "measurment.db";
	private static final int DB_VERSION = 21;
	public static final String TAG;
	
	static {
		TAG = SQLiteOpenHelper.class.getSimpleName();
	}
	
	public DatabaseHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Schema.createTables(db);
		ParseTable.createTable(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Both tables are upgraded from the same old and new versions, so each decides its own
		// steps.
		Schema.upgradeTables(db, oldVersion, newVersion);
		ParseTable.upgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
