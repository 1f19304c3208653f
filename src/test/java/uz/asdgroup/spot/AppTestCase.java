package uz.asdgroup.spot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import butterknife.internal.DebouncingOnClickListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import uz.asdgroup.spot.controllers.activities.MainListActivity;
import uz.asdgroup.spot.controllers.activities.SplashActivity;
import uz.asdgroup.spot.data.RequestManager;
import uz.asdgroup.spot.storage.models.Register;
import uz.asdgroup.spot.storage.sqlite.SQLiteHelper;
import uz.asdgroup.spot.storage.sqlite.UserDB;
import uz.asdgroup.spot.stubs.server.ApiServer;
import uz.asdgroup.spot.utils.UserPreferences;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: one API stand-in for the run (its state reset per test) that the app
 * reaches through the spot.api.url setting, waiting on the main looper for network answers, and
 * following the activities the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static ApiServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = ApiServer.start();
        }
        server.reset();
        System.setProperty("spot.api.url", server.baseUrl());
        // ButterKnife turns clicks back on with a post to the view; a test that ends before that
        // post runs would leave every later click ignored.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
    }

    /** The app keeps process-wide singletons; a new test gets new ones, as a new process would. */
    @After
    public void resetApp() throws Exception {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed
            }
        }
        SpotApplication.dataManager.getRequestQueue().stop();
        setStatic(RequestManager.class, "instance", null);
        SpotApplication.databaseHelper.close();
        setStatic(SQLiteHelper.class, "instance", null);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(SpotApplication.appContext, cls));
    }

    /** Launches the activity that {@code from} started, which must be of the given class. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + cls.getSimpleName() + " to be started, got " + intent);
        }
        return launch(cls, intent);
    }

    /**
     * Registers a user on the server as another device would, and returns the answer (auth_token,
     * user). The app is not involved.
     */
    protected static JsonObject registerOnServer(String phone, String name) throws Exception {
        call("POST", "identification/send_sms_code", null, "{\"phone_number\":\"" + phone + "\"}");
        JsonObject sms = call("POST", "identification/apply_sms_code", null, "{\"phone_number\":\"" + phone
                + "\",\"sms_code\":\"" + server.lastSmsCode(phone) + "\"}");
        JsonObject user = new JsonObject();
        user.addProperty("name", name);
        JsonObject body = new JsonObject();
        body.addProperty("registration_token", sms.get("registration_token").getAsString());
        body.add("user", user);
        return call("POST", "identification/register", null, body.toString());
    }

    /** A JSON call to the stand-in, as another client of the server. */
    protected static JsonObject call(String method, String path, String token, String json) throws Exception {
        return send(method, path, token, "application/json; charset=utf-8",
                json == null ? null : json.getBytes(StandardCharsets.UTF_8));
    }

    /** A multipart POST as data/MultipartBuilder lays it out: a JSON part and an optional image. */
    protected static JsonObject multipart(String path, String token, String part, String json, byte[] image)
            throws Exception {
        String boundary = "TestBoundary" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("\r\n--" + boundary + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                + "Content-Disposition: form-data; name=" + part + "\r\n\r\n" + json).getBytes(StandardCharsets.UTF_8));
        if (image != null) {
            body.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=image; filename=image.jpg\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(image);
        }
        body.write(("\r\n--" + boundary + "--").getBytes(StandardCharsets.UTF_8));
        return send("POST", path, token, "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    private static JsonObject send(String method, String path, String token, String type, byte[] body)
            throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("PATCH".equals(method) ? "POST" : method);
        if ("PATCH".equals(method)) {
            connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
        }
        if (token != null) {
            connection.setRequestProperty("Authorization", "Spot " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = "";
        if (in != null) {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            text = scanner.hasNext() ? scanner.next() : "";
        }
        return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
    }

    /**
     * Signs a user in on this device (token and user stored as the app stores them at login) and
     * goes through the splash to the main list.
     */
    protected MainListActivity signIn(String phone, String name) throws Exception {
        storeUser(phone, name);
        final SplashActivity splash = launch(SplashActivity.class);
        waitFor("the splash to finish", () -> splash.isFinishing());
        return follow(splash, MainListActivity.class);
    }

    /** Registers a user on the server and stores its token and user on this device. */
    protected static void storeUser(String phone, String name) throws Exception {
        Register register = new Gson().fromJson(registerOnServer(phone, name), Register.class);
        new UserPreferences(SpotApplication.appContext).saveAuthToken(register.auth_token);
        new UserDB(SpotApplication.databaseHelper).add(register.user);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The fragment in the activity's container. */
    protected static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The message of the dialog on screen, "" when none is shown. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The text of the latest of the app's toasts, null when there was none. */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    /** The first visible text view under a view that shows exactly the text, or null. */
    protected static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible text views under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
