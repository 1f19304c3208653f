/*
 * File helpers for photos on device storage: create folders and files, delete, open in a viewer,
 * shrink and recompress to JPEG, and build a crop intent. optimizeImage and
 * saveAndGetTempImageSize both overwrite the target path with JPEG at quality 50. performCrop runs
 * optimizeImage on the original, then asks a crop activity to write back over that same file. Most
 * methods log and swallow exceptions, returning false, 0 or null instead.
 */
package uz.asdgroup.spot.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import uz.asdgroup.spot.SpotApplication;

public class ImageUtils {

    private static final String appDirectory = SpotApplication.requestDirPath;
    private static final String cacheDirectory = SpotApplication.responseDirPath;

    /**
     * Creates one folder level under external storage; returns true if it already exists,
     * otherwise the result of mkdir, which is false when a parent folder is missing.
     */
    public static boolean createDir(String dir)
    {
        File folder = new File(Environment.getExternalStorageDirectory() + "/" +
                dir);

        return !folder.exists() ? folder.mkdir() : true;
    }

    /**
     * createNewFile leaves an existing file in place, so callers get the File either way and then
     * overwrite its contents.
     */
    public static File createImageFile(String path) throws IOException {

        File image = new File(path);
        image.createNewFile();
        return image;

    }

    /**
     * Gives false for a null or empty path, a missing file or a failed delete.
     */
    public static Boolean deleteFile(String path)
    {
        Boolean deleted = false;

        try {

            if (TextUtils.isEmpty(path)) {
                return deleted;
            }

            File file = new File(path);
            deleted = file.delete();

        } catch (Exception e) {

            e.fillInStackTrace();

        }

        return deleted;
    }

    /**
     * Hands a file uri to an image viewer; if no activity matches, startActivity throws
     * ActivityNotFoundException to the caller.
     */
    public static void openImage(Context context, String path)
    {
        File file = new File(path);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        context.startActivity(intent);
    }

    /**
     * Scales the longer side down to 1024 keeping the ratio, then rewrites the file as JPEG
     * quality 50 even when no scaling was needed; e.g. 4000x3000 gives ratio 0.75 and 1024x768,
     * and 1500x3000 gives ratio 0.5 and 512x1024.
     */
    public static void optimizeImage(String path) {
        try {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // decodeFile returns null for an unreadable file; the getWidth call then throws into
            // the catch and the file is left untouched.
            Bitmap realImage = BitmapFactory.decodeFile(path, bmOptions);

            double width = realImage.getWidth();
            double height = realImage.getHeight();

            boolean isLandscape = width > height;

            int maxWidth = 1024;
            int maxHeight = 1024;

            if (width > maxWidth || height > maxHeight) {

                // The ratio is always the short side over the long side, so scaledSize is the new
                // short side; a square image takes the portrait branch and becomes 1024x1024.
                double ratio = isLandscape ? height / width : width / height;
                double scaledSize = maxHeight * ratio;

                realImage = Bitmap.createScaledBitmap(realImage, isLandscape ? maxWidth : (int) scaledSize, isLandscape ? (int) scaledSize : maxHeight, false);

            }

            File photo = createImageFile(path);

            FileOutputStream fos = new FileOutputStream(photo);

            realImage.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.close();

        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Shrinks the original first, then only builds the intent; the caller must start it and handle
     * its result.
     */
    public static Intent performCrop(Uri picUri, String originalFile) {

        Intent cropIntent = null;
        try {
            optimizeImage(originalFile);
            // standard crop action intent
            cropIntent = new Intent("com.android.camera.action.CROP");

            // indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");

            // set crop properties here
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("scale", "true");

            // The output path is the source path, so the cropped image replaces the optimised one.
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(originalFile)));
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

        }
        catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
        return cropIntent;
    }

    /**
     * Writes the bitmap as JPEG quality 50 to the path and returns the file length in bytes, or 0
     * when an IOException occurs.
     */
    public static long saveAndGetTempImageSize(Bitmap bitmap, String originalFile) {

        File photo = null;
        long size = 0L;
        try {
            photo = createImageFile(originalFile);

            FileOutputStream fos = new FileOutputStream(photo);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.close();

            size = photo.length();

        } catch (IOException e) {

            e.printStackTrace();
        }

        return size;
    }
}
