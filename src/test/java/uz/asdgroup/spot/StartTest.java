package uz.asdgroup.spot;

import org.junit.Test;

import uz.asdgroup.spot.controllers.activities.RegisterActivity;
import uz.asdgroup.spot.controllers.activities.SplashActivity;
import uz.asdgroup.spot.controllers.fragments.SplashFragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher activity shows the splash, which asks the server and routes on. */
public class StartTest extends AppTestCase {

    @Test
    public void newInstallGoesToRegistration() throws Exception {
        final SplashActivity splash = launch(SplashActivity.class);
        assertNotNull(splash.getSupportFragmentManager().findFragmentById(R.id.container));
        assertTrue(splash.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SplashFragment);
        waitFor("the splash to finish", () -> splash.isFinishing());
        RegisterActivity register = follow(splash, RegisterActivity.class);
        System.out.println("Screen: " + texts(register.getWindow().getDecorView()));
    }
}
