/*
 * Loads the full UserEnterprise record for a session's email and hands it to a callback rather
 * than to LiveData. A queue is created per call and the authenticated GET is sent. Either listener
 * stops the queue before calling onGetUserEnterpriseSuccess, which receives the parsed record, or
 * null for both parse and request failures.
 */
package com.taltania.zcanitappenterprise.repository;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.taltania.zcanitappenterprise.firebase.UserEnterpriseListener;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.utils.VolleyRequestUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class UserEnterpriseRepository {
    /**
     * Kept across calls. A failed parse clears it to null, and the listener then receives null.
     */
    private UserEnterprise userEnterprise;

    /**
     * The session object supplies only the email used as the username and the credentials for the
     * header. The result comes back through the listener.
     */
    public void getUserEnterpriseByUsername(Context context,
                                            UserEnterprise userEnterpriseSession,
                                            final UserEnterpriseListener userEnterpriseListener) {
        final RequestQueue requestQueue = Volley.newRequestQueue(context);

        // The email is URL-encoded, so an @ or + in it reaches the server intact.
        Uri builtUri = Uri.parse(Constants.BASE_URI + Constants.USER_ENTERPRISE_SERVICE_URL + "/getUserEnterpriseByUsername")
                .buildUpon()
                .appendQueryParameter("username", userEnterpriseSession.getEmail())
                .build();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                builtUri.toString(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            // A successful parse overwrites the field, so it holds the record from
                            // the latest successful response.
                            userEnterprise = mapper.readValue(response.toString(), UserEnterprise.class);

                        } catch (IOException e) {
                            e.printStackTrace();
                            userEnterprise = null;
                        }

                    // The queue is stopped before the callback, so its threads end even if the
                    // listener throws.
                    requestQueue.stop();
                    userEnterpriseListener.onGetUserEnterpriseSuccess(userEnterprise);
                        }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        // The error path passes null directly without touching the stored field.
                        userEnterpriseListener.onGetUserEnterpriseSuccess(null);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Uses the session credentials, not those of the record being fetched.
                return VolleyRequestUtils.getRequestHeader(userEnterpriseSession.getEmail(), userEnterpriseSession.getPassword());
            }
        };

        requestQueue.add(jsObjRequest);
    }
}
