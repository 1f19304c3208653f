/*
 * Callbacks from ImagePickerDialog: the image was removed, an error message, or the final bitmap
 * with its size label and saved path.
 */
package uz.asdgroup.spot.utils;

import android.graphics.Bitmap;

public interface ImagePickerListener {
    void onImageNotSelected();

    void onImageSelectError(String error);

    void onImageSelected(String fileSize, Bitmap bitmap, String path);
}
