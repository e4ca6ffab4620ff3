/*
 * Builds a Volley queue in onCreate and at once sends one GET request. That request overrides
 * parseNetworkResponse to log every response header before normal string parsing goes on. The
 * success and error listeners do nothing, so the log output is the only visible result. onDestroy
 * stops the queue.
 */
package com.telvelix;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * This is an example of how you can check the response headers from your request.
 */
public class DuplicateHeadersFixExample extends Activity {

	private RequestQueue requestQueue;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The queue must exist before sendHeaderRequest runs, because that method adds to it.
        this.requestQueue = Volley.newRequestQueue(this);
        this.sendHeaderRequest();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatcher threads, so no request keeps running after the
        // activity is destroyed.
        this.requestQueue.stop();
        super.onDestroy();
    }
	
	
	/**
	 * Sending the network request to fetch data and observing response headers
	 */
	public void sendHeaderRequest() {
		StringRequest stringRequest = new StringRequest(
				StringRequest.Method.GET, "http://www.facebook.com", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				
				// allHeaders keeps each header occurrence as a separate entry, so a repeated name
				// such as Set-Cookie is logged once for each value.
				for (int index = 0; index < response.allHeaders.size(); index++) {
					String headerName = response.allHeaders.get(index).getName();
					String headerValue = response.allHeaders.get(index).getValue();
					Log.d("VOLLEY_HEADERFIX", headerName + " - " + headerValue);
				}
				
				// The superclass still decodes the body into the String delivered to onResponse,
				// so the logging does not change the result.
				return super.parseNetworkResponse(response);
			}
		};

		this.requestQueue.add(stringRequest);
	}
}
