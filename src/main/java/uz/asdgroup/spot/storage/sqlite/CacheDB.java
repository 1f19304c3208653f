/*
 * Caches response text as url/raw_data rows in a table whose name is fixed at construction. add
 * keeps one row per url by calling get first, updating a match and inserting otherwise. Before
 * either, getCount and removeFirst drop the row with the lowest id once the table holds more than
 * ten rows. Each database call opens its own handle, and every public method catches its
 * exceptions and reports failure as false, null or 0.
 */
package uz.asdgroup.spot.storage.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import uz.asdgroup.spot.storage.models.CacheModel;

public class CacheDB extends SQLiteStore {
  /**
   * The name is concatenated straight into each SQL string, so it must name a table with id, url
   * and raw_data columns, such as the cache tables created in SQLiteHelper.onCreate.
   */
  private String tableName;
  
  public CacheDB(SQLiteHelper sqliteHelper, String tableName) {
    super(sqliteHelper);
    this.tableName = tableName;
  }
  
  public Boolean add(CacheModel model) {
    if (model == null) return false;
    
    try {
      int count = this.getCount();
  
      // Eviction runs before the lookup, so it also runs when an existing url is only being
      // updated, and it removes one row per call. With 11 rows the lowest id is dropped, leaving
      // 10 before this add. With 10 rows nothing is dropped, so the table peaks at 11 rows.
      if (count > 10) this.removeFirst();
  
      // The lookup by url decides between update and insert, so repeated adds for one url keep a
      // single row.
      CacheModel item = get(model.url);
      if (item != null) {
        item.url = model.url;
        item.raw_data = model.raw_data;
    
        this.update(item);
        return true;
      } else {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        ContentValues values = new ContentValues();
    
        values.put("url", model.url);
        values.put("raw_data", model.raw_data);
    
        // New rows take their id from AUTOINCREMENT, and removeFirst depends on that ordering to
        // find the oldest row.
        db.insert(tableName, null, values);
    
        db.close();
  
        return true;
      }
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return false;
  }
  
  public CacheModel get(String url) {
    CacheModel result = null;
  
    // A null or empty url returns null without touching the database.
    if (TextUtils.isEmpty(url)) {
      return result;
    }
  
    try {
      String SELECT_QUERY = "SELECT * FROM " + tableName + " WHERE url=?";
  
      Cursor cursor = this.helper.getReadableDatabase().rawQuery(SELECT_QUERY, new String[]{url}); // rawQuery = Every time reading data from database
      // Only the first matching row is used; getValue returns id as text, so it is parsed to int
      // here.
      if (cursor.moveToFirst()) {
        result = new CacheModel(
                Integer.parseInt(this.helper.getValue(cursor, "id")),
                this.helper.getValue(cursor, "url"),
                this.helper.getValue(cursor, "raw_data")
        );
    
        cursor.close();
      } else {
        cursor.close();
      }
  
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return result;
  }
  
  public int getCount() {
    int result = 0;
  
    try {
      String sql = "SELECT url FROM " + tableName;
      Cursor cursor = this.helper.getReadableDatabase().rawQuery(sql, null); // rawQuery = Every time reading data from database
      // The row count comes from the cursor size. A failure yields 0, which never triggers
      // eviction in add.
      result = cursor.getCount();
      cursor.close();
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return result;
  }
  
  public Boolean removeAllData() {
    try {
      SQLiteDatabase db = this.helper.getWritableDatabase();
      db.delete(tableName, null, null);
      db.close();
      return true;
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return false;
  }
  
  public int removeFirst() {
    int result = 0;
    try {
      // MIN(id) picks the earliest inserted row, because AUTOINCREMENT ids only grow.
      String sql = "DELETE FROM " + tableName + " WHERE id = (SELECT MIN(id) FROM " + tableName + ")";
      // The DELETE is executed when getCount() fills the cursor
      Cursor cursor = this.helper.getReadableDatabase().rawQuery(sql, null);
      result = cursor.getCount();
      cursor.close();
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return result;
  }
  
  public Boolean update(CacheModel model) {
    if (model == null) return false;
    
    try {
      SQLiteDatabase db = this.helper.getWritableDatabase();
      ContentValues contentValues = new ContentValues();
  
      contentValues.put("url", model.url);
      contentValues.put("raw_data", model.raw_data);
      
      // Rows are matched on url rather than id, so every row sharing this url receives the new
      // raw_data.
      db.update(tableName, contentValues, "url = ?", new String[]{String.valueOf(model.url)});
      db.close();
      
      return true;
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return false;
  }
  
}
