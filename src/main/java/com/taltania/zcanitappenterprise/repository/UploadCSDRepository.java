/*
 * Uploads an enterprise's certificate file, key file and certificate password as one JSON POST and
 * reports the outcome as a Boolean LiveData. The arguments are copied into a fresh Enterprise that
 * carries only the session's enterprise id. That object is serialized by Jackson and re-parsed
 * into a JSONObject for the Volley request. A private queue is created per call and stopped on
 * every outcome.
 */
package com.taltania.zcanitappenterprise.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.taltania.zcanitappenterprise.model.Enterprise;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.utils.VolleyRequestUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCSDRepository {
    /**
     * Returns immediately. The LiveData later holds true when the server answers with a JSON body,
     * and false for serialization or request errors.
     */
    public LiveData<Boolean> uploadCSDFiles(Context context,
                                            UserEnterprise userEnterprise,
                                            String certFileName,
                                            byte[] certFile,
                                            String keyFileName,
                                            byte[] keyFile,
                                            String certPassword) {

        final MutableLiveData<Boolean> uploadFileSuccessLiveData = new MutableLiveData<>();
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        JSONObject enterpriseWithCSDFiles;

        Enterprise enterprise = new Enterprise();

        // userEnterprise and its enterprise must be non-null here, otherwise this throws before
        // any request is built.
        enterprise.setEnterpriseId(userEnterprise.getEnterprise().getEnterpriseId());
        enterprise.setCertFileName(certFileName);
        // Jackson writes byte arrays as Base64 strings by default, so the files travel as text
        // inside the JSON body.
        enterprise.setCertFile(certFile);
        enterprise.setKeyFileName(keyFileName);
        enterprise.setKeyFile(keyFile);
        enterprise.setCertPassword(certPassword);

        try {
            ObjectMapper objectMapper = new ObjectMapper();
            String enterpriseCSD = objectMapper.writeValueAsString(enterprise);
            // The Jackson output is turned into an org.json JSONObject because JsonObjectRequest
            // takes that type as its body.
            enterpriseWithCSDFiles = new JSONObject(enterpriseCSD);
        } catch (JsonProcessingException | JSONException e) {
            // No request will use this queue, so stopping it shuts down the dispatcher threads
            // that Volley.newRequestQueue started. Posting false still gives observers an answer.
            requestQueue.stop();
            uploadFileSuccessLiveData.postValue(false);
            return uploadFileSuccessLiveData;
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                Constants.BASE_URI + Constants.ENTERPRISE_SERVICE_URL + "/uploadCSDFiles",
                enterpriseWithCSDFiles,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stopping the queue first ends this call's dispatcher threads. The
                        // response body itself is ignored.
                        requestQueue.stop();
                        uploadFileSuccessLiveData.postValue(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        uploadFileSuccessLiveData.postValue(false);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Credentials from the session user are attached to the POST.
                return VolleyRequestUtils.getRequestHeader(userEnterprise.getEmail(), userEnterprise.getPassword());
            }
        };

        requestQueue.add(jsObjRequest);
        return uploadFileSuccessLiveData;
    }
}
