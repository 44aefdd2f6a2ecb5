/*
 * Fetches and deletes one customer on the remote customer service, each call running as its own
 * AsyncTask that reports back to the DetailCustomerPresenter given to the constructor.
 * onPreExecute runs on the UI thread: it sends the start message, checks connectivity, builds the
 * endpoint URL and reads the session user. doInBackground sends an authenticated GET with the
 * customer id as a query parameter and turns each handled failure into an HttpStatus kept in
 * httpError. onPostExecute then chooses one outcome: a network error, an error message, or the
 * success callbacks. The presenter also supplies the Context for the connectivity and session
 * lookups.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.DetailCustomerPresenter;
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

public class DetailCustomerInteractorImpl implements DetailCustomerInteractor {

    private final String TAG = "DetailCustomerInteract";
    /**
     * Receives every start, error and success callback and supplies the Context. All calls to it
     * are made from onPreExecute or onPostExecute, so they run on the UI thread.
     */
    private DetailCustomerPresenter detailCustomerProfilePresenter;

    public DetailCustomerInteractorImpl(DetailCustomerPresenter detailCustomerProfilePresenter) {
        this.detailCustomerProfilePresenter = detailCustomerProfilePresenter;
    }

    @Override
    public void getCustomerProfileById(Integer customerProfileId) {
        // A new anonymous task is created for each call, so overlapping requests keep separate
        // url, user and httpError values. The id is passed in as the task's only parameter.
        new AsyncTask<Integer, Void, Customer>() {

            // Null means no failure so far. Only the catch blocks of doInBackground set it, and
            // onPostExecute reads it first to choose the error callback.
            private HttpStatus httpError;
            private String url;
            private UserEnterprise user;

            @Override
            protected void onPreExecute() {
                detailCustomerProfilePresenter.onStart(R.string.customer_profile_detail_start);
                //When network connection is not present
                if (!NetworkUtils.isNetworkConnected(detailCustomerProfilePresenter.getContext())) {
                    detailCustomerProfilePresenter.onNetworkConnectionError();
                    cancel(true);
                }

                url  = Constants.BASE_URI + Constants.CUSTOMER_SERVICE_URL + "/getCustomer";
                Log.d(TAG, "URL: " + url);
                // Read on the UI thread before the background step. doInBackground calls getEmail
                // and getPassword on it without a null check, so the session must hold a user.
                user = getUserEnterpriseFromSession();

            }

            @Override
            protected Customer doInBackground(Integer... params) {
                Integer customerProfileId = params[0];

                // Populate the HTTP Basic Authentication header with the email and password we get from the session
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(user.getEmail(),user.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                // Create a new RestTemplate instance
                RestTemplate restTemplate = new RestTemplate();
                // Jackson reads the JSON response into Customer. The request sends no body, only
                // the JSON Content-Type and Accept headers.
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                Customer customerProfile;

                try {
                    // Add query parameter
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("customerId", customerProfileId);
                    // Example: for id 7 the request URI is the getCustomer endpoint followed by
                    // ?customerId=7. The URI is built and encoded a second time for the exchange
                    // call.
                    Log.d(TAG, "Builder.build:  " + builder.build().encode().toUri());

                    HttpEntity<Object> requestEntity = new HttpEntity<>(requestHeaders);
                    // Request to web service
                    ResponseEntity<Customer> responseEntity = restTemplate.exchange(builder.build().encode().toUri(),
                            HttpMethod.GET, requestEntity, Customer.class);

                    // RestTemplate's default error handler already throws for 4xx and 5xx, so only
                    // other statuses such as 204 reach the else branch. There they are recast as a
                    // 500 so they take the server-error catch below.
                    if (responseEntity.getStatusCode() == HttpStatus.OK) {
                        customerProfile = responseEntity.getBody();
                    } else {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }

                }catch(HttpClientErrorException e){
                    // Client and server errors keep their real status. onPostExecute only compares
                    // it with REQUEST_TIMEOUT, so every one of these ends with the detail error
                    // message.
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                    return null;
                }catch(HttpServerErrorException e){
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                    return null;
                }catch (ResourceAccessException e){
                    // I/O failures such as timeouts or an unreachable host carry no HTTP status.
                    // REQUEST_TIMEOUT is stored as a marker, and onPostExecute turns it into a
                    // network-connection error instead of a generic one.
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                    return null;
                }

                return customerProfile;
            }

            @Override
            protected void onPostExecute(Customer customerProfile) {
                // A set httpError always comes with a null result, so it is checked first. This
                // branch chooses between the network callback and the generic error callback.
                if(httpError != null){
                    if(httpError == HttpStatus.REQUEST_TIMEOUT){
                        detailCustomerProfilePresenter.onNetworkConnectionError();
                    }else{
                        detailCustomerProfilePresenter.onError(R.string.customer_profile_detail_error);
                    }
                    return;
                }

                // A 200 with an empty body gives a null Customer and is reported as an error, not
                // a success.
                if(customerProfile == null){
                    detailCustomerProfilePresenter.onError(R.string.customer_profile_detail_error);
                    return;
                }
                // The loaded customer is handed over first, then the success message resource,
                // both on the UI thread.
                detailCustomerProfilePresenter.onGetCustomerProfileByRfcSuccess(customerProfile);
                detailCustomerProfilePresenter.onSuccess(R.string.customer_profile_detail_success);
            }

        }.execute(customerProfileId);
    }

    @Override
    public void deleteCustomerProfile(Integer customerProfileId) {
        // Started with execute() and no parameters. doInBackground and onPostExecute use the
        // enclosing method's customerProfileId directly. The result is the raw JSON body as a Map.
        new AsyncTask<Integer, Void, Map>() {

            private String url;
            private UserEnterprise user;
            private HttpStatus httpError;

            @Override
            protected void onPreExecute() {
                // Same preparation as the fetch task: start message, connectivity check with
                // cancel, then the URL and the session user.
                detailCustomerProfilePresenter.onStart(R.string.customer_profile_delete_start);
                //When network connection is not present
                if (!NetworkUtils.isNetworkConnected(detailCustomerProfilePresenter.getContext())) {
                    detailCustomerProfilePresenter.onNetworkConnectionError();
                    cancel(true);
                }

                url  = Constants.BASE_URI + Constants.CUSTOMER_SERVICE_URL + "/deleteCustomer";
                Log.d(TAG, "URL: " + url);
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected Map doInBackground(Integer... params) {
                // Populate the HTTP Basic Authentication header with the email and password we get from the session
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(user.getEmail(), user.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                // Create a new RestTemplate instance
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                // Stays null unless a 200 response arrives. If it is still null when it reaches
                // onPostExecute, it is reported as the delete error.
                Map responseMap = null;

                try {
                    // Add query parameter
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("customerId", customerProfileId);
                    Log.d(TAG, "Builder.build:  " + builder.build().encode().toUri());

                    HttpEntity<Object> requestEntity = new HttpEntity<>(requestHeaders);
                    // Request to web service
                    ResponseEntity<Map> responseEntity = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET,
                            requestEntity, Map.class);

                    if (responseEntity.getStatusCode() == HttpStatus.OK) {
                        responseMap = responseEntity.getBody();

                        // A 200 can still carry a failure. A non-empty errorCode string that
                        // differs from the string form of HttpStatus.OK becomes an exception.
                        // Example: errorCode "404" gives HttpStatus.valueOf(404), NOT_FOUND, which
                        // is caught below as a server error and shows the delete error. A missing
                        // or empty errorCode counts as success.
                        if(responseMap != null && responseMap.get("errorCode") != null &&
                                !((String) responseMap.get("errorCode")).isEmpty() &&
                                !((String) responseMap.get("errorCode")).equals(HttpStatus.OK.toString())
                                ){
                            int errorCodeInt = Integer.valueOf((String) responseMap.get("errorCode"));
                            throw new HttpServerErrorException(HttpStatus.valueOf(errorCodeInt));
                        }

                    } else {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }

                }catch(HttpClientErrorException e){
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                    return null;
                }catch(HttpServerErrorException e){
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                    return null;
                }catch (ResourceAccessException e){
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // Stored as the REQUEST_TIMEOUT marker, so onPostExecute reports a network
                    // problem.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                    return null;
                }

                return responseMap;
            }

            @Override
            protected void onPostExecute(Map responseMap) {
                // Any recorded status other than the REQUEST_TIMEOUT marker, including codes
                // decoded from errorCode, ends with the delete error message.
                if(httpError != null){
                    if(httpError == HttpStatus.REQUEST_TIMEOUT){
                        detailCustomerProfilePresenter.onNetworkConnectionError();
                    }else{
                        detailCustomerProfilePresenter.onError(R.string.customer_profile_delete_error);
                    }
                    return;
                }
                if(responseMap == null){
                    detailCustomerProfilePresenter.onError(R.string.customer_profile_delete_error);
                    return;
                }
                // Hands back the same id the caller asked to delete, then sends the success
                // message.
                detailCustomerProfilePresenter.onDeleteCustomerProfileSuccess(customerProfileId);
                detailCustomerProfilePresenter.onSuccess(R.string.customer_profile_delete_success);
            }

        }.execute();
    }

    /**
     * Delegates to SessionUtils with the presenter's Context. Both tasks call it from
     * onPreExecute, on the UI thread.
     */
    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(detailCustomerProfilePresenter.getContext());
    }
}
