package com.quasavel.quasavel.volley.callback;

/**
 * Single-method interface, so a lambda can serve as the callback.
 */
public interface VolleyCallback {
    //abstract method to catch the response
    void onSuccessResponse(String result);
}
