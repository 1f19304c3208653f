/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, passing each lookup and store straight
 * to a BitmapMemoryCache keyed by the loader's string keys.
 */
package uz.asdgroup.spot.data;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

class BitmapCache implements ImageLoader.ImageCache {
    final RequestManager manager;
    private final android.support.v4.util.LruCache<String, Bitmap> cache;

    BitmapCache(RequestManager manager) {
        this.manager = manager;
        cache = new BitmapMemoryCache();
    }

    @Override
    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
