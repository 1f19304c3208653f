/*
 * Lets the user answer one store request with a price, a description and an optional image, then
 * posts the answer as a multipart request. onCreateView binds the views, creates the image picker
 * and reads the request id from the arguments. Tapping the image row opens the picker, whose
 * callbacks update that row's label and preview, and activity results are forwarded to it. The
 * send menu item checks the description length, packs the text fields as a JSON part plus the
 * picked bitmap, and posts them. On success it shows a toast, starts a sync and finishes the host
 * activity.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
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

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.data.MultipartBuilder;
import uz.asdgroup.spot.data.RequestBuilder;
import uz.asdgroup.spot.managers.services.RequestResult;
import uz.asdgroup.spot.managers.services.SyncService;
import uz.asdgroup.spot.managers.services.SyncStatus;
import uz.asdgroup.spot.storage.models.Config;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.ImagePickerDialog;
import uz.asdgroup.spot.utils.ImagePickerListener;

public class ResponseFragment extends BaseFragment implements
        ImagePickerListener {

    @Bind(R.id.price)
    EditText price;
    @Bind(R.id.description)
    EditText description;
    @Bind(R.id.image)
    ViewGroup image;

    /**
     * Id of the request being answered. It stays 0 when there are no arguments or no "id" key, and
     * it is sent as a path segment.
     */
    private int requestId = 0;

    /**
     * Created in onCreateView, and the click, activity-result, destroy and send paths all
     * dereference it, so they assume the view was created first.
     */
    private ImagePickerDialog imagePicker;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.image)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image:
                imagePicker.showPopup();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpotApplication.sendAnalytics(
                getString(R.string.analytics_requests_to_store),
                getString(R.string.analytics_request_to_store_view),
                getString(R.string.analytics_respond_to_request)
        );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        enableOptionButton(R.id.send, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.response_send));
        View view = inflater.inflate(R.layout.fragment_response, container, false);
        ButterKnife.bind(this, view);

        imagePicker = new ImagePickerDialog(this,
                this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            requestId = bundle.getInt("id", 0);
        }

        // The placeholder is set as real text, not as a hint. Unless the user clears it, it counts
        // toward the length checks and is sent as the description.
        description.setText(getString(R.string.response_description_placeholder));

        return view;
    }

    @Override
    public void onDestroy() {
        ButterKnife.unbind(this);
        imagePicker.destroy();
        super.onDestroy();
    }

    @Override
    public void onImageNotSelected() {
        setViewDescription(image,
                getString(R.string.not_selected)
        );
        // The row layout is read by position: child 3 must be the preview ImageView and child 2
        // the label TextView, or the casts fail.
        ImageView imageView = (ImageView) image.getChildAt(3);
        imageView.setImageBitmap(null);
        imageView.setVisibility(View.GONE);
    }

    @Override
    public void onImageSelectError(String message) {
        toast(message);
    }

    @Override
    public void onImageSelected(String type, Bitmap bitmap, String filePath) {
        setViewDescription(image, type);
        ImageView imageView = (ImageView) image.getChildAt(3);
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.send:
                String text = description.getText().toString();
                // These fallback bounds are used when the config cannot supply them.
                int min = 0;
                int max = 320;
                // Any exception while reading the rules, such as a null config or an array that is
                // too short, keeps the fallbacks. If min is read but max fails, min is updated and
                // max stays 320.
                try {
                    Config config = SpotApplication.getConfig();
                    min = config.rules.response.description_length[0];
                    max = config.rules.response.description_length[1];
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                // Checks run in the order empty, too short, too long. With the fallbacks, a 321
                // character text fails only the max check, and an empty one gets the empty error
                // rather than the min error.
                if (TextUtils.isEmpty(text)) {
                    description.requestFocus();
                    description.setError(
                            getString(R.string.response_description_error)
                    );
                    return false;
                } else if (text.length() < min) {
                    description.requestFocus();
                    description.setError(
                            getString(R.string.description_min_length, min)
                    );
                    return false;
                } else if (text.length() > max) {
                    description.requestFocus();
                    description.setError(
                            getString(R.string.description_max_length, max)
                    );
                    return false;
                } else {

                    // Price is sent exactly as typed, unvalidated and possibly empty, with the
                    // description inside the JSON part named response.
                    Map<String, Object> map = new HashMap<>();
                    map.put("description", description.getText().toString());
                    map.put("price", price.getText().toString());
                    MultipartBuilder multipartBuilder = new MultipartBuilder();
                    multipartBuilder.addPartJson(AppUtils.getJsonStringFromMap(map), "response");
                    multipartBuilder.addPartBitmap(imagePicker.getBitmap());
                    // The body is built before its boundary and bytes are read for the header and
                    // the parameters.
                    multipartBuilder.build();

                    RequestBuilder builder = new RequestBuilder(
                            Request.Method.POST,
                            "multipart"
                    );
                    // The boundary in the header has to match the one that separates the parts in
                    // the body.
                    builder.addHeader("Content-Type", "multipart/form-data; boundary=" + multipartBuilder.getBoundary());
                    builder.addParamsMultipartBinary(multipartBuilder.getBinary());
                    // The path is built from the segments me/store/requests, the request id and
                    // responses, so for request 42 the middle segment is "42".
                    builder.build("me/store/requests",
                            String.valueOf(requestId),
                            "responses"
                    );
                    startRequest(builder);
                }
                // after sending, the item is also passed on to the default handling
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestSuccess(RequestResult result) {
        // Runs after a successful send: a toast, a sync starting at the options step, then
        // finishing the host activity, which closes this screen.
        super.onRequestSuccess(result);
        toast(getString(R.string.response_complete));
        AppUtils.synchronize(getActivity(), new SyncStatus(SyncService.STEP_OPTIONS));
        getActivity().finish();
    }

    /**
     * Sets a row's label by position, using child 2, which is the same layout order the image
     * callbacks rely on.
     */
    public void setViewDescription(final ViewGroup vg, final String text) {
        ((TextView) vg.getChildAt(2)).setText(text);
    }
}
