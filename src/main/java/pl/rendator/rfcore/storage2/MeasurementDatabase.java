/*
 * Lazily opened store that holds signal reports in the measurement table and pinned objects in the
 * ParseTable. Most methods call isOpen first, which opens the database on first use, and they
 * return null, -1, 0 or false when it is unavailable. Each measurement row is written and read
 * through every column in SignalColumn.registered. Pinned entries go through readEntry, which
 * turns the first row into a Pinnable and closes the cursor.
 */
package pl.rendator.rfcore.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.e.column.ContentValuesWriter;
import pl.rendator.rfcore.e.column.CursorReader;
import pl.rendator.rfcore.e.column.SignalColumn;
import pl.rendator.rfcore.e.cursor.CloseableIterator;
import pl.rendator.rfcore.e.cursor.RowPairIterator;
import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.parse.Pinnable;
import pl.rendator.rfcore.signal.SignalReport;

@Singleton
public class MeasurementDatabase
{
	public static final String TAG = "b";
	
	private final DatabaseHelper helper;
	/**
	 * Stays null until the first isOpen call. After close it remains set, so isOpen then returns
	 * false instead of reopening.
	 */
	private SQLiteDatabase database;

    /**
     * Binds classname as the single parameter and collects column 0 of each row as a long. It
     * returns an empty list when there are no rows. It returns null when the database is
     * unavailable, the cursor is null, the database closes mid-read or any read throws.
     */
    private List<Long> queryIds(String sql, String classname)
    {
        if (!isOpen()) {
            return null;
        }

        Cursor cursor = this.database.rawQuery(sql, new String[]{classname});
        if (cursor == null)
            return null;

        List<Long> result = new ArrayList<>();
        try {
            // isOpen is checked again before every row, so a close from another thread ends the
            // read.
            while (isOpen()) {
                if (!cursor.moveToNext())
                    return result;
                Long id = cursor.getLong(0);
                result.add(id);
            }
            // the database was closed while reading
            result = null;
        }
        catch (Exception e) {
            Logs.error(TAG, "Error getting id from cursor", e);
            result = null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Reads only the first row and expects this column order: pin id, class name, object id, pin
     * time, JSON text, comma-separated dirty keys. It returns null for no row, a missing or empty
     * class name, or an exception. The cursor is closed in all these cases.
     */
    private Pinnable readEntry(Cursor cursor)
    {
        if (cursor == null)
            return null;

        Pinnable object = null;
        try {
            if (!cursor.moveToNext())
                return null;

            long pinId = cursor.getLong(0);
            String className = cursor.getString(1);
            if (className == null || className.length() == 0)
                return null;

            Pinnable.PinData pinData = new Pinnable.PinData();
            pinData.setPinId(pinId);
            pinData.setClassName(className);
            pinData.setObjectId(cursor.getString(2));
            pinData.setPinTime(cursor.getLong(3));
            pinData.setJson(ParseUtils.parseJson(cursor.getString(4)));
            pinData.setDirtyKeys(ParseUtils.splitCsv(cursor.getString(5)));

            object = ParseUtils.createPinnable(pinData);
        }
        catch (Exception e) {
            Logs.error(TAG, "Error getting object from cursor", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return object;
    }

    @Inject
	public MeasurementDatabase(Context context)
	{
		// Only the helper is created here. No disk access happens until the first isOpen.
		this.helper = new DatabaseHelper(context);
		this.database = null;
	}
	
	/**
	 * Synchronized, so two threads making their first isOpen call at once do not both open the
	 * database. A failure to open propagates out of isOpen.
	 */
	private synchronized void openDatabase() throws SQLException
	{
		if (this.database != null) {
			return;
		}
		this.database = this.helper.getWritableDatabase();
	}
	
	public int deleteOlderThan(long time)
	{
		// Returns the number of deleted rows, or 0 when the database cannot be opened.
		if (!isOpen()) {
			return  0;
		}
		// Deletes rows whose rowId column is up to time, the last one exported included; the long is
		// written straight into the clause.
		String whereClause = SignalColumn.rowId.getName() + " <= " + time;
		return this.database.delete(Schema.TABLE_MEASUREMENT, whereClause, null);
	}
	
	public long insertMeasurement(SignalReport report)
    {
		ContentValuesWriter valueWriter = new ContentValuesWriter(new ContentValues());
		// The values are built even if the database turns out unavailable. The result is then -1,
		// the same value insert returns on failure.
		for (SignalColumn column: SignalColumn.registered) {
			column.writeTo(report, valueWriter);
		}
		
		if (!isOpen()) {
			return -1;
		}
		return this.database.insert(Schema.TABLE_MEASUREMENT, null, valueWriter.getValues());
	}
	
	/**
	 * Dates are compared as epoch milliseconds passed as string parameters. With both bounds the
	 * query becomes "... where date >= ? and date <= ?" with two parameters. With only maxDate it
	 * becomes "... where date <= ?". With neither it returns the whole table. It does not call
	 * isOpen itself, and the caller owns the returned cursor.
	 */
	public Cursor queryMeasurements(Date minDate, Date maxDate)
	{
		StringBuilder queryBuilder = new StringBuilder();
		
		queryBuilder.append("select * from ").append(Schema.TABLE_MEASUREMENT);
		
		List<String> parameters = new ArrayList<>();
		
		if (minDate != null) {
			queryBuilder.append(" where ").append(SignalColumn.date.getName()).append(" >= ? ");
			parameters.add(Long.toString(minDate.getTime()));
		}
		
		if (maxDate != null) {
			// Chooses "and" only when minDate has already opened the where clause.
			String logicalConnector  = (parameters.size() > 0) ? " and " : " where ";
			queryBuilder.append(logicalConnector).append(SignalColumn.date.getName());
			queryBuilder.append(" <= ? ");
			parameters.add(Long.toString(maxDate.getTime()));
		}
		
		return this.database.rawQuery(queryBuilder.toString(), parameters.toArray(new String[parameters.size()]));
	}

	public List<Long> findIds(String className)
	{
		return queryIds(ParseTable.SELECT_ORDERED_BY_DATE, className);
	}

	public Pinnable findEntry(String className, long cursorId)
	{
		if (!isOpen()) {
			return null;
		}

		// cursorId is formatted into the query text, while className is bound as the only
		// parameter.
		String selectQuery = String.format(ParseTable.SELECT_BY_DATA_PID, cursorId);
		Cursor cursor = this.database.rawQuery(selectQuery, new String[]{className});
		return readEntry(cursor);
	}

	public SignalReport getLatestMeasurement()
    {
		if (!isOpen()) {
			return null;
		}

		// latestQuery selects just the newest row by date. An empty table therefore gives null.
		Cursor cursor = this.database.rawQuery(Schema.latestQuery, null);
		if (cursor == null)
			return null;

		SignalReport object = null;
		try {
			if (!cursor.moveToNext())
				return null;

			object = readMeasurement(cursor);
		}
		catch (Exception e) {
			Logs.error(TAG, "Error getting object from cursor", e);
			object = null;
		} finally {
			// The cursor is closed unless it is already closed, including on the early return for
			// no rows.
			if (!(cursor == null || cursor.isClosed()))
				cursor.close();
		}

		return object;
	}

	/**
	 * Reads the cursor's current row without moving or closing it. If a column throws, the error
	 * is logged and the report is returned partly filled, keeping only the columns read before the
	 * failure.
	 */
	public SignalReport readMeasurement(Cursor cursor)
	{
		CursorReader cursorReader = new CursorReader(cursor);
		SignalReport report = SignalReport.empty();
		
		try {
			for (SignalColumn column: SignalColumn.registered) {
				column.readFrom(cursorReader, report);
			}
		} catch (Exception e) {
			Logs.error(TAG, "Error reading from database", e);
		}
		
		return report;
	}

	public boolean insertEntry(Pinnable object)
	{
		Pinnable.PinData pinData = object.getTO();

		ContentValues values = new ContentValues();
		// The pin id is sent only when already set. With CONFLICT_REPLACE, an existing row with
		// that id is replaced rather than duplicated, and without an id SQLite assigns a new one.
		if (pinData.getPinId() != null) {
            values.put(ParseTable.ID.getName(), pinData.getPinId());
        }
		values.put(ParseTable.CLASS_NAME.getName(), pinData.getClassName());
		values.put(ParseTable.OBJECT_ID.getName(), pinData.getObjectId());
		values.put(ParseTable.DATE.getName(), pinData.getPinTime());
		values.put(ParseTable.DATA.getName(), ParseUtils.jsonToString(pinData.getJson()));
		values.put(ParseTable.SAVED_DATA.getName(), ParseUtils.joinWithComma(pinData.getDirtyKeys()));

		if (!isOpen()) {
			return false;
		}

		long id = this.database.insertWithOnConflict(ParseTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		if (id == -1) {
			Logs.debug(TAG, pinData.getClassName() + " pin failed");
			return false;
		}
		// Stores the row id SQLite returned, so a later deleteEntry or replace targets this row.
		object.setPinId(id);

		return true;
	}

	public List<Long> findIdsByValue(String className)
	{
		return queryIds(ParseTable.SELECT_SAVED_DATA_ORDERED, className);
	}

	public CloseableIterator<Pair<Long, String[]>> observeMeasurements(Date minDate, Date maxDate)
	{
		if (!isOpen()) {
			return null;
		}
		Cursor cursor = queryMeasurements(minDate, maxDate);
		// Wraps the open cursor, with values in SignalColumn.ordered, the same order
		// getColumnNames reports.
		return new RowPairIterator(cursor, SignalColumn.ordered);
	}

	public Pinnable findEntryById(long cursorId)
	{
		if (!isOpen()) {
			return null;
		}

		// The id is bound as a string parameter.
		Cursor cursor = this.database.rawQuery(ParseTable.SELECT_BY_ID, new String[]{Long.toString(cursorId)});
		return readEntry(cursor);
	}
	
	/**
	 * The first call opens the database. It returns true only when a handle exists and is still
	 * open.
	 */
	public boolean isOpen()
	{
		if (this.database == null) {
			openDatabase();
		}
		return this.database != null && this.database.isOpen();
	}
	
	public boolean deleteEntry(Pinnable object)
	{
		Long cursorId = object.getPinId();
		if (cursorId == null) {
			// An object that was never pinned counts as already deleted, and the database is not
			// touched.
			return true;
		}

		if (!isOpen()) {
			return false;
		}

		String whereClause = ParseTable.ID.getName() + " = " + cursorId;
		// The delete count is ignored, so the result is true even when no row had this id. The pin
		// id is then cleared.
		this.database.delete(ParseTable.TABLE_NAME, whereClause, null);
		object.setPinId(null);

		return true;
	}

	public Pinnable findEntryByKey(String objectId)
	{
		if (!isOpen()) {
			return null;
		}

		Cursor cursor = this.database.rawQuery(ParseTable.SELECT_LATEST_DESC, new String[]{objectId});
		return readEntry(cursor);
	}

	public void close()
    {
		// isOpen is called first, which opens the database if it was never opened, before the
		// helper closes it.
		if (!isOpen()) {
			return;
		}
		this.helper.close();
	}
	
	public int countMeasurements()
	{
		// Casts the long row count to int. It uses the handle directly, so isOpen must already
		// have opened it.
		return (int)DatabaseUtils.queryNumEntries(this.database, Schema.TABLE_MEASUREMENT);
	}

	public int countEntries(String className)
	{
		if (!isOpen()) {
			return -1;
		}

		// -1 stands for unavailable, a null cursor, no row, or a read error. Otherwise the value
		// is column 0 of the first row.
		int result = -1;
		Cursor cursor = this.database.rawQuery(ParseTable.COUNT_BY_CLASS, new String[]{className});

		if(cursor == null)
			return result;

		try {
			if (!cursor.moveToNext())
				return -1;

			result = cursor.getInt(0);
		}
		catch (Exception e) {
			Logs.error(TAG, "Error getting " + className +  " count", e);
			result = -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}
	
	public String[] getColumnNames()
	{
		return Schema.getColumnNames(SignalColumn.ordered);
	}
	
	
}
