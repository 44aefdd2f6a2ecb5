/*
 * Runs the login screen's two network calls, credential login and the password-change email, each
 * on a new AsyncTask, and reports results through LoginPresenter. Each task checks connectivity
 * and builds its URL in onPreExecute on the UI thread, does a blocking RestTemplate GET in
 * doInBackground, and records any failure as an HttpStatus in the task's httpError field.
 * onPostExecute turns that status, or the returned body, into one presenter callback. A successful
 * login saves the user, with the typed password, through SessionUtils, and
 * doLoginWithStoredSession only reads that store back.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.LoginPresenter;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;
import com.taltania.zcanitappenterprise.utils.NetworkUtils;
import com.taltania.zcanitappenterprise.utils.SessionUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.Collections;
import java.util.Date;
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

public class LoginInteractorImpl implements LoginInteractor {

    private final String TAG = LoginInteractor.class.getSimpleName();

    /**
     * Supplies the Context and receives every start, error and success callback, from onPreExecute
     * and onPostExecute on the UI thread.
     */
    private LoginPresenter loginPresenter;

    public LoginInteractorImpl(LoginPresenter loginPresenter) {
        this.loginPresenter = loginPresenter;
    }

    /**
     * Returns at once and the outcome arrives later through the presenter. The credentials reach
     * doInBackground through execute's params, while onPostExecute uses the captured final
     * password.
     */
    @Override
    public void doLogin(final String username, final String password) {
        new AsyncTask<String, Void, UserEnterprise>() {

            // Set on the UI thread in onPreExecute and read in doInBackground; AsyncTask runs
            // these stages in order.
            private String url;
            // Null means success. It is written only in doInBackground's catch clauses and read
            // once in onPostExecute, and a new task per call means it always starts null.
            private HttpStatus httpError;

            @Override
            protected void onPreExecute() {
                // onStart comes before the connectivity check, so the presenter sees a start even
                // when the attempt is aborted.
                loginPresenter.onStart(R.string.login_start);
                if (!NetworkUtils.isNetworkConnected(loginPresenter.getContext())) {
                    loginPresenter.onNetworkConnectionError();
                    // Cancelling before doInBackground starts means it does not run and AsyncTask
                    // calls onCancelled instead of onPostExecute, so the network error is the only
                    // outcome.
                    this.cancel(true);
                }
                this.url = Constants.BASE_URI + Constants.USER_ENTERPRISE_SERVICE_URL + "/getUserEnterpriseByUsername";
            }

            @Override
            protected UserEnterprise doInBackground(String... params) {
                String username = params[0];
                String password = params[1];

                // The same username also goes out as the query parameter below.
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(username, password);

                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(this.url)
                            .queryParam("username", username);

                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());

                    HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
                    ResponseEntity<UserEnterprise> responseEntity = restTemplate.exchange(builder.build().encode().toUri(),
                            HttpMethod.GET, requestEntity, UserEnterprise.class);

                    // The default error handler already throws on 4xx and 5xx, so this catches
                    // other non-200 codes. For example, a 204 becomes a 500, is caught by the
                    // HttpServerErrorException clause, and ends as the generic login_error.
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
                    // Connection and I/O failures become REQUEST_TIMEOUT so onPostExecute can
                    // route them to the network-error callback.
                    this.httpError = HttpStatus.REQUEST_TIMEOUT;
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // The catch-all makes any other failure reach onPostExecute as the generic
                    // error.
                    this.httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }

                return null;
            }

            @Override
            protected void onPostExecute(UserEnterprise userEnterprise) {
                // 401 shows login_email_pasword_error, 412 the inactive-account message, and
                // REQUEST_TIMEOUT the network callback. Any other status, such as 403 or 500,
                // shows login_error.
                if (httpError != null) {
                    if (httpError == HttpStatus.UNAUTHORIZED) {
                        loginPresenter.onError(R.string.login_email_pasword_error);
                    } else if (httpError == HttpStatus.PRECONDITION_FAILED) {
                        loginPresenter.onError(R.string.login_not_active_account_error);
                    } else if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        loginPresenter.onNetworkConnectionError();
                    } else {
                        loginPresenter.onError(R.string.login_error);
                    }
                    return;
                }
                // A 200 response with no body is reported like bad credentials.
                if (userEnterprise == null) {
                    loginPresenter.onError(R.string.login_email_pasword_error);
                } else {
                    // The returned user gets the typed password before it is stored along with the
                    // current epoch milliseconds.
                    userEnterprise.setPassword(password);
                    SessionUtils.updateUserEnterpriseSession(loginPresenter.getContext(),
                            userEnterprise, new Date().getTime());
                    loginPresenter.onLoginSuccess();
                    FirebaseAnalyticsUtils.logEvent(loginPresenter.getContext(),
                            "session_start", null);
                }
            }
        }.execute(username, password);
    }

    /**
     * Sends only the email as a query parameter, with no Authorization header.
     */
    @Override
    public void sendChangeUserPasswordEmail(final String email) {
        new AsyncTask<String, Void, Map>() {
            private String url;
            private HttpStatus httpError;

            @Override
            protected void onPreExecute() {
                loginPresenter.onStart(R.string.change_password_email_start);
                if (!NetworkUtils.isNetworkConnected(loginPresenter.getContext())) {
                    loginPresenter.onNetworkConnectionError();
                    this.cancel(true);
                }
                this.url = Constants.BASE_URI + Constants.USER_ENTERPRISE_SERVICE_URL + "/sendChangeUserPasswordEmail";
            }

            @Override
            protected Map doInBackground(String... params) {
                String email = params[0];
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(this.url)
                            .queryParam("email", email);

                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());

                    HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
                    ResponseEntity<Map> responseEntity = restTemplate.exchange(builder.build().encode().toUri(),
                            HttpMethod.GET, requestEntity, Map.class);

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
                    this.httpError = HttpStatus.REQUEST_TIMEOUT;
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Map userSession) {
                // 412 means the address was not found and REQUEST_TIMEOUT triggers the network
                // callback. Any other recorded status shows change_password_email_error.
                if (httpError != null && httpError != HttpStatus.OK) {
                    if (httpError == HttpStatus.PRECONDITION_FAILED) {
                        loginPresenter.onError(R.string.change_password_email_not_found_error);
                    } else if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        loginPresenter.onNetworkConnectionError();
                    } else {
                        loginPresenter.onError(R.string.change_password_email_error);
                    }
                    return;
                }
                // With no error the email counts as sent, whatever the body holds, including null.
                FirebaseAnalyticsUtils.logEvent(loginPresenter.getContext(),
                        "password_recovery", null);
                loginPresenter.onSendChangeUserPasswordEmailSuccess(R.string.change_password_email_success);
            }
        }.execute(email);
    }

    /**
     * Runs synchronously with no network call. If no user is stored, the presenter gets no
     * callback at all.
     */
    @Override
    public void doLoginWithStoredSession() {
        UserEnterprise userEnterprise = SessionUtils.getUserEnterpriseFromSession(loginPresenter.getContext());
        if (userEnterprise != null) {
            loginPresenter.doLoginWithStoredSessionSuccess();
        }
    }
}
