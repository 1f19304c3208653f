/*
 * Stores the Requests.Ttl settings as a single JSON row in the ttl table. update writes it through
 * delete-then-insert, and get reads it back from the first row. Each method opens its own database
 * handle and turns any exception into a false or null result.
 */
package uz.asdgroup.spot.storage.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import uz.asdgroup.spot.storage.models.options.Requests;
import uz.asdgroup.spot.utils.AppUtils;

public class TtlDB extends SQLiteStore {
  public TtlDB(SQLiteHelper helper) {
    super(helper);
  }
  
  /**
   * Appends a row. Called without removeAllData first, it leaves several rows, and get reads only
   * the first one returned.
   */
  public Boolean add(Requests.Ttl components) {
    try {
      SQLiteDatabase db = this.helper.getWritableDatabase();
      ContentValues values = new ContentValues();
      
      values.put("raw_data", AppUtils.toJson(components));
      
      db.insert("ttl", null, values);
      db.close();
      
      return true;
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return false;
  }
  
  public Requests.Ttl get() {
    Requests.Ttl result = null;
    
    try {
      SQLiteDatabase db = this.helper.getReadableDatabase();
      
      // With no row the result is null, so callers must handle a missing ttl before
      // OptionsHelper.save has stored one.
      Cursor cursor = db.rawQuery("SELECT * FROM ttl LIMIT 1", null);
      
      if (cursor.moveToFirst()) {
        result = AppUtils.fromJson(this.helper.getValue(cursor, "raw_data"), Requests.Ttl.class);
        
        db.close();
      }
      
      cursor.close();
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return result;
  }
  
  public Boolean removeAllData() {
    try {
      SQLiteDatabase db = this.helper.getWritableDatabase();
      
      db.delete("ttl", null, new String[] {});
      
      db.close();
      
      return true;
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return false;
  }
  
  public Boolean update(Requests.Ttl components) {
    try {
      this.removeAllData();
      this.add(components);
      
      return true;
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return false;
  }
}
