/*
 * Deletes an enterprise user and lists an enterprise's users page by page, reporting each outcome
 * to the presenter. Each network method starts its own AsyncTask. The task checks connectivity and
 * loads the session user on the main thread, then sends an authenticated JSON GET in the
 * background, recording any failure as an HttpStatus in its httpError field. onPostExecute then
 * picks one presenter callback: 408 becomes a connection error, any other status or a null body
 * becomes the operation's error message, and a body becomes success. Deletion also checks an
 * errorCode field inside a 200 reply and logs an analytics event on success.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.UserEnterprisePresenter;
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

public class UserEnterpriseInteractorImpl implements UserEnterpriseInteractor {
    private UserEnterprisePresenter userEnterprisePresenter;

    private final String TAG = "UserEnterpriseInterac";

    public UserEnterpriseInteractorImpl(UserEnterprisePresenter userEnterprisePresenter) {
        this.userEnterprisePresenter = userEnterprisePresenter;
    }

    @Override
    public void deleteUserEnterprise(Integer userId) {
        // The reply is read as a raw Map so its errorCode entry can be inspected; the user id
        // travels as the single execute() argument.
        new AsyncTask<Integer, Void, Map>() {
            private String url;
            private UserEnterprise user;
            private HttpStatus httpError;
            // Set in doInBackground and read in onPostExecute, so the success callback receives
            // the id that was actually sent.
            private Integer userEnterpriseId;

            @Override
            protected void onPreExecute() {
                // The progress dialog appears before the connectivity check, so it is shown even
                // when the task is cancelled just below.
                userEnterprisePresenter.showProgressDialog(R.string.user_enterprise_delete_start);
                if (!NetworkUtils.isNetworkConnected(userEnterprisePresenter.getContext())) {
                    userEnterprisePresenter.onNetworkConnectionError();
                    // After this cancel, AsyncTask calls onCancelled instead of doInBackground and
                    // onPostExecute, so no delete error follows the connection error.
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.USER_ENTERPRISE_SERVICE_URL + "/deleteUserEnterprise";
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected Map doInBackground(Integer... params) {
                userEnterpriseId = params[0];
                //Prepare basic authentication;
                HttpBasicAuthentication authentication = new HttpBasicAuthentication(user.getEmail(), user.getPassword());
                // Only the email is logged, never the password.
                Log.d(TAG, "user:" + user.getEmail());
                //Create Http headers and add basic authentication data and JSON media types
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authentication);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                //Create a new RestTemplate instance and configure message converters
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                //Make the HTTP GET request
                try {
                    // Build the URI
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("userId", userEnterpriseId); // field name and value

                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());

                    HttpEntity<Object> httpEntity = new HttpEntity<>(requestHeaders);
                    // The id goes in the query string of a GET; the entity carries headers only,
                    // with no body.
                    ResponseEntity<Map> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, httpEntity, Map.class);
                    Map bodyResp = null;
                    if (response.getStatusCode() == HttpStatus.OK) {
                        bodyResp = response.getBody();
                        // A 200 reply can still report failure: a non-empty errorCode that differs
                        // from the string form of HttpStatus.OK is treated as that status.
                        if (bodyResp != null && bodyResp.get("errorCode") != null
                                && !((String) bodyResp.get("errorCode")).isEmpty()
                                && !((String) bodyResp.get("errorCode")).equals(HttpStatus.OK.toString())) {
                            // For example, errorCode "404" parses to 404 and is rethrown as
                            // NOT_FOUND, which the HttpServerErrorException catch records as a
                            // delete error; "408" would instead surface as a connection error.
                            int statusCode = Integer.valueOf((String) bodyResp.get("errorCode"));
                            throw new HttpServerErrorException(HttpStatus.valueOf(statusCode));
                        }
                    } else {
                        // Non-200 replies, including other 2xx codes, are recorded as 500 by the
                        // catch below.
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }
                    // A 200 reply with no body returns null here, which onPostExecute treats as a
                    // failure.
                    return bodyResp;
                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // I/O failures are recorded as 408 so they share the connection-error path in
                    // onPostExecute.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Map user) {
                if (httpError != null) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        userEnterprisePresenter.onNetworkConnectionError();
                    } else {
                        userEnterprisePresenter.onError(R.string.user_enterprise_delete_error);
                    }
                } else if (user == null) {
                    userEnterprisePresenter.onError(R.string.user_enterprise_delete_error);
                } else {
                    // Success passes the stored id rather than anything from the reply, and the
                    // analytics event is logged only on this branch.
                    userEnterprisePresenter.onDeleteUserEnterpriseSuccess(userEnterpriseId);
                    FirebaseAnalyticsUtils.logEvent(userEnterprisePresenter.getContext(),
                            "delete_user_enterprise", null);
                }
            }
        }.execute(userId);
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        // Reads the logged-in user from the session through the presenter's context; each task
        // calls it in onPreExecute to get credentials.
        return SessionUtils.getUserEnterpriseFromSession(this.userEnterprisePresenter.getContext());
    }

    @Override
    public void getAllUserEnterprisesByEnterpriseId(final Integer enterpriseId, Integer firstResult, Integer maxResult) {

        // The enterprise id and paging values are passed as execute() arguments and read back by
        // position in doInBackground.
        new AsyncTask<Integer, Void, UserEnterprise[]>() {

            private String url;
            private UserEnterprise user;
            private HttpStatus httpError;

            @Override
            protected void onPreExecute() {
                if (!NetworkUtils.isNetworkConnected(userEnterprisePresenter.getContext())) {
                    userEnterprisePresenter.onNetworkConnectionError();
                    // As in deletion, cancelling here means doInBackground and onPostExecute do
                    // not run, leaving only the connection error.
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.USER_ENTERPRISE_SERVICE_URL + "/getUsersEnterpriseByEnterpriseId";
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected UserEnterprise[] doInBackground(Integer... params) {
                // This local shadows the method parameter of the same name; both hold the value
                // passed to execute().
                Integer enterpriseId = params[0];
                Integer firstResult = params[1];
                Integer maxResults = params[2];
                //Prepare basic authentication;
                HttpBasicAuthentication authentication = new HttpBasicAuthentication(user.getEmail(), user.getPassword());
                //Create Http headers and add basic authentication data and JSON media types
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authentication);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                //Create a new RestTemplate instance and configure message converters
                RestTemplate restTemplate = new RestTemplate();
                // Adds Jackson so the JSON reply can be decoded into a UserEnterprise array.
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                //Make the HTTP GET request
                try {
                    // Build the URI
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("enterpriseId", enterpriseId) // field name and value
                            .queryParam("firstResult", firstResult)
                            .queryParam("maxResults", maxResults);
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());

                    HttpEntity<Object> httpEntity = new HttpEntity<>(requestHeaders);
                    ResponseEntity<UserEnterprise[]> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, httpEntity, UserEnterprise[].class);
                    // Only exactly 200 returns the array; any other status reaching here is
                    // rethrown and recorded as 500.
                    if (response.getStatusCode() == HttpStatus.OK) {
                        return response.getBody();
                    } else {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }

                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // Connection and timeout failures become 408, which onPostExecute reports as a
                    // network error rather than a list error.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }

                return null;
            }

            @Override
            protected void onPostExecute(UserEnterprise[] users) {
                if (httpError != null) {
                    // Both an I/O failure and a server reply of 408 end up here, since each sets
                    // httpError to REQUEST_TIMEOUT.
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        userEnterprisePresenter.onNetworkConnectionError();
                    } else {
                        userEnterprisePresenter.onError(R.string.user_enterprise_error);
                    }

                } else if (users == null) {
                    // A 200 reply without a body still counts as a failure.
                    userEnterprisePresenter.onError(R.string.user_enterprise_error);
                } else {
                    // The array is passed on as received and may be empty.
                    userEnterprisePresenter.onGetUserEnterpriseByUserIdSuccess(users);
                }
            }
        }.execute(enterpriseId, firstResult, maxResult);
    }
}
