/*
 * Fetches one enterprise user from the remote user service on a background thread and reports the
 * result to the presenter, either by user id or as the admin of an enterprise. Each request runs
 * as its own AsyncTask. On the UI thread, onPreExecute signals the start, checks connectivity and
 * reads the session user. doInBackground then sends a GET that uses that user's email and password
 * as Basic credentials and records any failure as an HTTP status. Back on the UI thread,
 * onPostExecute turns that status, or the response body, into a presenter callback; the presenter
 * also supplies the Context for the connectivity check and the session lookup.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.AccountEnterprisePresenter;
import com.taltania.zcanitappenterprise.utils.NetworkUtils;
import com.taltania.zcanitappenterprise.utils.SessionUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.Collections;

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
import org.springframework.web.client.RestClientException;
import org.springframework.http.converter.HttpMessageConversionException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class AccountEnterpriseInteractorImpl implements AccountEnterpriseInteractor {

    /**
     * Receives every start, error and success callback, and supplies the Context for the
     * connectivity check and the session read, so it must be non-null before any request starts.
     */
    private AccountEnterprisePresenter accountEnterprisePresenter;
    private UserEnterprise userEnterprise;
    /**
     * Log tag shared by the URL debug line and the error logs of both requests.
     */
    private final String TAG = "AccountEnterpriseInt";

    public AccountEnterpriseInteractorImpl(AccountEnterprisePresenter accountEnterprisePresenter) {
        this.accountEnterprisePresenter = accountEnterprisePresenter;
    }

    @Override
    public void getUserEnterpriseById(Integer userEnterpriseId) {
        new AsyncTask<Integer, Void, UserEnterprise>() {

            // Set in onPreExecute on the UI thread and read in doInBackground; AsyncTask makes
            // fields written in onPreExecute visible to the background step.
            private UserEnterprise userFromSession;
            // Stays null unless a catch block records a status; onPostExecute checks it before
            // looking at the body.
            private HttpStatus httpError;
            private String url;

            @Override
            protected void onPreExecute() {
                accountEnterprisePresenter.onStart(R.string.user_enterprise_detail_start);
                // onStart has already fired, so the presenter sees the start and then the
                // connection error; the cancelled task is routed by AsyncTask to onCancelled, not
                // onPostExecute, so no second callback follows.
                if (!NetworkUtils.isNetworkConnected(accountEnterprisePresenter.getContext())) {
                    accountEnterprisePresenter.onNetworkConnectionError();
                    cancel(true);
                }
                // The userId query parameter is appended later in doInBackground, giving for
                // example .../getUserEnterprise?userId=42.
                url = Constants.BASE_URI + Constants.USER_ENTERPRISE_SERVICE_URL + "/getUserEnterprise";
                userFromSession = getUserEnterpriseFromSession();
            }

            @Override
            protected UserEnterprise doInBackground(Integer... params) {
                // execute passes exactly one id, so params has a single element.
                Integer userId = params[0];

                // Every request from this task authenticates as the session user, using its stored
                // email and password.
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(userFromSession.getEmail(), userFromSession.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                // JSON in both directions, so the Jackson converter added below can map the reply
                // to UserEnterprise.
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                // Create a new RestTemplate instance
                RestTemplate restTemplate = new RestTemplate();
                // Add the Jackson message converter
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                // A new RestTemplate is built for each call; the Jackson converter is appended to
                // its converter list before the exchange.
                try {
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("userId", userId);
                    // The URI is built and encoded once for this log line and again for the
                    // exchange; both calls give the same URI.
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());
                    // The entity carries headers only, since the GET has no body.
                    HttpEntity<?> entity = new HttpEntity<>(requestHeaders);
                    ResponseEntity<UserEnterprise> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, entity, UserEnterprise.class);
                    // Only 200 counts as success. Another status that gets here without an
                    // exception, such as 204, is rethrown as a 500 and caught just below, so
                    // httpError becomes INTERNAL_SERVER_ERROR.
                    if (response.getStatusCode() == HttpStatus.OK) {
                        return response.getBody();
                    } else {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }
                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // A 4xx keeps its real status; for example, a 404 gives NOT_FOUND, which
                    // onPostExecute reports as the generic detail error.
                    httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // I/O failures, such as a refused connection or a read timeout, are recorded
                    // as REQUEST_TIMEOUT so that onPostExecute reports a network problem; this
                    // catch has to stay above the RestClientException catch, because
                    // RestClientException is its superclass.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                } catch (RestClientException | HttpMessageConversionException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // Any other client failure, or a body Jackson cannot convert, is recorded as a
                    // 500.
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }
                return null;
            }

            @Override
            protected void onPostExecute(UserEnterprise userEnterprise) {
                // Order of checks: a recorded status first, then a missing body, then success.
                // REQUEST_TIMEOUT goes to the connection-error callback and every other status
                // goes to user_enterprise_detail_error.
                if (httpError != null) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        accountEnterprisePresenter.onNetworkConnectionError();
                    } else {
                        accountEnterprisePresenter.onError(R.string.user_enterprise_detail_error);
                    }
                } else if (userEnterprise == null) {
                    accountEnterprisePresenter.onError(R.string.user_enterprise_detail_error);
                } else {
                    accountEnterprisePresenter.onGetUserEnterpriseByIdSuccess(userEnterprise);
                }
            }
        }.execute(userEnterpriseId);
    }

    /**
     * Same flow and messages as getUserEnterpriseById, but it asks for the admin user of the given
     * enterprise.
     */
    @Override
    public void getUserEnterpriseAdminByEnterpriseId(Integer enterpriseId) {
        new AsyncTask<Integer, Void, UserEnterprise>() {

            private UserEnterprise userFromSession;
            private HttpStatus httpError;
            private String url;

            @Override
            protected void onPreExecute() {
                accountEnterprisePresenter.onStart(R.string.user_enterprise_detail_start);
                if (!NetworkUtils.isNetworkConnected(accountEnterprisePresenter.getContext())) {
                    accountEnterprisePresenter.onNetworkConnectionError();
                    cancel(true);
                }
                // enterpriseId is appended later, giving for example
                // .../getUserEnterpriseAdminByEnterpriseId?enterpriseId=5.
                url = Constants.BASE_URI + Constants.USER_ENTERPRISE_SERVICE_URL + "/getUserEnterpriseAdminByEnterpriseId";
                userFromSession = getUserEnterpriseFromSession();
            }

            @Override
            protected UserEnterprise doInBackground(Integer... params) {
                Integer enterprisId = params[0];

                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(userFromSession.getEmail(), userFromSession.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                // Create a new RestTemplate instance
                RestTemplate restTemplate = new RestTemplate();
                // Add the Jackson message converter
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("enterpriseId", enterprisId);
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());
                    HttpEntity<?> entity = new HttpEntity<>(requestHeaders);
                    ResponseEntity<UserEnterprise> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, entity, UserEnterprise.class);
                    // As in the lookup by user id, a non-200 status without an exception becomes a
                    // 500 through the catch below.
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
                    // Connection and I/O failures become REQUEST_TIMEOUT, which is shown as a
                    // network error.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                } catch (RestClientException | HttpMessageConversionException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }
                return null;
            }

            @Override
            protected void onPostExecute(UserEnterprise userEnterprise) {
                if (httpError != null) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        accountEnterprisePresenter.onNetworkConnectionError();
                    } else {
                        accountEnterprisePresenter.onError(R.string.user_enterprise_detail_error);
                    }
                } else if (userEnterprise == null) {
                    accountEnterprisePresenter.onError(R.string.user_enterprise_detail_error);
                } else {
                    // Success goes through onGetUserEnterpriseByIdSuccess, the same callback that
                    // the lookup by user id uses.
                    accountEnterprisePresenter.onGetUserEnterpriseByIdSuccess(userEnterprise);
                }
            }
        }.execute(enterpriseId);
    }

    /**
     * Called on the UI thread from each task's onPreExecute; it reads the stored user through the
     * presenter's Context.
     */
    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(accountEnterprisePresenter.getContext());
    }

}
