/*
 * Hands out the application instance and a Volley queue that is built lazily and shared. The
 * queue's HTTP stack passes every URL through toServer before connecting. Requests queued through
 * addToRequestQueue get a tag, which is TAG unless the caller gives one.
 */
package com.quaratix.jdf.helpers.volley;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The application: owns the one Volley RequestQueue of the process.
 * <p>
 * When the system property jdf.server is set (e.g. http://127.0.0.1:45678), the scheme, host and
 * port of every request URL are replaced by it, keeping the path and query. Unset, URLs go out as
 * written.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public synchronized RequestQueue getRequestQueue() {
        // Built on first use only, so every caller shares one queue and one rewriting stack.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    // The rewrite happens when the stack runs the request, so Request.getUrl()
                    // still returns the URL as it was queued.
                    return toServer(originalUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag lets a group of requests be cancelled together through the queue.
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    /**
     * Puts the jdf.server address in place of the URL's scheme, host and port.
     */
    private static String toServer(String url) {
        // The property is read on every request, so setting it after the queue exists still takes
        // effect.
        String server = System.getProperty("jdf.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        if (server.endsWith("/")) {
            // One trailing slash is dropped so it does not double with the path's leading slash.
            server = server.substring(0, server.length() - 1);
        }
        int hostStart = url.indexOf("://");
        // A URL without "://" has no host to replace and goes out unchanged.
        if (hostStart < 0) {
            return url;
        }
        int pathStart = hostStart + 3;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        return server + url.substring(pathStart);
    }
}
