/*
 * Keeps a single signed-in user in the "user" SQLite table and copies the phone number and
 * language into preferences and the application. add and update both call updateUserPreferences
 * before the database write, so the preference copy changes even if that write then fails. get
 * reads back only the first row. Each method opens its own handle from the shared helper, closes
 * it, and reports failure as false or null instead of throwing.
 */
package uz.asdgroup.spot.storage.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.storage.models.User;
import uz.asdgroup.spot.utils.UserPreferences;

public class UserDB extends SQLiteStore {

    public UserDB(SQLiteHelper helper) {
        super(helper);
    }

    /**
     * Returns true only when both the preferences clear and the table delete finish without an
     * exception; the null where clause removes every row, and the empty argument array binds
     * nothing.
     */
    public Boolean removeAllData()
    {
        Boolean removed = false;
        try {
            // Preferences are cleared first, so if the database step throws they stay cleared
            // while the method still returns false.
            new UserPreferences(helper.context).setData().clear().apply();
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete("user",  null, new String[]{});
            db.close();
            removed = true;
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return removed;
    }

    public Boolean update(User user)
    {
        Boolean updated = false;

        // Ids of zero or below are turned away before preferences or the database are touched,
        // since the row is found by user_id.
        if (user != null && user.id > 0) {

            try {

                updateUserPreferences(user);
                SQLiteDatabase db = helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("name", user.name);
                values.put("email", user.email);
                values.put("language", user.language);
                values.put("phone_number", user.phone_number);
                // has_store is stored as the text "true" or "false", which get turns back into a
                // boolean by comparing with "true".
                values.put("has_store", String.valueOf(user.has_store));
                values.put("sim_id", user.sim_id);
                values.put("balance", user.balance);
                values.put("bonuses", user.bonuses);

                // The count of changed rows is not examined, so updated reflects only that no
                // exception was thrown.
                db.update("user", values, "user_id = ?", new String[]{String.valueOf(user.id)});
                db.close();

                updated = true;

            } catch (Exception ex) {
                ex.fillInStackTrace();
            }

        }

        return updated;
    }

    public Boolean add(User user)
    {
        Boolean added = false;

        // Any id is accepted here, including zero.
        if (user != null) {

            try {

                updateUserPreferences(user);
                SQLiteDatabase db = helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("user_id", user.id);
                values.put("name", user.name);
                values.put("email", user.email);
                values.put("language", user.language);
                values.put("phone_number", user.phone_number);
                values.put("has_store", String.valueOf(user.has_store));
                values.put("balance", user.balance);
                values.put("bonuses", user.bonuses);

                // The row id returned by insert is not examined, so added reflects only that no
                // exception was thrown.
                db.insert("user", null, values);
                db.close(); // Closing database connection

                added = true;

            } catch (Exception ex) {
                ex.fillInStackTrace();;
            }

        }

        return added;
    }

    /**
     * Returns the first row of the table as a User, or null when the table is empty or any column
     * fails to parse.
     */
    public User get()
    {
        User user = null;

        try {

            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor row = db.rawQuery("SELECT * FROM user LIMIT 1", null);

            if (row.moveToFirst()) {
                user = new User();
                // getValue yields text, so numeric columns are parsed here; a null or non-numeric
                // value throws into the catch, which makes the result null.
                user.id = Integer.parseInt(helper.getValue(row,"user_id"));
                user.name = helper.getValue(row,"name");
                user.email = helper.getValue(row,"email");
                user.language = helper.getValue(row,"language");
                user.phone_number = helper.getValue(row,"phone_number");
                user.balance = Float.parseFloat(helper.getValue(row, "balance"));
                // bonuses is parsed as a float and truncated, so stored "12.0" and "12.7" both
                // become 12.
                user.bonuses = (int) Float.parseFloat(helper.getValue(row, "bonuses"));
                // Any stored text other than exactly "true" becomes false.
                user.has_store = "true".equals(helper.getValue(row,"has_store"));
                row.close();
            } else {
                row.close();
            }

        } catch (Exception ex) {
            ex.fillInStackTrace();
            user = null;
        }

        return user;
    }

    /**
     * Does nothing when the user or the helper's context is null; add and update go on to the
     * database write either way.
     */
    public void updateUserPreferences(User user)
    {
        if (user == null || helper.context == null) {
            return;
        }

        UserPreferences pref = new UserPreferences(helper.context);
        pref.savePhone(user.phone_number);

        // The language goes to SpotApplication statically, not only into UserPreferences.
        SpotApplication.saveLang(user.language);
    }
}
