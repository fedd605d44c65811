/*
 * Sets up process-wide state when the app starts: the application instance, a static context and
 * Firebase's default app. Other classes reach these statics, so they are usable only after
 * onCreate has run. Network requests go through one lazily built Volley queue whose HTTP stack
 * passes every URL through url(). The image loader shares that queue and keeps a small in-memory
 * bitmap cache.
 */
package ir.taltelor.driver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;

/**
 * The application: the context and screen that every class reaches through, the log and toast
 * helpers, and the one Volley queue (with its image loader) that all requests go through.
 */
public class G extends Application {

    public static Context context;
    public static Activity currentActivity;

    // SplashActivity handles only request code 1 in onRequestPermissionsResult
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    // the default city centre, where the maps open before a fix arrives
    public static double defaultGlat = 35.6892;
    public static double defaultGlng = 51.3890;

    private static G instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and context are set first, because the helpers below and other classes read
        // them.
        instance = this;
        context = getApplicationContext();
        // no manifest merger adds Firebase's init provider: the default app is made here from res/values/firebase.xml
        FirebaseApp.initializeApp(this);
    }

    public static G getInstance() {
        return instance;
    }

    public static void log(String message) {
        // Concatenating with "" makes a null message log as the text null.
        Log.i("DRIVER", "" + message);
    }

    public static void toast(String message) {
        // Uses the application context, so any class can call it, but it must run on a thread with
        // a Looper, normally the main one.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * With the system property "backend.url" set (e.g. http://127.0.0.1:8080), a request's scheme
     * and host are replaced by it and its path and query kept; without it the URL stays as written.
     */
    public static String url(String url) {
        String server = System.getProperty("backend.url");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on first use with the application context; the rewriter applies url() to every
            // request sent through the queue.
            requestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return url(originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag lets callers cancel a group of requests at once with the queue's cancelAll(tag).
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // LruCache counts entries unless sizeOf is overridden, so at most 20 bitmaps are
                // kept, whatever their size.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
