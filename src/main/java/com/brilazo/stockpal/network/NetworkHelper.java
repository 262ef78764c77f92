package com.brilazo.stockpal.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Sends every HTTP request of the app through one shared AsyncHttpClient.
 */
public class NetworkHelper {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Sends a GET of url with params; the reply goes to handler. The request is tagged with tag.
     */
    public static void request(Context context, String url, RequestParams params,
                               ResponseHandlerInterface handler, String tag) {
        RequestHandle handle = client.get(context, url, params, handler);
        handle.setTag(tag);
    }

    /**
     * Turns on the shared client's logging.
     */
    public static void enableLogging() {
        client.setLoggingEnabled(true);
    }
}
