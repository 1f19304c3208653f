/*
 * Builds the screen that composes a new request and posts it as multipart data. onCreate loads the
 * TTL choices and the three pay types, and onCreateView binds the views and preselects a location,
 * TTL and pay display. Row clicks open the shared dialog, a locations activity or the image
 * picker, and their outcomes return through onDialogResult, onActivityResult and the
 * ImagePickerListener methods. The done menu item checks the description length, requires a
 * location and a TTL, and then posts a JSON part plus the picked bitmap to me/requests. On success
 * the host activity finishes with RESULT_OK.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.controllers.activities.LocationsActivity;
import uz.asdgroup.spot.data.MultipartBuilder;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.managers.services.RequestResult;
import uz.asdgroup.spot.storage.models.Config;
import uz.asdgroup.spot.storage.models.Pay;
import uz.asdgroup.spot.storage.models.options.OptionComponents;
import uz.asdgroup.spot.storage.models.options.Requests;
import uz.asdgroup.spot.storage.sqlite.LocationsDB;
import uz.asdgroup.spot.storage.sqlite.TtlDB;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.ImagePickerDialog;
import uz.asdgroup.spot.utils.ImagePickerListener;
import uz.asdgroup.spot.utils.ViewUtils;
import uz.asdgroup.spot.views.adapters.DialogAdapterPay;
import uz.asdgroup.spot.views.adapters.DialogAdapterTtl;
import uz.asdgroup.spot.views.widgets.CustomDialog;

public class RequestAddFragment extends BaseFragment implements ImagePickerListener,
	CustomDialog.Callback {
    private final int defaultCategoryFlag = 1;
    @Bind(R.id.description)
    EditText description;
    @Bind(R.id.ttl)
    ViewGroup ttl;
    @Bind(R.id.pay)
    ViewGroup pay;
    @Bind(R.id.location)
    ViewGroup location;
    @Bind(R.id.image)
    ViewGroup image;
    private LocationsDB locationsDb;
    /**
     * Taken from the category_id argument in onCreateView; without arguments it stays 0 and is
     * still sent as category_id.
     */
    private int categoryId = 0;
    private ImagePickerDialog imagePicker;
    /**
     * Stays null until a TTL is chosen from a non-empty choice list; while it is null, done
     * refuses to send.
     */
    private Requests.Choices selectedTtl;
    private List<Requests.Choices> ttlChoices;
    private DialogAdapterTtl ttlAdapter;
    private List<Pay> payTypes;
    private DialogAdapterPay payAdapter;
    /**
     * Set only by selectLocation, which overwrites it with the lookup result even when that is
     * null.
     */
    private OptionComponents.Trees selectedLocation;
    /**
     * One dialog serves the TTL list, the pay list and the too-short alert; setId tags it with the
     * row's view id, and onDialogResult switches on data.id against the same ids.
     */
    private CustomDialog dialog;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Every result reaches the image picker before the RESULT_OK check, so the picker also sees
	// cancelled results.
	imagePicker.onActivityResult(requestCode, resultCode, data);
	if(resultCode != Activity.RESULT_OK)
	    return;
	switch (requestCode) {
	    // Request code 1 is the code onClick uses to start LocationsActivity, and location_id is
	    // the same extra key it sends.
	    case 1:
		selectLocation(data.getIntExtra("location_id", 0));
		break;
	}
    }

    @OnClick({R.id.ttl, R.id.pay, R.id.location, R.id.image})
    public void onClick(View view) {
	switch (view.getId()) {
	    case R.id.ttl: {
		// The TTL list is single choice while pay is multi choice, and each opens the same dialog
		// under its own id.
		dialog.setId(view.getId());
		dialog.setTitle(getString(R.string.request_ttl));
		dialog.buildListSingleChoice(ttlAdapter);
		break;
	    }
	    case R.id.pay: {
		dialog.setId(view.getId());
		dialog.setTitle(getString(R.string.request_pay));
		dialog.buildListMultiChoice(payAdapter);
		break;
	    }
	    case R.id.location: {
		Intent locationsIntent = new Intent(getActivity().getApplicationContext(), LocationsActivity.class);
		// With no current selection no location_id extra is sent.
		if(selectedLocation != null)
		    locationsIntent.putExtra("location_id", selectedLocation.id);
		startActivityForResult(locationsIntent, 1);
		break;
	    }
	    case R.id.image: {
		imagePicker.showPopup();
		break;
	    }
	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	SpotApplication.sendAnalytics(getString(R.string.analytics_requests), getString(R.string.analytics_new_request));

	locationsDb = new LocationsDB(SpotApplication.databaseHelper);
	// A missing stored TTL gives an empty choice list, and onCreateView and onDialogResult check
	// for that before selecting.
	Requests.Ttl ttl = new TtlDB(SpotApplication.databaseHelper).get();
	ttlChoices = ttl == null ? new ArrayList<Requests.Choices>() : ttl.choices;
	ttlAdapter = new DialogAdapterTtl(getActivity(), ttlChoices, getLang());
	payTypes = new ArrayList<>();
	// The key strings here become JSON field names on submit, and the labels are localized
	// strings.
	payTypes.add(new Pay("cash", getString(R.string.cash), true));
	payTypes.add(new Pay("debit_card", getString(R.string.debit_card), true));
	payTypes.add(new Pay("bank_clearing", getString(R.string.bank_clearing), false));
	payAdapter = new DialogAdapterPay(getActivity(), payTypes, getLang());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	super.onCreateOptionsMenu(menu, inflater);
	enableOptionButton(R.id.done, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	setTitle(getString(R.string.requests_add));
	View view = inflater.inflate(R.layout.fragment_request_add, container, false);
	AppUtils.softInputHandlerAttach(view);
	// Binding has to come before any use of description, ttl, pay, location or image below.
	ButterKnife.bind(this, view);
	imagePicker = new ImagePickerDialog(this, this);
	if(getArguments() != null)
	    categoryId = getArguments().getInt("category_id", 0);
	InputFilter[] filters = new InputFilter[1];
	// Caps typed text at 160 characters, the same figure as the fallback maximum used on submit.
	filters[0] = new InputFilter.LengthFilter(160);
	description.setFilters(filters);
	dialog = new CustomDialog(getActivity());
	// Results come back through onDialogResult; onDetach clears this callback again.
	dialog.setCallback(this);
	// Preselects the first stored location tree, if any.
	OptionComponents.Locations location = locationsDb.get();
	if(location != null && location.trees.size() > 0)
	    selectLocation(location.trees.get(0).id);
	// Here ttl is the bound ViewGroup field, the same view onDialogResult refreshes. With no
	// choices the adapter has no item to select, so selectedTtl stays null.
	if(ttlChoices.size() > 0) {
	    ViewUtils.selectTtl(ttlAdapter, ttl);
	    selectedTtl = ttlAdapter.getSelectedItem();
	}
	// The pay row shows the types from payTypes when the view is created, and onDialogResult
	// redraws it after the pay dialog.
	ViewUtils.selectPayTypes(payTypes, pay);
	return view;
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	// A failure in either step is swallowed; if destroy throws, unbind is skipped.
	try {
	    imagePicker.destroy();
	    ButterKnife.unbind(this);
	} catch (Exception e) {
	    e.fillInStackTrace();
	}
    }

    @Override
    public void onDetach() {
	super.onDetach();
	// Clearing the callback keeps a late dialog result from reaching a fragment that is no longer
	// attached.
	if(dialog != null)
	    dialog.setCallback(null);
    }

    @Override
    protected boolean onProgressCreate(int mode) {
	// Always passes 2 to the base class, whatever mode is asked for.
	return super.onProgressCreate(2);
    }

    @Override
    public void onDialogResult(String tag, CustomDialog.Data data) {
	// The tag argument is not used; only the dialog id chooses the row to refresh.
	switch (data.id) {
	    case R.id.ttl: {
		// As in onCreateView, an empty list has no item to select.
		if(ttlChoices.size() > 0) {
		    ViewUtils.selectTtl(ttlAdapter, ttl);
		    selectedTtl = ttlAdapter.getSelectedItem();
		}
		break;
	    }
	    case R.id.pay: {
		ViewUtils.selectPayTypes(payTypes, pay);
		break;
	    }
	}
    }

    @Override
    public void onImageNotSelected() {
	// Child 3 of the image row is the preview ImageView; here it is emptied and hidden, and the
	// text at index 2 becomes the not-selected label.
	ViewUtils.setViewDescription(image, 2, getString(R.string.not_selected));
	ImageView attachment = (ImageView) image.getChildAt(3);
	attachment.setImageBitmap(null);
	attachment.setVisibility(View.GONE);
    }

    @Override
    public void onImageSelectError(String message) {
	toast(message);
    }

    @Override
    public void onImageSelected(String text, Bitmap bitmap, String path) {
	ViewUtils.setViewDescription(image, 2, text);
	ImageView attachment = (ImageView) image.getChildAt(3);
	attachment.setImageBitmap(bitmap);
	attachment.setVisibility(View.VISIBLE);
	// Tapping the preview goes to a listener built from this fragment and the picked file path.
	attachment.setOnClickListener(new ImageOpenClickListener(this, path));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	    case R.id.done:
		// Fallback limits, used when the config has no description length rule
		int descriptionLengthMax = 160, descriptionLengthMin = 8;
		// Any failure reading the rule, such as a null config or a short array, keeps the
		// fallbacks; if only index 1 fails, the config minimum pairs with the fallback maximum
		// 160.
		try {
		    Config config = SpotApplication.getConfig();
		    descriptionLengthMin = config.rules.new_request.description_length[0];
		    descriptionLengthMax = config.rules.new_request.description_length[1];
		} catch (Exception e) {
		    e.fillInStackTrace();
		}
		String description = this.description.getText().toString();
		// With the fallbacks 8 and 160, empty text marks the field with an error, 161 characters
		// shows the max-length error, 5 characters opens the recommendation alert, and 8 to 160
		// characters passes; each failure returns false without reaching super.
		if(TextUtils.isEmpty(description)) {
		    this.description.requestFocus();
		    this.description.setError(getString(R.string.request_description_error));
		    return false;
		} else if(description.length() > descriptionLengthMax) {
		    this.description.requestFocus();
		    this.description.setError(getString(R.string.description_max_length, descriptionLengthMax));
		    return false;
		} else if(description.length() < descriptionLengthMin) {
		    dialog.setTitle(getString(R.string.user_recommendation));
		    dialog.setMessage(getString(R.string.user_recommendation_text));
		    dialog.buildAlert();
		    return false;
		}
		// A missing location or TTL is shown as its row shows it, and nothing is sent.
		if(selectedLocation == null || selectedTtl == null) {
		    // The title names whichever is missing, and the location is checked first.
		    alert(getString(selectedLocation == null ? R.string.select_location : R.string.request_ttl),
			    getString(R.string.not_selected));
		    return false;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("category_id", categoryId);
		params.put("location_id", selectedLocation.id);
		params.put("description", this.description.getText().toString());
		params.put("ttl", selectedTtl.value);
		// Each pay type adds its own key, such as cash, with its value, so the JSON gets one field
		// per type beside the four fixed fields.
		for(Pay payType : payTypes)
		    params.put(payType.key, payType.value);
		// The JSON goes in under the part name request together with the picker's current bitmap.
		MultipartBuilder multipart = new MultipartBuilder();
		multipart.addPartJson(AppUtils.getJsonStringFromMap(params), "request");
		multipart.addPartBitmap(imagePicker.getBitmap());
		multipart.build();
		RequestBuilder builder = new RequestBuilder(Request.Method.POST, "multipart");
		// The boundary read after build goes into the Content-Type header, which is how a
		// multipart body is split into parts on receipt.
		builder.addHeader("Content-Type", "multipart/form-data; boundary="+multipart.getBoundary());
		builder.addParamsMultipartBinary(multipart.getBinary());
		builder.build("me/requests");
		startRequest(builder);

		// After the request starts, control falls through to the base handler and its result is
		// returned.
		break;
	}
	return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestResult(RequestResult result) {
	super.onRequestResult(result);
    }

    @Override
    public void onRequestRunning(RequestResult result) {
	super.onRequestRunning(result);
    }

    @Override
    public void onRequestSuccess(RequestResult result) {
	super.onRequestSuccess(result);
	toast(getString(R.string.request_added));
	// Finishing with RESULT_OK lets an activity that started this one for a result see the
	// success.
	getActivity().setResult(Activity.RESULT_OK, null);
	getActivity().finish();
    }

    @Override
    public void onShowError(int mode, RequestResult error, String message) {
	// Every error is shown as an alert, whatever mode is asked for.
	super.onShowError(ERROR_MODE_ALERT, error, message);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
    }

    public void selectLocation(int locationId) {
	// When the id is unknown the row text keeps its old name, but selectedLocation becomes null,
	// so done will ask for a location.
	selectedLocation = locationsDb.getResultById(locationId);
	if(selectedLocation != null) ViewUtils.setViewDescription(location, 2, selectedLocation.getName(getLang()));
    }

    @Override
    public void startRequest(RequestBuilder builder) {
	super.startRequest(builder);
    }
}
