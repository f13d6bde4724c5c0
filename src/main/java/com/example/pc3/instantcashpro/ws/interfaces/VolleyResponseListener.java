/*
 * Callback receiving a response, message, success flag and Volley error together.
 */
package com.example.pc3.instantcashpro.ws.interfaces;

import com.android.volley.VolleyError;

public interface VolleyResponseListener {
    void onResponse(Object response, String message, boolean success, VolleyError error);
}
