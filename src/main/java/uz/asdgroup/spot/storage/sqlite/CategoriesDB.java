/*
 * Stores the category tree as one JSON row in the categories table and offers lookups over it.
 * update replaces the contents by deleting every row and then inserting the new JSON. get and
 * getString read the first row back, parsed or as raw text, and getByIdKeys indexes that tree by
 * id. The static helpers walk a Trees list depth-first through each node's children, append
 * matches to a caller-supplied list and return that same list.
 */
package uz.asdgroup.spot.storage.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.List;

import uz.asdgroup.spot.storage.models.options.OptionComponents.Categories;
import uz.asdgroup.spot.storage.models.options.OptionComponents.Trees;
import uz.asdgroup.spot.utils.AppUtils;

public class CategoriesDB extends SQLiteStore {
  public CategoriesDB(SQLiteHelper helper) {
    super(helper);
  }
  
  /**
   * Appends, in pre-order, every node at any depth for which AppUtils.inArray finds item.id in
   * ids. A match does not stop the descent, so a matching parent and its matching children are
   * both added.
   */
  public static List<Trees> findByIds(List<Trees> result, List<Integer> ids, List<Trees> data) {
    for (Trees item : data) {
      if (AppUtils.inArray(ids, item.id)) {
        result.add(item);
      }
      
      if (item.children.size() > 0) {
        findByIds(result, ids, item.children);
      }
    }
    
    return result;
  }
  
  /**
   * Collects every node at any depth whose parent_id equals the given one; null data returns
   * result unchanged.
   */
  public static List<Trees> findByParentId(int parent_id, List<Trees> result, List<Trees> data) {
    if (data == null) return result;
    
    for (Trees item : data) {
      if (parent_id == item.parent_id) {
        result.add(item);
      }
      
      if (item.children.size() > 0) {
        findByParentId(parent_id, result, item.children);
      }
    }
    
    return result;
  }
  
  /**
   * For each node whose id is in ids, appends that node's parent_id. Siblings under one parent
   * each add it, so duplicates are kept: ids {4, 5} under parent 2 give [2, 2].
   */
  public static List<Integer> getParentIds(List<Integer> result, List<Integer> ids, List<Trees> data) {
    if (data != null) {
      for (Trees item : data) {
        if (AppUtils.inArray(ids, item.id)) {
          result.add(item.parent_id);
        }
        
        if (item.children.size() > 0) {
          getParentIds(result, ids, item.children);
        }
      }
    }
    
    return result;
  }
  
  /**
   * Serialises the whole Categories object into raw_data. Called without removeAllData first, it
   * adds another row beside the existing one.
   */
  public Boolean add(Categories categories) {
    try {
      SQLiteDatabase db = this.helper.getWritableDatabase();
      ContentValues values = new ContentValues();
      
      values.put("raw_data", AppUtils.toJson(categories));
      
      db.insert("categories", null, values);
      db.close();
      
      return true;
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return false;
  }
  
  public Categories get() {
    Categories result = null;
    
    try {
      SQLiteDatabase db = this.helper.getReadableDatabase();
      
      // LIMIT 1 returns at most one row; when the table is empty the method returns null.
      Cursor cursor = db.rawQuery("SELECT * FROM categories LIMIT 1", null);
      
      if (cursor.moveToFirst()) {
        result = AppUtils.fromJson(this.helper.getValue(cursor, "raw_data"), Categories.class);
        
        db.close();
      }
      
      cursor.close();
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return result;
  }
  
  /**
   * Indexes only the top level and its direct children, so deeper nodes are absent from the map. A
   * later put with the same id replaces the earlier one. Returns null, not an empty map, when
   * nothing is stored.
   */
  public SparseArray<Trees> getByIdKeys() {
    SparseArray<Trees> result = null;
    
    Categories data = this.get();
    
    if (data != null) {
      result = new SparseArray<Trees>();
      
      for (Trees item : data.trees) {
        result.put(item.id, item);
        
        if (item.children.size() > 0) {
          for (Trees itemLevel1 : item.children) {
            result.put(itemLevel1.id, itemLevel1);
          }
        }
      }
    }
    
    return result;
  }
  
  /**
   * Reads the same row as get, but returns the stored JSON text without parsing it.
   */
  public String getString() {
    String result = null;
    
    try {
      SQLiteDatabase db = this.helper.getReadableDatabase();
      
      Cursor cursor = db.rawQuery("SELECT * FROM categories LIMIT 1", null);
      
      if (cursor.moveToFirst()) {
        result = this.helper.getValue(cursor, "raw_data");
        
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
      
      // A null where clause deletes every row.
      db.delete("categories", null, new String[] {});
      
      db.close();
      
      return true;
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return false;
  }
  
  /**
   * Delete-then-insert keeps at most one row. The true result only means neither call threw; each
   * call reports its own failure through a return value that is ignored here.
   */
  public Boolean update(Categories categories) {
    try {
      this.removeAllData();
      this.add(categories);
      
      return true;
    } catch (Exception e) {
      e.fillInStackTrace();
    }
    
    return false;
  }
}
