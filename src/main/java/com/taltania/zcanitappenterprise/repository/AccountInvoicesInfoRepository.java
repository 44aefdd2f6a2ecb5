/*
 * Fetches the account invoice summary for one enterprise with an authenticated GET and hands it
 * back through LiveData. Each call builds its own Volley queue, adds a single request and returns
 * an empty LiveData at once. The response listener later fills it with the Jackson-parsed
 * AccountInvoicesInfo or with null. Both listeners stop that queue so it does not outlive the one
 * request.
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.taltania.zcanitappenterprise.model.AccountInvoicesInfo;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.utils.VolleyRequestUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class AccountInvoicesInfoRepository {
    /**
     * Returns before the network call finishes. Observers see nothing until one value is set: the
     * parsed object, or null.
     */
    public LiveData<AccountInvoicesInfo> getAccountInvoicesInfo(Context context, UserEnterprise userEnterprise,
                                                                Integer enterpriseId) {
        final MutableLiveData<AccountInvoicesInfo> accountInvoicesInfoLiveData = new MutableLiveData<>();

        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // enterpriseId goes through String.valueOf, so a null Integer becomes the text "null" in
        // the query rather than throwing.
        Uri builtUri = Uri.parse(Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/getAccountInvoicesInfo")
                .buildUpon()
                .appendQueryParameter("enterpriseId", String.valueOf(enterpriseId))
                .build();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                builtUri.toString(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        final ObjectMapper objectMapper = new ObjectMapper();
                        AccountInvoicesInfo accountInvoicesInfoResponse = null;

                        try {
                            // A body that does not map onto AccountInvoicesInfo throws here. The
                            // stack trace is printed and null is delivered, so observers cannot
                            // tell a bad body from a network error.
                            accountInvoicesInfoResponse = objectMapper.readValue(response.toString(), AccountInvoicesInfo.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Volley calls listeners on the main thread by default, which is why
                        // setValue can be used here while the error path uses postValue.
                        accountInvoicesInfoLiveData.setValue(accountInvoicesInfoResponse);
                        requestQueue.stop();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Null signals any transport or HTTP error.
                        accountInvoicesInfoLiveData.postValue(null);
                        requestQueue.stop();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Credentials come from the UserEnterprise captured at call time and are read
                // again whenever Volley asks for headers.
                return VolleyRequestUtils.getRequestHeader(userEnterprise.getEmail(), userEnterprise.getPassword());
            }
        };

        requestQueue.add(jsonObjectRequest);
        return accountInvoicesInfoLiveData;
    }
}
