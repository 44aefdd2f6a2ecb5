/*
 * Queries the invoice service for one enterprise: a page of RFC strings matching a search value,
 * and the app profile tied to one RFC. Both methods send authenticated GETs through one queue
 * shared by all instances of the class and return an empty LiveData immediately. Each LiveData is
 * later filled with the Jackson-parsed result or with null. The instance's ObjectMapper is reused
 * by every response listener.
 */
package com.taltania.zcanitappenterprise.repository;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.utils.VolleyRequestUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceRepository {
    private ObjectMapper mapper = new ObjectMapper();
    /**
     * Static and never stopped, so one queue serves all instances for the life of the process. It
     * is a separate field from the queue in the complement repository.
     */
    private static RequestQueue sharedRequestQueue;

    /**
     * Built lazily on the first call under the class lock. The application context keeps the queue
     * from holding an Activity.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedRequestQueue;
    }

    /**
     * initRange is sent as firstResult and FinalRange as maxResults.
     */
    public LiveData<List<String>> getRfcsFromInvoicesByEnterpriseId(Context context, UserEnterprise userEnterprise,
                                                                    int enterpriseId, String rfc,
                                                                    int initRange, int FinalRange) {
        final MutableLiveData<List<String>> rfcsLiveData = new MutableLiveData<>();

        RequestQueue requestQueue = getRequestQueue(context);
        // For enterpriseId 5, rfc "AB", initRange 0 and FinalRange 20 the query is
        // enterpriseId=5&searchValue=AB&firstResult=0&maxResults=20, in that order, since the
        // builder keeps insertion order.
        Uri builtUri = Uri.parse(Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/getRfcsFromInvoicesByEnterpriseId")
                .buildUpon()
                .appendQueryParameter("enterpriseId", String.valueOf(enterpriseId))
                .appendQueryParameter("searchValue", rfc)
                .appendQueryParameter("firstResult", String.valueOf(initRange))
                .appendQueryParameter("maxResults", String.valueOf(FinalRange))
                .build();

        JsonArrayRequest JsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                builtUri.toString(),
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<String> rfcs = null;

                        try {
                            // The TypeReference keeps the element type as String. A body that is
                            // not an array of strings leaves rfcs null after the stack trace is
                            // printed.
                            rfcs = mapper.readValue(response.toString(), new TypeReference<ArrayList<String>>(){});
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Listeners run on the main thread under Volley's default delivery, so
                        // setValue is allowed here. The error path uses postValue, which also
                        // reaches observers.
                        rfcsLiveData.setValue(rfcs);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Null covers network and HTTP errors, the same value a failed parse
                        // gives.
                        rfcsLiveData.postValue(null);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers use the credentials of the UserEnterprise captured at call time.
                return VolleyRequestUtils.getRequestHeader(userEnterprise.getEmail(), userEnterprise.getPassword());
            }
        };

        requestQueue.add(JsonArrayRequest);
        return rfcsLiveData;
    }

    /**
     * Returns the profile linked to one rfc within the enterprise, or null on any failure.
     */
    public LiveData<Profile> getUserAppProfileFromInvoicesByRfc(Context context, UserEnterprise userEnterprise,
                                                                  int enterpriseId, String rfc) {
        final MutableLiveData<Profile> userAppProfileLiveData = new MutableLiveData<>();

        RequestQueue requestQueue = getRequestQueue(context);
        // appendQueryParameter URL-encodes rfc, so characters such as & or spaces do not break the
        // query.
        Uri builtUri = Uri.parse(Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/getUserAppProfileFromInvoicesByRfc")
                .buildUpon()
                .appendQueryParameter("enterpriseId", String.valueOf(enterpriseId))
                .appendQueryParameter("rfc", rfc)
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                builtUri.toString(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Profile userAppProfileResponse = null;

                        try {
                            // By default Jackson throws on body fields that Profile does not
                            // declare, and that case also ends as null.
                            userAppProfileResponse = mapper.readValue(response.toString(), Profile.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Delivered on the main thread, so setValue publishes the value
                        // immediately.
                        userAppProfileLiveData.setValue(userAppProfileResponse);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        userAppProfileLiveData.postValue(null);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return VolleyRequestUtils.getRequestHeader(userEnterprise.getEmail(), userEnterprise.getPassword());
            }
        };

        requestQueue.add(jsonObjectRequest);
        return userAppProfileLiveData;
    }
}
