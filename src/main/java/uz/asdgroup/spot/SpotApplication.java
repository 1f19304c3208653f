/*
 * Sets up process-wide state when the app starts and exposes it through public static fields and
 * helpers. onCreate configures the analytics tracker and creates the request manager, session,
 * database helper, application context and main-thread handler. It then creates three working
 * directories on external storage, starts a background sync every 60 seconds, applies the saved
 * language and initializes the Facebook SDK. The static helpers read preferences through
 * appContext, so they depend on onCreate having run first. The chosen language is kept in settings
 * under the key lang and feeds both the locale and analytics.
 */
package uz.asdgroup.spot;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import uz.asdgroup.spot.data.RequestManager;
import uz.asdgroup.spot.managers.services.StartupSyncTask;
import uz.asdgroup.spot.storage.models.Config;
import uz.asdgroup.spot.storage.sqlite.SQLiteHelper;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.DebugLog;
import uz.asdgroup.spot.utils.ImageUtils;
import uz.asdgroup.spot.utils.Session;
import uz.asdgroup.spot.utils.UserPreferences;

public class SpotApplication extends Application {
    public static String logoutAction = "uz.ACTION_LOGOUT";
    /**
     * True from onCreate until onTerminate.
     */
    public static Boolean isAppRunning = false;
    /**
     * Set in onCreate to absolute paths ending in a slash, so a file name can be appended
     * directly.
     */
    public static String tempDirPath;
    public static String requestDirPath;
    public static String responseDirPath;
    public static RequestManager dataManager;
    /**
     * Volatile, so the instance written in onCreate is visible to reads on other threads.
     */
    public static volatile SQLiteHelper databaseHelper;
    public static volatile Handler mainHandler;
    public static Session session;
    public static Tracker tracker;
    public static GoogleAnalytics analytics;
    /**
     * Null until onCreate assigns it; getConfig, isLogin, setLocale and getLocaleName all use it.
     */
    public static volatile Context appContext = null;
    /**
     * A single worker thread, so sync runs happen one at a time.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> syncFuture;

    /**
     * Parses the JSON string stored in preferences into a Config via AppUtils.fromJson, logging
     * the raw string first.
     */
    public static Config getConfig() {
        UserPreferences preferences = new UserPreferences(appContext);
        String config = preferences.getConfig();
        DebugLog.i("... Config", "getConfig: " + config);
        return AppUtils.fromJson(config, Config.class);
    }

    /**
     * A null or empty auth token counts as logged out; any other value counts as logged in.
     */
    public static boolean isLogin() {
        UserPreferences preferences = new UserPreferences(appContext);
        String token = preferences.getAuthToken();
        return !TextUtils.isEmpty(token);
    }

    /**
     * Falls back to ru when no language has been saved.
     */
    public static String getLang() {
        return AppUtils.settings().getString("lang", "ru");
    }

    public static void saveLang(String lang) {
        SharedPreferences.Editor editor = AppUtils.settings().edit();
        editor.putString("lang", lang);
        // apply writes in the background and does not touch resources, so the app keeps the old
        // locale until setLocale runs.
        editor.apply();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isAppRunning = true;
        analytics = GoogleAnalytics.getInstance(this);
        // Queued hits are dispatched every 1800 seconds, that is every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("YOUR_GA_TRACKING_ID");
        // Exception reporting, advertising id collection and automatic activity tracking are off,
        // so screens are reported by explicit calls such as sendAnalytics.
        tracker.enableExceptionReporting(false);
        tracker.enableAdvertisingIdCollection(false);
        tracker.enableAutoActivityTracking(false);

        dataManager = RequestManager.getInstance(getApplicationContext());
        session = new Session(getApplicationContext());
        databaseHelper = SQLiteHelper.getInstance(getApplicationContext());
        // Must be set before mainHandler and setLocale below, which read it.
        appContext = getApplicationContext();
        mainHandler = new Handler(appContext.getMainLooper());

        ImageUtils.createDir("Request");
        ImageUtils.createDir("Temp");
        ImageUtils.createDir("Response");

        tempDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Temp/";
        requestDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Request/";
        responseDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Response/";

        // runs the background task once a minute, starting immediately
        Runnable syncTask = new StartupSyncTask(appContext);
        // The future is kept so onTerminate can cancel the schedule.
        syncFuture = scheduler.scheduleAtFixedRate(syncTask, 0, 60, TimeUnit.SECONDS);
        setLocale();

        // A failure during Facebook setup is caught, so startup continues without it.
        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        try {
            isAppRunning = false;
            databaseHelper.close();
            // cancel(true) also interrupts a sync run that is in progress.
            syncFuture.cancel(true);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Joins the names with " - " into one screen name, so ("Offers", "Detail") becomes "Offers -
     * Detail", and sends a screen view with the current language as custom dimension 1. Nothing is
     * sent when the tracker is null, no names are given, or the joined name is empty. Two empty
     * names still give " - " and are sent.
     */
    public static void sendAnalytics(String... screens) {
        if (tracker != null && screens.length > 0) {
            StringBuilder builder = new StringBuilder();
            String divider = "";
            for (String screen : screens) {
                builder.append(divider);
                builder.append(screen);
                divider = " - ";
            }
            String screen = builder.toString();
            DebugLog.i("... analytics", getLang());
            if (!TextUtils.isEmpty(screen)) {
                tracker.setScreenName(screen);
                HitBuilders.ScreenViewBuilder viewBuilder = new HitBuilders.ScreenViewBuilder().setCustomDimension(1, getLang());
                tracker.send(viewBuilder.build());
            }
        }
    }

    /**
     * Builds a Locale from the saved code, makes it the JVM default and pushes it into the app's
     * resources; the new Configuration carries only the locale.
     */
    public static void setLocale() {
        String prefLanguage = getLang();

        Locale locale = new Locale(prefLanguage);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;

        appContext.getResources().updateConfiguration(config, appContext.getResources().getDisplayMetrics());
    }

    /**
     * Pairs the i-th entry of the lang_prefix array with the i-th entry of the lang array and
     * returns the name for the given code, or null for an unknown code. lang_prefix must have at
     * least as many entries as lang.
     */
    public static String getLocaleName(String lang) {
        DebugLog.i("... Locale", lang);
        String[] langs = appContext.getResources().getStringArray(R.array.lang);
        String[] langPrefixes = appContext.getResources().getStringArray(R.array.lang_prefix);

        HashMap<String, String> map = new HashMap<>();

        for (int i = 0; i < langs.length; i++) {
            map.put(langPrefixes[i], langs[i]);
        }
        return map.get(lang);
    }
}
