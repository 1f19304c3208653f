/*
 * Process-wide holder of one Volley RequestQueue and an ImageLoader built on it. getInstance
 * creates it once under a lock. The constructor stores the context statically before building the
 * queue, because getRequestQueue needs it for the cache directory. Requests go through
 * addToRequestQueue, which tags each one so that a group can be cancelled by tag.
 */
package uz.asdgroup.spot.data;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;


public class RequestManager {
    public static final String TAG = RequestManager.class.getSimpleName();

    private static RequestManager instance;
    private static Context appContext;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private ImageLoader.ImageCache imageCache;

    //constructor for the request manager
    private RequestManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
        imageCache = new BitmapCache(this);
        imageLoader = new ImageLoader(requestQueue, imageCache);
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            // Only the first context is kept, and later calls return the same instance whatever
            // context they pass.
            instance = new RequestManager(context);
        }
        return instance;
    }

    // add a new request to the request que
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // Null or empty tags fall back to TAG.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    // get imageloader
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    // get the request queue
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Sets up a 1 MiB disk cache in the app cache directory and six network dispatcher
            // threads. start launches the worker threads.
            Cache cache = new DiskBasedCache(appContext.getCacheDir(), 1024 * 1024);
            Network network = new BasicNetwork(new AppHttpStack());
            requestQueue = new RequestQueue(cache, network, 6);
            requestQueue.start();
        }
        return requestQueue;
    }

}
