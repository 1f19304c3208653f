/*
 * Reads and writes cached response text keyed by URL in the single table given at construction,
 * and empties a fixed set of cache tables. Each method opens a fresh CacheDB over the shared
 * SQLiteHelper, so this class keeps no state beyond the helper and the table name.
 */
package uz.asdgroup.spot.storage;

import uz.asdgroup.spot.storage.models.CacheModel;
import uz.asdgroup.spot.storage.sqlite.CacheDB;
import uz.asdgroup.spot.storage.sqlite.SQLiteHelper;
import uz.asdgroup.spot.utils.AppUtils;

public class CacheManager {

    private SQLiteHelper database;
    private String tableName;


    public CacheManager(SQLiteHelper db, String table) {
        database = db;
        tableName = table;
    }

    /**
     * Ignores tableName and empties seven hard-coded tables, so a table under any other name is
     * left untouched.
     */
    public void clearAll() {
        new CacheDB(database, "cache_requests").removeAllData();
        new CacheDB(database, "cache_request").removeAllData();
        new CacheDB(database, "cache_request_response").removeAllData();
        new CacheDB(database, "cache_requests_store").removeAllData();
        new CacheDB(database, "cache_request_store").removeAllData();
        new CacheDB(database, "cache_request_store_response").removeAllData();
        new CacheDB(database, "cache_info").removeAllData();
    }

    /**
     * On a miss, null is still handed to fromJson, so what a miss returns depends on AppUtils.
     */
    public <T> T get(String url, Class<T> type) {
        CacheDB cacheEntry = new CacheDB(database, tableName);
        CacheModel model = cacheEntry.get(url);
        if (model != null) {
            return AppUtils.fromJson(model.raw_data, type);
        }
        return AppUtils.fromJson(null, type);
    }

    /**
     * Returns the stored text unparsed, or null on a miss.
     */
    public String getString(String url) {
        CacheDB cacheEntry = new CacheDB(database, tableName);
        CacheModel model = cacheEntry.get(url);
        if (model != null) return model.raw_data;
        return null;
    }

    public void save(String url, String raw_data) {
        CacheDB db = new CacheDB(database, tableName);
        db.add(new CacheModel(url, raw_data));
    }


}
