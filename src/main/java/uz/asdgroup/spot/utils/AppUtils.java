/*
 * Static helpers used across the app: notifications, JSON conversion with Gson and org.json, text
 * formatting for money, phone numbers and plural word forms, keyboard and UI-thread helpers, and
 * logout. Most of them reach the app through SpotApplication's static appContext, mainHandler and
 * databaseHelper, so those must be set before any call. Failures are mostly caught and turned into
 * null, empty or false results rather than thrown.
 */
package uz.asdgroup.spot.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.components.customtabs.CustomTabsHelper;
import uz.asdgroup.spot.controllers.activities.SplashActivity;
import uz.asdgroup.spot.managers.services.SyncService;
import uz.asdgroup.spot.managers.services.SyncStatus;
import uz.asdgroup.spot.storage.CacheManager;
import uz.asdgroup.spot.storage.sqlite.StoreDB;
import uz.asdgroup.spot.storage.sqlite.UserDB;

public class AppUtils {

    public static boolean initialized = false;

    /**
     * Removes a notification posted earlier under the same id, for example by createNotification.
     */
    public static void cancelNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) SpotApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Posting with an id that is already shown replaces that notification instead of adding a
     * second one.
     */
    public static void createNotification(int id, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) SpotApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    /**
     * Groups digits in threes from the right with spaces, e.g. 1234567 becomes "1 234 567"; the
     * lookahead matches a digit only when a multiple of three digits, and no further digit, follow
     * it.
     */
    public static String currencyFormat(int amount){
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("uz", "UZ"));
        return String.valueOf(amount).replaceAll("(\\d)(?=(\\d{3})+(?!\\d))", "$1 ");
    }

    /**
     * Returns null when parsing fails.
     */
    public static <T> T fromJson(String value, Class<T> className)
    {
        Gson gson = new GsonBuilder().create();
        T classType = null;
        try {
            classType = gson.fromJson(value, className);
            // On success both the raw string and the parsed object are logged.
            DebugLog.info("... GSON", "fromJson string " + value);
            DebugLog.info("... GSON", "fromJson object " + classType);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            DebugLog.info("... GSON", ex.getMessage());
        }
        return classType;
    }

    /**
     * Returns the manifest versionName, or an empty string when the package lookup fails.
     */
    public static String getAppVersion(Context context)
    {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null ? info.versionName : "";
    }

    /**
     * Converts a map to a JSON object string one level deep: a nested Map becomes a JSONObject
     * whose keys and values are cast to String, an ArrayList becomes a JSONArray of its items, and
     * any other value is put as it is. If a cast or put throws, the loop stops and the entries
     * added so far are returned.
     */
    public static String getJsonStringFromMap(Map params) {
        Iterator entries = params.entrySet().iterator();
        JSONObject holder = new JSONObject();
        try {
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                String key = (String) entry.getKey();
                // Map is tested before ArrayList; a value that is neither falls through to the
                // plain put.
                if (isMap(entry.getValue())) {
                    Map value = (Map) entry.getValue();
                    JSONObject json = new JSONObject();
                    Iterator entriesValue = value.entrySet().iterator();

                    while (entriesValue.hasNext()) {
                        Map.Entry entryJSONObject = (Map.Entry) entriesValue.next();
                        json.put((String) entryJSONObject.getKey(), (String) entryJSONObject.getValue());
                    }

                    holder.put(key, json);
                } else if (isArrayList(entry.getValue())) {
                    ArrayList<Object> value = (ArrayList) entry.getValue();
                    JSONArray jsonArray = new JSONArray();

                    for (Object item: value) {
                        jsonArray.put(item);
                    }

                    holder.put(key, jsonArray);
                } else {

                    Object value = entry.getValue();
                    holder.put(key, value);
                }
            }
        }
        catch (Exception ex)
        {
            ex.fillInStackTrace();
        }
        return holder.toString();
    }

    /**
     * Removes every character that is not an ASCII digit, e.g. "+998 (90) 123" becomes "99890123".
     */
    public static String getOnlyDigits(String text)
    {
        Pattern compiledPattern = Pattern.compile("[^0-9]");
        return compiledPattern.matcher(text).replaceAll("");
    }

    /**
     * Height that keeps the aspect ratio at a target width, rounded up; both branches compute
     * originalHeight * setWidth / originalWidth, e.g. 2000x1000 at width 500 gives ceil(1000 / 4)
     * = 250, and 100x50 at width 300 gives ceil(3 * 50) = 150.
     */
    public static int getScaleHeight(float originalWidth, float originalHeight, float setWidth) {
        return originalWidth > setWidth ? (int) Math.ceil(originalHeight / (originalWidth / setWidth)) : (int) Math.ceil(setWidth / originalWidth * originalHeight);
    }

    public static int getScreenWidth() {
        return SpotApplication.appContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * With is90 true the first number is returned whole, otherwise its first four characters are
     * cut off; null or empty input gives null, and a first number shorter than four characters
     * throws.
     */
    public static String getStoreNumber(String[] numbers, Boolean is90) {
        if (numbers != null && numbers.length > 0) {
            if (is90) {
                return numbers[0];
            }
            return numbers[0].substring(4);
        }
        return null;
    }

    /**
     * Hides the soft keyboard for the view's window, but only while the input method is active; a
     * null view is ignored.
     */
    public static void hideKeyboard(View view){
        if(view != null) {
            try {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }catch (NullPointerException ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Linear search that unboxes each element; a null or empty list gives false.
     */
    public static Boolean inArray(List<Integer> data, int value)
    {
        if (data == null || data.size() == 0) {
            return false;
        }

        for (int item: data) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * The raw cast throws ClassCastException for anything that is not an ArrayList, which is
     * caught and gives false; null passes the cast but fails the null check, so it gives false
     * too.
     */
    public static boolean isArrayList(Object value)
    {
        boolean is = false;
        try {
            ArrayList<Object> data = (ArrayList) value;
            is = data != null;
        }
        catch (Exception ex) {}
        return is;
    }

    public static boolean isLollipop()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Same test as isArrayList but for Map, so any Map implementation counts and null gives false.
     */
    public static boolean isMap(Object value)
    {
        boolean is = false;
        try {
            Map<String, Object> objectMap = (Map) value;
            is = objectMap != null;
        }
        catch (Exception ex) {}
        return is;
    }

    /**
     * Clears the stored user and store rows, the user preferences and the cache, then restarts at
     * the splash screen with CLEAR_TOP and sends the logout action as a local broadcast so
     * listening components can react.
     */
    public static void logout(Activity activity) {
        new UserDB(SpotApplication.databaseHelper).removeAllData();
        new StoreDB(SpotApplication.databaseHelper).removeAllData();
        new UserPreferences(activity).setData().clear().apply();

        CacheManager cacheManager = new CacheManager(SpotApplication.databaseHelper, null);
        cacheManager.clearAll();

        activity.startActivity(new Intent(activity, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(SpotApplication.logoutAction));
    }

    /**
     * A null helper or activity does nothing, and any exception from opening the custom tab is
     * swallowed.
     */
    public static void openBrowser(CustomTabsHelper customTabsHelper, Activity activity, String url) {
        if (customTabsHelper != null && activity != null) {
            try {
                customTabsHelper.openCustomTab(activity, url);
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
        }
    }

    /**
     * Input shorter than 13 characters gives "". Each insert shifts the later positions, so every
     * index refers to the string built so far, e.g. "+998AABBBCCDD" becomes "+998(AA) BBB-CC-DD".
     */
    public static String phoneFormat(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 13) {
            return "";
        }

        StringBuilder str = new StringBuilder(phone);
        str.insert(6," ");
        str.insert(4,"(");
        str.insert(7,")");
        str.insert(12,"-");
        str.insert(15,"-");
        return str.toString();
    }

    /**
     * Picks one of three forms from R.array.bonuses by the last digits: 11 to 19 take form 2,
     * otherwise a last digit of 1 takes form 0, 2 to 4 take form 1, and the rest form 2. For
     * example 21 gives form 0, 23 gives form 1, and 112 and 25 give form 2. The array must hold at
     * least three items.
     */
    public static String pluralsBonuses(int number) {
        String[] words = SpotApplication.appContext.getResources().getStringArray(R.array.bonuses);
        int n = Math.abs(number);
        n %= 100;
        if (n > 10 && n < 20) {
            return words[2];
        }
        n %= 10;
        if (n > 1 && n < 5) {
            return words[1];
        }
        if (n == 1) {
            return words[0];
        }
        return words[2];
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0L);
    }

    /**
     * A zero delay posts to the main handler at once; any other value waits that many
     * milliseconds.
     */
    public static void runOnUIThread(Runnable runnable, long delay) {
        if (delay == 0L) {
            SpotApplication.mainHandler.post(runnable);
        } else {
            SpotApplication.mainHandler.postDelayed(runnable, delay);
        }
    }

    public static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(SpotApplication.appContext);
    }

    /**
     * Walks the view tree recursively and gives every view that is not an EditText, ViewGroups
     * included, a touch listener that hides the keyboard, so a tap outside a text field closes it
     * while EditText views keep their own touch handling.
     */
    public static void softInputHandlerAttach(View view){
        if (view != null){
            if (!(view instanceof EditText)){
                view.setOnTouchListener(new HideKeyboardTouchListener());
            }
            if (view instanceof ViewGroup){
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++){
                    View _view = ((ViewGroup) view).getChildAt(i);
                    softInputHandlerAttach(_view);
                }
            }
        }
    }

    /**
     * Sends the status as a local broadcast under the sync action and always returns true, since
     * nothing in the send reports failure.
     */
    public static Boolean synchronize(Context context, SyncStatus status)
    {
        Boolean isSuccess = true;
        Intent intent = new Intent("com.afisha.android.thread.BROADCAST.SYNC");
        intent.putExtra(SyncService.SYNC_EXTRA, status);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return isSuccess;
    }

    /**
     * Returns null if Gson throws while serialising.
     */
    public static String toJson(Object object)
    {
        Gson gson = new GsonBuilder().create();
        String classType = null;
        try {
            classType = gson.toJson(object);

        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        return classType;
    }
}
