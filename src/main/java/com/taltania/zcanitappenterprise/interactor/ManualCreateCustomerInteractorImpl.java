/*
 * Backs the manual customer-creation screen with two AsyncTask REST calls and a session read, and
 * reports outcomes through ManualCreateCustomerPresenter. The neighborhood lookup sends a zip code
 * without credentials and passes a non-empty Neighborhood array to the presenter. The create call
 * POSTs the Customer as JSON with HTTP Basic credentials taken from the stored session user. Both
 * tasks check connectivity in onPreExecute, record failures as an HttpStatus in doInBackground,
 * and pick the callback in onPostExecute. getUserEnterpriseFromSession decodes the session user
 * from SharedPreferences JSON and is called from onPreExecute.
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
import com.taltania.zcanitappenterprise.presenter.ManualCreateCustomerPresenter;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;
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

public class ManualCreateCustomerInteractorImpl implements ManualCreateCustomerInteractor {

    private final String TAG = "ManualCreateCustomerInt";

    /**
     * Supplies the Context and receives every callback. It is shared by both tasks and the session
     * read.
     */
    private ManualCreateCustomerPresenter manualCreateCustomerPresenter;

    public ManualCreateCustomerInteractorImpl(ManualCreateCustomerPresenter manualCreateCustomerPresenter) {
        this.manualCreateCustomerPresenter = manualCreateCustomerPresenter;
    }

    /**
     * Returns at once. Results arrive as onLoadNeighborhoodsAutocomplete, or as the
     * autocomplete-error callback plus a message.
     */
    @Override
    public void loadNeighborhoodByZipCodeAutocomplete(final String zipCode) {
        new AsyncTask<String, Void, Neighborhood[]>() {

            private String url;
            // Null means success and is written only in the catch clauses.
            private HttpStatus httpError;
            private UserEnterprise userEnterprise;

            @Override
            protected void onPreExecute() {
                manualCreateCustomerPresenter.onStart(R.string.profile_zipcode_start);
                if (!NetworkUtils.isNetworkConnected(manualCreateCustomerPresenter.getContext())) {
                    // When offline, the autocomplete-specific error and then the general network
                    // error both fire. cancel keeps doInBackground and onPostExecute from running.
                    manualCreateCustomerPresenter.onLoadNeighborhoodsAutocompleteError();
                    manualCreateCustomerPresenter.onNetworkConnectionError();
                    this.cancel(true);
                }
                this.url = Constants.BASE_URI + Constants.ADDRESS_SERVICE + "/getNeighborhoodsByZipCode";
                this.userEnterprise = getUserEnterpriseFromSession();
            }

            @Override
            protected Neighborhood[] doInBackground(String... params) {
                String zipCode = params[0];

                // No Authorization header is set, so this lookup sends no user credentials.
                HttpHeaders headers = new HttpHeaders();
                headers.setContentType(MediaType.APPLICATION_JSON);
                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(this.url)
                            .queryParam("zipCode", zipCode);

                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());

                    HttpEntity<Object> requestEntity = new HttpEntity<Object>(headers);
                    ResponseEntity<Neighborhood[]> responseEntity = restTemplate.exchange(
                            builder.build().encode().toUri(),
                            HttpMethod.GET, requestEntity, Neighborhood[].class);

                    // A non-200 success such as 204 becomes a 500 and is caught below as a server
                    // error.
                    if (responseEntity.getStatusCode() != HttpStatus.OK)
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);

                    return responseEntity.getBody();

                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // Only these three exception types are caught. Any other exception escapes
                    // doInBackground instead of reaching onPostExecute.
                    this.httpError = HttpStatus.REQUEST_TIMEOUT;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Neighborhood[] neighborhoods) {
                // Each error path first fires onLoadNeighborhoodsAutocompleteError, then either
                // the network callback for REQUEST_TIMEOUT or the profile_zipcode_error message.
                if (httpError != null) {
                    manualCreateCustomerPresenter.onLoadNeighborhoodsAutocompleteError();

                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        manualCreateCustomerPresenter.onNetworkConnectionError();
                    } else {
                        manualCreateCustomerPresenter.onError(R.string.profile_zipcode_error);
                    }
                } else {
                    // A missing body or an empty array counts as a failed lookup. For example,
                    // zero neighborhoods for a zip code gives the same two error calls as a 500.
                    if (neighborhoods == null || neighborhoods.length <= 0) {
                        manualCreateCustomerPresenter.onLoadNeighborhoodsAutocompleteError();
                        manualCreateCustomerPresenter.onError(R.string.profile_zipcode_error);
                    } else {
                        manualCreateCustomerPresenter.onLoadNeighborhoodsAutocomplete(neighborhoods);
                    }
                }
            }
        }.execute(zipCode);
    }

    /**
     * No onStart is sent here, so the presenter hears only the result. A stored session user is
     * expected, and its email and password become the Basic credentials.
     */
    @Override
    public void createCustomerProfile(final Customer customerProfile) {

        new AsyncTask<Customer, Void, Map<String, String>>() {

            private String url;
            private HttpStatus httpError;
            // Read on the UI thread in onPreExecute so doInBackground can build the Authorization
            // header from it.
            private UserEnterprise user;

            @Override
            protected void onPreExecute() {
                if (!NetworkUtils.isNetworkConnected(manualCreateCustomerPresenter.getContext())) {
                    manualCreateCustomerPresenter.onNetworkConnectionError();
                    this.cancel(true);
                }
                this.url = Constants.BASE_URI + Constants.CUSTOMER_SERVICE_URL + "/createCustomer";
                Log.d(TAG, "URL: " + url);
                this.user = getUserEnterpriseFromSession();
            }

            @Override
            protected Map<String, String> doInBackground(Customer... params) {

                Customer customerProfileSubmitted = params[0];

                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(this.user.getEmail(), this.user.getPassword());

                HttpHeaders headers = new HttpHeaders();
                headers.setAuthorization(authHeader);
                headers.setContentType(MediaType.APPLICATION_JSON);
                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    // The Jackson converter added above serializes the Customer into the JSON
                    // request body.
                    HttpEntity<Object> requestEntity = new HttpEntity<Object>(customerProfile, headers);
                    ResponseEntity<Map> responseEntity = restTemplate.exchange(url,
                            HttpMethod.POST, requestEntity, Map.class);

                    if (responseEntity.getStatusCode() != HttpStatus.OK)
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);

                    Map mapResponse = responseEntity.getBody();

                    // The server can report failure inside a 200 body. A non-empty errorCode
                    // string that differs from HttpStatus.OK's string form is parsed as an
                    // integer, turned into that status and thrown. For example, "412" becomes
                    // PRECONDITION_FAILED, is caught by the HttpServerErrorException clause, and
                    // ends as customer_profile_create_error.
                    if (mapResponse.get("errorCode") != null && !((String) mapResponse.get("errorCode")).isEmpty() && !((String) mapResponse.get("errorCode")).equals(HttpStatus.OK.toString())) {
                        int errorCode = Integer.valueOf((String) mapResponse.get("errorCode"));
                        throw new HttpServerErrorException(HttpStatus.valueOf(errorCode));
                    }

                    // On success the body must carry customerId as a decimal string for
                    // onPostExecute to parse.
                    return mapResponse;

                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = HttpStatus.REQUEST_TIMEOUT;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Map response) {
                // Only REQUEST_TIMEOUT gets the network callback. Every other status, including
                // one decoded from errorCode, shows customer_profile_create_error.
                if (httpError != null) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        manualCreateCustomerPresenter.onNetworkConnectionError();
                    } else {
                        manualCreateCustomerPresenter.onError(R.string.customer_profile_create_error);
                    }
                    return;
                }

                if (response == null) {
                    manualCreateCustomerPresenter.onError(R.string.customer_profile_create_error);
                } else {
                    // customerId is cast to String and parsed, so "57" gives 57. The result
                    // callback runs before the success message and the analytics event.
                    manualCreateCustomerPresenter.onCreateCustomerProfileResult(Integer.parseInt((String)response.get("customerId")));
                    manualCreateCustomerPresenter.onSuccess(R.string.customer_profile_create_success);
                    FirebaseAnalyticsUtils.logEvent(manualCreateCustomerPresenter.getContext(),
                            "create_customer", null);
                }
            }
        }.execute(customerProfile);
    }


    /**
     * Reads the JSON string stored under "user_session" in the private
     * "TaltaniaAppEnterprisePrefs" preferences and decodes it with Gson. Returns null when nothing
     * is stored.
     */
    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        Context ctx = this.manualCreateCustomerPresenter.getContext();
        Gson gson = new Gson();
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("TaltaniaAppEnterprisePrefs", Context.MODE_PRIVATE);
        String sessionSave = sharedPreferences.getString("user_session", null);
        return sessionSave != null ? gson.fromJson(sessionSave, UserEnterprise.class) : null;
    }
}
