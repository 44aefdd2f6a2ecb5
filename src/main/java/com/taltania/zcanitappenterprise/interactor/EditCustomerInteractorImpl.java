/*
 * Loads neighborhoods for a zip code and saves customer edits through the REST backend, reporting
 * results to the edit-customer presenter. Each operation runs as an AsyncTask. onPreExecute checks
 * connectivity and prepares the URL and session user. doInBackground performs the HTTP call and
 * records failures as an HttpStatus. onPostExecute picks presenter callbacks on the main thread.
 * The session user is decoded here directly from JSON in SharedPreferences and supplies the Basic
 * credentials for the customer update.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.Neighborhood;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.EditCustomerPresenter;
import com.taltania.zcanitappenterprise.utils.NetworkUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.Collections;
import java.util.Map;

import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class EditCustomerInteractorImpl implements EditCustomerInteractor {

    /**
     * Receives all callbacks and supplies the Context for connectivity checks and
     * SharedPreferences.
     */
    private EditCustomerPresenter editCustomerPresenter;
    private final String TAG = "EditCustomerInt";

    public EditCustomerInteractorImpl(EditCustomerPresenter editCustomerPresenter){
        this.editCustomerPresenter = editCustomerPresenter;
    }

    @Override
    public void loadNeighborhoodByZipCodeAutocomplete(String zipCode){
        String zipCodeParams[] = {zipCode};
        AsyncTask<String, Void, Neighborhood[]> task = new AsyncTask<String, Void, Neighborhood[]>() {

            private HttpStatus httpError;
            private String url;
            private UserEnterprise userEnterprise;

            @Override
            protected void onPreExecute() {
                // onStart is signalled before the connectivity check, so when offline the
                // presenter sees a start followed by the autocomplete and network error callbacks.
                editCustomerPresenter.onStart(R.string.profile_zipcode_start);
                if (!NetworkUtils.isNetworkConnected(editCustomerPresenter.getContext())) {
                    editCustomerPresenter.onLoadNeighborhoodsAutocompleteError();
                    editCustomerPresenter.onNetworkConnectionError();
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.ADDRESS_SERVICE + "/getNeighborhoodsByZipCode";
                userEnterprise = getUserEnterpriseFromSession();
            }

            @Override
            protected Neighborhood[] doInBackground(String... params) {
                Neighborhood[] neighborhoods;
                String zipCode = params[0];

                // No Authorization header is set, so the neighborhood lookup is sent without
                // credentials.
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters()
                        .add(new MappingJackson2HttpMessageConverter());
                try {
                    // The zip code travels as a query parameter; for example, 28001 gives
                    // .../getNeighborhoodsByZipCode?zipCode=28001.
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                        .queryParam("zipCode", zipCode);
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());
                    HttpEntity<?> requestEntity = new HttpEntity<>(requestHeaders);
                    ResponseEntity<Neighborhood[]> responseEntity =
                            restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, requestEntity,
                                    Neighborhood[].class);
                    // A 2xx other than 200, such as 204, is converted into a server error so it
                    // takes the same error path as a failed call.
                    if (responseEntity.getStatusCode() != HttpStatus.OK) {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }
                    neighborhoods = responseEntity.getBody();
                } catch (HttpClientErrorException hcee) {
                    Log.e(TAG, hcee.getLocalizedMessage(), hcee);
                    httpError = hcee.getStatusCode();
                    neighborhoods = null;
                } catch (HttpServerErrorException hsee) {
                    Log.e(TAG, hsee.getLocalizedMessage(), hsee);
                    httpError = hsee.getStatusCode();
                    neighborhoods = null;
                } catch (ResourceAccessException rae) {
                    //server down...
                    Log.e(TAG, rae.getLocalizedMessage(), rae);
                    // An unreachable server is recorded as REQUEST_TIMEOUT, which onPostExecute
                    // maps to the network-error callback.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                    neighborhoods = null;
                }
                return neighborhoods;
            }

            @Override
            protected void onPostExecute(Neighborhood[] neighborhoods) {
                // Any recorded status first reports onLoadNeighborhoodsAutocompleteError, then
                // shows either the network error or the generic zip code message.
                if (httpError != null) {
                    editCustomerPresenter.onLoadNeighborhoodsAutocompleteError();
                    if (httpError == HttpStatus.REQUEST_TIMEOUT){
                        editCustomerPresenter.onNetworkConnectionError();
                        return;
                    }
                    editCustomerPresenter.onError(R.string.profile_zipcode_error);
                    return;
                }
                // A 200 whose body is absent or an empty array is treated like a failure: the
                // autocomplete error plus the zip code error message.
                if (neighborhoods != null && neighborhoods.length > 0){
                    editCustomerPresenter.onLoadNeighborhoodsAutocomplete(neighborhoods);
                    return;
                }
                editCustomerPresenter.onLoadNeighborhoodsAutocompleteError();
                editCustomerPresenter.onError(R.string.profile_zipcode_error);
            }
        };
        task.execute(zipCodeParams);
    }

    @Override
    public void updateCustomer(Customer customer){
        Customer customerParams[] = {customer};
        // The raw Map result is the parsed JSON response body, handed to onPostExecute.
        AsyncTask<Customer, Void, Map> task = new AsyncTask<Customer, Void, Map>() {
            private UserEnterprise user;
            private String url;
            private HttpStatus httpError;

            @Override
            protected void onPreExecute() {
                if (!NetworkUtils.isNetworkConnected(editCustomerPresenter.getContext())) {
                    editCustomerPresenter.onNetworkConnectionError();
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.CUSTOMER_SERVICE_URL + "/updateCustomer";
                Log.d(TAG, "URL: " + url);
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected Map doInBackground(Customer... params) {
                Map mapResponse = null;
                Customer customer = params[0];
                // Basic credentials come from the session user that onPreExecute read on the main
                // thread.
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(user.getEmail(), user.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters()
                        .add(new MappingJackson2HttpMessageConverter());
                try {
                    HttpEntity<Customer> requestEntity = new HttpEntity<>(customer, requestHeaders);
                    ResponseEntity<Map> responseEntity =
                            restTemplate.exchange(url, HttpMethod.POST, requestEntity,
                                    Map.class);
                    // Any status other than exactly 200 is turned into INTERNAL_SERVER_ERROR and
                    // caught below.
                    if (responseEntity.getStatusCode() != HttpStatus.OK) {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }
                    mapResponse = responseEntity.getBody();
                    // Besides the HTTP status, the body can carry its own errorCode string. Any
                    // non-empty value other than the string form of HttpStatus.OK is raised as a
                    // server error; for example, {"errorCode":"409"} becomes CONFLICT and leads to
                    // the create-error message.
                    if (mapResponse.get("errorCode") != null && !((String)mapResponse.get("errorCode")).isEmpty() && !((String)mapResponse.get("errorCode")).equals(HttpStatus.OK.toString())){
                        // The errorCode is expected to be a decimal status number that
                        // HttpStatus.valueOf recognises.
                        int errorCode = Integer.valueOf((String)mapResponse.get("errorCode"));
                        throw new HttpServerErrorException(HttpStatus.valueOf(errorCode));
                    }
                } catch (HttpClientErrorException hcee) {
                    Log.e(TAG, hcee.getLocalizedMessage(), hcee);
                    httpError = hcee.getStatusCode();
                } catch (HttpServerErrorException hsee) {
                    Log.e(TAG, hsee.getLocalizedMessage(), hsee);
                    httpError = hsee.getStatusCode();
                } catch (ResourceAccessException rae) {
                    //server down...
                    Log.e(TAG, rae.getLocalizedMessage(), rae);
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }
                // Returns null when the exchange itself failed. A body rejected by its errorCode
                // is still returned, which is why onPostExecute checks httpError first.
                return mapResponse;
            }

            @Override
            protected void onPostExecute(Map response) {
                if (httpError != null) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT){
                        editCustomerPresenter.onNetworkConnectionError();
                        return;
                    }
                    editCustomerPresenter.onError(R.string.customer_profile_create_error);
                    return;
                }
                // Catches a 200 response that had no body.
                if (response == null){
                    editCustomerPresenter.onError(R.string.customer_profile_create_error);
                    return;
                }
                // Success is reported only when no status was recorded and a body was parsed.
                editCustomerPresenter.onSuccess(R.string.customer_profile_edit_success);
            }
        };
        task.execute(customerParams);
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession(){
        Context context = editCustomerPresenter.getContext();
        Gson gson = new Gson();
        // The session user is stored as Gson JSON under the user_session key of this private
        // preference file; if the key is absent, the method returns null.
        SharedPreferences prefs = context.getSharedPreferences("TaltaniaAppEnterprisePrefs", Context.MODE_PRIVATE);
        String userSession = prefs.getString("user_session", null);
        UserEnterprise userEnterprise = null;
        if (userSession != null) {
            userEnterprise = gson.fromJson(userSession, UserEnterprise.class);
        }
        return userEnterprise;
    }
}
