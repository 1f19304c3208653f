/*
 * Drives the launcher flow through SplashActivity under Robolectric, using the AppTestCase helpers
 * and its shared server field. Each test first sets up the stored user and whether the server can
 * be reached. It then launches the splash and waits for it to finish or for a dialog to appear.
 * Finally it checks which activity was started next and what the local database and preferences
 * hold. The options test points the app at a local HttpServer through the "spot.api.url" system
 * property and stops that server in a finally block; the retry test stops the shared server and
 * clears the field.
 */
package uz.asdgroup.spot;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import uz.asdgroup.spot.controllers.activities.MainListActivity;
import uz.asdgroup.spot.controllers.activities.RegisterActivity;
import uz.asdgroup.spot.controllers.activities.SplashActivity;
import uz.asdgroup.spot.controllers.fragments.SplashFragment;
import uz.asdgroup.spot.storage.models.User;
import uz.asdgroup.spot.storage.sqlite.CategoriesDB;
import uz.asdgroup.spot.storage.sqlite.UserDB;
import uz.asdgroup.spot.utils.UserPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher activity shows the splash, which asks the server and routes on. */
public class StartTest extends AppTestCase {

    @Test
    public void newInstallGoesToRegistration() throws Exception {
        final SplashActivity splash = launch(SplashActivity.class);
        assertNotNull(shown(splash));
        assertTrue(shown(splash) instanceof SplashFragment);
        // Routing happens asynchronously; isFinishing turns true only once the splash has moved
        // on, so follow can then read the intent it started.
        waitFor("the splash to finish", () -> splash.isFinishing());
        RegisterActivity register = follow(splash, RegisterActivity.class);
        // Prints the registration screen's texts for inspection only; nothing about them is
        // asserted.
        System.out.println("Screen: " + texts(register.getWindow().getDecorView()));
    }

    @Test
    public void storedUserGoesToMainListWithOptionsSaved() throws Exception {
        // signIn ends on the main list, so the user row, the options and the categories must
        // already be stored when it returns.
        MainListActivity main = signIn("+998901234567", "Ali");
        User user = new UserDB(SpotApplication.databaseHelper).get();
        assertEquals("Ali", user.name);
        assertEquals("+998901234567", user.phone_number);
        assertNotNull(new UserPreferences(main).getOptions());
        assertTrue(new CategoriesDB(SpotApplication.databaseHelper).get().trees.size() > 0);
    }

    @Test
    public void failedOptionsKeepTheStoredOnes() throws Exception {
        signIn("+998901234567", "Ali");
        // The options stored during signIn, kept to compare after the launch whose calls all fail.
        String options = new UserPreferences(SpotApplication.appContext).getOptions();
        // a gateway in front of the server answers every call with its error page; the splash goes
        // on with the cached categories
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            // The length passed is the byte count of the encoded page, which is also what gets
            // written.
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
        // The test relies on the app taking its API base from this property, so every call the
        // splash makes reaches the gateway and gets the 502 page.
        System.setProperty("spot.api.url", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/api/");
        try {
            final SplashActivity splash = launch(SplashActivity.class);
            waitFor("the splash to finish", () -> splash.isFinishing());
            // Even though every call fails, the splash must still start the main list rather than
            // registration or a retry.
            assertEquals(MainListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            // The stored options string must be unchanged, so the error page never replaced it.
            assertEquals(options, new UserPreferences(SpotApplication.appContext).getOptions());
        } finally {
            // In finally so that a failed assertion still releases the port; stop(0) returns
            // without waiting for open exchanges.
            gateway.stop(0);
        }
    }

    @Test
    public void unreachableServerShowsRetry() throws Exception {
        storeUser("+998901234567", "Ali");
        // With the shared server stopped, every request fails to connect; the field is cleared
        // after stopping it.
        server.stop();
        server = null;
        final SplashActivity splash = launch(SplashActivity.class);
        // The retry dialog is detected only as the latest dialog Robolectric recorded being on
        // screen.
        waitFor("the retry dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The splash stays open behind the dialog instead of routing anywhere.
        assertFalse(splash.isFinishing());
    }
}
