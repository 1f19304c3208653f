/*
 * Receives push messages and turns them into system notifications. Each payload is JSON parsed
 * into Notify, and its code picks the screen to open and the id to pass. It also picks which sync
 * step to start, or for offers queues StartupSyncTask on a one-thread executor. Sound and
 * vibration come from user settings and are suppressed during night hours. They are also
 * suppressed when a notification was posted within the previous three seconds, tracked in a static
 * timestamp.
 */
package uz.asdgroup.spot.components.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.controllers.activities.MainListActivity;
import uz.asdgroup.spot.controllers.activities.OfferActivity;
import uz.asdgroup.spot.managers.services.StartupSyncTask;
import uz.asdgroup.spot.managers.services.SyncService;
import uz.asdgroup.spot.managers.services.SyncStatus;
import uz.asdgroup.spot.storage.models.Notify;
import uz.asdgroup.spot.storage.models.Offers;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.DebugLog;

// Notification receiver
public class GcmService extends GcmListenerService {

    /**
     * Static, so the three-second throttle spans service instances within one process; holds the
     * wall-clock millis of the last posted notification.
     */
    public static long lastNotificationTime = 0;
    /**
     * One worker thread runs StartupSyncTask outside the message callback; onDestroy shuts it
     * down.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(1);

    private ServiceLogger logger = new ServiceLogger(this);

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The payload is the JSON string stored under the "spot" key; a bundle without that key
        // passes null.
        if (data != null) {
            showNotification(data.getString("spot"));
        }
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onDeletedMessages() {
        showNotification("Deleted messages on server");
    }

    @Override
    public void onMessageSent(String msgId) {
        showNotification("Upstream message sent. Id=" + msgId);
    }

    @Override
    public void onSendError(String msgId, String error) {
        showNotification("Upstream message send error. Id=" + msgId + ", error" + error);
    }

    private void showNotification(String text) {
        DebugLog.info("... GCM", String.valueOf(text));

        // Anything that does not parse into a Notify with a notification part produces no
        // notification, only the debug log line above.
        Notify notify = AppUtils.fromJson(text, Notify.class);
        if(notify != null && notify.notification != null) {
            Context app = getApplicationContext();
            String title = notify.notification.title;
            String content = notify.notification.body;
            String description = notify.notification.intro;

            Intent intent = new Intent(app, MainListActivity.class);
            intent.putExtra("description", description);
            intent.putExtra("fromNotification", true);

            // Doubles as the notification id given to AppUtils.createNotification: store and
            // request messages use their request ids, while offer, message and unknown codes keep
            // 0.
            int code = 0;
            if (notify.code == storeCode) {
                code = notify.store_request_id;
                intent.putExtra("id", code);
                intent.putExtra("fromStore", true);
                AppUtils.synchronize(app, new SyncStatus(SyncService.STEP_OPTIONS));

            } else if (notify.code == requestCode) {
                code = notify.request_id;
                intent.putExtra("id", code);
                AppUtils.synchronize(app, new SyncStatus(SyncService.STEP_USER));

            } else if (notify.code == offerCode) {
                // The offer branch replaces the intent, so the description and fromNotification
                // extras set above are not carried into OfferActivity.
                Offers.Offer offer = new Offers.Offer();
                offer.id = notify.offer_id;
                offer.title = description;

                intent = new Intent(app, OfferActivity.class);
                intent.putExtra("is_mine", true);
                intent.putExtra("url", "me/offers");
                intent.putExtra("offer", offer);

                executor.submit(new StartupSyncTask(SpotApplication.appContext));
                AppUtils.synchronize(app, new SyncStatus(SyncService.STEP_OTHER));
            } else if (notify.code == messageCode) {
                intent.putExtra("isMessage", true);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            int icon = R.drawable.ic_notify;

            // Using the current time as the request code keeps each PendingIntent distinct, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification still
            // shown.
            PendingIntent pendingIntent = PendingIntent.getActivity(app, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(app);

            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(icon)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setVibrate(new long[500]);

            Notification notification;
            // setPriority and build() exist only from API 16 (Jelly Bean); older devices fall back
            // to getNotification without a priority.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.getNotification();
            } else {
                builder.setPriority(Notification.PRIORITY_HIGH);
                notification = builder.build();
            }

            Boolean night_mode = AppUtils.settings().getBoolean("night_mode", false);
            Boolean notification_sound = AppUtils.settings().getBoolean("notification_sound", true);
            Boolean notification_vibrate = AppUtils.settings().getBoolean("notification_vibrate", true);

            // Example: the last post at t=10000 and this one at t=12500 gives 2500, not above
            // 3000, so no sound or vibration defaults are added.
            if (System.currentTimeMillis() - lastNotificationTime > 3000) {
                Boolean silentMode = false;
                if (night_mode) {
                    Date date = new Date();
                    // Pattern "H" yields the hour 0 to 23 in the device's default time zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("H", new Locale("ru"));
                    Integer hours = Integer.valueOf(dateFormat.format(date));
                    // Night runs from 20:00 to 08:59. Example: 21:30 gives 21 and 08:15 gives 8,
                    // both silent, while 09:00 gives 9 and may sound.
                    if (hours < 9 || hours >= 20) {
                        silentMode = true;
                    }
                }
                if (notification_vibrate && !silentMode) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }
                if (notification_sound && !silentMode) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
            }
            AppUtils.createNotification(code, notification);
            // Updated after every post, silent or not, so messages arriving less than three
            // seconds apart stay silent for the whole burst.
            lastNotificationTime = System.currentTimeMillis();
        }
    }

    /**
     * Values compared against notify.code; any other code skips every branch and opens
     * MainListActivity without an id.
     */
    private int messageCode = 0;
    private int storeCode = 1;
    private int requestCode = 2;
    private int offerCode = 3;

}
