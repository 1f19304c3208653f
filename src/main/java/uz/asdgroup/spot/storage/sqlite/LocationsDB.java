/*
 * Keeps the location tree as one JSON row in the locations table, replaced wholesale by update
 * through delete-then-insert, and searches it in memory. getResultById loads the stored tree
 * through get and passes it to searchById. searchBy walks the tree depth-first in one of two
 * matching modes, chosen by the sign of parent_id.
 */
package uz.asdgroup.spot.storage.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import uz.asdgroup.spot.storage.models.options.OptionComponents.Locations;
import uz.asdgroup.spot.storage.models.options.OptionComponents.Trees;
import uz.asdgroup.spot.utils.AppUtils;

public class LocationsDB extends SQLiteStore {
  public LocationsDB(SQLiteHelper helper) {
    super(helper);
  }
  
  public Boolean add(Locations locations) {
    try {
      SQLiteDatabase db = this.helper.getWritableDatabase();
      ContentValues values = new ContentValues();
      
      values.put("raw_data", AppUtils.toJson(locations));
      
      db.insert("locations", null, values);
      db.close();
      
      return true;
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return false;
  }
  
  public Locations get() {
    Locations result = null;
    
    try {
      SQLiteDatabase db = this.helper.getReadableDatabase();
      
      Cursor cursor = db.rawQuery("SELECT * FROM locations LIMIT 1", null);
      
      if (cursor.moveToFirst()) {
        result = AppUtils.fromJson(this.helper.getValue(cursor, "raw_data"), Locations.class);
        
        db.close();
      }
      
      cursor.close();
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return result;
  }
  
  /**
   * Returns null both when nothing is stored and when no node has this id.
   */
  public Trees getResultById(int id) {
    Locations data = get();
    return (data == null) ? null : searchById(id, data.trees);
  }
  
  public Boolean removeAllData() {
    try {
      SQLiteDatabase db = this.helper.getWritableDatabase();
      
      db.delete("locations", null, new String[] {});
      
      db.close();
      
      return true;
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return false;
  }
  
  public void searchBy(String type, int parent_id, List<Trees> trees, List<Trees> results) {
    if (trees == null) return;
    
    for (Trees tree : trees) {
      // A non-negative parent_id matches on parent_id and ignores type; a negative one matches on
      // type, which must then be non-null. For example, 7 collects every node with parent_id 7 at
      // any depth, while -1 collects every node whose type equals the given type.
      if ((parent_id >= 0 && parent_id == tree.parent_id) || (parent_id < 0 && type.equals(tree.type))) {
        results.add(tree);
      }
      
      if (tree.children.size() > 0) {
        searchBy(type, parent_id, tree.children, results);
      }
    }
  }
  
  /**
   * Depth-first pre-order search that returns the first node with this id. Each node is tested
   * before its subtree. Once a match is found, break ends the loop at that level, and the null
   * check stops later siblings from being searched.
   */
  public Trees searchById(int id, List<Trees> trees) {
    Trees results = null;
    
    if (trees == null) return results;
    
    for (Trees tree : trees) {
      if (id == tree.id) {
        results = tree;
        break;
      }
      
      results = (results == null) ? searchById(id, tree.children) : results;
    }
    
    return results;
  }
  
  public Boolean update(Locations locations) {
    try {
      this.removeAllData();
      this.add(locations);
      
      return true;
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return false;
  }
}
