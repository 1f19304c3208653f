/*
 * Robolectric UI tests drive a buyer's requests against a test server: sign in, fill the
 * add-request form through its pickers, send it, and read back from the server's API what arrived.
 * Later tests view, refresh and close requests that stores have answered. Each test signs in with
 * a phone number no other test uses, so "me/requests" counts start from that test's own posts.
 * Other accounts, such as store owners and their responses, are created directly through the API
 * by storeOwner, postRequest and respond, as another device would. The private helpers lay views
 * out at a fixed size, pick dialog rows by visible text, and hand each finished activity's result
 * back to the activity that started it.
 */
package uz.asdgroup.spot;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uz.asdgroup.spot.components.notifications.GcmService;
import uz.asdgroup.spot.controllers.activities.CategoriesListActivity;
import uz.asdgroup.spot.controllers.activities.GalleryActivity;
import uz.asdgroup.spot.controllers.activities.LocationsActivity;
import uz.asdgroup.spot.controllers.activities.MainListActivity;
import uz.asdgroup.spot.controllers.activities.RequestActivity;
import uz.asdgroup.spot.controllers.activities.RequestAddActivity;
import uz.asdgroup.spot.controllers.fragments.RequestAddFragment;
import uz.asdgroup.spot.controllers.fragments.RequestFragment;
import uz.asdgroup.spot.controllers.fragments.RequestListFragment;
import uz.asdgroup.spot.storage.models.RequestsList;
import uz.asdgroup.spot.storage.models.ResponsesList;
import uz.asdgroup.spot.storage.models.StoreRequestsList;
import uz.asdgroup.spot.storage.models.options.OptionComponents;
import uz.asdgroup.spot.storage.models.options.Requests;
import uz.asdgroup.spot.storage.sqlite.CategoriesDB;
import uz.asdgroup.spot.storage.sqlite.LocationsDB;
import uz.asdgroup.spot.storage.sqlite.TtlDB;
import uz.asdgroup.spot.utils.UserPreferences;
import uz.asdgroup.spot.views.adapters.RequestAdapter;
import uz.asdgroup.spot.views.adapters.RequestListItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A buyer adds a request from "my requests", views it with its responses, calls, closes it. */
public class RequestsTest extends AppTestCase {

    /**
     * Fills every form row by hand, then checks on the server what was sent: category 101 from the
     * path openForm taps, location 121 and ttl 12 picked here, and the uploaded image's size.
     */
    @Test
    public void addRequestWithCategoryLocationTtlAndPhoto() throws Exception {
        MainListActivity main = signIn("+998901110001", "Buyer");
        String token = new UserPreferences(main).getAuthToken();
        RequestAddFragment form = openForm(main);
        RequestAddActivity add = (RequestAddActivity) form.getActivity();

        ((EditText) add.findViewById(R.id.description)).setText("Need a phone case for a small phone");
        // TTL: the default (3 hours) is shown, pick 12 hours
        ViewGroup ttl = (ViewGroup) add.findViewById(R.id.ttl);
        // The ttl row shows a localized name from TtlDB, so the assertion compares names rather
        // than hour values; ttlName(3) is the default the form preselects.
        assertEquals(ttlName(3), value(ttl));
        ttl.performClick();
        AlertDialog ttlDialog = latestDialog();
        ((View) rowWith(ttlDialog.getListView(), ttlName(12))).performClick();
        ttlDialog.dismiss();
        idle();
        assertEquals(ttlName(12), value(ttl));

        // location: city, district and market in LocationsActivity
        add.findViewById(R.id.location).performClick();
        // follow returns the LocationsActivity the form started; district 12 and market 121 are
        // picked by their names in the current language, as the dialogs list them.
        LocationsActivity locations = follow(add, LocationsActivity.class);
        LocationsDB places = new LocationsDB(SpotApplication.databaseHelper);
        locations.findViewById(R.id.district).performClick();
        pickListItem(latestDialog(), places.getResultById(12).getName(SpotApplication.getLang()));
        locations.findViewById(R.id.market).performClick();
        String market = places.getResultById(121).getName(SpotApplication.getLang());
        pickListItem(latestDialog(), market);
        // Done must finish the picker, but its result only reaches the form through returnResult;
        // after that the location row shows the market's name.
        menu(locations, R.id.done);
        assertTrue(locations.isFinishing());
        returnResult(add, locations);
        assertEquals(market, value((ViewGroup) add.findViewById(R.id.location)));

        // photo from the gallery, cropped, scaled and previewed; the preview opens it
        ViewGroup image = (ViewGroup) add.findViewById(R.id.image);
        image.performClick();
        pickListItem(latestDialog(), add.getString(R.string.open_gallery));
        // A gallery pick goes through a chooser intent; its result carries the picked file's Uri,
        // which the form then passes to the crop step.
        Intent chooser = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The file sits under the app's external files directory, so it is a real, readable file
        // with a file Uri.
        File picked = new File(add.getExternalFilesDir(null), "picked.jpg");
        Files.write(picked.toPath(), jpeg(1600, 900));
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        // the test plays the crop app: it writes the picked image to the output the crop intent names
        Intent crop = shadowOf(add).getNextStartedActivity();
        assertEquals(Uri.fromFile(picked), crop.getData());
        // REPLACE_EXISTING keeps the copy from failing if a file is already at the crop output
        // path.
        Files.copy(picked.toPath(), new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent());
        idle();
        // Child 3 of the image row is the preview; child 2, read by value, shows the image's size,
        // here ending in Kb.
        ImageView preview = (ImageView) image.getChildAt(3);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertTrue(value(image).endsWith("Kb"));
        // Tapping the preview must start a view intent for the cropped file, and that file must
        // not be empty.
        preview.performClick();
        Intent open = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(new File(open.getData().getPath()).length() > 0);

        // The test polls for the form to finish rather than expecting it to finish as menu
        // returns; it then needs RESULT_OK and the request_added toast.
        menu(add, R.id.done);
        waitFor("the request to be sent", () -> add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(main.getString(R.string.request_added), toastText());

        // This buyer has posted nothing else, so element 0 of the server's list is the request
        // just sent.
        JsonObject sent = call("GET", "me/requests", token, null).getAsJsonArray("requests").get(0).getAsJsonObject();
        assertEquals(101, sent.get("category_id").getAsInt());
        assertEquals(121, sent.get("location_id").getAsInt());
        assertEquals(12, sent.get("ttl").getAsInt());
        // The image is fetched from the URL the server reports. The 1600 by 900 source arrives as
        // 1200 by 675, each side times 0.75, so the aspect ratio is kept.
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(sent.get("image").getAsString()).openStream());
        assertEquals(1200, uploaded.getWidth());
        assertEquals(675, uploaded.getHeight());

        // back on "my requests" the list reloads with the new request
        returnResult(main, add);
        // Each poll lays the list out again, because new rows only become child views after a
        // layout.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        waitFor("the new request in the list", () -> {
            layout(list);
            return texts(list).contains("Need a phone case for a small phone");
        });
    }

    /**
     * Checks what the form refuses before any send and which defaults it applies when location and
     * ttl are left untouched.
     */
    @Test
    public void descriptionRulesPaymentKindsAndPhotoDelete() throws Exception {
        MainListActivity main = signIn("+998901110002", "Buyer");
        String token = new UserPreferences(main).getAuthToken();
        RequestAddFragment form = openForm(main);
        RequestAddActivity add = (RequestAddActivity) form.getActivity();
        EditText description = (EditText) add.findViewById(R.id.description);

        // empty: the field shows the error; too short (below the config's 8): a recommendation
        menu(add, R.id.done);
        // String.valueOf turns the error CharSequence, or null when there is none, into a
        // comparable string.
        assertEquals(add.getString(R.string.request_description_error), String.valueOf(description.getError()));
        // "Case" has 4 characters, under the minimum of 8, so done shows a recommendation dialog
        // instead of sending. After it is dismissed the form stays open and the server has no
        // request.
        description.setText("Case");
        menu(add, R.id.done);
        assertEquals(add.getString(R.string.user_recommendation_text), dialogMessage());
        latestDialog().dismiss();
        assertFalse(add.isFinishing());
        assertEquals(0, call("GET", "me/requests", token, null).getAsJsonArray("requests").size());

        // payment kinds: cash and card are on; card goes off, cash then stays as the last one
        ViewGroup pay = (ViewGroup) add.findViewById(R.id.pay);
        // Both payment kinds start selected, and the row joins their names with a comma and a
        // space.
        assertEquals(add.getString(R.string.cash) + ", " + add.getString(R.string.debit_card), value(pay));
        pay.performClick();
        AlertDialog payDialog = latestDialog();
        // Debit card is unticked, then cash is tapped, and the row still shows cash: the last
        // selected kind is not removed.
        rowWith(payDialog.getListView(), add.getString(R.string.debit_card)).performClick();
        rowWith(payDialog.getListView(), add.getString(R.string.cash)).performClick();
        payDialog.dismiss();
        idle();
        assertEquals(add.getString(R.string.cash), value(pay));

        // a photo taken with the camera (shrunk before the crop), then deleted: the request goes without one
        ShadowPackageManager packages = shadowOf(add.getPackageManager());
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "test.camera";
        camera.activityInfo.name = "test.camera.Capture";
        packages.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ViewGroup image = (ViewGroup) add.findViewById(R.id.image);
        // first a crop app that leaves no file (none from before either; nothing decodes from a missing
        // file, as on a device): the form says so and stays
        image.performClick();
        pickListItem(latestDialog(), add.getString(R.string.open_gallery));
        // The gallery result is a content Uri with no file behind it; the next started activity is
        // the crop.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Deleting the temp crop output and disallowing invalid image data make decoding fail, so
        // the crop result produces the request_image_not_support toast.
        new File(SpotApplication.tempDirPath + "tmp_img_offer.jpg").delete();
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(add.getString(R.string.request_image_not_support), toastText());
        image.performClick();
        pickListItem(latestDialog(), add.getString(R.string.take_photo));
        Intent capture = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test plays the camera: it writes a 2000 by 1500 JPEG to the output Uri that the
        // capture intent names, and the result carries no data intent.
        Files.write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg(2000, 1500));
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        Intent crop = shadowOf(add).getNextStartedActivity();
        // This crop uses the platform crop action; its result again carries an empty intent.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent());
        idle();
        ImageView preview = (ImageView) image.getChildAt(3);
        // The preview bitmap is 1024 wide, down from 2000, which shows the shrink before the crop;
        // only the width is checked.
        assertEquals(1024, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        image.performClick();
        // Delete hides the preview and resets the value to not_selected, so the later send carries
        // no image.
        pickListItem(latestDialog(), add.getString(R.string.delete));
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(add.getString(R.string.not_selected), value(image));

        // the server out of reach: the error in an alert, the form stays for another try
        description.setText("A leather case for a small phone");
        // The API property is pointed at an address with no server behind it, so done ends in the
        // http_1000 alert and the form stays open.
        System.setProperty("spot.api.url", "http://127.0.0.1:1/api/");
        menu(add, R.id.done);
        String unreachable = add.getString(R.string.http_1000);
        waitFor("the error", () -> unreachable.equals(dialogMessage()));
        assertFalse(add.isFinishing());
        latestDialog().dismiss();
        // Restoring the test server's base URL lets the same form send on the next done.
        System.setProperty("spot.api.url", server.baseUrl());
        menu(add, R.id.done);
        waitFor("the request to be sent", () -> add.isFinishing());
        JsonObject sent = call("GET", "me/requests", token, null).getAsJsonArray("requests").get(0).getAsJsonObject();
        assertTrue(sent.get("cash").getAsBoolean());
        assertFalse(sent.get("debit_card").getAsBoolean());
        assertFalse(sent.has("image"));
        // the location preselected is the first stored one, the ttl the default
        assertEquals(1, sent.get("location_id").getAsInt());
        assertEquals(3, sent.get("ttl").getAsInt());
    }

    @Test
    public void pickersAfterBackOrRotationAndFormWithoutLocationsOrTtl() throws Exception {
        MainListActivity main = signIn("+998901110005", "Buyer");
        String token = new UserPreferences(main).getAuthToken();
        // the location picker, turned with a market chosen, still shows it
        ActivityController<LocationsActivity> picker = Robolectric.buildActivity(LocationsActivity.class,
                new Intent(main, LocationsActivity.class).putExtra("location_id", 121)).setup();
        // recreate restarts the activity as a configuration change does; the market view must
        // still contain place(121) afterwards.
        picker.recreate();
        idle();
        assertTrue(texts(picker.get().findViewById(R.id.market)).contains(place(121)));
        // The standalone picker is destroyed before the categories screen is launched.
        picker.pause().stop().destroy();
        // back from a category's children, its level lists each category once
        CategoriesListActivity categories = launch(CategoriesListActivity.class);
        ViewGroup level = (ViewGroup) shown(categories).getView().findViewById(R.id.list);
        layout(level);
        // The first level's names are recorded, the first one opened and then left with back. The
        // level must then list the same names in the same order, so no category was added twice.
        List<String> names = texts(level);
        rowWith(level, names.get(0)).performClick();
        idle();
        categories.onBackPressed();
        idle();
        level = (ViewGroup) shown(categories).getView().findViewById(R.id.list);
        layout(level);
        assertEquals(names, texts(level));

        // nothing stored to choose a location or a duration from: the form opens, done names what is missing
        LocationsDB places = new LocationsDB(SpotApplication.databaseHelper);
        // The stored locations are kept so they can be restored. An empty Locations and a cleared
        // TtlDB leave the form nothing to preselect.
        OptionComponents.Locations stored = places.get();
        places.update(new OptionComponents.Locations());
        new TtlDB(SpotApplication.databaseHelper).removeAllData();
        RequestAddFragment form = openForm(main);
        RequestAddActivity add = (RequestAddActivity) form.getActivity();
        ViewGroup ttl = (ViewGroup) add.findViewById(R.id.ttl);
        assertEquals(add.getString(R.string.not_selected), value((ViewGroup) add.findViewById(R.id.location)));
        assertEquals(add.getString(R.string.not_selected), value(ttl));
        ((EditText) add.findViewById(R.id.description)).setText("Need a phone case for a small phone");
        // With a description but no location, done shows a select_location alert whose message is
        // not_selected, and nothing is sent.
        menu(add, R.id.done);
        assertEquals(add.getString(R.string.select_location), dialogTitle());
        assertEquals(add.getString(R.string.not_selected), dialogMessage());
        latestDialog().dismiss();
        // a location comes back from the picker, the empty duration list is opened and closed
        places.update(stored);
        // The picker's result goes straight to the fragment, with request code 1 and location 121,
        // after the stored locations are back in place.
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("location_id", 121));
        // Opening and dismissing the empty ttl list leaves ttl unset. Done then stops at the
        // request_ttl alert, and the server still has no request.
        ttl.performClick();
        latestDialog().dismiss();
        idle();
        menu(add, R.id.done);
        assertEquals(add.getString(R.string.request_ttl), dialogTitle());
        assertFalse(add.isFinishing());
        assertEquals(0, call("GET", "me/requests", token, null).getAsJsonArray("requests").size());
    }

    @Test
    public void requestWithResponsesShownCalledAndPhotoOpened() throws Exception {
        // Shops 1 and 3 are in location 131 and shop 2 in 211. All three carry category 101, the
        // category postRequest uses.
        String shop1 = storeOwner("+998901110011", "Phone Shop", "Chorsu, 5", 131, "+998901234567");
        String shop2 = storeOwner("+998901110012", "Mobile Market", "Siyob, 12", 211, "+998937654321");
        String shop3 = storeOwner("+998901110013", "Gadget Corner", "Chorsu, 9", 131, "+998901112233");
        MainListActivity main = signIn("+998901110003", "Buyer");
        String token = new UserPreferences(main).getAuthToken();
        // postRequest returns the server's JSON for the new request; each respond call matches
        // against its id.
        int id = postRequest(token, "Looking for a used smartphone", jpeg(40, 30)).get("id").getAsInt();
        respond(shop1, id, "We have one for you", "1500000", jpeg(64, 48));

        RequestActivity screen = openRequest(main, "Looking for a used smartphone");
        RequestFragment fragment = (RequestFragment) shown(screen);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        // Two items are the request card at position 0 plus one response card.
        waitFor("the response", () -> list.getAdapter().getItemCount() == 2);
        layout(list);
        // The card's texts come in view order: the description first, then the remaining time.
        List<String> card = texts(list.getChildAt(0));
        assertEquals("Looking for a used smartphone", card.get(0));
        assertTrue(card.get(1), card.get(1).startsWith(screen.getString(R.string.time_remaining)));
        assertTrue(card.contains(screen.getString(R.string.cash) + ", " + screen.getString(R.string.debit_card)));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.preview).getVisibility());
        List<String> first = texts(list.getChildAt(1));
        // The store phone +998901234567 is shown formatted as +998(90) 123-45-67, beside the
        // address and the location's localized name.
        assertTrue(first.toString(), first.containsAll(Arrays.asList("Phone Shop", "We have one for you",
                screen.getString(R.string.response_price) + ": 1500000", "+998(90) 123-45-67", "Chorsu, 5",
                place(131))));

        // pull to refresh brings the second store's response
        respond(shop2, id, "Come and see ours", "", null);
        // onRefresh is called directly, as a pull would call it, and the count rises to 3.
        fragment.onRefresh();
        waitFor("the second response", () -> list.getAdapter().getItemCount() == 3);
        layout(list);
        List<String> second = texts(list.getChildAt(2));
        assertTrue(second.toString(), second.containsAll(Arrays.asList("Mobile Market", "Come and see ours",
                "+998(93) 765-43-21", "Siyob, 12", place(211))));

        // a push about a new response refetches the responses: each is listed once
        respond(shop3, id, "Also in stock here", "1400000", null);
        // The push bundle holds a JSON string under the spot key, with this request's id. It is
        // handed to a created GcmService as a received message.
        Bundle push = new Bundle();
        push.putString("spot", "{\"code\":2,\"request_id\":" + id + ",\"notification\":{\"title\":\"Spot\","
                + "\"body\":\"A new response\",\"intro\":\"Looking for a used smartphone\"}}");
        Robolectric.buildService(GcmService.class).create().get().onMessageReceived("gcm", push);
        waitFor("the third response", () -> {
            layout(list);
            return texts(list).contains("Also in stock here");
        });
        // Four items, the card plus three responses, show that the refetch after the push listed
        // no response twice.
        assertEquals(4, list.getAdapter().getItemCount());

        // a response's phone: the phone dialog, then the dialer
        list.getChildAt(2).findViewById(R.id.card_view).performClick();
        AlertDialog phone = latestDialog();
        // The phone dialog's title is the raw number, not the formatted one, and its positive
        // button starts a dial intent for that number.
        assertEquals("+998937654321", ((TextView) phone.findViewById(R.id.alertTitle)).getText().toString());
        phone.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+998937654321", dial.getDataString());

        // a response's photo opens in the gallery
        list.getChildAt(1).findViewById(R.id.image).performClick();
        // Child 1 is shop 1's response, the only one with a photo; the gallery shows it at its
        // 64-pixel width.
        GalleryActivity gallery = follow(screen, GalleryActivity.class);
        ImageView photo = (ImageView) gallery.findViewById(R.id.image);
        waitFor("the photo", () -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        // with the server out of reach, the request and its responses come from the cache, dated
        System.setProperty("spot.api.url", "http://127.0.0.1:1/api/");
        RequestActivity cached = openRequest(main, "Looking for a used smartphone");
        RecyclerView cachedList = (RecyclerView) cached.findViewById(R.id.list);
        waitFor("the cached responses", () -> cachedList.getAdapter().getItemCount() == 4);
        layout(cachedList);
        assertFalse(texts(cachedList.getChildAt(0)).get(1).startsWith(cached.getString(R.string.time_remaining)));
        assertTrue(texts(cachedList.getChildAt(2)).contains("Come and see ours"));
    }

    /**
     * Closing asks for confirmation first. The negative button leaves the server state active; the
     * positive one sets it to disabled and finishes with RESULT_OK.
     */
    @Test
    public void closeRequestAfterConfirm() throws Exception {
        MainListActivity main = signIn("+998901110004", "Buyer");
        String token = new UserPreferences(main).getAuthToken();
        // A second request is posted so the last part can close it behind the app's back.
        int id = postRequest(token, "Closing this one soon", null).get("id").getAsInt();
        int other = postRequest(token, "Closed on another device", null).get("id").getAsInt();

        RequestActivity screen = openRequest(main, "Closing this one soon");
        // One item is the request card alone, since no store has answered.
        waitFor("the request", () -> ((RecyclerView) screen.findViewById(R.id.list)).getAdapter().getItemCount() == 1);
        // "no" keeps it open
        menu(screen, R.id.close);
        assertEquals(screen.getString(R.string.close_prompt), dialogMessage());
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(screen.isFinishing());
        assertEquals("active", call("GET", "me/requests/" + id, token, null).get("state").getAsString());

        menu(screen, R.id.close);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the request to close", () -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(screen.getString(R.string.request_closed), toastText());
        assertEquals("disabled", call("GET", "me/requests/" + id, token, null).get("state").getAsString());

        // the list reloads: the closed request without responses turns gray
        returnResult(main, screen);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        // The wait ends once the closed request's text is drawn in the text_gray color resolved
        // here.
        int gray = main.getResources().getColor(R.color.text_gray);
        waitFor("the closed request in gray", () -> {
            layout(list);
            return find(list, "Closing this one soon").getCurrentTextColor() == gray;
        });

        // closed meanwhile on another device: the server's message, and the screen stays
        RequestActivity stale = openRequest(main, "Closed on another device");
        waitFor("the request", () -> ((RecyclerView) stale.findViewById(R.id.list)).getAdapter().getItemCount() == 1);
        // The request is disabled through the API first, so the app's close hits a request that is
        // already closed. The server's http_400_14 text must appear somewhere in the window, and
        // the screen stays open.
        call("PATCH", "me/requests/" + other, token, "{\"state\":\"disabled\"}");
        menu(stale, R.id.close);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String message = stale.getString(R.string.http_400_14);
        waitFor("the error", () -> texts(stale.getWindow().getDecorView()).contains(message));
        assertFalse(stale.isFinishing());
    }

    /**
     * Binds six items through three holders in order, as a recycling list would, then checks that
     * each holder shows what its last item needs.
     */
    @Test
    public void recycledCardsShowTheirOwnRequestOrResponse() {
        // Views are inflated under the app's theme without an activity.
        ViewGroup parent = new FrameLayout(new ContextThemeWrapper(SpotApplication.appContext, R.style.AppTheme));
        StoreRequestsList.Request open = new StoreRequestsList.Request(), rejected = new StoreRequestsList.Request();
        open.request = request("", null);
        rejected.request = request("", null);
        rejected.rejected = true;
        ResponsesList.Response located = new ResponsesList.Response();
        located.store.address = "Chorsu, 5";
        // The view types 0, 3 and 1 are the first argument of each RequestListItem, with two items
        // of each type.
        RequestAdapter adapter = new RequestAdapter(Arrays.asList(new RequestListItem(0, request("", null)),
                new RequestListItem(0, request("Cash", "http://127.0.0.1:1/photo.jpg")), new RequestListItem(3, open),
                new RequestListItem(3, rejected), new RequestListItem(1, new ResponsesList.Response()),
                new RequestListItem(1, located)));
        // each holder is bound to one item, then, as the list recycles it, to the next
        RecyclerView.ViewHolder card = adapter.onCreateViewHolder(parent, 0);
        RecyclerView.ViewHolder store = adapter.onCreateViewHolder(parent, 3);
        RecyclerView.ViewHolder response = adapter.onCreateViewHolder(parent, 1);
        // Items 0 and 1 go to card, 2 and 3 to store, and 4 and 5 to response. Each holder ends
        // bound to the second of its pair: the Cash request with a photo, the rejected store
        // request, and the response with an address.
        for (int i = 0; i < 6; i++) {
            adapter.onBindViewHolder(i < 2 ? card : i < 4 ? store : response, i);
        }
        // the payment and the photo rows show again; a rejected request's dimmed actions send nothing
        assertTrue(texts(card.itemView).containsAll(Arrays.asList("Cash", parent.getContext().getString(R.string.label_photo))));
        ViewGroup actions = (ViewGroup) store.itemView.findViewById(R.id.store_actions);
        // Neither of the first two action views keeps a click listener once bound to the rejected
        // request.
        assertFalse(actions.getChildAt(0).hasOnClickListeners() || actions.getChildAt(1).hasOnClickListeners());
        assertTrue(texts(response.itemView).contains("Chorsu, 5"));
    }

    // region helpers

    /** A store owner (a user with a store in category 101, the requests' category) as another device; its token. */
    private static String storeOwner(String phone, String name, String address, int locationId, String storePhone)
            throws Exception {
        // Registers the owner, then creates the store with PUT me/store and accept_cash on. The
        // given values are placed into the JSON by String.format as they are.
        String token = registerOnServer(phone, name + " owner").get("auth_token").getAsString();
        call("PUT", "me/store", token, String.format("{\"name\":\"%s\",\"address\":\"%s\",\"location_id\":%d,"
                + "\"category_ids\":[101],\"phone_numbers\":[\"%s\"],\"accept_cash\":true}", name, address, locationId, storePhone));
        return token;
    }

    /** A request posted by the buyer from another device, as the form posts it. */
    private static JsonObject postRequest(String token, String description, byte[] image) throws Exception {
        // The JSON goes in a multipart part named request, with the image bytes when they are not
        // null. It uses location 121, ttl 3, and cash and debit card on.
        return multipart("me/requests", token, "request", "{\"category_id\":101,\"location_id\":121,\"description\":\""
                + description + "\",\"ttl\":3,\"cash\":true,\"debit_card\":true,\"bank_clearing\":false}", image);
    }

    /** The store answers the request it received. */
    private static void respond(String storeToken, int requestId, String description, String price, byte[] image)
            throws Exception {
        // A store sees its own entries, each wrapping a buyer's request. The match is on the
        // nested request id, but the response is posted under the entry's own id.
        for (JsonElement entry : call("GET", "me/store/requests", storeToken, null).getAsJsonArray("requests")) {
            if (entry.getAsJsonObject().getAsJsonObject("request").get("id").getAsInt() == requestId) {
                multipart("me/store/requests/" + entry.getAsJsonObject().get("id").getAsInt() + "/responses", storeToken,
                        "response", "{\"description\":\"" + description + "\",\"price\":\"" + price + "\"}", image);
                return;
            }
        }
        // Reached only when no entry carries the id, which fails the test.
        throw new AssertionError("request " + requestId + " did not reach the store");
    }

    /**
     * A bare active request for the adapter test; pay type and image decide which rows the card
     * shows.
     */
    private static RequestsList.Request request(String payType, String image) {
        RequestsList.Request request = new RequestsList.Request();
        request.state = "active";
        request.pay_type = payType;
        request.image = image;
        return request;
    }

    /**
     * A solid blue ARGB_8888 bitmap compressed as JPEG at quality 80 gives small, valid image
     * bytes of the requested size.
     */
    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /** From "my requests" (reloaded by a pull), the request's row opens RequestActivity. */
    private RequestActivity openRequest(MainListActivity main, String description) throws Exception {
        // A refresh runs first so that requests posted through the API appear.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        ((RequestListFragment) shown(main)).onRefresh();
        waitFor("the request in the list", () -> {
            layout(list);
            return find(list, description) != null;
        });
        View row = find(list, description);
        // The matched text view may not be clickable itself. The walk goes up the parents to the
        // first view with a click listener and taps that view.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        return follow(main, RequestActivity.class);
    }

    /**
     * Returns a stored location's name in the current language, as the screens show it.
     */
    private static String place(int id) {
        return new LocationsDB(SpotApplication.databaseHelper).getResultById(id).getName(SpotApplication.getLang());
    }

    /** From "my requests", the FAB opens RequestAddActivity, which asks for a category first. */
    private RequestAddFragment openForm(MainListActivity main) throws Exception {
        main.findViewById(R.id.add_request).performClick();
        RequestAddActivity add = follow(main, RequestAddActivity.class);
        CategoriesListActivity categories = follow(add, CategoriesListActivity.class);
        // The path to category 101 comes from CategoriesDB.findByIds with ids 1 and 101. Each tree
        // in it is tapped by name on the level shown at that moment, so the list's order matters.
        List<OptionComponents.Trees> path = CategoriesDB.findByIds(new ArrayList<OptionComponents.Trees>(),
                Arrays.asList(1, 101), new CategoriesDB(SpotApplication.databaseHelper).get().trees);
        for (OptionComponents.Trees category : path) {
            View level = shown(categories).getView();
            rowWith((ViewGroup) level.findViewById(R.id.list), category.getName(SpotApplication.getLang())).performClick();
            idle();
        }
        // Tapping the last category must finish the categories screen; its result goes back to the
        // form, whose fragment is returned.
        assertTrue(categories.isFinishing());
        returnResult(add, categories);
        return (RequestAddFragment) shown(add);
    }

    /** Hands the finished activity's result to the activity that started it. */
    private static void returnResult(Activity caller, Activity finished) {
        // The finished activity's own intent is the one its caller started, so the shadow can
        // match the pending startActivityForResult and its request code.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    private static AlertDialog latestDialog() {
        // Only the most recent dialog counts; it must exist and be showing, and it is cast to the
        // support AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static String dialogTitle() {
        // Reads the title text of the latest support alert by its view id.
        return ((TextView) latestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    private static void pickListItem(AlertDialog dialog, String text) {
        ListView listView = dialog.getListView();
        // Only rows the ListView has created as children can be found, so it is laid out first.
        // The click goes through performItemClick with the row's position and id, as a tap would.
        layout(listView);
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (texts(listView.getChildAt(i)).contains(text)) {
                listView.performItemClick(listView.getChildAt(i), i, listView.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        // The failure message lists the texts that were visible.
        throw new AssertionError("no row " + text + " in " + texts(listView));
    }

    /** The text view showing the text under a laid-out list. */
    private static TextView rowWith(ViewGroup list, String text) {
        // Lays the list out, then finds a text view with matching text; a failed search names the
        // visible texts.
        layout(list);
        TextView found = find(list, text);
        assertNotNull("no row " + text + " in " + texts(list), found);
        return found;
    }

    private static void layout(View view) {
        // Runs main-looper work due within 100 ms, then measures the view at exactly 1080 wide and
        // at most 4000 tall. It is laid out at its measured height so that rows exist as children.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** Taps a toolbar menu item, which must be shown, as the framework delivers it. */
    private static void menu(Activity activity, int id) {
        // The options menu must exist and the item must be visible. onMenuItemSelected with
        // FEATURE_OPTIONS_PANEL sends the item through the activity's menu handling, and the
        // looper is then idled.
        android.view.Menu options = shadowOf(activity).getOptionsMenu();
        assertTrue("menu item shown", options != null && options.findItem(id).isVisible());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, options.findItem(id));
        idle();
    }

    /** The value text of a form row (child 2). */
    private static String value(ViewGroup row) {
        // Child 2 of a form row is its value text; the image row also holds the preview at child
        // 3.
        return ((TextView) row.getChildAt(2)).getText().toString();
    }

    private static String ttlName(int hours) {
        // Returns the localized name of the stored ttl choice with the given hour value; if no
        // choice has it, the test fails.
        for (Requests.Choices choice : new TtlDB(SpotApplication.databaseHelper).get().choices) {
            if (choice.value == hours) {
                return choice.getName(SpotApplication.getLang());
            }
        }
        throw new AssertionError("no ttl " + hours);
    }

    // endregion
}
