/*
 * Robolectric tests drive the registration flow from the launcher splash through the phone screen,
 * the SMS code screen and the profile screen, against a test server whose lastSmsCode gives the
 * code it sent to a number. startRegistration and knownUserTypesTheCode bring a test to a chosen
 * step. screen, waitForScreen and menuDone find out which fragment the activity shows and press
 * its done item. throughSplash follows the finished registration to the main list, and
 * assertLoggedIn checks the stored user, the stored token and the server together. Some tests
 * reach private fragment fields through reflection, either to wait for a request to end or to skip
 * the countdown.
 */
package uz.asdgroup.spot;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import uz.asdgroup.spot.controllers.activities.InfoActivity;
import uz.asdgroup.spot.controllers.activities.MainListActivity;
import uz.asdgroup.spot.controllers.activities.RegisterActivity;
import uz.asdgroup.spot.controllers.activities.SplashActivity;
import uz.asdgroup.spot.controllers.activities.StoreActivity;
import uz.asdgroup.spot.controllers.fragments.BaseFragment;
import uz.asdgroup.spot.controllers.fragments.RegisterConfirmFragment;
import uz.asdgroup.spot.controllers.fragments.RegisterPhoneFragment;
import uz.asdgroup.spot.controllers.fragments.RegisterUserFragment;
import uz.asdgroup.spot.storage.sqlite.UserDB;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.UserPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration from the app's start: phone, SMS code (typed or from an SMS), profile. */
public class RegisterTest extends AppTestCase {

    @Test
    public void newUserRegistersWithStoreAndReachesMainList() throws Exception {
        // The nine local digits go into the field, and the field formats them as they are typed;
        // the country code is not typed.
        RegisterActivity register = startRegistration();
        EditText phone = (EditText) screen(register, RegisterPhoneFragment.class).findViewById(R.id.phone_number);
        phone.setText("901234567");
        assertEquals("90 123-45-67", phone.getText().toString());

        // The terms link opens the agreement page.
        screen(register, RegisterPhoneFragment.class).findViewById(R.id.terms).performClick();
        // The click on the terms link starts InfoActivity; follow picks it up as the activity the
        // registration started next.
        InfoActivity info = follow(register, InfoActivity.class);
        final WebView page = (WebView) info.findViewById(R.id.webView);
        // The page loads its data asynchronously, so the test polls until the WebView shadow
        // records a load before checking for the agreement's heading.
        waitFor("the agreement page", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Пользовательское соглашение"));

        // The keyboard's done action submits the number just like the menu item.
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
        View confirm = waitForScreen(register, RegisterConfirmFragment.class);
        // The title shows the number with +998 in front of the nine digits typed earlier.
        assertEquals("We have sent an SMS with a code to +998901234567", text(confirm, R.id.title));
        EditText code = (EditText) confirm.findViewById(R.id.confirm_code);
        // The code the server actually generated for this number is typed here, so only the
        // server's check decides.
        code.setText(server.lastSmsCode("+998901234567"));
        menuDone(register, RegisterConfirmFragment.class);

        View profile = waitForScreen(register, RegisterUserFragment.class);
        // Submitting with an empty name must stay on the profile screen and put the error on the
        // name field.
        menuDone(register, RegisterUserFragment.class);
        assertEquals("Enter your name", ((EditText) profile.findViewById(R.id.name)).getError().toString());
        ((EditText) profile.findViewById(R.id.name)).setText("Dilnoza");
        // The add-market click is what makes the main list go on to StoreActivity, as the check
        // after the splash shows.
        profile.findViewById(R.id.add_market).performClick();
        menuDone(register, RegisterUserFragment.class);

        MainListActivity main = throughSplash(register);
        // After registration the splash runs again and hands over to the main list.
        assertEquals(StoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertLoggedIn("+998901234567", "Dilnoza");
    }

    @Test
    public void knownUserLogsInAgain() throws Exception {
        // A number already known to the server skips the profile screen; the code is submitted
        // through the keyboard action.
        RegisterActivity register = knownUserTypesTheCode("+998935550011");
        ((EditText) screen(register, RegisterConfirmFragment.class).findViewById(R.id.confirm_code))
                .onEditorAction(EditorInfo.IME_ACTION_DONE);

        MainListActivity main = throughSplash(register);
        // Without the profile step no store choice was made, so the main list starts nothing
        // further.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertLoggedIn("+998935550011", "Bobur");
    }

    @Test
    public void leavingBeforeTheCodeIsConfirmedGoesNowhere() throws Exception {
        RegisterActivity register = knownUserTypesTheCode("+998935550022");
        final Fragment confirm = shown(register);
        // The code request starts, then back is pressed while it is still running.
        menuDone(register, RegisterConfirmFragment.class);
        register.onBackPressed();
        assertTrue(register.isFinishing());

        // requestActive is private in BaseFragment; reading it through reflection lets the test
        // wait until the abandoned request has its answer.
        final Field active = BaseFragment.class.getDeclaredField("requestActive");
        active.setAccessible(true);
        waitFor("the answer", () -> !(Boolean) active.get(confirm));
        // A finished activity must not move on to the profile or the splash when the late answer
        // arrives.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void malformedPhoneAndWrongCodeAreRefused() throws Exception {
        RegisterActivity register = startRegistration();
        EditText phone = (EditText) screen(register, RegisterPhoneFragment.class).findViewById(R.id.phone_number);
        // The inputs are a number with a 92 prefix, eight digits and an empty field. The error is
        // cleared before each try, so each assertion sees only the error of its own input.
        for (String typed : new String[] {"921234567", "90123456", ""}) {
            phone.setText(typed);
            phone.setError(null);
            menuDone(register, RegisterPhoneFragment.class);
            assertEquals(typed, "Incorrect phone number", String.valueOf(phone.getError()));
        }
        // A refused number never reaches the server, so no code exists for it.
        assertNull(server.lastSmsCode("+998921234567"));
        assertTrue(screen(register, RegisterPhoneFragment.class) != null);

        phone.setText("977001122");
        menuDone(register, RegisterPhoneFragment.class);
        EditText code = (EditText) waitForScreen(register, RegisterConfirmFragment.class).findViewById(R.id.confirm_code);
        // A three-digit code is refused on the screen itself, with a field error and no alert.
        code.setText("123");
        menuDone(register, RegisterConfirmFragment.class);
        assertEquals("Incorrect code", String.valueOf(code.getError()));

        String right = server.lastSmsCode("+998977001122");
        // The wrong code is the right one plus one, kept at four digits, so it passes the local
        // check and only the server refuses it. For example, 4821 becomes 4822 and 9999 wraps to
        // 0000.
        code.setText(String.format(Locale.US, "%04d", (Integer.parseInt(right) + 1) % 10000));
        menuDone(register, RegisterConfirmFragment.class);
        // The server's refusal arrives asynchronously as an alert dialog, not as a field error.
        waitFor("the error alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("The code is wrong.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.dismiss();
        assertTrue(screen(register, RegisterConfirmFragment.class) != null);

        // After the refusal the right code still goes through.
        code.setText(right);
        menuDone(register, RegisterConfirmFragment.class);
        waitForScreen(register, RegisterUserFragment.class);
    }

    @Test
    public void resendAfterCountdownSendsNewCode() throws Exception {
        RegisterActivity register = startRegistration();
        ((EditText) screen(register, RegisterPhoneFragment.class).findViewById(R.id.phone_number)).setText("998887766");
        menuDone(register, RegisterPhoneFragment.class);
        final View confirm = waitForScreen(register, RegisterConfirmFragment.class);
        final Fragment first = shown(register);
        // The timer text is empty until the first tick, so the test waits for it before checking
        // the format.
        waitFor("the countdown", () -> text(confirm, R.id.timer).length() > 0);
        // The first tick may come within the millisecond the countdown started: 2:0 is then right.
        assertTrue(text(confirm, R.id.timer), text(confirm, R.id.timer).matches("2:0|1:5\\d"));
        // Resend stays hidden while the countdown runs.
        assertEquals(View.GONE, confirm.findViewById(R.id.resend).getVisibility());

        // Two minutes pass: the next tick measures them from the last one.
        final Field lastTick = RegisterConfirmFragment.class.getDeclaredField("lastTickMillis");
        // lastTickMillis is written as a double and remainingMillis is read as an int, matching
        // how the fragment declares them.
        final Field remaining = RegisterConfirmFragment.class.getDeclaredField("remainingMillis");
        lastTick.setAccessible(true);
        remaining.setAccessible(true);
        // Each poll moves the last tick 121 seconds into the past for as long as a second or more
        // remains. The next tick then subtracts more than the two minutes left. The check repeats
        // because a real tick can overwrite the moved value before it is used.
        waitFor("resend to show", () -> {
            if (remaining.getInt(first) >= 1000) {
                // With 120000 ms left, the next tick subtracts about 121000 and takes the
                // remainder below zero.
                lastTick.setDouble(first, System.currentTimeMillis() - 121000);
            }
            return confirm.findViewById(R.id.resend).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, confirm.findViewById(R.id.timer).getVisibility());

        // Resend goes back to the phone screen. The number has to be entered again and produces a
        // fresh confirm fragment with a new code.
        confirm.findViewById(R.id.resend).performClick();
        EditText phone = (EditText) waitForScreen(register, RegisterPhoneFragment.class).findViewById(R.id.phone_number);
        phone.setText("998887766");
        menuDone(register, RegisterPhoneFragment.class);
        EditText code = (EditText) waitForScreen(register, RegisterConfirmFragment.class).findViewById(R.id.confirm_code);
        // A new confirm fragment replaces the first one, so its countdown starts over.
        assertNotSame(first, shown(register));
        code.setText(server.lastSmsCode("+998998887766"));
        menuDone(register, RegisterConfirmFragment.class);
        waitForScreen(register, RegisterUserFragment.class);
    }

    @Test
    public void codeFromIncomingSmsIsFilledAndSent() throws Exception {
        RegisterActivity register = startRegistration();
        ((EditText) screen(register, RegisterPhoneFragment.class).findViewById(R.id.phone_number)).setText("909998877");
        menuDone(register, RegisterPhoneFragment.class);
        View confirm = waitForScreen(register, RegisterConfirmFragment.class);

        String sent = server.lastSmsCode("+998909998877");
        // The broadcast carries a raw pdu and its format, as the system delivers an incoming SMS;
        // the message text contains the code the server sent.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {deliverPdu("998712000000", "Spot: your code " + sent + ", valid 2 min")});
        sms.putExtra("format", "3gpp");
        SpotApplication.appContext.sendBroadcast(sms);
        // idle runs the pending main-looper work, so the receiver handles the broadcast before the
        // checks.
        idle();

        // The code is taken from the message into the field and submitted without a tap, which
        // leads to the profile screen.
        assertEquals(sent, text(confirm, R.id.confirm_code));
        waitForScreen(register, RegisterUserFragment.class);
        assertFalse(register.isFinishing());
    }

    @Test
    public void phoneGetsAnSmsCodeWithTheAppInitialized() throws Exception {
        RegisterActivity register = startRegistration();
        // AppUtils.initialized is static and outlives the test, so the finally block sets it back
        // before any other test runs.
        AppUtils.initialized = true;
        try {
            ((EditText) screen(register, RegisterPhoneFragment.class).findViewById(R.id.phone_number)).setText("901112244");
            menuDone(register, RegisterPhoneFragment.class);
            waitForScreen(register, RegisterConfirmFragment.class);
            assertNotNull(server.lastSmsCode("+998901112244"));
        } finally {
            AppUtils.initialized = false;
        }
    }

    @Test
    public void rotationWhileSendingThePhoneLetsItBeSentAgain() throws Exception {
        // the phone screen comes back from its saved state, as after the system ended the process
        Bundle state = new Bundle();
        // Saving the state and destroying the first activity, then building a new one from that
        // bundle, reproduces a restart after the system ended the process.
        Robolectric.buildActivity(RegisterActivity.class).setup().saveInstanceState(state).pause().stop().destroy();
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup(state);
        ((EditText) screen(controller.get(), RegisterPhoneFragment.class).findViewById(R.id.phone_number)).setText("901112233");
        menuDone(controller.get(), RegisterPhoneFragment.class);
        // The latest dialog is the progress shown by the request that is now running.
        Dialog first = ShadowDialog.getLatestDialog();
        // a rotation cancels the request; the screen takes the number again, with its progress
        controller.recreate();
        assertFalse(first.isShowing());

        RegisterActivity register = controller.get();
        ((EditText) screen(register, RegisterPhoneFragment.class).findViewById(R.id.phone_number)).setText("901112233");
        menuDone(register, RegisterPhoneFragment.class);
        // The new progress dialog must belong to the recreated activity, not to the destroyed one.
        assertSame(register, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        waitForScreen(register, RegisterConfirmFragment.class);
    }

    /** From the launcher on a new install to the registration's phone screen. */
    private RegisterActivity startRegistration() throws Exception {
        // On a new install the splash finishes by itself and starts the registration.
        final SplashActivity splash = launch(SplashActivity.class);
        waitFor("the splash to finish", () -> splash.isFinishing());
        return follow(splash, RegisterActivity.class);
    }

    /** A user the server knows as Bobur enters the phone, then the SMS code, which is not sent yet. */
    private RegisterActivity knownUserTypesTheCode(String phone) throws Exception {
        // The server knows the number under the name Bobur before the app sees it.
        registerOnServer(phone, "Bobur");
        RegisterActivity register = startRegistration();
        ((EditText) screen(register, RegisterPhoneFragment.class).findViewById(R.id.phone_number)).setText(phone.substring(4));
        menuDone(register, RegisterPhoneFragment.class);
        EditText code = (EditText) waitForScreen(register, RegisterConfirmFragment.class).findViewById(R.id.confirm_code);
        // The code is typed but not submitted, so each caller chooses how to send it.
        code.setText(server.lastSmsCode(phone));
        return register;
    }

    private static View screen(RegisterActivity activity, Class<? extends Fragment> cls) {
        Fragment fragment = shown(activity);
        // A null result means another screen is shown, which is what waitForScreen polls on.
        return cls.isInstance(fragment) ? fragment.getView() : null;
    }

    private static View waitForScreen(final RegisterActivity activity, final Class<? extends Fragment> cls) throws Exception {
        waitFor(cls.getSimpleName(), () -> screen(activity, cls) != null);
        return screen(activity, cls);
    }

    private static void menuDone(RegisterActivity activity, Class<? extends Fragment> cls) {
        Fragment fragment = shown(activity);
        // Pressing done on the wrong screen would make a later step fail for an unclear reason, so
        // the shown fragment is checked first.
        assertTrue(cls.isInstance(fragment));
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.done));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The registration finishes, and the splash started fresh goes on to the main list. */
    private MainListActivity throughSplash(final RegisterActivity register) throws Exception {
        // Registration ends by finishing itself and starting the splash again; the splash in turn
        // starts the main list.
        waitFor("the registration to finish", () -> register.isFinishing());
        final SplashActivity splash = follow(register, SplashActivity.class);
        waitFor("the splash to finish", () -> splash.isFinishing());
        return follow(splash, MainListActivity.class);
    }

    /** The stored user and token are those of the phone, and the token works on the server. */
    private static void assertLoggedIn(String phone, String name) throws Exception {
        assertEquals(name, new UserDB(SpotApplication.databaseHelper).get().name);
        assertEquals(phone, new UserDB(SpotApplication.databaseHelper).get().phone_number);
        String token = new UserPreferences(SpotApplication.appContext).getAuthToken();
        // Calling the server with the stored token proves the token belongs to this phone and is
        // accepted.
        assertEquals(phone, call("GET", "me", token, null).get("phone_number").getAsString());
    }

    /** A GSM SMS-DELIVER pdu (no SMSC, international sender, UCS-2 text) as a phone receives it. */
    private static byte[] deliverPdu(String sender, String text) {
        // ByteArrayOutputStream.write keeps only the low eight bits, so a sender or body longer
        // than 255 would wrap its length byte.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The sender length counts digits, not bytes.
        pdu.write(sender.length());
        pdu.write(0x91);
        // Digits are packed two to a byte with the second digit in the high nibble. For example,
        // "998712000000" gives 0x99, 0x78, 0x21 and so on, and an odd last digit gets 0x0F as its
        // pad.
        for (int i = 0; i < sender.length(); i += 2) {
            int high = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0x0F;
            pdu.write(high << 4 | (sender.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        byte[] stamp = {0x71, 0x60, 0x10, 0x01, 0x02, 0x03, 0x00};
        pdu.write(stamp, 0, stamp.length);
        // The text is UTF-16 big-endian as UCS-2 requires, and the length byte counts its bytes:
        // two per character.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }
}
