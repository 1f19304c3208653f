/*
 * Wraps the private "user_settings" SharedPreferences file with named getters and savers for the
 * auth token, registration token, phone, config and options strings. Getters return null for a
 * missing key, except getConfig, which returns an empty string. Savers ignore null or empty
 * values, so they cannot clear a stored entry. setData(true) wipes every key, and setData returns
 * an editor whose further writes the caller must apply or commit.
 */
package uz.asdgroup.spot.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class UserPreferences {

    Context context;

    SharedPreferences prefs;

    /**
     * Holds the last editor handed out by setData. Each call replaces it.
     */
    SharedPreferences.Editor editor;

    public UserPreferences(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
    }

    public String getAuthToken() {
        return getDataString("auth_token");
    }

    public String getConfig() {
        return getDataString("config", "");
    }

    public String getDataString(String key) {
        return getDataString(key, null);
    }

    public String getDataString(String key, String defval) {
        return this.prefs.getString(key, defval);
    }

    public String getOptions() {
        return getDataString("options");
    }

    public String getPhone() {
        return getDataString("user_phone");
    }

    public String getRegistrationToken() {
        return getDataString("register_token");
    }

    public void saveAuthToken(String token) {
        // apply updates the in-memory values at once and writes to disk in the background.
        if (!TextUtils.isEmpty(token)) {
            this.prefs.edit().putString("auth_token", token).apply();
        }
    }

    public void saveConfig(String data) {
        if (!TextUtils.isEmpty(data)) {
            this.prefs.edit().putString("config", data).apply();
        }
    }

    public void saveOptions(String data) {
        if (!TextUtils.isEmpty(data)) {
            this.prefs.edit().putString("options", data).apply();
        }
    }

    public void savePhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            this.prefs.edit().putString("user_phone", phone).apply();
        }
    }

    public void saveRegistrationToken(String data) {
        if (!TextUtils.isEmpty(data)) {
            this.prefs.edit().putString("register_token", data).apply();
        }
    }

    public SharedPreferences.Editor setData() {
        return setData(false);
    }

    public SharedPreferences.Editor setData(Boolean clear) {
        this.editor = this.prefs.edit();
        // The wipe is applied right away, before the editor is returned. Later puts on that editor
        // need their own apply or commit.
        if (clear) {
            this.editor.clear();
            this.editor.apply();
        }
        return this.editor;
    }
}
