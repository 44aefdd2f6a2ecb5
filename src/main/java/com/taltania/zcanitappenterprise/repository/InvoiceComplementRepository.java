/*
 * Lists the invoice complements of one invoice by status and asks the server to create a
 * complement, each as an authenticated Volley request whose outcome arrives through a fresh
 * LiveData. All instances of the class share one lazily built request queue that is never stopped,
 * and each instance reuses one ObjectMapper across its listeners. The two listing methods differ
 * only in the status value sent and the field they overwrite. The create call builds its query
 * from getParams through an overridden getUrl. Errors and unparseable listing bodies surface to
 * observers as null, while a failed parse in the create call posts nothing.
 */
package com.taltania.zcanitappenterprise.repository;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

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
import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.utils.VolleyRequestUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An instance keeps the last result of each call. The active and cancelled lists are replaced by
 * each response.
 */
public class InvoiceComplementRepository {
    /**
     * Log tag for parse failures.
     */
    private static final String TAG = "InvoiceCompRepo";
    /**
     * Reused by every response listener of this instance instead of building one per response.
     */
    private ObjectMapper mapper = new ObjectMapper();

    /**
     * Holds the message text of the last successful create response. It stays unchanged when a
     * call fails.
     */
    private String createInvoiceComplementResponse;
    /**
     * Null until the first parsed response, then the last parsed one.
     */
    private List<Invoice> invoiceComplementsActive;
    /**
     * Same lifecycle as the active list, but filled by the cancelled listing.
     */
    private List<Invoice> invoiceComplementsCancelled;

    /**
     * Key read from the create response's JSON object.
     */
    private static final String MESSAGE_KEY = "message";

    /**
     * Status codes sent as complementStatus: 1 for active, 0 for cancelled.
     */
    private static final int ACTIVE_STATUS = 1;
    private static final int CANCELLED_STATUS = 0;

    /**
     * Static, so one queue serves every instance of this repository and lives for the process.
     */
    private static RequestQueue sharedRequestQueue;

    /**
     * Creates the queue lazily on first use. It is synchronized so that two first calls on
     * different threads cannot build two queues. The application context is used so the queue does
     * not keep the caller's Activity alive.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedRequestQueue;
    }

    /**
     * receptorId is sent as the invoiceId query parameter. The LiveData is new for each call.
     */
    public LiveData<List<Invoice>> getInvoiceComplementsActive(Context context, UserEnterprise userEnterprise,
                                                               int receptorId, String searchValue, int firstResult) {
        final MutableLiveData<List<Invoice>> invoiceComplementsLiveData = new MutableLiveData<>();

        RequestQueue requestQueue = getRequestQueue(context);
        // For receptorId 7 this yields getComplementsByInvoiceId?invoiceId=7&complementStatus=1
        // after the base and service prefixes from Constants.
        Uri builtUri = Uri.parse(Constants.BASE_URI + Constants.INVOICE_COMPLEMENT_SERVICE + "/getComplementsByInvoiceId")
                .buildUpon()
                .appendQueryParameter("invoiceId", String.valueOf(receptorId))
                .appendQueryParameter("complementStatus", String.valueOf(ACTIVE_STATUS))
                .build();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                builtUri.toString(),
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<Invoice> invoiceComplementsResponse = null;
                        try {
                            // The TypeReference keeps the element type past erasure, so elements
                            // become Invoice rather than maps.
                            invoiceComplementsResponse = mapper.readValue(response.toString(), new TypeReference<ArrayList<Invoice>>(){});
                        } catch (IOException e) {
                            // Only logs, so the response variable is still null and the next step
                            // stores and posts null.
                            Log.e(TAG, e.getMessage());
                        }

                        // Each response replaces the list; a failed parse posts null.
                        invoiceComplementsActive = invoiceComplementsResponse;

                        // postValue hands the value to the main thread. The field and the LiveData
                        // then point at the same list.
                        invoiceComplementsLiveData.postValue(invoiceComplementsActive);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Null for network or HTTP errors. The stored field keeps its previous
                        // list.
                        invoiceComplementsLiveData.postValue(null);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built from the caller's UserEnterprise each time Volley asks for
                // them.
                return VolleyRequestUtils.getRequestHeader(userEnterprise.getEmail(), userEnterprise.getPassword());
            }
        };

        requestQueue.add(jsonArrayRequest);
        return invoiceComplementsLiveData;
    }

    /**
     * Same flow as the active listing, but with status 0 and kept in
     * invoiceComplementsCancelled.
     */
    public LiveData<List<Invoice>> getInvoiceComplementsCancelled(Context context, UserEnterprise userEnterprise,
                                                                  int invoiceId, String searchValue, int firstResult) {
        final MutableLiveData<List<Invoice>> invoiceComplementsLiveData = new MutableLiveData<>();

        RequestQueue requestQueue = getRequestQueue(context);
        // Same endpoint as the active listing; only complementStatus changes to 0.
        Uri builtUri = Uri.parse(Constants.BASE_URI + Constants.INVOICE_COMPLEMENT_SERVICE + "/getComplementsByInvoiceId")
                .buildUpon()
                .appendQueryParameter("invoiceId", String.valueOf(invoiceId))
                .appendQueryParameter("complementStatus", String.valueOf(CANCELLED_STATUS))
                .build();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                builtUri.toString(),
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<Invoice> invoiceComplementsResponse = null;

                        try {
                            // A parse failure leaves null, which then replaces the stored
                            // cancelled list and is posted.
                            invoiceComplementsResponse = mapper.readValue(response.toString(), new TypeReference<ArrayList<Invoice>>(){});
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage());
                        }

                        invoiceComplementsCancelled = invoiceComplementsResponse;

                        invoiceComplementsLiveData.postValue(invoiceComplementsCancelled);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        invoiceComplementsLiveData.postValue(null);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return VolleyRequestUtils.getRequestHeader(userEnterprise.getEmail(), userEnterprise.getPassword());
            }
        };

        requestQueue.add(jsonArrayRequest);
        return invoiceComplementsLiveData;
    }

    /**
     * Returns a LiveData that receives the server's message string on success, or null on a
     * request error.
     */
    public LiveData<String> createInvoiceComplement(Context context, UserEnterprise userEnterprise, int invoiceId, String searchValue, int firstResult) {
        final MutableLiveData<String> createInvoiceComplementLiveData = new MutableLiveData<>();

        RequestQueue requestQueue = getRequestQueue(context);
        // The URL given here is only the base; getUrl below adds the query parameters when Volley
        // sends the request.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                Constants.BASE_URI + Constants.INVOICE_COMPLEMENT_SERVICE + "/createInvoiceComplement",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The body is read as an untyped map and only the message key is
                            // taken, so a missing key yields null.
                            Map<String, String> responseMap = mapper.readValue(response.toString(), Map.class);
                            createInvoiceComplementResponse = responseMap.get(MESSAGE_KEY);
                            createInvoiceComplementLiveData.postValue(createInvoiceComplementResponse);
                        } catch (IOException e) {
                            // On a parse failure nothing is posted, so observers of this LiveData
                            // receive no value at all.
                            Log.e(TAG, e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        createInvoiceComplementLiveData.postValue(null);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return VolleyRequestUtils.getRequestHeader(userEnterprise.getEmail(), userEnterprise.getPassword());
            }

            @Override
            public String getUrl() {
                // Rebuilds the URL from super.getUrl() on every call and appends each entry of
                // getParams. For example, invoiceId 42, searchValue "abc" and firstResult 30 give
                // invoiceId=42, complementStatus=0, stringToSearch=abc, firstResult=30 and
                // maxResults=15, in HashMap iteration order, which is not fixed.
                Uri.Builder builder = Uri.parse(super.getUrl()).buildUpon();
                for (Map.Entry<String, String> param : getParams().entrySet()) {
                    builder.appendQueryParameter(param.getKey(), param.getValue());
                }
                return builder.build().toString();
            }

            @Override
            protected Map<String, String> getParams() {
                // A new map per call, so repeated getUrl calls do not pile up parameters.
                Map<String, String> params = new HashMap<>();

                params.put("invoiceId", String.valueOf(invoiceId));
                params.put("complementStatus", String.valueOf(CANCELLED_STATUS));
                params.put("stringToSearch", searchValue);
                params.put("firstResult", String.valueOf(firstResult));
                // Page size is fixed at 15 results.
                params.put("maxResults", String.valueOf(15));

                return params;
            }
        };

        requestQueue.add(jsonObjectRequest);
        return createInvoiceComplementLiveData;
    }
}
