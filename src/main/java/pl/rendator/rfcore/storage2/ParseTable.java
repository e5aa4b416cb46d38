/*
 * Defines the schema of the SQLite table parse, which stores serialized Parse objects by class
 * name with a date, data and saved-data text and ids, plus the queries run against it. The create
 * statement is assembled once in a static block from COLUMNS, and createTable and upgrade execute
 * it on the database the caller passes in.
 */
package pl.rendator.rfcore.storage2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

import pl.rendator.rfcore.logging.Logs;
import pl.rendator.rfcore.e.column.Column;
import pl.rendator.rfcore.e.column.ColumnType;

public class ParseTable {

  public static final String TABLE_NAME = "parse";
  public static final Column ID = new Column<>("_id", ColumnType.LONG, "primary key autoincrement");
  public static final Column OBJECT_ID = new Column<>("objectId", ColumnType.TEXT);
  public static final Column CLASS_NAME = new Column<>("className", ColumnType.TEXT);
  public static final Column DATE = new Column<>("date", ColumnType.LONG, "not null");
  public static final Column DATA = new Column<>("data", ColumnType.TEXT);
  public static final Column SAVED_DATA = new Column<>("savedData", ColumnType.TEXT);
  public static final Column COMPOSITE_ID = new Column<>("compositeId", ColumnType.LONG);

  /**
   * This order fixes the column order in the create statement, which differs from the field order
   * above: className comes before objectId.
   */
  public static final List<Column> COLUMNS = Arrays.asList(ID, CLASS_NAME, OBJECT_ID, DATE, DATA,
      SAVED_DATA, COMPOSITE_ID);
  /**
   * Set in the static block below, which runs after the field initializers above it, so COLUMNS is
   * already filled when it is built.
   */
  private static final String CREATE_SQL;

  public static final String SELECT_ORDERED_BY_DATE = "select *  from parse where " + CLASS_NAME.getName()
      + " = ?  order by " + DATE.getName() + " asc ";
  /**
   * ifnull maps a null savedData to '', so rows with null and with empty savedData are both
   * excluded.
   */
  public static final String SELECT_SAVED_DATA_ORDERED = "select *  from parse where " + CLASS_NAME.getName()
      + " = ?  and ifnull(" + SAVED_DATA.getName() + ", '') != ''  order by " + DATE.getName() + " asc ";
  public static final String SELECT_LATEST_DESC = "select *  from parse where " + CLASS_NAME.getName()
      + " = ?  order by " + DATE.getName() + " desc  limit 1 ";
  public static final String SELECT_OLDEST = "select *  from parse where " + CLASS_NAME.getName()
      + " = ?  order by " + DATE.getName() + " asc  limit 1 ";
  public static final String SELECT_FIRST = "select *  from parse where " + CLASS_NAME.getName()
      + " = ?  order by " + DATE.getName() + " asc  limit 1 ";
  /**
   * Each ? is the class name bound by the caller.
   */
  public static final String COUNT_BY_CLASS = "select count(*)  from parse where " + CLASS_NAME.getName() + " = ? ";
  public static final String SELECT_BY_ID = "select *  from parse where " + ID.getName() + " = ? ";
  // Format pattern: the pId value is filled in with String.format
  public static final String SELECT_BY_DATA_PID = "select *  from parse where " + CLASS_NAME.getName()
      + " = ?  and " + DATA.getName() + " like '%%\"pId\":%d%%' ";

  static {
    StringBuilder builder = new StringBuilder();
    builder.append("create table " + "parse" + " (");
    boolean first = true;
    // Joins each column's own description with ", ", giving create table parse (id, className,
    // objectId, ...); in COLUMNS order.
    for (Column column : COLUMNS) {
      if (first) {
        first = false;
      } else {
        builder.append(", ");
      }
      builder.append(column.describe());
    }
    builder.append(");");
    CREATE_SQL = builder.toString();
  }

  public static void createTable(SQLiteDatabase database) {
    database.execSQL(CREATE_SQL);
  }

  public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Any older version, for example 6 upgraded to 8, drops the table with all its rows and
    // recreates it; from 7 on nothing changes.
    if (oldVersion < 7) {
      Logs.debug(ParseTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
              + newVersion + ", which will destroy all old data");
      db.execSQL("DROP TABLE IF EXISTS parse");
      createTable(db);
    }
  }
}
