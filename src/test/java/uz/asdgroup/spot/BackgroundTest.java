/*
 * Drives the app's background parts without the screens: the test sets up stored state, starts a
 * StartupSyncTask, GcmService, TaskSchedulerService or RequestService, then reads what came out as
 * broadcasts, notifications, log lines, server state or analytics hits. The app's own service
 * starts are only recorded by Robolectric, so startedService drains the recorded intents and the
 * test builds the wanted service with that intent by hand. syncSteps and run listen on the local
 * broadcast manager, whose deliveries arrive through the main looper, so waitFor or idle must run
 * before the lists are read. Tests that move the default time zone get it back from zone after
 * each test.
 */
package uz.asdgroup.spot;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Request;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import uz.asdgroup.spot.components.notifications.GcmService;
import uz.asdgroup.spot.components.notifications.LoggingService;
import uz.asdgroup.spot.components.notifications.TaskSchedulerService;
import uz.asdgroup.spot.controllers.activities.MainListActivity;
import uz.asdgroup.spot.controllers.activities.OfferActivity;
import uz.asdgroup.spot.controllers.activities.RequestActivity;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.managers.services.NotificationService;
import uz.asdgroup.spot.managers.services.RequestResult;
import uz.asdgroup.spot.managers.services.RequestService;
import uz.asdgroup.spot.managers.services.StartupSyncTask;
import uz.asdgroup.spot.managers.services.SyncService;
import uz.asdgroup.spot.managers.services.SyncStatus;
import uz.asdgroup.spot.storage.models.Offers;
import uz.asdgroup.spot.storage.sqlite.CategoriesDB;
import uz.asdgroup.spot.storage.sqlite.UserDB;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.UserPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sync, the push token and messages, the GCM task and logging services,
 * RequestService's broadcasts and screen analytics.
 */
public class BackgroundTest extends AppTestCase {

    /**
     * Exact action of the sync progress broadcasts; an IntentFilter matches whole actions, so a
     * receiver for REQUEST below does not also get these even though this string starts with it.
     */
    private static final String SYNC = "com.afisha.android.thread.BROADCAST.SYNC";
    /**
     * Action of RequestService's started and outcome broadcasts.
     */
    private static final String REQUEST = "com.afisha.android.thread.BROADCAST";

    /**
     * Captured when JUnit builds the instance for a test, which is before atLocalHour can change
     * the process-wide default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /** The services started before the one startedService looked for. */
    private final List<String> skipped = new ArrayList<>();

    /**
     * Puts back the zone atLocalHour replaced, so later tests see the machine's local hour again.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void syncFillsPrefsAndDatabaseAndRefreshesTheDrawer() throws Exception {
        // Signing in runs a sync of its own; the drawer has no store entry yet because the user
        // has no store on the server.
        MainListActivity main = signIn("+998901110001", "Ali");
        String store = main.getString(R.string.store);
        assertFalse(drawerTexts(main).contains(store));

        // Meanwhile the user opened a store on another device, and the stored options are gone.
        String token = new UserPreferences(main).getAuthToken();
        call("PUT", "me/store", token, "{\"name\":\"Bikes\",\"location_id\":11,\"category_ids\":[101],"
                + "\"phone_numbers\":[\"+998901110002\"]}");
        // Clearing categories, options and config makes the wait below hold only once this sync
        // has filled them again, not from what the sign-in left behind.
        new CategoriesDB(SpotApplication.databaseHelper).removeAllData();
        main.getSharedPreferences("user_settings", 0).edit().remove("options").remove("config").commit();
        // Registered before the sync starts so that no step broadcast is missed.
        List<Integer> steps = syncSteps();

        // The task only asks for SyncService to be started; startedService picks up that recorded
        // intent and the next line runs the service with it.
        new StartupSyncTask(SpotApplication.appContext).run();
        Intent sync = startedService(SyncService.class);
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        final UserPreferences prefs = new UserPreferences(main);
        // Besides the final config step, the data itself is checked, since the broadcast may
        // arrive before every write is visible to this thread.
        waitFor("the sync", () -> steps.contains(SyncService.STEP_CONFIG) && prefs.getOptions() != null
                && !prefs.getConfig().isEmpty() && new CategoriesDB(SpotApplication.databaseHelper).get() != null);

        // has_store comes from the user record the sync fetched, after the store was opened
        // through the server directly.
        assertTrue(new UserDB(SpotApplication.databaseHelper).get().has_store);
        assertTrue(prefs.getConfig().contains("new_request"));
        // drawerTexts idles the looper first so the drawer rebuild the sync caused has been
        // applied.
        assertTrue(drawerTexts(main).contains(store));
    }

    @Test
    public void pushTokenIsRegisteredOnTheServer() throws Exception {
        // Signed out, neither the sync nor the token goes out (registration is logged after the
        // listener had its turn).
        new StartupSyncTask(SpotApplication.appContext).run();
        // LoggingService is the marker that the task ran; everything started before it ended up in
        // skipped.
        startedService(LoggingService.class);
        assertFalse(skipped.contains(SyncService.class.getName()));
        assertFalse(skipped.contains(NotificationService.class.getName()));

        // Once a token is stored, the same task also starts NotificationService, which sends the
        // push token to the server.
        storeUser("+998901110003", "Ali");
        new StartupSyncTask(SpotApplication.appContext).run();
        Intent patch = startedService(NotificationService.class);
        Robolectric.buildService(NotificationService.class, patch).create().startCommand(0, 1);
        waitFor("the token on the server", () -> server.deviceToken("+998901110003") != null);

        // The sender id the app uses depends on AppUtils.initialized, so the expected token is
        // asked for with the same one.
        String sender = AppUtils.initialized ? "YOUR_GCM_SENDER_ID" : "YOUR_ALTERNATE_GCM_SENDER_ID";
        assertEquals(InstanceID.getInstance(SpotApplication.appContext)
                        .getToken(sender, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null),
                server.deviceToken("+998901110003"));
    }

    @Test
    public void pushMessagesPostNotificationsThatOpenTheirScreens() throws Exception {
        // A stored user is needed for the messages to be handled; no screen is open during the
        // pushes.
        storeUser("+998901110004", "Ali");
        List<Integer> steps = syncSteps();

        // A store request is posted under its store_request_id and, on a tap, opens
        // MainListActivity, which passes the id, intro and fromStore on to RequestActivity.
        Notification storeRequest = push("{\"code\":1,\"store_request_id\":41,\"notification\":"
                + "{\"title\":\"New request\",\"body\":\"Someone looks for a bike\",\"intro\":\"Red bike\"}}", 41);
        assertEquals("New request", storeRequest.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Someone looks for a bike", storeRequest.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(storeRequest.contentIntent).getSavedIntent();
        assertEquals(MainListActivity.class.getName(), tap.getComponent().getClassName());
        MainListActivity main = launch(MainListActivity.class, tap);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(41, opened.getIntExtra("id", 0));
        assertEquals("Red bike", opened.getStringExtra("description"));
        assertTrue(opened.getBooleanExtra("fromStore", false));

        // A response to the user's own request is posted under request_id and carries fromStore
        // false.
        tap = shadowOf(push("{\"code\":2,\"request_id\":42,\"notification\":{\"title\":\"New response\"}}", 42)
                .contentIntent).getSavedIntent();
        assertEquals(42, tap.getIntExtra("id", 0));
        assertFalse(tap.getBooleanExtra("fromStore", false));

        // Offers and plain messages are looked up under notification id 0.
        tap = shadowOf(push("{\"code\":3,\"offer_id\":43,\"notification\":{\"title\":\"Offer\",\"intro\":\"Sale\"}}", 0)
                .contentIntent).getSavedIntent();
        assertEquals(OfferActivity.class.getName(), tap.getComponent().getClassName());
        Offers.Offer offer = (Offers.Offer) tap.getSerializableExtra("offer");
        assertEquals(43, offer.id);
        assertEquals("Sale", offer.title);
        assertEquals("me/offers", tap.getStringExtra("url"));
        assertTrue(tap.getBooleanExtra("is_mine", false));

        // A message without a target opens the main list flagged isMessage and with no id.
        tap = shadowOf(push("{\"code\":0,\"notification\":{\"title\":\"Hello\"}}", 0).contentIntent).getSavedIntent();
        assertEquals(MainListActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("isMessage", false));
        assertEquals(0, tap.getIntExtra("id", 0));

        // Each kind sent the sync step of the screens it concerns; a plain message none.
        idle();
        // Codes 1, 2 and 3 gave STEP_OPTIONS, STEP_USER and STEP_OTHER in that order, and code 0
        // added nothing, so exactly three steps were sent.
        assertEquals(SyncService.STEP_OPTIONS, (int) steps.get(0));
        assertEquals(SyncService.STEP_USER, (int) steps.get(1));
        assertEquals(SyncService.STEP_OTHER, (int) steps.get(2));
        assertEquals(3, steps.size());

        // Anything but a JSON "spot" payload posts nothing.
        notifications().cancelAll();
        Intent deleted = new Intent(SpotApplication.appContext, GcmService.class).putExtra("message_type", "deleted_messages");
        Robolectric.buildService(GcmService.class, deleted).create().startCommand(0, 1);
        Robolectric.buildService(GcmService.class, new Intent().putExtra("spot", "not json")).create().startCommand(0, 1);
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void soundAndVibrationFollowThePreferences() throws Exception {
        String message = "{\"code\":2,\"request_id\":5,\"notification\":{\"title\":\"New response\"}}";
        // Night mode is on but the local hour is 14, so sound and vibration both stay in defaults.
        AppUtils.settings().edit().putBoolean("night_mode", true).commit();
        atLocalHour(14);
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, push(message, 5).defaults);

        // A second message within 3 s comes silently.
        GcmService service = Robolectric.buildService(GcmService.class).create().get();
        // Called directly without resetting lastNotificationTime, so the push just before is still
        // the last one and this message falls inside the quiet window.
        service.onMessageReceived("sender", bundle(message));
        assertEquals(0, shadowOf(notifications()).getNotification(5).defaults);

        // Both 23 and 3 o'clock give defaults 0 with night mode on.
        atLocalHour(23);
        assertEquals(0, push(message, 5).defaults);
        atLocalHour(3);
        assertEquals(0, push(message, 5).defaults);

        // With night mode off, each of the two flags removes its own default bit: sound off leaves
        // DEFAULT_VIBRATE, vibrate off leaves DEFAULT_SOUND.
        AppUtils.settings().edit().putBoolean("night_mode", false).putBoolean("notification_sound", false).commit();
        assertEquals(Notification.DEFAULT_VIBRATE, push(message, 5).defaults);
        AppUtils.settings().edit().putBoolean("notification_sound", true).putBoolean("notification_vibrate", false).commit();
        assertEquals(Notification.DEFAULT_SOUND, push(message, 5).defaults);
    }

    @Test
    public void taskSchedulerRunsTheTaskOfTheTagAndLogsIt() throws Exception {
        // One running LoggingService, as on a device: its one worker thread writes the lines in order.
        ServiceController<LoggingService> logging = Robolectric.buildService(LoggingService.class).create();
        // Each run starts the scheduler for the tag "refresh"; the scheduler writes its lines by
        // starting LoggingService.
        for (int run = 1; run <= 2; run++) {
            Intent task = new Intent(SpotApplication.appContext, TaskSchedulerService.class).putExtra("tag", "refresh");
            Robolectric.buildService(TaskSchedulerService.class, task).create().startCommand(0, 1);
            // Drains every recorded service start and hands only the LoggingService ones to the
            // single running logging service; other services are dropped.
            while (true) {
                Intent log = shadowOf(application()).getNextStartedService();
                if (log == null) {
                    break;
                }
                if (LoggingService.class.getName().equals(log.getComponent().getClassName())) {
                    logging.withIntent(log).startCommand(0, 1);
                }
            }
        }
        // Lines are written on the logging service's worker thread, so the test waits for all
        // three instead of reading right away.
        waitFor("the log lines", () -> logs("refresh").size() >= 3);
        List<ShadowLog.LogItem> logs = logs("refresh");
        // The first run finds no task for the tag and makes one; the second finds it.
        assertEquals(3, logs.size());
        assertEquals("Could not find task with tag refresh", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("task refresh executed, run 1", logs.get(1).msg);
        assertEquals(Log.INFO, logs.get(1).type);
        assertEquals("task refresh executed, run 2", logs.get(2).msg);
    }

    @Test
    public void requestServiceBroadcastsStartAndOutcome() throws Exception {
        storeUser("+998901110005", "Ali");
        String token = new UserPreferences(SpotApplication.appContext).getAuthToken();

        // The request id set on the builder comes back on both broadcasts, so a caller can match
        // the answers to its request.
        List<RequestResult> results = run(new RequestBuilder(Request.Method.GET, "JSON")
                .addHeader("Authorization", "Spot " + token).setRequestId(7).build("me"));
        assertEquals(RequestResult.REQUEST_STARTED, results.get(0).type);
        assertEquals(7, results.get(0).requestId);
        assertEquals(RequestResult.REQUEST_COMPLETED, results.get(1).type);
        assertEquals(200, results.get(1).statusCode);
        assertEquals(7, results.get(1).requestId);
        assertTrue(results.get(1).body.contains("\"name\":\"Ali\""));

        // A request for an unknown id gives an error broadcast with the HTTP status and no body.
        results = run(new RequestBuilder(Request.Method.GET, "JSON")
                .addHeader("Authorization", "Spot " + token).build("me/requests/999"));
        assertEquals(RequestResult.REQUEST_ERROR, results.get(1).type);
        assertEquals(404, results.get(1).statusCode);
        assertNull(results.get(1).body);

        // No answer at all is told apart from any HTTP status.
        System.setProperty("spot.api.url", "http://127.0.0.1:1/api/");
        results = run(new RequestBuilder(Request.Method.GET, "JSON").build("me"));
        assertEquals(RequestResult.REQUEST_ERROR, results.get(1).type);
        // 1000 is what the error broadcast carries when there was no HTTP status at all.
        assertEquals(1000, results.get(1).statusCode);
    }

    @Test
    public void screensReachTheTracker() throws Exception {
        MainListActivity main = signIn("+998901110006", "Ali");
        // The last hit sent is the one for the main list shown after sign-in.
        Map<String, String> hit = SpotApplication.tracker.getSentHits().get(SpotApplication.tracker.getSentHits().size() - 1);
        // In the hit map, &cd holds the screen name, &t the hit type and &cd1 custom dimension 1.
        assertEquals(main.getString(R.string.analytics_requests), hit.get("&cd"));
        assertEquals("screenview", hit.get("&t"));
        assertEquals("ru", hit.get("&cd1"));
    }

    private static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) SpotApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static android.os.Bundle bundle(String spot) {
        android.os.Bundle data = new android.os.Bundle();
        data.putString("spot", spot);
        return data;
    }

    /** Sends a GCM message long after the last one and returns the notification posted under the id. */
    private static Notification push(String spot, int id) {
        // Setting the time of the last notification to 0 puts this message outside the 3 s quiet
        // window, so its sound and vibration follow only the preferences and the hour.
        GcmService.lastNotificationTime = 0;
        Intent message = new Intent(SpotApplication.appContext, GcmService.class).putExtras(bundle(spot));
        Robolectric.buildService(GcmService.class, message).create().startCommand(0, 1);
        // Robolectric's notification manager keeps the last notification posted under each id, so
        // a repeated id returns the newest one.
        Notification notification = shadowOf(notifications()).getNotification(id);
        assertNotNull("notification " + id, notification);
        return notification;
    }

    /** Sets the default time zone so that the local hour is now the given one. */
    private static void atLocalHour(int hour) {
        // Offset from the current UTC hour to the wanted hour, folded into -12..11. For hour 3 at
        // 20 UTC: 3 - 20 = -17, (-17 + 36) % 24 - 12 = 7, and 20 + 7 = 27 is 3 o'clock. The + 36
        // keeps the value non-negative before the modulo.
        int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        offset = (offset + 36) % 24 - 12;
        // The format gives a sign and two digits, e.g. GMT+07:00 or GMT-11:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /** The steps of the sync broadcasts from now on. */
    private static List<Integer> syncSteps() {
        final List<Integer> steps = new ArrayList<>();
        // The receiver stays registered for the rest of the test; the list grows as later sync
        // broadcasts arrive.
        LocalBroadcastManager.getInstance(SpotApplication.appContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                steps.add(((SyncStatus) intent.getSerializableExtra(SyncService.SYNC_EXTRA)).step);
            }
        }, new IntentFilter(SYNC));
        return steps;
    }

    /** Runs a request through RequestService and returns its started and outcome broadcasts. */
    private static List<RequestResult> run(RequestBuilder request) throws Exception {
        final List<RequestResult> results = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add((RequestResult) intent.getSerializableExtra(RequestService.RESULT_EXTRA));
            }
        };
        LocalBroadcastManager.getInstance(SpotApplication.appContext).registerReceiver(receiver, new IntentFilter(REQUEST));
        // The built request travels to the service as an intent extra under
        // RequestBuilder.CLASS_NAME.
        Intent intent = new Intent(SpotApplication.appContext, RequestService.class).putExtra(RequestBuilder.CLASS_NAME, request);
        Robolectric.buildService(RequestService.class, intent).create().startCommand(0, 1);
        // Two results are the started broadcast and then exactly one outcome, either completed or
        // error.
        waitFor("the outcome", () -> results.size() == 2);
        // Unregistered so that a later run in the same test does not add to this list.
        LocalBroadcastManager.getInstance(SpotApplication.appContext).unregisterReceiver(receiver);
        return results;
    }

    /** Waits for the app to start a service of the class and returns its intent. */
    private Intent startedService(final Class<? extends Service> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " to be started", () -> {
            // Stops draining once the class is found, so services started after it remain recorded
            // for the next call; every other class seen is appended to skipped, which is kept for
            // the whole test.
            for (Intent next; found[0] == null && (next = shadowOf(application()).getNextStartedService()) != null; ) {
                if (cls.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                } else {
                    skipped.add(next.getComponent().getClassName());
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** LoggingService's lines that mention the word. */
    private static List<ShadowLog.LogItem> logs(String word) {
        List<ShadowLog.LogItem> logs = new ArrayList<>();
        // Only lines written under this tag count; the filter on the word keeps lines about one
        // task apart from others.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("... Services")) {
            if (item.msg.contains(word)) {
                logs.add(item);
            }
        }
        return logs;
    }

    private static List<String> drawerTexts(MainListActivity main) {
        // Applies pending main looper work, such as a drawer rebuild, before the texts are
        // collected.
        idle();
        return texts(main.navigationDrawer.getView());
    }
}
