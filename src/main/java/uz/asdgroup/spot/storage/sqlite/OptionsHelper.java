/*
 * Saves the categories, locations and ttl parts of an Options object in that order, each through
 * its table class's update against the shared SpotApplication.databaseHelper.
 */
package uz.asdgroup.spot.storage.sqlite;

import android.content.Context;

import java.lang.ref.WeakReference;

import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.storage.models.options.Options;

public class OptionsHelper {
  /**
   * The weak reference keeps this helper from holding the context alive.
   */
  WeakReference<Context> contextRef;
  
  public OptionsHelper(Context context) {
    this.contextRef = new WeakReference<Context>(context);
  }
  
  public void save(Options options) {
    Context context = this.contextRef.get();
    
    // Nothing is written once the context has been collected, or when options is null.
    if (context == null || options == null) {
      return;
    }
    
    CategoriesDB categoriesDB = new CategoriesDB(SpotApplication.databaseHelper);
    categoriesDB.update(options.components.categories);
    
    LocationsDB locationsDB = new LocationsDB(SpotApplication.databaseHelper);
    locationsDB.update(options.components.locations);
  
    TtlDB ttlDB = new TtlDB(SpotApplication.databaseHelper);
    ttlDB.update(options.resources.requests.fields.ttl);
  }
}
