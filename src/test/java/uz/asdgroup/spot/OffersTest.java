/*
 * Tests the offers feature against a test server: the latest and own-store tabs with 20-row
 * paging, the category filter, and recovery from a failed or empty page. It also covers the offer
 * screen's phone dialog and link handling, the balance check that stops add and prolong, adding an
 * offer with a photo then disabling it, and prolonging it. Sellers, stores, credits and offers are
 * set up on the server through the helpers in the region at the end. The app side is then driven
 * from the drawer's offers row through the view pager's list fragments. One test binds adapters
 * directly to check that a reused row keeps nothing from the item shown in it before.
 */
package uz.asdgroup.spot;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import uz.asdgroup.spot.controllers.activities.CategoriesListActivity;
import uz.asdgroup.spot.controllers.activities.ImageActivity;
import uz.asdgroup.spot.controllers.activities.MainListActivity;
import uz.asdgroup.spot.controllers.activities.OfferActivity;
import uz.asdgroup.spot.controllers.activities.OfferAddActivity;
import uz.asdgroup.spot.controllers.activities.SplashActivity;
import uz.asdgroup.spot.controllers.fragments.OffersFragment;
import uz.asdgroup.spot.controllers.fragments.OffersListFragment;
import uz.asdgroup.spot.storage.models.Offers;
import uz.asdgroup.spot.storage.models.Store;
import uz.asdgroup.spot.storage.models.User;
import uz.asdgroup.spot.storage.models.options.OptionComponents;
import uz.asdgroup.spot.storage.sqlite.CategoriesDB;
import uz.asdgroup.spot.storage.sqlite.LocationsDB;
import uz.asdgroup.spot.storage.sqlite.UserDB;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.DateHelper;
import uz.asdgroup.spot.utils.UserPreferences;
import uz.asdgroup.spot.views.adapters.CategoriesListAdapter;
import uz.asdgroup.spot.views.adapters.OfferListAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Offers, from the drawer's offers row. */
public class OffersTest extends AppTestCase {

    /**
     * Each of the three phone numbers stands for one role: the signed-in store owner, a second
     * store that posts offers, and a buyer without a store.
     */
    private static final String OWNER = "+998901110001";
    private static final String SELLER = "+998901110002";
    private static final String BUYER = "+998901110003";
    /**
     * Every offer gets this description. It is long enough to pass the add form's length rules,
     * and the offer screen's text check looks for it.
     */
    private static final String DESCRIPTION = "A description long enough for the rules.";

    /**
     * Sets up 25 seller offers: numbers 0 to 20 in category 101 and 21 to 24 in 201. The owner
     * adds one more in 201, so "latest" holds 26 offers, loaded as 20 and then 6. Filtering on 201
     * leaves 5: the owner's offer and offers 21 to 24.
     */
    @Test
    public void latestAndMineListsPageAndFilterByCategory() throws Exception {
        String seller = storeOnServer(SELLER, "Seller", "Shop", 101, 201);
        server.credit(SELLER, 0, 100);
        for (int i = 0; i < 25; i++) {
            postOffer(seller, "Offer number " + i, i < 21 ? 101 : 201);
        }
        String owner = storeOnServer(OWNER, "Owner", "My shop", 201);
        server.credit(OWNER, 0, 10);
        postOffer(owner, "Winter coats", 201);
        MainListActivity main = signInWith(owner);
        OffersFragment offers = openOffers(main);
        ViewPager pager = (ViewPager) offers.getView().findViewById(R.id.pager);
        // A store owner gets two pages, and the second is the own-offers tab.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(main.getString(R.string.offers_mine), pager.getAdapter().getPageTitle(1));

        // Latest: 20 a page, the rest when scrolled to the end.
        OffersListFragment latest = page(offers, 0);
        final RecyclerView list = (RecyclerView) latest.getView().findViewById(R.id.list);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 20);
        list.scrollBy(0, 100000);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 26);

        // Sort: the category list starts with the "all" row; clothes -> men's clothing filters.
        shadowOf(main).clickMenuItem(R.id.sort);
        CategoriesListActivity categories = follow(main, CategoriesListActivity.class);
        RecyclerView rows = (RecyclerView) categories.findViewById(R.id.list);
        assertEquals(main.getString(R.string.offers_all), texts(rows.getChildAt(0)).get(0));
        click(rows, categoryName(2));
        click(shown(categories).getView(), categoryName(201));
        assertTrue(categories.isFinishing());
        // The picker's result is handed back to the main screen by hand, since Robolectric does
        // not deliver it.
        shadowOf(main).receiveResult(categories.getIntent(), Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        waitFor("the filtered list", () -> list.getAdapter().getItemCount() == 5);
        // The newest offer comes first: the owner's offer was posted last, then seller offer 24.
        assertEquals("Winter coats", texts(list.getChildAt(0)).get(0));
        assertEquals("Offer number 24", texts(list.getChildAt(1)).get(0));

        // Mine: the own store's offers, and the add button.
        OffersListFragment mine = page(offers, 1);
        final RecyclerView own = (RecyclerView) mine.getView().findViewById(R.id.list);
        waitFor("the own list", () -> own.getAdapter().getItemCount() == 1);
        assertEquals("Winter coats", texts(own.getChildAt(0)).get(0));
        // The add button is visible on the own tab of a store owner.
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.add_offer).getVisibility());
    }

    /**
     * Checks that a buyer sees only the latest tab, and that a second page failing on the network
     * shows the error view and is requested again on the next scroll to the end.
     */
    @Test
    public void failedPageIsTriedAgainOnTheNextScroll() throws Exception {
        sellerWith25Offers();
        MainListActivity main = signIn(BUYER, "Buyer");
        OffersFragment offers = openOffers(main);
        // Without a store: the latest tab only, and no add button.
        assertEquals(1, ((ViewPager) offers.getView().findViewById(R.id.pager)).getAdapter().getCount());
        OffersListFragment latest = page(offers, 0);
        assertEquals(View.GONE, latest.getView().findViewById(R.id.add_offer).getVisibility());
        final RecyclerView list = (RecyclerView) latest.getView().findViewById(R.id.list);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 20);

        // The second page fails (nothing listens there): the error view shows.
        String api = System.getProperty("spot.api.url");
        // The API base URL is switched to a local port where nothing listens, and restored once
        // the error view shows. The test relies on the app reading this property when the next
        // page is requested.
        System.setProperty("spot.api.url", "http://127.0.0.1:1/api/");
        list.scrollBy(0, 100000);
        final View error = latest.getView().findViewById(R.id.error);
        waitFor("the error view", () -> error.getVisibility() == View.VISIBLE);
        System.setProperty("spot.api.url", api);

        // Scrolling on asks for the page again.
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 25);
        assertEquals(View.GONE, error.getVisibility());
    }

    /**
     * Checks that a list whose view is rebuilt reloads from its first page without duplicate rows.
     * It also checks that a later page coming back empty ends paging and keeps the rows already
     * there.
     */
    @Test
    public void listComesBackWithoutDoublesAndKeepsItsRowsOnAnEmptyLaterPage() throws Exception {
        String seller = sellerWith25Offers();
        MainListActivity main = signIn(BUYER, "Buyer");
        OffersListFragment latest = page(openOffers(main), 0);
        RecyclerView list = (RecyclerView) latest.getView().findViewById(R.id.list);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 20);
        list.scrollBy(0, 100000);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 25);

        // Settings, then back to offers: the list's new view loads from the first page again.
        click((RecyclerView) main.navigationDrawer.getView(), main.getString(R.string.settings));
        OffersListFragment back = page(openOffers(main), 0);
        waitFor("the reload", () -> !back.isLoading());
        RecyclerView shownList = (RecyclerView) back.getView().findViewById(R.id.list);
        assertEquals(20, shownList.getAdapter().getItemCount());

        // The seller closes his five oldest offers: the later page comes back empty and ends the list.
        for (JsonElement offer : call("GET", "me/offers?offset=20", seller, null).getAsJsonArray("offers")) {
            call("PATCH", "me/offers/" + offer.getAsJsonObject().get("id").getAsInt(), seller, "{\"state\":\"disabled\"}");
        }
        idle();
        // The new view keeps its place at the end: back up a little, then scroll on.
        shownList.scrollBy(0, -300);
        shownList.scrollBy(0, 100000);
        // The page request starts as soon as the scroll reaches the end, so the fragment already
        // reports loading right after the scroll.
        assertTrue(back.isLoading());
        waitFor("the later page", () -> !back.isLoading());
        // The empty later page leaves the 20 rows and sets hasNext to false.
        assertEquals(20, shownList.getAdapter().getItemCount());
        assertFalse(back.hasNext());
    }

    /**
     * An offer whose store lists no phone numbers still opens and shows its title and store name.
     */
    @Test
    public void offerOfAStoreWithoutPhoneNumbersOpens() throws Exception {
        String seller = storeOnServer(SELLER, "Seller", "Shop", 101);
        server.credit(SELLER, 0, 100);
        postOffer(seller, "Fresh phones", 101);
        signIn(BUYER, "Buyer");
        Offers.Offer offer = new Gson().fromJson(offerOnServer(seller, 0), Offers.Offer.class);
        // The offer is parsed from the server's JSON and its phone list is replaced with an empty
        // array before being passed in the intent.
        offer.store.phone_numbers = new String[0];
        OfferActivity shown = launch(OfferActivity.class, new Intent(SpotApplication.appContext, OfferActivity.class)
                .putExtra("offer", offer).putExtra("url", "offers"));
        assertTrue(texts(shown.findViewById(R.id.container)).containsAll(Arrays.asList("Fresh phones", "Shop")));
    }

    /**
     * Opens an offer from the latest tab. It checks the shown fields, the dial intent from the
     * phone dialog, and whether the link goes to a plain browser intent or to a custom tab in a
     * browser that supports them.
     */
    @Test
    public void offerShowsItsStoreCallsAndOpensItsLink() throws Exception {
        String seller = storeOnServer(SELLER, "Seller", "Shop", 101);
        server.credit(SELLER, 0, 100);
        postOffer(seller, "Fresh phones", 101);
        MainListActivity main = signIn(BUYER, "Buyer");
        OffersListFragment latest = page(openOffers(main), 0);
        final RecyclerView list = (RecyclerView) latest.getView().findViewById(R.id.list);
        waitFor("the list", () -> list.getAdapter().getItemCount() == 1);
        click(list, "Fresh phones");
        OfferActivity offer = openedOffer(main);
        final View root = offer.findViewById(R.id.container);
        List<String> texts = texts(root);
        // The location shown is 11, the location storeOnServer gives every store, and the phone
        // appears in AppUtils' display format.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Fresh phones", DESCRIPTION, "https://shop.example/a",
                "Shop", AppUtils.phoneFormat(SELLER), locationName(11))));
        // A buyer sees no status banner.
        assertEquals(View.GONE, ((View) root.findViewById(R.id.notice).getParent()).getVisibility());

        // The phone: a dialog with the number, whose OK dials it.
        click(root, AppUtils.phoneFormat(SELLER));
        // The phone row only opens a confirmation dialog. Its OK starts ACTION_DIAL with a tel:
        // URI of the raw number.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = shadowOf(offer).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + SELLER, dial.getDataString());

        // The link: the browser when no browser offers custom tabs, else a custom tab in that one.
        click(root, "https://shop.example/a");
        Intent browser = shadowOf(offer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/a", browser.getDataString());
        // With no package resolving the custom-tabs service, the link is a plain ACTION_VIEW with
        // no target package, so the system chooses the app.
        assertNull(browser.getPackage());
        ShadowPackageManager packages = shadowOf(offer.getPackageManager());
        ResolveInfo activity = new ResolveInfo();
        activity.activityInfo = new ActivityInfo();
        activity.activityInfo.packageName = "org.browser";
        activity.activityInfo.name = "org.browser.Main";
        // Registers one package that handles web views and also provides the custom-tabs service.
        // The Custom Tabs support library looks for exactly this pair when it picks a browser.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), activity);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "org.browser";
        service.serviceInfo.name = "org.browser.Tabs";
        packages.addResolveInfoForIntent(new Intent("android.support.customtabs.action.CustomTabsService").setPackage("org.browser"), service);
        click(root, "https://shop.example/a");
        // With such a browser present, the link opens in that package as a custom tab, which
        // carries the session extra.
        Intent tab = shadowOf(offer).getNextStartedActivity();
        assertEquals("https://shop.example/a", tab.getDataString());
        assertEquals("org.browser", tab.getPackage());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    /**
     * With only one credit the owner's offer still gets posted on the server. Adding another and
     * prolonging that one both stop at the app's balance check, and nothing reaches the server.
     */
    @Test
    public void withoutMoneyAddAndProlongStopAtTheBalanceCheck() throws Exception {
        String owner = storeOnServer(OWNER, "Owner", "My shop", 201);
        server.credit(OWNER, 0, 1);
        postOffer(owner, "Winter coats", 201);
        // The expiry is saved now so the end of the test can prove the failed prolong left it
        // unchanged.
        String expiry = offerOnServer(owner, 0).get("expired_at").getAsString();
        MainListActivity main = signInWith(owner);
        OffersListFragment mine = page(openOffers(main), 1);

        // Add: the payment step's done stops with the message, and the form stays closed.
        mine.getView().findViewById(R.id.add_offer).performClick();
        OfferAddActivity add = follow(main, OfferAddActivity.class);
        // Done on the payment step shows the insufficient funds message, and the form does not
        // move on to the add step.
        shadowOf(add).clickMenuItem(R.id.done);
        settle();
        assertEquals(add.getString(R.string.insufficient_funds_for_offer), dialogMessage());
        assertEquals(View.GONE, add.findViewById(R.id.form_add).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.form_payment).getVisibility());

        // Prolong: the same check, nothing is sent.
        final RecyclerView own = (RecyclerView) mine.getView().findViewById(R.id.list);
        waitFor("the own list", () -> own.getAdapter().getItemCount() == 1);
        click(own, "Winter coats");
        OfferActivity offer = openedOffer(main);
        // The prolong action on the own offer opens the same add screen in its prolong mode, whose
        // payment form shows the prolong description.
        click(offer.findViewById(R.id.container), offer.getString(R.string.offer_prolong));
        OfferAddActivity prolong = follow(offer, OfferAddActivity.class);
        assertTrue(texts(prolong.findViewById(R.id.form_payment)).contains(prolong.getString(R.string.prolong_desc)));
        shadowOf(prolong).clickMenuItem(R.id.done);
        settle();
        assertEquals(prolong.getString(R.string.insufficient_funds_for_offer), dialogMessage());
        // The prolong screen stays open, and the offer's expiry on the server is the same as
        // before.
        assertFalse(prolong.isFinishing());
        assertEquals(expiry, offerOnServer(owner, 0).get("expired_at").getAsString());
    }

    /**
     * With enough credit the payment step passes to the add form. The test then adds an offer with
     * a category and a cropped photo, opens it from the own tab and disables it.
     */
    @Test
    public void offerIsAddedWithAPhotoThenDisabled() throws Exception {
        String owner = storeOnServer(OWNER, "Owner", "My shop", 201);
        server.credit(OWNER, 0, 10);
        MainListActivity main = signInWith(owner);
        OffersListFragment mine = page(openOffers(main), 1);
        mine.getView().findViewById(R.id.add_offer).performClick();
        OfferAddActivity add = follow(main, OfferAddActivity.class);
        shadowOf(add).clickMenuItem(R.id.done);
        settle();
        // With ten credits, done on the payment form shows the add form and hides the payment
        // form.
        assertEquals(View.VISIBLE, add.findViewById(R.id.form_add).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.form_payment).getVisibility());

        // A too short title is refused on the field.
        EditText title = (EditText) add.findViewById(R.id.title);
        // A five-letter title fails the minimum of 6 characters. The error is set on the title
        // field and the screen stays open.
        title.setText("Coats");
        ((EditText) add.findViewById(R.id.description)).setText(DESCRIPTION);
        ((EditText) add.findViewById(R.id.url)).setText("https://shop.example/coats");
        shadowOf(add).clickMenuItem(R.id.done);
        idle();
        assertEquals(add.getString(R.string.description_min_length, 6), String.valueOf(title.getError()));
        assertFalse(add.isFinishing());
        title.setText("Warm winter coats");

        // The category, among the store's own groups.
        add.findViewById(R.id.categories).performClick();
        idle();
        CategoriesListActivity categories = follow(add, CategoriesListActivity.class);
        RecyclerView rows = (RecyclerView) categories.findViewById(R.id.list);
        // The picker lists only group 2, the one holding the store's single category 201, and not
        // the whole category tree.
        assertEquals(Arrays.asList(categoryName(2)), texts(rows));
        click(rows, categoryName(2));
        click(shown(categories).getView(), categoryName(201));
        shadowOf(add).receiveResult(categories.getIntent(), Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        assertTrue(texts(add.findViewById(R.id.categories)).contains(categoryName(201)));

        // The photo: from the gallery, cropped into the picker's file, shown, and opened full size.
        add.findViewById(R.id.image).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = picker.getListView();
        // Clicks the picker item whose label equals the open gallery string, without relying on
        // its position.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (add.getString(R.string.open_gallery).equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
            }
        }
        idle();
        Intent gallery = shadowOf(add).getNextStartedActivity();
        // The gallery result carries a content URI, and in response the screen starts a crop
        // activity.
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(add).getNextStartedActivity();
        // The test writes a 64 by 48 JPEG into the temp-dir file the screen uses for the crop
        // output, then returns an empty crop result. The server later reports a medium image 64
        // wide.
        BufferedImage photo = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        File file = new File(SpotApplication.tempDirPath, "tmp_img_offer.jpg");
        file.getParentFile().mkdirs();
        ImageIO.write(photo, "jpg", file);
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The preview is taken as the fourth child of the image container, so this depends on the
        // container's layout order. Clicking it opens the full-size image screen with a drawable.
        ImageView preview = (ImageView) ((ViewGroup) add.findViewById(R.id.image)).getChildAt(3);
        assertEquals(View.VISIBLE, preview.getVisibility());
        preview.performClick();
        ImageActivity image = follow(add, ImageActivity.class);
        assertNotNull(((ImageView) image.findViewById(R.id.image)).getDrawable());

        // Sent: the mine tab reloads and opens the new offer, active, with its photo.
        shadowOf(add).clickMenuItem(R.id.done);
        waitFor("the offer to be added", () -> add.isFinishing());
        // The add screen's result is passed to the main screen, which reloads the own tab and
        // opens the new offer.
        shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
        OfferActivity offer = openedOffer(main);
        final RecyclerView own = (RecyclerView) mine.getView().findViewById(R.id.list);
        waitFor("the own list", () -> own.getAdapter().getItemCount() == 1);
        JsonObject added = offerOnServer(owner, 0);
        assertEquals("Warm winter coats", added.get("title").getAsString());
        assertEquals(201, added.get("category_id").getAsInt());
        assertEquals(64, added.getAsJsonObject("image").getAsJsonObject("medium").get("width").getAsInt());
        final View root = offer.findViewById(R.id.container);
        // An active own offer shows the active state plus both disable and prolong actions.
        assertTrue(texts(root).containsAll(Arrays.asList("Warm winter coats", offer.getString(R.string.active),
                offer.getString(R.string.offer_disable), offer.getString(R.string.offer_prolong))));

        // Disable: the banner turns to disabled, without the actions.
        click(root, offer.getString(R.string.offer_disable));
        // Disabling switches the banner to disabled and removes the prolong action. The server
        // stores the state as disabled.
        waitFor("the disabled banner", () -> texts(root).contains(offer.getString(R.string.disabled)));
        assertFalse(texts(root).contains(offer.getString(R.string.offer_prolong)));
        assertEquals("disabled", offerOnServer(owner, 0).get("state").getAsString());
    }

    /**
     * Prolongs an own offer posted with a ttl of 72. The server then reports a ttl of 168, and the
     * banner shows the new expiry formatted through DateHelper.
     */
    @Test
    public void offerIsProlonged() throws Exception {
        String owner = storeOnServer(OWNER, "Owner", "My shop", 201);
        server.credit(OWNER, 0, 10);
        postOffer(owner, "Winter coats", 201);
        MainListActivity main = signInWith(owner);
        OffersListFragment mine = page(openOffers(main), 1);
        final RecyclerView own = (RecyclerView) mine.getView().findViewById(R.id.list);
        waitFor("the own list", () -> own.getAdapter().getItemCount() == 1);
        click(own, "Winter coats");
        final OfferActivity offer = openedOffer(main);
        final View root = offer.findViewById(R.id.container);

        click(root, offer.getString(R.string.offer_prolong));
        OfferAddActivity prolong = follow(offer, OfferAddActivity.class);
        shadowOf(prolong).clickMenuItem(R.id.done);
        // Done sends the prolongation at once. The screen finishes, and its result is handed back
        // to the offer screen.
        waitFor("the prolongation", () -> prolong.isFinishing());
        shadowOf(offer).receiveResult(prolong.getIntent(), Activity.RESULT_OK, shadowOf(prolong).getResultIntent());
        JsonObject prolonged = offerOnServer(owner, 0);
        assertEquals(168, prolonged.get("ttl").getAsInt());
        final String until = offer.getString(R.string.active_desc,
                DateHelper.getInstance(prolonged.get("expired_at").getAsString()).getOffer());
        waitFor("the new term in the banner", () -> texts(root).contains(until));
    }

    /**
     * Binds one view holder to two items in turn, which is how a recycled row behaves. Nothing
     * from the first item may remain after the second bind.
     */
    @Test
    public void recycledRowsDropTheLookOfTheirLastItem() {
        ViewGroup parent = new FrameLayout(new ContextThemeWrapper(SpotApplication.appContext, R.style.AppTheme));
        // The category filter: a group (bold), then the "all" row without children on the same holder.
        OptionComponents.Trees group = new OptionComponents.Trees();
        group.children.add(new OptionComponents.Trees());
        // The first tree has a child, so it is a group and is drawn bold. The second has none, so
        // after it is bound the name must not be bold.
        CategoriesListAdapter categories = new CategoriesListAdapter(Arrays.asList(group, new OptionComponents.Trees()), "ru");
        CategoriesListAdapter.ViewHolder category = categories.onCreateViewHolder(parent, 0);
        categories.onBindViewHolder(category, 0);
        categories.onBindViewHolder(category, 1);
        Typeface typeface = ((TextView) category.itemView.findViewById(R.id.item_name_list)).getTypeface();
        assertFalse(typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0);

        // An offer list: an offer with its store, then one without a store.
        Offers.Offer sold = new Offers.Offer();
        sold.store = new Store();
        sold.store.name = "Shop";
        // The first offer has a store named Shop, the second none, so the store name must be
        // cleared when the second is bound.
        OfferListAdapter<Offers.Offer> offers = new OfferListAdapter<>(Arrays.asList(sold, new Offers.Offer()));
        OfferListAdapter.ViewHolder row = offers.onCreateViewHolder(parent, 0);
        offers.onBindViewHolder(row, 0);
        offers.onBindViewHolder(row, 1);
        assertFalse(texts(row.itemView).contains("Shop"));
    }

    // region helpers

    /** A seller with a store in category 101 that posted "Offer number 0".."24" there; its token. */
    private static String sellerWith25Offers() throws Exception {
        // Every offer here is in category 101, unlike the mixed categories of the first test. One
        // hundred credits cover all 25 posts.
        String seller = storeOnServer(SELLER, "Seller", "Shop", 101);
        server.credit(SELLER, 0, 100);
        for (int i = 0; i < 25; i++) {
            postOffer(seller, "Offer number " + i, 101);
        }
        return seller;
    }

    /** Registers a user with a store (categories as given) on the server; returns its token. */
    private static String storeOnServer(String phone, String name, String storeName, int... categories) throws Exception {
        // The categories become a comma-separated list: for example 101 and 201 give "101,201",
        // and a single 201 gives "201". Every store gets the same address and location 11, and its
        // own phone as the only number.
        JsonObject register = registerOnServer(phone, name);
        String token = register.get("auth_token").getAsString();
        StringBuilder ids = new StringBuilder();
        for (int id : categories) {
            ids.append(ids.length() > 0 ? "," : "").append(id);
        }
        call("PUT", "me/store", token, "{\"name\":\"" + storeName + "\",\"address\":\"Bazaar 1\",\"location_id\":11,"
                + "\"category_ids\":[" + ids + "],\"phone_numbers\":[\"" + phone + "\"],\"accept_cash\":true}");
        return token;
    }

    /** Signs the user of the token in on this device and goes through the splash (which loads the store). */
    private MainListActivity signInWith(String token) throws Exception {
        // The token and the server's copy of the user are stored before the splash is launched, so
        // the splash starts as a signed-in user.
        new UserPreferences(SpotApplication.appContext).saveAuthToken(token);
        new UserDB(SpotApplication.databaseHelper).add(new Gson().fromJson(call("GET", "me", token, null), User.class));
        final SplashActivity splash = launch(SplashActivity.class);
        waitFor("the splash to finish", () -> splash.isFinishing());
        return follow(splash, MainListActivity.class);
    }

    /** The offer at this position of the owner's list, as the server has it. */
    private static JsonObject offerOnServer(String token, int position) throws Exception {
        // Positions follow the server's order of me/offers, so position 0 is the owner's first
        // listed offer. In these tests the owner has only one.
        return call("GET", "me/offers", token, null).getAsJsonArray("offers").get(position).getAsJsonObject();
    }

    /** The offer screen the activity opened, once its fresh copy has arrived. */
    private OfferActivity openedOffer(Activity from) throws Exception {
        // The offer screen fetches a fresh copy after it opens. The progress bar inside the
        // container turning GONE marks that the copy has arrived.
        OfferActivity offer = follow(from, OfferActivity.class);
        final View progress = offer.findViewById(R.id.container).findViewById(R.id.progressBar);
        waitFor("the offer", () -> progress.getVisibility() == View.GONE);
        return offer;
    }

    /** Runs the main looper on for a second of its clock (the forms fade in and out). */
    private static void settle() {
        // Unlike idling, which only runs what is due now, this moves the looper's clock on by a
        // second so the delayed steps of the forms' fades also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Adds an offer as another client (multipart, no picture). */
    private static void postOffer(String token, String title, int category) throws Exception {
        // Title and description are concatenated into the JSON unescaped, so they must not contain
        // quotes. Every offer gets a ttl of 72 and the same link.
        String json = "{\"title\":\"" + title + "\",\"description\":\"" + DESCRIPTION + "\","
                + "\"category_id\":" + category + ",\"ttl\":72,\"url\":\"https://shop.example/a\"}";
        assertTrue(multipart("me/offers", token, "offer", json, null).has("id"));
    }

    /** Opens the offers screen from the drawer's offers row. */
    private OffersFragment openOffers(MainListActivity main) {
        // Fails with the shown fragment in the message if the drawer click did not put the offers
        // fragment on screen.
        RecyclerView drawer = (RecyclerView) main.navigationDrawer.getView();
        click(drawer, main.getString(R.string.offers));
        Fragment fragment = shown(main);
        assertTrue(String.valueOf(fragment), fragment instanceof OffersFragment);
        return (OffersFragment) fragment;
    }

    /**
     * The pager creates its fragments as needed. After switching page, the child whose title
     * argument matches that page's title and whose view exists is the one used, and the test fails
     * if none matches.
     */
    private static OffersListFragment page(OffersFragment offers, int position) {
        ViewPager pager = offers.getView().findViewById(R.id.pager);
        pager.setCurrentItem(position);
        idle();
        for (Fragment child : offers.getChildFragmentManager().getFragments()) {
            if (child instanceof OffersListFragment && child.getView() != null
                    && child.getArguments().getString("title").equals(pager.getAdapter().getPageTitle(position))) {
                return (OffersListFragment) child;
            }
        }
        fail("no page " + position);
        return null;
    }

    private static String categoryName(int id) {
        return name(id, new CategoriesDB(SpotApplication.databaseHelper).get().trees);
    }

    private static String locationName(int id) {
        return name(id, new LocationsDB(SpotApplication.databaseHelper).get().trees);
    }

    /**
     * Breadth-first search over a copy of the list, appending each tree's children as it goes. For
     * example, id 201 is found among the children of group 2. The name is returned in the app's
     * current language, and the test fails if the id is absent.
     */
    private static String name(int id, List<OptionComponents.Trees> list) {
        List<OptionComponents.Trees> trees = new ArrayList<>(list);
        for (int i = 0; i < trees.size(); i++) {
            OptionComponents.Trees tree = trees.get(i);
            if (tree.id == id) {
                return tree.getName(SpotApplication.getLang());
            }
            trees.addAll(tree.children);
        }
        fail("no tree " + id);
        return null;
    }

    /** Clicks the view that shows the text, or its nearest ancestor that takes clicks. */
    private static void click(View root, String text) {
        // When the view with the text takes no clicks itself, the click goes to the nearest
        // ancestor with a click listener, and that search may rise above the given root. The
        // looper is idled afterwards so the click's effects run.
        View view = find(root, text);
        if (view == null) {
            fail("no " + text + " in " + texts(root));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    // endregion
}
