/*
 * Merges Volley's string-response and error callbacks, so one object can receive both.
 */
package com.jalbeno.kpmarket.utils.volley;

import com.android.volley.Response;

public interface VolleyListener extends Response.Listener<String>, Response.ErrorListener {

}
