/*
 * Defines the SpotDB schema and its upgrade path on top of SQLiteOpenHelper, and gives the table
 * classes a common way to read cursor columns as text. onCreate builds every table on a fresh
 * install. On a version increase, migration looks up a raw resource named after both versions and
 * runs its lines as SQL inside one transaction through insertFromFile. getInstance hands out one
 * shared helper, though the public constructor still allows separate instances.
 */
package uz.asdgroup.spot.storage.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SQLiteHelper extends SQLiteOpenHelper {
  /**
   * Created on the first getInstance call and kept for the life of the process.
   */
  private static SQLiteHelper instance = null;
  private static final String DATABASE_NAME = "SpotDB";
  /**
   * Raising this number makes the next open call onUpgrade with the stored and new versions, which
   * drives migration.
   */
  private static final int DATABASE_VERSION = 21;
  
  /**
   * Used to resolve migration resources. For the singleton, this is the context passed on the
   * first getInstance call.
   */
  public Context context;
  
  /**
   * Synchronized so concurrent first calls cannot build two instances; after the first call the
   * context argument is ignored.
   */
  public static synchronized SQLiteHelper getInstance(Context context) {
    if (instance == null) {
      instance = new SQLiteHelper(context);
    }
    
    return instance;
  }
  
  public SQLiteHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    
    this.context = context;
  }
  
  @Override
  public void onCreate(SQLiteDatabase db) {
    // Runs only when the database file does not yet exist. store, categories, locations and ttl
    // hold just an id and a raw_data text column.
    db.execSQL(
            "CREATE TABLE user ( "
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "user_id INTEGER, "
                    + "name TEXT, "
                    + "phone_number TEXT, "
                    + "email TEXT, "
                    + "has_store INTEGER, "
                    + "balance INTEGER, "
                    + "bonuses FLOAT, "
                    + "sim_id TEXT, "
                    + "raw_data TEXT, "
                    + "language TEXT"
                    + " )"
    );
    db.execSQL(
            "CREATE TABLE store ( "
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "raw_data TEXT"
                    + " )"
    );
    db.execSQL(
            "CREATE TABLE categories ( "
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "raw_data TEXT"
                    + " )"
    );
    db.execSQL(
            "CREATE TABLE locations ( "
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "raw_data TEXT"
                    + " )"
    );
    // The cache tables share one url/date/raw_data layout, so CacheDB can be pointed at any of
    // them by name.
    db.execSQL(
            "CREATE TABLE cache_requests ( "
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "url TEXT, "
                    + "date TEXT, "
                    + "raw_data TEXT"
                    + " )"
    );
    db.execSQL(
            "CREATE TABLE cache_request ( "
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "url TEXT, "
                    + "date TEXT, "
                    + "raw_data TEXT"
                    + " )"
    );
    db.execSQL(
            "CREATE TABLE cache_requests_store ( "
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "url TEXT, "
                    + "date TEXT, "
                    + "raw_data TEXT"
                    + " )"
    );
    db.execSQL(
            "CREATE TABLE cache_request_store ( "
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "url TEXT, "
                    + "date TEXT, "
                    + "raw_data TEXT"
                    + " )"
    );
    db.execSQL(
            "CREATE TABLE cache_request_store_response ( "
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "url TEXT, "
                    + "date TEXT, "
                    + "raw_data TEXT"
                    + " )"
    );
    db.execSQL(
            "CREATE TABLE cache_request_response ( "
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "url TEXT, "
                    + "date TEXT, "
                    + "raw_data TEXT"
                    + " )"
    );
    db.execSQL(
            "CREATE TABLE cache_info ( "
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "url TEXT, "
                    + "date TEXT, "
                    + "raw_data TEXT"
                    + " )"
    );
    db.execSQL(
            "CREATE TABLE ttl ( "
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "raw_data TEXT"
                    + " )"
    );
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (newVersion > oldVersion) {
      migration(db, oldVersion, newVersion);
    }
  }
  
  /**
   * Overrides the base class, which throws on a downgrade. Leaving it empty keeps the schema and
   * data as they are and lets the open proceed.
   */
  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
  }
  
  /**
   * Returns the column as text whatever its stored type. getColumnIndex gives -1 for a name the
   * cursor lacks.
   */
  public String getValue(Cursor cursor, String name) {
    return cursor.getString(cursor.getColumnIndex(name));
  }
  
  public int insertFromFile(SQLiteDatabase db, Context context, int resId) throws IOException {
    // Reseting Counter
    int result = 0;
    
    // Open the resource
    InputStream insertsStream = context.getResources().openRawResource(resId);
    BufferedReader insertReader = new BufferedReader(new InputStreamReader(insertsStream));
    
    // Iterate through lines (assuming each insert has its own line and theres no other stuff)
    try {
      // ready() is checked before each read so the loop ends at the end of the stream. A statement
      // spread over two lines would reach execSQL in separate halves.
      while (insertReader.ready()) {
        String insertStmt = insertReader.readLine();
        // A failing statement throws out of the loop before the count is returned; the finally
        // block still closes the reader.
        db.execSQL(insertStmt);
        result++;
      }
    } finally {
      insertReader.close();
    }
    
    // returning number of executed statements
    return result;
  }
  
  public void migration(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The name encodes both versions exactly: upgrading from 20 to 21 looks for the raw resource
    // migration_from_20_to_21. A jump from 19 to 21 needs its own migration_from_19_to_21 file,
    // because steps are not chained.
    final String table = String.format("migration_from_%d_to_%d", oldVersion, newVersion);
    
    int id = this.context.getResources().getIdentifier(table, "raw", this.context.getPackageName());
    
    // getIdentifier returns 0 when no such resource exists. The upgrade then finishes without any
    // schema change, and the new version is still recorded.
    if (id == 0) {
      return;
    }
    
    try {
      db.beginTransaction();
      this.insertFromFile(db, this.context, id);
      // The transaction is marked successful only after every line has run, so endTransaction
      // commits all statements or none.
      db.setTransactionSuccessful();
    } catch (Exception e) {
      // A failed statement rolls the whole upgrade back; the version stays old and the open fails.
      throw new SQLiteException("Migration " + table + " failed", e);
    } finally {
      db.endTransaction();
    }
  }
}
