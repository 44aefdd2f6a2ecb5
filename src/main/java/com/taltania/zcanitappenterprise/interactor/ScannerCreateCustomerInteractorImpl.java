/*
 * Creates customer profiles and loads user profiles for the scanner flow, reporting each outcome
 * to the presenter given to the constructor. Each public call starts its own AsyncTask.
 * onPreExecute checks connectivity and reads the enterprise user from the session on the UI
 * thread. doInBackground sends a request with HTTP Basic credentials taken from that user.
 * onPostExecute turns the result or the recorded failure into presenter callbacks. Failures are
 * folded into an HttpStatus field: REQUEST_TIMEOUT means a connection problem, and any other
 * status means a service error.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.ScannerCreateCustomerPresenter;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;
import com.taltania.zcanitappenterprise.utils.NetworkUtils;
import com.taltania.zcanitappenterprise.utils.SessionUtils;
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

public class ScannerCreateCustomerInteractorImpl implements ScannerCreateCustomerInteractor{

    private final String TAG = "ScanCreateCustomerInter";

    /**
     * Key in the create response whose value is parsed as the new customer's integer id.
     */
    private static String CUSTOMER_ID = "customerId";

    /**
     * Receives all callbacks and provides the Context for the connectivity, session and analytics
     * calls.
     */
    private ScannerCreateCustomerPresenter scannerCreateCustomerProfilePresenter;

    public ScannerCreateCustomerInteractorImpl(final ScannerCreateCustomerPresenter scannerCreateCustomerProfilePresenter)
    {
        this.scannerCreateCustomerProfilePresenter = scannerCreateCustomerProfilePresenter;
    }

    @Override
    public void createCustomerProfile(final Customer customerProfile) {
        //AsyncTask
        AsyncTask<Customer, Void, Map<String, String>> asyncTask = new AsyncTask<Customer, Void, Map<String, String>>()
        {
            private String url;
            // Read on the UI thread before the request, so doInBackground has the email and
            // password for the Basic auth header.
            private UserEnterprise user;
            // Null unless doInBackground caught a failure; when set, it overrides any result that
            // was also returned.
            private HttpStatus httpError;

            @Override
            protected void onPreExecute() {
                if (!NetworkUtils.isNetworkConnected(scannerCreateCustomerProfilePresenter.getContext())) {
                    scannerCreateCustomerProfilePresenter.onNetworkConnectionError();
                    // Once cancelled, AsyncTask calls onCancelled rather than onPostExecute, so
                    // the network error is the only callback from this task.
                    cancel(true);
                }

                url = Constants.BASE_URI + Constants.CUSTOMER_SERVICE_URL + "/createCustomer";
                Log.d(TAG, "URL: " + url);
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected Map<String, String> doInBackground(Customer... params)
            {
                Map<String, String> result = null;

                // execute passes customerProfile, so params[0] is that same object; the request
                // body below uses the captured customerProfile.
                final Customer customer = params[0];

                // HTTP Basic Auth
                final HttpBasicAuthentication authHeader = new HttpBasicAuthentication(user.getEmail(), user.getPassword());

                // Set the Content-Type header
                final HttpHeaders headers = new HttpHeaders();
                headers.setAuthorization(authHeader);
                headers.setContentType(MediaType.APPLICATION_JSON);
                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                // Create a new RestTemplate instance
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    // Create a new HttpEntity
                    final HttpEntity<Customer> entity = new HttpEntity<>(customerProfile, headers);

                    // Make the HTTP POST request, marshaling the request to JSON, and the response to a Map
                    final ResponseEntity<Map> responseEntity = restTemplate.exchange(url,
                            HttpMethod.POST, entity, Map.class);

                    // A 200 response can still carry a failure. If the body's errorCode is
                    // present, non-empty and not equal to HttpStatus.OK's string form, it is
                    // rethrown as an HttpServerErrorException with that status. For example,
                    // errorCode "409" yields CONFLICT, which the handler below records, so the
                    // presenter gets an error. Because result is assigned first, the task still
                    // returns a non-null map, but onPostExecute ignores it since httpError is set.
                    if(responseEntity.getStatusCode() == HttpStatus.OK) {
                        result = responseEntity.getBody();
                        if(result.get("errorCode") != null && !result.get("errorCode").isEmpty() &&
                                !result.get("errorCode").equals(HttpStatus.OK.toString())) {
                            // A non-numeric code throws NumberFormatException, and a number
                            // HttpStatus does not define throws IllegalArgumentException. The
                            // final catch records both as INTERNAL_SERVER_ERROR.
                            int errorCode = Integer.valueOf(result.get("errorCode"));
                            throw new HttpServerErrorException(HttpStatus.valueOf(errorCode));
                        }

                    } else
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);

                }catch (HttpClientErrorException hce){
                    Log.e(TAG, hce.getLocalizedMessage(), hce);
                    httpError = hce.getStatusCode();
                }catch (HttpServerErrorException hse){
                    Log.e(TAG, hse.getLocalizedMessage(), hse);
                    httpError = hse.getStatusCode();
                }catch (ResourceAccessException rae){
                    Log.e(TAG, rae.getLocalizedMessage(), rae);
                    // A connection or I/O failure becomes REQUEST_TIMEOUT, so the presenter is
                    // told of a network error.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }catch (Exception e){
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // Any other exception, including a failure while parsing errorCode, is
                    // reported as a generic creation error.
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                // Decisions run in order: a recorded error first, then a missing body, then the
                // customerId check.
                if(httpError != null) {
                    if(httpError == HttpStatus.REQUEST_TIMEOUT) {
                        scannerCreateCustomerProfilePresenter.onNetworkConnectionError();
                    } else {
                        scannerCreateCustomerProfilePresenter.onError(R.string.customer_profile_create_error);
                    }
                }  else if(result == null) {
                    scannerCreateCustomerProfilePresenter.onError(R.string.customer_profile_create_error);
                } else {
                    // The id must be present and parse as an integer. For example, "57" gives 57,
                    // while "abc" is reported as a creation error and returns early, without the
                    // success callbacks or the analytics event.
                    if(result.containsKey(CUSTOMER_ID) && result.get(CUSTOMER_ID)!=null) {
                        Integer cliId;
                        try {
                            cliId = Integer.valueOf(result.get(CUSTOMER_ID));
                        } catch (NumberFormatException nfe) {
                            scannerCreateCustomerProfilePresenter.onError(R.string.customer_profile_create_error);
                            return;
                        }

                        // The id is handed over before the success message, and the analytics
                        // event is logged only after both callbacks.
                        scannerCreateCustomerProfilePresenter.onCreateCustomerProfileResult(cliId);
                        scannerCreateCustomerProfilePresenter.onSuccess(R.string.customer_profile_create_success);

                        //Firebase
                        FirebaseAnalyticsUtils.logEvent(scannerCreateCustomerProfilePresenter.getContext(), "create_customer", null);
                    } else {
                        scannerCreateCustomerProfilePresenter.onError(R.string.customer_profile_create_error);
                    }
                }
            }
        };

        // customerProfile becomes params[0] in doInBackground.
        asyncTask.execute(customerProfile);
    }

    @Override
    public void getProfileById(final Integer profileId) {

        AsyncTask<Integer, Void, Profile> asyncTask =  new AsyncTask<Integer, Void, Profile>() {

            private String url;
            private UserEnterprise user;

            @Override
            protected void onPreExecute() {
                // Unlike createCustomerProfile, this task signals the start before checking
                // connectivity, so onStart fires even when a network error follows.
                scannerCreateCustomerProfilePresenter.onStart(R.string.customer_profile_create_start);

                if (!NetworkUtils.isNetworkConnected(scannerCreateCustomerProfilePresenter.getContext())) {
                    scannerCreateCustomerProfilePresenter.onNetworkConnectionError();
                    cancel(true);
                }

                url = Constants.BASE_URI + Constants.USER_APP_PROFILE_SERVICE_URL + "/getUserAppProfile";
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected Profile doInBackground(Integer... params) {
                final Integer profileId = params[0];

                // HTTP Basic Auth
                final HttpBasicAuthentication authHeader = new HttpBasicAuthentication(user.getEmail(), user.getPassword());

                // Set the Content-Type header
                final HttpHeaders headers = new HttpHeaders();
                headers.setAuthorization(authHeader);
                headers.setContentType(MediaType.APPLICATION_JSON);
                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                // Create a new RestTemplate instance
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    final UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("profileId", profileId);

                    Log.d(TAG, "URL:  " + uriComponentsBuilder.build().encode().toUri());

                    // Create a new HttpEntity
                    final HttpEntity<String> entity = new HttpEntity<>(headers);

                    final ResponseEntity<Profile> responseEntity = restTemplate.exchange(
                            uriComponentsBuilder.build().encode().toUri(), HttpMethod.GET, entity, Profile.class);

                    // Only 200 returns the body. Other 2xx statuses are thrown as 500 and caught
                    // by the HttpServerErrorException handler.
                    if(responseEntity.getStatusCode() == HttpStatus.OK)
                        return responseEntity.getBody();
                    else
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);

                }catch (HttpClientErrorException hce){
                    Log.e(TAG, hce.getLocalizedMessage(), hce);
                    httpError = hce.getStatusCode();
                }catch (HttpServerErrorException hse){
                    Log.e(TAG, hse.getLocalizedMessage(), hse);
                    httpError = hse.getStatusCode();
                }catch (ResourceAccessException rae){
                    Log.e(TAG, rae.getLocalizedMessage(), rae);
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }catch (Exception e){
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }
                return null;
            }

            // Declared after doInBackground but still a field of the anonymous task, shared with
            // onPostExecute. Null means no failure was caught.
            private HttpStatus httpError;

            @Override
            protected void onPostExecute(Profile profile) {
                if(httpError != null) {
                    if(httpError == HttpStatus.REQUEST_TIMEOUT) {
                        scannerCreateCustomerProfilePresenter.onNetworkConnectionError();
                    } else {
                        scannerCreateCustomerProfilePresenter.onError(R.string.customer_profile_create_error);
                    }
                } else if(profile == null) {
                    // A 200 with an empty body lands here as a null profile.
                    scannerCreateCustomerProfilePresenter.onError(R.string.customer_profile_create_error);
                } else {
                    scannerCreateCustomerProfilePresenter.onGetProfileResult(profile);
                }
            }
        };

        asyncTask.execute(profileId);
    }

    /**
     * Public because the interface exposes it. Both tasks call it from onPreExecute, and it
     * depends on the presenter's Context.
     */
    public UserEnterprise getUserEnterpriseFromSession(){
        return SessionUtils.getUserEnterpriseFromSession(scannerCreateCustomerProfilePresenter.getContext());
    }

}
