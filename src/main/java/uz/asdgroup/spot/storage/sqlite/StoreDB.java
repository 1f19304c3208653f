/*
 * Keeps the user's store as one JSON row in the store table and mirrors its presence into the user
 * record. add and removeAllData each finish by loading the user through UserDB and writing
 * has_store back as true or false. update calls them in turn, so after a successful add the flag
 * ends up true.
 */
package uz.asdgroup.spot.storage.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import uz.asdgroup.spot.storage.models.Store;
import uz.asdgroup.spot.storage.models.User;
import uz.asdgroup.spot.utils.AppUtils;

public class StoreDB extends SQLiteStore {
  public StoreDB(SQLiteHelper helper) {
    super(helper);
  }
  
  public Boolean add(Store store) {
    try {
      SQLiteDatabase db = this.helper.getWritableDatabase();
      ContentValues values = new ContentValues();
  
      values.put("raw_data", AppUtils.toJson(store));
  
      db.insert("store", null, values);
      db.close();
  
      // The store row is already inserted and its handle closed before the user record is touched.
      // A failure from here on returns false even though the store stays saved.
      UserDB userDB = new UserDB(helper);
  
      User user = userDB.get();
  
      if (user != null) {
        user.has_store = true;
    
        userDB.update(user);
      }
      
      return true;
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return false;
  }
  
  public Store get() {
    Store result = null;
    
    try {
      SQLiteDatabase db = this.helper.getReadableDatabase();
      
      Cursor cursor = db.rawQuery("SELECT * FROM store LIMIT 1", null);
      
      if (cursor.moveToFirst()) {
        result = AppUtils.fromJson(this.helper.getValue(cursor, "raw_data"), Store.class);
        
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
      
      // Clears every row despite the empty argument array, then marks the user as having no store.
      db.delete("store", null, new String[] {});
  
      db.close();
  
      UserDB userDB = new UserDB(helper);
  
      User user = userDB.get();
  
      if (user != null) {
        user.has_store = false;
    
        userDB.update(user);
      }
      
      return true;
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return false;
  }
  
  public Boolean update(Store store) {
    try {
      this.removeAllData();
      this.add(store);
      
      return true;
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return false;
  }
}
