/*
 * Drives a screen for creating an offer, prolonging one, or viewing an existing one, chosen by the
 * "offer" and "is_prolong" arguments read in onCreate. onCreate loads options, TTL choices, the
 * store, categories and the user from local storage. onViewCreated binds the views and picks the
 * starting form. currentStep, set only through showForm, decides what the done menu item does: it
 * checks funds and moves from payment to the add form, submits a multipart offer request, or sends
 * a prolongation request. A successful request returns the offer to the calling activity and
 * finishes it. Back steps from the add form to the payment form.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.controllers.activities.CategoriesListActivity;
import uz.asdgroup.spot.controllers.activities.ImageActivity;
import uz.asdgroup.spot.controllers.activities.InfoActivity;
import uz.asdgroup.spot.data.MultipartBuilder;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.managers.services.RequestResult;
import uz.asdgroup.spot.storage.models.Offers.Offer;
import uz.asdgroup.spot.storage.models.Store;
import uz.asdgroup.spot.storage.models.User;
import uz.asdgroup.spot.storage.models.options.OptionComponents.Categories;
import uz.asdgroup.spot.storage.models.options.Options;
import uz.asdgroup.spot.storage.models.options.Requests;
import uz.asdgroup.spot.storage.sqlite.CategoriesDB;
import uz.asdgroup.spot.storage.sqlite.StoreDB;
import uz.asdgroup.spot.storage.sqlite.UserDB;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.ImagePickerDialog;
import uz.asdgroup.spot.utils.ImagePickerListener;
import uz.asdgroup.spot.utils.ViewUtils;
import uz.asdgroup.spot.utils.Validator;
import uz.asdgroup.spot.utils.ViewVisibility;
import uz.asdgroup.spot.views.adapters.DialogAdapterTtl;
import uz.asdgroup.spot.views.widgets.CustomDialog;

public class OfferAddFragment extends BaseFragment implements ImagePickerListener, CustomDialog.Callback {

    private static final String TAG = OfferAddFragment.class.getSimpleName();
    private final int initialStep = 1;

    @Bind(R.id.url)
    EditText url;

    @Bind(R.id.title)
    EditText title;

    @Bind(R.id.description)
    EditText description;

    @Bind(R.id.ttl)
    ViewGroup ttl;

    @Bind(R.id.ttl_title)
    TextView ttl_title;

    @Bind(R.id.intro)
    TextView intro;

    @Bind(R.id.price)
    ViewGroup price;

    @Bind(R.id.image)
    ViewGroup image;

    @Bind(R.id.categories)
    ViewGroup categories;

    @Bind(R.id.form_payment)
    ViewGroup form_payment;

    @Bind(R.id.form_add)
    ViewGroup form_add;

    @Bind(R.id.balance_sum)
    TextView balance_sum;

    private int bonusRate;
    private CategoriesDB categoriesDb;
    private int selectedCategoryId;
    private CustomDialog dialog;
    private DialogAdapterTtl ttlAdapter;
    private Requests.Choices selectedTtl;
    private List<Requests.Choices> ttlChoices;
    private Store store;
    private Offer offer;
    private ArrayList<Integer> selectedCategoryIds = new ArrayList<>();
    private Categories categoryTree;
    private boolean isMine = false;
    private boolean isProlong = false;

    /**
     * The add flow runs STEP_PAYMENT then STEP_ADD. STEP_PROLONG reuses the payment form but gives
     * the done button a different action.
     */
    private final int STEP_PAYMENT = 1;
    private final int STEP_ADD = 2;
    private final int STEP_PROLONG = 3;
    private int currentStep = STEP_PAYMENT;

    /**
     * Copied from the stored user in onCreate and left at 0 when there is none, so every funds
     * check then fails.
     */
    private float balance;
    private int bonuses;
    private User user;
    ImagePickerDialog imagePicker;

    public static OfferAddFragment newInstance(Bundle bundle) {
        OfferAddFragment fragment = new OfferAddFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onViewCreated(View root, Bundle savedState) {
        super.onViewCreated(root, savedState);
        if (getActivity() != null && root != null) {
            AppUtils.softInputHandlerAttach(root);

            // Binding has to come before everything below, because updatePrice, showForm and the
            // field setup all use the bound views.
            ButterKnife.bind(this, root);

            setTitle(getString(R.string.offers_add));

            imagePicker = new ImagePickerDialog(this, this);

            dialog = new CustomDialog(getActivity());
            // The dialog reports back through onDialogResult. selectTtl sets the dialog's id to
            // R.id.ttl, which is how that callback recognises a TTL choice.
            dialog.setCallback(this);

            // The price row shows the TTL adapter's current selection before any form is visible.
            // The balance row reads user, which onCreate loads; without a stored user it is left
            // as it is.
            updatePrice();
            updateBalance();

            // A new offer starts on the payment form. An existing offer opens either the prolong
            // form or a filled-in add form.
            if (offer == null) {
                showForm(STEP_PAYMENT);
            } else {
                setTitle(offer.title);

                if (isProlong) {
                    showForm(STEP_PROLONG);
                    // Prolonging reuses the payment form, so its TTL and intro labels are reworded
                    // to describe extra days.
                    ViewUtils.setText(ttl_title, getString(R.string.prolong_count_days));
                    ViewUtils.setText(intro, getString(R.string.prolong_desc));
                } else {
                    showForm(STEP_ADD);
                    // Setting selectedCategoryId from the stored offer lets the category row show
                    // that offer's category.
                    selectedCategoryId = offer.category_id;
                    ViewUtils.selectCategories(Arrays.asList(selectedCategoryId), categories, categoriesDb);
                    // The adapter is moved to the offer's own TTL, then updatePrice runs again so
                    // the price row shows that TTL instead of the default.
                    ttlAdapter.selectItemByValue(offer.ttl);
                    updatePrice();

                    ViewUtils.setText(title, offer.title);
                    ViewUtils.setText(description, offer.description);

                    if (offer.image != null && offer.image.medium != null) {
                        ViewUtils.setBackgroundPicasso(null, offer.image.medium.url, new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                ViewUtils.setBitmap(image, bitmap, bitmap == null ? getString(R.string.not_selected) : "");
                                // Child index 3 of the image row is the preview ImageView, the
                                // same one onImageSelected uses. Tapping it opens ImageActivity
                                // with the remote URL.
                                ImageView childView = (ImageView) image.getChildAt(3);
                                childView.setVisibility(View.VISIBLE);
                                childView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), ImageActivity.class);
                                        intent.putExtra("url", offer.image.medium.url);
                                        startActivity(intent);
                                    }
                                });
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        });
                    }

                    // An existing offer is shown read-only
                    title.setEnabled(false);
                    description.setEnabled(false);
                    url.setEnabled(false);
                    categories.setEnabled(false);
                    categories.setClickable(false);
                    image.setClickable(false);
                    image.setEnabled(false);
                    ttl.setClickable(false);
                    ttl.setEnabled(false);
                }
            }
        }
    }

    private void updatePrice() {
        ViewUtils.selectTtl(ttlAdapter, ttl);
        selectedTtl = ttlAdapter.getSelectedItem();
        if (selectedTtl != null) {
            // The price label takes the form "A (B)": A is the choice's bonus sum computed with
            // bonusRate, and B is its bonus price.
            String title = String.format("%s (%s)", selectedTtl.getPriceBonusSum(bonusRate), selectedTtl.getPriceBonus());
            ViewUtils.setViewDescription(price, 2, title);
        } else {
            ViewUtils.setViewDescription(price, 2, getString(R.string.not_selected));
        }
    }

    private void updateBalance() {
        if (user != null) {
            // The row reads the user's balance and bonuses, joined as "balance / bonuses".
            ViewUtils.setText(balance_sum, String.format("%s / %s", user.getBalance(), user.getBonuses()));
        }
    }

    /**
     * The funds check runs, once a TTL is selected, before the request is built. If offer or
     * selectedTtl is null, nothing is sent and no message is shown.
     */
    private void prolong() {
        if (selectedTtl == null || checkBalance()) {
            if (offer != null && selectedTtl != null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("ttl", selectedTtl.value);

                RequestBuilder request = new RequestBuilder(Request.Method.POST, "JSON");
                request.addParamsJson(params);
                request.build("me/offers", String.valueOf(offer.id), "prolongation");

                startRequest(request);
            }
        } else {
            alert(getString(R.string.error), getString(R.string.insufficient_funds_for_offer));
        }
    }

    /**
     * Validates the form in a fixed order and stops at the first failure, marking the field or
     * showing an alert and returning false. If everything passes, it sends the offer as a
     * multipart POST to me/offers and returns true. onOptionsItemSelected ignores the return
     * value.
     */
    private boolean submitOffer() {
        String title = this.title.getText().toString();
        // The title must be 6 to 64 characters. A 5-character title passes the empty check and
        // then fails the minimum-length check.
        if (Validator.validateEditText(TextUtils.isEmpty(title), this.title, R.string.request_description_error))
            return false;
        if (Validator.validateEditText(title.length() < 6, this.title, R.string.description_min_length, 6))
            return false;
        if (Validator.validateEditText(title.length() > 64, this.title, R.string.description_max_length, 64))
            return false;

        String description = this.description.getText().toString();
        // The description must be 32 to 1024 characters.
        if (Validator.validateEditText(TextUtils.isEmpty(description), this.description, R.string.request_description_error))
            return false;
        if (Validator.validateEditText(description.length() < 32, this.description, R.string.description_min_length, 32))
            return false;
        if (Validator.validateEditText(description.length() > 1024, this.description, R.string.description_max_length, 1024))
            return false;

        String url = this.url.getText().toString();
        // The URL is optional and only checked when it is not empty. The pattern needs an http or
        // https scheme, and its host part accepts only lowercase letters, digits, dots and
        // hyphens.
        boolean urlValid = url.matches("^(https?:\\/\\/)([\\da-z\\.-]+)\\.([a-z\\.]{2,6})([\\/\\w \\.-]*)\\/?$");
        if (Validator.validateEditText(!TextUtils.isEmpty(url) && !urlValid, this.url, R.string.offers_url_invalid))
            return false;

        // The id is 0 until a category is picked, because onActivityResult falls back to 0 when
        // the extra is missing.
        if (selectedCategoryId <= 0) {
            alert(getString(R.string.error), getString(R.string.offers_specify_category));
            return false;
        }

        HashMap<String, Object> offer = new HashMap<>();
        offer.put("category_id", selectedCategoryId);
        offer.put("description", description);
        offer.put("title", title);
        // An empty URL is left out of the JSON altogether rather than sent as an empty string.
        if (!TextUtils.isEmpty(url)) {
            offer.put("url", url);
        }
        offer.put("ttl", selectedTtl.value);

        MultipartBuilder mpBuilder = new MultipartBuilder();
        // The offer fields go as one JSON part named "offer", next to the picked image bitmap.
        mpBuilder.addPartJson(AppUtils.getJsonStringFromMap(offer), "offer");
        mpBuilder.addPartBitmap(imagePicker.getBitmap());
        // build() has to run before getBinary, and the Content-Type header has to carry this
        // builder's boundary so the server can split the parts.
        mpBuilder.build();

        RequestBuilder request = new RequestBuilder(Request.Method.POST, "multipart");
        request.addHeader("Content-Type", "multipart/form-data; boundary=" + mpBuilder.getBoundary());
        request.addParamsMultipartBinary(mpBuilder.getBinary());
        request.build("me/offers");

        startRequest(request);
        return true;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        Bundle args = getArguments();
        if (args != null) {
            offer = (Offer) args.getSerializable("offer");
            isMine = args.getBoolean("is_mine", false);
            isProlong = args.getBoolean("is_prolong", false);
        }

        // The options JSON stored in prefs supplies the offers resource definition and the bonus
        // payment rate.
        Options options = AppUtils.fromJson(prefs.getOptions(), Options.class);
        Requests offers = options.resources.offers;
        bonusRate = options.components.payment_rates.bonus;
        // If the offer definition has no ttl field, the choices list is empty, and the price row
        // shows "not selected".
        ttlChoices = offers.fields.ttl == null ? new ArrayList() : offers.fields.ttl.choices;
        ttlAdapter = new DialogAdapterTtl(getActivity(), ttlChoices, getLang());

        store = new StoreDB(SpotApplication.databaseHelper).get();
        categoriesDb = new CategoriesDB(SpotApplication.databaseHelper);
        categoryTree = categoriesDb.get();
        // Fills selectedCategoryIds with the store's categories plus their parent ids from the
        // category tree. selectCategories sends this list to the category picker as "by_ids".
        CategoriesDB.getParentIds(selectedCategoryIds, store.getCategory_ids(), categoryTree.trees);

        user = new UserDB(SpotApplication.databaseHelper).get();
        // The balance and bonuses are copied only for a user with a positive id.
        if (user != null && user.id > 0) {
            balance = user.balance;
            bonuses = user.bonuses;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.fragment_offers_add, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imagePicker.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.done:
                // The done item does one of three things, decided by currentStep: submit on the
                // add form, check funds on the payment form, or prolong.
                if (currentStep == STEP_ADD) {
                    submitOffer();
                } else if (currentStep == STEP_PAYMENT) {
                    next();
                } else if (currentStep == STEP_PROLONG) {
                    prolong();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogResult(String TAG, CustomDialog.Data data) {
        switch (data.id) {
            case R.id.ttl:
                updatePrice();
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The done item appears for a new offer or a prolongation. An existing offer opened just
        // for viewing gets no done item.
        if (offer == null || isProlong) {
            enableOptionButton(R.id.done, menu);
        }
    }

    /**
     * Returns false when it has stepped back from the add form to the payment form, and true on
     * any other step, where there is nothing earlier to return to.
     */
    public boolean previous() {
        if (currentStep == STEP_ADD) {
            showForm(STEP_PAYMENT);
            return false;
        }
        return true;
    }

    /**
     * Funds are enough when either bonuses cover the TTL price or money covers the price times
     * bonusRate. For example, with price 10 and bonusRate 100, it needs bonuses of at least 10 or
     * a balance of at least 1000. A zero value never counts.
     */
    public boolean checkBalance() {
        return (bonuses > 0 && bonuses >= selectedTtl.price) || (balance > 0 && balance >= selectedTtl.price * bonusRate);
    }

    public void next() {
        if (checkBalance()) {
            showForm(STEP_ADD);
        } else {
            showForm(STEP_PAYMENT);
            alert(getString(R.string.error), getString(R.string.insufficient_funds_for_offer));
        }
    }

    /**
     * Keeps currentStep and the visible form in step with each other. Any other value changes
     * nothing.
     */
    public void showForm(int operation) {
        switch (operation) {
            case STEP_PAYMENT:
                currentStep = STEP_PAYMENT;
                ViewVisibility.showForm(form_payment);
                ViewVisibility.hideForm(form_add);
                break;
            case STEP_ADD:
                currentStep = STEP_ADD;
                ViewVisibility.showForm(form_add);
                ViewVisibility.hideForm(form_payment);
                break;
            case STEP_PROLONG:
                currentStep =  STEP_PROLONG;
                ViewVisibility.showForm(form_payment);
                ViewVisibility.hideForm(form_add);
                break;
        }
    }


    @OnClick(R.id.ttl)
    public void selectTtl(View view) {
        // The clicked view's id travels with the dialog and comes back in onDialogResult's
        // data.id.
        dialog.setId(view.getId());
        dialog.setTitle(getString(R.string.request_ttl));
        dialog.buildListSingleChoice(ttlAdapter);
    }

    @OnClick(R.id.image)
    public void selectImage(View view) {
        imagePicker.showPopup();
    }

    @OnClick(R.id.categories)
    public void selectCategories(View view) {
        Intent intent = new Intent(getActivity(), CategoriesListActivity.class);
        intent.putExtra("by_ids", selectedCategoryIds);
        // Request code 1 is the one onActivityResult checks to read the chosen category.
        startActivityForResult(intent, 1);
    }

    @OnClick(R.id.add_balance)
    public void fillBalance(View view) {
        Intent intent = new Intent(getActivity(), InfoActivity.class);
        intent.putExtra("url", "balance_help");
        intent.putExtra("title", getString(R.string.fill_up_balance));
        intent.putExtra("screenname", getString(R.string.analytics_fill_balance));
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        SpotApplication.sendAnalytics(getString(R.string.analytics_offers), getString(R.string.analytics_offers_add));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the image picker first, so it can handle its own camera or gallery
        // request codes before the category case is checked.
        imagePicker.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        if (data != null) {
                            // Only one category is kept. The picked id replaces the previous one
                            // and is shown as a one-item list.
                            selectedCategoryId = data.getIntExtra("category_id", 0);
                            ViewUtils.selectCategories(Arrays.asList(selectedCategoryId), categories, categoriesDb);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    protected boolean onProgressCreate(int mode) {
        return super.onProgressCreate(2);
    }

    @Override
    public void onShowError(int mode, RequestResult result, String response) {
        StringBuilder data = new StringBuilder();
        try {
            // Field errors are read from the "error" object, then its "fields" object, in the
            // response body. If parsing fails anywhere, data stays empty and the alert shows just
            // the response text and two blank lines.
            JSONObject object = new JSONObject(result.body);
            object = object.getJSONObject("error");
            object = object.getJSONObject("fields");
            extractErrorMessages(object, data);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        super.onShowError(ERROR_MODE_ALERT, result, response + "\n\n" + data.toString());
    }

    @Override
    public void onRequestSuccess(RequestResult result) {
        super.onRequestSuccess(result);
        Intent intent = new Intent();
        // The returned offer gets a new Store that carries only the id, name, phone numbers and
        // address of the local store. It is attached to the result intent only when it has a
        // positive id. Otherwise the activity still finishes with RESULT_OK and an empty intent.
        Offer offer = result.getFromModel(Offer.class);
        if (offer != null && offer.id > 0 && store != null) {
            offer.store = new Store();
            offer.store.id = this.store.id;
            offer.store.name = this.store.name;
            offer.store.phone_numbers = this.store.phone_numbers;
            offer.store.address = this.store.address;
            intent.putExtra("offer", offer);
        }
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public boolean onBackPressed() {
        return previous();
    }


    @Override
    public void onImageSelected(String title, Bitmap bitmap, final String uri) {
        // The chosen image's title goes into the image row's description slot. The preview, when
        // tapped, opens ImageActivity with the local uri instead of a URL.
        ViewUtils.setViewDescription(image, 2, title);
        ImageView childView = (ImageView) image.getChildAt(3);
        childView.setImageBitmap(bitmap);
        childView.setVisibility(View.VISIBLE);
        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ImageActivity.class);
                intent.putExtra("uri", uri);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onImageSelectError(String error) {
        toast(error);
    }

    @Override
    public void onImageNotSelected() {
        // Clearing the bitmap resets the row to "not selected".
        ViewUtils.setBitmap(image, null, getString(R.string.not_selected));
    }
}
