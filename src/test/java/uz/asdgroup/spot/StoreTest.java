/*
 * Exercises the store side of the app end to end under Robolectric: creating and editing a store,
 * the list of requests a store receives, and reading, rejecting, reporting and answering those
 * requests. It also covers paging with a cache fallback, form validation and date display. Tests
 * seed the server directly through call, registerOnServer and multipart, using separate buyer and
 * rival tokens, then drive the UI. They check both the screens and the server state, using the
 * owner's token read from UserPreferences. Robolectric never runs started activities by itself, so
 * each one is taken from the shadow's next started intent, launched by hand, and its result
 * returned with receiveResult. Asynchronous screens are awaited through waitFor, loaded, settled
 * and card before anything is inspected.
 */
package uz.asdgroup.spot;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import uz.asdgroup.spot.components.navigation.DrawerItem;
import uz.asdgroup.spot.controllers.activities.CategoriesActivity;
import uz.asdgroup.spot.controllers.activities.LocationsActivity;
import uz.asdgroup.spot.controllers.activities.MainListActivity;
import uz.asdgroup.spot.controllers.activities.RequestActivity;
import uz.asdgroup.spot.controllers.activities.RequestAddActivity;
import uz.asdgroup.spot.controllers.activities.SplashActivity;
import uz.asdgroup.spot.controllers.activities.StoreActivity;
import uz.asdgroup.spot.controllers.fragments.ResponseFragment;
import uz.asdgroup.spot.controllers.fragments.BaseFragment;
import uz.asdgroup.spot.controllers.fragments.StoreFragment;
import uz.asdgroup.spot.controllers.fragments.StoreRequestListFragment;
import uz.asdgroup.spot.managers.services.SyncService;
import uz.asdgroup.spot.managers.services.SyncStatus;
import uz.asdgroup.spot.storage.models.StoreRequestsList;
import uz.asdgroup.spot.storage.sqlite.StoreDB;
import uz.asdgroup.spot.storage.sqlite.UserDB;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.DateHelper;
import uz.asdgroup.spot.utils.UserPreferences;
import uz.asdgroup.spot.views.adapters.StoreRequestListAdapter;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store profile and the requests that reach a store, against the stand-in. */
public class StoreTest extends AppTestCase {

    /**
     * OWNER is the device's signed-in user, BUYER posts requests from outside, and RIVAL owns a
     * store in another category.
     */
    private static final String OWNER = "+998901110001";
    private static final String BUYER = "+998902220002";
    private static final String RIVAL = "+998903330003";

    @Test
    public void storeCreatedFromSettingsWithTwoCategoriesAndLocation() throws Exception {
        // signIn leaves a user who has no store yet.
        MainListActivity main = signIn(OWNER, "Owner");
        // Looks up the current position of the drawer item with view type 3, the one that opens
        // the settings screen fetched next; positions shift once a store exists.
        main.onNavigationDrawerItemSelected(drawerPosition(main, 3));
        idle();
        Fragment settings = shown(main);
        settings.getView().findViewById(R.id.store).performClick();
        // The settings screen starts the store form for a result; the same intent is used later to
        // deliver that result back to main.
        Intent storeIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        StoreActivity storeActivity = launch(StoreActivity.class, storeIntent);
        // Waits for the form's own fetch of me/store, so that the fields below are filled only
        // after that request has finished.
        StoreFragment form = loaded(storeActivity);
        View view = form.getView();

        ((EditText) view.findViewById(R.id.name)).setText("Mobile world");
        ((EditText) view.findViewById(R.id.location)).setText("Bunyodkor 1");
        ((EditText) view.findViewById(R.id.phone_number)).setText("971234567");

        // location: the district Yunusabad of Tashkent, picked from its dialog
        view.findViewById(R.id.locations).performClick();
        Intent locationIntent = shadowOf(storeActivity).getNextStartedActivityForResult().intent;
        LocationsActivity locations = launch(LocationsActivity.class, locationIntent);
        shown(locations).getView().findViewById(R.id.district).performClick();
        AlertDialog districts = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second row of the district dialog; the assertion below expects location id 12
        // for it.
        districts.getListView().performItemClick(null, 1, 1);
        idle();
        shown(locations).onOptionsItemSelected(new RoboMenuItem(R.id.done));
        assertEquals(12, shadowOf(locations).getResultIntent().getIntExtra("location_id", 0));
        // Hands the picker's result intent to the store activity, as if the locations screen had
        // returned OK.
        shadowOf(storeActivity).receiveResult(locationIntent, Activity.RESULT_OK, shadowOf(locations).getResultIntent());

        // categories: phones (101) and men's clothing (201)
        view.findViewById(R.id.categories).performClick();
        Intent categoriesIntent = shadowOf(storeActivity).getNextStartedActivityForResult().intent;
        CategoriesActivity categories = launch(CategoriesActivity.class, categoriesIntent);
        // Adapter positions of the category rows; checkCategory scrolls each one into view before
        // clicking it.
        checkCategory(categories, 1);
        checkCategory(categories, 4);
        shown(categories).onOptionsItemSelected(new RoboMenuItem(R.id.done));
        shadowOf(storeActivity).receiveResult(categoriesIntent, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        // The form's categories field lists the chosen names joined by ", ".
        assertTrue(texts(view).toString(), texts(view).contains("Телефоны, Мужская одежда"));

        form.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        // Saving is asynchronous; the activity finishes only after the server has accepted the
        // store.
        waitFor("the store to be saved", storeActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(storeActivity).getResultCode());
        assertEquals(main.getString(R.string.market_saved), toastText());

        // Read back with the owner's token; the server-assigned id is removed so the rest can be
        // compared as an exact string, key order included.
        JsonObject saved = call("GET", "me/store", token(), null);
        saved.remove("id");
        // The nine typed digits come back as "+998971234567". The three payment flags were never
        // touched by the test, so they are whatever the form opened with.
        assertEquals("{\"name\":\"Mobile world\",\"address\":\"Bunyodkor 1\",\"location_id\":12,"
                + "\"phone_numbers\":[\"+998971234567\"],\"accept_cash\":true,\"accept_debit_card\":true,"
                + "\"accept_bank_clearing\":false,\"category_ids\":[101,201]}", saved.toString());
        // Besides the server, the local store row and the user's has_store flag are updated.
        assertEquals("Mobile world", new StoreDB(SpotApplication.databaseHelper).get().name);
        assertTrue(new UserDB(SpotApplication.databaseHelper).get().has_store);

        // settings and the drawer follow
        shadowOf(main).receiveResult(storeIntent, Activity.RESULT_OK, null);
        // After the OK result reaches main, settings offers to edit the store, the balance is
        // shown, and the drawer gains an item of view type 2 at a position above 0.
        idle();
        assertTrue(texts(settings.getView()).contains(main.getString(R.string.edit_store)));
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.balance).getVisibility());
        assertTrue(drawerPosition(main, 2) > 0);
    }

    @Test
    public void incomingRequestsReadRejectedReportedAndAnswered() throws Exception {
        // The rival's store covers only category 301, so only the sofa request should reach it.
        String rival = registerOnServer(RIVAL, "Rival").get("auth_token").getAsString();
        call("PUT", "me/store", rival, storeJson("Rival", "[301]"));
        storeUser(OWNER, "Owner");
        // storeJson fixes location 11, the address "Chilonzor 5" and the phone +998971112233,
        // which the edit form is later expected to show.
        call("PUT", "me/store", token(), storeJson("Mobile world", "[101,201]"));
        String buyer = registerOnServer(BUYER, "Buyer").get("auth_token").getAsString();
        // The buyer's request ids in posting order, so asked[0] is the oldest of the three.
        int[] asked = new int[3];
        for (int i = 0; i < 3; i++) {
            asked[i] = postRequest(buyer, 101, "Looking for a phone, number " + i);
        }
        postRequest(buyer, 301, "Looking for a sofa for the room");

        // the splash fetches the store and opens the store's list once
        SplashActivity splash = launch(SplashActivity.class);
        waitFor("the splash to finish", splash::isFinishing);
        MainListActivity main = follow(splash, MainListActivity.class);
        // After follow has taken the main list's intent, nothing else is queued, so the splash
        // started exactly one screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("Mobile world", new StoreDB(SpotApplication.databaseHelper).get().name);
        StoreRequestListFragment list = (StoreRequestListFragment) shown(main);
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.list);
        // Only the three category-101 requests arrive; the sofa request goes to the rival instead.
        waitFor("the store's requests", () -> rows.getAdapter().getItemCount() == 3);
        idle();
        // Newest first, so "number 2", posted last, is row 0.
        assertEquals("[Looking for a phone, number 2, Looking for a phone, number 1, Looking for a phone, number 0]",
                descriptions(rows).toString());
        // An unread row is drawn bold; the same row must lose the bold once it has been opened.
        assertTrue(bold(description(rows, 0)));
        // The status glyph of a row that has not been answered; row 2 is later expected to switch
        // to a different glyph once answered.
        assertEquals("\uf111", ((TextView) rows.getChildAt(0).findViewById(R.id.status)).getText().toString());
        // With the rival's token only the category-301 request is listed.
        JsonArray rivals = call("GET", "me/store/requests", rival, null).getAsJsonArray("requests");
        assertEquals(1, rivals.size());
        assertEquals("Looking for a sofa for the room", rivals.get(0).getAsJsonObject()
                .getAsJsonObject("request").get("description").getAsString());

        // the list's settings button edits the store: the form shows what was saved
        list.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        StoreActivity edit = launch(StoreActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        StoreFragment storeForm = loaded(edit);
        List<String> shown = texts(storeForm.getView());
        // The stored "+998971112233" is shown without its country code as "97 111-22-33", and
        // location 11 is shown by its district name.
        assertTrue(shown.toString(), shown.containsAll(asList("Mobile world", "Chilonzor 5",
                "97 111-22-33", "Чиланзарский район", "Телефоны, Мужская одежда")));
        ((EditText) storeForm.getView().findViewById(R.id.name)).setText("Mobile world plus");
        // Only the name was changed, so category_ids must still be [101,201] after the save.
        storeForm.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        waitFor("the store to be saved", edit::isFinishing);
        assertEquals("Mobile world plus", call("GET", "me/store", token(), null).get("name").getAsString());
        assertEquals("[101,201]", call("GET", "me/store", token(), null).get("category_ids").toString());

        // read and rejected
        RequestActivity request = open(main, rows, 0);
        // The "id" extra is the store's entry id, used below under me/store/requests/.
        int entry = request.getIntent().getIntExtra("id", 0);
        // Opening marks the entry as read on the server asynchronously, so the flag is polled.
        waitFor("the read mark", () -> call("GET", "me/store/requests/" + entry, token(), null).get("read").getAsBoolean());
        // Once the entry is read, the list row drops its bold typeface.
        assertFalse(bold(description(rows, 0)));
        View card = card(request);
        assertTrue(texts(card).contains("Looking for a phone, number 2"));
        card.findViewById(R.id.reject).performClick();
        confirm();
        waitFor("the rejection", request::isFinishing);
        assertEquals(main.getString(R.string.request_rejected), toastText());
        assertTrue(call("GET", "me/store/requests/" + entry, token(), null).get("rejected").getAsBoolean());
        // Returning OK to main makes the list reload, which is awaited through isLoading; the
        // rejected entry keeps its row, so the indices below still hold.
        shadowOf(main).receiveResult(request.getIntent(), Activity.RESULT_OK, null);
        waitFor("the list to reload", () -> !list.isLoading());

        // reported from the menu
        request = open(main, rows, 1);
        card(request);
        idle();
        // Checked after idle so that the toolbar menu has been rebuilt; the report item is shown
        // for an unanswered request.
        assertTrue(request.toolbar.getMenu().findItem(R.id.down).isVisible());
        shown(request).onOptionsItemSelected(new RoboMenuItem(R.id.down));
        confirm();
        // A separate local is needed because request is reassigned, and the lambda can capture
        // only effectively final locals.
        RequestActivity reported = request;
        waitFor("the report", reported::isFinishing);
        assertEquals(main.getString(R.string.request_down), toastText());

        // answered with a price and a photo
        request = open(main, rows, 2);
        ((ViewGroup) card(request).findViewById(R.id.store_actions)).getChildAt(0).performClick();
        // The first store action swaps ResponseFragment into the same activity instead of starting
        // a new one.
        idle();
        ResponseFragment response = (ResponseFragment) shown(request);
        View form = response.getView();
        ((EditText) form.findViewById(R.id.description)).setText("We have it in black and white");
        ((EditText) form.findViewById(R.id.price)).setText("1500000");
        pickPhoto(request, form);
        response.onOptionsItemSelected(new RoboMenuItem(R.id.send));
        // Same capture rule as for reported above.
        RequestActivity answered = request;
        waitFor("the response to be sent", answered::isFinishing);
        assertEquals(main.getString(R.string.response_complete), toastText());
        // Row 2 is the oldest request, asked[0]; the response is read back the way the buyer sees
        // it.
        JsonObject seen = call("GET", "me/requests/" + asked[0] + "/responses", buyer, null)
                .getAsJsonArray("responses").get(0).getAsJsonObject();
        assertEquals("We have it in black and white", seen.get("description").getAsString());
        assertEquals("1500000", seen.get("price").getAsString());
        // The response carries the store name as edited earlier in this test.
        assertEquals("Mobile world plus", seen.getAsJsonObject("store").get("name").getAsString());
        // image is a URL on the server; a 200 shows the uploaded photo is actually served.
        HttpURLConnection photo = (HttpURLConnection) new URL(seen.get("image").getAsString()).openConnection();
        assertEquals(200, photo.getResponseCode());

        // the list reloads on the sync the response starts: the answered one shows its glyph
        waitFor("the answered glyph", () -> rows.getChildCount() == 3
                && "\uf00c".equals(((TextView) rows.getChildAt(2).findViewById(R.id.status)).getText().toString()));
        // opened again: the card without actions, then the store's own response
        request = open(main, rows, 2);
        // The request screen's list is expected to hold the card followed by the store's own
        // response.
        RecyclerView items = (RecyclerView) shown(request).getView().findViewById(R.id.list);
        waitFor("the store's response", () -> items.getChildCount() == 2);
        // Once answered, the card hides its store actions, and the report item below is hidden
        // too.
        assertEquals(View.GONE, items.getChildAt(0).findViewById(R.id.store_actions).getVisibility());
        assertTrue(texts(items.getChildAt(1)).containsAll(asList("We have it in black and white",
                main.getString(R.string.response_price) + ": 1500000")));
        assertFalse(request.toolbar.getMenu().findItem(R.id.down).isVisible());

        // a push about a response to a request of the owner's own leaves this one as it is
        AppUtils.synchronize(main, new SyncStatus(SyncService.STEP_USER));
        idle();
        // settled waits for any blocking request the sync set off on this screen.
        settled(shown(request));
        idle();
        assertEquals(2, items.getAdapter().getItemCount());
        assertFalse(texts(request.getWindow().getDecorView()).contains(main.getString(R.string.http_404)));
    }

    @Test
    public void listPagesByUntilKeepsTheFirstClosedRequestAndFallsBackToTheCache() throws Exception {
        storeUser(OWNER, "Owner");
        call("PUT", "me/store", token(), storeJson("Mobile world", "[101]"));
        String buyer = registerOnServer(BUYER, "Buyer").get("auth_token").getAsString();
        // The oldest request is posted first and then closed by the buyer through PATCH.
        int closed = postRequest(buyer, 101, "The oldest request, closed");
        call("PATCH", "me/requests/" + closed, buyer, "{\"state\":\"disabled\"}");
        // With 22 open requests the first page holds 20. The second page adds the last 2 open
        // requests, a divider row and the closed request, giving 24 adapter items.
        for (int i = 1; i <= 22; i++) {
            postRequest(buyer, 101, "Phone case request " + i);
        }
        MainListActivity main = start();
        StoreRequestListFragment list = (StoreRequestListFragment) shown(main);
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.list);
        // The first page holds 20 items, and hasNext stays true while more remain.
        waitFor("the first page", () -> rows.getAdapter().getItemCount() == 20);
        assertTrue(list.hasNext());

        // scrolling down asks for the ids below the last one shown; the closed request keeps its row
        // below the history divider
        rows.scrollBy(0, 20000);
        waitFor("the second page", () -> rows.getAdapter().getItemCount() == 24);
        assertFalse(list.hasNext());
        // descriptions reads only laid-out children, so the end of the list is brought into view
        // first.
        rows.scrollToPosition(23);
        idle();
        List<String> last = descriptions(rows);
        // Rows without a description view are reported as "<divider>" by descriptions.
        assertEquals("[<divider>, The oldest request, closed]", last.subList(last.size() - 2, last.size()).toString());
        assertTrue(texts(rows).contains(main.getString(R.string.requests_history)));

        // no server: a refresh shows the cached first page
        server.stop();
        server = null;
        // With no server, a refresh falls back to the cached first page: 20 items, no next page,
        // and no error view.
        list.onRefresh();
        waitFor("the cached page", () -> !list.isLoading());
        idle();
        assertEquals(20, rows.getAdapter().getItemCount());
        assertFalse(list.hasNext());
        assertEquals(View.GONE, list.getView().findViewById(R.id.error).getVisibility());

        // the add button offers an offer or a request
        list.getView().findViewById(R.id.add_request).performClick();
        // The add button opens a two-item choice dialog; position 1 starts RequestAddActivity.
        ListView choice = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(main.getString(R.string.offers_add), choice.getItemAtPosition(0).toString());
        assertEquals(main.getString(R.string.requests_add), choice.getItemAtPosition(1).toString());
        choice.performItemClick(null, 1, 1);
        assertEquals(RequestAddActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storeFormRefusesAnEmptyNameABadPhoneAndAFourthCategoryGroup() throws Exception {
        storeUser(OWNER, "Owner");
        // as registration ends with "add market" ticked: the splash, the main list, then the form
        Intent afterRegistration = new Intent(SpotApplication.appContext, SplashActivity.class)
                .putExtra("create_market", true);
        // With create_market set, the main list goes straight on to the store form after the
        // splash.
        SplashActivity splash = launch(SplashActivity.class, afterRegistration);
        waitFor("the splash to finish", splash::isFinishing);
        MainListActivity main = follow(splash, MainListActivity.class);
        StoreActivity storeActivity = follow(main, StoreActivity.class);
        StoreFragment form = loaded(storeActivity);
        // a user without a store: the form's own look-up of me/store carries no store, and it opens with no dialog
        assertEquals("", dialogMessage());
        View view = form.getView();
        EditText phone = (EditText) view.findViewById(R.id.phone_number);
        // Too few digits for a phone number.
        phone.setText("90 12");

        // Done with a bad phone shows the general form_error dialog and puts number_incorrect on
        // the field itself.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        idle();
        assertEquals(main.getString(R.string.form_error), dialogMessage());
        assertEquals(main.getString(R.string.number_incorrect), phone.getError().toString());

        // categories: a fourth group is refused, none at all too
        view.findViewById(R.id.categories).performClick();
        Intent categoriesIntent = shadowOf(storeActivity).getNextStartedActivityForResult().intent;
        CategoriesActivity categories = launch(CategoriesActivity.class, categoriesIntent);
        // Four category groups: the fourth click is refused with categories_overflow and leaves
        // its checkbox unticked.
        for (int position : new int[] {1, 4, 8, 11}) {
            checkCategory(categories, position);
        }
        assertEquals(main.getString(R.string.categories_overflow), dialogMessage());
        assertFalse(checkBox(categories, 11).isChecked());
        // Clicking the same three again unticks them, leaving none; done then shows
        // categories_empty and the screen stays open.
        for (int position : new int[] {1, 4, 8}) {
            checkCategory(categories, position);
        }
        shown(categories).onOptionsItemSelected(new RoboMenuItem(R.id.done));
        assertEquals(main.getString(R.string.categories_empty), dialogMessage());
        assertFalse(categories.isFinishing());
        // A single category is enough to pass.
        checkCategory(categories, 2);
        shown(categories).onOptionsItemSelected(new RoboMenuItem(R.id.done));
        shadowOf(storeActivity).receiveResult(categoriesIntent, Activity.RESULT_OK, shadowOf(categories).getResultIntent());

        // the first city, as the location screen preselects it
        view.findViewById(R.id.locations).performClick();
        Intent locationIntent = shadowOf(storeActivity).getNextStartedActivityForResult().intent;
        LocationsActivity locations = launch(LocationsActivity.class, locationIntent);
        // Done without choosing returns the first city, which the screen preselects.
        shown(locations).onOptionsItemSelected(new RoboMenuItem(R.id.done));
        shadowOf(storeActivity).receiveResult(locationIntent, Activity.RESULT_OK, shadowOf(locations).getResultIntent());

        // a blank name passes the form and is refused by the server, whose field message shows
        phone.setText("901234567");
        ((EditText) view.findViewById(R.id.name)).setText("   ");
        // A name of spaces is not refused by the form; the server's field message then shows up in
        // the dialog.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        waitFor("the server's refusal", () -> dialogMessage().contains("- Enter the store name"));
        // Nothing is stored after the refusal: the form stays open, has_store is false, there is
        // no local store row, and the server errors on the store's requests.
        assertFalse(storeActivity.isFinishing());
        assertFalse(new UserDB(SpotApplication.databaseHelper).get().has_store);
        assertNull(new StoreDB(SpotApplication.databaseHelper).get());
        assertTrue(call("GET", "me/store/requests", token(), null).has("error"));
    }

    @Test
    public void responseFormFollowsTheConfigRulesAndShowsTheServersRefusal() throws Exception {
        storeUser(OWNER, "Owner");
        call("PUT", "me/store", token(), storeJson("Mobile world", "[102]"));
        String buyer = registerOnServer(BUYER, "Buyer").get("auth_token").getAsString();
        int asked = postRequest(buyer, 102, "A laptop for the office");
        // The store's entry id, which is not the same value as the buyer's request id held in
        // asked.
        int entry = call("GET", "me/store/requests", token(), null).getAsJsonArray("requests")
                .get(0).getAsJsonObject().get("id").getAsInt();
        // the configuration as the background sync stores it: responses of 2 to 320 characters
        new UserPreferences(SpotApplication.appContext).saveConfig(
                call("GET", "configuration/android/mobile_app.json", null, null).toString());

        // Launched directly with the extras the store list would pass: entry id, description and
        // fromStore.
        Intent intent = new Intent(SpotApplication.appContext, RequestActivity.class)
                .putExtra("id", entry).putExtra("description", "A laptop for the office").putExtra("fromStore", true);
        RequestActivity request = launch(RequestActivity.class, intent);
        ((ViewGroup) card(request).findViewById(R.id.store_actions)).getChildAt(0).performClick();
        idle();
        ResponseFragment response = (ResponseFragment) shown(request);
        EditText description = (EditText) response.getView().findViewById(R.id.description);
        // The placeholder is the field's actual text, not a hint.
        assertEquals(request.getString(R.string.response_description_placeholder), description.getText().toString());
        // Each case pairs a description with the error expected on the field: empty, one character
        // below the minimum of 2, and 321 characters, one above the maximum of 320.
        String[][] cases = {
                {"", request.getString(R.string.response_description_error)},
                {"a", request.getString(R.string.description_min_length, 2)},
                {new String(new char[321]).replace('\0', 'x'), request.getString(R.string.description_max_length, 320)},
        };
        for (String[] refused : cases) {
            description.setText(refused[0]);
            // When validation fails the handler returns false and nothing is sent.
            assertFalse(response.onOptionsItemSelected(new RoboMenuItem(R.id.send)));
            assertEquals(refused[1], description.getError().toString());
        }

        // the buyer closed the request meanwhile: the server refuses and the form stays
        call("PATCH", "me/requests/" + asked, buyer, "{\"state\":\"disabled\"}");
        description.setText("We have two of them");
        response.onOptionsItemSelected(new RoboMenuItem(R.id.send));
        // The message expected once the closed request is refused; the form stays open and the
        // buyer sees zero responses.
        String refusal = request.getString(R.string.http_400_14);
        waitFor("the server's refusal", () -> texts(request.getWindow().getDecorView()).contains(refusal));
        assertFalse(request.isFinishing());
        assertEquals(0, call("GET", "me/requests/" + asked + "/responses", buyer, null).getAsJsonArray("responses").size());
    }

    @Test
    public void aRequestFromLateYesterdayIsNotDatedAsToday() {
        // the list shows only the time for today's requests: a second before midnight is yesterday
        Calendar lastNight = Calendar.getInstance();
        lastNight.set(Calendar.HOUR_OF_DAY, 0);
        lastNight.set(Calendar.MINUTE, 0);
        // A lenient Calendar, the default, rolls second -1 of today's midnight back to 23:59:59 of
        // the previous day.
        lastNight.set(Calendar.SECOND, -1);
        // Formats dates like the API does, ending in a numeric zone offset such as +0500.
        SimpleDateFormat api = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        assertFalse(DateHelper.getInstance(api.format(lastNight.getTime())).isToday());
        assertTrue(DateHelper.getInstance(api.format(new Date())).isToday());
    }

    @Test
    public void aRowWhoseCountdownEndsShowsItsOwnDate() {
        // two rows count down; the first ends and shows its own date, not that of the row bound after it
        List<StoreRequestsList.Request> requests = asList(new StoreRequestsList.Request(), new StoreRequestsList.Request());
        StoreRequestListAdapter adapter = new StoreRequestListAdapter(requests);
        // Rows are inflated with the app theme, so the parent's context wraps it.
        ViewGroup parent = new FrameLayout(new ContextThemeWrapper(SpotApplication.appContext, R.style.AppTheme));
        List<TextView> times = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            requests.get(i).request.state = "active";
            requests.get(i).request.formatted_date = "1" + i + ":00";
            // Row 0 ends one second from now and row 1 an hour later; their own dates are "10:00"
            // and "11:00".
            requests.get(i).request.remaining_time = DateHelper.getCurrentTimeInSeconds() + 1 + 3600 * i;
            // Each row gets its own holder, bound in order, so row 1 is bound after row 0.
            StoreRequestListAdapter.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(row, i);
            times.add((TextView) row.itemView.findViewById(R.id.time));
        }
        // Three seconds pass row 0's end but not row 1's, so row 0 must show "10:00", its own
        // date, and not row 1's "11:00".
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("10:00", times.get(0).getText().toString());
    }

    /** Starts the app for the stored user, as signIn does for a new one. */
    private MainListActivity start() throws Exception {
        SplashActivity splash = launch(SplashActivity.class);
        waitFor("the splash to finish", splash::isFinishing);
        return follow(splash, MainListActivity.class);
    }

    /** The store form once its own look-up of me/store is answered (its blocking request is over). */
    private static StoreFragment loaded(StoreActivity activity) throws Exception {
        StoreFragment form = (StoreFragment) shown(activity);
        settled(form);
        return form;
    }

    /** Waits until the screen's blocking request, if one runs, is answered. */
    private static void settled(Fragment screen) throws Exception {
        // Reads BaseFragment's private requestActive flag by reflection; renaming that field makes
        // this throw NoSuchFieldException.
        Field active = BaseFragment.class.getDeclaredField("requestActive");
        active.setAccessible(true);
        waitFor("the screen's request to be answered", () -> !(Boolean) active.get(screen));
    }

    /** Taps a row of the store's list and launches the request screen it opens. */
    private RequestActivity open(MainListActivity main, RecyclerView rows, int position) {
        // Clicks the row's item view, which starts the request screen for a result.
        rows.getChildAt(position).findViewById(R.id.item).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(intent.getBooleanExtra("fromStore", false));
        return launch(RequestActivity.class, intent);
    }

    /** The request card once it has loaded. */
    private static View card(RequestActivity request) throws Exception {
        RecyclerView list = (RecyclerView) shown(request).getView().findViewById(R.id.list);
        // The card exists once the list has at least one laid-out child.
        waitFor("the request card", () -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /**
     * Presses the positive button of the most recent dialog, then runs the main looper so that its
     * effects happen.
     */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Through the picker: the gallery hands back a picture, the crop step writes it out. */
    private static void pickPhoto(RequestActivity request, View form) throws Exception {
        form.findViewById(R.id.image).performClick();
        ListView popup = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks every popup row whose label is open_gallery, wherever it sits in the list.
        for (int i = 0; i < popup.getCount(); i++) {
            if (request.getString(R.string.open_gallery).equals(popup.getItemAtPosition(i).toString())) {
                popup.performItemClick(null, i, i);
            }
        }
        idle();
        Intent chooser = shadowOf(request).getNextStartedActivityForResult().intent;
        // The gallery chooser is answered with a content URI, which must lead the screen to ask
        // for a crop.
        shadowOf(request).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(request).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // No crop app runs here, so the test itself writes a 64×48 JPEG to the file that the crop
        // result is read from.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(SpotApplication.tempDirPath + "tmp_img_offer.jpg"));
        shadowOf(request).receiveResult(crop, Activity.RESULT_OK, null);
        idle();
        // The image group's fourth child becomes visible once the photo has been set.
        assertEquals(View.VISIBLE, ((ViewGroup) form.findViewById(R.id.image)).getChildAt(3).getVisibility());
    }

    private static boolean bold(TextView text) {
        // A null typeface counts as not bold.
        return text.getTypeface() != null && (text.getTypeface().getStyle() & android.graphics.Typeface.BOLD) != 0;
    }

    private static TextView description(RecyclerView rows, int position) {
        return (TextView) rows.getChildAt(position).findViewById(R.id.description);
    }

    private static List<String> descriptions(RecyclerView rows) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View text = rows.getChildAt(i).findViewById(R.id.description);
            // Rows without a description view are the divider and are reported as "<divider>".
            list.add(text == null ? "<divider>" : ((TextView) text).getText().toString());
        }
        return list;
    }

    /**
     * categories is inserted as raw JSON array text; name is inserted without escaping, so it must
     * not contain quotes.
     */
    private static String storeJson(String name, String categories) {
        return "{\"name\":\"" + name + "\",\"location_id\":11,\"address\":\"Chilonzor 5\",\"category_ids\":"
                + categories + ",\"phone_numbers\":[\"+998971112233\"],\"accept_cash\":true}";
    }

    /** A buyer's request as another phone posts it; the id of the buyer's request. */
    private static int postRequest(String token, int category, String description) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("description", description);
        request.addProperty("category_id", category);
        request.addProperty("location_id", 11);
        request.addProperty("ttl", 3);
        request.addProperty("cash", true);
        // Posted as a multipart part named "request" with no file attached; the returned id is the
        // buyer's request id.
        return multipart("me/requests", token, "request", request.toString(), null).get("id").getAsInt();
    }

    private static int drawerPosition(MainListActivity main, int viewType) {
        List<DrawerItem> items = main.navigationDrawer.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getViewType() == viewType) {
                return i;
            }
        }
        // Returns -1 when no item has that view type.
        return -1;
    }

    private static void checkCategory(CategoriesActivity activity, int position) {
        RecyclerView list = (RecyclerView) shown(activity).getView().findViewById(R.id.list);
        // Scrolling first makes sure the row has a view holder; findViewHolderForAdapterPosition
        // gives none for a row that is not laid out.
        list.scrollToPosition(position);
        idle();
        checkBox(activity, position).performClick();
    }

    private static CheckBox checkBox(CategoriesActivity activity, int position) {
        RecyclerView list = (RecyclerView) shown(activity).getView().findViewById(R.id.list);
        return (CheckBox) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_name_checkbox);
    }

    private static String token() {
        // Read fresh from the preferences on each call, so it reflects the current signed-in user.
        return new UserPreferences(SpotApplication.appContext).getAuthToken();
    }
}
