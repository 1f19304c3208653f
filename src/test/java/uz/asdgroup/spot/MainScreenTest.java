/*
 * Exercises the main screen end to end against a test server, using Robolectric to drive the
 * activities and their looper. The tests cover the navigation drawer before and after the user
 * owns a store, the buyer's paged request list on success, failure, rotation and reload, and the
 * settings actions: profile edits, notification preferences, language, log out and account
 * deletion. Accounts, requests and balances are created on the server through the base class's
 * HTTP helpers, and the results are checked both in the views and on the server. The private
 * helpers at the end locate views in a hierarchy, post requests, run one sync pass and advance
 * drawing frames.
 */
package uz.asdgroup.spot;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import uz.asdgroup.spot.components.navigation.NavigationDrawerFragment;
import uz.asdgroup.spot.controllers.activities.InfoActivity;
import uz.asdgroup.spot.controllers.activities.MainListActivity;
import uz.asdgroup.spot.controllers.activities.PreferencesActivity;
import uz.asdgroup.spot.controllers.activities.RegisterActivity;
import uz.asdgroup.spot.controllers.activities.RequestActivity;
import uz.asdgroup.spot.controllers.activities.RequestAddActivity;
import uz.asdgroup.spot.controllers.activities.SplashActivity;
import uz.asdgroup.spot.controllers.activities.StoreActivity;
import uz.asdgroup.spot.controllers.fragments.OffersFragment;
import uz.asdgroup.spot.controllers.fragments.RequestListFragment;
import uz.asdgroup.spot.controllers.fragments.SettingsFragment;
import uz.asdgroup.spot.controllers.fragments.StoreRequestListFragment;
import uz.asdgroup.spot.managers.services.StartupSyncTask;
import uz.asdgroup.spot.managers.services.SyncService;
import uz.asdgroup.spot.managers.services.SyncStatus;
import uz.asdgroup.spot.storage.sqlite.UserDB;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.UserPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's drawer, the buyer's request list and the settings. */
public class MainScreenTest extends AppTestCase {
    /**
     * Store body sent with PUT me/store to turn a plain user into a store owner, with one
     * location, one category, one phone number and cash accepted.
     */
    private static final String STORE = "{\"name\":\"Ali's shop\",\"address\":\"Chilonzor 1\",\"location_id\":1,"
            + "\"category_ids\":[1],\"phone_numbers\":[\"+998901112233\"],\"accept_cash\":true}";

    /**
     * Follows the drawer through a first start, fragment switching, a sync that adds the store
     * rows, and a relaunch from a notification.
     */
    @Test
    public void drawerFollowsTheStore() throws Exception {
        String phone = "+998901112233";
        MainListActivity main = signIn(phone, "Ali");
        NavigationDrawerFragment drawer = main.navigationDrawer;
        RecyclerView list = (RecyclerView) drawer.getView();
        // After sign-in the request list fragment is what the activity shows before any drawer
        // click.
        assertTrue(shown(main) instanceof RequestListFragment);
        // first start: the drawer opens by itself; header with name and phone, no store row
        assertTrue(drawer.isDrawerOpen());
        // The first two rows are the header, holding the name and the phone in display format.
        // They are followed by the menu rows, with no balance or store row yet.
        assertEquals(Arrays.asList("Ali", "+998(90) 111-22-33", "My requests", "Offers", "Settings", "Help", "Contacts"),
                texts(list));
        // The row of the fragment on screen carries the selected background that highlighted()
        // checks for.
        assertTrue(highlighted(row(list, "My requests")));

        row(list, "Settings").performClick();
        idle();
        // The drawer closes with an animation, so frames are drawn until it ends. Without this,
        // isDrawerOpen below would still report true.
        frames(main);
        assertTrue(shown(main) instanceof SettingsFragment);
        assertFalse(drawer.isDrawerOpen());
        assertTrue(highlighted(row(list, "Settings")));
        assertFalse(highlighted(row(list, "My requests")));

        // Help and Contacts keep the current fragment and instead start the info screen, which
        // gets a url extra naming the page.
        row(list, "Help").performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("help", help.getStringExtra("url"));
        row(list, "Contacts").performClick();
        assertEquals("contacts", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        row(list, "Offers").performClick();
        idle();
        assertTrue(shown(main) instanceof OffersFragment);

        // the user gets a store elsewhere: the next sync rebuilds the drawer with the store row
        String token = new UserPreferences(main).getAuthToken();
        // The store is created and funded directly on the server, so only the sync can tell the
        // app about it.
        call("PUT", "me/store", token, STORE);
        // Credits 25000 of balance and 3 bonuses. The drawer later renders these as "25 000 sum /
        // 3 bonuses", with a space as the thousands separator.
        server.credit(phone, 25000, 3);
        sync(main);
        // The drawer's item list grows to seven once the sync has delivered the store, so that
        // count is the signal that the rebuild happened.
        waitFor("the store row", () -> drawer.getItems().size() == 7);
        // The automatic first-start opening did not set the learned flag. The explicit open on the
        // next line comes before the notification launch further down, whose drawer stays closed.
        assertEquals("false", NavigationDrawerFragment.readSharedSetting(main, "navigation_drawer_learned", "false"));
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        frames(main);
        // The rebuilt drawer adds a balance label, its value and a store row ahead of the old menu
        // rows.
        assertEquals(Arrays.asList("Ali", "+998(90) 111-22-33", "Balance / bonuses", "25 000 sum / 3 bonuses", "Store",
                "My requests", "Offers", "Settings", "Help", "Contacts"), texts(list));
        // The highlight stays on the last fragment chosen before the rebuild, so the rebuild keeps
        // the selection.
        assertTrue(highlighted(row(list, "Offers")));
        assertFalse(highlighted(row(list, "Settings")));

        // a store owner's settings show how to fill the balance
        row(list, "Settings").performClick();
        idle();
        // Only a store owner reaches this: the balance row on the settings fragment starts the
        // info screen on its balance help page.
        shown(main).getView().findViewById(R.id.balance).performClick();
        Intent balance = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), balance.getComponent().getClassName());
        assertEquals("balance_help", balance.getStringExtra("url"));

        // next start, from a notification: the store's requests first, the drawer stays closed (the
        // user has opened it once), and the notified request opens
        Intent notification = new Intent(main, MainListActivity.class).putExtra("fromNotification", true)
                .putExtra("id", 42).putExtra("description", "Phone case").putExtra("fromStore", true);
        // A launch with fromNotification and fromStore shows the store's request list first. It
        // also forwards id, description and fromStore to the request screen, as the asserts that
        // follow check.
        MainListActivity next = launch(MainListActivity.class, notification);
        assertTrue(shown(next) instanceof StoreRequestListFragment);
        assertFalse(next.navigationDrawer.isDrawerOpen());
        Intent request = shadowOf(next).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(42, request.getIntExtra("id", 0));
        assertEquals("Phone case", request.getStringExtra("description"));
        assertTrue(request.getBooleanExtra("fromStore", false));
    }

    /**
     * Covers the empty placeholder, paging of 25 requests as 20 plus 5, a push-driven reload,
     * opening a row, and the reload after adding a request.
     */
    @Test
    public void myRequestsPageRefreshAndOpen() throws Exception {
        MainListActivity main = signIn("+998901112244", "Vali");
        final RequestListFragment fragment = (RequestListFragment) shown(main);
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.list);
        final View placeholder = fragment.getView().findViewById(R.id.placeholder);
        // With no requests on the server the placeholder becomes visible and the adapter holds
        // zero rows.
        waitFor("the empty placeholder", () -> placeholder.getVisibility() == View.VISIBLE);
        assertTrue(texts(placeholder).contains("Nothing here yet"));
        assertEquals(0, list.getAdapter().getItemCount());

        String token = new UserPreferences(main).getAuthToken();
        for (int i = 1; i <= 25; i++) addRequestOnServer(token, "Looking for item " + i);
        fragment.onRefresh();
        // 25 requests exist, but the first page brings exactly 20.
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 20);
        idle();
        assertEquals(View.GONE, placeholder.getVisibility());
        // The first two rows come before the request rows, and the newest request, number 25, is
        // the first of them.
        assertEquals(Arrays.asList("0", "Мужская одежда", "Looking for item 25"), texts(list).subList(0, 3));
        // a push about a response (its user step) loads the first page again
        AppUtils.synchronize(main, new SyncStatus(SyncService.STEP_USER));
        idle();
        waitFor("the first page again", () -> !fragment.isLoading());
        // The observer is registered after the reload so that it records only the insertions of
        // the next page.
        List<Integer> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
            }
        });

        // scrolled to the end: the next page is appended where the rows are, and there is none after it
        list.scrollBy(0, 10000);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 25);
        idle();
        // The five remaining requests arrive as single insertions at positions 20 to 24, after the
        // 20 rows already there. The first page is not replaced.
        assertEquals(Arrays.asList(20, 21, 22, 23, 24), inserted);
        // A second scroll to the end finds no further page: hasNext is false and no load is
        // running.
        list.scrollBy(0, 10000);
        idle();
        assertFalse(fragment.hasNext());
        assertFalse(fragment.isLoading());
        List<String> rows = texts(list);
        // The oldest request sits one row before the last laid-out row.
        assertEquals("Looking for item 1", rows.get(rows.size() - 2));

        // a row opens its request
        list.findViewHolderForAdapterPosition(24).itemView.findViewById(R.id.item).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Looking for item 1", open.getStringExtra("description"));
        assertTrue(open.getIntExtra("id", 0) > 0);

        // the button adds one; back with RESULT_OK the list is loaded again from its first page
        fragment.getView().findViewById(R.id.add_request).performClick();
        Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RequestAddActivity.class.getName(), add.getComponent().getClassName());
        addRequestOnServer(token, "Looking for item 26");
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, null);
        // On RESULT_OK the list loads again from its first page, so the count drops back from 25
        // to 20.
        waitFor("the reload", () -> fragment.getView() != null && list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(0);
        idle();
        // Scrolling to the top lays out the first rows again. Index 2 is then the newest request,
        // matching the layout checked above.
        assertEquals("Looking for item 26", texts(list).get(2));
    }

    /**
     * Checks that after an activity recreation the same fragment instance gets a new view that
     * still pages on scroll.
     */
    @Test
    public void myRequestsPageOnAfterRotation() throws Exception {
        storeUser("+998901112255", "Olim");
        String token = new UserPreferences(SpotApplication.appContext).getAuthToken();
        for (int i = 1; i <= 25; i++) addRequestOnServer(token, "Looking for item " + i);
        ActivityController<MainListActivity> screen = Robolectric.buildActivity(MainListActivity.class).setup();
        // The fragment reference is taken before the recreation and used after it. The test
        // therefore relies on the fragment being kept across the recreate.
        RequestListFragment fragment = (RequestListFragment) shown(screen.get());
        waitFor("the first page", () -> !fragment.isLoading());
        // the retained list, shown again after the rotation, still loads its next page at the end
        screen.recreate();
        idle();
        // The list is looked up after the recreation because the old view hierarchy is replaced.
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.list);
        waitFor("the first page again", () -> list.getAdapter().getItemCount() == 20 && !fragment.isLoading());
        list.scrollBy(0, 10000);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 25);
        // Drives the controller through pause, stop and destroy to end the activity's lifecycle.
        screen.pause().stop().destroy();
    }

    /**
     * With the server stopped after the first page, it checks that a failing later page and a
     * failing first page both leave the cached rows on screen.
     */
    @Test
    public void myRequestsWhenTheServerFails() throws Exception {
        MainListActivity main = signIn("+998901112288", "Said");
        String token = new UserPreferences(main).getAuthToken();
        for (int i = 1; i <= 25; i++) addRequestOnServer(token, "Looking for item " + i);
        final RequestListFragment fragment = (RequestListFragment) shown(main);
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.list);
        final View error = fragment.getView().findViewById(R.id.error);
        fragment.onRefresh();
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 20);
        server.stop();
        server = null;

        // a later page fails: the rows stay, paging may be tried again
        list.scrollBy(0, 10000);
        waitFor("the failure", () -> !fragment.isLoading());
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(fragment.hasNext());

        // the first page fails: the cached copy is shown, with no paging beyond it
        fragment.onRefresh();
        waitFor("the failure", () -> !fragment.isLoading());
        list.scrollToPosition(0);
        idle();
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("Looking for item 25", texts(list).get(2));
        assertFalse(fragment.hasNext());
        assertEquals(View.GONE, error.getVisibility());
        assertFalse(((SwipeRefreshLayout) fragment.getView().findViewById(R.id.refresh)).isRefreshing());
    }

    /**
     * Without a server and without a cached copy, the first load shows the error view. It does not
     * show the empty placeholder, which keeps "failed" apart from "nothing yet".
     */
    @Test
    public void myRequestsErrorWithoutCache() throws Exception {
        storeUser("+998901112299", "Jasur");
        server.stop();
        server = null;
        MainListActivity main = launch(MainListActivity.class);
        final View view = shown(main).getView();
        waitFor("the error", () -> view.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.placeholder).getVisibility());
        assertEquals(0, ((RecyclerView) view.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    /**
     * Drives each settings row in turn: name, e-mail, notification preferences, store and
     * language. Each result is checked locally and where relevant on the server.
     */
    @Test
    public void settingsChangeNameEmailAndLanguage() throws Exception {
        MainListActivity main = signIn("+998901112255", "Olim");
        String token = new UserPreferences(main).getAuthToken();
        RecyclerView drawer = (RecyclerView) main.navigationDrawer.getView();
        row(drawer, "Settings").performClick();
        idle();
        SettingsFragment settings = (SettingsFragment) shown(main);
        View view = settings.getView();

        // name: the input dialog holds the current name; OK sends PATCH me
        view.findViewById(R.id.name).performClick();
        // The dialog's EditText is not reached by id. editText() takes the first one in the
        // dialog's view tree.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = editText(dialog.getWindow().getDecorView());
        assertEquals("Olim", input.getText().toString());
        input.setText("Olimjon");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new name reaches the local user table once the PATCH succeeds, which is why the test
        // waits on the database and then confirms on the server with GET me.
        waitFor("the new name", () -> "Olimjon".equals(new UserDB(SpotApplication.databaseHelper).get().name));
        assertEquals("Olimjon", call("GET", "me", token, null).get("name").getAsString());

        // an e-mail the server refuses: its message, nothing stored
        view.findViewById(R.id.email).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The server refuses this malformed e-mail. Its message is searched for anywhere in the
        // window, and the e-mail on the server stays null.
        editText(dialog.getWindow().getDecorView()).setText("olim-at-mail");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final View decor = main.getWindow().getDecorView();
        waitFor("the refusal", () -> texts(decor).contains("Some fields are filled in wrongly."));
        assertNull(call("GET", "me", token, null).get("email"));

        // notification preferences in their own screen
        view.findViewById(R.id.notifications).performClick();
        // The notifications row opens a separate preferences activity whose first framework
        // fragment holds the preferences.
        PreferencesActivity preferences = follow(main, PreferencesActivity.class);
        PreferenceFragment prefs = (PreferenceFragment) preferences.getFragmentManager().getFragments().get(0);
        CheckBoxPreference night = (CheckBoxPreference) prefs.findPreference("night_mode");
        // By default the notification sound is on and night mode is off.
        assertTrue(((CheckBoxPreference) prefs.findPreference("notification_sound")).isChecked());
        assertFalse(night.isChecked());
        ListView rows = listView(preferences.getWindow().getDecorView());
        // Clicking the third row of the preference list toggles night mode. The index depends on
        // the preferences' order in that list, and the new value lands in the default shared
        // preferences.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        assertTrue(night.isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("night_mode", false));

        // a store added from here: the row says edit
        view.findViewById(R.id.store).performClick();
        // The store row starts the store screen for a result. Until that result arrives the row
        // still offers to add a store.
        Intent store = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(texts(view.findViewById(R.id.store)).contains("Add a store"));
        shadowOf(main).receiveResult(store, Activity.RESULT_OK, null);
        idle();
        // After RESULT_OK both text views of the store row read "Edit the store".
        assertEquals(Arrays.asList("Edit the store", "Edit the store"), texts(view.findViewById(R.id.store)));

        // language: picked from the list, saved and the screen restarted
        view.findViewById(R.id.lang).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking list item 1 selects the Uzbek language. The screen then finishes, and the
        // language is saved both in the app and on the server.
        dialog.getListView().performItemClick(null, 1, 1);
        final MainListActivity restarting = main;
        waitFor("the restart", () -> restarting.isFinishing());
        assertEquals("uz", SpotApplication.getLang());
        assertEquals("uz", call("GET", "me", token, null).get("language").getAsString());
        // The relaunched main screen runs with the default locale switched to Uzbek, and its
        // settings show the Uzbek language name.
        main = follow(main, MainListActivity.class);
        assertEquals("uz", Locale.getDefault().getLanguage());
        row((RecyclerView) main.navigationDrawer.getView(), "Settings").performClick();
        idle();
        assertTrue(texts(shown(main).getView()).contains("O'zbek"));
    }

    /**
     * Checks that the exit dialog only logs out on its positive button, and that log out and
     * account deletion both end at the splash screen.
     */
    @Test
    public void settingsLogOutAndDeleteAccount() throws Exception {
        MainListActivity main = signIn("+998901112266", "Aziz");
        row((RecyclerView) main.navigationDrawer.getView(), "Settings").performClick();
        idle();
        // A second screen is opened so the test can show that logging out finishes every open
        // screen, not only the main one.
        InfoActivity info = launch(InfoActivity.class, new Intent(main, InfoActivity.class).putExtra("url", "help"));
        View exit = shown(main).getView().findViewById(R.id.exit);

        // "no" keeps the session; "yes" clears it, closes every screen and goes to the splash
        exit.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(SpotApplication.isLogin());
        assertFalse(main.isFinishing());
        exit.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Logging out finishes both screens, clears the login and empties the local user table.
        // The splash screen then finishes and leads to registration.
        assertTrue(main.isFinishing());
        assertTrue(info.isFinishing());
        assertFalse(SpotApplication.isLogin());
        assertNull(new UserDB(SpotApplication.databaseHelper).get());
        final SplashActivity splash = follow(main, SplashActivity.class);
        waitFor("the splash to finish", () -> splash.isFinishing());
        follow(splash, RegisterActivity.class);

        // deleting the account: DELETE me, then the same log out
        main = signIn("+998901112277", "Bobur");
        String token = new UserPreferences(main).getAuthToken();
        row((RecyclerView) main.navigationDrawer.getView(), "Settings").performClick();
        idle();
        // The delete row asks for confirmation. On its positive button the account is deleted and
        // the same log out follows.
        shown(main).getView().findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final MainListActivity deleting = main;
        waitFor("the log out", () -> deleting.isFinishing());
        assertFalse(SpotApplication.isLogin());
        // The old token is refused with 401 afterwards, which shows the account is gone on the
        // server and not only on the device.
        assertEquals(401, call("GET", "me", token, null).getAsJsonObject("error").get("code").getAsInt());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search that returns the first ListView having at least one child, or null. An
     * empty ListView is passed over, and the search goes on into its siblings.
     */
    private static ListView listView(View view) {
        if (view instanceof ListView && ((ListView) view).getChildCount() > 0) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first EditText in the tree, or null if there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A request of the user made on the server as the app posts it (multipart, part request). */
    private static void addRequestOnServer(String token, String description) throws Exception {
        // The description is concatenated into the JSON unescaped, so it must not contain quotes
        // or backslashes. Category, location, ttl and cash are fixed for every request.
        String json = "{\"category_id\":201,\"location_id\":111,\"ttl\":3,\"cash\":true,\"description\":\""
                + description + "\"}";
        assertTrue(multipart("me/requests", token, "request", json, null).has("id"));
    }

    /** Runs one background sync as the app's 60 s schedule does. */
    private static void sync(Activity activity) {
        // The startup task starts several services. The loop skips every started service up to the
        // one for SyncService, whose intent is then run synchronously through handleIntent.
        new StartupSyncTask(activity).run();
        Intent intent;
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null
                && !SyncService.class.getName().equals(intent.getComponent().getClassName())) {
            // the push registration's services
        }
        Robolectric.buildIntentService(SyncService.class, intent).create().handleIntent();
    }

    /** Draws the screen frame by frame for a second, so the drawer's slide runs to its end. */
    private static void frames(Activity activity) {
        // Sixty frames of 16 ms each, about 960 ms of looper time, are drawn onto an offscreen
        // bitmap sized like the window. The window must already have a non-zero size, since the
        // bitmap cannot be created with a zero width or height.
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Searches only the list's current children that are TextViews with exactly this text, so rows
     * scrolled out of layout are not found. A miss fails with every row text listed.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return child;
        }
        throw new AssertionError("no drawer row " + text + " in " + texts(list));
    }

    /**
     * A row counts as selected only when its background is a ColorDrawable of exactly the
     * selected_dark color. Any other drawable type counts as not selected.
     */
    private static boolean highlighted(View row) {
        return row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor()
                == row.getResources().getColor(R.color.selected_dark);
    }
}
