/*
 * Success callback for the sync calls, where step picks what happens to the body. Step 1 saves the
 * configuration text to preferences. Step 2 parses a user, updates it in the database and
 * broadcasts a SyncStatus through SyncService's static intent and manager, so SyncService must
 * have set those before the response arrives. Step 3 saves options both as raw text and through
 * OptionsHelper. A collected context skips all work.
 */
package uz.asdgroup.spot.managers.services;

import android.content.Context;

import com.android.volley.Response;

import java.lang.ref.WeakReference;

import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.storage.models.User;
import uz.asdgroup.spot.storage.models.options.Options;
import uz.asdgroup.spot.storage.sqlite.OptionsHelper;
import uz.asdgroup.spot.storage.sqlite.UserDB;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.DebugLog;
import uz.asdgroup.spot.utils.UserPreferences;

public class SyncResponseListener<T> implements Response.Listener<T> {
    private int step;
    private WeakReference<Context> contextRef;

    public SyncResponseListener(int step, Context context) {
        this.step = step;
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void onResponse(T response) {
        Context context = contextRef.get();
        if (context != null) {
            switch (step) {
                case 1:
                    DebugLog.info("... Sync", "Config onResponse");
                    DebugLog.info("... Sync", String.valueOf(response));
                    UserPreferences userPreferences = new UserPreferences(context);
                    // The cast relies on T being String, as SyncService creates these listeners;
                    // any other response type throws ClassCastException here.
                    userPreferences.saveConfig((String) response);
                    break;
                case 2:
                    DebugLog.info("... Sync", "User onResponse");
                    User user = AppUtils.fromJson((String) response, User.class);
                    // A user that fails to parse or has an id of 0 or less is not written, but the
                    // broadcast below is still sent.
                    if (user != null && user.id > 0) {
                        UserDB userDB = new UserDB(SpotApplication.databaseHelper);
                        userDB.update(user);
                    }
                    SyncService.intent.putExtra(SyncService.SYNC_EXTRA, new SyncStatus(SyncService.STEP_CONFIG));
                    SyncService.broadcastManager.sendBroadcast(SyncService.intent);
                    break;
                case 3:
                    DebugLog.info("... Sync", "Options onResponse");
                    Options options = AppUtils.fromJson((String) response, Options.class);
                    UserPreferences pref = new UserPreferences(context);
                    pref.saveOptions((String) response);
                    new OptionsHelper(context).save(options);
                    break;
            }
        }
    }
}
