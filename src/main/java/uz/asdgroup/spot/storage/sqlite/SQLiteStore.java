/*
 * Base for the table classes, holding their shared SQLiteHelper.
 */
package uz.asdgroup.spot.storage.sqlite;

public class SQLiteStore {
  public SQLiteHelper helper;
  
  public SQLiteStore(SQLiteHelper sqliteHelper) {
    this.helper = sqliteHelper;
  }
}
