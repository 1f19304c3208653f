/*
 * Lets a fragment's user pick an image by camera or gallery, then crops it, shrinks it and reports
 * it through an ImagePickerListener. showPopup shows the options and onClick starts the chosen
 * intent. The host must forward its onActivityResult calls here: a camera or gallery result leads
 * to a crop request, and the crop result is decoded from photoPath, scaled to at most 1200 px per
 * side, saved to savedPhotoPath and handed to the listener. The activity is held weakly, and each
 * step stops quietly once it is gone.
 */
package uz.asdgroup.spot.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.lang.ref.WeakReference;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;

public class ImagePickerDialog implements DialogInterface.OnClickListener {

    /**
     * Request codes for the intents this class starts. onActivityResult tells results apart only
     * by these codes.
     */
    private final int requestCamera = 2;

    /**
     * Held weakly so the dialog does not keep the activity alive. Each use checks it for null
     * first.
     */
    private WeakReference<Activity> activityRef;

    private final int requestCrop = 3;

    /**
     * Camera output is written here, and the crop result is decoded from this path.
     */
    private final String photoPath = SpotApplication.tempDirPath + "tmp_img_offer.jpg";

    /**
     * The image currently chosen or given through setBitmap. destroy recycles it, and the delete
     * option recycles and drops it.
     */
    private Bitmap bitmap;

    private final int requestGallery = 4;

    /**
     * The scaled result is saved here, and this path is passed to onImageSelected.
     */
    private final String savedPhotoPath = SpotApplication.tempDirPath + "tmp_img_offer_svd.jpg";

    private ImagePickerListener listener;

    private Fragment fragment;

    /**
     * Labels of the shown options. onClick matches the tapped item by its text because the camera
     * option is left out on devices without a camera, which shifts the indexes.
     */
    private CharSequence[] items;

    public ImagePickerDialog(Fragment fragment, ImagePickerListener listener) {
        this.activityRef = new WeakReference<>(fragment.getActivity());
        this.listener = listener;
        this.fragment = fragment;
    }

    /**
     * Starts the intent through the fragment when there is one, so the result comes back to the
     * fragment. After destroy the activity reference is cleared, so nothing starts.
     */
    private void launchIntent(Intent intent, int requestCode) {
        Activity activity = this.activityRef.get();
        if (activity != null) {
            if (this.fragment != null) {
                this.fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Clears the listener, fragment and activity, deletes both temp files and recycles the bitmap.
     * Any exception during this cleanup is swallowed.
     */
    public void destroy() {
        try {
            this.listener = null;
            this.fragment = null;
            this.activityRef.clear();
            ImageUtils.deleteFile(this.photoPath);
            ImageUtils.deleteFile(this.savedPhotoPath);
            if (this.bitmap != null) {
                this.bitmap.recycle();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Ignores request codes other than the three above.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results arriving after the activity is gone are ignored.
        if (this.activityRef.get() != null && resultCode == Activity.RESULT_OK) {
            double ratio;
            switch (requestCode) {
                // The camera has written its image to photoPath. A crop intent is built from that
                // file and started with the crop request code.
                case requestCamera:
                    launchIntent(ImageUtils.performCrop(Uri.fromFile(new File(this.photoPath)), this.photoPath), requestCrop);
                    return;
                case requestCrop:
                    // ARGB_8888 decodes with 8 bits per channel, including alpha.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap decoded = BitmapFactory.decodeFile(this.photoPath, options);
                    // A crop step that hands its result back otherwise leaves no image at photoPath
                    if (decoded == null) {
                        if (this.listener != null) {
                            this.listener.onImageSelectError(this.activityRef.get().getString(R.string.request_image_not_support));
                        }
                        return;
                    }
                    this.bitmap = decoded;
                    // The sizes are doubles so the ratio below is not cut down by integer
                    // division.
                    double width = this.bitmap.getWidth();
                    double height = this.bitmap.getHeight();
                    boolean isLandscape = width > height;
                    // Scale down so that the longer side is at most 1200 px
                    if (width > 1200.0d || height > 1200.0d) {
                        // For 3000x2000 the image is landscape, the ratio is 2000/3000 = 0.667 and
                        // the scaled side is 800, giving 1200x800. A square 1600x1600 is not
                        // landscape, so the ratio is 1 and the result is 1200x1200.
                        double maxSide = 1200;
                        if (isLandscape) {
                            ratio = height / width;
                        } else {
                            ratio = width / height;
                        }
                        double scaledSide = maxSide * ratio;
                        // The long side becomes 1200 and the short side the scaled value, cut down
                        // to whole pixels. Passing false turns off bilinear filtering.
                        this.bitmap = Bitmap.createScaledBitmap(this.bitmap, isLandscape ? 1200 : (int) scaledSide, isLandscape ? (int) scaledSide : 1200, false);
                    }
                    // The size is divided by 1024 with integer division and labelled Kb. For
                    // example, 250000 gives 244Kb.
                    long size = ImageUtils.saveAndGetTempImageSize(this.bitmap, this.savedPhotoPath);
                    if (this.listener != null) {
                        this.listener.onImageSelected(new StringBuilder().append(size / 1024).append("Kb").toString(), this.bitmap, this.savedPhotoPath);
                        return;
                    }
                    return;
                case requestGallery:
                    // The picked item's URI goes to the same crop request as a camera result, with
                    // photoPath as the target.
                    launchIntent(ImageUtils.performCrop(data.getData(), this.photoPath), requestCrop);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = this.activityRef.get();
        if (activity != null) {
            dialog.dismiss();
            try {
                if (this.items[which].equals(activity.getString(R.string.take_photo))) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // Starts the camera only if some app can handle the capture intent and the
                    // temp file could be created. Otherwise the tap does nothing.
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        File imageFile = ImageUtils.createImageFile(this.photoPath);
                        if (imageFile != null) {
                            // The camera app writes the full-size image to the file passed in this
                            // extra.
                            intent.putExtra("output", Uri.fromFile(imageFile));
                            launchIntent(intent, requestCamera);
                        }
                    }
                } else if (this.items[which].equals(activity.getString(R.string.open_gallery))) {
                    Intent pickIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickIntent.setType("image/*");
                    launchIntent(Intent.createChooser(pickIntent, activity.getString(R.string.request_image_add)), requestGallery);
                } else if (this.items[which].equals(activity.getString(R.string.delete))) {
                    if (this.listener != null) {
                        this.listener.onImageNotSelected();
                    }
                    if (this.bitmap != null) {
                        this.bitmap.recycle();
                        this.bitmap = null;
                    }
                }
            } catch (Exception ex) {
                // Any exception while handling the choice is reported to the listener as the
                // unsupported-image message.
                if (this.listener != null) {
                    this.listener.onImageSelectError(activity.getString(R.string.request_image_not_support));
                }
            }
        }
    }

    public ImagePickerDialog setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public void showPopup() {
        Activity activity = this.activityRef.get();
        if (activity != null) {
            // The camera option is offered only if the device reports a camera. items is rebuilt
            // each time the popup opens.
            if (activity.getPackageManager().hasSystemFeature("android.hardware.camera")) {
                this.items = new CharSequence[]{activity.getString(R.string.take_photo), activity.getString(R.string.open_gallery), activity.getString(R.string.delete)};
            } else {
                this.items = new CharSequence[]{activity.getString(R.string.open_gallery), activity.getString(R.string.delete)};
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.request_image_add));
            // This object receives the tap as the list's click listener.
            builder.setItems(this.items, this);
            builder.show();
        }
    }
}
