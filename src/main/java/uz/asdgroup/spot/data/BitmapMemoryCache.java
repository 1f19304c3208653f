package uz.asdgroup.spot.data;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Keeps decoded bitmaps in memory up to an eighth of the heap the VM may use, counted in bytes;
 * the least recently used ones go first.
 */
class BitmapMemoryCache extends LruCache<String, Bitmap> {

    BitmapMemoryCache() {
        super((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
