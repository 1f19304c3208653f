package uz.asdgroup.spot;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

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

/** Job 1: the launcher activity shows the splash, which asks the server and routes on. */
public class StartTest extends AppTestCase {

    @Test
    public void newInstallGoesToRegistration() throws Exception {
        final SplashActivity splash = launch(SplashActivity.class);
        assertNotNull(shown(splash));
        assertTrue(shown(splash) instanceof SplashFragment);
        waitFor("the splash to finish", () -> splash.isFinishing());
        RegisterActivity register = follow(splash, RegisterActivity.class);
        System.out.println("Screen: " + texts(register.getWindow().getDecorView()));
    }

    @Test
    public void storedUserGoesToMainListWithOptionsSaved() throws Exception {
        MainListActivity main = signIn("+998901234567", "Ali");
        User user = new UserDB(SpotApplication.databaseHelper).get();
        assertEquals("Ali", user.name);
        assertEquals("+998901234567", user.phone_number);
        assertNotNull(new UserPreferences(main).getOptions());
        assertTrue(new CategoriesDB(SpotApplication.databaseHelper).get().trees.size() > 0);
    }

    @Test
    public void unreachableServerShowsRetry() throws Exception {
        storeUser("+998901234567", "Ali");
        server.stop();
        server = null;
        final SplashActivity splash = launch(SplashActivity.class);
        waitFor("the retry dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(splash.isFinishing());
    }
}
