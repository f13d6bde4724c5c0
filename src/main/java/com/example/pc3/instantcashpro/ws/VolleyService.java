/*
 * Sends POST requests through one lazily started RequestQueue that has no cache, either as form
 * fields or as a multipart body with files. Both paths funnel the body through deliver, which
 * calls a single VolleyResponseListener method with the result, the request URL, a success flag
 * and any error. Callers tell answers apart by that URL argument when one listener serves several
 * calls.
 */
package com.example.pc3.instantcashpro.ws;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.example.pc3.instantcashpro.ws.api.data.VolleyMultipartRequest;
import com.example.pc3.instantcashpro.ws.interfaces.VolleyResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts form params to the backend and hands the answer, parsed by Gson into the given class, to the
 * listener together with the URL that was asked for. A body that does not parse is handed on as it
 * came; a network failure comes with success false and its VolleyError.
 */
public class VolleyService {

    private static final Gson gson = new Gson();
    private static RequestQueue requestQueue;

    /**
     * synchronized so that two first calls from different threads cannot each build and start
     * their own queue.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // NoCache sends every request to the network; building the queue directly means no
            // disk cache directory is involved.
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            // Without start the dispatcher threads never run, and added requests would wait
            // forever.
            requestQueue.start();
        }
        return requestQueue;
    }

    public static void PostMethod(final String url, final Class<?> responseClass, final HashMap<String, String> params,
                                  final VolleyResponseListener listener) {
        getRequestQueue().add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                deliver(body, url, responseClass, listener);
            }
        }, errorListener(url, listener)) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                return params;
            }
        });
    }

    public static void PostMethodForImageUpload(final String url, final Class<?> responseClass, HashMap<String, String> params,
                                                final VolleyResponseListener listener, Map<String, VolleyMultipartRequest.DataPart> data) {
        getRequestQueue().add(new VolleyMultipartRequest(url, params, data, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The multipart request delivers raw bytes, which are decoded here as UTF-8 so
                // that both paths hand deliver a String.
                deliver(new String(response.data, StandardCharsets.UTF_8), url, responseClass, listener);
            }
        }, errorListener(url, listener)));
    }

    private static Response.ErrorListener errorListener(final String url, final VolleyResponseListener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures report a null response with success false, so the listener must check
                // the flag before using the response.
                listener.onResponse(null, url, false, error);
            }
        };
    }

    private static void deliver(String body, String url, Class<?> responseClass, VolleyResponseListener listener) {
        Object response;
        try {
            // Gson returns null for an empty body, so a successful call can still deliver a null
            // response.
            response = gson.fromJson(body, responseClass);
        } catch (JsonSyntaxException e) {
            // A body that isn't valid JSON for the class arrives as the plain String, so the
            // listener must check the response's type before casting it.
            response = body;
        }
        listener.onResponse(response, url, true, null);
    }
}
