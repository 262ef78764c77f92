/*
 * Every request goes through one static AsyncHttpClient, built when the class loads and shared by
 * all callers. Because the client is shared, a setting such as logging applies to every later
 * request from anywhere in the app. request starts a GET and returns at once; the reply arrives
 * later through the handler.
 */
package com.brilazo.stockpal.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Sends every HTTP request of the app through one shared AsyncHttpClient.
 */
public class NetworkHelper {
    /**
     * Anonymous subclass that overrides the factory the library calls once for each request.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        /**
         * Each request gets a context of its own over the shared one, so requests running at once
         * (a quote and the daily data) do not swap their target hosts.
         */
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
                                                       HttpUriRequest request, String contentType,
                                                       ResponseHandlerInterface handler, Context context) {
            // A BasicHttpContext with a parent reads missing attributes from that parent but
            // stores its own locally, so per-request attributes never land in the shared context.
            return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), request, contentType, handler, context);
        }
    };

    /**
     * Sends a GET of url with params; the reply goes to handler. The request is tagged with tag.
     */
    public static void request(Context context, String url, RequestParams params,
                               ResponseHandlerInterface handler, String tag) {
        RequestHandle handle = client.get(context, url, params, handler);
        // The handle is tagged after the request has already been started.
        handle.setTag(tag);
    }

    /**
     * Turns on the shared client's logging.
     */
    public static void enableLogging() {
        // There is no way to turn it off here, so it lasts for the life of the process.
        client.setLoggingEnabled(true);
    }
}
